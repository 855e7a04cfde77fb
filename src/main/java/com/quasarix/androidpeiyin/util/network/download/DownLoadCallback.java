/*
 * Empty hooks for download progress, success and failure, so a caller overrides only those it
 * needs.
 */
package com.quasarix.androidpeiyin.util.network.download;

/**
 * DownloadManager 的回调，全部在主线程执行；需要哪个就重写哪个。
 */
public class DownLoadCallback {

    public void onLoading(String url, int bytesWritten, int totalSize) {
    }

    public void onSuccess(String url, String filePath) {
    }

    public void onFailure(String url, String strMsg) {
    }
}
