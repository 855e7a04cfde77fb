/*
 * Burns the current date and time as text onto the picked video, at a position and font size the
 * user types in and in one of four colours chosen by radio buttons. onCreate makes sure a font
 * file exists in app storage, copying it from assets the first time. toAddWatermark checks the
 * input, builds the edit and runs it behind a horizontal progress dialog. On success the output is
 * saved to the album, and a dialog offers to open it in the playback page.
 */
package com.quasarix.androidpeiyin.activity.video;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.util.SaveUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间水印：把当前日期时间画到视频上
 */
public class TimeWatermarkActivity extends BaseVideoToolActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Watermark x, y and font size, typed as text and parsed to ints when the button is pressed.
     */
    private EditText et_text_x, et_text_y, et_text_front;
    private ProgressDialog mProgressDialog;
    /**
     * Created on the main thread, so runnables posted to it run there; the success callback uses
     * it to reach the UI.
     */
    private Handler handler = new Handler();
    /**
     * Output path of the last successful run, read by the view button in the dialog.
     */
    private String resultVideoPath = "";
    /**
     * Font file path passed to the editor for the text.
     */
    private String typeface;
    /**
     * Index into the colour array in toAddWatermark: 0 red, 1 white, 2 black, 3 blue. It stays 0
     * until another button is checked.
     */
    private int colorIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_time_watermark;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        et_text_x = findViewById(R.id.et_text_x);
        et_text_y = findViewById(R.id.et_text_y);
        et_text_front = findViewById(R.id.et_text_front);
        RadioGroup rg = findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(this);
        // 水印字体：与文字水印同一个文件，没有就从 assets 复制
        typeface = getExternalFilesDir(null).getAbsolutePath() + "/Video/typeface.ttf";
        File font = new File(typeface);
        // The font is copied only once, and later runs reuse the file; a failed copy is only
        // logged and leaves no font file.
        if (!font.exists()) {
            try {
                font.getParentFile().mkdirs();
                InputStream inputStream = getAssets().open("typeface.ttf");
                FileOutputStream fileOutputStream = new FileOutputStream(font);
                byte[] buffer = new byte[512];
                int byteCount;
                // Copies the asset in 512-byte chunks until read reports the end.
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
            // The order of the buttons matches the order of the colour array.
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
        // Empty fields get their own messages here; text that is not a number fails later at
        // parseInt.
        if (x.equals("") || y.equals("")) {
            Toast.makeText(this, "请填写水印位置", Toast.LENGTH_SHORT).show();
            return;
        }
        if (front.equals("")) {
            Toast.makeText(this, "请填写水印字体大小", Toast.LENGTH_SHORT).show();
            return;
        }
        // Horizontal style with a maximum of 100, so onProgress can map a fraction onto it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle("正在处理");
        mProgressDialog.setProgress(0);
        mProgressDialog.show();

        String[] colors = {"red", "white", "black", "blue"};
        // The time is taken once at the tap, so the whole video shows the same text.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        EpVideo epVideo = new EpVideo(videoPath);
        try {
            // Any of the three parses may throw, in which case the dialog opened above is closed
            // and no edit runs.
            epVideo.addText(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(front), colors[colorIndex], typeface, time);
        } catch (NumberFormatException e) {
            mProgressDialog.dismiss();
            Toast.makeText(this, "请填写正确的数字", Toast.LENGTH_SHORT).show();
            return;
        }
        String outPutPath = Environment.getExternalStorageDirectory().getPath() + "/EpMedia/";
        new File(outPutPath).mkdirs();
        // Each run gets a new name, so earlier outputs are kept.
        final String outPath = outPutPath + System.currentTimeMillis() + "out.mp4";
        EpEditor.exec(epVideo, new EpEditor.OutputOption(outPath), new OnEditorListener() {
            @Override
            public void onSuccess() {
                // The output is saved to the album before the dialog is shown; the return value is
                // not checked.
                SaveUtils.saveVideoToAlbum(TimeWatermarkActivity.this, outPath);
                // Set before posting, so the view button in the dialog opens this output.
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
                // Scales the progress fraction to percent; for example 0.42 becomes 42.
                mProgressDialog.setProgress((int) (progress * 100));
            }
        });
    }

    /**
     * Success dialog: one button only closes it, the other opens Activity_Video with the result
     * path.
     */
    private void showTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("视频添加时间水印完成，已保存到手机相册");
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            // An empty listener, so this button only closes the dialog.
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
}
