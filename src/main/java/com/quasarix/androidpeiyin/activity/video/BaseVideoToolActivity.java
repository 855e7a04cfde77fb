/*
 * Base for tool pages that work on one picked video. onCreate sets the subclass layout, hides the
 * player's own controls so it shows only the cover and the picture, and wires the top bar to close
 * the page. selectVideo goes through pickOne with request code 10, and onActivityResult stores the
 * path in videoPath, starts playback and reveals the action button. Subclasses read videoPath in
 * their own button handlers and treat "" as nothing picked. pickOne is static so that other
 * activities, such as the image-to-text page, can reuse the permission and picker steps.
 */
package com.quasarix.androidpeiyin.activity.video;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.activity.BaseActivity;
import com.quasarix.androidpeiyin.util.PermissionsUtils;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.Set;

/**
 * 选一个视频再处理的工具页(时间水印、声音提取、修改MD5)的共同部分：返回、播放器、
 * 选视频(读写权限 + Matisse)、选好后播放并显示处理按钮、退出时释放播放器。
 * 子类给出布局，在 onCreate 里找自己的控件。
 */
public abstract class BaseVideoToolActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action button of the subclass page. Every subclass layout needs the btWatermark id, and the
     * button is made visible once a video is picked.
     */
    protected Button btWatermark;
    protected JCVideoPlayerStandard playerStandard;
    /**
     * Path of the picked video; it stays "" until a pick succeeds.
     */
    protected String videoPath = "";

    /**
     * Layout set in onCreate; it must contain every id looked up there.
     */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call here or in a subclass onCreate, which runs after
        // super returns.
        setContentView(getLayoutId());
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        btWatermark = findViewById(R.id.btWatermark);
        playerStandard = findViewById(R.id.playerstandard);
        playerStandard.thumbImageView.setImageResource(R.drawable.icon_video_cover);
        // Hides the built-in bars, buttons and progress bars so the user cannot control the player
        // directly.
        playerStandard.topContainer.setVisibility(View.GONE);
        playerStandard.bottomContainer.setVisibility(View.GONE);
        playerStandard.startButton.setVisibility(View.GONE);
        playerStandard.loadingProgressBar.setVisibility(View.GONE);
        playerStandard.bottomProgressBar.setVisibility(View.GONE);
        playerStandard.backButton.setVisibility(View.GONE);
        playerStandard.tinyBackImageView.setVisibility(View.GONE);
        findViewById(R.id.rl_top).setOnClickListener(this);
    }

    public void selectVideo(View view) {
        // Videos only, with no original-size option, and request code 10 to match
        // onActivityResult.
        pickOne(this, MimeType.ofVideo(), false, 10);
    }

    /**
     * 申请读写存储权限，通过后用 Matisse 选一个文件，结果回到 activity 的 onActivityResult(requestCode)。
     * activity 须把 onRequestPermissionsResult 转给 PermissionsUtils。图片转文字也用它选图片。
     */
    public static void pickOne(final Activity activity, final Set<MimeType> mimeTypes, final boolean originalEnable, final int requestCode) {
        // Both storage permissions are requested together, and the picker opens only after they
        // are granted.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsUtils.getInstance().chekPermissions(activity, permissions, new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissons() {
                // The picker allows one item of one media type in portrait only; photos taken
                // inside the picker use the app's file provider authority.
                Matisse.from(activity)
                        .choose(mimeTypes, false)
                        .countable(true)
                        .captureStrategy(new CaptureStrategy(true, "com.quasarix.androidpeiyin.provider"))
                        .maxSelectable(1)
                        .gridExpectedSize(activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showSingleMediaType(true)
                        .originalEnable(originalEnable)
                        .maxOriginalSize(10)
                        .autoHideToolbarOnSingleTap(true)
                        .forResult(requestCode);
            }

            @Override
            public void forbitPermissons() {
                // A refusal only shows a message; nothing is picked and no result arrives.
                Toast.makeText(activity, "没有读写存储权限,无法正常使用", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Needed so that the callback in pickOne fires after the system permission dialog.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
            // Converts the first and only selected URI to a file path.
            videoPath = UriUtils.getPath(this, Matisse.obtainResult(data).get(0));
            playerStandard.setUp(videoPath, JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
            playerStandard.startVideo();
            // The button appears only for a non-empty path, so the tool action always has a file
            // to work on.
            if (!videoPath.equals("")) btWatermark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any playback from the library's players when the page is destroyed.
        JCVideoPlayerStandard.releaseAllVideos();
    }
}
