/*
 * Shows voice-actor categories as swipeable tabs. onCreate sets up the title bar, registers a
 * close-page receiver and requests the category list. doInBackground turns that request code into
 * action.getPeiYinClassList, and onSuccess reads the JSON reply into one ZhuBoFragment and one
 * title per category. A MyFragmentAdapter ties those fragments and titles to the ViewPager and
 * SlidingTabLayout. The receiver registered in onCreate is unregistered in onDestroy, and the
 * underlined right-hand link opens ZhuBoCollectActivity.
 */
package com.quasarix.androidpeiyin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.adapter.MyFragmentAdapter;
import com.quasarix.androidpeiyin.fragment.ZhuBoFragment;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主播列表（按配音分类）
 */

public class ZhuBoMainActivity extends BaseActivity implements View.OnClickListener {

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Filled in onSuccess in step with the fragment list, so index i of both refers to the same
     * category; the adapter receives this same list object.
     */
    public List<String> titleLists = new ArrayList<>();

    private TextView tv_base_title;
    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private TextView tv_right;
    private ImageView iv_manage_collect;

    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhubo_main);
        handleMaterialStatusBar();
        // Runs after handleMaterialStatusBar sets the status bar to white, so the colour
        // StatusBarCompat applies is set last.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        sps = new SharedPreferencesSettings(this);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText(getString(R.string.all_zhubo));

        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);

        iv_manage_collect = findViewById(R.id.iv_manage_collect);
        // The icon is hidden but keeps its listener, so its onClick case applies only if something
        // makes it visible again.
        iv_manage_collect.setVisibility(View.GONE);
        iv_manage_collect.setOnClickListener(this);

        tv_right = findViewById(R.id.tv_right);
        tv_right.setText("收藏的主播");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        // setFlags replaces the paint's whole flag set with the underline flag rather than adding
        // to it.
        tv_right.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        mViewPager = findViewById(R.id.view_pager);
        mTabLayout = findViewById(R.id.tabLayout);

        // The receiver is registered before the request starts, so a close broadcast can finish
        // this screen while categories are still loading.
        registerBroadcast();
        getData();
    }

    /**
     * material 流派 顶部状态栏沉浸
     */
    private void handleMaterialStatusBar() {
        // Not supported in API level lower than 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        // setStatusBarColor only takes effect when translucent status is cleared and the window
        // draws system bar backgrounds, so both flag changes must come first.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Only the category code produces a network call; any other code returns null, which
        // onSuccess skips.
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_GET_ZHUBOS_CLASS: {
                return action.getPeiYinClassList();
            }
            default:
                return null;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The dialog is dismissed before any checks, so it closes even when the result is null or
        // parsing throws.
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            String json = (String) result;
            switch (requestCode) {
                case SealHttpAction.REQUEST_CODE_GET_ZHUBOS_CLASS: {
                    try {
                        JSONObject resultJson = new JSONObject(json);
                        String code = resultJson.getString("code");
                        // getString also turns a numeric 200 into "200"; any other code leaves the
                        // pager without an adapter and shows no message.
                        if ("200".equals(code)) {
                            //获取成功
                            List<Fragment> fragmentList = new ArrayList<>();
                            JSONArray jsonArray = resultJson.getJSONArray("data");
                            // Example: data [{id:"3",className:"A"},{id:"5",className:"B"}] gives
                            // tab 0 "A" showing category 3 and tab 1 "B" showing category 5. A
                            // missing key throws and jumps to the catch before the adapter is set,
                            // so no tabs appear.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                titleLists.add(jsonObject.getString("className"));  //分类标题
                                fragmentList.add(ZhuBoFragment.newInstance(jsonObject.getString("id")));    //配音主播的分类id
                            }
                            MyFragmentAdapter myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(),fragmentList,titleLists);
                            mViewPager.setAdapter(myFragmentAdapter);
                            // Keeps every category page alive once created, so switching tabs does
                            // not rebuild them; with zero categories ViewPager raises the limit to
                            // its minimum of 1.
                            mViewPager.setOffscreenPageLimit(fragmentList.size()); //设置viewpager缓存数
                            // The tab layout builds its tabs from the pager's adapter, so it is
                            // attached only after setAdapter.
                            mTabLayout.setViewPager(mViewPager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // A failed request only closes the dialog; the screen stays with no tabs and no retry.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * 获取配音分类列表
     */
    public void getData() {
        request(SealHttpAction.REQUEST_CODE_GET_ZHUBOS_CLASS);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                this.finish();
                break;
            case R.id.tv_right:
            case R.id.iv_manage_collect:
                //显示收藏主播页面
                Intent intent = new Intent(this, ZhuBoCollectActivity.class);
                startActivity(intent);
                break;


        }
    }


    /**
     * 关闭页面的广播接收
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The action is checked so that only the close-page broadcast finishes this activity.
            if ("com.quasarix.androidpeiyin.CLOSE_PAGE".equals(intent.getAction())) {
                ZhuBoMainActivity.this.finish();
            }
        }
    }

    private MyReceiver myReceiver;

    public void registerBroadcast() {
        try {
            myReceiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quasarix.androidpeiyin.CLOSE_PAGE");
            registerReceiver(myReceiver, intentFilter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which the catch absorbs if registerBroadcast failed.
            unregisterReceiver(myReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
