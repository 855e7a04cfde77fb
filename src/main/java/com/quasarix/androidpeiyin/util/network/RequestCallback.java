/*
 * Runs a screen's request on a new thread and hands its outcome back on the main thread.
 * Runner.request starts one thread per call, which calls doInBackground. A returned value goes to
 * onSuccess, while an exception goes to onFailure with STATE_ERROR. Every result is posted through
 * one shared main-looper Handler, so callbacks run in the order the workers finish.
 */
package com.quasarix.androidpeiyin.util.network;

import android.os.Handler;
import android.os.Looper;

import com.quasarix.androidpeiyin.util.network.http.HttpException;

/** What a screen does with a request: doInBackground off the UI thread, then onSuccess or onFailure on it. */
public interface RequestCallback {
    Object doInBackground(int requestCode, String id) throws HttpException;

    void onSuccess(int requestCode, Object result);

    void onFailure(int requestCode, int state, Object result);

    class Runner {
        /** The state of a failed call; its result is the error text. */
        public static final int STATE_ERROR = -999;
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        public static void request(final RequestCallback callback, final int requestCode) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Object result;
                    boolean ok;
                    try {
                        // doInBackground always gets a null id from here. Catching Exception, not
                        // only HttpException, also turns runtime errors into onFailure instead of
                        // letting them end the thread uncaught.
                        result = callback.doInBackground(requestCode, null);
                        ok = true;
                    } catch (Exception e) {
                        // The message can be null, and then the failure result is null too.
                        result = e.getMessage();
                        ok = false;
                    }
                    final Object res = result;
                    final boolean success = ok;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                callback.onSuccess(requestCode, res);
                            } else {
                                callback.onFailure(requestCode, STATE_ERROR, res);
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
