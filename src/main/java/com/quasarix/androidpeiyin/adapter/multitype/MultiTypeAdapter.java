/*
 * Maps each item's class to a view type by registration order. register appends a class and its
 * binder at the same index, and getItemViewType looks up the item's exact class. That index then
 * picks the binder in both onCreateViewHolder and onBindViewHolder.
 */
package com.quasarix.androidpeiyin.adapter.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A list of items of several classes, each drawn by the binder registered for its class. */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemViewBinder<?, ?>> binders = new ArrayList<>();
    private List<?> items = new ArrayList<>();

    /**
     * classes and binders are parallel lists; if a class is registered twice, the first binder
     * wins, because indexOf returns the first match.
     */
    public <T> void register(Class<? extends T> clazz, ItemViewBinder<T, ?> binder) {
        classes.add(clazz);
        binders.add(binder);
    }

    /** Keeps the caller's list: the caller changes it and notifies. */
    public void setItems(List<?> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the exact runtime class, so an item whose class is only a subclass of a registered
        // class is not matched and throws.
        int type = classes.indexOf(items.get(position).getClass());
        if (type < 0) {
            throw new IllegalStateException("no binder for " + items.get(position).getClass());
        }
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return binders.get(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        ((ItemViewBinder<Object, RecyclerView.ViewHolder>) binders.get(getItemViewType(position))).onBindViewHolder(holder, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
