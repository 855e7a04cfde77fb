/*
 * Binds each DemoEntity to a row inflated from item_demo inside a RecyclerView. The holder looks
 * up its child views once, and each bind fills in the text and loads the avatar with Glide. A tap
 * on the row opens ZhuBoDetailActivity with the id as a string extra, and the button reports
 * onUseClick. The player icon flips the item's playing flag and reports onPauseClick or
 * onPlayerClick. The icon image is chosen only at bind time, from that flag.
 */
package com.quasarix.androidpeiyin.util.entity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.ZhuBoDetailActivity;
import com.quasarix.androidpeiyin.adapter.multitype.ItemViewBinder;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;

public class DemoViewBinder extends ItemViewBinder<DemoEntity, DemoViewBinder.ViewHolder> {

    private SharedPreferencesSettings sps;
    public interface onItemClickListener {
        void onPauseClick(DemoEntity item);
        void onPlayerClick(DemoEntity item);
        void onUseClick(DemoEntity item);
    }

    /**
     * May be null; the button then does nothing, while the player icon still flips the item's
     * playing flag.
     */
    private onItemClickListener itemClickListener;

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so that layout params are built for it.
        View root = inflater.inflate(R.layout.item_demo, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, final DemoEntity item) {
        final Context context = holder.itemView.getContext();

        sps = new SharedPreferencesSettings(context);

        holder.tv_content.setText(item.getMakeContent());
        // The nested entity is used without a check, so an item whose getZhuBoEntity() returns
        // null throws here.
        holder.tv_name.setText(item.getZhuBoEntity().getZhuboName());
        holder.tv_intro.setText(item.getZhuBoEntity().getZhuboIntro());
        Glide.with(context)
                .load(item.getZhuBoEntity().getZhuboImageUrl())
                .into(holder.iv_head);


        holder.btn_change_zhubo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The listener check comes first, so the double-click guard is not consulted
                    // when no listener is set.
                    if(PreventDoubleClickUtil.noDoubleClick()) {

                        itemClickListener.onUseClick(item);
                    }
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    Intent intent = new Intent(context, ZhuBoDetailActivity.class);
                    // Concatenating with "" turns the id into a String; a null id becomes the text
                    // "null".
                    intent.putExtra("zhuboId", item.getZhuBoEntity().getId()+"");
                    context.startActivity(intent);
                }
            }
        });

        //根据播放状态设置播放按钮图标
        if(!item.isPlaying()) {
            holder.iv_player.setImageResource(R.drawable.ic_start_play);
        }else {
            holder.iv_player.setImageResource(R.drawable.ic_stop_play);
        }

        // The click changes the flag but not the icon; the icon shows the new state only after
        // this row is bound again.
        holder.iv_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The player control uses a separate guard from noDoubleClick.
                    if(PreventDoubleClickUtil.noDoubleClickPlayer()) {

                        if(item.isPlaying()) {
                            // The flag is set before the listener runs, so the listener sees the
                            // new state.
                            item.setPlaying(false);

                            if (itemClickListener != null) {

                                itemClickListener.onPauseClick(item);
                            }

                        }else {
                            item.setPlaying(true);

                            if (itemClickListener != null) {

                                itemClickListener.onPlayerClick(item);
                            }
                        }
                    }

                }catch (Exception e) {

                    // Exceptions from the listeners are caught and printed after the flag has
                    // already changed.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up every child view once per holder, so later binds reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_head, iv_player;
        private TextView tv_name,tv_intro,tv_content;
        private Button btn_change_zhubo;

        ViewHolder(View itemView) {
            super(itemView);
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_intro = itemView.findViewById(R.id.tv_intro);
            btn_change_zhubo = itemView.findViewById(R.id.btn_change_zhubo);
            iv_player = itemView.findViewById(R.id.iv_player);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }

    public onItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * Rows read this field when clicked, so replacing the listener also affects rows that are
     * already bound.
     */
    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
