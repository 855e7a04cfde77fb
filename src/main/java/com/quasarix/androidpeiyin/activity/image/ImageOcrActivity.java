/*
 * Turns a picked image into text. The select button opens the shared picker with request code 9,
 * and onActivityResult shows the image and uploads the file. The upload callback stores the
 * returned file URL in imgUrl and starts request 90; the base class runs doInBackground for it and
 * reports back through onSuccess or onFailure. The recognised text lands in an editable field, and
 * the copy button puts it on the clipboard. One progress dialog covers both upload and
 * recognition; upload failure, recognition success and recognition failure each dismiss it.
 */
package com.quasarix.androidpeiyin.activity.image;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.activity.BaseActivity;
import com.quasarix.androidpeiyin.activity.video.BaseVideoToolActivity;
import com.quasarix.androidpeiyin.activity.video.UriUtils;
import com.quasarix.androidpeiyin.util.PermissionsUtils;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.log.Logger;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * 图片转文字：选择图片，上传，识别(imageOcr)，显示并复制识别出的文字
 */
public class ImageOcrActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private ImageView iv_left;
    private Button btn_select;
    private ImageView iv_image;
    /**
     * An EditText, so the user can correct the recognised text before copying it.
     */
    private EditText tv_txt;
    private Button btn_copy;
    private SharedPreferencesSettings sps;
    /**
     * URL of the last uploaded image. The upload callback sets it and doInBackground reads it for
     * request 90; it starts empty.
     */
    private String imgUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_ocr);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("图片转文字");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        btn_select = findViewById(R.id.btn_select);
        btn_select.setOnClickListener(this);
        iv_image = findViewById(R.id.iv_image);
        tv_txt = findViewById(R.id.tv_txt);
        btn_copy = findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.btn_select:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // Request code 9 must match the check in onActivityResult; true lets the
                    // picker offer the original-size option for images.
                    BaseVideoToolActivity.pickOne(this, MimeType.ofImage(), true, 9);
                }
                break;
            case R.id.btn_copy:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // The text is trimmed, so a field holding only whitespace counts as empty and
                    // nothing is copied.
                    String copytxt = tv_txt.getText().toString().trim();
                    if (TextUtils.isEmpty(copytxt)) {
                        Toast.makeText(this, "可复制的内容为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Replaces whatever the clipboard held with the plain text.
                    cm.setPrimaryClip(ClipData.newPlainText("Label", copytxt));
                    Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the permission callback started by pickOne can run its pass or
        // refuse branch.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles the image pick started above; a cancelled pick returns no data and does
        // nothing.
        if (requestCode == 9 && resultCode == RESULT_OK && data != null) {
            // The picker allows one item, so the first URI is the chosen image.
            List<Uri> mSelected = Matisse.obtainResult(data);
            // The upload sends a File, so the URI must become a file path; with no path the flow
            // stops before any dialog is shown.
            String imagePath = UriUtils.getPath(this, mSelected.get(0));
            if (TextUtils.isEmpty(imagePath)) {
                Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
                return;
            }
            iv_image.setVisibility(View.VISIBLE);
            iv_image.setImageURI(mSelected.get(0));
            startUploadFile(imagePath);
        }
    }

    //上传图片，得到图片地址后识别
    public void startUploadFile(String path) {
        // The dialog is not cancellable, so the user waits until upload and recognition finish.
        DialogMaker.showProgressDialog(this, "识别中", false);
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(path));
        // The timeout is 360 * 1000 = 360000 ms, which is six minutes.
        HttpUtils httpUtils = new HttpUtils(360 * 1000);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://upload.example:8099/file/uploadFile?", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject dataJsonObject = new JSONObject(responseInfo.result);
                    // Expects a "data" array whose first object holds "fileUrl"; a missing array
                    // or key throws and lands in the catch below.
                    imgUrl = dataJsonObject.optJSONArray("data").getJSONObject(0).getString("fileUrl");
                    // Starts recognition with code 90; the dialog stays open until onSuccess or
                    // onFailure runs for that code.
                    request(90);
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogMaker.dismissProgressDialog();
                    Toast.makeText(ImageOcrActivity.this, "上传失败,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                DialogMaker.dismissProgressDialog();
                // Shows the message text that the HTTP library passed in.
                Toast.makeText(ImageOcrActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 90:
                return action.imageOcr(imgUrl, "general");
            default:
                break;
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case 90:
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    // A code of 200 means success, and the text is under data.content; any other
                    // code shows the server's message instead.
                    if (jsonObject.getInt("code") == 200) {
                        tv_txt.setText(jsonObject.getJSONObject("data").getString("content"));
                    } else {
                        Toast.makeText(this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse errors, such as a body that is not JSON, are logged and shown as a
                    // generic recognition failure.
                    Logger.e("xxx", "imageOcr:" + e.getMessage());
                    Toast.makeText(this, "识别失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Every failed request ends here, so the dialog is closed and a network message is shown
        // whatever the request code.
        DialogMaker.dismissProgressDialog();
        Toast.makeText(this, getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
    }
}
