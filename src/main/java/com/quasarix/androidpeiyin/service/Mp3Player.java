/*
 * Wraps one MediaPlayer, created by onCreateInitPlayer and freed by onDestroyReleasePlayer;
 * startPlay and pausePlay do nothing while it is null. Both methods set the paused flag that
 * onPrepared reads, so a prepare that finishes after a pause does not start playback. onCompletion
 * clears paused and tells the listener.
 */
package com.quasarix.androidpeiyin.service;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.quasarix.androidpeiyin.util.log.Logger;

/** Plays one audio URL at a time; a paused URL started again goes on where it stopped. */
public class Mp3Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private MediaPlayer mediaPlayer;
    private String currentUrl;
    private boolean paused;
    private boolean prepared;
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

    /** Plays the URL; the paused URL goes on where it stopped; no URL stops what plays. */
    public void startPlay(String url) {
        if (mediaPlayer == null) {
            return;
        }
        if (url == null) {
            pausePlay();
            return;
        }
        try {
            // Resuming needs both a pause and the same URL; a URL that is already playing, or any
            // other URL, goes through reset and is prepared again from its start.
            if (paused && url.equals(currentUrl)) {
                // If the paused URL is still preparing, clearing paused below is enough, because
                // onPrepared starts it.
                if (prepared) {
                    mediaPlayer.start();
                }
            } else {
                mediaPlayer.reset();
                prepared = false;
                currentUrl = url;
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
            }
            paused = false;
        } catch (Exception e) {
            Logger.e("xxx", "Mp3Player startPlay:" + e);
        }
    }

    /** Pauses; a URL still loading does not start when it is ready. */
    public void pausePlay() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        paused = true;
    }

    public void onDestroyReleasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (!paused) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After a track ends, paused is false, so starting the same URL again prepares it from the
        // beginning instead of resuming.
        paused = false;
        if (listener != null) {
            listener.onCompletion();
        }
    }
}
