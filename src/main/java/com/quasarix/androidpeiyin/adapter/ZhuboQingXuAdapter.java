/*
 * Renders ZhuBoQingXuEntity items as rows. Each row shows a logo and a name that ConstantUtil
 * derives from the item's getZhuboMoraleStyle value, plus a shade view that is visible only for
 * selected items. The adapter keeps its own copy of the entries, filled by the constructor and by
 * updateShow, and a tap on a row hands that row's entity to the optional click listener. Selection
 * lives in the entities, so a caller that changes it must call updateShow or another notify method
 * to redraw the shades.
 */
package com.quasarix.androidpeiyin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.util.ConstantUtil;
import com.quasarix.androidpeiyin.util.entity.ZhuBoQingXuEntity;

import java.util.ArrayList;
import java.util.List;

public class ZhuboQingXuAdapter extends RecyclerView.Adapter<ZhuboQingXuAdapter.ViewHolder> {
    private onItemClickListener itemClickListener;

    public interface onItemClickListener {
        void onClick(ZhuBoQingXuEntity qingxu);
    }

    /**
     * The adapter's own list. Elements are copied in, so later changes to the caller's list are
     * not seen until updateShow runs.
     */
    private List<ZhuBoQingXuEntity> zhuboQingXuList = new ArrayList<>();

    public ZhuboQingXuAdapter(List<ZhuBoQingXuEntity> zhuboQingXuList) {
        this.zhuboQingXuList.clear();
        this.zhuboQingXuList.addAll(zhuboQingXuList);

    }

    //更新数据用
    public void updateShow(List<ZhuBoQingXuEntity> zhuboQingXuList) {
        // Replaces the whole contents and then redraws every row; passing null makes addAll throw
        // after the old entries are already cleared.
        this.zhuboQingXuList.clear();
        this.zhuboQingXuList.addAll(zhuboQingXuList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_zhubo_qingxu_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Context context = holder.itemView.getContext();
        String zhuboMoraleStyle = zhuboQingXuList.get(position).getZhuboMoraleStyle();
        // A new ConstantUtil is made per bind; the name and both logo lookups are all keyed by the
        // same style string.
        ConstantUtil constantUtil = new ConstantUtil();
        String zhuboQingxuName = constantUtil.getZhuboQingxuName(zhuboMoraleStyle);
        try {
            // The int logo is tried first. If getting or loading it throws, the long variant is
            // tried, and a second failure is only printed, leaving whatever image the recycled
            // view last held.
            int zhuboQingxuLogo = constantUtil.getZhuboQingxuLogo(zhuboMoraleStyle);
            Glide.with(context)
                    .load(zhuboQingxuLogo)
                    .into(holder.id_qingxu_logo);

        } catch (Exception e) {
            // fall back to the long-typed logo id
            try{
                long zhuboQingxuLogoLong = constantUtil.getZhuboQingxuLogoLong(zhuboMoraleStyle);
                Glide.with(context)
                        .load(zhuboQingxuLogoLong)
                        .into(holder.id_qingxu_logo);
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
        holder.id_qingxu_name.setText(zhuboQingxuName);
        // Both branches set the visibility, so a recycled row never keeps the shade from its
        // previous item.
        if (zhuboQingXuList.get(position).isSelected()) {
            holder.id_qingxu_logo_shade.setVisibility(View.VISIBLE);
        } else {
            holder.id_qingxu_logo_shade.setVisibility(View.GONE);
        }
        // A new listener is attached on each bind. The entity is fetched when the tap happens, and
        // nothing happens until setItemClickListener has supplied a listener.
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(zhuboQingXuList.get(position));
                }

            }
        });
    }



    @Override
    public int getItemCount() {
        return zhuboQingXuList.size();
    }

    /**
     * Caches the shade, logo, name and root views of one row so that binding avoids repeated
     * findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView id_qingxu_logo_shade;
        ImageView id_qingxu_logo;
        TextView id_qingxu_name;
        View ll_root;

        public ViewHolder(View itemView) {
            super(itemView);
            id_qingxu_logo_shade = itemView.findViewById(R.id.id_qingxu_logo_shade);
            id_qingxu_logo = itemView.findViewById(R.id.id_qingxu_logo);
            id_qingxu_name = itemView.findViewById(R.id.id_qingxu_name);
            ll_root = itemView.findViewById(R.id.ll_root);
        }
    }

    public onItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * Can be called before or after rows are bound, because the row listeners read this field only
     * when tapped.
     */
    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
