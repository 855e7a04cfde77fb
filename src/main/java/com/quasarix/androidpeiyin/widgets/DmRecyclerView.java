/*
 * A RecyclerView subclass that adds no behaviour, only the constructor used when it is inflated
 * from layout XML.
 */
package com.quasarix.androidpeiyin.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 会员页脚的横向列表
 */
public class DmRecyclerView extends RecyclerView {

    public DmRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
