/*
 * Fills the payment header from values saved in SharedPreferencesSettings, not from its item: a
 * nickname, a phone line and a circular avatar. The preferences are read fresh on each bind, so a
 * rebind picks up anything saved since the last one.
 */
package com.quasarix.androidpeiyin.util.entity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.adapter.multitype.ItemViewBinder;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;

/**
 * 会员支付头
 */
public class VipHeadViewBinder extends ItemViewBinder<VipHeadEntity, VipHeadViewBinder.ViewHolder> {
    SharedPreferencesSettings sps;

    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.layout_vip_pay_header, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull final VipHeadViewBinder.ViewHolder holder, @NonNull final VipHeadEntity item) {
        final Context context = holder.itemView.getContext();

        sps = new SharedPreferencesSettings(context);
        String userCode = sps.getPreferenceValue("userCode", "");
        String userName = sps.getPreferenceValue("userName", "");
        String userUrl = sps.getPreferenceValue("userUrl", "");
        //判断空指针
        if (userName.equals("null") || userName == null || TextUtils.isEmpty(userName)) {
            userName = "";
        }


        if (TextUtils.isEmpty(userName)) {
            // Without a name, the nickname falls back to the app name followed directly by the
            // user code. For example, code 1024 shows the app name then 1024, with nothing in
            // between.
            holder.tv_nick.setText(context.getResources().getString(R.string.app_name) + userCode);
        } else {
            holder.tv_nick.setText(userName);
        }

        String userPhone = sps.getPreferenceValue("userPhone", "");
        // The hint line shows the saved phone number, or stays blank when none is saved.
        holder.tv_vip_hint.setText(userPhone);

        // An exception while starting the avatar load is printed, so binding still finishes.
        try {
            // Crops to fill the avatar and shows the default head icon if loading fails. It caches
            // both the source image and the transformed image on disk.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .error(R.mipmap.icd_mine_head)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context).load(userUrl).apply(options).into(holder.iv_avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private com.quasarix.androidpeiyin.widgets.CircleImageView iv_avatar;
        private android.widget.TextView tv_nick;
        private android.widget.TextView tv_vip_hint;


        ViewHolder(View view) {
            super(view);
            iv_avatar = view.findViewById(R.id.iv_avatar);
            tv_nick = view.findViewById(R.id.tv_nick);
            tv_vip_hint = view.findViewById(R.id.tv_vip_hint);
        }
    }
}
