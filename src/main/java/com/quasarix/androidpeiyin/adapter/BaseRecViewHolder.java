/*
 * Plain ViewHolder that just wraps an item view, so adapters' holders such as DmViewHolder can
 * extend it.
 */
package com.quasarix.androidpeiyin.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView item-layout-holder
 */
public class BaseRecViewHolder extends RecyclerView.ViewHolder {

    public BaseRecViewHolder(View view) {
        super(view);
    }
}
