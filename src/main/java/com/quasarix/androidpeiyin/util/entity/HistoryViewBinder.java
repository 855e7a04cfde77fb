/*
 * Binds a HistoryEntity to an item_history_list row: the presenter's name and avatar come from the
 * item's ZhuBoEntity, along with the creation time and the text that was made. Pause tokens in
 * that text are shown as readable bracketed labels. Tapping the small icon sends the item to the
 * listener's onDeleteClick, and tapping the row opens PeiyinResultActivity with the item id. Both
 * taps pass through PreventDoubleClickUtil.noDoubleClick first.
 */
package com.quasarix.androidpeiyin.util.entity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.PeiyinResultActivity;
import com.quasarix.androidpeiyin.adapter.multitype.ItemViewBinder;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;

public class HistoryViewBinder extends ItemViewBinder<HistoryEntity, HistoryViewBinder.ViewHolder> {

    private SharedPreferencesSettings sps;
    /**
     * Called without a null check on the icon tap, so it must be set before that icon can be
     * tapped.
     */
    private onItemClickListener itemClickListener;

    @Override
    protected HistoryViewBinder.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.item_history_list, viewGroup, false);
        return new HistoryViewBinder.ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(HistoryViewBinder.ViewHolder holder, final HistoryEntity item) {
        final Context context = holder.itemView.getContext();
        sps = new SharedPreferencesSettings(context);
        // Assumes every history item carries a ZhuBoEntity.
        holder.tv_zhubo_name.setText(item.getZhuBoEntity().getZhuboName());
        holder.tv_make_time.setText(item.getCreateTime());
        // Only these five exact tokens are converted: "hi#!500ms#there" becomes "hi[停顿0.5秒]there",
        // and any other duration token is shown unchanged.
        String realContent = item.getMakeContent().replace("#!200ms#", "[停顿0.2秒]")
                .replace("#!500ms#", "[停顿0.5秒]").replace("#!1000ms#", "[停顿1.0秒]")
                .replace("#!2000ms#", "[停顿2.0秒]").replace("#!2500ms#", "[停顿2.5秒]");
        holder.tv_make_content.setText(realContent);
        Glide.with(context).load(item.getZhuBoEntity().getZhuboImageUrl()).into(holder.iv_head);
        holder.btn_view_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // Although the view is named btn_view_detail, the tap goes to onDeleteClick.
                    itemClickListener.onDeleteClick(item);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    Intent intent = new Intent(context, PeiyinResultActivity.class);
                    // The id is turned into text before it is put in the intent, so the receiving
                    // screen must read "historyId" as a String extra.
                    intent.putExtra("historyId", "" + item.getId());
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Of these three callbacks, only onDeleteClick is called in this class.
     */
    public interface onItemClickListener {
        void onUseClick(ZhuBoEntity zhuBoEntity);

        void onDeleteClick(HistoryEntity historyEntity);

        void showNormalPopupMenu(View anchor, HistoryEntity item);
    }

    public onItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(onItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Holds the row views, found once when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_zhubo_name;
        private ImageView iv_head;
        private TextView tv_make_time;
        private TextView tv_make_content;
        private ImageView btn_view_detail;

        ViewHolder(View itemView) {
            super(itemView);
            tv_zhubo_name = itemView.findViewById(R.id.tv_zhubo_name);
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_make_time = itemView.findViewById(R.id.tv_make_time);
            tv_make_content = itemView.findViewById(R.id.tv_make_content);
            btn_view_detail = itemView.findViewById(R.id.btn_view_detail);
        }
    }
}
