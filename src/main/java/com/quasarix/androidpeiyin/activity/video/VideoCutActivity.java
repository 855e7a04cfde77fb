/*
 * Crops a picked video to a rectangle typed by the user and saves the result to the gallery. The
 * user picks a video with Matisse after PermissionsUtils confirms storage permission, and
 * onActivityResult stores its path and starts a preview. toAddWatermark checks the four x, y,
 * width and height fields, hands them to EpVideo.crop, and runs EpEditor.exec into a timestamped
 * file in an EpMedia folder under the external storage root. A non-cancelable progress dialog
 * follows the editor's progress; on success the file is registered with MediaStore and a dialog
 * offers to open it in Activity_Video.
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
import android.widget.EditText;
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

/**
 * Screen for cropping one video; the back row rl_top is its only click listener.
 */
public class VideoCutActivity extends AppCompatActivity implements View.OnClickListener{
    private SharedPreferencesSettings sps;
    private final int REQUEST_VIDEO_CODE = 10;
    /**
     * An empty string means no video has been picked; toAddWatermark and showVideoInfo test for
     * "".
     */
    private String videoPath = "";
    private String resultVideoPath ="";
    private Button selectVideo;
    private EditText et_text_x;
    private EditText et_text_y;
    private EditText et_text_w;
    private EditText et_text_h;
    private Button btWatermark;
    private RelativeLayout rl_top;
    private JCVideoPlayerStandard playerStandard;
    private Handler handler = new Handler();
    /**
     * Created anew on each toAddWatermark run and dismissed from the editor callbacks or the parse
     * failure path.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cut);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings (this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        btWatermark = findViewById(R.id.btWatermark);
        selectVideo = findViewById(R.id.selectVideo);
        playerStandard = findViewById(R.id.playerstandard);
        // Hides the player's controls and progress bars so only the cover image shows until a
        // video is loaded.
        playerStandard.thumbImageView.setImageResource(R.drawable.icon_video_cover);
        playerStandard.topContainer.setVisibility(View.GONE);
        playerStandard.bottomContainer.setVisibility(View.GONE);
        playerStandard.startButton.setVisibility(View.GONE);
        playerStandard.loadingProgressBar.setVisibility(View.GONE);
        playerStandard.bottomProgressBar.setVisibility(View.GONE);
        playerStandard.backButton.setVisibility(View.GONE);
        playerStandard.tinyBackImageView.setVisibility(View.GONE);
        rl_top= findViewById(R.id.rl_top);
        rl_top.setOnClickListener(this);
        et_text_x = findViewById(R.id.et_text_x);
        et_text_y = findViewById(R.id.et_text_y);
        et_text_w = findViewById(R.id.et_text_w);
        et_text_h = findViewById(R.id.et_text_h);
    }

    /**
     * Checks in order: a video is picked, then x and y are filled, then width and height; only
     * emptiness is tested here, and the numbers are parsed after the dialog is up.
     */
    public void toAddWatermark(View view) {
        final String str_x = et_text_x.getText().toString();
        final String str_y = et_text_y.getText().toString();
        final String str_w = et_text_w.getText().toString();
        final String str_h = et_text_h.getText().toString();
        if (videoPath.equals("")){
            Toast.makeText(this,"请选择视频",Toast.LENGTH_SHORT).show();
            return;
        }
        if (str_x.equals("") || str_y.equals("")){
            Toast.makeText(this,"请填写开始裁剪的位置",Toast.LENGTH_SHORT).show();
            return;
        }
        if (str_w.equals("") || str_h.equals("")){
            Toast.makeText(this,"请填写裁剪的宽度和高度",Toast.LENGTH_SHORT).show();
            return;
        }
        // Not cancelable, so it stays up until a bad number, onSuccess or onFailure dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle("正在处理");
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
        //开始媒体源处理
        EpVideo epVideo = new EpVideo(videoPath);
        try {
            // Arguments go in the order width, height, x, y: fields x=0, y=100, w=720, h=720 give
            // crop(720, 720, 0, 100). Any non-integer text throws before the editor starts, so the
            // catch dismisses the dialog and returns.
            epVideo.crop(Integer.parseInt(str_w),Integer.parseInt(str_h),Integer.parseInt(str_x),Integer.parseInt(str_y));
        } catch (NumberFormatException e) {
            mProgressDialog.dismiss();
            Toast.makeText(this,"请填写正确的数字",Toast.LENGTH_SHORT).show();
            return;
        }
        //输出配置
        String newpath = Environment.getExternalStorageDirectory().getPath() + "/EpMedia/";
        File file = new File(newpath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The millisecond clock value in front of "out.mp4" gives each run its own file name.
        final String path = newpath+System.currentTimeMillis()+"out.mp4";
        EpEditor.OutputOption outputOption = new EpEditor.OutputOption(path);
        EpEditor.exec(epVideo, outputOption, new OnEditorListener() {
            @Override
            public void onSuccess() {
                // Restarts the preview of the source video through handler, then registers the
                // output before resultVideoPath is set; the tips dialog reads it only later, when
                // a button is pressed.
                showVideoInfo();
                saveVideo(VideoCutActivity.this,new File(path));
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
                // runOnUiThread and the handler post above both move the dialog and toast work
                // onto the UI thread.
                VideoCutActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VideoCutActivity.this,"编辑失败",Toast.LENGTH_SHORT).show();
                        mProgressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onProgress(float progress) {
                // The dialog's max is 100, so a progress of 0.37 becomes 37.
                mProgressDialog.setProgress((int)(100 * progress));
            }
        });
    }
    /**
     * Completion dialog: the negative button only closes it, the positive one opens Activity_Video
     * with the result path in the "path" extra.
     */
    private void showTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("视频处理完成，已保存到手机相册");
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("查看剪辑后的视频", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(VideoCutActivity.this,Activity_Video.class);
                intent.putExtra("path",resultVideoPath);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Inserts a MediaStore row for the file, then broadcasts a media-scan request for the returned
     * Uri so the gallery lists it.
     */
    public static void saveVideo(Context context, File videoFile) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = getVideoContentValues(context, videoFile, System.currentTimeMillis());
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /*
     * 设置视频文件的ContentValues
     */
    public static ContentValues getVideoContentValues(Context context, File videoFile, long timestamp) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // One timestamp fills the taken date (milliseconds) and the modified and added dates (seconds).
        values.put(MediaStore.Video.Media.DATE_TAKEN, Long.valueOf(timestamp));
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, Long.valueOf(timestamp / 1000));
        values.put(MediaStore.MediaColumns.DATE_ADDED, Long.valueOf(timestamp / 1000));
        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, Long.valueOf(videoFile.length()));
        values.put(MediaStore.Video.Media.DURATION, Long.valueOf(getDurationOfVideo(videoFile.getPath())));
        return values;
    }

    /**
     * Returns the duration in milliseconds, or 0 on SDKs below GINGERBREAD_MR1 or when anything
     * throws, such as Long.valueOf on a null duration.
     */
    public static long getDurationOfVideo(String videoFilePath)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            try
            {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(videoFilePath);
                String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mediaMetadataRetriever.release();
                return Long.valueOf(duration);
            }
            catch (Exception e)
            {
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * PermissionsUtils calls passPermissons once storage access is granted, opening a single-video
     * picker that answers with REQUEST_VIDEO_CODE; a refusal only shows a toast.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            Matisse.from(VideoCutActivity.this)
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
                        Log.e("onSelected", "onSelected: pathList=" + pathList);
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
            Toast.makeText(VideoCutActivity.this,"没有读写存储权限,无法正常使用",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Asks for read and write storage permission; the picker opens from permissionsResult, not
     * from here.
     */
    public void selectVideo(View view) {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        PermissionsUtils.getInstance().chekPermissions(this,permissions,permissionsResult);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system's answer to PermissionsUtils so it can call permissionsResult.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }


    /**
     * Posts the player setup to the UI thread, starts playback, and shows btWatermark once a video
     * path is set.
     */
    private void showVideoInfo() {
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
        // Only the first Uri is used, which matches maxSelectable(1); a cancelled pick leaves
        // videoPath as it was.
        if (requestCode == REQUEST_VIDEO_CODE && resultCode == RESULT_OK && null != data) {
            videoPath = UriUtils.getPath(this, Matisse.obtainResult(data).get(0));
            showVideoInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // rl_top is the only view registered with this listener, and tapping it closes the screen.
        switch (v.getId()) {
            case R.id.rl_top:
                finish();
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases the player when the screen is destroyed.
        if (playerStandard != null) {
            playerStandard.releaseAllVideos();
        }
    }
}
