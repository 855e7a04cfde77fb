package com.quasarix.androidpeiyin.service;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.quasarix.androidpeiyin.util.log.Logger;

/** Plays one audio URL at a time; a paused URL started again goes on where it stopped. */
public class Mp3Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private MediaPlayer mediaPlayer;
    private String currentUrl;
    private boolean paused;
    private Mp3PlayerCallBackListener listener;

    public interface Mp3PlayerCallBackListener {
        void onCompletion();
    }

    public void onCreateInitPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public void setMp3PlayerCallBackListener(Mp3PlayerCallBackListener listener) {
        this.listener = listener;
    }

    public void startPlay(String url) {
        if (mediaPlayer == null || url == null) {
            return;
        }
        try {
            if (paused && url.equals(currentUrl)) {
                mediaPlayer.start();
            } else {
                mediaPlayer.reset();
                currentUrl = url;
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
            }
            paused = false;
        } catch (Exception e) {
            Logger.e("xxx", "Mp3Player startPlay:" + e);
        }
    }

    public void pausePlay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public void onDestroyReleasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        paused = false;
        if (listener != null) {
            listener.onCompletion();
        }
    }
}
