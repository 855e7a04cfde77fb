/*
 * Lists the current user's locally saved music entries from DBNativeHelper, keyed by the
 * "userPhone" preference and filtered by a search key, in a one-column RecyclerView. Rows can play
 * or pause a preview through one Mp3Player, or become the selected background music, which is
 * stored under the four "selectedMusic*" preference keys. The items list is shared with the
 * adapter, and musicEntity remembers the last row that was played or paused so that completion and
 * onPause can clear its playing flag. CANCEL_BGM and CLOSE_PAGE broadcasts, which this activity
 * also receives, hide the cancel button or close the page. Importing new files goes to
 * NativeMp3SelectActivity after a storage permission check.
 */
package com.quasarix.androidpeiyin.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.adapter.multitype.MultiTypeAdapter;
import com.quasarix.androidpeiyin.service.Mp3Player;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.entity.LoadingBean;
import com.quasarix.androidpeiyin.util.entity.LoadingEndBean;
import com.quasarix.androidpeiyin.util.entity.LoadingEndViewBinder;
import com.quasarix.androidpeiyin.util.entity.LoadingViewBinder;
import com.quasarix.androidpeiyin.util.entity.NativeMusicEntity;
import com.quasarix.androidpeiyin.util.entity.NativeMusicEntityViewBinder;
import com.quasarix.androidpeiyin.util.local.DBNativeHelper;
import com.quasarix.androidpeiyin.widgets.DialogMaker;
import com.quasarix.androidpeiyin.widgets.RecyclerViewNoBugGridLayoutManager;
import com.quasarix.androidpeiyin.widgets.iosdialog.ActionSheetDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeMp3SearchActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_right;
    private RelativeLayout rl_left_back;
    private EditText et_search;
    private Button btn_search;
    /**
     * Used both as the "no results" view and as the loading view: showNoData shows it and hides
     * the list, and showNormal does the reverse.
     */
    private View loading;

    private Button btn_cancel_music,btn_select_music;

    private SharedPreferencesSettings sps;

    /**
     * Registered in onCreate through registerBroadcast and unregistered in onDestroy.
     */
    private MyReceiver myReceiver;

    private DBNativeHelper dbNativeHelper;

    /**
     * With one column, the span lookup below gives every row the full width, whether it is a music
     * row or a loading footer.
     */
    private static final int SPAN_COUNT = 1;

    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place and
     * then followed by notifyDataSetChanged.
     */
    List<Object> items = new ArrayList<>();
    List<String> itemUrls = new ArrayList<>();

    /**
     * Trimmed text of the search box; an empty key means no filtering in getData.
     */
    private String key="";
    Mp3Player mp3Player;
    /**
     * The row last passed to startPlayer or pausePlayer; onCompletion and onPause match rows
     * against its file URL.
     */
    NativeMusicEntity musicEntity = null;

    private void playMusic(String url){
        if(mp3Player!=null){
            mp3Player.startPlay(url);
        }
    }

    private void pauseMusic(){
        if(mp3Player!=null){
            mp3Player.pausePlay();
        }
    }

    /**
     * Clears the playing flag on every row whose file URL differs from the chosen one, then starts
     * playback of the chosen URL. The chosen row's own flag is left as it was.
     */
    public void startPlayer(NativeMusicEntity musicEntity){
        if(musicEntity!=null){
            //其他条目取消播放状态
            for (int k = 0;k<items.size();k++){
                if(items.get(k) instanceof NativeMusicEntity){
                    if(((NativeMusicEntity) items.get(k)).getFileUrl().equals(musicEntity.getFileUrl())){
                    }else {
                        ((NativeMusicEntity) items.get(k)).setPlaying(false);
                    }
                }
            }
            // Redraws before playback starts so that the flags cleared on the other rows show at
            // once.
            adapter.notifyDataSetChanged();
            this.musicEntity = musicEntity;
            try {
                playMusic(musicEntity.getFileUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the row and pauses the single shared player; no playing flag is changed here, and
     * the list is only redrawn.
     */
    public void pausePlayer(NativeMusicEntity musicEntity){
        if(musicEntity!=null){
            adapter.notifyDataSetChanged();
            this.musicEntity = musicEntity;
            try {
                pauseMusic();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Pauses playback when the page leaves the foreground and clears the playing flag on each row
     * that shares the remembered file URL; any exception in this is caught and printed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            pauseMusic();
            for (int k = 0;k<items.size();k++){
                if(items.get(k) instanceof NativeMusicEntity){
                    if(((NativeMusicEntity) items.get(k)).getFileUrl().equals(musicEntity.getFileUrl())){
                        ((NativeMusicEntity) items.get(k)).setPlaying(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The unregister call is wrapped in try because registerBroadcast may have failed and left no
     * receiver registered. The player is released last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(myReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mp3Player!=null){
            mp3Player.onDestroyReleasePlayer();
        }
    }

    /**
     * Sets up the player, search box, buttons, and list, and registers the receiver. The list is
     * not filled here: onResume loads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_mp3_search_multi);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.de_title_bg));

        sps = new SharedPreferencesSettings(this);
        dbNativeHelper = new DBNativeHelper(this);

        // The player must be initialised before any play or pause call; it is released in
        // onDestroy.
        mp3Player = new Mp3Player();
        mp3Player.onCreateInitPlayer();
        mp3Player.setMp3PlayerCallBackListener(new Mp3Player.Mp3PlayerCallBackListener() {
            @Override
            public void onCompletion() {
                //播放结束，取消播放状态
                try {
                    for (int k = 0;k<items.size();k++){
                        if(items.get(k) instanceof NativeMusicEntity){
                            // Playback has ended, so the row matching the remembered URL goes back
                            // to its not-playing state.
                            if(((NativeMusicEntity) items.get(k)).getFileUrl().equals(musicEntity.getFileUrl())){
                                ((NativeMusicEntity) items.get(k)).setPlaying(false);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        et_search = findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit reloads the list from the database, so results follow the typed text
                // without pressing the search button.
                key =  et_search.getText().toString().trim();
                onRefresh();
            }
        });
        btn_search= findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                key =  et_search.getText().toString().trim();

                onRefresh();
            }
        });

        loading = findViewById(R.id.loading);

        btn_cancel_music = findViewById(R.id.btn_cancel_music);
        btn_cancel_music.setOnClickListener(this);
        btn_select_music = findViewById(R.id.btn_select_music);
        btn_select_music.setOnClickListener(this);
        tv_right=findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        // Adds an underline to the existing paint flags with a bitwise OR, keeping the flags
        // already set.
        tv_right.setPaintFlags(tv_right.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();
        NativeMusicEntityViewBinder viewBinder = new NativeMusicEntityViewBinder();
        viewBinder.setItemClickListener(new NativeMusicEntityViewBinder.onItemClickListener() {
            @Override
            public void onUseClick(NativeMusicEntity item) {
                // The local file URL becomes the selected music, and a fixed default icon is
                // stored as its image.
                sps.setPreferenceValue("selectedMusicUrl", item.getFileUrl());
                sps.setPreferenceValue("selectedMusicName",item.getFileName());
                sps.setPreferenceValue("selectedMusicImageUrl","https://assets.example/files/default_music_icon.png");//本地音乐用默认图标
                sps.setPreferenceValue("selectedMusicLength",item.getFileLength());
                Intent intent = new Intent();
                // The receiver in this activity also gets this broadcast and calls finish, and so
                // may any other page registered for it; the explicit finish below closes this page
                // either way.
                intent.setAction("com.quasarix.androidpeiyin.CLOSE_PAGE");
                sendBroadcast(intent);
                finish();
            }

            @Override
            public void onPlayerClick(NativeMusicEntity musicEntity) {
                startPlayer(musicEntity);
            }

            @Override
            public void onPauseClick(NativeMusicEntity musicEntity) {
                pausePlayer(musicEntity);
            }
        });
        adapter.register(NativeMusicEntity.class, viewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        // Maps each adapter position to a span through the shared items list; with SPAN_COUNT = 1
        // both branches return 1.
        GridLayoutManager manager = new RecyclerViewNoBugGridLayoutManager(this,SPAN_COUNT);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object type = items.get(position);
                return type instanceof LoadingBean || type instanceof LoadingEndBean ? SPAN_COUNT : 1;
            }
        });

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // The cancel button is shown only while a selected music URL is stored. For example, the
        // empty default returned when the key is missing hides it.
        if (TextUtils.isEmpty(sps.getPreferenceValue("selectedMusicUrl", ""))) {
            btn_cancel_music.setVisibility(View.GONE);
        }else{
            btn_cancel_music.setVisibility(View.VISIBLE);
        }

        // Registers for CANCEL_BGM and CLOSE_PAGE so that broadcasts sent from this page and from
        // others reach it.
        registerBroadcast();
    }

    /**
     * Reloading on each resume picks up entries added while NativeMp3SelectActivity was open.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getData();
    }
    /**
     * Empties the list and redraws it before reloading, so old results are gone even if the query
     * returns nothing.
     */
    public void onRefresh(){
        itemUrls.clear();
        items.clear();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        getData();
    }
    /**
     * Fetches every entry saved for the stored phone number and keeps those whose file name
     * contains the key. The check is case-sensitive: key "song" matches "mysong.mp3" but not
     * "Song.mp3". The list is shown if at least one entry matches and the empty view otherwise.
     */
    public void getData(){
        items.clear();
        String userPhone = sps.getPreferenceValue("userPhone", "");
        // A missing phone preference makes the query run with an empty string.
        List<NativeMusicEntity> entityList = dbNativeHelper.getNativeMusicEntitysByPhone(userPhone);
        for (NativeMusicEntity musicEntity : entityList){
            if(TextUtils.isEmpty(key)){
                items.add(musicEntity);
            }else {
                if(musicEntity.getFileName().contains(key)){
                    items.add(musicEntity);
                }
            }
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        if(items.size()>0){
            showNormal();
        }else{
            showNoData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.btn_cancel_music:
                // Clears the four selected-music preferences, redraws the rows, and broadcasts
                // CANCEL_BGM; this page's receiver then hides the cancel button.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    sps.setPreferenceValue("selectedMusicUrl", "");
                    sps.setPreferenceValue("selectedMusicName","");
                    sps.setPreferenceValue("selectedMusicImageUrl","");
                    sps.setPreferenceValue("selectedMusicLength","");
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    sendCancelBgmBroadCast();
                }
                break;
            case R.id.btn_select_music:
            case R.id.tv_right:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // Runtime permission checks exist only from Android 6.0 (M); older versions
                    // open the select page directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermissions(needPermissions);
                    } else {
                        startActivity(new Intent(this, NativeMp3SelectActivity.class));
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * A failure during registration is caught and printed, leaving myReceiver set but not
     * registered.
     */
    public void registerBroadcast() {
        try {
            myReceiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.quasarix.androidpeiyin.CANCEL_BGM");
            filter.addAction("com.quasarix.androidpeiyin.CLOSE_PAGE");
            registerReceiver(myReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendCancelBgmBroadCast(){
        Intent intent = new Intent();
        intent.setAction("com.quasarix.androidpeiyin.CANCEL_BGM");
        sendBroadcast(intent);
    }

    /**
     * Inner class, so it can reach the activity's views and finish.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.quasarix.androidpeiyin.CANCEL_BGM".equals(action)) {
                // Only hides the button; the preferences were already cleared by the sender.
                btn_cancel_music.setVisibility(View.GONE);
            }else if ("com.quasarix.androidpeiyin.CLOSE_PAGE".equals(action)) {
                finish();
            }
        }
    }

    public void showNormal(){
        recyclerView.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }
    public void showNoData(){
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * Storage read and write permissions, requested together before opening the select page.
     */
    protected String[] needPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Opens the select page at once if nothing is denied; otherwise it asks for the denied
     * permissions, and onRequestPermissionsResult opens the page after a grant. When the device or
     * the app's target SDK is below M, nothing happens.
     */
    private void checkPermissions(String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                List<String> needRequestPermissonList = findDeniedPermissions(permissions);
                // A null list, returned by findDeniedPermissions when it fails, takes the else
                // branch and opens the select page.
                if (null != needRequestPermissonList
                        && needRequestPermissonList.size() > 0) {
                    try {
                        String[] array = needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]);
                        // Called through reflection with request code 0, which
                        // onRequestPermissionsResult does not check; a failure here is swallowed
                        // and no dialog appears.
                        Method method = getClass().getMethod("requestPermissions", String[].class, int.class);

                        method.invoke(this, array, 0);
                    } catch (Throwable e) {

                    }
                }else{
                    startActivity(new Intent(NativeMp3SearchActivity.this, NativeMp3SelectActivity.class));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A permission is added if it is not granted or if the system says to show a rationale. It
     * returns an empty list below Android M, or when the app targets below M, and null if anything
     * throws.
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        try {
            List<String> needRequestPermissonList = new ArrayList<String>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                for (String perm : permissions) {
                    if (checkMySelfPermission(perm) != PackageManager.PERMISSION_GRANTED
                            || shouldShowMyRequestPermissionRationale(perm)) {
                        needRequestPermissonList.add(perm);
                    }
                }
            }
            return needRequestPermissonList;
        } catch (Throwable e) {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Calls checkSelfPermission through reflection; on failure it returns -1, the value of
     * PackageManager.PERMISSION_DENIED, so the permission counts as denied.
     */
    private int checkMySelfPermission(String permission) {
        try {
            Method method = getClass().getMethod("checkSelfPermission", new Class[]{String.class});
            return (Integer) method.invoke(this, permission);
        } catch (Throwable e) {

        }
        return -1;
    }

    /**
     * Calls shouldShowRequestPermissionRationale through reflection and returns false if the call
     * fails.
     */
    private boolean shouldShowMyRequestPermissionRationale(String permission) {
        try {
            Method method = getClass().getMethod("shouldShowRequestPermissionRationale", new Class[]{String.class});
            return (Boolean) method.invoke(this, permission);
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * Starting from length > 0 treats an empty result array, as when the request is interrupted,
     * as not granted. Any single denial also shows the toast instead of opening the select page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //只请求了被拒绝的权限，结果个数不固定
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            startActivity(new Intent(NativeMp3SearchActivity.this, NativeMp3SelectActivity.class));
        } else {
            Toast.makeText(this, "权限被禁用,功能无法正常使用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows an action sheet with two import routes: a dialog explaining how to open an audio file
     * in this app from another app's share menu, or the media-library select page behind the same
     * permission check as the select button.
     */
    public void selectUseNativeMusicMode(){
        new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("通过QQ或微信分享打开", ActionSheetDialog.SheetItemColor.customBlack,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(NativeMp3SearchActivity.this);
                                builder.setTitle("分享导入教程");
                                builder.setMessage("1.找到音频文件，选择‘分享到’或‘用其他软件打开’;\n\n2.找到本软件，打开音频文件即可");
                                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.show();
                            }
                        })
                .addSheetItem("访问本地音频媒体库选择", ActionSheetDialog.SheetItemColor.customBlack,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Same version split as the select button in onClick.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    checkPermissions(needPermissions);
                                } else {
                                    Intent intent=new Intent(NativeMp3SearchActivity.this, NativeMp3SelectActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }).show();
    }

    /**
     * Posts the file at the entry's local path as the multipart field "file". On success it stores
     * the returned remote URL as the selected music and saves a database row for the current phone
     * number.
     */
    public void startUploadMusicFile(NativeMusicEntity musicEntity) {
        RequestParams params = new RequestParams();
        File file = new File(musicEntity.getFilePath());
        params.addBodyParameter("file", file);

        // 360000 is passed to the HttpUtils constructor.
        HttpUtils http = new HttpUtils(360000);
        String uploadMp3Url = "https://upload.example:8099/file/uploadFile?";
        http.send(HttpRequest.HttpMethod.POST,
                uploadMp3Url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        DialogMaker.dismissProgressDialog();
                        try {
                            String fileUrl = "";
                            // Expects a JSON object whose "data" array has the file URL in its
                            // first element. A missing array, an empty array, or a missing field
                            // throws and reaches the catch below.
                            JSONArray dataArr = new JSONObject(responseInfo.result).optJSONArray("data");
                            JSONObject fileObject = dataArr.getJSONObject(0);
                            fileUrl = fileObject.getString("fileUrl");
                            sps.setPreferenceValue("selectedMusicUrl", fileUrl);
                            sps.setPreferenceValue("selectedMusicName",musicEntity.getFileName());
                            sps.setPreferenceValue("selectedMusicImageUrl","https://assets.example/files/default_music_icon.png");//本地音乐用默认图标
                            sps.setPreferenceValue("selectedMusicLength",musicEntity.getFileLength());
                            //手机本地保存音乐
                            String userPhone = sps.getPreferenceValue("userPhone", "");
                            // The database row stores the remote URL, not the local path, together
                            // with the entry's name and length.
                            dbNativeHelper.insert(userPhone,fileUrl,musicEntity.getFileName(),musicEntity.getFileLength());

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse or storage failure gives a generic retry toast;
                            // preferences written before the failure stay written.
                            Toast.makeText(NativeMp3SearchActivity.this, "操作失败,请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The progress dialog is dismissed on both outcomes, and on failure the
                        // library's message is shown as is.
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(NativeMp3SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
