/*
 * Playback page that reads the video location from the "path" extra and starts playing at once;
 * tapping the top bar closes it. onDestroy releases the player library's videos so playback stops
 * when the page goes away.
 */
package com.quasarix.androidpeiyin.activity.video;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.util.StatusBarCompat;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * 播放 extra "path" 指向的视频
 */
public class Activity_Video extends AppCompatActivity implements View.OnClickListener {
    private JCVideoPlayerStandard playerStandard;
    private RelativeLayout rl_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        rl_top = findViewById(R.id.rl_top);
        rl_top.setOnClickListener(this);
        playerStandard = findViewById(R.id.playerstandard);
        playerStandard.thumbImageView.setImageResource(R.drawable.icon_video_cover);
        // Plays the path passed by the caller, such as a watermark result, with an empty title.
        playerStandard.setUp(getIntent().getStringExtra("path"), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
        playerStandard.startVideo();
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
        // A static call on the player library that releases every video it holds, not only this
        // page's.
        JCVideoPlayerStandard.releaseAllVideos();
    }
}
