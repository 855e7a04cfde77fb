/*
 * Binds a DemoZhuBoEntity to an item_zhubo row: it sets the name, intro and avatar, and styles the
 * use button by whether the stored "selectedZhuBoId" preference matches the item id. For items
 * whose source is "microsoft", it also fills a six-column grid of mood choices parsed from an
 * '&'-separated string. Taps on the use button and on a mood go to the listener set through
 * setItemClickListener. Mood entries are kept in one field of the binder, which is cleared and
 * refilled each time a "microsoft" item is bound.
 */
package com.quasarix.androidpeiyin.util.entity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.adapter.ZhuboQingXuAdapter;
import com.quasarix.androidpeiyin.adapter.multitype.ItemViewBinder;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认的示例主播
 */
public class DemoZhuBoViewBinder extends ItemViewBinder<DemoZhuBoEntity, DemoZhuBoViewBinder.ViewHolder> {

    /**
     * Mood entries for the "microsoft" item bound last; the grid adapter and its click handler
     * both read and update this same list object.
     */
    List<ZhuBoQingXuEntity> moraleStyles = new ArrayList<>();
    private RelativeLayout rl_zhubo_item;
    /**
     * Replaced on every bind with a helper built from that row's context.
     */
    private SharedPreferencesSettings sps;
    /**
     * May be null; both click handlers check for null before calling it.
     */
    private onItemClickListener itemClickListener;

    @Override
    protected DemoZhuBoViewBinder.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = layoutInflater.inflate(R.layout.item_zhubo, viewGroup, false);
        return new DemoZhuBoViewBinder.ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(DemoZhuBoViewBinder.ViewHolder holder, final DemoZhuBoEntity item) {
        final Context context = holder.itemView.getContext();
        sps = new SharedPreferencesSettings(context);
        holder.tv_zhubo_name.setText(item.getZhuboName());
        holder.tv_zhubo_intro.setText(item.getZhuboIntro());
        Glide.with(context).load(item.getZhuboImageUrl()).into(holder.iv_head);
        holder.btn_change_zhubo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is dropped when no listener is set or when noDoubleClick rejects it as a
                // repeat.
                if (itemClickListener != null && PreventDoubleClickUtil.noDoubleClick()) {
                    itemClickListener.onUseClick(item);
                }
            }
        });
        // Both sides are turned into text before comparing, so a stored 5 and an id of 5 both
        // become "5" and match; when nothing is stored, the default 0 matches only an item whose
        // id is 0.
        if (("" + sps.getPreferenceValue("selectedZhuBoId", 0)).equals("" + item.getId())) {
            holder.btn_change_zhubo.setBackgroundResource(R.drawable.shape_blue);
            holder.btn_change_zhubo.setTextColor(context.getResources().getColor(R.color.white));
            holder.btn_change_zhubo.setText(context.getString(R.string.used));
        } else {
            // Unselected style, reset explicitly so a recycled row never keeps the selected look.
            holder.btn_change_zhubo.setBackgroundResource(R.drawable.shape_blue_white);
            holder.btn_change_zhubo.setTextColor(context.getResources().getColor(R.color.de_title_bg));
            holder.btn_change_zhubo.setText(context.getString(R.string.useing));
        }
        // The play icon is always hidden in these rows.
        holder.iv_player.setVisibility(View.GONE);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 6);
        holder.rv_qingxu.setLayoutManager(layoutManager);

        // Comparing against the literal keeps a null source safe: it gives false and the grid is
        // hidden.
        if ("microsoft".equals(item.getZhuboFrom())) {
            moraleStyles.clear();
            // 添加情绪
            String moraleStyle = item.getZhuboMoraleStyle();
            ZhuBoQingXuEntity styleEntity = new ZhuBoQingXuEntity();
            if (!TextUtils.isEmpty(moraleStyle)) {
                // Each '&'-separated piece becomes one unselected entry, so "a&b" yields two
                // entries; an empty or null string yields none.
                String[] styles = moraleStyle.split("&");
                for (int k = 0; k < styles.length; k++) {
                    styleEntity = new ZhuBoQingXuEntity();
                    styleEntity.setZhuboMoraleStyle(styles[k]);
                    styleEntity.setSelected(false);
                    moraleStyles.add(styleEntity);
                }
            }
            // An entry with an empty style is inserted at index 0 only if some style was parsed,
            // so "a&b" becomes ["", "a", "b"] and an item without styles keeps an empty grid.
            if (moraleStyles.size() > 0) {
                styleEntity = new ZhuBoQingXuEntity();
                styleEntity.setZhuboMoraleStyle("");
                styleEntity.setSelected(false);
                moraleStyles.add(0, styleEntity);
            }
            // The adapter wraps the field list itself, so later changes to moraleStyles show up
            // after a notify.
            final ZhuboQingXuAdapter adapter = new ZhuboQingXuAdapter(moraleStyles);
            holder.rv_qingxu.setAdapter(adapter);
            holder.rv_qingxu.setVisibility(View.VISIBLE);
            adapter.setItemClickListener(new ZhuboQingXuAdapter.onItemClickListener() {
                @Override
                public void onClick(ZhuBoQingXuEntity qingXuEntity) {
                    if (itemClickListener != null) {
                        itemClickListener.onChangeQingXuClick(qingXuEntity);
                    }
                    // Selection is matched by style text, so every entry equal to the tapped style
                    // is marked and all others are cleared.
                    for (int k = 0; k < moraleStyles.size(); k++) {
                        if (moraleStyles.get(k).getZhuboMoraleStyle().equals(qingXuEntity.getZhuboMoraleStyle())) {
                            moraleStyles.get(k).setSelected(true);
                        } else {
                            moraleStyles.get(k).setSelected(false);
                        }
                    }
                    // Redraws the whole grid so the old selection is unmarked as well.
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // Items from other sources show no mood grid.
            holder.rv_qingxu.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks for the use button and for a mood tap; the binder itself only updates the
     * selection marks.
     */
    public interface onItemClickListener {
        void onUseClick(DemoZhuBoEntity item);

        void onChangeQingXuClick(ZhuBoQingXuEntity qingXuEntity);
    }

    public onItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(onItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Looks up the row's views once, so each bind can reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_zhubo_item;
        private ImageView iv_head;
        private TextView tv_zhubo_name;
        private TextView tv_zhubo_intro;
        private Button btn_change_zhubo;
        private ImageView iv_player;
        private RecyclerView rv_qingxu;

        ViewHolder(View itemView) {
            super(itemView);
            rl_zhubo_item = itemView.findViewById(R.id.rl_zhubo_item);
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_zhubo_name = itemView.findViewById(R.id.tv_zhubo_name);
            tv_zhubo_intro = itemView.findViewById(R.id.tv_zhubo_intro);
            btn_change_zhubo = itemView.findViewById(R.id.btn_change_zhubo);
            iv_player = itemView.findViewById(R.id.iv_player);
            rv_qingxu = itemView.findViewById(R.id.rv_qingxu);
        }
    }
}
