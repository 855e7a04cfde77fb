/*
 * Shows the loading footer row for a LoadingBean by inflating item_loading, which contains a
 * progress bar. Binding does nothing, so the row always shows the layout as inflated.
 */
package com.quasarix.androidpeiyin.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.adapter.multitype.ItemViewBinder;

public class LoadingViewBinder extends ItemViewBinder<LoadingBean, LoadingViewBinder.ViewHolder> {

    @Override
    protected LoadingViewBinder.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Not attached to the parent here; the RecyclerView adds the row itself.
        View root = layoutInflater.inflate(R.layout.item_loading, viewGroup, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(LoadingViewBinder.ViewHolder holder, LoadingBean item) {

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_footer);
        }
    }
}
