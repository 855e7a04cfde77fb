/*
 * Shows one dubbing result, fetched by the history id passed in the "historyId" intent extra. The
 * reply is parsed into a HistoryEntity, its text is shown with pause markers turned into readable
 * labels, and a MyMusicPlayer is built for its audio URL and bound to the seek bar. Copy, share
 * and save clicks go through a VIP check and then dealLogic. Share and save first ask for storage
 * permissions; permissionsResult then downloads the audio and either shares the file, saves it to
 * the album, or sends its URL in a second request and saves the video URL that request returns
 * through downloadMP4. The fields obj, mp3Url and mProgressDialog, together with
 * ZZApplication.isMP4, carry state between these steps.
 */
package com.quasarix.androidpeiyin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.util.CallbackAsyncTask;
import com.quasarix.androidpeiyin.util.MyMusicPlayer;
import com.quasarix.androidpeiyin.util.PermissionsUtils;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SaveUtils;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.TimeUtils;
import com.quasarix.androidpeiyin.util.entity.HistoryEntity;
import com.quasarix.androidpeiyin.util.log.Logger;
import com.quasarix.androidpeiyin.util.network.download.DownLoadCallback;
import com.quasarix.androidpeiyin.util.network.download.DownloadManager;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;

import java.io.File;

import org.json.JSONObject;

/**
 * Listens for clicks on every clickable view and for MyMusicPlayer events. It overrides
 * doInBackground, onSuccess and onFailure, which answer the request codes passed to request().
 */
public class PeiyinResultActivity extends BaseActivity implements View.OnClickListener, MyMusicPlayer.OnMyPreparedListener {
    private RelativeLayout rl_left_back;
    private ImageView iv_left;
    private TextView tv_base_title;

    private TextView tv_show_content;
    private TextView tv_copy_content;

    private ImageView iv_player;
    private SeekBar seek_bar;
    private TextView tv_start;
    private TextView tv_end;
    private TextView tv_mp4_jiaocheng;
    private TextView tv_mp3_share;


    private Button btn_copy;
    private Button btn_save;
    private Button btn_how2usemp4;

    /**
     * Created only in permissionsResult.passPermissons and reused by the conversion and MP4
     * download that follow, so it is null until the user shares or saves. Every dismiss on it is
     * wrapped in try/catch or a null check.
     */
    private ProgressDialog mProgressDialog;

    private SharedPreferencesSettings sps;


    /**
     * Built in updateUIShow once the record has loaded and null before that, which is why the
     * calls on it in onClick and onDestroy sit inside try/catch.
     */
    private MyMusicPlayer mMyMusicPlayer;

    /**
     * Read from the intent in onCreate and sent with the history lookup in doInBackground.
     */
    private String historyId;
    /**
     * Stays null until a history reply with code "200" parses fully. While it is null, the
     * copy-URL action and passPermissons do nothing.
     */
    private HistoryEntity obj = null;
    /**
     * Mirrors the play button: true while iv_player shows the stop icon. onCompletion resets it to
     * false.
     */
    boolean isPlaying = false;
    /**
     * Set to the finished audio download's URL just before the REQUEST_CODE_MP3_2_MP4 request,
     * which reads it in doInBackground.
     */
    private String mp3Url = "";


    /**
     * Wires every view, then shows DialogMaker's progress dialog and starts the history lookup.
     * That dialog is closed by onMyPrepared once the audio is ready, or by the failure paths in
     * onSuccess, onFailure and the player callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peiyin_result);
        handleMaterialStatusBar();
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        // A missing extra leaves historyId null, and it is still sent in the lookup.
        this.historyId = getIntent().getStringExtra("historyId");

        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText(getString(R.string.peiyin_result));

        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);


        tv_show_content = findViewById(R.id.tv_show_content);

        tv_copy_content = findViewById(R.id.tv_copy_content);
        // Underlined to look like a link; a tap copies the displayed text (type 1).
        tv_copy_content.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_copy_content.setOnClickListener(this);
        iv_player = findViewById(R.id.iv_player);
        iv_player.setOnClickListener(this);
        seek_bar = findViewById(R.id.seek_bar);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        tv_mp4_jiaocheng = findViewById(R.id.tv_mp4_jiaocheng);
        tv_mp4_jiaocheng.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        // setFlags replaced all of the paint's flags, so anti-aliasing has to be switched back on
        // after it.
        tv_mp4_jiaocheng.getPaint().setAntiAlias(true);//抗锯齿

        tv_mp3_share = findViewById(R.id.tv_mp3_share);
        tv_mp3_share.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_mp3_share.getPaint().setAntiAlias(true);//抗锯齿

        tv_mp4_jiaocheng.setOnClickListener(this);
        tv_mp3_share.setOnClickListener(this);
        btn_copy = findViewById(R.id.btn_copy);
        btn_save = findViewById(R.id.btn_save);
        btn_how2usemp4 = findViewById(R.id.btn_how2usemp4);

        btn_copy.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_how2usemp4.setOnClickListener(this);

        // The dialog stays up through both the network fetch and the player's preparation, because
        // success only closes it in onMyPrepared.
        DialogMaker.showProgressDialog(this, this.getResources().getString(R.string.text_load), false);
        getData();

    }

    /**
     * Called after a successful parse in onSuccess, and does nothing while obj is null. Each call
     * builds a new MyMusicPlayer and a new seek-bar listener that reads from it.
     */
    public void updateUIShow() {

        if (obj != null) {
            // Turns the server's pause markers into labels, so "你好#!500ms#再见" becomes
            // "你好[停顿0.5秒]再见". Markers with other durations are left unchanged.
            String newContent = obj.getMakeContent().replace("#!200ms#", "[停顿0.2秒]")
                    .replace("#!500ms#", "[停顿0.5秒]")
                    .replace("#!1000ms#", "[停顿1.0秒]")
                    .replace("#!2000ms#", "[停顿2.0秒]")
                    .replace("#!2500ms#", "[停顿2.5秒]");
            tv_show_content.setText(newContent);
            tv_show_content.setMovementMethod(ScrollingMovementMethod.getInstance());//滚动
            // Passing this as the listener routes onMyPrepared, onCompletion and the failure
            // callbacks back into this activity; the player is also handed seek_bar.
            mMyMusicPlayer = new MyMusicPlayer(this, obj.getResultAudioUrl(), seek_bar, this);
            seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // On every change, both labels are refreshed from the player's own position
                    // and duration, not from progress. For example, a duration of 95500 ms gives
                    // 95 seconds for the end label.
                    int secondstotal = (int) (mMyMusicPlayer.getDuration() / 1000);
                    int secondscurrent = mMyMusicPlayer.getCurrentPosition() / 1000;
                    tv_start.setText(mMyMusicPlayer.calculateTime(secondscurrent));
                    tv_end.setText(mMyMusicPlayer.calculateTime(secondstotal));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Marks a drag as in progress on the player; it is cleared in
                    // onStopTrackingTouch just before the seek.
                    mMyMusicPlayer.setSeekbarChaning(true);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mMyMusicPlayer.setSeekbarChaning(false);
                    // The seek happens once, on release, at the bar's final progress. tv_start
                    // then uses formattime on milliseconds rather than calculateTime on seconds.
                    mMyMusicPlayer.setSeekto(seekBar.getProgress());
                    tv_start.setText(mMyMusicPlayer.formattime(mMyMusicPlayer.getCurrentPosition()));
                }
            });


        }
    }

    /**
     * Setting the status-bar colour needs API 21, so older devices keep the theme's bar.
     * Translucent status is cleared first because a translucent bar ignores setStatusBarColor, and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the colour to be drawn.
     */
    private void handleMaterialStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
    }

    /**
     * Maps each request code to its call on BaseActivity's action object. mp3Url must already be
     * set before request(REQUEST_CODE_MP3_2_MP4), because it is read here. Unknown codes return
     * null, and onSuccess returns at once on null.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_HISTORY_BY_ID:
                return action.PeiYinMakeQueryById(this.historyId);
            case SealHttpAction.REQUEST_CODE_MP3_2_MP4:
                return action.audio2video(mp3Url);
        }
        return null;
    }

    /**
     * Parses the string reply of each request. A reply is acted on only when its "code" field
     * reads as the string "200".
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_HISTORY_BY_ID:
                // If any key is missing, getString or getInt throws JSONException. The catch below
                // then closes the loading dialog and leaves obj unchanged.
                String json = (String) result;
                try {
                    JSONObject object = new JSONObject(json);
                    if ("200".equals(object.getString("code"))) {
                        JSONObject jo = object.getJSONObject("data");
                        int id = jo.getInt("id");
                        String zhuboId = jo.getString("zhuboId");
                        String resultAudioUrl = jo.getString("resultAudioUrl");
                        String makeSpeed = jo.getString("makeSpeed");
                        String makeVolume = jo.getString("makeVolume");
                        String makeIntonation = jo.getString("makeIntonation");
                        String makeMusicUrl = jo.getString("makeMusicUrl");
                        String userId = jo.getString("userId");
                        String userPhone = jo.getString("userPhone");
                        int isEnable = jo.getInt("isEnable");
                        String remark = jo.getString("remark");
                        String reserve = jo.getString("reserve");
                        String makeMusicVolume = jo.getString("makeMusicVolume");
                        String makeContent = jo.getString("makeContent");
                        String createTime = jo.getString("createTime");
                        // createTime arrives as a timestamp string and is stored in the formatted
                        // form TimeUtils returns.
                        String formatCreateTime = TimeUtils.timeStamp2Date(createTime, null);
                        obj = new HistoryEntity();
                        this.obj.setId(id);
                        this.obj.setResultAudioUrl(resultAudioUrl);
                        this.obj.setMakeSpeed(makeSpeed);
                        this.obj.setZhuboId(zhuboId);
                        this.obj.setMakeVolume(makeVolume);
                        this.obj.setMakeIntonation(makeIntonation);
                        this.obj.setMakeMusicUrl(makeMusicUrl);
                        this.obj.setUserId(userId);
                        this.obj.setUserPhone(userPhone);
                        this.obj.setIsEnable(isEnable);
                        this.obj.setRemark(remark);
                        this.obj.setReserve(reserve);
                        this.obj.setMakeMusicVolume(makeMusicVolume);
                        this.obj.setMakeContent(makeContent);
                        this.obj.setCreateTime(formatCreateTime);

                        // The loading dialog stays open here; onMyPrepared or a player failure
                        // closes it.
                        updateUIShow();
                        // A non-empty remark marks a failed dubbing. The content is still shown,
                        // but the error dialog's only button finishes the activity.
                        if (!TextUtils.isEmpty(remark)) {
                            DialogMaker.dismissProgressDialog();
                            showErrorDialog("遇到了问题，请检查配音内容是否含有特殊字符，再重试！");
                        }
                    } else {
                        // Any code other than "200" just closes the loading dialog, leaving obj
                        // null and the views empty.
                        DialogMaker.dismissProgressDialog();
                    }
                } catch (Exception e) {
                    DialogMaker.dismissProgressDialog();
                    e.printStackTrace();
                }
                break;
            // Reached from passPermissons when switchRemark is not "1". Here "data" holds a video
            // URL, which downloadMP4 fetches while mProgressDialog stays open.
            case SealHttpAction.REQUEST_CODE_MP3_2_MP4:
                String jsonMp3 = (String) result;
                try {
                    JSONObject object = new JSONObject(jsonMp3);
                    if ("200".equals(object.getString("code"))) {
                        String videoUrl = object.getString("data");
                        downloadMP4(videoUrl);
                    } else {
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception w) {
                            w.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception w) {
                        w.printStackTrace();
                    }
                    e.printStackTrace();
                }

                break;
        }


    }

    /**
     * Downloads the video and saves it to the album in CallbackAsyncTask.run; OnPostExecute then
     * closes mProgressDialog and shows the MP4 tip. Its onLoading only logs, so the dialog keeps
     * the progress and message left by passPermissons.
     */
    public void downloadMP4(String url) {
        DownloadManager downloadManager = DownloadManager.getInstance(this);
        downloadManager.setDownLoadCallback(new DownLoadCallback() {
            @Override
            public void onLoading(String url, int bytesWritten, int totalSize) {
                super.onLoading(url, bytesWritten, totalSize);
                Logger.e("xxx", "bytesWritten/totalSize=" + bytesWritten + "/" + totalSize);


            }

            @Override
            public void onSuccess(String url, String filePath) {
                super.onSuccess(url, filePath);
                Logger.e("xxx", "onSuccess=" + url + "/" + filePath);
                new CallbackAsyncTask() {
                    @Override
                    public void run() {
                        SaveUtils.saveVideoToAlbum(PeiyinResultActivity.this, filePath);
                    }

                    @Override
                    public void OnPostExecute() {
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception w) {
                            w.printStackTrace();
                        }
                        showTipsDialog();
                    }
                }.execute();
            }

            @Override
            public void onFailure(String url, String error) {
                super.onFailure(url, error);
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                try {
                    mProgressDialog.dismiss();
                } catch (Exception w) {
                    w.printStackTrace();
                }

            }
        });
        // The callback must be set before addHandler starts the transfer, so that this transfer's
        // events reach this handler.
        downloadManager.addHandler(url);
    }

    /**
     * Not cancelable, so the only way out is the button, which finishes the activity.
     */
    private void showErrorDialog(String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PeiyinResultActivity.this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("提示");
        alertDialogBuilder.setMessage(title);
        alertDialogBuilder.setPositiveButton("好的",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        PeiyinResultActivity.this.finish();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Any failed request closes both dialogs and shows the network toast. mProgressDialog is null
     * if the user never shared or saved, hence the check.
     */
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
        if (mProgressDialog != null) {
            // A failed conversion (96) also ends the download dialog of passPermissons.
            mProgressDialog.dismiss();
        }
        Toast.makeText(this, getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the history lookup; its reply arrives in onSuccess or onFailure.
     */
    public void getData() {
        request(SealHttpAction.REQUEST_CODE_HISTORY_BY_ID);
    }

    /**
     * The back controls finish the activity. The other actions pass a double-click guard, and
     * copy, share and save then go through doCheckVip with a type: 1 copies the text, 2 shares the
     * audio, 3 copies the audio URL, 4 saves to the album.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                PeiyinResultActivity.this.finish();
                break;
            case R.id.tv_copy_content:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    doCheckVip(1);
                }
                break;
            case R.id.iv_player:
                // The play toggle uses its own guard, separate from noDoubleClick.
                if (PreventDoubleClickUtil.noDoubleClickPlayer()) {  //防止抖动
                    // isPlaying and the icon change first. An exception from the player, such as a
                    // NullPointerException before updateUIShow has built it, is caught and logged.
                    if (isPlaying) { //暂停
                        isPlaying = false;
                        iv_player.setImageResource(R.drawable.ic_start_play);
                        try {
                            mMyMusicPlayer.Pause();
                        } catch (Exception w) {
                            w.printStackTrace();
                        }
                    } else { //播放
                        isPlaying = true;
                        iv_player.setImageResource(R.drawable.ic_stop_play);
                        try {
                            mMyMusicPlayer.Play();
                        } catch (Exception w) {
                            w.printStackTrace();
                        }
                    }
                }


                break;

            case R.id.tv_mp4_jiaocheng:
            case R.id.btn_how2usemp4:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // Opens the MP4 usage guide at ZZApplication.mp4useUrl.
                    ProgressWebActivity.start(this, "MP4格式音频如何使用", ZZApplication.mp4useUrl);
                }
                break;
            case R.id.btn_copy:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    doCheckVip(3);
                }
                break;
            case R.id.btn_save:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    doCheckVip(4);
                }
                break;
            case R.id.tv_mp3_share:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    doCheckVip(2);
                }
                break;

        }
    }

    /**
     * A non-cancelable notice whose single button only closes it; it is used after the audio URL
     * is copied.
     */
    private void showTipsDialog(String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("提示");
        alertDialogBuilder.setMessage(title);
        alertDialogBuilder.setNegativeButton("好的",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Runs after the storage permissions pass. Downloads obj's audio URL; before request 80 has
     * loaded obj it does nothing. ZZApplication.isMP4, set by dealLogic, picks sharing or saving.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        // Builds a fresh horizontal, non-cancelable dialog for every share or save. The dialog is
        // first shown by onLoading, not here, so nothing appears until bytes arrive.
        @Override
        public void passPermissons() {
            if (obj == null) {
                return;
            }
            try {
                mProgressDialog = new ProgressDialog(PeiyinResultActivity.this);
                mProgressDialog.setTitle("提示");
                mProgressDialog.setMessage("下载中, 请稍后...");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);

            } catch (Exception w) {
                w.printStackTrace();
            }

            DownloadManager downloadManager = DownloadManager.getInstance(PeiyinResultActivity.this);
            downloadManager.setDownLoadCallback(new DownLoadCallback() {
                @Override
                public void onLoading(String url, int bytesWritten, int totalSize) {
                    super.onLoading(url, bytesWritten, totalSize);
                    Logger.e("xxx", "bytesWritten/totalSize=" + bytesWritten + "/" + totalSize);
                    try {
                        // setMax and show run on every progress event, and show on a dialog that
                        // is already showing changes nothing. The bar shows bytesWritten out of
                        // totalSize, so 40000 of 160000 fills a quarter.
                        mProgressDialog.setMax(totalSize);
                        mProgressDialog.show();
                        mProgressDialog.setIndeterminate(false);
                        mProgressDialog.setProgress(bytesWritten);
                    } catch (Exception w) {
                        w.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String url, String filePath) {
                    super.onSuccess(url, filePath);
                    Logger.e("xxx", "onSuccess=" + url + "/" + filePath);
                    // dealLogic set isMP4 just before the permission check: true for save, false
                    // for share.
                    if (ZZApplication.isMP4) {
                        mProgressDialog.setMessage("下载已完成,保存到相册中,请稍后..");
                        // switchRemark defaults to "1" when absent. With "1", the downloaded audio
                        // file itself goes to saveVideoToAlbum; any other value sends the audio
                        // URL in REQUEST_CODE_MP3_2_MP4 and saves the returned video through
                        // downloadMP4.
                        String switchRemark = sps.getPreferenceValue("switchRemark", "1");
                        if ("1".equals(switchRemark)) {
                            new CallbackAsyncTask() {
                                @Override
                                public void run() {
                                    SaveUtils.saveVideoToAlbum(PeiyinResultActivity.this, filePath);
                                }

                                @Override
                                public void OnPostExecute() {
                                    try {
                                        mProgressDialog.dismiss();
                                    } catch (Exception w) {
                                        w.printStackTrace();
                                    }
                                    showTipsDialog();
                                }
                            }.execute();
                        } else {
                            // mp3Url must be set before request, since doInBackground reads it for
                            // the conversion call.
                            mp3Url = url;
                            request(SealHttpAction.REQUEST_CODE_MP3_2_MP4);
                        }
                    } else {
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception w) {
                            w.printStackTrace();
                        }
                        // The share branch closes the dialog first, then hands the file to the
                        // system chooser.
                        shareFile(PeiyinResultActivity.this, filePath);
                    }
                }

                @Override
                public void onFailure(String url, String error) {
                    super.onFailure(url, error);
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception w) {
                        w.printStackTrace();
                    }

                }
            });
            // Downloads obj's audio URL; obj was checked for null at the top.
            downloadManager.addHandler(obj.getResultAudioUrl());

        }

        @Override
        public void forbitPermissons() {
        }
    };


    /**
     * Frees the player. The catch covers the case where obj never loaded and mMyMusicPlayer is
     * still null.
     */
    @Override
    protected void onDestroy() {
        try {
            mMyMusicPlayer.release();
        } catch (Exception w) {
            w.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Closes the loading dialog opened in onCreate and fills both time labels. For example, a
     * 61000 ms track passes 61 to calculateTime.
     */
    @Override
    public void onMyPrepared() {
        DialogMaker.dismissProgressDialog();
        tv_end.setText(mMyMusicPlayer.calculateTime((int) (mMyMusicPlayer.getDuration() / 1000)));
        tv_start.setText(mMyMusicPlayer.calculateTime(mMyMusicPlayer.getCurrentPosition() / 1000));
    }

    /**
     * Resets the toggle and icon so the next tap plays again, then pauses the player.
     */
    @Override
    public void onCompletion() {
        isPlaying = false;
        iv_player.setImageResource(R.drawable.ic_start_play);
        try {
            mMyMusicPlayer.Pause();
        } catch (Exception w) {
            w.printStackTrace();
        }
    }

    /**
     * A player failure only closes the loading dialog; the play button stays active.
     */
    @Override
    public void onInitPlayerFailure() {
        DialogMaker.dismissProgressDialog();
    }

    @Override
    public void onPlayError() {
        DialogMaker.dismissProgressDialog();
    }

    /**
     * A fixed message shown after a file is saved to the album, both from downloadMP4 and from the
     * switchRemark "1" branch.
     */
    private void showTipsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("提示");
        alertDialogBuilder
                .setMessage("配音文件MP4下载完成，已保存到手机相册");
        alertDialogBuilder.setNegativeButton("知道了",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Forwards the system's permission reply to PermissionsUtils, so that the check started by
     * chekPermissions is answered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 在Activity中得到申请权限的结果并交给PermissionsUtils处理
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Static, so any Context can share a file; if the file is missing, only a toast is shown.
     */
    public static void shareFile(Context context, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            //创建分享的Intent
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //通过FileProvider创建一个content类型的Uri
                Uri contentUri = FileProvider.getUriForFile(context, "com.quasarix.androidpeiyin.provider", file);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                //添加该标志位表示允许接收的应用程序对Uri进行读操作
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            // The wildcard type lets any app that accepts application data offer itself in the
            // chooser.
            intent.setType("application/*");
            // setFlags replaces all flags, dropping the read grant added above, so the grant is
            // added again on the next line. NEW_TASK lets a non-activity Context start the
            // chooser.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "分享文件"));
        } else {
            Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * When ZZApplication.isShowAd is false, every user passes. When it is true, only users for
     * whom isVip() is true pass; the others see the pay prompt and the action is dropped.
     */
    public void doCheckVip(int type) {
        if (ZZApplication.isShowAd) {
            boolean isVip = isVip();
            if (!isVip) {
                showVipDialog("开通会员，畅享VIP权益");
            } else {
                dealLogic(type);
            }
        } else {
            dealLogic(type);
        }
    }

    /**
     * Cancel only closes the dialog. The pay button opens VipPayActivity without waiting for a
     * result, so after paying the user has to tap the action again.
     */
    private void showVipDialog(String title) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PeiyinResultActivity.this);
        alertDialogBuilder.setTitle("提示");
        alertDialogBuilder.setCancelable(false);//设置点击其他地方不可以取消
        alertDialogBuilder.setMessage(title);
        alertDialogBuilder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        alertDialogBuilder.setPositiveButton("充值会员", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(PeiyinResultActivity.this, VipPayActivity.class);
                startActivity(intent);


            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Types 2, 4 and 5 set ZZApplication.isMP4 before chekPermissions, because permissionsResult
     * reads it when the download finishes. Types 1 and 3 need no permission.
     */
    public void dealLogic(int type) {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (type == 1) {
            // Copies the displayed text, so pause markers go out as their readable labels; before
            // the record loads, this copies an empty string.
            String text = tv_show_content.getText().toString().trim();
            if (TextUtils.isEmpty(text))
                text = "";
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", text));
            Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
        } else if (type == 2) {
            ZZApplication.isMP4 = false;
            PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);
        } else if (type == 3) {
            // Before the record loads, this action does nothing at all.
            if (obj != null) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", obj.getResultAudioUrl()));
                showTipsDialog("配音下载网址已复制，请在浏览器打开");
            }
        } else if (type == 4) {
            ZZApplication.isMP4 = true;
            PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);
        } else if (type == 5) {
            ZZApplication.isMP4 = true;
            PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);
        }


    }

    /**
     * Any stored vipState other than "0" counts as VIP. A missing or empty value becomes "0", so
     * "" gives false, while "1" and "2" give true.
     */
    public boolean isVip() {
        // "0" 表示非会员
        String s = sps.getPreferenceValue("vipState", "");
        if (TextUtils.isEmpty(s))
            s = "0";
        return !"0".equals(s);
    }


}
