/*
 * Drives one MediaPlayer for a single URL, prepared asynchronously in the constructor, and keeps a
 * SeekBar in step with it in milliseconds. Until onPrepared sets prepared, Play and seeks are
 * ignored and time queries return 0. onPrepared sets the bar's maximum to the duration and tells
 * the listener. Play starts a main-thread loop that moves the bar every 500 ms, while Pause,
 * completion, errors and release remove it.
 */
package com.quasarix.androidpeiyin.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import com.quasarix.androidpeiyin.util.log.Logger;

import java.util.Locale;

/**
 * 播放一个网络音频，并由它自己推动进度条（进度单位：毫秒）
 */
public class MyMusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public interface OnMyPreparedListener {
        void onMyPrepared();

        void onCompletion();

        void onInitPlayerFailure();

        void onPlayError();
    }

    private MediaPlayer mediaPlayer;
    private final SeekBar seekBar;
    private final OnMyPreparedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean prepared = false;
    private boolean seekbarChanging = false;

    /**
     * Reschedules itself only while playing, so the loop ends by itself once playback stops. While
     * seekbarChanging is set, the update is skipped so the bar is not moved under the user's
     * finger during a drag.
     */
    private final Runnable updateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                if (!seekbarChanging) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, 500);
            }
        }
    };

    public MyMusicPlayer(Context context, String url, SeekBar seekBar, OnMyPreparedListener listener) {
        this.seekBar = seekBar;
        this.listener = listener;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.e("xxx", "MyMusicPlayer init: " + e);
            // A setup failure reaches the listener through onInitPlayerFailure instead of an
            // exception, and prepared then stays false.
            listener.onInitPlayerFailure();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        seekBar.setMax(mp.getDuration());
        seekBar.setProgress(0);
        listener.onMyPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(updateSeekBar);
        seekBar.setProgress(seekBar.getMax());
        listener.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(updateSeekBar);
        listener.onPlayError();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void Play() {
        if (prepared) {
            mediaPlayer.start();
            // Removing before posting keeps a single update loop when Play is called twice.
            handler.removeCallbacks(updateSeekBar);
            handler.post(updateSeekBar);
        }
    }

    public void Pause() {
        handler.removeCallbacks(updateSeekBar);
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void setSeekbarChaning(boolean seekbarChanging) {
        this.seekbarChanging = seekbarChanging;
    }

    public void setSeekto(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    /** 秒 → mm:ss */
    public String calculateTime(int seconds) {
        // For example, 125 seconds gives "02:05"; formattime(125999) drops the milliseconds and
        // gives the same result.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 毫秒 → mm:ss */
    public String formattime(int msec) {
        return calculateTime(msec / 1000);
    }

    public void release() {
        handler.removeCallbacks(updateSeekBar);
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
