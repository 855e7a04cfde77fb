package com.quasarix.androidpeiyin.activity.video;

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
import com.quasarix.androidpeiyin.util.MD5;
import com.quasarix.androidpeiyin.util.SaveUtils;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.widgets.DialogMaker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

/**
 * 修改视频 MD5：生成一份内容相同、文件 MD5 不同的视频，保存到相册
 */
public class MD5Activity extends AppCompatActivity implements View.OnClickListener {
    private Button btWatermark, selectVideo;
    private JCVideoPlayerStandard playerStandard;
    private RelativeLayout rl_top;
    private TextView tv_md5;
    private String videoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md5);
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
        tv_md5 = findViewById(R.id.tv_md5);
    }

    /**
     * 复制视频并在末尾追加几个随机字节：视频照常播放，文件 MD5 改变
     */
    public void toChangeMd5(View view) {
        if (videoPath.equals("")) {
            Toast.makeText(this, "请选择视频", Toast.LENGTH_SHORT).show();
            return;
        }
        DialogMaker.showProgressDialog(this, "正在处理", false);
        final String src = videoPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String oldMd5 = MD5.getFileMD5(new File(src));
                try {
                    String dirs = Environment.getExternalStorageDirectory().getPath() + "/EpMedia/";
                    new File(dirs).mkdirs();
                    File out = new File(dirs + System.currentTimeMillis() + "out.mp4");
                    InputStream in = new FileInputStream(src);
                    FileOutputStream fos = new FileOutputStream(out);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    byte[] tail = new byte[8];
                    new Random().nextBytes(tail);
                    fos.write(tail);
                    fos.close();
                    in.close();
                    String newMd5 = MD5.getFileMD5(out);
                    if (SaveUtils.saveVideoToAlbum(MD5Activity.this, out.getAbsolutePath()) != null) {
                        result = "原视频MD5：" + oldMd5 + "\n新视频MD5：" + newMd5 + "\n新视频已保存到手机相册";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String text = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        if (text == null) {
                            Toast.makeText(MD5Activity.this, "处理失败", Toast.LENGTH_SHORT).show();
                        } else {
                            tv_md5.setText(text);
                        }
                    }
                });
            }
        }).start();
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
            Matisse.from(MD5Activity.this)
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
            Toast.makeText(MD5Activity.this, "没有读写存储权限,无法正常使用", Toast.LENGTH_SHORT).show();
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
