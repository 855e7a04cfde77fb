/*
 * On creation it sends request 88 for the category list. When the reply arrives it builds one
 * DemoFragment per entry and binds them to a ViewPager, which the SlidingTabLayout then follows. A
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, and it finishes this
 * page when its action arrives.
 */
package com.quasarix.androidpeiyin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.adapter.MyFragmentAdapter;
import com.quasarix.androidpeiyin.fragment.DemoFragment;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.log.Logger;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 示例库：每个示例分类一个标签页（DemoFragment），布局与主播大厅共用 activity_zhubo_main
 */
public class DemoMainActivity extends BaseActivity implements View.OnClickListener {

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Filled in onSuccess in the same order as the fragment list, so index i in both describes the
     * same tab. Entries are only appended, never cleared.
     */
    public List<String> titleLists = new ArrayList<>();

    private TextView tv_base_title;
    private ImageView iv_left;
    private RelativeLayout rl_left_back;

    private MyReceiver myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhubo_main);
        ZZApplication.getInstance().addActivity(this);
        handleMaterialStatusBar();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText(getString(R.string.demo_main_title));

        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);

        findViewById(R.id.iv_manage_collect).setVisibility(View.GONE);

        mViewPager = findViewById(R.id.view_pager);
        mTabLayout = findViewById(R.id.tabLayout);

        // 主播详情页“使用”后发 CLOSE_PAGE，本页随之关闭
        registerBroadcast();
        // The tabs stay empty until the reply for code 88 arrives.
        getData();
    }

    /**
     * From API 21 on, this takes the status bar off translucent mode, lets the window paint the
     * bar, and sets it white. Older versions return at once. In onCreate it runs before
     * StatusBarCompat.setStatusBarColor.
     */
    private void handleMaterialStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = this.getWindow();
        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent-status flag cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            // 88 is the only code this screen issues, and only from getData.
            case 88: {
                return action.getPeiYinDemoClassList();
            }
            default:
                return null;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        // A null result leaves the pager without tabs and shows no message.
        if (result != null) {
            switch (requestCode) {
                case 88: {
                    try {
                        JSONObject resultJson = new JSONObject((String) result);
                        // getString and getJSONArray throw if "code" or "data" is missing. The
                        // catch only logs, so the page then shows no tabs.
                        if ("200".equals(resultJson.getString("code"))) {
                            List<Fragment> fragmentList = new ArrayList<>();
                            JSONArray jsonArray = resultJson.getJSONArray("data");
                            // Example: data [{id:"3",className:"A"},{id:"7",className:"B"}] yields
                            // titles [A, B] and fragments for ids "3" and "7", in that order.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                titleLists.add(jsonObject.getString("className"));  //示例分类标题
                                fragmentList.add(DemoFragment.newInstance(jsonObject.getString("id")));  //示例分类id
                            }
                            MyFragmentAdapter myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragmentList, titleLists);
                            mViewPager.setAdapter(myFragmentAdapter);
                            // With the limit equal to the page count, every category fragment
                            // stays alive instead of being recreated when swiped away. With 2
                            // categories the limit is 2.
                            mViewPager.setOffscreenPageLimit(fragmentList.size());
                            // Comes after setAdapter because the tab layout takes its pages from
                            // the pager's adapter.
                            mTabLayout.setViewPager(mViewPager);
                        }
                    } catch (Exception e) {
                        Logger.e("xxx", "getPeiYinDemoClassList parse error:" + e);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // A failure only dismisses the dialog; no message is shown and no retry is made.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * 获取示例分类列表
     */
    public void getData() {
        request(88);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                this.finish();
                break;
        }
    }

    /**
     * 关闭页面的广播接收
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The action is checked again even though the filter admits only this one.
            if ("com.quasarix.androidpeiyin.CLOSE_PAGE".equals(intent.getAction())) {
                DemoMainActivity.this.finish();
            }
        }
    }

    /**
     * Called once from onCreate. If registration throws, the error is logged and myReceiver stays
     * set but unregistered. The unregister call in onDestroy then throws, and that error is logged
     * as well.
     */
    public void registerBroadcast() {
        try {
            myReceiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quasarix.androidpeiyin.CLOSE_PAGE");
            registerReceiver(myReceiver, intentFilter);
        } catch (Exception ex) {
            Logger.e("xxx", "registerBroadcast error:" + ex);
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws for a receiver that is not registered, and the catch keeps
        // that from breaking onDestroy.
        super.onDestroy();
        try {
            unregisterReceiver(myReceiver);
        } catch (Exception ex) {
            Logger.e("xxx", "unregisterReceiver error:" + ex);
        }
    }
}
