/*
 * Binds a list of DmEntity items into item_guide3_list rows through BaseRecAdapter. Each row shows
 * the item's id as an image resource in a rounded image and its res value as the title.
 */
package com.quasarix.androidpeiyin.adapter;

import com.bumptech.glide.Glide;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.util.entity.DmEntity;

import java.util.List;

public class DmRecyclerViewAdapter extends BaseRecAdapter<DmEntity, DmViewHolder> {

    public DmRecyclerViewAdapter(List<DmEntity> data) {
        super(data);
    }

    @Override
    public void onHolder(DmViewHolder holder, DmEntity item, int pos) {
        try {
            // The id is boxed to an Integer so that Glide treats it as a resource id. A failure
            // here is printed, and the separate try below still sets the title.
            Glide.with(holder.itemView.getContext()).load(Integer.valueOf(item.getId())).into(holder.img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            holder.title.setText(item.getRes());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public DmViewHolder onCreateHolder() {
        return new DmViewHolder(getViewByRes(R.layout.item_guide3_list));
    }

}
