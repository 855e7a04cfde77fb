/*
 * Base for the per-class binders of MultiTypeAdapter: each subclass creates the holder for its
 * item class and fills that holder with one item.
 */
package com.quasarix.androidpeiyin.adapter.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Draws the items of one class in a MultiTypeAdapter. */
public abstract class ItemViewBinder<T, VH extends RecyclerView.ViewHolder> {
    protected abstract VH onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

    protected abstract void onBindViewHolder(@NonNull VH holder, @NonNull T item);
}
