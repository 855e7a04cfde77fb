/*
 * Shows the end-of-list footer row for a LoadingEndBean. It only inflates item_loading_end, and
 * binding changes nothing, so every such row looks the same.
 */
package com.quasarix.androidpeiyin.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.adapter.multitype.ItemViewBinder;

public class LoadingEndViewBinder extends ItemViewBinder<LoadingEndBean, LoadingEndViewBinder.ViewHolder> {

    @Override
    protected LoadingEndViewBinder.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View root = layoutInflater.inflate(R.layout.item_loading_end, viewGroup, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(LoadingEndViewBinder.ViewHolder holder, LoadingEndBean item) {

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
