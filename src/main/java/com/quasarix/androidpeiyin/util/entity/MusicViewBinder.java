/*
 * Binds a MusicEntity to an item_music row: it sets the name, the length text and the cover image,
 * and shows a play or stop icon taken from the item's playing flag. The use button is styled by
 * whether the stored "selectedMusicUrl" preference equals the item's URL. Tapping the icon flips
 * the entity's flag and then tells the listener to play or pause. The handler does not change the
 * icon, so it changes only when the row is bound again. Use taps go to onUseClick.
 */
package com.quasarix.androidpeiyin.util.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.adapter.multitype.ItemViewBinder;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;

public class MusicViewBinder extends ItemViewBinder<MusicEntity, MusicViewBinder.ViewHolder> {

    private RelativeLayout rl_music_item;
    /**
     * Replaced on every bind with a helper built from that row's context.
     */
    private SharedPreferencesSettings sps;
    /**
     * May be null; every call to it is guarded.
     */
    private onItemClickListener itemClickListener;

    @Override
    protected MusicViewBinder.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.item_music, viewGroup, false);
        return new MusicViewBinder.ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(MusicViewBinder.ViewHolder holder, final MusicEntity item) {
        final Context context = holder.itemView.getContext();
        sps = new SharedPreferencesSettings(context);
        holder.tv_name.setText(item.getMusicName());
        // The music length is shown in the intro text field.
        holder.tv_intro.setText(item.getMusicLength());
        Glide.with(context).load(item.getMusicImage()).into(holder.iv_head);
        holder.btn_change_zhubo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null && PreventDoubleClickUtil.noDoubleClick()) {
                    itemClickListener.onUseClick(item);
                }
            }
        });
        // The icon reflects the flag at bind time: the play icon when not playing, the stop icon
        // when playing.
        if (!item.isPlaying()) {
            holder.iv_player.setImageResource(R.drawable.ic_start_play);
        } else {
            holder.iv_player.setImageResource(R.drawable.ic_stop_play);
        }
        holder.iv_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // This tap is filtered by noDoubleClickPlayer, not by the noDoubleClick check
                    // used on the use button.
                    if (PreventDoubleClickUtil.noDoubleClickPlayer()) {
                        // The flag is flipped before the listener runs, so the callback sees the
                        // new state: a playing item is set to false and then onPauseClick is
                        // called.
                        if (item.isPlaying()) {
                            item.setPlaying(false);
                            if (itemClickListener != null) {
                                itemClickListener.onPauseClick(item);
                            }
                        } else {
                            item.setPlaying(true);
                            if (itemClickListener != null) {
                                itemClickListener.onPlayerClick(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown by the callbacks is printed and swallowed here, so it
                    // does not escape the click handler.
                    e.printStackTrace();
                }
            }
        });
        // Both sides are compared as text with "" as the stored default; an item with a null URL
        // becomes "null", so it never matches an empty stored value.
        if (("" + sps.getPreferenceValue("selectedMusicUrl", "")).equals("" + item.getMusicUrl())) {
            holder.btn_change_zhubo.setBackgroundResource(R.drawable.shape_blue);
            holder.btn_change_zhubo.setTextColor(context.getResources().getColor(R.color.white));
            holder.btn_change_zhubo.setText(context.getString(R.string.used));
        } else {
            // Unselected style, set explicitly so a recycled row never keeps the selected look.
            holder.btn_change_zhubo.setBackgroundResource(R.drawable.shape_blue_white);
            holder.btn_change_zhubo.setTextColor(context.getResources().getColor(R.color.de_title_bg));
            holder.btn_change_zhubo.setText(context.getString(R.string.useing));
        }
    }

    /**
     * The binder itself updates only the item's playing flag; the listener does everything else
     * for use, play and pause.
     */
    public interface onItemClickListener {
        void onUseClick(MusicEntity item);

        void onPlayerClick(MusicEntity item);

        void onPauseClick(MusicEntity item);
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
        private RelativeLayout rl_music_item;
        private ImageView iv_head;
        private TextView tv_name;
        private TextView tv_intro;
        private Button btn_change_zhubo;
        private ImageView iv_player;

        ViewHolder(View itemView) {
            super(itemView);
            rl_music_item = itemView.findViewById(R.id.rl_music_item);
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_intro = itemView.findViewById(R.id.tv_intro);
            btn_change_zhubo = itemView.findViewById(R.id.btn_change_zhubo);
            iv_player = itemView.findViewById(R.id.iv_player);
        }
    }
}
