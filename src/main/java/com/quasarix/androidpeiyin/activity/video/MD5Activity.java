/*
 * Makes a copy of the picked video with eight random bytes appended, so the file's MD5 differs
 * while the bytes before the tail stay unchanged, then saves the copy to the album. Copying and
 * hashing run on a worker thread. The result text or a failure toast is posted back to the UI
 * thread, which also closes the progress dialog.
 */
package com.quasarix.androidpeiyin.activity.video;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.util.MD5;
import com.quasarix.androidpeiyin.util.SaveUtils;
import com.quasarix.androidpeiyin.widgets.DialogMaker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

/**
 * 修改视频 MD5：生成一份内容相同、文件 MD5 不同的视频，保存到相册
 */
public class MD5Activity extends BaseVideoToolActivity {
    private TextView tv_md5;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_md5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_md5 = findViewById(R.id.tv_md5);
    }

    /**
     * 复制视频并在末尾追加几个随机字节：视频照常播放，文件 MD5 改变
     */
    public void toChangeMd5(View view) {
        if (videoPath.equals("")) {
            Toast.makeText(this, "请选择视频", Toast.LENGTH_SHORT).show();
            return;
        }
        DialogMaker.showProgressDialog(this, "正在处理", false);
        // Copies the field into a final local so the worker thread uses the path picked at click
        // time.
        final String src = videoPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null unless every step, including the album save, succeeds; null selects
                // the failure toast.
                String result = null;
                // The original is hashed before copying, so both hashes are shown together.
                String oldMd5 = MD5.getFileMD5(new File(src));
                try {
                    String dirs = Environment.getExternalStorageDirectory().getPath() + "/EpMedia/";
                    new File(dirs).mkdirs();
                    File out = new File(dirs + System.currentTimeMillis() + "out.mp4");
                    InputStream in = new FileInputStream(src);
                    FileOutputStream fos = new FileOutputStream(out);
                    byte[] buffer = new byte[8192];
                    int len;
                    // Copies in 8192-byte chunks until read reports the end of the file.
                    while ((len = in.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    byte[] tail = new byte[8];
                    // Random bytes give each copy its own hash, even two copies made from the same
                    // source.
                    new Random().nextBytes(tail);
                    fos.write(tail);
                    fos.close();
                    in.close();
                    String newMd5 = MD5.getFileMD5(out);
                    // A null return from the album save counts as failure, even though the file
                    // has already been written.
                    if (SaveUtils.saveVideoToAlbum(MD5Activity.this, out.getAbsolutePath()) != null) {
                        result = "原视频MD5：" + oldMd5 + "\n新视频MD5：" + newMd5 + "\n新视频已保存到手机相册";
                    }
                } catch (Exception e) {
                    // Any I/O error leaves result null, so the UI shows the failure toast.
                    e.printStackTrace();
                }
                final String text = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        if (text == null) {
                            Toast.makeText(MD5Activity.this, "处理失败", Toast.LENGTH_SHORT).show();
                        } else {
                            tv_md5.setText(text);
                        }
                    }
                });
            }
        }).start();
    }
}
