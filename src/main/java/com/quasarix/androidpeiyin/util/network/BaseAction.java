/*
 * Gives action subclasses an HttpManager built from a context. HttpManager sends blocking
 * HttpURLConnection requests, reads the session token from the preferences on every call, and
 * returns the response body decoded as UTF-8. Any failure, including an HTTP status of 400 or
 * above, reaches the caller as an HttpException. Because the calls block, they must run off the
 * main thread, where Android refuses network access.
 */
package com.quasarix.androidpeiyin.util.network;

import android.content.Context;

import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.network.http.HttpException;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseAction {
    protected HttpManager httpManager;

    public BaseAction(Context context) {
        httpManager = new HttpManager(context);
    }

    /** Plain HTTP calls of the app; each sends the session token (pref tokenid) as header Authorization. */
    public static class HttpManager {
        private final SharedPreferencesSettings sps;

        HttpManager(Context context) {
            sps = new SharedPreferencesSettings(context);
        }

        public String post(String url) throws HttpException {
            return send("POST", url, null, null);
        }

        public String post(Context context, String url, HttpEntity entity, String contentType) throws HttpException {
            return send("POST", url, entity, contentType);
        }

        public String get(Context context, String url, HttpEntity entity, String contentType) throws HttpException {
            return send("GET", url, null, null);
        }

        private String send(String method, String url, HttpEntity entity, String contentType) throws HttpException {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method);
                // The connection times out after 15 seconds and each read after 60 seconds.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(60000);
                // The token is read again on every request, so a new login takes effect without
                // creating a new manager. With no stored token, an empty header is sent.
                conn.setRequestProperty("Authorization", sps.getPreferenceValue("tokenid", ""));
                if (entity != null) {
                    conn.setDoOutput(true);
                    // The charset is appended to the given type, so "application/json" is sent as
                    // "application/json;charset=utf-8".
                    conn.setRequestProperty("Content-Type", contentType + ";charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    entity.writeTo(out);
                    out.close();
                }
                // This call sends the request if it has not been sent yet, and it blocks until the
                // status line arrives.
                int status = conn.getResponseCode();
                // For 4xx and 5xx responses the body is not read; the exception carries the status
                // and the URL, for example "HTTP 404 <url>".
                if (status >= 400) {
                    throw new HttpException("HTTP " + status + " " + url, null);
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                in.close();
                return body.toString("UTF-8");
            } catch (HttpException e) {
                throw e;
            } catch (Exception e) {
                // Other failures, such as a malformed URL, a timeout or an I/O error, are wrapped
                // with the original exception's text and the original exception itself.
                throw new HttpException(e.toString(), e);
            } finally {
                // The connection is disconnected on every path, including after the exceptions
                // above.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
