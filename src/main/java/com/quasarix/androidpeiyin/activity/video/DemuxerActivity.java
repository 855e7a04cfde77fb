/*
 * Extracts the audio track of the picked video into an MP3 file under EpMedia on external storage
 * and shows where it was saved. The base class supplies videoPath and the player. toDemuxer runs
 * the extraction, and its callbacks switch to the UI thread before touching views.
 */
package com.quasarix.androidpeiyin.activity.video;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.widgets.DialogMaker;

import java.io.File;

/**
 * 声音提取：把视频的声音保存为 MP3
 */
public class DemuxerActivity extends BaseVideoToolActivity {
    private TextView tv_path;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_demuxer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_path = findViewById(R.id.tv_path);
    }

    /**
     * 提取声音为 MP3
     */
    public void toDemuxer(View view) {
        // An empty videoPath means no video has been picked yet.
        if (videoPath.equals("")) {
            Toast.makeText(this, "请选择视频", Toast.LENGTH_SHORT).show();
            return;
        }
        DialogMaker.showProgressDialog(this, "正在提取", false);
        String dirs = Environment.getExternalStorageDirectory().getPath() + "/EpMedia/";
        new File(dirs).mkdirs();
        // The current millisecond count is part of the file name, so each run writes a new file
        // instead of overwriting the last one.
        final String path = dirs + System.currentTimeMillis() + "out.mp3";
        EpEditor.demuxer(videoPath, path, EpEditor.Format.MP3, new OnEditorListener() {
            @Override
            public void onSuccess() {
                // Dialog and view changes are posted with runOnUiThread, so they run on the UI
                // thread whatever thread the callback arrives on.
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
}
