/*
 * Shows one voice anchor's detail screen: it fetches that anchor's demo list using the id from the
 * launching intent, turns the JSON reply into an anchor card, a title row and one row per demo in
 * a single-column RecyclerView, and plays demo or emotion-style audio through one Mp3Player.
 * onCreate builds the player, binders and layout, then starts the request; doInBackground makes
 * the call for that request code, and onSuccess parses the reply into the shared items list and
 * the style-to-audio map. Click callbacks, player completion and onPause walk items to clear
 * playing flags, with demoEntity as the remembered demo. Choosing a demo or the anchor stores the
 * selection in SharedPreferences, broadcasts a close action and finishes.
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
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.adapter.multitype.MultiTypeAdapter;
import com.quasarix.androidpeiyin.service.Mp3Player;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.TimeUtils;
import com.quasarix.androidpeiyin.util.entity.DemoEntity;
import com.quasarix.androidpeiyin.util.entity.DemoZhuBoEntity;
import com.quasarix.androidpeiyin.util.entity.DemoZhuBoViewBinder;
import com.quasarix.androidpeiyin.util.entity.LoadingBean;
import com.quasarix.androidpeiyin.util.entity.LoadingEndBean;
import com.quasarix.androidpeiyin.util.entity.LoadingEndViewBinder;
import com.quasarix.androidpeiyin.util.entity.LoadingViewBinder;
import com.quasarix.androidpeiyin.util.entity.TitleFlagBean;
import com.quasarix.androidpeiyin.util.entity.TitleFlagViewBinder;
import com.quasarix.androidpeiyin.util.entity.ZhuBoDetailDemoViewBinder;
import com.quasarix.androidpeiyin.util.entity.ZhuBoEntity;
import com.quasarix.androidpeiyin.util.entity.ZhuBoQingXuEntity;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;
import com.quasarix.androidpeiyin.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhuBoDetailActivity extends BaseActivity implements View.OnClickListener {
    /** 在这里定义grid列数 */
    private static final int SPAN_COUNT = 1;
    /** 演示数据 */
    protected RecyclerView recyclerView;

    protected MultiTypeAdapter adapter;
    /**
     * Backing list shared by the adapter, the span lookup and every playing-flag loop; onSuccess
     * fills it in display order: anchor card, title row, then demos.
     */
    List<Object> items = new ArrayList<>();

    private TextView tv_base_title;
    private ImageView iv_left;
    private SharedPreferencesSettings sps;//本地存储封装类对象

    /**
     * Single player for both demo audio and emotion-style samples, created in onCreate and
     * released in onDestroy.
     */
    Mp3Player mp3Player;

    /**
     * The demo last passed to startPlayer or pausePlayer; completion, onPause and emotion
     * switching use its id to find the row whose playing flag to clear. It stays null until a demo
     * is first played or paused.
     */
    DemoEntity demoEntity = null;

    /**
     * Filled from the "zhuboId" intent extra in onCreate and sent by doInBackground as the query
     * key.
     */
    String zhuboId = "";

    /**
     * Maps a trimmed emotion-style name to its sample audio URL, with an empty name stored under
     * "default"; onChangeQingXuClick reads it with the same normalisation.
     */
    Map<String, String> zhuboQingXus= new HashMap<>();

    /**
     * The null check lets callbacks that fire before onCreate creates the player, or after it is
     * released, do nothing.
     */
    private void playMusic(String url) {
        if (mp3Player != null) {
            mp3Player.startPlay(url);
        }
    }

    private void pauseMusic() {
        if (mp3Player != null) {
            mp3Player.pausePlay();
        }
    }

    /**
     * Window.setStatusBarColor exists only from API 21, so older devices return early and rely on
     * StatusBarCompat below.
     */
    private void handleMaterialStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        // Translucent status must be cleared and system bar backgrounds enabled, or the color set
        // next is not drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE); // 这里更换自己需要的颜色
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhubo_detail_multi);

        // Registers this screen with the application object, which keeps a collection of open
        // activities.
        ZZApplication.getInstance().addActivity(this);

        // 设置AndroidL状态栏颜色
        handleMaterialStatusBar();
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        StatusBarCompat.changeToLightStatusBar(this);  // 状态字体图标颜色
        sps = new SharedPreferencesSettings(this);

        zhuboId = getIntent().getStringExtra("zhuboId");

        // The player is set up and given its completion listener before any list row can trigger
        // playback.
        mp3Player = new Mp3Player();
        mp3Player.onCreateInitPlayer();
        mp3Player.setMp3PlayerCallBackListener(new Mp3Player.Mp3PlayerCallBackListener() {
            @Override
            public void onCompletion() {
                // When a track ends, the row matching the remembered demo is marked not playing
                // and the whole list is redrawn; the try catches any exception from the walk so
                // the callback cannot throw.
                try {
                    //更新demoEntity的状态
                    for (Object item : items) {
                        if (item instanceof DemoEntity) {
                            if (((DemoEntity) item).getId() == demoEntity.getId()) {
                                ((DemoEntity) item).setPlaying(false);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tv_base_title= findViewById(R.id.tv_base_title);//标题控件
        tv_base_title.setText("详情");
        iv_left = findViewById(R.id.iv_left);//后退
        iv_left.setOnClickListener(this);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Each item class gets its own binder; the adapter picks the row layout by the runtime
        // class of each element in items.
        adapter = new MultiTypeAdapter();
        /*
         * register type and itemviewbinder.
         */
        ZhuBoDetailDemoViewBinder zhuBoDetailBinder = new ZhuBoDetailDemoViewBinder();
        zhuBoDetailBinder.setItemClickListener(new ZhuBoDetailDemoViewBinder.onItemClickListener() {

            @Override
            public void onUseClick(DemoEntity demoItem) {
                // The chosen demo text and every anchor field are written to preferences before
                // the close broadcast and finish(), so the values are stored by the time this
                // screen closes.
                sps.setPreferenceValue("selectedDemoText", demoItem.getMakeContent());
                sps.setPreferenceValue("selectedZhuBoId", demoItem.getZhuBoEntity().getId());
                sps.setPreferenceValue("selectedZhuBoVoice", demoItem.getZhuBoEntity().getZhuboVoice());
                sps.setPreferenceValue("selectedZhuBoName",demoItem.getZhuBoEntity().getZhuboName());
                sps.setPreferenceValue("selectedZhuBoImageUrl", demoItem.getZhuBoEntity().getZhuboImageUrl());
                sps.setPreferenceValue("selectedZhuBoIntro", demoItem.getZhuBoEntity().getZhuboIntro());
                sps.setPreferenceValue("selectedZhuBoMoraleStyle", demoItem.getZhuBoEntity().getZhuboMoraleStyle());
                sps.setPreferenceValue("selectedZhuBoFrom", demoItem.getZhuBoEntity().getZhuboFrom());
                sps.setPreferenceValue("selectedZhuBoMoraleStyleUrl", demoItem.getZhuBoEntity().getZhuboMoraleStyleUrl());
                sendCloseActivityBroadCast();//发送自定义的关闭页面的广播
                finish();
            }

            @Override
            public void onPlayerClick(DemoEntity demoEntity) {
                // Play and pause go through the activity methods so the other rows' flags and
                // demoEntity are updated together.
                startPlayer(demoEntity);
            }

            @Override
            public void onPauseClick(DemoEntity demoEntity) {
                pausePlayer(demoEntity);
            }

        });

        DemoZhuBoViewBinder demoZhuBoBinder = new DemoZhuBoViewBinder();
        demoZhuBoBinder.setItemClickListener(new DemoZhuBoViewBinder.onItemClickListener() {

            @Override
            public void onUseClick(DemoZhuBoEntity demoZhuBoItem) {
                // Same preference keys as choosing a demo, except selectedDemoText, which this
                // path does not write.
                sps.setPreferenceValue("selectedZhuBoId",demoZhuBoItem.getId());
                sps.setPreferenceValue("selectedZhuBoVoice",demoZhuBoItem.getZhuboVoice());
                sps.setPreferenceValue("selectedZhuBoName",demoZhuBoItem.getZhuboName());
                sps.setPreferenceValue("selectedZhuBoImageUrl",demoZhuBoItem.getZhuboImageUrl());
                sps.setPreferenceValue("selectedZhuBoIntro",demoZhuBoItem.getZhuboIntro());
                sps.setPreferenceValue("selectedZhuBoMoraleStyle",demoZhuBoItem.getZhuboMoraleStyle());
                sps.setPreferenceValue("selectedZhuBoFrom", demoZhuBoItem.getZhuboFrom());
                sps.setPreferenceValue("selectedZhuBoMoraleStyleUrl", demoZhuBoItem.getZhuboMoraleStyleUrl());
                sendCloseActivityBroadCast();//发送自定义的关闭页面的广播
                finish();
            }

            @Override
            public void onChangeQingXuClick(ZhuBoQingXuEntity zhuBoQingXuEntity) {
                // The style name is trimmed and an empty one becomes "default" to match the keys
                // built in onSuccess; for example " happy " looks up "happy" and "" looks up
                // "default".
                String zhuboMoraleStyle = zhuBoQingXuEntity.getZhuboMoraleStyle().trim();
                if (TextUtils.isEmpty(zhuboMoraleStyle)) {
                    zhuboMoraleStyle = "default";
                }
                String audioUrl = zhuboQingXus.get(zhuboMoraleStyle);
                playMusic(audioUrl);
                // Switching to a style sample stops the visible demo state: the remembered demo's
                // row is marked not playing and only that row is redrawn.
                if (demoEntity != null) {
                    int position = 0;
                    for (int index=0;index<items.size();index++) {
                        if ((items.get(index)) instanceof DemoEntity) {
                            if ((((DemoEntity) items.get(index)).getId() == demoEntity.getId())) {
                                ((DemoEntity) items.get(index)).setPlaying(false);
                                position = index;
                            }
                        }
                    }
                    // position stays 0 when no demo matches, in which case the first row, the
                    // anchor card, is the one redrawn.
                    adapter.notifyItemChanged(position);
                }
            }

        });

        /*
         * register type and itemviewbinder.
         */
        adapter.register(DemoEntity.class, zhuBoDetailBinder);
        adapter.register(TitleFlagBean.class, new TitleFlagViewBinder());
        adapter.register(DemoZhuBoEntity.class, demoZhuBoBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        // RecyclerViewNoBugGridLayoutManager is used as the grid manager here with SPAN_COUNT
        // columns.
        final GridLayoutManager manager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Loading and end-of-list rows take the full width (SPAN_COUNT); every other row
                // takes one column.
                Object item = items.get(position);
                if (item instanceof LoadingBean || item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        //加载等待框
        DialogMaker.showProgressDialog(this,  getResources().getString(R.string.text_load),false);
        // This request code is the one doInBackground and onSuccess switch on.
        request(SealHttpAction.REQUEST_CODE_GET_DEMO_BY_ZHUBO);
    }

    /**
     * 发送关闭页面的广播
     */
    public void sendCloseActivityBroadCast() {
        // Implicit broadcast carrying only the action string; any receiver registered for it is
        // notified.
        Intent intent = new Intent();
        intent.setAction("com.quasarix.androidpeiyin.CLOSE_PAGE");
        sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and clears the remembered demo's playing flag; the
        // try catches any exception from this, including when no demo has been played yet.
        try {
            pauseMusic();
            for (Object item : items) {
                if (item instanceof DemoEntity) {
                    if (((DemoEntity) item).getId() == demoEntity.getId()) {
                        ((DemoEntity) item).setPlaying(false);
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
        if(mp3Player!=null){
            mp3Player.onDestroyReleasePlayer();
        }
    }

    /**
     * Marks every other demo row as not playing and redraws; the clicked item's own flag is left
     * unchanged here, then it becomes demoEntity and its resultAudioUrl is played.
     */
    public void startPlayer(DemoEntity demoEntity) {
        if (demoEntity != null) {
            //更新其他的demoEntity的状态
            for (Object item : items) {
                if (item instanceof DemoEntity) {
                    if (((DemoEntity) item).getId() == demoEntity.getId()) {
                        continue;
                    }
                    ((DemoEntity) item).setPlaying(false);
                }
            }
            adapter.notifyDataSetChanged();
            //记住正在播放的demoentity
            this.demoEntity = demoEntity;
            playMusic(demoEntity.getResultAudioUrl());
        }
    }

    /**
     * Only redraws and remembers the demo before pausing; no playing flag is changed in this
     * method.
     */
    public void pausePlayer(DemoEntity demoEntity) {
        if (demoEntity != null) {
            adapter.notifyDataSetChanged();
            this.demoEntity = demoEntity;
            pauseMusic();
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_GET_DEMO_BY_ZHUBO: {
                return action.getPeiYinDemoListByZhuBoId(zhuboId);
            }
            default:
                return null;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        // The dialog is dismissed before this check, so an empty result still clears the loading
        // state.
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_GET_DEMO_BY_ZHUBO: {
                // Replies are checked by their "code" field; Android's getString converts a
                // numeric 200 to "200", so both forms pass, and any other code leaves the list
                // empty.
                String data = (String) result;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String code = jsonObject.getString("code");
                    if (!"200".equals(code)) {
                        //表示接口数据请求失败
                        return;
                    }
                    jsonObject = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    // Each list element is a demo with its anchor nested under "tblPeiyinZhubo"; a
                    // missing required key throws JSONException and jumps to the outer catch,
                    // skipping setItems and the refresh.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        int id = jsonObject.getInt("id");
                        int zhuboId = jsonObject.getInt("zhuboId");
                        String resultAudioUrl = jsonObject.getString("resultAudioUrl");
                        int isEnable = jsonObject.getInt("isEnable");
                        String remark=jsonObject.getString("remark");
                        String reserve=jsonObject.getString("reserve");
                        int demoClassId =jsonObject.getInt("demoClassId");
                        String makeContent=jsonObject.getString("makeContent");
                        String createTime=jsonObject.getString("createTime");
                        //时间戳需要转换为时间字符串
                        String time= TimeUtils.timeStamp2Date(createTime,null);
                        DemoEntity demoItem = new DemoEntity();//演示实体
                        demoItem.setId(id);
                        demoItem.setZhuboId(String.valueOf(zhuboId));
                        demoItem.setResultAudioUrl(resultAudioUrl);
                        demoItem.setIsEnable(isEnable);
                        demoItem.setRemark(remark);
                        demoItem.setReserve(reserve);
                        demoItem.setDemoClassId(demoClassId);
                        demoItem.setMakeContent(makeContent);
                        demoItem.setCreateTime(time);

                        // jsonObject is reused to hold the nested anchor object, so the rest of
                        // this pass reads anchor fields, not demo fields.
                        jsonObject = jsonObject.getJSONObject("tblPeiyinZhubo");
                        int zId = jsonObject.getInt("id");
                        String zhuboFrom  = jsonObject.getString("zhuboFrom");
                        String zhuboName = jsonObject.getString("zhuboName");
                        String zhuboIntro= jsonObject.getString("zhuboIntro");
                        String zhuboVoice = jsonObject.getString("zhuboVoice");
                        int peiyinClassId = jsonObject.getInt("peiyinClassId");
                        String zhuboImageUrl = jsonObject.getString("zhuboImageUrl");
                        String zhuboSupportLanguage = jsonObject.getString("zhuboSupportLanguage");
                        int isZEnable = jsonObject.getInt("isEnable");
                        String zhuboPingzhi = jsonObject.getString("zhuboPingzhi");
                        String zRemark = jsonObject.getString("remark");
                        String zReserve = jsonObject.getString("reserve");
                        int zhuboGender = jsonObject.getInt("zhuboGender");
                        String zhuboMoraleStyle = jsonObject.getString("zhuboMoraleStyle");
                        int isVipFeatured = jsonObject.getInt("isVipFeatured");

                        int peiyinSort = jsonObject.getInt("peiyinSort");

                        // Stays empty when the style array is missing or fails to parse, because
                        // the inner catch swallows that error without stopping the demo.
                        String moraleStyleUrl = "";
                        try {
                            // The map is cleared for every list element, so after the loop it
                            // holds only the styles of the last element's anchor; when that array
                            // is missing it ends empty.
                            zhuboQingXus.clear();
                            JSONArray styleArray = jsonObject.getJSONArray("tblPeiYinZhuboMoraleStyleDemos");
                            // This keeps the raw JSON text of the whole style array, not a single
                            // address. It is set on the ZhuBoEntity attached to each demo and on
                            // the anchor card item.
                            moraleStyleUrl = styleArray.toString();
                            for (int j = 0; j < styleArray.length(); j++) {
                                JSONObject styleObject = styleArray.getJSONObject(j);
                                String audioUrl = styleObject.getString("resultAudioUrl");
                                String zhuboMStyle = styleObject.getString("zhuboMoraleStyle");
                                zhuboMStyle = zhuboMStyle.trim();
                                if (TextUtils.isEmpty(zhuboMStyle)) {
                                    zhuboMStyle = "default";
                                }
                                // A repeated style name overwrites the earlier URL, so the last
                                // occurrence in the array wins.
                                zhuboQingXus.put(zhuboMStyle, audioUrl);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // ZhuBoEntity is attached to the demo so that choosing the demo can copy
                        // anchor fields into preferences.
                        ZhuBoEntity zhuBoEntity = new ZhuBoEntity();
                        zhuBoEntity.setId(zId);
                        zhuBoEntity.setZhuboFrom(zhuboFrom);
                        zhuBoEntity.setZhuboName(zhuboName);
                        zhuBoEntity.setZhuboIntro(zhuboIntro);
                        zhuBoEntity.setZhuboVoice(zhuboVoice);
                        zhuBoEntity.setPeiyinClassId(peiyinClassId);
                        zhuBoEntity.setZhuboImageUrl(zhuboImageUrl);
                        zhuBoEntity.setZhuboSupportLanguage(zhuboSupportLanguage);
                        zhuBoEntity.setIsEnable(isZEnable);
                        zhuBoEntity.setZhuboPingzhi(zhuboPingzhi);
                        zhuBoEntity.setRemark(zRemark);
                        zhuBoEntity.setReserve(zReserve);
                        zhuBoEntity.setZhuboGender(zhuboGender);
                        zhuBoEntity.setZhuboMoraleStyle(zhuboMoraleStyle);
                        zhuBoEntity.setIsVipFeatured(isVipFeatured);
                        zhuBoEntity.setPeiyinSort(peiyinSort);
                        zhuBoEntity.setZhuboMoraleStyleUrl(moraleStyleUrl);

                        // DemoZhuBoEntity carries the same anchor fields for the header card bound
                        // by DemoZhuBoViewBinder.
                        DemoZhuBoEntity demoZhuBoItem = new DemoZhuBoEntity();
                        demoZhuBoItem.setId(zId);
                        demoZhuBoItem.setZhuboFrom(zhuboFrom);
                        demoZhuBoItem.setZhuboName(zhuboName);
                        demoZhuBoItem.setZhuboIntro(zhuboIntro);
                        demoZhuBoItem.setZhuboVoice(zhuboVoice);
                        demoZhuBoItem.setPeiyinClassId(peiyinClassId);
                        demoZhuBoItem.setZhuboImageUrl(zhuboImageUrl);
                        demoZhuBoItem.setZhuboSupportLanguage(zhuboSupportLanguage);
                        demoZhuBoItem.setIsEnable(isZEnable);
                        demoZhuBoItem.setZhuboPingzhi(zhuboPingzhi);
                        demoZhuBoItem.setRemark(zRemark);
                        demoZhuBoItem.setReserve(zReserve);
                        demoZhuBoItem.setZhuboGender(zhuboGender);
                        demoZhuBoItem.setZhuboMoraleStyle(zhuboMoraleStyle);
                        demoZhuBoItem.setIsVipFeatured(isVipFeatured);
                        demoZhuBoItem.setPeiyinSort(peiyinSort);
                        demoZhuBoItem.setZhuboMoraleStyleUrl(moraleStyleUrl);

                        //这里由于只有一个主播了，加对应的主播信息
                        if (items.size() == 0) {
                            items.add(demoZhuBoItem);
                            TitleFlagBean titleFlagBean = new TitleFlagBean();
                            items.add(titleFlagBean);
                        }
                        demoItem.setZhuBoEntity(zhuBoEntity);
                        items.add(demoItem);
                    }

                    // The adapter receives the filled list and is redrawn once, after every
                    // element has been parsed.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Failure only closes the loading dialog; the list stays as it was and no retry is made.
        DialogMaker.dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener; any other id is ignored.
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }
}
