/*
 * Turns a shared video link into text: it finds a URL in typed or clipboard text, asks the backend
 * to parse it, and either shows returned text directly or downloads the video, extracts its audio
 * track to MP3 and uploads that for recognition. Control runs from the clipboard prompt or the get
 * button, through a login check, a storage-permission request and a usage or VIP gate in
 * doCheckVip, into request code 70 handled by doInBackground and onSuccess, then startDownload and
 * startUploadFile. The fields videoUrl and mp4Url carry the link and the parsed media address
 * between these steps. One progress dialog from DialogMaker stays open across the whole chain, and
 * each terminal branch dismisses it.
 */
package com.quasarix.androidpeiyin.activity.video;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.activity.BaseActivity;
import com.quasarix.androidpeiyin.activity.LoginMainActivity;
import com.quasarix.androidpeiyin.activity.ProgressWebActivity;
import com.quasarix.androidpeiyin.activity.VipPayActivity;
import com.quasarix.androidpeiyin.util.PermissionsUtils;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.local.DBFuncHelper;
import com.quasarix.androidpeiyin.util.network.download.DownLoadCallback;
import com.quasarix.androidpeiyin.util.network.download.DownloadManager;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

//链接转文字
public class UrlParse_GetTextActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Back arrow container; it and iv_left both finish the activity in onClick.
     */
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private ImageView iv_left;
    private EditText et_input;
    private Button btn_get;
    private Button iv_clean;
    /**
     * Result panel, hidden in onCreate and shown only once parsing or recognition produces text or
     * a media address.
     */
    private RelativeLayout rl_video;
    /**
     * Holds the extracted text; btn_copy copies whatever it shows.
     */
    private TextView tv_txt;
    private Button btn_copy;
    private TextView tv_intro;
    private ProgressDialog mProgressDialog;
    /**
     * Media address from the "data" field of a code-200 parse response; startDownload reads it, so
     * it must be set before that call.
     */
    String mp4Url = "";
    //提示框是否已弹出过
    private boolean isShow = false;
    /**
     * Link passed to parseVideo in doInBackground; set either from the clipboard in onResume or
     * from the input box when btn_get is pressed.
     */
    private String videoUrl = "";
    /**
     * Per-user usage counter store keyed by the saved phone number; doCheckVip reads, inserts and
     * updates it.
     */
    private DBFuncHelper dbHelper;
    /**
     * Preference store read for "userPhone", "tokenid" and "vipState".
     */
    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urlparse_gettext);
        // Registers this activity with the application object.
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        dbHelper = new DBFuncHelper(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("链接转文字");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);

        et_input = findViewById(R.id.et_input);
        btn_get = findViewById(R.id.btn_get);
        iv_clean = findViewById(R.id.iv_clean);
        btn_get.setOnClickListener(this);
        iv_clean.setOnClickListener(this);

        rl_video = findViewById(R.id.rl_video);
        // Kept hidden until a result arrives, so an empty text area is not shown on first open.
        rl_video.setVisibility(View.GONE);

        tv_txt = findViewById(R.id.tv_txt);
        btn_copy = findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(this);
        tv_intro = findViewById(R.id.tv_intro);
        // setFlags replaces the paint's flag set with underline only, rather than adding underline
        // to the existing flags.
        tv_intro.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_intro.setOnClickListener(this);
    }

    public String getVideoUrl(String name) {
        // Needs a scheme of http, ftp or https, a host of at least two dot-separated labels, and
        // an optional path whose last character is not punctuation such as a period or comma, so
        // trailing sentence punctuation is left out.
        String match = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:\\/~\\+#!\\$\\(\\)\\\\|]*[\\w\\-\\@?^=%&\\/~\\+#!\\$\\(\\)\\\\|])?";
        Pattern p = Pattern.compile(match);
        Matcher m = p.matcher(name);
        String url = "";
        while (m.find()) {
            url = m.group(0);
        }
        try {
            // 去除网址中的中文字符
            url = url.replaceAll("[\u4E00-\u9FA5]", "").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    //判断url
    public boolean isUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 得到粘贴板上的内容
     * @return 获得粘贴板纯文本内容
     */
    private String getPasteString() {
        // Stays empty when there is no clipboard service, no clip, or an item with no text, so
        // callers only need an emptiness check.
        String pastestring = "";
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData;
            if (cm != null) {
                clipData = cm.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    // Only the first clip item is read; getText() is null for a non-text item, and
                    // the resulting exception is caught below, leaving the empty string.
                    pastestring = clipData.getItemAt(0).getText().toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pastestring;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 读取剪贴板中的链接
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                String pasteString = getPasteString();
                // Text starting with a scheme always sets videoUrl; other non-empty text only
                // prompts when a URL can be pulled out of it. Either way the dialog gets the full
                // pasted text, not just the URL.
                if (isUrl(pasteString)) {
                    videoUrl = getVideoUrl(pasteString);
                    // isShow is only ever set to true, so the paste prompt appears at most once
                    // per activity instance, however often the screen resumes.
                    if (!isShow) {
                        showNormalDialog(pasteString);
                    }
                } else {
                    if (!TextUtils.isEmpty(pasteString)) {
                        videoUrl = getVideoUrl(pasteString);
                        if (!TextUtils.isEmpty(videoUrl)) {
                            if (!isShow) {
                                showNormalDialog(pasteString);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Last gate before parsing. When the ad flag is off, parsing starts at once. Otherwise each
     * user gets free runs counted in the local database, and after that only VIP users continue.
     * Every path that continues shows the "解析中" dialog and fires request code 70.
     */
    public void doCheckVip() {
        if (ZZApplication.isShowAd) {
            String username = sps.getPreferenceValue("userPhone", "");
            boolean isExists = dbHelper.isExists(username);
            // A user with no row gets one inserted and goes straight to parsing; that first run
            // does not increment the count here.
            if (isExists) {
                String count = dbHelper.getCount(username);
                // The stored count is text; a value that is not a number would throw
                // NumberFormatException out of this method.
                long times = Long.parseLong(count);
                // Example: a stored "3" is not above 3, so it becomes "4" and parsing runs. The
                // next call sees 4 and falls into the VIP check.
                if (times > 3) {
                    //走会员校验逻辑
                    boolean isVip = isVip();
                    if (!isVip) {
                        showNormalDialog2("开通会员，尊享会员高级特权");
                    } else {
                        DialogMaker.showProgressDialog(this, "解析中", false);
                        request(70);
                    }
                } else {
                    long times1 = times + 1;
                    dbHelper.updateTimes(username, String.valueOf(times1));

                    DialogMaker.showProgressDialog(this, "解析中", false);
                    request(70);
                }
            } else {
                dbHelper.insert(username);

                DialogMaker.showProgressDialog(this, "解析中", false);
                request(70);
            }
        } else {
            DialogMaker.showProgressDialog(this, "解析中", false);
            request(70);
        }
    }

    /**
     * An empty or missing "vipState" is read as "0". Only "0" means not VIP; any other stored
     * value, for example "1", counts as VIP.
     */
    public boolean isVip() {
        String vipState = sps.getPreferenceValue("vipState", "");
        vipState = TextUtils.isEmpty(vipState) ? "0" : vipState;
        if (vipState.equals("0")) {
            return false;
        } else {
            return true;
        }
    }

    //跳转充值提示框
    private void showNormalDialog2(String msg) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick a
        // button.
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the payment screen; after returning, the user must start parsing
                        // again, since nothing here resumes the request.
                        Intent intent = new Intent(UrlParse_GetTextActivity.this, VipPayActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * Offers to paste the clipboard text. On confirm it fills the input box, then either sends the
     * user to login or requests storage permission, whose grant callback leads to doCheckVip.
     * Parsing then uses the videoUrl set in onResume, not a value read back from the box.
     */
    private void showNormalDialog(String pasteString) {
        // Set before the dialog is built, so a later resume will not stack a second prompt.
        isShow = true;
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("发现链接，是否粘贴并解析");
        normalDialog.setPositiveButton("立即解析",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        et_input.setText(pasteString);
                        //校验token 用户名是否存在，不存在去登录
                        String token = sps.getPreferenceValue("tokenid", "");
                        String username = sps.getPreferenceValue("userPhone", "");
                        // A missing token or phone number sends the user to login, and parsing
                        // does not start; they must trigger it again afterward.
                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(username)) {
                            Intent intent = new Intent(UrlParse_GetTextActivity.this, LoginMainActivity.class);
                            startActivity(intent);
                        } else {
                            String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            PermissionsUtils.getInstance().chekPermissions(UrlParse_GetTextActivity.this, permissions, permissionsResult);
                        }
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    //解析视频链接
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Only request code 70 does work: a blocking call to parseVideo with the current videoUrl.
        // Any other code yields null.
        switch (requestCode) {
            case 70:
                return action.parseVideo(videoUrl);
            default:
                break;
        }

        return null;
    }

    //解析视频链接的结果
    @Override
    public void onSuccess(int requestCode, Object result) {
        // A null result leaves the screen unchanged, including any progress dialog already
        // showing.
        if (result != null) {
            switch (requestCode) {
                case 70:
                    String video = (String) result;
                    try {
                        JSONObject jsonObject = new JSONObject(video);
                        int code = jsonObject.getInt("code");
                        switch (code) {
                            // Code 200 means the server returned a media address. The progress
                            // dialog is left open on purpose because startDownload and the upload
                            // keep updating and finally dismiss it.
                            case 200:
                                rl_video.setVisibility(View.VISIBLE);
                                mp4Url = jsonObject.getString("data");
                                startDownload();
                                break;
                            // This branch has its own catch, so a missing "message" shows the same
                            // "解析失败" toast as the outer handler without leaving this case.
                            case 17777://解析成功，但是没有视频地址,提取的是文本
                                try {
                                    rl_video.setVisibility(View.VISIBLE);
                                    String message = jsonObject.getString("message");
                                    tv_txt.setText(message);
                                    // Makes the text view scroll its own content when the text is
                                    // longer than its height.
                                    tv_txt.setMovementMethod(ScrollingMovementMethod.getInstance());
                                    DialogMaker.dismissProgressDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DialogMaker.dismissProgressDialog();
                                    Toast.makeText(UrlParse_GetTextActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            // Any other code shows the server's "message"; if that key is missing,
                            // the outer catch shows "解析失败".
                            default:
                                DialogMaker.dismissProgressDialog();
                                String message = jsonObject.getString("message");
                                Toast.makeText(UrlParse_GetTextActivity.this, message, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(UrlParse_GetTextActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Only closes the dialog; no toast is shown for a failed request.
        DialogMaker.dismissProgressDialog();
    }

    //开始下载
    public void startDownload() {
        // DownloadManager is obtained through getInstance; the callback is installed before
        // addHandler queues mp4Url, so progress and completion for this download go to the
        // handlers below.
        DownloadManager downloadManager = DownloadManager.getInstance(UrlParse_GetTextActivity.this);
        downloadManager.setDownLoadCallback(new DownLoadCallback() {
            @Override
            public void onLoading(String url, int bytesWritten, int totalSize) {
                super.onLoading(url, bytesWritten, totalSize);

                Log.e("xxx", "bytesWritten/totalSize=" + bytesWritten + "/" + totalSize);
                // Percentage of bytes received, e.g. 512 of 2048 gives 25 and the dialog reads
                // "正在处理..25%". If totalSize is 0, float division gives NaN or infinity rather than
                // an exception.
                int pro = (int) (((float) bytesWritten / (float) totalSize) * 100);
                // A zero percentage leaves the previous dialog text unchanged.
                if (pro > 0) {
                    DialogMaker.updateLoadingMessage("正在处理.." + pro + "%");
                }
            }

            @Override
            public void onSuccess(String url, String filePath) {
                super.onSuccess(url, filePath);
                //获取下载完成的文件地址
                //提取音频
                String dirs = getExternalFilesDir(null).getAbsolutePath() + "/EpMedia/";
                File file = new File(dirs);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // A millisecond timestamp prefix gives each run a distinct name ending in
                // "out.mp3", so an earlier extraction is not overwritten.
                String path = dirs + System.currentTimeMillis() + "out.mp3";
                // Demuxes the downloaded video's audio track into an MP3 at path. The outcome is
                // handed to the main thread with runOnUiThread, because it touches the dialog,
                // toasts and the upload.
                EpEditor.demuxer(filePath, path, EpEditor.Format.MP3, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Upload only starts after extraction succeeds, since it needs the
                                // finished MP3 at path.
                                startUploadFile(path);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogMaker.dismissProgressDialog();
                                Toast.makeText(UrlParse_GetTextActivity.this, "提取音频失败!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                });
            }

            @Override
            public void onFailure(String url, String strMsg) {
                super.onFailure(url, strMsg);
                // Shows the downloader's failure message and ends the chain by closing the
                // progress dialog.
                Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
                DialogMaker.dismissProgressDialog();
            }
        });
        downloadManager.addHandler(mp4Url);
    }

    /**
     * Sends the extracted MP3 as multipart field "file" in a POST, with the saved token as the
     * Authorization header. A code-200 reply has a "data" string holding JSON whose "flash_result"
     * array's first entry carries the recognized text. That text fills the result view, and every
     * outcome closes the progress dialog.
     */
    public void startUploadFile(String path) {
        // 上传路径参数
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(path));
        String tokenid = sps.getPreferenceValue("tokenid", "");
        params.setHeader("Authorization", tokenid);
        // 服务器的上传路径
        HttpUtils httpUtils = new HttpUtils(300 * 1000);//5分钟
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.example:8099/video/flashRecognizer2",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(UrlParse_GetTextActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data.result);
                            int code = jsonObject.getInt("code");
                            // "message" is read before the code is checked, so a reply without it
                            // fails even on code 200 and shows "提取失败".
                            String message = jsonObject.getString("message");
                            switch (code) {
                                case 200:
                                    String data2 = jsonObject.getString("data");
                                    // "data" holds JSON as text, so it is parsed a second time to
                                    // reach the result array.
                                    JSONObject object = new JSONObject(data2);
                                    JSONArray json_array = object.getJSONArray("flash_result");
                                    // Only the first result is used; an empty array throws here
                                    // and ends in the "提取失败" toast.
                                    JSONObject json_object = json_array.getJSONObject(0);
                                    String text = json_object.getString("text");
                                    DialogMaker.dismissProgressDialog();
                                    rl_video.setVisibility(View.VISIBLE);
                                    tv_txt.setText(text);
                                    tv_txt.setMovementMethod(ScrollingMovementMethod.getInstance());
                                    break;
                                default:
                                    DialogMaker.dismissProgressDialog();
                                    Toast.makeText(UrlParse_GetTextActivity.this, message, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(UrlParse_GetTextActivity.this, "提取失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Upload progress as a percentage, e.g. 300 of 1200 bytes gives 25 and
                        // "提取中..25%"; a zero percentage leaves the message unchanged.
                        int pro = (int) (((float) current / (float) total) * 100);
                        if (pro > 0) {
                            DialogMaker.updateLoadingMessage("提取中.." + pro + "%");
                            Log.e("xxx", "current/total=" + current + "/" + total);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_copy:
                // With the ad flag on, copying is a VIP-only feature and non-VIP users get the
                // payment prompt. With it off, anyone can copy.
                if (ZZApplication.isShowAd) {
                    boolean vip = isVip();
                    if (vip) {
                        //获取文本内容复制
                        String txt = tv_txt.getText().toString().trim();
                        // Empty text is copied as an empty string, and the "复制成功" toast still
                        // appears.
                        txt = TextUtils.isEmpty(txt) ? "" : txt;
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText("Label", txt);
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(UrlParse_GetTextActivity.this, "复制成功", Toast.LENGTH_LONG).show();
                    } else {
                        showNormalDialog2("开通VIP会员，解锁下载");
                    }
                } else {
                    //获取文本内容复制
                    String txt = tv_txt.getText().toString().trim();
                    txt = TextUtils.isEmpty(txt) ? "" : txt;
                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText("Label", txt);
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(UrlParse_GetTextActivity.this, "复制成功", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_get:
                // The double-click guard drops rapid repeat taps, so one press cannot start two
                // parse chains.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // Re-extracts the link from the input box, so edits made after the clipboard
                    // prompt take effect here.
                    videoUrl = getVideoUrl(et_input.getText().toString());
                    if (TextUtils.isEmpty(videoUrl)) {
                        final AlertDialog.Builder normalDialog =
                                new AlertDialog.Builder(this);
                        normalDialog.setTitle("提示信息");
                        normalDialog.setMessage("请您先输入视频分享链接");
                        normalDialog.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        // 显示
                        normalDialog.show();
                    } else {
                        // Both branches run the same steps: login check first, then the
                        // storage-permission request that leads to doCheckVip once granted.
                        if (ZZApplication.isShowAd) {
                            //校验token 用户名是否存在，不存在去登录
                            String token = sps.getPreferenceValue("tokenid", "");
                            String username = sps.getPreferenceValue("userPhone", "");
                            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(username)) {
                                Intent intent = new Intent(this, LoginMainActivity.class);
                                startActivity(intent);
                            } else {
                                //申请读写权限
                                String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);
                            }
                        } else {
                            //校验token 用户名是否存在，不存在去登录
                            String token = sps.getPreferenceValue("tokenid", "");
                            String username = sps.getPreferenceValue("userPhone", "");
                            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(username)) {
                                Intent intent = new Intent(this, LoginMainActivity.class);
                                startActivity(intent);
                            } else {
                                //申请读写权限
                                String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);
                            }
                        }
                    }
                }
                break;
            case R.id.iv_clean:
                et_input.setText("");
                break;
            case R.id.rl_left_back:
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_intro:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    //使用说明
                    String url = ZZApplication.urlgettextUrl;
                    String title = "如何获取链接";
                    ProgressWebActivity.start(this, title, url);
                }
                break;
        }
    }

    //读写权限
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            //权限通过后校验会员并开始解析
            doCheckVip();
        }

        @Override
        public void forbitPermissons() {
            showQuanXianDialog();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system's permission answer to PermissionsUtils, which then calls back into
        // permissionsResult; without this call a first-time grant would never reach doCheckVip.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Shown after storage permission is refused. The negative-slot button labelled "开启" requests
     * permission again through the same callback. The positive-slot "取消" does nothing, so the
     * parse chain stops there.
     */
    private void showQuanXianDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您未授予存储权限，文案提取功能无法正常使用，现在开启?");
        builder.setNegativeButton("开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //申请读写权限
                String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionsUtils.getInstance().chekPermissions(UrlParse_GetTextActivity.this, permissions, permissionsResult);
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
