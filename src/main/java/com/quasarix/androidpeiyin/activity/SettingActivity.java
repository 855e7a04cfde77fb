/*
 * Settings screen with a back arrow and a change-password entry; onCreate wires both views to
 * onClick. Each click reads the stored token and phone number, so it always sees the current login
 * state. A user missing either value is sent to the login screen instead of the password change
 * screen.
 */
package com.quasarix.androidpeiyin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_base_title;
    /**
     * Gives access to the stored "tokenid" and "userPhone" values that each click checks.
     */
    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registers this activity with the application instance.
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.setting_title);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.ll_changepassword).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both values default to "", so a missing key counts the same as being logged out.
        String tokenId = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.ll_changepassword:
                // Ignores a tap that comes too soon after the previous one, so a fast double tap
                // opens only one screen.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // An empty value for either key means there is no usable login, so the login
                    // screen opens instead of password change.
                    if (TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(this, LoginMainActivity.class));
                    } else {
                        startActivity(new Intent(this, PasswordChangeActivity.class));
                    }
                }
                break;
            default:
                break;
        }
    }
}
