/*
 * Binds ZhuBoEntity items to rows inflated from item_zhubo_with_collect. Each bind does four
 * things: it sets the collect icon from a local database keyed by the saved userPhone and the item
 * id, fills the name, intro and a Glide-loaded head image, picks the play icon from isPlaying, and
 * styles the use button by comparing the id with the saved selectedZhuBoId. Collect clicks change
 * the database directly, and name, intro or head clicks open ZhuBoDetailActivity. Play and use
 * clicks go to an optional onItemClickListener.
 */
package com.quasarix.androidpeiyin.util.entity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.ZhuBoDetailActivity;
import com.quasarix.androidpeiyin.adapter.multitype.ItemViewBinder;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.local.DBCollectHelper;

public class ZhuBoViewBinder extends ItemViewBinder<ZhuBoEntity,ZhuBoViewBinder.ViewHolder> {
	
	private SharedPreferencesSettings sps;
    /**
     * Both helpers are replaced on every bind. The collect click handler reads this field when
     * clicked, so it uses the helper made by the most recent bind, not by its own row's bind.
     */
    private DBCollectHelper dbHelper;
    /**
     * This listener is optional, and each forwarding handler checks it for null. With none set, a
     * play click only flips the item's flag and a use click does nothing.
     */
    private onItemClickListener itemClickListener;
    
    /**
     * onPlayerClick and onPauseClick arrive after isPlaying has already been flipped, so
     * entity.isPlaying() shows the new state.
     */
    public interface onItemClickListener{
        void onPlayerClick(ZhuBoEntity entity);
        void onPauseClick(ZhuBoEntity entity);
        void onUseClick(ZhuBoEntity entity);
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull  LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_zhubo_with_collect, parent, false);
        return new ViewHolder(view);
    }
    
	@Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final ZhuBoEntity item) {

        final Context context = holder.itemView.getContext();
        sps = new SharedPreferencesSettings(context);
        dbHelper = new DBCollectHelper(context);

        // The default is "" when no phone is stored, and collects are still keyed by that value.
        final String userPhone = sps.getPreferenceValue("userPhone", "");

        if (dbHelper.isExistsCollect(userPhone, "" + item.getId())) {
            holder.iv_collect.setImageResource(R.drawable.ic_collect);
        } else {
            holder.iv_collect.setImageResource(R.drawable.ic_un_collect);
        }

        holder.iv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This toggles the stored record, then reads the database again to set the icon,
                // so the icon shows what the store holds rather than assuming the insert or delete
                // worked.
                if (dbHelper.isExistsCollect(userPhone, "" + item.getId())) {
                    dbHelper.deleteCollect(userPhone, "" + item.getId());
                    Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    dbHelper.insertCollect(userPhone, "" + item.getId(), item.getZhuboVoice(), item.getZhuboName(), item.getZhuboImageUrl(), item.getZhuboIntro(), item.getReserve(), item.getZhuboMoraleStyle(), item.getZhuboFrom(), item.getZhuboMoraleStyleUrl());
                    Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                }
                if (dbHelper.isExistsCollect(userPhone, "" + item.getId())) {
                    holder.iv_collect.setImageResource(R.drawable.ic_collect);
                } else {
                    holder.iv_collect.setImageResource(R.drawable.ic_un_collect);
                }
            }
        });
        holder.tv_zhubo_name.setText(item.getZhuboName());
        holder.tv_zhubo_intro.setText(item.getZhuboIntro());
        Glide.with(context).load(item.getZhuboImageUrl()).into(holder.iv_head);

        // The use button only forwards to the listener. It does not write selectedZhuBoId, so its
        // style changes only once that value is stored and the row is bound again.
        holder.btn_change_zhubo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onUseClick(item);
                }
            }
        });

        // Name, intro and head image open the same detail screen with the id as a string extra,
        // each only when noDoubleClick returns true.
        holder.tv_zhubo_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理快速单击的代码
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    Intent intent = new Intent(context, ZhuBoDetailActivity.class);
                    intent.putExtra("zhuboId", "" + item.getId());
                    context.startActivity(intent);
                }
            }
        });

        holder.tv_zhubo_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理快速单击的代码
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    Intent intent = new Intent(context, ZhuBoDetailActivity.class);
                    intent.putExtra("zhuboId", "" + item.getId());
                    context.startActivity(intent);
                }
            }
        });

        holder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理快速单击的代码
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    Intent intent = new Intent(context, ZhuBoDetailActivity.class);
                    intent.putExtra("zhuboId", "" + item.getId());
                    context.startActivity(intent);
                }
            }
        });

        // The icon follows the flag only at bind time. The click handler below flips the flag but
        // leaves the icon as it is.
        if (!item.isPlaying()) {
            holder.iv_player.setImageResource(R.drawable.ic_start_play);
        } else {
            holder.iv_player.setImageResource(R.drawable.ic_stop_play);
        }

        //播放点击事件
        holder.iv_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the flag change or the listener is caught and printed, so it
                // does not leave the click handler.
                try {
                    if (item.isPlaying()) {
                        item.setPlaying(false);
                        if (null != itemClickListener) {
                            itemClickListener.onPauseClick(item);
                        }
                    } else {
                        item.setPlaying(true);
                        if (null != itemClickListener) {
                            itemClickListener.onPlayerClick(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Both values become strings before comparing. For example, a stored 12 and id 12 give
        // "12".equals("12") and the used style. With nothing stored, the default 0 matches only id
        // 0.
        if (("" + sps.getPreferenceValue("selectedZhuBoId", 0)).equals("" + item.getId())) {
            holder.btn_change_zhubo.setBackgroundResource(R.drawable.shape_blue);
            holder.btn_change_zhubo.setTextColor(context.getResources().getColor(R.color.white));
            holder.btn_change_zhubo.setText(context.getString(R.string.used));
        } else {
            holder.btn_change_zhubo.setBackgroundResource(R.drawable.shape_blue_white);
            holder.btn_change_zhubo.setTextColor(context.getResources().getColor(R.color.de_title_bg));
            holder.btn_change_zhubo.setText(context.getString(R.string.useing));
        }
    }
    
    
    public onItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    /**
     * Looks up the row's views once per inflated row, so binds only set values and listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_zhubo_item;
        private ImageView iv_head;
        private TextView tv_zhubo_name;
        private TextView tv_zhubo_intro;
        private Button btn_change_zhubo;
        private ImageView iv_player;
        private ImageView iv_collect;

        ViewHolder(View view) {
            super(view);
            rl_zhubo_item = view.findViewById(R.id.rl_zhubo_item);
            iv_head = view.findViewById(R.id.iv_head);
            tv_zhubo_name = view.findViewById(R.id.tv_zhubo_name);
            tv_zhubo_intro = view.findViewById(R.id.tv_zhubo_intro);
            btn_change_zhubo = view.findViewById(R.id.btn_change_zhubo);
            iv_player = view.findViewById(R.id.iv_player);
            iv_collect = view.findViewById(R.id.iv_collect);
        }
    }
}
