/*
 * Runs run() on a new plain thread and afterwards posts OnPostExecute to a handler on the main
 * looper.
 */
package com.quasarix.androidpeiyin.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台执行 run()，结束后在主线程执行 OnPostExecute()
 */
public abstract class CallbackAsyncTask {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void run();

    public abstract void OnPostExecute();

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CallbackAsyncTask.this.run();
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            OnPostExecute();
                        }
                    });
                }
            }
        }).start();
    }
}
