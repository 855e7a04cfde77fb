/*
 * Lists a local audio file (NativeMusicEntity) in an item_native_select_music row, with labelled
 * name, duration and path, a use button and a play or stop icon. A use tap goes to onUseClick once
 * the listener is set and the double-click check passes. The icon shows the item's playing flag at
 * bind time. Tapping it flips that flag and then calls onPauseClick or onPlayerClick, and the icon
 * changes only on the next bind. The button style does not depend on any stored preference.
 */
package com.quasarix.androidpeiyin.util.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.adapter.multitype.ItemViewBinder;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;

public class NativeMusicEntitySelectViewBinder extends ItemViewBinder<NativeMusicEntity, NativeMusicEntitySelectViewBinder.ViewHolder> {

    private SharedPreferencesSettings sps;
    /**
     * May be null; every call to it is guarded.
     */
    private onItemClickListener itemClickListener;

    @Override
    protected NativeMusicEntitySelectViewBinder.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.item_native_select_music, viewGroup, false);
        return new NativeMusicEntitySelectViewBinder.ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(NativeMusicEntitySelectViewBinder.ViewHolder holder, final NativeMusicEntity item) {
        final Context context = holder.itemView.getContext();
        sps = new SharedPreferencesSettings(context);
        // Each field gets a fixed Chinese label; the text from getFileLength is shown under the
        // duration label.
        holder.tv_name.setText("文件名称:" + item.getFileName());
        holder.tv_size.setText("文件时长:" + item.getFileLength());
        holder.tv_path.setText("文件路径:" + item.getFilePath());
        holder.btn_right_now_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is dropped when no listener is set or when noDoubleClick rejects it as a
                // repeat.
                if (itemClickListener != null && PreventDoubleClickUtil.noDoubleClick()) {
                    itemClickListener.onUseClick(item);
                }
            }
        });
        // The icon is picked from the flag on every bind, so a recycled row shows the current
        // item's state.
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
                        // The flag is flipped before the listener runs, so a stopped item is
                        // marked playing and then onPlayerClick receives it.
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
                    // Any exception from the callbacks is printed and not rethrown, so a failing
                    // player call leaves the flag already flipped.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Callbacks for use, play and pause taps; the binder itself updates only the playing flag.
     */
    public interface onItemClickListener {
        void onUseClick(NativeMusicEntity item);

        void onPlayerClick(NativeMusicEntity item);

        void onPauseClick(NativeMusicEntity item);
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
        private TextView tv_name;
        private TextView tv_size;
        private TextView tv_path;
        private Button btn_right_now_use;
        private ImageView iv_player;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_size = itemView.findViewById(R.id.tv_size);
            tv_path = itemView.findViewById(R.id.tv_path);
            btn_right_now_use = itemView.findViewById(R.id.btn_right_now_use);
            iv_player = itemView.findViewById(R.id.iv_player);
        }
    }
}
