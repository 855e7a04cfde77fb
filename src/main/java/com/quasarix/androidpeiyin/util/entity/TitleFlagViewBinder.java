/*
 * Renders a fixed title row in a multi-type RecyclerView list. It inflates the item_title_flag
 * layout and binds nothing, since all of the row's content comes from the layout.
 */
package com.quasarix.androidpeiyin.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.adapter.multitype.ItemViewBinder;

/**
 * 标题行（主播详情里示例作品上方的分段标题）
 */
public class TitleFlagViewBinder extends ItemViewBinder<TitleFlagBean, TitleFlagViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still lets the row's layout params be applied.
        View root = inflater.inflate(R.layout.item_title_flag, parent, false);
        return new ViewHolder(root);
    }

    /**
     * 标题文字在布局里，TitleFlagBean 没有要显示的数据
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull TitleFlagBean item) {

    }

    /**
     * Holds no view references, because onBindViewHolder never touches the row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
