/*
 * Copies a video file into the public DCIM/Camera folder under a new timestamped name, then
 * registers the copy in the media store and broadcasts a scan request so that gallery apps can
 * list it. All the work is done in one static method, and any exception along the way makes it
 * return null.
 */
package com.quasarix.androidpeiyin.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 保存到手机相册
 */
public class SaveUtils {

    /**
     * 把视频复制到相册目录(DCIM/Camera)，登记到媒体库并通知扫描；可在工作线程调用。
     * 返回相册中的路径，失败返回 null。
     */
    public static String saveVideoToAlbum(Context context, String videoPath) {
        try {
            File src = new File(videoPath);
            // The folder is created if it is missing. If creation fails, opening the output stream
            // throws and the method returns null.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String name = src.getName();
            // The extension check ignores case. For example, "clip.MP4" is kept as it is and
            // "clip.wav" becomes "clip.wav.mp4".
            if (!name.toLowerCase().endsWith(".mp4")) {
                name = name + ".mp4";
            }
            // The millisecond prefix gives each save a new name, such as "<millis>_clip.mp4", so
            // saving the same source twice never overwrites an earlier copy.
            File dest = new File(dir, System.currentTimeMillis() + "_" + name);
            InputStream in = new FileInputStream(src);
            FileOutputStream out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of file, so the loop stops there.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();

            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, dest.getName());
            values.put(MediaStore.Video.Media.DISPLAY_NAME, dest.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATE_TAKEN, now);
            // DATE_ADDED is stored in seconds, while DATE_TAKEN above is stored in milliseconds.
            values.put(MediaStore.Video.Media.DATE_ADDED, now / 1000);
            values.put(MediaStore.Video.Media.DATA, dest.getAbsolutePath());
            values.put(MediaStore.Video.Media.SIZE, dest.length());
            Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // If the media-store insert returns null, the scan is requested for the plain file Uri
            // instead.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri != null ? uri : Uri.fromFile(dest)));
            return dest.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
