/*
 * Shows the video tools menu and routes each button tap to a tool screen. onCreate binds the
 * title, the back arrow and the tool buttons, all using this activity as their click listener, and
 * creates the preferences helper that onClick reads on every tap. Each tool tap first passes a
 * double-click filter. It then needs non-empty tokenid and userPhone preferences, or else it opens
 * LoginMainActivity. When ZZApplication.isShowAd is set, the text watermark, time watermark, audio
 * extraction and MD5 tools also need vipState "1"; otherwise a dialog offers a route to
 * VipPayActivity.
 */
package com.quasarix.androidpeiyin.activity.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.activity.BaseAppCompatActivity;
import com.quasarix.androidpeiyin.activity.LoginMainActivity;
import com.quasarix.androidpeiyin.activity.VipPayActivity;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;

public class VideoToolsMainActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private String categoryStr = "";
    private TextView tv_base_title;
    private ImageView iv_left;
    private View ll_vivo;
    private Button bt_cut;
    private Button bt_add_txt_watermaker;
    private Button bt_add_time_watermaker;
    private Button bt_music;
    private Button bt_reverse;
    private Button bt_rotation;
    private Button bt_speed;
    private Button bt_common;
    private Button bt_split;
    private Button bt_md5;
    private Button bt_cover;
    private Button btn_urlparse_getvideo;
    private Button bt_urlparse_gettext;
    /**
     * Created in onCreate; onClick reads tokenid, userPhone and vipState through it again on each
     * tap rather than caching them.
     */
    private SharedPreferencesSettings sps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_main);
        ZZApplication.getInstance().addActivity(this);
        // Tints the status bar with the same colour resource used for the title background.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        // Must exist before any listener below can fire, because every onClick call reads from it.
        sps = new SharedPreferencesSettings(this);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText(getString(R.string.video_tools));
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        bt_cut = findViewById(R.id.bt_cut);
        bt_cut.setOnClickListener(this);
        bt_rotation = findViewById(R.id.bt_rotation);
        bt_rotation.setOnClickListener(this);
        //水印
        bt_add_txt_watermaker = findViewById(R.id.bt_add_txt_watermaker);
        bt_add_txt_watermaker.setOnClickListener(this);
        //水印
        bt_add_time_watermaker = findViewById(R.id.bt_add_time_watermaker);
        bt_add_time_watermaker.setOnClickListener(this);
        //声音提取
        bt_music = findViewById(R.id.bt_music);
        bt_music.setOnClickListener(this);
        bt_common = findViewById(R.id.bt_common);
        bt_common.setOnClickListener(this);
        bt_split = findViewById(R.id.bt_split);
        bt_split.setOnClickListener(this);
        bt_md5 = findViewById(R.id.bt_md5);
        bt_md5.setOnClickListener(this);

        btn_urlparse_getvideo = findViewById(R.id.btn_urlparse_getvideo);
        btn_urlparse_getvideo.setOnClickListener(this);
        bt_urlparse_gettext = findViewById(R.id.bt_urlparse_gettext);
        bt_urlparse_gettext.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Both values are read before the switch, even for the back arrow, so every branch can
        // share them; the empty-string default means a missing key counts as logged out.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        // Case labels need the R.id fields to be compile-time constants, which they are in an
        // application module.
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            //裁剪、旋转、画中画
            case R.id.bt_cut:
            case R.id.bt_rotation:
            case R.id.bt_common:
                // The tap is handled only when noDoubleClick() returns true; otherwise it is
                // dropped without any feedback.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // Either value being empty counts as not logged in; for example, a stored
                    // token with an empty phone still leads to the login screen.
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(this, LoginMainActivity.class));
                    } else {
                        // The nested ternary maps bt_cut to VideoCutActivity and bt_rotation to
                        // RotationActivity, and any other id reaching this point (only bt_common)
                        // to SynthesisActivity.
                        startActivity(new Intent(this, v.getId() == R.id.bt_cut ? VideoCutActivity.class
                                : v.getId() == R.id.bt_rotation ? RotationActivity.class : SynthesisActivity.class));
                    }
                }
                break;
            //文字水印
            case R.id.bt_add_txt_watermaker:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(this, LoginMainActivity.class));
                    } else {
                        // With isShowAd false, every logged-in user gets the tool. With it true,
                        // only a vipState that equals "1" after trimming passes; " 1 " passes,
                        // while "0" or a missing value shows the VIP dialog.
                        if (ZZApplication.isShowAd) {
                            if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                                startActivity(new Intent(this, TextWatermarkActivity.class));
                            } else {
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {
                            startActivity(new Intent(this, TextWatermarkActivity.class));
                        }
                    }
                }
                break;
            //时间水印
            case R.id.bt_add_time_watermaker:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(this, LoginMainActivity.class));
                    } else {
                        if (ZZApplication.isShowAd) {
                            if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                                startActivity(new Intent(this, TimeWatermarkActivity.class));
                            } else {
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {
                            startActivity(new Intent(this, TimeWatermarkActivity.class));
                        }
                    }
                }
                break;
            // Same login and VIP gating as the two watermark cases, here leading to
            // DemuxerActivity.
            case R.id.bt_music:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(this, LoginMainActivity.class));
                    } else {
                        if (ZZApplication.isShowAd) {
                            if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                                startActivity(new Intent(this, DemuxerActivity.class));
                            } else {
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {
                            startActivity(new Intent(this, DemuxerActivity.class));
                        }
                    }
                }
                break;
            //md5
            case R.id.bt_md5:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(this, LoginMainActivity.class));
                    } else {
                        if (ZZApplication.isShowAd) {
                            if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                                startActivity(new Intent(this, MD5Activity.class));
                            } else {
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {
                            startActivity(new Intent(this, MD5Activity.class));
                        }
                    }
                }
                break;
            //短视频链接解析-文案
            case R.id.bt_urlparse_gettext:
                // The link-parsing tools need only the login check, with no VIP gate, whatever
                // isShowAd is.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(this, LoginMainActivity.class));
                    } else {
                        startActivity(new Intent(this, UrlParse_GetTextActivity.class));
                    }
                }
                break;
            //短视频链接解析-无水印视频
            case R.id.btn_urlparse_getvideo:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(this, LoginMainActivity.class));
                    } else {
                        startActivity(new Intent(this, UrlParse_GetVideoActivity.class));
                    }
                }
                break;
        }
    }

    /**
     * Builds and shows a prompt with the given message, a button leading to VipPayActivity, and a
     * cancel button.
     */
    private void showNormalDialog2(String str) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(VideoToolsMainActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(str);
        // Back presses and outside touches do not close the dialog, so the user must pick one of
        // the two buttons.
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(VideoToolsMainActivity.this, VipPayActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        // The empty listener still closes the dialog, because AlertDialog buttons dismiss it after
        // their listener runs.
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.show();
    }
}
