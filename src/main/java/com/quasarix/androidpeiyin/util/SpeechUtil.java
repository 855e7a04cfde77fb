/*
 * Holds one shared recognizer and the application context in static fields. init must run before
 * startDictation, otherwise startDictation returns without doing anything. Each startDictation
 * call replaces the listener and starts a single listening session. Only the final result is used;
 * partial results and the other events are ignored.
 */
package com.quasarix.androidpeiyin.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import com.quasarix.androidpeiyin.util.log.Logger;

import java.util.ArrayList;

/**
 * 听写：用系统的 SpeechRecognizer(普通话)，每识别完一句交给回调(主线程)。
 * 系统识别结果不带标点，句末补上"。"，表示这一句已识别完。
 */
public class SpeechUtil {

    public interface DictationCallback {
        void onResult(String txt);
    }

    private static Context mContext;
    private static SpeechRecognizer mRecognizer;

    public static void init(Context context) {
        // The application context is stored so that this static field never keeps an activity
        // alive.
        mContext = context.getApplicationContext();
        // Calling init again destroys the old recognizer before creating a new one, so only one
        // recognizer is held at a time.
        if (mRecognizer != null) {
            mRecognizer.destroy();
        }
        mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
    }

    public static void startDictation(final DictationCallback callback) {
        if (mRecognizer == null) {
            return;
        }
        mRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                // A null bundle or a missing result list delivers nothing to the callback.
                ArrayList<String> texts = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (texts == null || texts.isEmpty() || texts.get(0) == null) {
                    return;
                }
                // Only the first entry, the recognizer's most likely text, is used, and
                // surrounding whitespace is trimmed.
                String txt = texts.get(0).trim();
                if (txt.isEmpty()) {
                    return;
                }
                // Only full-width marks are checked. For example, "你好" becomes "你好。", "真的？" stays
                // as it is, and an ASCII "?" ending still gets "。" appended.
                if (!txt.endsWith("。") && !txt.endsWith("？") && !txt.endsWith("！")) {
                    txt = txt + "。";
                }
                callback.onResult(txt);
            }

            @Override
            public void onError(int error) {
                Logger.e("xxx", "SpeechRecognizer error:" + error);
                // No-match and speech-timeout errors are only logged. Every other error code also
                // shows a toast that includes the code number.
                if (mContext != null && error != SpeechRecognizer.ERROR_NO_MATCH && error != SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                    Toast.makeText(mContext, "语音识别出错(" + error + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        // SpeechRecognizer has to be used from the main thread, so init and startDictation should
        // be called from it.
        mRecognizer.startListening(intent);
    }
}
