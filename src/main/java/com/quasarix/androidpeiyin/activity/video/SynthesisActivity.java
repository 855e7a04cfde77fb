/*
 * Lets the user pick one video and one image, then builds an ffmpeg-style command that loops the
 * image as a background, scales the video to 500x320 and overlays it in the centre, and runs it
 * through EpEditor. The output is written under the external storage root in an EpMedia folder and
 * registered with MediaStore. The video and image pickers both open only after PermissionsUtils
 * reports that storage permission was granted, and the shared field type decides which picker that
 * callback opens. onActivityResult fills videoPath and imagePath, and toSynthesis refuses to start
 * until both are set. UI changes made from the editor callbacks are posted through handler.
 */
package com.quasarix.androidpeiyin.activity.video;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.Manifest;
import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import java.io.IOException;

/**
 * Screen that places a picked video on top of a picked image; the back row rl_top is its only
 * click listener.
 */
public class SynthesisActivity extends AppCompatActivity implements View.OnClickListener{
    private SharedPreferencesSettings sps;
    /**
     * Request codes passed to Matisse.forResult and matched again in onActivityResult to tell a
     * video pick from an image pick.
     */
    private final int REQUEST_VIDEO_CODE = 10;
    private final int REQUEST_IMAGE_CODE = 9;
    /**
     * An empty string means nothing has been picked yet; every check on these paths compares
     * against "".
     */
    private String videoPath = "";
    private String imagePath = "";
    private String resultVideoPath ="";
    private Button selectVideo;
    private Button selectImage;
    private Button btWatermark;
    private ProgressBar progressBar;
    private JCVideoPlayerStandard playerStandard;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the UI thread.
     */
    private Handler handler = new Handler();
    private ImageView imageView;
    private RelativeLayout rl_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synthesis);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings (this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        progressBar = findViewById(R.id.progressBar);
        btWatermark = findViewById(R.id.btWatermark);
        selectVideo = findViewById(R.id.selectVideo);
        selectImage = findViewById(R.id.selectImage);
        playerStandard = findViewById(R.id.playerstandard);
        imageView = findViewById(R.id.imageView);
        rl_top= findViewById(R.id.rl_top);
        rl_top.setOnClickListener(this);
    }

    /**
     * Checks that both inputs are set, shows the spinner, reads the video's length, then starts
     * the asynchronous edit; the spinner stays up until onSuccess or onFailure hides it.
     */
    public void toSynthesis(View view) {
        if (imagePath.equals("") || videoPath.equals("")){
            Toast.makeText(this,"请选择视频或者图片",Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        //组装合成指令
        String destPath = Environment.getExternalStorageDirectory().getPath() + "/EpMedia/";
        File destDir = new File(destPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        String cmd = "";
        // The millisecond clock value in front of "out.mp4" gives each run its own file name.
        final String path = destPath+System.currentTimeMillis()+"out.mp4";
        // The source video's duration is read here because the looped image input has no length of
        // its own.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(videoPath);
        String durationMs = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Without a duration there is nothing to end the looped image, so the edit is not started.
        if (durationMs == null) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this,"无法读取视频时长",Toast.LENGTH_SHORT).show();
            return;
        }
        // Integer division drops the remainder, so a 42 900 ms video yields 42 and the output is
        // cut at 42 s.
        int duration=Integer.parseInt(durationMs)/1000;//通过文件路径获取到视频的时长(秒)
        // Input 0 is the image, repeated forever by "-loop 1", so "-t" is what ends the output at
        // the video's length. Input 1 is scaled to 500x320 and centred: on a 720x1280 image,
        // x=(720-500)/2=110 and y=(1280-320)/2=480. A 42 s video gives "-t 42".
        cmd = "-loop 1 -i "+imagePath+" -i "+videoPath+" -filter_complex [1:v]scale=500:320[fg];[0:v][fg]overlay=(W-w)/2:(H-h)/2 -b:v 2000k -t "+duration+" "+path;
        EpEditor.execCmd(cmd, 0, new OnEditorListener() {//执行合成
            @Override
            public void onSuccess() {
                // Restarts playback of the source video and shows btWatermark again; this runs
                // through handler, so it is safe from the editor callback.
                showVideoInfo();
                // The output is registered with MediaStore before resultVideoPath is set; the
                // dialog reads resultVideoPath only when its button is pressed, by which time the
                // assignment has run.
                SynthesisActivity.saveVideo(SynthesisActivity.this,new File(path));
                resultVideoPath = path;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // The user may have left the screen while the edit ran; the video is saved anyway.
                        if (!isFinishing() && !isDestroyed()) {
                            showTipsDialog();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                // Failure only hides the spinner and shows a toast; no partial output is
                // registered.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(SynthesisActivity.this,"编辑失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(float progress) {

            }
        });
    }

    /**
     * Shows the completion dialog: the negative button just closes it, the positive one opens
     * Activity_Video with the new file's path in the "path" extra.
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
                Intent intent = new Intent(SynthesisActivity.this,Activity_Video.class);
                intent.putExtra("path",resultVideoPath);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Inserts a MediaStore row for the file, then broadcasts a media-scan request for the Uri that
     * insert returned, so the video appears in the gallery.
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
     * throws, including Long.valueOf on a null duration, which raises NumberFormatException.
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
     * Callback given to PermissionsUtils; passPermissons opens the picker chosen by type,
     * forbitPermissons only shows a toast.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            // type 1 opens a single-video picker for REQUEST_VIDEO_CODE; any other value opens a
            // single-image picker for REQUEST_IMAGE_CODE.
            if (type == 1){
                Matisse.from(SynthesisActivity.this)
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
            }else {
                Matisse.from(SynthesisActivity.this)
                        .choose(MimeType.ofImage(), false)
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
                        .originalEnable(true)
                        .maxOriginalSize(10)
                        .autoHideToolbarOnSingleTap(true)
                        .setOnCheckedListener(isChecked -> {
                            Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                        })
                        .forResult(REQUEST_IMAGE_CODE);
            }

        }

        @Override
        public void forbitPermissons() {
            Toast.makeText(SynthesisActivity.this,"没有读写存储权限,无法正常使用",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Set by selectVideo or selectImage immediately before the permission check, so the callback
     * opens the picker the user asked for.
     */
    int type = 1;
    public void selectVideo(View view) {
        type = 1;
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        PermissionsUtils.getInstance().chekPermissions(this,permissions,permissionsResult);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system's answer to PermissionsUtils, which then calls permissionsResult.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    public void selectImage(View view) {
        type = 2;
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        PermissionsUtils.getInstance().chekPermissions(this,permissions,permissionsResult);
    }

    /**
     * Loads videoPath into the player and starts it; btWatermark is shown only once both a video
     * and an image are set.
     */
    private void showVideoInfo() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playerStandard.setUp(videoPath, JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
                playerStandard.startVideo();
                if (!imagePath.equals("") && !videoPath.equals("")) {
                    btWatermark.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches take only the first Uri, which matches maxSelectable(1); a cancelled pick
        // or null data leaves the paths unchanged.
        if (requestCode == REQUEST_VIDEO_CODE && resultCode == RESULT_OK && null != data) {
            videoPath = UriUtils.getPath(this, Matisse.obtainResult(data).get(0));
            showVideoInfo();
        }else if (requestCode == REQUEST_IMAGE_CODE && resultCode == RESULT_OK && null != data){
            imagePath = UriUtils.getPath(this, Matisse.obtainResult(data).get(0));
            imageView.setVisibility(View.VISIBLE);
            // The preview is set from the picked Uri directly, while the resolved file path is
            // what the edit command uses.
            imageView.setImageURI(Matisse.obtainResult(data).get(0));
            // Picking an image after a video restarts the video preview; showVideoInfo also shows
            // the button, so the post below just repeats that.
            if (!videoPath.equals("")){
                showVideoInfo();
            }
            if (!imagePath.equals("") && !videoPath.equals("")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        btWatermark.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only rl_top is registered with this listener, and tapping it closes the screen.
        switch (v.getId()) {
            case R.id.rl_top:
                finish();
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases the player when the screen goes away.
        if (playerStandard != null) {
            playerStandard.releaseAllVideos();
        }
    }

}
