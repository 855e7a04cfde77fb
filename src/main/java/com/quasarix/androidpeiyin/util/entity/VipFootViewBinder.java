/*
 * Binds the payment footer row, whose item carries no data. On each bind it gives the first
 * horizontal strip in the footer a new adapter over a new list.
 */
package com.quasarix.androidpeiyin.util.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.adapter.DmRecyclerViewAdapter;
import com.quasarix.androidpeiyin.adapter.multitype.ItemViewBinder;
import com.quasarix.androidpeiyin.widgets.DmRecyclerView;

import java.util.ArrayList;

/**
 * 会员支付脚
 */
public class VipFootViewBinder extends ItemViewBinder<VipFootEntity, VipFootViewBinder.ViewHolder> {


    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.layout_vip_pay_footer, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull final VipFootViewBinder.ViewHolder holder, @NonNull final VipFootEntity item) {
        final Context context = holder.itemView.getContext();

        // A new list and adapter are made on every bind, so a recycled row never keeps the adapter
        // from an earlier bind. The strip shows only what this list holds.
        ArrayList<DmEntity> demoPicList = new ArrayList<>();

        DmRecyclerViewAdapter dmRecyclerViewAdapter = new DmRecyclerViewAdapter(demoPicList);
        // Horizontal and not reversed, so entries run from left to right.
        holder.list1.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.list1.setAdapter(dmRecyclerViewAdapter);
        // Nested scrolling is switched off, so the strip does not pass its scroll events to an
        // enclosing scrolling parent.
        holder.list1.setNestedScrollingEnabled(false);
    }


    /**
     * Caches the footer's views, found once when the row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private android.widget.TextView tv_agreement;
        private DmRecyclerView list1;
        private DmRecyclerView list2;
        private DmRecyclerView list3;


        ViewHolder(View view) {
            super(view);
            tv_agreement = view.findViewById(R.id.tv_agreement);
            list1 = view.findViewById(R.id.list1);
        }
    }
}
