/*
 * Lets the user pick one video, enter a text with its x and y position, font size and one of four
 * colors, then burns that text into the video with EpEditor and registers the output in the
 * device's media store. onCreate wires the views, hides the player's built-in controls and copies
 * a bundled typeface from the app assets into the app's external files folder, where
 * toAddWatermark later reads it. Picking a video first passes a storage permission check, then
 * opens the Matisse picker, whose result arrives in onActivityResult and sets videoPath.
 * toAddWatermark checks the fields, shows a progress dialog and runs the edit; its success
 * callback saves the output, records resultVideoPath and offers to open it in Activity_Video.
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
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * 文字添加水印
 */
public class TextWatermarkActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{


    /**
     * Header area whose click is handled in onClick, where it finishes the activity.
     */
    private RelativeLayout rl_top;
    /**
     * A new dialog is built for each run in toAddWatermark and dismissed by a bad number, by
     * onSuccess or by onFailure.
     */
    private ProgressDialog mProgressDialog;
    private SharedPreferencesSettings sps;
    private Button btWatermark, selectVideo; // 点击添加水印
    private EditText et_text_x; // 水印左右位置
    private EditText et_text_y; // 水印上下位置
    private EditText et_text_front; // 水印字体大小
    private EditText et_text_content; // 水印内容
    private JCVideoPlayerStandard playerStandard; // 视频播放器
    /**
     * Passed to forResult when the picker opens and compared in onActivityResult so that only the
     * picker's result is handled.
     */
    private final int REQUEST_VIDEO_CODE = 10;

    /**
     * An empty string means no video has been chosen yet; toAddWatermark then refuses to run and
     * showVideoInfo keeps the watermark button hidden.
     */
    private String videoPath = "";
    /**
     * Set in onSuccess and read later by the positive button of the tips dialog.
     */
    private String resultVideoPath = "";
    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread; editor callbacks use it to reach the views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_watermark);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        btWatermark = findViewById(R.id.btWatermark);
        selectVideo = findViewById(R.id.selectVideo);

        playerStandard = findViewById(R.id.playerstandard);
        // With every control hidden, the player only shows the cover image until showVideoInfo
        // sets it up and starts playback.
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
        et_text_content = findViewById(R.id.et_text_content);
        RadioGroup rg = findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(this);
        SharedPreferences sharedPreferences = getSharedPreferences("is", Context.MODE_PRIVATE);
        // The font copy runs on the first launch, or when the font is missing: RotationActivity
        // shares the flag but copies elsewhere. The flag is cleared and committed before the copy.
        boolean isFirstRun = sharedPreferences.getBoolean("isfer", true);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (isFirstRun || !new File(getExternalFilesDir(null), "Video/typeface.ttf").exists())
        {
            editor.putBoolean("isfer", false);
            editor.commit();
            /* copy字体文件到sdcard */
            String outPath = this.getExternalFilesDir(null).getAbsolutePath() + "/Video";
            // The Video folder must exist before FileOutputStream can create typeface.ttf inside
            // it.
            File multiFile = new File(outPath);
            if (!multiFile.exists())
            {
                multiFile.mkdirs();
            }

            //如果FileOutputStream不加true每次都会清空文件内容
            try
            {

                /**
                 * 水印字体文件，使用可用字体copy到sdcard
                 */
                InputStream inputStream = getResources().getAssets().open("typeface.ttf");
                String str = this.getExternalFilesDir(null).getAbsolutePath() + "/Video/typeface.ttf";
                FileOutputStream fileOutputStream = new FileOutputStream(str);
                // Copies in 512-byte chunks; the loop ends when read returns -1 at the end of the
                // asset.
                byte[] buffer = new byte[512];
                int byteCount = 0;
                while ((byteCount = inputStream.read(buffer)) > 0)
                { // 循环从输入流读取 buffer字节
                    fileOutputStream.write(buffer, 0, byteCount); //将读取的输入流写入到输出流
                }


                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();

            }
            catch (Exception e)
            {
                // The error is only printed; the flag is already committed as false, so a later
                // launch copies again only if typeface.ttf is absent.
                e.printStackTrace();
            }
        }
    }

    /**
     * Values 0 to 3 map to red, white, black and blue in toAddWatermark; it stays 0, red, until a
     * radio button is checked.
     */
    private int colorIndex = 0;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Reads the group's checked id rather than the checkedId argument; any id outside the four
        // buttons leaves colorIndex unchanged.
        switch (group.getCheckedRadioButtonId())
        {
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
     * 点击添加水印
     */
    public void toAddWatermark(View view)
    {
        // Checks run in order: a chosen video, both position fields, font size, then content; each
        // failure shows one toast and no dialog is opened.
        String x = et_text_x.getText().toString();
        String y = et_text_y.getText().toString();
        String front = et_text_front.getText().toString();
        String text_content = et_text_content.getText().toString();

        if (!videoPath.equals(""))
        {
            if (!x.equals("") && !y.equals(""))
            {
                if (front.equals(""))
                {
                    Toast.makeText(TextWatermarkActivity.this, "请填写水印字体大小", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if (text_content.equals(""))
                    {
                        Toast.makeText(TextWatermarkActivity.this, "请填写水印内容", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // The dialog cannot be cancelled by the user. It is closed only by a
                        // bad number below or by the success or failure callbacks.
                        mProgressDialog = new ProgressDialog(TextWatermarkActivity.this);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mProgressDialog.setMax(100);
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.setTitle("正在处理");
                        mProgressDialog.setProgress(0);
                        mProgressDialog.show();

                        /**
                         * 待加水印的视频
                         */
                        EpVideo epVideo = new EpVideo(videoPath);
                        // The default branch also gives red, so an index outside 0 to 3 still
                        // yields a color.
                        String color;
                        switch (colorIndex)
                        {
                            case 0:
                                color = "red";
                                break;
                            case 1:
                                color = "white";
                                break;
                            case 2:
                                color = "black";
                                break;
                            case 3:
                                color = "blue";
                                break;
                            default:
                                color = "red";
                        }
                        // Must match the folder and name onCreate copies the typeface to, or the
                        // text filter has no font file.
                        String fontDir = this.getExternalFilesDir(null).getAbsolutePath() + "/Video";
                        String typeface = fontDir + "/typeface.ttf";
                        // Position and font size are parsed as ints here. The fields take only
                        // digits, but a number too large for an int stops the edit.
                        try
                        {
                            // For example x "20", y "40" and font size "30" with the second radio
                            // button give addText(20, 40, 30, "white", typeface, content).
                            epVideo.addText(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(front), color, typeface, text_content);
                        }
                        catch (NumberFormatException e)
                        {
                            mProgressDialog.dismiss();
                            Toast.makeText(TextWatermarkActivity.this, "请填写正确的数字", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Output goes to the EpMedia folder under the app's external files folder,
                        // created here if missing.
                        final String outPutPath = this.getExternalFilesDir(null).getAbsolutePath() + "/EpMedia/";
                        // Create a new File instance
                        File multiFile = new File(outPutPath);
                        if (!multiFile.exists())
                            multiFile.mkdirs();
                        // 输出到指定的文件夹
                        final String outPath = outPutPath + System.currentTimeMillis() + "out.mp4";

                        // Results arrive through the listener; anything that touches views inside
                        // it is handed to the main thread with handler or runOnUiThread.
                        EpEditor.exec(epVideo, new EpEditor.OutputOption(outPath), new OnEditorListener()
                        {
                            @Override
                            public void onSuccess()
                            {
                                // Posts playback of the selected source videoPath to the preview
                                // player and shows the watermark button.
                                showVideoInfo();

                                // The output is added to the media store before resultVideoPath is
                                // set, and the dialog reading that path is posted afterwards, so
                                // it sees the new value.
                                saveVideo(TextWatermarkActivity.this, new File(outPath));
                                resultVideoPath = outPath;
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        mProgressDialog.dismiss();
                                        showTipsDialog();
                                    }
                                });
                            }

                            @Override
                            public void onFailure()
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(TextWatermarkActivity.this, "编辑失败", Toast.LENGTH_SHORT).show();
                                        mProgressDialog.dismiss();
                                    }
                                });

                            }

                            @Override
                            public void onProgress(final float progress)
                            {
                                // The progress value is scaled by 100 to fit setMax(100), and the
                                // cast truncates, so 0.429 becomes 42.
                                mProgressDialog.setProgress((int) (progress * 100));
                            }
                        });
                    }
                }
            }
            else
                Toast.makeText(TextWatermarkActivity.this, "请填写水印位置", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(TextWatermarkActivity.this, "请选择视频", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * 显示提示dialog
     */
    private void showTipsDialog()
    {
        // The negative button only closes the dialog; the positive one opens Activity_Video with
        // the output path under the extra key "path".
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("视频添加水印完成，已保存到手机相册");
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.setPositiveButton("查看剪辑后的视频", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(TextWatermarkActivity.this, Activity_Video.class);
                intent.putExtra("path", resultVideoPath);
                startActivity(intent);
            }
        });
        builder.show();
    }


    /**
     * 保存视频到相册
     */
    public static void saveVideo(Context context, File videoFile)
    {
        // Builds the row values, inserts them into the external video collection and broadcasts a
        // media scanner intent carrying the returned uri.
        ContentResolver resolver = context.getContentResolver();
        long timestamp = System.currentTimeMillis();
        ContentValues values = getVideoContentValues(context, videoFile, timestamp);
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * Title and display name both come from the file name, the MIME type is fixed to video/mp4,
     * and size and duration are read from the file itself.
     */
    public static ContentValues getVideoContentValues(Context context, File videoFile, long timestamp)
    {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, Long.valueOf(timestamp));
        // The modified and added dates are in seconds, the taken date in milliseconds.
        values.put(MediaStore.Video.Media.DATE_MODIFIED, Long.valueOf(timestamp / 1000));
        // For a timestamp of 1,234,567 ms, the added and modified dates both become 1234 seconds.
        values.put(MediaStore.Video.Media.DATE_ADDED, Long.valueOf(timestamp / 1000));
        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, Long.valueOf(videoFile.length()));
        values.put(MediaStore.Video.Media.DURATION, Long.valueOf(getDurationOfVideo(videoFile.getPath())));
        return values;
    }

    /**
     * Returns the duration in milliseconds as read from the file's metadata, or 0 on SDK versions
     * below GINGERBREAD_MR1.
     */
    public static long getDurationOfVideo(String videoFilePath)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1)
            return 0L;
        else
        {
            // Any failure, such as an unreadable file or a missing duration that Long.valueOf
            // cannot parse, falls through to the final return of 0.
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
            }
        }
        return 0L;
    }

    /**
     * Asks for read and write storage permission; the picker opens only from passPermissons in
     * permissionsResult.
     */
    public void selectVideo(View view)
    {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);


    }

    /**
     * 动态权限申请， 回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the outcome, with this activity, to PermissionsUtils, the helper that
        // checkPermissions was called on.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Built when the activity is constructed, so both callbacks refer to this activity instance.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult()
    {
        @Override
        public void passPermissons()
        {
            //权限通过，选择视频
            Matisse.from(TextWatermarkActivity.this)
                    .choose(MimeType.ofVideo(), false)
                    .countable(true)
                    .captureStrategy(new CaptureStrategy(true, "com.quasarix.androidpeiyin.provider"))
                    .maxSelectable(1)
                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideEngine())
                    .setOnSelectedListener((uriList, pathList) ->
                    {
                        // The selection and check listeners only log; the chosen video is read in
                        // onActivityResult.
                        Log.e("onSelected", "onSelected: pathList=" + pathList);
                    })
                    .showSingleMediaType(true)
                    .originalEnable(false)
                    .maxOriginalSize(10)
                    .autoHideToolbarOnSingleTap(true)
                    .setOnCheckedListener(isChecked ->
                    {
                        Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                    })
                    .forResult(REQUEST_VIDEO_CODE);


        }

        @Override
        public void forbitPermissons()
        {
            // On refusal only a toast is shown and the picker is not opened.
            Toast.makeText(TextWatermarkActivity.this, "没有读写存储权限,无法正常使用", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Posts its work to handler so that it can be called from the editor's success callback as
     * well as from onActivityResult.
     */
    private void showVideoInfo()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Sets up the player with the current videoPath and starts playback even though
                // its controls are hidden.
                playerStandard.setUp(videoPath, JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
                playerStandard.startVideo();
                // The watermark button becomes visible only once a video path is known.
                if (!videoPath.equals("")) btWatermark.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_VIDEO_CODE is the code passed to forResult. Only a successful result with
        // data replaces videoPath.
        if (requestCode == REQUEST_VIDEO_CODE && resultCode == RESULT_OK && data != null)
        {
            // Only the first uri is used; maxSelectable(1) limits the picker to a single video.
            List<Uri> mSelected = Matisse.obtainResult(data);
            // UriUtils turns the content uri into the file path that EpVideo and the player are
            // given.
            videoPath = UriUtils.getPath(this, mSelected.get(0));
            showVideoInfo();
        }
    }

    //按钮点击事件
    @Override
    public void onClick(View v)
    {
        // Only rl_top is handled here; other clicks fall through with no effect.
        switch (v.getId())
        {
            case R.id.rl_top:
                finish();
                break;
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // releaseAllVideos is a static call that releases every player, and it runs only when the
        // player view was found in onCreate.
        if (playerStandard != null)
        {
            JCVideoPlayerStandard.releaseAllVideos();
        }
    }

}
