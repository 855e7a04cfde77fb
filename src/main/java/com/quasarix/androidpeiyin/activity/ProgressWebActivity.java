/*
 * Shows a web page under a title bar, both taken from extras that start puts on the Intent. A
 * WebChromeClient feeds load progress into a progress bar and hides the bar once progress reaches
 * 100.
 */
package com.quasarix.androidpeiyin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.util.StatusBarCompat;

/**
 * 网页（标题栏 + 进度条 + WebView）
 */
public class ProgressWebActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_left;
    private TextView tv_base_title;
    private ProgressBar progressBar;
    private WebView webView;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, ProgressWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_web);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText(getIntent().getStringExtra("title"));
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Example: progress 40 sets the bar to 40 and shows it, and 100 hides it. A later
                // load that reports less than 100 shows the bar again.
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // The back icon closes the page outright. The back key keeps the default Activity
                // behaviour, so neither one steps back through the WebView history.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is released before the activity finishes its own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
