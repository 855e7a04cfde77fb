/*
 * Shows a payment page in a WebView with JavaScript enabled, passing the referer extra as the
 * Referer header when loading the url extra. Both the title-bar back icon and the back key go
 * through backToQuery. That method finishes the page and then calls whichever callback was last
 * set through the static setOnItemClickListener.
 */
package com.quasarix.androidpeiyin.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * H5 支付页：extra "url" 以 extra "referer" 为 Referer 打开；返回时通知发起方查询订单。
 */
public class PayWebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it stays set after this page closes and only the last registered listener is
     * called. Passing null to setOnItemClickListener turns the callback off.
     */
    private static OnItemClickListener onItemClickListener;

    private ImageView iv_left;
    private TextView tv_base_title;
    private WebView webView;

    public interface OnItemClickListener {
        void payStatusQuery();
    }

    public static void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_web);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.pay_web_title);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url");
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", getIntent().getStringExtra("referer"));
        Logger.e("xxx", "PayWebActivity url:" + url);
        webView.loadUrl(url, headers);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                backToQuery();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called and backToQuery's finish takes its place, so the back
        // key never steps back through the WebView history.
        backToQuery();
    }

    /**
     * 用户从支付页返回：关闭本页并让发起方查询订单状态。
     */
    private void backToQuery() {
        finish();
        // The callback runs after finish has been requested, while this activity is on its way
        // out.
        if (onItemClickListener != null) {
            onItemClickListener.payStatusQuery();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy, so its resources are freed when the
        // page closes.
        webView.destroy();
        super.onDestroy();
    }
}
