package com.quasarix.androidpeiyin.activity.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选择器、分享、打开方式给出的 Uri 转成本地文件路径。
 */
public class UriUtils {

    /**
     * file:// 直接取路径；content:// 先查媒体库的 _data 列，查不到或文件不可读时复制一份到应用目录。
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Any failure of the query, such as a provider without a _data column, is caught below
            // and leaves path null, so the copy fallback runs.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A path from the media table can point at a file this app cannot open directly, so it is
        // returned only when canRead() succeeds; otherwise the content is copied.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return getFileFromUri(context, uri);
    }

    /**
     * 把 Uri 的内容复制到 getExternalFilesDir(null)/uri 下(保留原文件名)，返回复制后的路径，失败返回 ""。
     */
    public static String getFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = null;
        Cursor cursor = null;
        try {
            // The display name is used only to name the copy; if the query fails or has no row,
            // the last path segment and then the literal "file" are tried instead.
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    name = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "file";
        }
        // getName() keeps only the last part of the name, so a display name like "a/b.mp4" becomes
        // "b.mp4" and the copy stays inside dir.
        name = new File(name).getName();
        try {
            // Each copy gets its own folder named by the current time in milliseconds, so two Uris
            // with the same file name normally do not overwrite each other's copies.
            File dir = new File(context.getExternalFilesDir(null), "uri/" + System.currentTimeMillis());
            dir.mkdirs();
            File file = new File(dir, name);
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return "";
            }
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8192-byte chunks until read returns no more bytes; the value returned is
            // the absolute path of the new file.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
