/*
 * Lists the voice presenters collected by the user whose phone number is stored under userPhone,
 * read from a local database; each row's audio sample can be played or paused through one shared
 * Mp3Player, and a chosen presenter can be saved to preferences. onCreate builds the player, the
 * adapter with its three binders and a one-column grid, then calls getData to fill items. The
 * shared items list is both the adapter's data and the list scanned to reset playing flags, with
 * rows matched by their reserve URL. zhuboEntity holds the last row played or paused, which the
 * completion callback and onPause use to find the row to reset.
 */
package com.quasarix.androidpeiyin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.adapter.multitype.MultiTypeAdapter;
import com.quasarix.androidpeiyin.service.Mp3Player;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.entity.CollectEntity;
import com.quasarix.androidpeiyin.util.entity.LoadingBean;
import com.quasarix.androidpeiyin.util.entity.LoadingEndBean;
import com.quasarix.androidpeiyin.util.entity.LoadingEndViewBinder;
import com.quasarix.androidpeiyin.util.entity.LoadingViewBinder;
import com.quasarix.androidpeiyin.util.entity.ZhuBoEntity;
import com.quasarix.androidpeiyin.util.entity.ZhuBoViewBinder;
import com.quasarix.androidpeiyin.util.local.DBCollectHelper;
import com.quasarix.androidpeiyin.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏主播
 * <p>
 */

public class ZhuBoCollectActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    /**
     * Local collection store, queried by phone number in getData.
     */
    private DBCollectHelper dbHelper;
    /**
     * Preference store, read for userPhone and written with the selected presenter's fields.
     */
    private SharedPreferencesSettings sps;
    /**
     * Empty-state view, shown by showNoData in place of the list.
     */
    private View layout_nodate;

    protected MultiTypeAdapter adapter;
    protected RecyclerView recyclerView;
    /**
     * One span makes the grid a single column, and every row takes the full width.
     */
    private static final int SPAN_COUNT = 1;

    /**
     * Shared by the adapter, the span lookup and every loop that resets playing flags, so it must
     * stay the same list the adapter was given.
     */
    List<Object> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_collect_zhubos);
        handleMaterialStatusBar();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(ZhuBoCollectActivity.this);
        dbHelper = new DBCollectHelper(ZhuBoCollectActivity.this);
        // The player is created and initialised before any row exists, so it is ready when the
        // first row is tapped.
        mp3Player = new Mp3Player();
        mp3Player.onCreateInitPlayer();
        // When a clip finishes, the flag of the row that was playing is cleared so its button
        // returns to the idle state.
        mp3Player.setMp3PlayerCallBackListener(
                new Mp3Player.Mp3PlayerCallBackListener() {
                    @Override
                    public void onCompletion() {
                        // Rows are matched by reserve, the URL last passed to playMusic.
                        // zhuboEntity is set before any playback starts.
                        try {
                            for (Object item : items) {
                                if (item instanceof ZhuBoEntity) {
                                    if (TextUtils.equals(((ZhuBoEntity) item).getReserve(), zhuboEntity.getReserve())) {
                                        ((ZhuBoEntity) item).setPlaying(false);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        layout_nodate = findViewById(R.id.layout_nodate);
        tv_base_title = findViewById(R.id.tv_base_title);
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();
        ZhuBoViewBinder zhuBoViewBinder = new ZhuBoViewBinder();
        zhuBoViewBinder.setItemClickListener(new ZhuBoViewBinder.onItemClickListener() {
            @Override
            public void onUseClick(ZhuBoEntity zhuBoEntity) {
                // Each field is saved under its own selectedZhuBo key, and the id is stored as an
                // int through intValue.
                sps.setPreferenceValue("selectedZhuBoId", zhuBoEntity.getId().intValue());
                sps.setPreferenceValue("selectedZhuBoVoice", zhuBoEntity.getZhuboVoice());
                sps.setPreferenceValue("selectedZhuBoName", zhuBoEntity.getZhuboName());
                sps.setPreferenceValue("selectedZhuBoImageUrl", zhuBoEntity.getZhuboImageUrl());
                sps.setPreferenceValue("selectedZhuBoIntro", zhuBoEntity.getZhuboIntro());
                sps.setPreferenceValue("selectedZhuBoMoraleStyle", zhuBoEntity.getZhuboMoraleStyle());
                sps.setPreferenceValue("selectedZhuBoFrom", zhuBoEntity.getZhuboFrom());
                sps.setPreferenceValue("selectedZhuBoMoraleStyleUrl", zhuBoEntity.getZhuboMoraleStyleUrl());
                // A CLOSE_PAGE broadcast goes out before this screen finishes, so any receiver
                // registered for that action can close as well.
                Intent intent = new Intent();
                intent.setAction("com.quasarix.androidpeiyin.CLOSE_PAGE");
                sendBroadcast(intent);
                finish();
            }

            @Override
            public void onPlayerClick(ZhuBoEntity zhuBoEntity) {
                startPlayer(zhuBoEntity);
            }

            @Override
            public void onPauseClick(ZhuBoEntity zhuBoEntity) {
                pausePlayer(zhuBoEntity);
            }
        });
        // One binder is registered per item class, and the adapter picks each row's view by the
        // runtime class of the item.
        adapter.register(ZhuBoEntity.class, zhuBoViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        GridLayoutManager manager = new RecyclerViewNoBugGridLayoutManager(ZhuBoCollectActivity.this, SPAN_COUNT);
        // Every branch returns SPAN_COUNT, so loading, end and presenter rows each fill a whole
        // row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);
                if (item instanceof LoadingBean) {
                    return SPAN_COUNT;
                } else if (item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                }
                return SPAN_COUNT;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // getData runs last because it needs both the adapter and the empty-state view to be in
        // place.
        getData();
    }

    private void handleMaterialStatusBar() {
        // Window.setStatusBarColor needs API 21, so on older versions the window is left
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
    }

    /**
     * Stays null until a row's play or pause is first tapped.
     */
    ZhuBoEntity zhuboEntity = null;
    Mp3Player mp3Player;

    // 播放音频文件
    private void playMusic(String fileUrl) {
        // playMusic and pauseMusic do nothing if there is no player.
        if (mp3Player != null) {
            mp3Player.startPlay(fileUrl);
        }
    }

    // 暂停播放音频文件
    private void pauseMusic() {
        if (mp3Player != null) {
            mp3Player.pausePlay();
        }
    }

    public void startPlayer(ZhuBoEntity zhuBoEntity) {
        if (zhuBoEntity != null) {
            // Remembered so the completion callback and onPause can find this row later.
            zhuboEntity = zhuBoEntity;
            // Every other row's flag is cleared; for example, with rows whose reserves are A, B
            // and C, tapping B clears A and C and leaves B as the view binder set it.
            for (Object item : items) {
                if (item instanceof ZhuBoEntity) {
                    if (TextUtils.equals(((ZhuBoEntity) item).getReserve(), zhuBoEntity.getReserve())) {
                        continue;
                    }
                    ((ZhuBoEntity) item).setPlaying(false);
                }
            }
            // The redraw comes before playback, so the cleared flags show even if starting
            // playback throws.
            adapter.notifyDataSetChanged();
            try {
                // The reserve field holds the audio URL, which getData copies from the stored
                // remark1.
                playMusic(zhuBoEntity.getReserve());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pausePlayer(ZhuBoEntity zhuBoEntity) {
        if (zhuBoEntity != null) {
            // Only redraws the rows; no flag is changed here, and the paused row becomes
            // zhuboEntity so later resets target it.
            adapter.notifyDataSetChanged();
            zhuboEntity = zhuBoEntity;
            try {
                pauseMusic();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Playback stops whenever the screen leaves the foreground, and the matching row's
            // flag is then cleared.
            pauseMusic();
            for (Object item : items) {
                if (item instanceof ZhuBoEntity) {
                    // If no row has been played or paused yet, zhuboEntity is null, and the catch
                    // below takes the exception from this dereference.
                    if (TextUtils.equals(((ZhuBoEntity) item).getReserve(), zhuboEntity.getReserve())) {
                        ((ZhuBoEntity) item).setPlaying(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mp3Player != null) {
            // The player is released only when the activity is destroyed, so it lives across pause
            // and resume.
            mp3Player.onDestroyReleasePlayer();
        }
    }

    public void getData() {
        // Cleared first so a repeated call rebuilds the list instead of appending duplicates.
        items.clear();
        // When no phone is stored, the lookup runs with an empty string.
        String userPhone = sps.getPreferenceValue("userPhone", "");
        List<CollectEntity> listCollectZhubos = dbHelper.getCollectsByPhone(userPhone);
        for (CollectEntity item : listCollectZhubos) {
            ZhuBoEntity resultBean = new ZhuBoEntity();
            // zhuboId is stored as text and must parse as an int; a non-numeric value throws here,
            // and nothing in this method catches it.
            resultBean.setId(Integer.parseInt(item.getZhuboId()));
            resultBean.setZhuboVoice(item.getZhuboVoice());
            resultBean.setZhuboName(item.getZhuboName());
            resultBean.setZhuboImageUrl(item.getZhuboImageUrl());
            resultBean.setZhuboIntro(item.getZhuboIntro());
            // The stored remark columns map as remark1 to the audio URL, remark2 to the morale
            // style, remark3 to the source and remark4 to the morale style URL.
            resultBean.setReserve(item.getRemark1());
            resultBean.setZhuboFrom(item.getRemark3());
            resultBean.setZhuboMoraleStyle(item.getRemark2());
            resultBean.setZhuboMoraleStyleUrl(item.getRemark4());
            items.add(resultBean);
        }
        // The adapter is handed the items list itself, the same list the flag-reset loops walk.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        // An empty collection hides the list and shows the empty-state view instead.
        if (items.size() > 0) {
            showNormal();
        } else {
            showNoData();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // The arrow and the area around it both close the screen.
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void showNormal() {
        layout_nodate.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void showNoData() {
        layout_nodate.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
}
