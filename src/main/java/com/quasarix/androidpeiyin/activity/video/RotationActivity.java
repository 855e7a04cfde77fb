/*
 * Lets the user pick one video, choose a rotation angle and a mirror option, rotate the video with
 * EpEditor into a new file, add that file to the media store and offer to open it. The flow is
 * selectVideo, then the permission callback, then the Matisse picker, then onActivityResult, which
 * stores videoPath and previews it, then toAddWatermark, which runs the edit. The radio listener
 * writes jxIndex and xzIndex, and toAddWatermark reads them. The success callback sets
 * resultVideoPath, and the tips dialog reads it. On first launch onCreate also copies a bundled
 * font to external storage.
 */
package com.quasarix.androidpeiyin.activity.video;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.util.PermissionsUtils;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class RotationActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private SharedPreferencesSettings sps;
    /**
     * Matisse gets this request code in forResult, and onActivityResult checks for it, so both
     * places must use the same value.
     */
    private final int REQUEST_VIDEO_CODE = 10;
    /**
     * An empty string means no video has been chosen yet. toAddWatermark refuses to run while it
     * is empty, and showVideoInfo only reveals the action button once it holds a path.
     */
    private String videoPath = "";
    /**
     * Set only in the success callback, before the tips dialog is shown, so the "view" button
     * always opens the latest output.
     */
    private String resultVideoPath = "";
    private Button btWatermark;
    private Button selectVideo;
    private ProgressDialog mProgressDialog;
    /**
     * Created while the activity is being constructed, so it is tied to the main looper, and
     * runnables posted from editor callbacks run on the UI thread.
     */
    private Handler handler = new Handler();
    private JCVideoPlayerStandard playerStandard;
    private RelativeLayout rl_top;
    /**
     * 0 means no mirroring and 1 means mirroring; it becomes the boolean argument of
     * epVideo.rotation.
     */
    private int jxIndex = 0;
    /**
     * 1, 2 and 3 map to 90, 180 and 270 degrees in toAddWatermark; the default of 1 rotates by 90
     * if the user never touches the group.
     */
    private int xzIndex=1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotation);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        btWatermark = findViewById(R.id.btWatermark);
        selectVideo = findViewById(R.id.selectVideo);
        playerStandard = findViewById(R.id.playerstandard);

        // The player's controls are hidden so it works only as a preview surface that
        // showVideoInfo starts.
        playerStandard.thumbImageView.setImageResource((R.drawable.icon_video_cover));//背景图
        playerStandard.topContainer.setVisibility(View.GONE);   //把上面的布局都隐藏
        playerStandard.bottomContainer.setVisibility(View.GONE);
        playerStandard.startButton.setVisibility(View.GONE);
        playerStandard.loadingProgressBar.setVisibility(View.GONE);
        playerStandard.bottomProgressBar.setVisibility(View.GONE);
        playerStandard.backButton.setVisibility(View.GONE);
        playerStandard.tinyBackImageView.setVisibility(View.GONE);

        rl_top=findViewById(R.id.rl_top);
        rl_top.setOnClickListener(this);

        RadioGroup rg = findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(this);
        RadioGroup rgxz = findViewById(R.id.rg_xz);
        rgxz.setOnCheckedChangeListener(this);


        // The "isfer" flag in the "is" preferences stays true until the first run flips it. commit
        // writes it synchronously, so later launches skip the copy even if the copy below fails.
        SharedPreferences preferences = getSharedPreferences("is", MODE_PRIVATE);
        boolean isFirstRun = preferences.getBoolean("isfer", true);
        SharedPreferences.Editor editor = preferences.edit();
        if (isFirstRun) {
            editor.putBoolean("isfer", false);
            editor.commit();
            // The Video directory must exist before the FileOutputStream below can create
            // typeface.ttf inside it.
            File fontDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video");
            if (!fontDir.exists()) {
                fontDir.mkdirs();
            }
            try (InputStream open = getResources().getAssets().open("typeface.ttf");
                 FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video/typeface.ttf")) {
                int len;
                byte[] buffer = new byte[512];
                // The asset is copied in 512-byte chunks until read returns no more bytes. Any
                // exception is only logged; both streams are closed either way.
                while ((len = open.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }



    /**
     * Both radio groups share this listener. The switch reads the checked id of the group that
     * fired, so each group only updates its own index. For example, checking radioButton_xz3 sets
     * xzIndex to 2, which toAddWatermark turns into 180 degrees.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        switch (group.getCheckedRadioButtonId()) {
            case R.id.radioButton_1:
                jxIndex = 0;
                break;
            case R.id.radioButton_2:
                jxIndex = 1;
                break;
                case R.id.radioButton_xz2:
                    xzIndex = 1;
                    break;
                case R.id.radioButton_xz3:
                    xzIndex = 2;
                    break;
                case R.id.radioButton_xz4:
                    xzIndex= 3;
                    break;
        }
    }

    /**
     * 旋转选择的视频
     *
     * @param view
     */
    public void toAddWatermark(View view) {
        // Without a selected video the user gets a toast and no edit starts.
        if (videoPath.equals("")) {
            Toast.makeText(RotationActivity.this, "请选择视频", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog has a maximum of 100 and cannot be cancelled, so it stays up until a
            // success or failure callback dismisses it.
            mProgressDialog = new ProgressDialog(RotationActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(100);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setTitle("正在处理");
            mProgressDialog.setProgress(0);
            mProgressDialog.show();
            // add video source(视频源):
            EpVideo epVideo = new EpVideo(videoPath);

            // Any xzIndex outside 1 to 3 keeps the starting value of 90.
            int xzds = 90;
            switch (xzIndex){
                case 1:xzds=90;
                    break;
                case 2:xzds=180;
                    break;
                case 3:xzds=270;
                    break;
            }
            // The nested conditional is true only when jxIndex is 1; with jxIndex 0 the video is
            // rotated without mirroring.
            epVideo.rotation(xzds, jxIndex==0?false:(jxIndex==1?true:false));
            String outputPath = Environment.getExternalStorageDirectory().getPath()
                    + "/EpMedia/";
            // The EpMedia directory is created first so that the editor can write the output file
            // inside it.
            File file = new File(outputPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Each run gets a unique name from the current millisecond time, so a time of 123456
            // gives 123456out.mp4 and earlier outputs are not overwritten.
            outputPath =
                    Environment.getExternalStorageDirectory().getPath() + "/EpMedia/"
                            + System.currentTimeMillis() + "out.mp4";
            //输出文件的参数设置
            EpEditor.OutputOption outputOption = new EpEditor.OutputOption(outputPath);
            // This is a final copy so the anonymous listener can capture the output path.
            final String path = outputPath;
            EpEditor.exec(epVideo, outputOption, new OnEditorListener() {

                @Override
                public void onSuccess() {
                    // The output is saved to the media store and recorded in resultVideoPath
                    // before the dialog is posted. The dismissal and dialog go through handler so
                    // they run on the main thread whatever thread calls onSuccess.
                    showVideoInfo();
                    saveVideo(RotationActivity.this, new File(path));
                    resultVideoPath = path;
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
                    // On failure the dialog is closed on the UI thread and resultVideoPath keeps
                    // its previous value.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RotationActivity.this, "编辑失败", Toast.LENGTH_SHORT).show();
                            mProgressDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onProgress(float progress) {
                    //这里获取处理进度
                    mProgressDialog.setProgress((int) (progress * 100));
                }
            });
        }

    }

    private void showTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RotationActivity.this);
        builder.setTitle("提示");
        builder.setMessage("视频处理完成，已保存到手机相册");
        // The negative button has no action of its own; pressing it only closes the dialog.
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Opens Activity_Video with the "path" extra set to the last successful output.
        builder.setPositiveButton("查看处理后的视频", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RotationActivity.this, Activity_Video.class);
                intent.putExtra("path", resultVideoPath);
                startActivity(intent);
            }
        });
        builder.show();
    }


    /**
     * 保存生成的视频到相册，记得加上读写权限
     *
     * @param context
     * @param videoFile
     */
        public static void saveVideo(Context context, File videoFile) {
        // A media store row built from the output file is inserted, then a scanner broadcast is
        // sent for the returned Uri so the gallery picks up the new video.
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = getVideoContentValues(context, videoFile, System.currentTimeMillis());
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }


    /**
     * The three date columns all take the same timestamp, the taken date in milliseconds and the
     * modified and added dates in seconds. SIZE is the file length at the time of the call.
     */
    public static ContentValues getVideoContentValues(Context context, File videoFile, long timestamp) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, Long.valueOf(timestamp));
        values.put(MediaStore.Video.Media.DATE_MODIFIED, Long.valueOf(timestamp / 1000));
        values.put(MediaStore.Video.Media.DATE_ADDED, Long.valueOf(timestamp / 1000));
        // DATA holds the absolute file path. DURATION comes from getDurationOfVideo, so it is 0
        // whenever the file's metadata cannot be read.
        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, Long.valueOf(videoFile.length()));
        values.put(MediaStore.Video.VideoColumns.DURATION, Long.valueOf(getDurationOfVideo(videoFile.getPath())));
        return values;
    }

    /**
     * 获取这个视频的播放时长
     *
     * @param videoPath
     * @return
     */
    public static long getDurationOfVideo(String videoPath) {
        // The duration metadata is a millisecond string parsed to a long. Any exception, including
        // a missing value that makes the parse fail, yields 0, and so does an API level below
        // GINGERBREAD_MR1.
        long time = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                retr.setDataSource(videoPath);
                String duration_s = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retr.release();
                time = Long.valueOf(duration_s);
            } catch (Exception e) {
                time = 0;
            }
        } else {
            time = 0;
        }
        return time;
    }

    /**
     * The permission utility calls passPermissons once storage access is granted. It opens a
     * single-selection, video-only picker locked to portrait, and its result returns to
     * onActivityResult under REQUEST_VIDEO_CODE. The selected and checked listeners only log.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            Matisse.from(RotationActivity.this)
                    .choose(MimeType.ofVideo(), false)
                    .countable(true)
                    .captureStrategy(
                            new CaptureStrategy(true, "com.ls2021.androidqushuiyin.provider"))
                    .maxSelectable(1)
                    .gridExpectedSize(
                            getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideEngine())
                    .setOnSelectedListener((uriList, pathList) -> {
                        Log.e("onSelected", "onSelected: pathList="+pathList );
                    })
                    .showSingleMediaType(true)
                    .originalEnable(false)
                    .maxOriginalSize(10)
                    .autoHideToolbarOnSingleTap(true)
                    .setOnCheckedListener(isChecked -> {
                        Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                    })
                    .forResult(REQUEST_VIDEO_CODE);
        }

        @Override
        public void forbitPermissons() {
            // When permission is denied no picker opens and videoPath stays unchanged.
            Toast.makeText(RotationActivity.this, "没有读写存储权限,无法正常使用", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 选择视频
     *
     * @param view
     */
    public void selectVideo(View view) {
        // Both read and write storage are requested because the activity reads the chosen video
        // and writes the font and the output under external storage.
        String[] permissions=
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        PermissionsUtils.getInstance().chekPermissions(RotationActivity.this, permissions, permissionsResult);

    }

    //重写权限回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system result is forwarded to the same utility, which then calls either
        // passPermissons or forbitPermissons on permissionsResult.
        PermissionsUtils.getInstance().onRequestPermissionsResult(RotationActivity.this,requestCode,permissions,grantResults);
    }


    private void showVideoInfo() {
        // Work is posted through handler so this method can also be called from the editor's
        // success callback. It always loads videoPath, the chosen source, into the preview player.
        handler.post(new Runnable() {
            @Override
            public void run() {
                playerStandard.setUp(videoPath, JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
                playerStandard.startVideo();
                if (!videoPath.equals("")) {
                    btWatermark.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO_CODE && resultCode == RESULT_OK
                && null != data) {
            // Only the first Uri is used, which matches maxSelectable(1). UriUtils turns it into
            // the file path that both EpVideo and the player need.
            List<Uri> mSelected = Matisse.obtainResult(data);
            Uri uri = mSelected.get(0);
            videoPath = UriUtils.getPath(RotationActivity.this, uri);
            showVideoInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The top bar works as a back control and closes the activity.
            case R.id.rl_top:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerStandard != null) {
            // Releases every player instance when the activity is destroyed, so playback does not
            // continue afterwards.
            JCVideoPlayerStandard.releaseAllVideos();
        }
    }
}
