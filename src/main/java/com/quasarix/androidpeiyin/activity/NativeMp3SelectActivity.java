/*
 * Lists the device's MP3 files from the shared media store, lets the user preview them, and
 * uploads a chosen one to a server so it becomes the selected music. onCreate builds the player
 * and the list, then getAudio fills the shared items list synchronously from a MediaStore cursor.
 * Play and pause taps from the row binder go through startPlayer and pausePlayer, which record the
 * current entry in musicEntity; onPause and the player's completion callback use that entry to
 * clear its playing flag. A use tap shows a progress dialog and calls startUploadMusicFile, whose
 * success path saves the returned URL to preferences and the local database, broadcasts a close
 * action and finishes.
 */
package com.quasarix.androidpeiyin.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.entity.LoadingBean;
import com.quasarix.androidpeiyin.util.entity.LoadingEndBean;
import com.quasarix.androidpeiyin.util.entity.LoadingEndViewBinder;
import com.quasarix.androidpeiyin.util.entity.LoadingViewBinder;
import com.quasarix.androidpeiyin.util.entity.NativeMusicEntity;
import com.quasarix.androidpeiyin.util.entity.NativeMusicEntitySelectViewBinder;
import com.quasarix.androidpeiyin.util.local.DBNativeHelper;
import com.quasarix.androidpeiyin.widgets.DialogMaker;
import com.quasarix.androidpeiyin.widgets.RecyclerViewNoBugGridLayoutManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NativeMp3SelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One column, so the grid lays rows out as a vertical list; getSpanSize returns this value for
     * loading rows and 1 for the rest, which are equal here.
     */
    private static final int SPAN_COUNT = 1;
    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    /**
     * Backing list shared by the adapter, the span lookup and the play-state loops; getAudio
     * appends to it and hands this same instance to the adapter.
     */
    List<Object> items = new ArrayList<>();
    private LinearLayout ll_tips;
    private TextView tv_tips;
    private View loading;
    private TextView tv_base_title;
    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private SharedPreferencesSettings sps;
    private DBNativeHelper dbNativeHelper;
    Mp3Player mp3Player;
    /**
     * Entry most recently passed to startPlayer or pausePlayer; onPause and onCompletion match
     * rows against its file path to reset their playing flag. It is null until the first play or
     * pause tap.
     */
    NativeMusicEntity musicEntity = null;

    /**
     * Both helpers do nothing when the player is absent; it is created in onCreate and released in
     * onDestroy.
     */
    private void playMusic(String url) {
        if (mp3Player != null)
            mp3Player.startPlay(url);
    }

    private void pauseMusic() {
        if (mp3Player != null)
            mp3Player.pausePlay();
    }

    /**
     * Clears the playing flag of every listed entry whose path differs from e's, redraws all rows,
     * then starts playback of e's file path. This method does not set e's own flag. Exceptions
     * from starting playback are printed and swallowed, so a failing file leaves the screen open.
     */
    public void startPlayer(NativeMusicEntity e) {
        if (e != null) {
            for (Object object : items) {
                if (object instanceof NativeMusicEntity) {
                    // Assigned inside the loop, so musicEntity only changes when the list holds at
                    // least one music entry.
                    musicEntity = e;
                    if (!((NativeMusicEntity) object).getFilePath().equals(musicEntity.getFilePath()))
                        ((NativeMusicEntity) object).setPlaying(false);
                }
            }
            adapter.notifyDataSetChanged();
            try {
                playMusic(e.getFilePath());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }


    /**
     * Records e as the current entry, redraws the rows and pauses playback; no playing flag is
     * changed here.
     */
    public void pausePlayer(NativeMusicEntity e) {
        if (e != null) {
            musicEntity = e;
            adapter.notifyDataSetChanged();
            try {
                pauseMusic();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the screen leaves the foreground, audio is paused and the row matching musicEntity
        // loses its playing flag so its button is redrawn as stopped. Any exception in this block
        // is printed rather than thrown.
        try {
            pauseMusic();
            for (Object object : items) {
                if (object instanceof NativeMusicEntity) {
                    if (((NativeMusicEntity) object).getFilePath().equals(musicEntity.getFilePath()))
                        ((NativeMusicEntity) object).setPlaying(false);
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player after the superclass teardown.
        if (mp3Player != null)
            mp3Player.onDestroyReleasePlayer();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player and its callback are set up before any row exists, and the adapter and layout
        // manager are attached before getData runs, because getAudio calls adapter.setItems and
        // notifyDataSetChanged.
        setContentView(R.layout.activity_native_mp3_select_multi);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        dbNativeHelper = new DBNativeHelper(this);

        mp3Player = new Mp3Player();
        mp3Player.onCreateInitPlayer();
        mp3Player.setMp3PlayerCallBackListener(new Mp3Player.Mp3PlayerCallBackListener() {
            @Override
            public void onCompletion() {
                try {

                    for (Object object : items) {
                        if (object instanceof NativeMusicEntity) {
                            if (((NativeMusicEntity) object).getFilePath().equals(musicEntity.getFilePath()))
                                ((NativeMusicEntity) object).setPlaying(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });


        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("从本地音频库选");

        loading = findViewById(R.id.loading);
        ll_tips = findViewById(R.id.ll_tips);
        tv_tips = findViewById(R.id.tv_tips);
        tv_tips.setText("空空如也~");

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        adapter = new MultiTypeAdapter();
        NativeMusicEntitySelectViewBinder nativeMusicEntityViewBinder = new NativeMusicEntitySelectViewBinder();
        // Row callbacks: use starts the upload behind a progress dialog, play and pause drive
        // preview playback.
        nativeMusicEntityViewBinder.setItemClickListener(new NativeMusicEntitySelectViewBinder.onItemClickListener() {
            @Override
            public void onUseClick(NativeMusicEntity item) {
                DialogMaker.showProgressDialog(NativeMp3SelectActivity.this, getString(R.string.text_loading), false);
                startUploadMusicFile(item);
            }

            @Override
            public void onPlayerClick(NativeMusicEntity item) {
                startPlayer(item);
            }

            @Override
            public void onPauseClick(NativeMusicEntity item) {
                pausePlayer(item);
            }

        });
        // Each class that can appear in items is rendered by the binder registered for it here.
        adapter.register(NativeMusicEntity.class, nativeMusicEntityViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object object = items.get(position);
                if (object instanceof LoadingBean) {
                    return SPAN_COUNT;
                } else if (object instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The list starts visible; getAudio switches to the empty view if no MP3 was found.
        showNormal();
        getData();
    }

    public void getData() {
        getAudio();
    }

    /**
     * Sends the file as a multipart POST body parameter named file. The progress dialog shown in
     * onUseClick is dismissed in both onSuccess and onFailure.
     */
    public void startUploadMusicFile(NativeMusicEntity item) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(item.getFilePath()));
        // 360 * 1000 gives 360000, passed to HttpUtils as its timeout in milliseconds.
        HttpUtils httpUtils = new HttpUtils(360 * 1000);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://upload.example:8099/file/uploadFile?", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject dataJsonObject = new JSONObject(responseInfo.result);
                    // Expects a JSON body whose data array holds at least one object with a
                    // fileUrl string; a missing array, an empty array or a missing key throws,
                    // which lands in the catch below and shows a failure toast without finishing.
                    String fileUrl = dataJsonObject.optJSONArray("data").getJSONObject(0).getString("fileUrl");
                    // Four preference keys describe the selected track; the image key always gets
                    // the same fixed default URL.
                    sps.setPreferenceValue("selectedMusicUrl", fileUrl);
                    sps.setPreferenceValue("selectedMusicName", item.getFileName());
                    sps.setPreferenceValue("selectedMusicImageUrl", "https://assets.example/files/default_music_pic.png");
                    sps.setPreferenceValue("selectedMusicLength", item.getFileLength());
                    // The database record is stored under the saved user phone, or under an empty
                    // string when none is saved.
                    String userPhone = sps.getPreferenceValue("userPhone", "");
                    dbNativeHelper.insert(userPhone, fileUrl, item.getFileName(), item.getFileLength());
                    // Sends the close-page action as a broadcast to any registered receivers, then
                    // finishes this screen.
                    Intent intent = new Intent();
                    intent.setAction("com.quasarix.androidpeiyin.CLOSE_PAGE");
                    sendBroadcast(intent);
                    NativeMp3SelectActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(NativeMp3SelectActivity.this, "操作失败,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogMaker.dismissProgressDialog();
                // Shows the message string the HTTP library passes to onFailure.
                Toast.makeText(NativeMp3SelectActivity.this, s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.iv_left) {
            finish();
        } else if (vId == R.id.rl_left_back) {
            finish();
        }
    }


    public void showNormal() {
        recyclerView.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    /**
     * Hides the list and reveals the view with id loading, which serves as the empty state here.
     */
    public void showNoData() {
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }


    // 查询本地音乐库
    private void getAudio() {
        // Reads every audio row from the external media store in its default sort order. The
        // cursor starts before the first row, so moveToNext is called once per iteration. Each row
        // becomes a NativeMusicEntity with id and size as strings, duration formatted by
        // formatTime, and its name taken from the last segment of the DATA path.
        ContentResolver resolver = this.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        // 遍历媒体数据库
        if (cursor.getCount() > 0) {
            // 如果不为空
            for (int i = 0; i < cursor.getCount(); i++) {

                cursor.moveToNext();
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));//音乐id
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));//文件路径
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));//作者
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));//标题
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)); // 时长
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)); // 文件大小
                File file = new File(path);
                String fileName = file.getName(); //本地名
                NativeMusicEntity item = new NativeMusicEntity();
                item.setId(id + "");
                item.setFileName(toUtf8(fileName));
                item.setFileLength(formatTime(duration));
                item.setFileSize(size + "");
                item.setFilePath(path);
                // Only paths ending in mp3, compared case-insensitively, are kept; for example
                // song.MP3 is listed and song.wav is skipped.
                if (path.toLowerCase().endsWith("mp3")) {
                    items.add(item);
                }
            }
        }
        // The same items instance goes to the adapter, so later flag changes on its entries appear
        // after notifyDataSetChanged.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        cursor.close();
        if (this.items.size() > 0) {
            showNormal();
        } else {
            showNoData();
        }
        // The tips row is hidden whatever the query found.
        ll_tips.setVisibility(View.GONE);
    }


    /**
     * Encodes the string to UTF-8 bytes and decodes them with UTF-8 again, returning an equal
     * string; if the charset were rejected, the input is returned unchanged.
     */
    public String toUtf8(String str) {
        String result = null;
        try {
            result = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = str;
        }
        return result;
    }

    /**
     * Turns a duration in milliseconds into minutes and seconds, mm:ss.
     */
    public String formatTime(long time) {
        String min = time / (1000 * 60) + "";
        String sec = time % (1000 * 60) + "";
        // Minutes below 10 get a leading zero; 10 or more are left as they are, so 125 minutes
        // gives 125.
        if (min.length() < 2) {
            min = "0" + time / (1000 * 60) + "";
        } else {
            min = time / (1000 * 60) + "";
        }
        // The millisecond remainder within the minute is left-padded to five digits, so its first
        // two digits are the whole seconds.
        if (sec.length() == 4) {
            sec = "0" + (time % (1000 * 60)) + "";
        } else if (sec.length() == 3) {
            sec = "00" + (time % (1000 * 60)) + "";
        } else if (sec.length() == 2) {
            sec = "000" + (time % (1000 * 60)) + "";
        } else if (sec.length() == 1) {
            sec = "0000" + (time % (1000 * 60)) + "";
        }
        // Worked examples: 125000 ms gives minutes 2, padded to 02, and remainder 5000, padded to
        // 05000, yielding 02:05; a remainder of 45000 is already five digits and yields 45; a
        // remainder of 500 becomes 00500 and yields 00.
        return min + ":" + sec.trim().substring(0, 2);
    }
}
