/*
 * Binds one membership plan to a selectable payment card. The card shows the price, a doubled
 * reference price, a per-day or lifetime note, the plan name and a highlighted or plain
 * background. All amounts are formatted by AmountUtil.changeF2Y from the plan's specsMoney. The
 * highlight comes only from the item's isSelected flag at bind time. A tap on the card passes the
 * plan to the onItemClickListener set through setItemClickListener.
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
import com.quasarix.androidpeiyin.util.AmountUtil;

/**
 * 开通会员
 */
public class VipSpecViewBinder extends ItemViewBinder<VipSpecsEntity, VipSpecViewBinder.ViewHolder> {

    //声明一个点击事件的接口
    private onItemClickListener itemClickListener;


    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_vip_payment, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull final VipSpecViewBinder.ViewHolder holder, @NonNull final VipSpecsEntity item) {
        final Context context = holder.itemView.getContext();

        holder.tv_pay_value.setText(AmountUtil.changeF2Y(context, String.valueOf(item.getSpecsMoney())));
        // The second figure is specsMoney doubled before formatting, so 3000 becomes 6000.
        holder.tv_value_desc2.setText(AmountUtil.changeF2Y(context, String.valueOf(item.getSpecsMoney() * 2)));
        // The plan name is trimmed before comparing, so a name with stray spaces still matches one
        // of the two lifetime names and gets the fixed lifetime text.
        if ("永久会员".equals(item.getSpecsName().trim()) || "终身会员".equals(item.getSpecsName().trim())) {
            holder.tv_value_desc1.setText("终身永久使用");
        } else {
            // Other plans show specsMoney divided by specsDay. For example, 3000 over 30 days
            // gives 100, which is then formatted.
            holder.tv_value_desc1.setText("仅需" + AmountUtil.changeF2Y(context, String.valueOf((item.getSpecsMoney() / item.getSpecsDay()))) + "元/天");
        }
        holder.tv_pay_title.setText(item.getSpecsName());
        // Both branches set the background, so a recycled card never keeps another plan's
        // highlight.
        if (item.isSelected) {
            holder.cs_pay.setBackgroundResource(R.drawable.shape_vip_payment_selected);
        } else {
            holder.cs_pay.setBackgroundResource(R.drawable.shape_vip_payment);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a check, so it must be set before any card is
                // tapped.
                itemClickListener.onupdate(item);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private android.widget.TextView tv_pay_value;
        private android.widget.TextView tv_value_desc1;
        private android.widget.TextView tv_pay_title;
        private android.widget.TextView tv_value_desc2;
        private androidx.constraintlayout.widget.ConstraintLayout cs_pay;


        ViewHolder(View view) {
            super(view);
            tv_pay_value = view.findViewById(R.id.tv_pay_value);
            tv_value_desc1 = view.findViewById(R.id.tv_value_desc1);
            tv_pay_title = view.findViewById(R.id.tv_pay_title);
            tv_value_desc2 = view.findViewById(R.id.tv_value_desc2);
            cs_pay = view.findViewById(R.id.cs_pay);
        }
    }

    public interface onItemClickListener {
        void onupdate(VipSpecsEntity item);
    }

    public VipSpecViewBinder.onItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(VipSpecViewBinder.onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
