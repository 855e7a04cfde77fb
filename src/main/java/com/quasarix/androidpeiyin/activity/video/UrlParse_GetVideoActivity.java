/*
 * Takes pasted share text, pulls out its last link and sends it to the server to resolve a video
 * address, then downloads that video and saves it to the album. The flow runs from onClick to the
 * storage-permission callback, then to request with REQUEST_CODE_GET_VIDEO_SHORT, whose
 * doInBackground reads the videoUrl field set in onClick. onSuccess then passes the returned
 * address to startDownload. The progress dialog opened before the request stays up through the
 * download and is closed by whichever failure or save step ends the flow.
 */
package com.quasarix.androidpeiyin.activity.video;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.activity.BaseActivity;
import com.quasarix.androidpeiyin.activity.LoginMainActivity;
import com.quasarix.androidpeiyin.util.PermissionsUtils;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SaveUtils;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;
import com.quasarix.androidpeiyin.util.network.download.DownLoadCallback;
import com.quasarix.androidpeiyin.util.network.download.DownloadManager;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//链接转视频：解析分享链接，下载视频并保存到相册
public class UrlParse_GetVideoActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private ImageView iv_left;
    private EditText et_input;
    private Button btn_get;
    private Button iv_clean;
    private TextView tv_result;
    private Button btn_play;
    /**
     * Set by onClick before the request and read in doInBackground, so it must hold the link by
     * the time request is called.
     */
    private String videoUrl = "";
    /**
     * Album path of the last saved video, handed to the player; stays empty until a save succeeds.
     */
    private String savedPath = "";
    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urlparse_getvideo);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("链接转视频");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        et_input = findViewById(R.id.et_input);
        btn_get = findViewById(R.id.btn_get);
        iv_clean = findViewById(R.id.iv_clean);
        btn_get.setOnClickListener(this);
        iv_clean.setOnClickListener(this);
        tv_result = findViewById(R.id.tv_result);
        btn_play = findViewById(R.id.btn_play);
        btn_play.setOnClickListener(this);
    }

    //取出分享文字里的最后一个链接(同链接转文字)
    public String getVideoUrl(String name) {
        // Matches http, https or ftp, a dotted host of ASCII word characters and hyphens, then an
        // optional path whose last character may not be '.', ',' or ':', so trailing punctuation
        // from the share text is left out.
        String match = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:\\/~\\+#!\\$\\(\\)\\\\|]*[\\w\\-\\@?^=%&\\/~\\+#!\\$\\(\\)\\\\|])?";
        Matcher m = Pattern.compile(match).matcher(name);
        String url = "";
        while (m.find()) {
            url = m.group(0);
        }
        // Removes any characters in the range U+4E00 to U+9FA5 and trims the result.
        return url.replaceAll("[\u4E00-\u9FA5]", "").trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get:
                // PreventDoubleClickUtil.noDoubleClick() gates the whole action, so a rapid second
                // tap does not start a second parse.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    videoUrl = getVideoUrl(et_input.getText().toString());
                    if (TextUtils.isEmpty(videoUrl)) {
                        Toast.makeText(this, "请您先输入视频分享链接", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Counts as logged in only when both the stored token and the phone number are
                    // present; if either is empty, the login screen opens and nothing is parsed.
                    String token = sps.getPreferenceValue("tokenid", "");
                    String username = sps.getPreferenceValue("userPhone", "");
                    if (TextUtils.isEmpty(token) || TextUtils.isEmpty(username)) {
                        startActivity(new Intent(this, LoginMainActivity.class));
                    } else {
                        // Parsing starts only from permissionsResult.passPermissons, either at
                        // once when both storage permissions are held or later through
                        // onRequestPermissionsResult.
                        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);
                    }
                }
                break;
            case R.id.btn_play:
                Intent intent = new Intent(this, Activity_Video.class);
                // btn_play is made visible only by the save callback, after savedPath has been
                // set.
                intent.putExtra("path", savedPath);
                startActivity(intent);
                break;
            case R.id.iv_clean:
                et_input.setText("");
                break;
            case R.id.rl_left_back:
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * Field initialised with the instance, so it exists before any click can pass it to
     * chekPermissions.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            // Clears the previous result and hides the play button before a new parse, so an old
            // path is not shown while a new request runs.
            tv_result.setText("");
            btn_play.setVisibility(View.GONE);
            DialogMaker.showProgressDialog(UrlParse_GetVideoActivity.this, "解析中", false);
            request(SealHttpAction.REQUEST_CODE_GET_VIDEO_SHORT);
        }

        @Override
        public void forbitPermissons() {
            Toast.makeText(UrlParse_GetVideoActivity.this, "没有读写存储权限,无法正常使用", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to the PermissionsUtils singleton, which calls passPermissons or
        // forbitPermissons on the callback stored by chekPermissions.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_GET_VIDEO_SHORT:
                // Other request codes fall through and return null.
                return action.parseVideo(videoUrl);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_GET_VIDEO_SHORT:
                try {
                    // The result is read as a JSON string. A code of 200 means data holds the
                    // video address, and the dialog is left open because the download continues
                    // the flow. A non-String result or bad JSON falls into the catch.
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getInt("code") == 200) {
                        startDownload(jsonObject.getString("data"));
                    } else {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(this, jsonObject.optString("message", "解析失败"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogMaker.dismissProgressDialog();
                    Toast.makeText(this, "解析失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Any request failure closes the dialog and shows the network-unavailable message,
        // whatever the request code.
        DialogMaker.dismissProgressDialog();
        Toast.makeText(this, getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
    }

    //下载视频，保存到相册
    public void startDownload(String mp4Url) {
        DownloadManager downloadManager = DownloadManager.getInstance(this);
        downloadManager.setDownLoadCallback(new DownLoadCallback() {
            @Override
            public void onLoading(String url, int bytesWritten, int totalSize) {
                // Percent of bytes written; for example, 512000 of 2048000 bytes gives 0.25 * 100
                // = 25. A result of 0 leaves the message unchanged.
                int pro = (int) (((float) bytesWritten / (float) totalSize) * 100);
                if (pro > 0) {
                    DialogMaker.updateLoadingMessage("下载中.." + pro + "%");
                }
            }

            @Override
            public void onSuccess(String url, final String filePath) {
                // Saving to the album runs on a new thread, and its result is posted back with
                // runOnUiThread, because the dialog, the toast and the views are touched on the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String path = SaveUtils.saveVideoToAlbum(UrlParse_GetVideoActivity.this, filePath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogMaker.dismissProgressDialog();
                                // A null return from SaveUtils.saveVideoToAlbum is treated as a
                                // failed save.
                                if (path == null) {
                                    Toast.makeText(UrlParse_GetVideoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                savedPath = path;
                                tv_result.setText("视频已保存到手机相册：" + path);
                                btn_play.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onFailure(String url, String strMsg) {
                DialogMaker.dismissProgressDialog();
                Toast.makeText(UrlParse_GetVideoActivity.this, strMsg, Toast.LENGTH_SHORT).show();
            }
        });
        // The callback is set before addHandler is called with the address.
        downloadManager.addHandler(mp4Url);
    }
}
