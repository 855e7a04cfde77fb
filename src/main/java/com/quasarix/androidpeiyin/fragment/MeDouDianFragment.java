/*
 * Drives the account tab: it shows whether a user is signed in, their name, phone, avatar and VIP
 * expiry, plus an optional ad image, and it sends taps on its rows to other screens. Each time the
 * fragment becomes visible, doCheckLoginOrNot reads tokenid and userPhone from sps and, when both
 * are set, asks the base class to run a profile request. That request passes through
 * doInBackground to onSuccess, which parses the JSON reply, writes the profile fields back to sps,
 * fills the views and calls updateVipShow, which reads vipTime back from sps. onClick reads the
 * same two keys on every tap to send signed-out users to the login screen, and ad replies fill
 * goType, goContent and remark for later taps on iv_ad.
 */
package com.quasarix.androidpeiyin.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.activity.Activity_Complaints;
import com.quasarix.androidpeiyin.activity.LoginMainActivity;
import com.quasarix.androidpeiyin.activity.MyInfoMainActivity;
import com.quasarix.androidpeiyin.activity.PasswordChangeActivity;
import com.quasarix.androidpeiyin.activity.ProgressWebActivity;
import com.quasarix.androidpeiyin.activity.SettingActivity;
import com.quasarix.androidpeiyin.activity.VipPayActivity;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.TimeUtils;
import com.quasarix.androidpeiyin.util.entity.UserEntity;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.CircleImageView;
import com.quasarix.androidpeiyin.widgets.DialogMaker;
import com.quasarix.androidpeiyin.widgets.RoundImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lazy-loading async fragment that is its own click listener, so every clickable view is wired in
 * initView and dispatched by id in onClick.
 */
public class MeDouDianFragment extends BaseAsyncLazyFragment implements View.OnClickListener {

    /**
     * Preference store shared by all methods; its tokenid and userPhone keys decide the signed-in
     * state, and onSuccess writes the profile keys into it.
     */
    private SharedPreferencesSettings sps;
    private TextView textView_my_name;
    private CircleImageView circleImageView_my_img;
    private TextView textView_phone;
    private TextView textView_vips;
    private LinearLayout ll_ys, ll_yh;
    private TextView tv_version, tv_vip_hint;

    private BroadcastReceiver mBroadcastReceiver;
    private View rl_login_layout, ll_share, ll_feedback, cs_vip, cs_opened_vip;
    private View ll_reminder, ll_setting, ll_customer_service, ll_doc, ll_location_setting;
    private Button btn_recharge;
    private RoundImageView iv_ad;
    private FrameLayout fl_vip;

    private UserEntity userEntity = new UserEntity();

    @Override
    protected int getLayoutId() {
        return R.layout.user_fragment_mine;
    }

    @Override
    protected void initView() {
        // sps must be created first, because the visibility callbacks call doCheckLoginOrNot,
        // which reads from it as soon as the view exists.
        sps = new SharedPreferencesSettings(getActivity());
        fl_vip = findView(R.id.fl_vip);
        // The VIP frame's visibility is decided once per view creation from
        // ZZApplication.isShowAd; a later change to that flag takes effect only when the view is
        // built again.
        if(ZZApplication.isShowAd){
            fl_vip.setVisibility(View.VISIBLE);
        }else{
            fl_vip.setVisibility(View.GONE);
        }
        iv_ad = findView(R.id.iv_ad);
        iv_ad.setOnClickListener(this);
        ll_ys = findView(R.id.ll_ys);
        ll_yh = findView(R.id.ll_yh);
        ll_ys.setOnClickListener(this);
        ll_yh.setOnClickListener(this);
        tv_vip_hint = findView(R.id.tv_vip_hint);
        tv_vip_hint.setOnClickListener(this);
        ll_share = findView(R.id.ll_share);
        ll_share.setOnClickListener(this);
        ll_feedback = findView(R.id.ll_feedback);
        ll_feedback.setOnClickListener(this);
        rl_login_layout = findView(R.id.rl_login_layout);
        rl_login_layout.setOnClickListener(this);
        cs_vip = findView(R.id.cs_vip);
        cs_vip.setOnClickListener(this);
        cs_opened_vip = findView(R.id.cs_opened_vip);
        ll_reminder = findView(R.id.ll_reminder);
        ll_reminder.setOnClickListener(this);
        ll_setting = findView(R.id.ll_setting);
        ll_setting.setOnClickListener(this);
        ll_customer_service = findView(R.id.ll_customer_service);
        ll_customer_service.setOnClickListener(this);
        ll_doc = findView(R.id.ll_doc);
        ll_doc.setOnClickListener(this);
        ll_location_setting = findView(R.id.ll_location_setting);
        ll_location_setting.setOnClickListener(this);
        btn_recharge = findView(R.id.btn_recharge);
        btn_recharge.setOnClickListener(this);
        textView_my_name = findView(R.id.textView_my_name);
        tv_version = findView(R.id.tv_version);
        // getAppVersionName returns "" on any failure, in which case the label ends in a bare "v"
        // after the qudao value.
        String vname = getAppVersionName(getActivity());
        tv_version.setText("渠道:"+ZZApplication.qudao+"  版本:v" + vname);
        circleImageView_my_img = findView(R.id.circleImageView_my_img);
        circleImageView_my_img.setOnClickListener(this);
        textView_my_name.setOnClickListener(this);
        textView_phone = findView(R.id.textView_phone);
        textView_vips = findView(R.id.textView_vips);
    }

    @Override
    protected void initData() {
    }

    /**
     * Switches between the "not VIP" block (cs_vip) and the "VIP opened" block (cs_opened_vip);
     * for VIPs it may also hide the recharge button when the expiry is far in the future.
     */
    public void updateVipShow(boolean is_vip) {
        if (is_vip) {
            // vipTime is read from sps rather than passed in, so callers must write the new value
            // to sps before calling this, as onSuccess does.
            String vipTime = sps.getPreferenceValue("vipTime", "");
            // A JSON null read through optString comes back as the text "null", so that text is
            // treated the same as a missing value.
            if(vipTime == null || "null".equals(vipTime)){
                vipTime = "";
            }
            // With ads turned off, or with no stored expiry, the recharge button keeps its current
            // visibility and only the two VIP blocks are switched.
            if (!TextUtils.isEmpty(vipTime) && ZZApplication.isShowAd) {
                vipTime = TimeUtils.timeStamp2Date(vipTime, null);
                // timeStamp2Date turns the stored timestamp into a date string, and the remaining
                // time is measured only when that date is still in the future.
                if(TimeUtils.isNotOverTime(vipTime)) {
                    // 长期会员不再显示充值按钮
                    long date = TimeUtils.differenceLong(TimeUtils.getCurrTime(),vipTime);
                    // The threshold 60*60*24*365*10 is 315,360,000, the number of seconds in ten
                    // 365-day years; a membership with more time left than that counts as
                    // long-term and hides the recharge button.
                    if (date > 60L * 60L * 24L * 365L * 10L) {
                        btn_recharge.setVisibility(View.GONE);
                    }
                }

            }
            // The VIP branch always shows the opened block, whatever the expiry checks above
            // decided.
            cs_vip.setVisibility(View.GONE);
            cs_opened_vip.setVisibility(View.VISIBLE);
        } else {
            cs_vip.setVisibility(View.VISIBLE);
            cs_opened_vip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The status bar colour and login state are refreshed on every path that makes the tab
        // visible: view creation, unhiding, becoming the visible page while resumed, and resume.
        setStatusBar();//设置状态栏
        doCheckLoginOrNot();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Used when the fragment is shown and hidden rather than replaced; the refresh runs only
        // when it is being shown.
        if (!hidden) {
            setStatusBar();
            doCheckLoginOrNot();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // setUserVisibleHint can be called before the view exists; the isResumed check means
            // views and sps are used only once the fragment is running.
            if (isResumed()) {
                setStatusBar();
                doCheckLoginOrNot();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because onResume and the visibility callbacks can all fire in a row, one appearance may
        // start more than one profile request.
        doCheckLoginOrNot();
    }
    /**
     * Ad action state filled by the ad reply in onSuccess and read when iv_ad is tapped; remark is
     * the web page title and goContent is the URL, link or package name.
     */
    private String goContent = "",remark="";
    /**
     * 0 means no action, 1 opens goContent in the in-app web page, 2 opens it through ACTION_VIEW,
     * and 3 treats it as a package name for an app store page; before any ad loads it stays 0, so
     * taps do nothing.
     */
    private int goType = 0;

    private void setStatusBar() {
        // Uses getActivity() without a check, so it must only run while the fragment is attached.
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(
                R.color.de_title_bg));
    }

    /**
     * Shows the signed-out state locally, or starts a profile refresh when a session looks
     * present; no network call is made when signed out.
     */
    private void doCheckLoginOrNot() {

        final String tokenId = sps.getPreferenceValue("tokenid", "");
        final String userPhone = sps.getPreferenceValue("userPhone", "");
        // Both a token and a phone number are needed to count as signed in; either one empty gives
        // the signed-out view.
        if (TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(userPhone)) {
            textView_my_name.setText(R.string.un_login);
            textView_phone.setVisibility(View.GONE);
            textView_phone.setText("");
            textView_vips.setVisibility(View.GONE);
            textView_vips.setText("");
            circleImageView_my_img.setImageResource(R.drawable.mine_image_defaul_n);
            // Signed-out users always see the non-VIP block, without reading vipTime.
            updateVipShow(false);
        } else {
            textView_phone.setVisibility(View.VISIBLE);
            textView_vips.setVisibility(View.VISIBLE);
            // Name, avatar and VIP text are left as they were until the reply arrives in
            // onSuccess, which fills them in.
            request(SealHttpAction.REQUEST_CODE_USER_INFO);
        }

    }

    /**
     * Dispatches every tap by view id; most actions are guarded by
     * PreventDoubleClickUtil.noDoubleClick so a quick second tap does not open a screen twice.
     */
    @Override
    public void onClick(View v) {
        // The session keys are read again on each tap, so a sign-out elsewhere takes effect
        // without refreshing the view.
        final String tokenId = sps.getPreferenceValue("tokenid", "");
        final String userPhone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            // The recharge button, the VIP hint text and the non-VIP block all share one action:
            // the login screen for signed-out users, the VIP payment screen otherwise.
            case R.id.btn_recharge:
            case R.id.tv_vip_hint:
            case R.id.cs_vip:
                if(PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(userPhone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getActivity(), VipPayActivity.class));
                    }
                }
                break;
            // Avatar, header row and name share one action, opening the profile screen once signed
            // in.
            case R.id.circleImageView_my_img:
            case R.id.rl_login_layout:
            case R.id.textView_my_name:
                if(PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(userPhone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getActivity(), MyInfoMainActivity.class));
                    }
                }
                break;
            case R.id.ll_changepassword:
                if(PreventDoubleClickUtil.noDoubleClick()){
                    if (TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(userPhone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getActivity(), PasswordChangeActivity.class));
                    }
                }
                break;
            case R.id.ll_doc:
                if(PreventDoubleClickUtil.noDoubleClick()){
                    // Opens the help page from ZZApplication.helpUrl in the in-app web screen with
                    // a fixed title.
                    ProgressWebActivity.start(getActivity(), "使用教程", ZZApplication.helpUrl);
                }
                break;
            case R.id.ll_ys:
                if(PreventDoubleClickUtil.noDoubleClick()) {
                    ProgressWebActivity.start(getActivity(), getString(R.string.private_intro), ZZApplication.YsXieYi);
                }
                break;
            case R.id.ll_yh:
                if(PreventDoubleClickUtil.noDoubleClick()) {
                    ProgressWebActivity.start(getActivity(), getString(R.string.auth_intro), ZZApplication.YhXieYi);
                }
                break;
            case R.id.ll_customer_service:
                if(PreventDoubleClickUtil.noDoubleClick()) {
                    // Customer service is shown only as a dialog, with no sign-in check.
                    showKefuDialog();
                }
                break;
            case R.id.ll_feedback:
                if(PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(userPhone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getActivity(), Activity_Complaints.class));
                    }
                }
                break;
            case R.id.ll_share:
                if(PreventDoubleClickUtil.noDoubleClick()) {
                    // The shared text is ZZApplication.shareUrl followed directly by a store page
                    // URL ending in this app's package name, with no separator added.
                    String shareText = ZZApplication.shareUrl+"https://sj.qq.com/myapp/detail.htm?apkName="+ getActivity().getPackageName();
                    Intent textIntent = new Intent(Intent.ACTION_SEND);
                    textIntent.setType("text/plain");
                    textIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // The chooser lets the user pick any app that accepts plain text.
                    startActivity(Intent.createChooser(textIntent, "分享到"));
                }
                break;
            case R.id.ll_setting:
                if(PreventDoubleClickUtil.noDoubleClick()){
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
                break;
            case R.id.ll_edit:
                if(PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(userPhone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        // This path passes userEntity along as the "obj" extra, unlike the avatar
                        // and name taps, which open the same screen without it.
                        Intent intent = new Intent(getActivity(), MyInfoMainActivity.class);
                        intent.putExtra("obj", userEntity);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.iv_ad:
                if(PreventDoubleClickUtil.noDoubleClick()) {
                    // goType and goContent come from the most recent ad reply.
                    if (goType == 0) {
                        // 无事件
                    } else if (goType == 1) {
                        ProgressWebActivity.start(getActivity(), remark, goContent);
                    } else if (goType == 2) {
                        // ACTION_VIEW with a malformed or unhandled link can throw, for example
                        // when no app handles the scheme; the exception is swallowed so the tap
                        // just does nothing.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(goContent));
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }else if(goType == 3) {
                        // For goType 3 the store app is chosen from the ZZApplication.qudao value,
                        // so the store page opens in the store that matches the build's qudao.
                        if ("yingyongbao".equals(ZZApplication.qudao)) {
                            launchAppDetail(goContent, "com.tencent.android.qqdownloader");
                        } else if ("huawei".equals(ZZApplication.qudao)) {
                            launchAppDetail(goContent, "com.huawei.appmarket");
                        } else if ("vivo".equals(ZZApplication.qudao)) {
                            launchAppDetail(goContent, "com.bbk.appstore");
                        } else if ("xiaomi".equals(ZZApplication.qudao)) {
                            launchAppDetail(goContent, "com.xiaomi.market");
                        } else if ("app360".equals(ZZApplication.qudao)) {
                            launchAppDetail(goContent, "com.qihoo.appstore");
                        } else {
                            // Any other qudao value passes an empty store package, which lets the
                            // system choose any app that handles market links.
                            launchAppDetail(goContent,"");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows service hours with a close button and a button that copies a fixed contact number to
     * the clipboard.
     */
    private void showKefuDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        // Not cancelable, so the user must leave through one of the two buttons; both dismiss the
        // dialog after their handler runs.
        builder.setCancelable(false);
        builder.setMessage("客服上班时间：周一至周五 09:00 - 18:00");
        // The close handler is empty; the dialog dismisses itself.
        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setNeutralButton("复制客服QQ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The label passed to newPlainText is only metadata; the copied text is the second
                // argument.
                ClipData myClip = ClipData.newPlainText("Label", "123456789");
                cmb.setPrimaryClip(myClip);
                Toast.makeText(getActivity(), "复制成功！", Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }

    /**
     * Static so it needs only a Context; returns the installed package's versionName, or "" when
     * it is null, empty or cannot be read.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            // Flags 0 ask for basic package info only, which is enough for versionName.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_USER_INFO:
                // Profile exceptions are not caught here, so they take the failure path instead of
                // onSuccess.
                return action.getUserData();
            case SealHttpAction.REQUEST_CODE_CUSTOMER_AD:
                // Ad list errors are caught and logged, and the method then returns null, so
                // onSuccess receives null and shows nothing.
                try {
                    return action.getBannerList();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
            case SealHttpAction.REQUEST_CODE_RECHARGES:
                return action.getPaySpecs();
        }
        // Unknown request codes also yield null.
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Every reply dismisses the shared progress dialog, even when none was shown.
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            // Every non-null result is expected to be the raw response String; each request code
            // handled below parses it as JSON.
            String data = (String) result;
            switch (requestCode) {
                case SealHttpAction.REQUEST_CODE_USER_INFO:
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // The code field is compared as text, so both numeric 200 and "200" in the
                        // reply count as success.
                        if ("200".equals(jsonObject.optString("code"))) {
                            // data, token and userInfo are read with throwing getters; if any is
                            // missing the outer catch logs the error before anything is written,
                            // leaving sps and the views unchanged.
                            JSONObject o = jsonObject.getJSONObject("data");
                            String tokenId = o.getString("token");
                            JSONObject user = o.getJSONObject("userInfo");
                            // The profile fields use optString, so absent keys become "" and JSON
                            // nulls become "null".
                            String userCode = user.optString("userCode");
                            String userPhone = user.optString("userPhone");
                            String userName = user.optString("userName");
                            String userUrl = user.optString("userUrl");
                            String vipState = user.optString("vipState");
                            String vipTime = user.optString("vipTime");

                            String vipDay = user.optString("vipDay");
                            String gender = user.optString("gender");
                            String birthDay = user.optString("birthDay");

                            // A name of "null" or empty is stored as "", which makes the header
                            // below show the app name followed by userCode.
                            if (userName.equals("null") || userName == null || TextUtils.isEmpty(userName)) {
                                userName = "";
                            }

                            // The token from the reply replaces the stored one, so each successful
                            // profile fetch refreshes the session token.
                            sps.setPreferenceValue("tokenid", tokenId);
                            sps.setPreferenceValue("userCode", userCode);
                            sps.setPreferenceValue("userPhone", userPhone);
                            sps.setPreferenceValue("userName", userName);
                            sps.setPreferenceValue("userUrl", userUrl);
                            sps.setPreferenceValue("vipState", vipState);
                            sps.setPreferenceValue("vipTime", vipTime);

                            sps.setPreferenceValue("vipDay", vipDay);
                            sps.setPreferenceValue("gender", gender);
                            sps.setPreferenceValue("birthDay", birthDay);
                            // Only a vipState of "1", after trimming, counts as VIP; this runs
                            // after vipTime is saved because updateVipShow reads it from sps.
                            if ("1".equals(vipState.trim())) {
                                updateVipShow(true);
                            } else {
                                updateVipShow(false);
                            }
                            if (TextUtils.isEmpty(userName)) {
                                textView_my_name.setText(getString(R.string.app_name) + userCode);
                            } else {
                                textView_my_name.setText(userName);
                            }
                            textView_phone.setText(userPhone);
                            textView_phone.setVisibility(View.VISIBLE);
                            // Same "null" normalisation as in updateVipShow, applied to the local
                            // copy used for the expiry text.
                            if(vipTime == null || "null".equals(vipTime)){
                                vipTime = "";
                            }
                            if (TextUtils.isEmpty(vipTime)) {
                                textView_vips.setText(vipTime);
                                textView_vips.setVisibility(View.GONE);
                            } else {
                                // With ads turned off the expiry line is always hidden, though its
                                // text is still set.
                                if(!ZZApplication.isShowAd){
                                    textView_vips.setText(vipTime);
                                    textView_vips.setVisibility(View.GONE);
                                }else {
                                    // An expiry date in the past shows an "expired on" message
                                    // with the formatted date.
                                    String vipDate = TimeUtils.timeStamp2Date(vipTime, null);
                                    if (!TimeUtils.isNotOverTime(vipDate)) {
                                        textView_vips.setText("会员于" + vipDate + "过期");
                                        textView_vips.setVisibility(View.VISIBLE);
                                    } else {
                                        // 长期会员不显示过期时间
                                        long date = TimeUtils.differenceLong(TimeUtils.getCurrTime(),vipDate);
                                        // Uses the same ten-year threshold as updateVipShow, so
                                        // long-term members see neither the expiry line nor the
                                        // recharge button.
                                        if(date > 60L * 60L * 24L * 365L * 10L){
                                            textView_vips.setText(vipTime);
                                            textView_vips.setVisibility(View.GONE);
                                        }else {
                                            textView_vips.setText(vipTime);
                                            // The second setText replaces the raw timestamp with
                                            // the formatted expiry date.
                                            textView_vips.setText("会员过期时间: " + TimeUtils.timeStamp2Date(vipTime, null));
                                            textView_vips.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                            // Avatar loading is wrapped in its own try so a Glide failure, such as
                            // a detached activity, does not undo the profile update above.
                            try {
                                RequestOptions options = new RequestOptions()
                                        .centerCrop()
                                        .error(R.drawable.mine_image_defaul_n)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                                // centerCrop fits the image to the circular view, the default
                                // avatar replaces a failed load, and DiskCacheStrategy.ALL caches
                                // both the source and the resized image.
                                Glide.with(getActivity()).load(userUrl).apply(options).into(circleImageView_my_img);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any non-200 code is treated as an invalid session: all ten profile
                            // keys are cleared, including the token.
                            sps.setPreferenceValue("tokenid", "");
                            sps.setPreferenceValue("userCode", "");
                            sps.setPreferenceValue("userPhone", "");
                            sps.setPreferenceValue("userName", "");
                            sps.setPreferenceValue("userUrl", "");
                            sps.setPreferenceValue("vipState", "");
                            sps.setPreferenceValue("vipTime", "");
                            sps.setPreferenceValue("vipDay", "");
                            sps.setPreferenceValue("gender", "");
                            sps.setPreferenceValue("birthDay", "");
                            // With tokenid now empty, doCheckLoginOrNot takes the signed-out
                            // branch and makes no new request, so this cannot loop.
                            doCheckLoginOrNot();
                            Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SealHttpAction.REQUEST_CODE_CUSTOMER_AD:
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Non-200 ad replies leave iv_ad as it was.
                        if("200".equals(jsonObject.optString("code"))){
                            JSONArray data_array = jsonObject.getJSONArray("data");
                            if(data_array.length() == 0){
                                iv_ad.setVisibility(View.GONE);
                            }else{
                                iv_ad.setVisibility(View.VISIBLE);
                                // Only the first entry of the ad list is used; the rest are
                                // ignored.
                                JSONObject object = data_array.getJSONObject(0);
                                String imgUrl = object.getString("imgUrl");
                                remark = object.getString("remarks");
                                goContent = object.getString("goContent");
                                // The four getters throw when a key is missing; the catch then
                                // leaves iv_ad visible with whatever image and action it had
                                // before.
                                goType = object.getInt("goType");
                                // An image URL that is blank after trimming hides the ad even
                                // though its action fields were already stored.
                                if(TextUtils.isEmpty(imgUrl.trim())){
                                    iv_ad.setVisibility(View.GONE);
                                }else{
                                    Glide.with(getActivity()).load(imgUrl).into(iv_ad);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Failures only close the progress dialog; the views keep whatever the last successful
        // reply or doCheckLoginOrNot set.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Opens an app's store page through a market details link, optionally limited to one store
     * app; all errors, including no matching app, are caught and logged.
     */
    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            // An empty package name does nothing, so an ad without goContent is ignored.
            if (TextUtils.isEmpty(appPkg)) return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Without a target package the system resolves the market link itself and may show a
            // chooser.
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);
            // NEW_TASK starts the store page in its own task rather than the app's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
