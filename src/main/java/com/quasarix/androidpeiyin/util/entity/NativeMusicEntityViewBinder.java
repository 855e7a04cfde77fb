/*
 * Binds one local music entry to a row in a multi-type list. The row shows the file name, size and
 * path, the same remote cover image for every row, a play/pause toggle and a use button. Taps go
 * to the single onItemClickListener set through setItemClickListener. The toggle flips the item's
 * own playing flag before it calls the listener. The use button's look comes from comparing the
 * item's URL with the one saved under selectedMusicUrl in SharedPreferencesSettings.
 */
package com.quasarix.androidpeiyin.util.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.adapter.multitype.ItemViewBinder;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;

/**
 * 本地音乐列表项
 */
public class  NativeMusicEntityViewBinder extends ItemViewBinder<NativeMusicEntity, NativeMusicEntityViewBinder.ViewHolder> {

    //声明一个点击事件的接口
    private onItemClickListener itemClickListener;
    /**
     * Rebuilt from the row's context on every bind, and read only within that bind.
     */
    private SharedPreferencesSettings sps;


    @Override
    protected NativeMusicEntityViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
        View root = inflater.inflate(R.layout.item_native_music, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull final NativeMusicEntityViewBinder.ViewHolder holder, @NonNull final NativeMusicEntity item) {
        final Context context = holder.itemView.getContext();

        sps = new SharedPreferencesSettings(context);

        holder.tv_name.setText(item.getFileName());
        holder.tv_size.setText(item.getFileLength());
        holder.tv_path.setText(item.getFilePath());

        // The cover does not depend on the item, so every row loads the same image.
        Glide.with(context)
                .load("https://cdn.example/files/default_music_cover.png")
                .into(holder.iv_head);

        //点击立即使用
        holder.btn_right_now_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap on the use button does nothing.
                if (itemClickListener != null) {
                    itemClickListener.onUseClick(item);
                }
            }
        });

        //播放动画和暂停播放演示
        if (!item.isPlaying()) {
            //动画停了
            holder.iv_player.setImageResource(R.drawable.ic_start_play);
        } else {
            // The icon shows the flag as it is at bind time. The tap handler below changes only
            // the flag, so the icon updates when the row is bound again.
            holder.iv_player.setImageResource(R.drawable.ic_stop_play);
        }

        //开始播放
        holder.iv_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The flag is read at tap time, not at bind time, so repeated taps without a
                    // rebind still alternate between pause and play. The flag changes before the
                    // listener runs, so the listener already sees the new state. Without a
                    // listener, only the flag flips.
                    if (item.isPlaying()) {
                        //动画停了
                        item.setPlaying(false);
                        if (itemClickListener != null) {
                            itemClickListener.onPauseClick(item);
                        }
                    } else {
                        //正在播放
                        item.setPlaying(true);
                        if (itemClickListener != null) {
                            itemClickListener.onPlayerClick(item);
                        }
                    }
                } catch (Exception e) {
                    // An exception from the listener is printed and swallowed, so it does not
                    // escape the click handler.
                    e.printStackTrace();
                }
            }
        });

        //若当前选中的音乐的Url和上一个已经使用的Url相等，那么使用按钮设置为“使用中”，否则设置为“立即使用”
        String music_selected_url = "" + sps.getPreferenceValue("selectedMusicUrl", "");
        // Both sides are prefixed with an empty string, which turns a null value into the text
        // null instead of throwing. For example, a saved URL a.mp3 marks only the row whose
        // getFileUrl returns a.mp3. Each branch sets the background, text colour and label
        // together, so a recycled row never keeps the other state's styling.
        if (music_selected_url.equals("" + item.getFileUrl())) {
            holder.btn_right_now_use.setBackgroundResource(R.drawable.shape_blue);
            holder.btn_right_now_use.setTextColor(context.getResources().getColor(R.color.white));
            holder.btn_right_now_use.setText(context.getString(R.string.used));
        } else {
            holder.btn_right_now_use.setBackgroundResource(R.drawable.shape_blue_white);
            holder.btn_right_now_use.setTextColor(context.getResources().getColor(R.color.de_title_bg));
            holder.btn_right_now_use.setText(context.getString(R.string.useing));
        }
    }



    /**
     * Looks up the six child views once per inflated row, so binding does not search the view tree
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private android.widget.ImageView iv_head;
        private android.widget.TextView tv_name;
        private android.widget.TextView tv_size;
        private android.widget.TextView tv_path;
        private android.widget.Button btn_right_now_use;
        private android.widget.ImageView iv_player;


        ViewHolder(View view) {
            super(view);
            iv_head = view.findViewById(R.id.iv_head);
            tv_name = view.findViewById(R.id.tv_name);
            tv_size = view.findViewById(R.id.tv_size);
            tv_path = view.findViewById(R.id.tv_path);
            btn_right_now_use = view.findViewById(R.id.btn_right_now_use);
            iv_player = view.findViewById(R.id.iv_player);
        }
    }

    /**
     * onUseClick follows a tap on the use button. onPlayerClick follows a switch to playing, and
     * onPauseClick follows a switch to paused.
     */
    public interface onItemClickListener {
        void onUseClick(NativeMusicEntity item);

        void onPlayerClick(NativeMusicEntity item);

        void onPauseClick(NativeMusicEntity data);
    }

    public NativeMusicEntityViewBinder.onItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(NativeMusicEntityViewBinder.onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
