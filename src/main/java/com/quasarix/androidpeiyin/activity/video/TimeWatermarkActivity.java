package com.quasarix.androidpeiyin.activity.video;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.util.PermissionsUtils;
import com.quasarix.androidpeiyin.util.SaveUtils;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间水印：把当前日期时间画到视频上
 */
public class TimeWatermarkActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Button btWatermark, selectVideo;
    private EditText et_text_x, et_text_y, et_text_front;
    private JCVideoPlayerStandard playerStandard;
    private RelativeLayout rl_top;
    private ProgressDialog mProgressDialog;
    private Handler handler = new Handler();
    private String videoPath = "";
    private String resultVideoPath = "";
    private String typeface;
    private int colorIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_watermark);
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
        et_text_x = findViewById(R.id.et_text_x);
        et_text_y = findViewById(R.id.et_text_y);
        et_text_front = findViewById(R.id.et_text_front);
        RadioGroup rg = findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(this);
        // 水印字体：与文字水印同一个文件，没有就从 assets 复制
        typeface = getExternalFilesDir(null).getAbsolutePath() + "/Video/typeface.ttf";
        File font = new File(typeface);
        if (!font.exists()) {
            try {
                font.getParentFile().mkdirs();
                InputStream inputStream = getAssets().open("typeface.ttf");
                FileOutputStream fileOutputStream = new FileOutputStream(font);
                byte[] buffer = new byte[512];
                int byteCount;
                while ((byteCount = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, byteCount);
                }
                fileOutputStream.close();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radioButton_1:
                colorIndex = 0;
                break;
            case R.id.radioButton_2:
                colorIndex = 1;
                break;
            case R.id.radioButton_3:
                colorIndex = 2;
                break;
            case R.id.radioButton_4:
                colorIndex = 3;
                break;
        }
    }

    /**
     * 点击添加时间水印
     */
    public void toAddWatermark(View view) {
        String x = et_text_x.getText().toString().trim();
        String y = et_text_y.getText().toString().trim();
        String front = et_text_front.getText().toString().trim();
        if (videoPath.equals("")) {
            Toast.makeText(this, "请选择视频", Toast.LENGTH_SHORT).show();
            return;
        }
        if (x.equals("") || y.equals("")) {
            Toast.makeText(this, "请填写水印位置", Toast.LENGTH_SHORT).show();
            return;
        }
        if (front.equals("")) {
            Toast.makeText(this, "请填写水印字体大小", Toast.LENGTH_SHORT).show();
            return;
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle("正在处理");
        mProgressDialog.setProgress(0);
        mProgressDialog.show();

        String[] colors = {"red", "white", "black", "blue"};
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        EpVideo epVideo = new EpVideo(videoPath);
        epVideo.addText(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(front), colors[colorIndex], typeface, time);
        String outPutPath = Environment.getExternalStorageDirectory().getPath() + "/EpMedia/";
        new File(outPutPath).mkdirs();
        final String outPath = outPutPath + System.currentTimeMillis() + "out.mp4";
        EpEditor.exec(epVideo, new EpEditor.OutputOption(outPath), new OnEditorListener() {
            @Override
            public void onSuccess() {
                SaveUtils.saveVideoToAlbum(TimeWatermarkActivity.this, outPath);
                resultVideoPath = outPath;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        showTipsDialog();
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TimeWatermarkActivity.this, "编辑失败", Toast.LENGTH_SHORT).show();
                        mProgressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onProgress(float progress) {
                mProgressDialog.setProgress((int) (progress * 100));
            }
        });
    }

    private void showTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("视频添加时间水印完成，已保存到手机相册");
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("查看处理后的视频", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(TimeWatermarkActivity.this, Activity_Video.class);
                intent.putExtra("path", resultVideoPath);
                startActivity(intent);
            }
        });
        builder.show();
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
            Matisse.from(TimeWatermarkActivity.this)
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
            Toast.makeText(TimeWatermarkActivity.this, "没有读写存储权限,无法正常使用", Toast.LENGTH_SHORT).show();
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
