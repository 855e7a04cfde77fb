// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpUtils {
    private final int timeoutMs;

    public HttpUtils(int connTimeoutMs) {
        this.timeoutMs = connTimeoutMs;
    }

    /** Multipart POST of the file parts on a worker thread; the callback runs on the main thread. */
    public <T> void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        // This stub ignores the method argument and always sends a multipart POST of the file
        // parts, whereas xUtils sends the given method. It also returns nothing where xUtils
        // returns an HttpHandler, and it never calls onStart before sending.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    post(url, params, callBack, main);
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                        }
                    });
                }
            }
        }, "xutils-send").start();
    }

    @SuppressWarnings("unchecked")
    private <T> void post(String url, RequestParams params, final RequestCallBack<T> callBack, Handler main)
            throws Exception {
        String boundary = "----xutils" + System.nanoTime();
        List<byte[]> heads = new ArrayList<>();
        List<File> files = new ArrayList<>();
        long length = 0;
        for (Map.Entry<String, File> part : params.getFiles().entrySet()) {
            byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                    + "\"; filename=\"" + part.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            heads.add(head);
            files.add(part.getValue());
            length += head.length + part.getValue().length() + 2;
        }
        byte[] tail = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        final long total = length + tail.length;

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        for (Map.Entry<String, String> h : params.getHeaders().entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        conn.setFixedLengthStreamingMode(total);
        try {
            long sent = 0;
            try (OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[64 * 1024];
                for (int i = 0; i < files.size(); i++) {
                    out.write(heads.get(i));
                    sent += heads.get(i).length;
                    try (InputStream in = new FileInputStream(files.get(i))) {
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            sent += n;
                            final long current = sent;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(total, current, true);
                                }
                            });
                        }
                    }
                    out.write('\r');
                    out.write('\n');
                }
                out.write(tail);
            }
            final int status = conn.getResponseCode();
            final String reason = conn.getResponseMessage();
            InputStream body = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (body != null) {
                try (InputStream in = body) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                }
            }
            final String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (status < 300) {
                        callBack.onSuccess(new ResponseInfo<T>((T) text));
                    } else {
                        String msg = reason != null ? reason : "HTTP " + status;
                        callBack.onFailure(new HttpException(msg, null), msg);
                    }
                }
            });
        } finally {
            conn.disconnect();
        }
    }
}
