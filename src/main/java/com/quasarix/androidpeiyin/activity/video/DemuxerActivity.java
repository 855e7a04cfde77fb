package com.quasarix.androidpeiyin.activity.video;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.util.PermissionsUtils;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.widgets.DialogMaker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;

/**
 * 声音提取：把视频的声音保存为 MP3
 */
public class DemuxerActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btWatermark, selectVideo;
    private JCVideoPlayerStandard playerStandard;
    private RelativeLayout rl_top;
    private TextView tv_path;
    private String videoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demuxer);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        btWatermark = findViewById(R.id.btWatermark);
        selectVideo = findViewById(R.id.selectVideo);
        playerStandard = findViewById(R.id.playerstandard);
        playerStandard.thumbImageView.setImageResource(R.drawable.icon_video_cover);
        playerStandard.topContainer.setVisibility(View.GONE);
        playerStandard.bottomContainer.setVisibility(View.GONE);
        playerStandard.startButton.setVisibility(View.GONE);
        playerStandard.loadingProgressBar.setVisibility(View.GONE);
        playerStandard.bottomProgressBar.setVisibility(View.GONE);
        playerStandard.backButton.setVisibility(View.GONE);
        playerStandard.tinyBackImageView.setVisibility(View.GONE);
        rl_top = findViewById(R.id.rl_top);
        rl_top.setOnClickListener(this);
        tv_path = findViewById(R.id.tv_path);
    }

    /**
     * 提取声音为 MP3
     */
    public void toDemuxer(View view) {
        if (videoPath.equals("")) {
            Toast.makeText(this, "请选择视频", Toast.LENGTH_SHORT).show();
            return;
        }
        DialogMaker.showProgressDialog(this, "正在提取", false);
        String dirs = Environment.getExternalStorageDirectory().getPath() + "/EpMedia/";
        new File(dirs).mkdirs();
        final String path = dirs + System.currentTimeMillis() + "out.mp3";
        EpEditor.demuxer(videoPath, path, EpEditor.Format.MP3, new OnEditorListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        tv_path.setText("声音已保存到：" + path);
                        Toast.makeText(DemuxerActivity.this, "提取完成", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(DemuxerActivity.this, "提取音频失败!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    public void selectVideo(View view) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            Matisse.from(DemuxerActivity.this)
                    .choose(MimeType.ofVideo(), false)
                    .countable(true)
                    .captureStrategy(new CaptureStrategy(true, "com.quasarix.androidpeiyin.provider"))
                    .maxSelectable(1)
                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideEngine())
                    .showSingleMediaType(true)
                    .originalEnable(false)
                    .maxOriginalSize(10)
                    .autoHideToolbarOnSingleTap(true)
                    .forResult(10);
        }

        @Override
        public void forbitPermissons() {
            Toast.makeText(DemuxerActivity.this, "没有读写存储权限,无法正常使用", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
            videoPath = UriUtils.getPath(this, Matisse.obtainResult(data).get(0));
            playerStandard.setUp(videoPath, 0, "");
            playerStandard.startVideo();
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
        JCVideoPlayerStandard.releaseAllVideos();
    }
}
