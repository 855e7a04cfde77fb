/*
 * Binds one DemoEntity to a row with its content text, an action button and a play/pause toggle.
 * Both taps go to the onItemClickListener set through setItemClickListener. Each tap is first
 * filtered by PreventDoubleClickUtil, with separate checks for the button and the toggle. The
 * toggle flips the item's playing flag before it calls the listener. The icon follows the flag
 * only when the row is bound again.
 */
package com.quasarix.androidpeiyin.util.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.adapter.multitype.ItemViewBinder;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;

/**
 * 主播详情示例列表项
 */
public class ZhuBoDetailDemoViewBinder extends ItemViewBinder<DemoEntity, ZhuBoDetailDemoViewBinder.ViewHolder> {

    //声明一个点击事件的接口
    private onItemClickListener itemClickListener;
    private SharedPreferencesSettings sps;


    @Override
    protected ZhuBoDetailDemoViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_zhubo_detail_demo, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull final ZhuBoDetailDemoViewBinder.ViewHolder holder, @NonNull final DemoEntity item) {
        final Context context = holder.itemView.getContext();

        sps = new SharedPreferencesSettings(context);

        holder.tv_content.setText(item.getMakeContent());

        //点击make同款
        holder.btn_change_zhubo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is checked first, so the repeat-tap check is consulted only when
                // there is a listener to call.
                if (itemClickListener != null && PreventDoubleClickUtil.noDoubleClick()) {
                    itemClickListener.onUseClick(item);
                }
            }
        });

        //播放动画和暂停播放演示
        if (!item.isPlaying()) {
            //动画停了
            holder.iv_player.setImageResource(R.drawable.ic_start_play);
        } else {
            // The icon shows the flag as it is at bind time. The tap handler changes only the
            // flag, so the icon updates on the next bind.
            holder.iv_player.setImageResource(R.drawable.ic_stop_play);
        }

        //开始播放
        holder.iv_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A tap rejected here changes neither the flag nor anything in the listener.
                    // An accepted tap reads the flag at tap time, sets it to the opposite value,
                    // then calls onPauseClick or onPlayerClick. The listener therefore already
                    // sees the new state.
                    if (PreventDoubleClickUtil.noDoubleClickPlayer()) {//防止重复点击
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
                    }
                } catch (Exception e) {
                    // Exceptions from the repeat-tap check or from the listener are printed and
                    // kept inside the click handler.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Looks up the three child views once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private android.widget.Button btn_change_zhubo;
        private android.widget.ImageView iv_player;
        private android.widget.TextView tv_content;


        ViewHolder(View view) {
            super(view);
            btn_change_zhubo = view.findViewById(R.id.btn_change_zhubo);
            iv_player = view.findViewById(R.id.iv_player);
            tv_content = view.findViewById(R.id.tv_content);
        }
    }

    /**
     * onUseClick follows an accepted button tap. onPlayerClick and onPauseClick follow the
     * toggle's switch to playing and to paused.
     */
    public interface onItemClickListener {
        void onUseClick(DemoEntity item);

        void onPlayerClick(DemoEntity item);

        void onPauseClick(DemoEntity data);
    }

    public ZhuBoDetailDemoViewBinder.onItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ZhuBoDetailDemoViewBinder.onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
