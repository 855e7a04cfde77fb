/*
 * Catches an IndexOutOfBoundsException thrown during GridLayoutManager's layout pass. The
 * exception is printed and dropped instead of crashing the app, which leaves that one pass
 * unfinished.
 */
package com.quasarix.androidpeiyin.widgets;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A GridLayoutManager that survives the adapter changing its list between layouts. */
public class RecyclerViewNoBugGridLayoutManager extends GridLayoutManager {
    public RecyclerViewNoBugGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
