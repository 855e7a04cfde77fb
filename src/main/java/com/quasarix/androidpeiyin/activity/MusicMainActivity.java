/*
 * Shows the background-music picker. It asks the server for the music categories, puts one
 * MusicFragment per category into a ViewPager with a sliding tab strip, and shows a bottom bar for
 * the track already chosen. The chosen track is kept in SharedPreferences under the selectedMusic*
 * keys: onCreate reads them to fill and show the bar, and the cancel button clears them and
 * broadcasts CANCEL_BGM. getData passes REQUEST_CODE_GET_BGMS to request, doInBackground answers
 * that id with the fetched data, and onSuccess turns it into tabs, so mViewPager and mTabLayout
 * must be bound before getData runs. A receiver is registered in onCreate and unregistered in
 * onDestroy; it hides the bar on CANCEL_BGM and closes the screen on CLOSE_PAGE.
 */
package com.quasarix.androidpeiyin.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.flyco.tablayout.SlidingTabLayout;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.adapter.MyFragmentAdapter;
import com.quasarix.androidpeiyin.fragment.MusicFragment;
import com.quasarix.androidpeiyin.util.ScreenUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicMainActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_base_title;
    private ImageView iv_left;
    /**
     * Tab titles, one per category in the order the server returns them. onSuccess appends to this
     * list and hands it to the adapter with the fragment list, so index i of both lists is the
     * same category.
     */
    public List<String> titleLists = new ArrayList<>();
    /**
     * Preference store used throughout this screen: it holds the selected track, the cached
     * category JSON and the first-launch flag.
     */
    private SharedPreferencesSettings sps;

    private RelativeLayout rl_left_back;

    private ViewPager mViewPager;
    private SlidingTabLayout mTabLayout;
    private ImageView iv_more;
    private MyReceiver myReceiver;

    private RelativeLayout rl_bottom;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_intro;
    private Button btn_cancel_music;
    private Button btn_close;

    /**
     * Intro dialog, kept in a field so showDialog can refuse to open a second copy while one is
     * already showing.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhubo_main);
        handleMaterialStatusBar();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);


        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText(getString(R.string.bgm));

        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);

        iv_more = findViewById(R.id.iv_more);
        iv_more.setVisibility(View.VISIBLE);
        iv_more.setOnClickListener(this);

        rl_bottom = findViewById(R.id.rl_bottom);
        iv_head = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        tv_intro = findViewById(R.id.tv_intro);
        btn_cancel_music = findViewById(R.id.btn_cancel_music);
        btn_cancel_music.setOnClickListener(this);
        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);

        // An empty stored URL means no track is selected, so the bottom bar stays hidden. The name
        // and image below are still loaded but are only seen when the bar is visible.
        String bgmUrl = sps.getPreferenceValue("selectedMusicUrl", "");
        if (TextUtils.isEmpty(bgmUrl)) {
            rl_bottom.setVisibility(View.GONE);
        } else {
            rl_bottom.setVisibility(View.VISIBLE);
        }

        String bgmName = sps.getPreferenceValue("selectedMusicName", "");
        String bgmImgUrl = sps.getPreferenceValue("selectedMusicImageUrl", "");
        String bgmDuration = sps.getPreferenceValue("selectedMusicLength", "");
        tv_name.setText(bgmName);
        Glide.with(this).load(bgmImgUrl).into(iv_head);

        // myReceiver is created here and is the same instance that onDestroy unregisters.
        registerBroadcast();

        // These views must be bound before getData, because onSuccess attaches the adapter and the
        // tab strip to them.
        mViewPager = findViewById(R.id.view_pager);
        mTabLayout = findViewById(R.id.tabLayout);

        getData();

        // A missing key counts as true. The flag is written false before the dialog opens, so the
        // intro opens by itself only on the first launch; after that it is reached through the
        // menu's use_intro item.
        boolean isFirstTime = sps.getPreferenceValue("isFirstTime", true);
        if (isFirstTime) {
            sps.setPreferenceValue("isFirstTime", false);
            showDialog();
        }

    }

    /**
     * Below Lollipop, Window.setStatusBarColor does not exist, so the method returns early.
     * Otherwise it drops the translucent flag and lets the window draw the bar background, so that
     * the white color takes effect.
     */
    private void handleMaterialStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
    }


    @Override
    public Object doInBackground(int requestId, String id) throws HttpException {
        switch (requestId) {
            case SealHttpAction.REQUEST_CODE_GET_BGMS:
                return action.getPeiyinMusicTypeAndMusicsData();
        }
        return null;
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            switch (requestId) {
                case SealHttpAction.REQUEST_CODE_GET_BGMS:
                    try {
                        String json = (String) result;
                        sps.setPreferenceValue("bgm_json", json);
                        JSONObject obj = new JSONObject(json);
                        // Only code "200" builds tabs. Each element of data gives a tab title from
                        // className and a MusicFragment built from its id; two elements, for
                        // example, give two tabs in server order.
                        if ("200".equals(obj.getString("code"))) {
                            List<Fragment> mFragments = new ArrayList<>();

                            JSONArray dataArr = obj.getJSONArray("data");
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject temp = dataArr.getJSONObject(i);
                                titleLists.add(temp.getString("className"));
                                mFragments.add(MusicFragment.newInstance(temp.getString("id")));
                            }

                            MyFragmentAdapter mAdapter = new MyFragmentAdapter(getSupportFragmentManager(), mFragments, titleLists);
                            mViewPager.setAdapter(mAdapter);
                            // Keeps every page alive instead of only the nearest neighbor. For
                            // three categories the limit is 3.
                            mViewPager.setOffscreenPageLimit(mFragments.size());
                            mTabLayout.setViewPager(mViewPager);

                        }
                    } catch (Exception e) {
                        // Any JSON error is only logged, and the screen then shows no tabs.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestId, int state, Object result) {
        DialogMaker.dismissProgressDialog();
    }

    /**
     * 加载背景音乐分类和列表
     */
    public void getData() {
        // The spinner shown here is removed in onSuccess or onFailure.
        DialogMaker.showProgressDialog(this, getResources().getString(R.string.text_load), false);
        request(SealHttpAction.REQUEST_CODE_GET_BGMS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears all four selectedMusic* keys, so the next onCreate sees an empty URL and
            // keeps the bar hidden. It then broadcasts CANCEL_BGM.
            case R.id.btn_cancel_music:
                sps.setPreferenceValue("selectedMusicUrl", "");
                sps.setPreferenceValue("selectedMusicName", "");
                sps.setPreferenceValue("selectedMusicImageUrl", "");
                sps.setPreferenceValue("selectedMusicLength", "");
                rl_bottom.setVisibility(View.GONE);
                sendCancelBgmBroadCast();
                break;
            // Hides the bar for this visit only. The stored selection stays, so the bar appears
            // again the next time the screen is created.
            case R.id.btn_close:
                rl_bottom.setVisibility(View.GONE);
                break;
            case R.id.iv_left:
                this.finish();
                break;
            case R.id.rl_left_back:
                this.finish();
                break;
            case R.id.iv_more:

                PopupMenu popupMenu = new PopupMenu(MusicMainActivity.this, iv_more);
                popupMenu.getMenuInflater().inflate(R.menu.menu_music_more, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // upload_music opens NativeMp3SearchActivity, use_intro reopens the intro
                        // dialog, and share_import shows a text-only guide whose single button
                        // only closes it.
                        if (item.getItemId() == R.id.upload_music) {
                            Intent intent = new Intent(MusicMainActivity.this, NativeMp3SearchActivity.class);
                            startActivity(intent);
                        } else if (item.getItemId() == R.id.use_intro) {
                            showDialog();
                        } else if (item.getItemId() == R.id.share_import) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(MusicMainActivity.this);
                            builder.setTitle("分享导入教程");
                            builder.setMessage("1.在第三方软件（如QQ、微信等）中找到MP3格式音频文件，选择“分享到”或者“用其他软件打开”;\n\n2.然后在可选的应用列表中，找到本软件图标，点击即可设置为背景音乐。");
                            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }
                        return false;
                    }
                });
                popupMenu.show();

                break;
        }
    }

    /**
     * 发送取消背景音乐广播
     */
    public void sendCancelBgmBroadCast() {
        // The intent carries only an action. This activity's own MyReceiver filters on that action
        // and hides the bar when it arrives.
        Intent intent = new Intent();//创建Intent对象
        intent.setAction("com.quasarix.androidpeiyin.CANCEL_BGM");
        //发送广播
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The call is wrapped because unregisterReceiver throws when the receiver was never
        // registered, as happens when registerBroadcast failed.
        try {
            unregisterReceiver(myReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerBroadcast() {
        try {
            //创建广播接收者对象
            myReceiver = new MyReceiver();
            //创建IntentFilter对象
            IntentFilter intentFilter = new IntentFilter();
            //设置接收广播的类型
            intentFilter.addAction("com.quasarix.androidpeiyin.CANCEL_BGM");
            intentFilter.addAction("com.quasarix.androidpeiyin.CLOSE_PAGE");
            //调用Context的registerReceiver（）方法进行动态注册
            registerReceiver(myReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建一个广播接收者实现类
     */
    class MyReceiver extends BroadcastReceiver {
        /**
         * CANCEL_BGM hides the bottom bar and CLOSE_PAGE finishes this activity; any other action
         * is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.quasarix.androidpeiyin.CANCEL_BGM".equals(action)) {
                rl_bottom.setVisibility(View.GONE);
            } else if ("com.quasarix.androidpeiyin.CLOSE_PAGE".equals(action)) {
                MusicMainActivity.this.finish();
            }
        }
    }

    /**
     * Builds and shows the intro dialog. It cannot be cancelled, it is sized to ScreenUtil's
     * dialog width, and only the yes button dismisses it. Any exception while building it is
     * logged, and no dialog appears.
     */
    public void showDialog() {
        try {
            // Returns early when the dialog is already up, so the menu item cannot stack a second
            // copy.
            if (mDialog != null && mDialog.isShowing()) {
                return;
            }

            mDialog = new Dialog(this, R.style.dialog_default_style);
            View contentView = LayoutInflater.from(this).inflate(R.layout.customview_user_upload_music_protocol, null);

            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // This must come before setContentView, because requesting a window feature after
            // content has been added throws.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(contentView);
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);

            WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);


            LinearLayout ll_layout = mDialog.findViewById(R.id.ll_layout);
            ViewGroup.LayoutParams layoutParams = ll_layout.getLayoutParams();
            ScreenUtil.init(this);
            layoutParams.width = ScreenUtil.getDialogWidth();
            ll_layout.setLayoutParams(layoutParams);

            TextView tvContent = mDialog.findViewById(R.id.content);
            String safeTips = "" + getText(R.string.bgm_intro_content);
            SpannableStringBuilder ssb = new SpannableStringBuilder(safeTips);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.TRANSPARENT);
            // Colors the first two characters transparent, so they take up space but are not seen.
            // A text shorter than two characters makes setSpan throw, and the catch then leaves
            // the screen with no dialog.
            ssb.setSpan(colorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvContent.setText(ssb);
            // Lets the text scroll inside the TextView when it is longer than the view.
            tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

            TextView btnOk = mDialog.findViewById(R.id.yes);
            btnOk.setText(getString(R.string.bgm_intro_ok));
            mDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
