/*
 * One shared instance keeps the application context and a single callback field. Each addHandler
 * call starts its own thread, which requests the URL and streams the body to a new file. It posts
 * progress as it goes, then posts success with the file path or failure with a message.
 * setDownLoadCallback has to come before addHandler for its events to be seen.
 */
package com.quasarix.androidpeiyin.util.network.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到应用自己的存储目录(getExternalFilesDir(null)/download)，下载在工作线程，
 * 回调在主线程。
 */
public class DownloadManager {

    /**
     * getInstance refreshes this instance's context on every call, so the newest caller's
     * application context is the one used.
     */
    private static DownloadManager downloadManager;
    private Context mContext;
    private DownLoadCallback mDownLoadCallback;
    private Handler handler = new Handler(Looper.getMainLooper());

    private DownloadManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(context);
        }
        downloadManager.mContext = context.getApplicationContext();
        return downloadManager;
    }

    public void setDownLoadCallback(DownLoadCallback downLoadCallback) {
        mDownLoadCallback = downLoadCallback;
    }

    /**
     * 开始下载 url
     */
    public void addHandler(final String url) {
        // Read once here, so replacing the callback later only affects downloads started
        // afterwards. With none set, an empty DownLoadCallback drops the events.
        final DownLoadCallback callback = mDownLoadCallback == null ? new DownLoadCallback() : mDownLoadCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    File dir = new File(mContext.getExternalFilesDir(null), "download");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String name = Uri.parse(url).getLastPathSegment();
                    // The time prefix keeps repeated downloads of one URL apart: .../voice.mp3
                    // becomes <millis>_voice.mp3, and a URL with no last segment becomes
                    // <millis>_download.
                    name = System.currentTimeMillis() + "_" + (TextUtils.isEmpty(name) ? "download" : name);
                    final File file = new File(dir, name);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(30 * 1000);
                    conn.setReadTimeout(60 * 1000);
                    int code = conn.getResponseCode();
                    // Only 200 counts. Any other code, partial content included, fails with the
                    // code in the message: a 404 gives 下载失败(404).
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new Exception("下载失败(" + code + ")");
                    }
                    final int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    int written = 0;
                    long lastPost = 0;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                        written += len;
                        // 进度最多每 200ms 回调一次
                        if (System.currentTimeMillis() - lastPost < 200) {
                            // A skipped chunk is still written; only its progress callback is
                            // dropped. lastPost starts at 0, so the first chunk always reports.
                            continue;
                        }
                        lastPost = System.currentTimeMillis();
                        final int bytesWritten = written;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // When the server sends no length, getContentLength returns -1.
                                // The bytes so far are then reported as the total, so the ratio
                                // reads full.
                                callback.onLoading(url, bytesWritten, total > 0 ? total : bytesWritten);
                            }
                        });
                    }
                    out.flush();
                    out.close();
                    in.close();
                    // Success is posted only after the file is flushed and closed, so the path it
                    // reports holds the whole body.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(url, file.getAbsolutePath());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Messages thrown for a bad status keep their code. Any other failure, such as
                    // a timeout or a storage error, is reported as the plain 下载失败.
                    final String msg = e.getMessage() != null && e.getMessage().startsWith("下载失败") ? e.getMessage() : "下载失败";
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(url, msg);
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
