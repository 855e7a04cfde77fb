/*
 * A fragment that loads a list of demo entries for one class type, plays or pauses each entry's
 * audio through one shared Mp3Player, and saves a chosen entry into shared preferences before
 * closing its activity. initView builds the player, the adapter with its three row binders and the
 * click handlers; initData calls getData, which shows a progress dialog and issues request 85.
 * doInBackground fetches the list for that code, and onSuccess parses the JSON into DemoEntity
 * rows, each with a nested ZhuBoEntity and an optional MusicEntity, and appends them to items. The
 * items list, the player and the last-touched demoEntity are shared by the click handlers, the
 * completion callback and the lifecycle hooks, which pause audio and clear the playing flag;
 * onDestroy releases the player.
 */
package com.quasarix.androidpeiyin.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.adapter.multitype.MultiTypeAdapter;
import com.quasarix.androidpeiyin.service.Mp3Player;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.TimeUtils;
import com.quasarix.androidpeiyin.util.entity.DemoEntity;
import com.quasarix.androidpeiyin.util.entity.DemoViewBinder;
import com.quasarix.androidpeiyin.util.entity.LoadingBean;
import com.quasarix.androidpeiyin.util.entity.LoadingEndBean;
import com.quasarix.androidpeiyin.util.entity.LoadingEndViewBinder;
import com.quasarix.androidpeiyin.util.entity.LoadingViewBinder;
import com.quasarix.androidpeiyin.util.entity.MusicEntity;
import com.quasarix.androidpeiyin.util.entity.ZhuBoEntity;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;
import com.quasarix.androidpeiyin.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Demo DemoFragment
 */

public class DemoFragment extends BaseAsyncLazyFragment {

    protected RecyclerView recyclerView;
    /**
     * Created in initView; the play, pause, lifecycle and completion handlers all call
     * notifyDataSetChanged on it, so they depend on initView having already run.
     */
    protected MultiTypeAdapter adapter;
    /**
     * Grid column count; with 1 the grid is laid out as a single-column list.
     */
    private static final int SPAN_COUNT = 1;
    /**
     * Backing list handed to the adapter through setItems and read by position in the span lookup;
     * onSuccess appends parsed rows to it without clearing it first.
     */
    List<Object> items = new ArrayList<>();
    private SharedPreferencesSettings sps;

    /**
     * Read from the "type" argument in initView and passed as the class id for request 85.
     */
    String type;

    /**
     * One player shared by all rows, so starting another row's audio goes through the same
     * instance.
     */
    Mp3Player mp3Player;

    /**
     * Last entry passed to startPlayer or pausePlayer; the lifecycle hooks and the completion
     * callback find the row to reset by matching this entry's id.
     */
    DemoEntity demoEntity = null;

    /**
     * 启动音频播放器
     * @param url
     */
    private void playMusic(final String url) {
        // The null check covers calls made before initView has created the player.
        if(mp3Player != null){
            mp3Player.startPlay(url);
        }
    }

    /**
     * 暂停音频播放器
     */
    private void pauseMusic() {
        if(mp3Player != null){
            mp3Player.pausePlay();
        }
    }

    /**
     * Get a instance  from param
     *
     * @return DemoFragment
     */
    public static Fragment newInstance(String type) {
        Fragment f = new DemoFragment();
        Bundle args = new Bundle();
        // Concatenating with "" stores a null type as the text "null" instead of a null value.
        args.putString("type", type + "");
        f.setArguments(args);
        return f;
    }

    /**
     * 开始播放
     * @param demoEntity
     */
    public void startPlayer(DemoEntity demoEntity) {
        if(demoEntity != null){

            // Clears the playing flag on every other demo row so that at most the chosen row shows
            // as playing; the chosen row's own flag is not touched here.
            for (Object item : items) {
                if (item instanceof DemoEntity) {
                    if(((DemoEntity) item).getId() != demoEntity.getId()){
                        ((DemoEntity) item).setPlaying(false);
                    }
                }
            }

            // Redraws the whole list so the cleared flags show on screen before playback starts.
            adapter.notifyDataSetChanged();

            this.demoEntity = demoEntity;

            // Any exception from the player is printed and swallowed, so a bad URL does not crash
            // the click handler.
            try {

                playMusic(demoEntity.getResultAudioUrl());

            }catch(Exception e){
                e.printStackTrace();
            }


        }
    }

    /**
     * 暂停播放
     * @param demoEntity
     */
    public void pausePlayer(DemoEntity demoEntity){
        if(demoEntity != null){

            // Unlike startPlayer, no row flags are changed here; the list is redrawn and the
            // player paused.
            adapter.notifyDataSetChanged();

            this.demoEntity = demoEntity;

            try {
                pauseMusic();
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the fragment stops being visible to the user, audio is paused and the row matching
        // the last played entry is reset, so sound does not continue behind another page.
        if (!isVisibleToUser) {
            try {

                pauseMusic();

                for (Object item : items) {
                    if (item instanceof DemoEntity) {
                        // Only the row whose id equals the remembered entry's id is reset, because
                        // only that one can have been set to playing through startPlayer.
                        if(((DemoEntity) item).getId() == demoEntity.getId()){
                            ((DemoEntity) item).setPlaying(false);
                        }
                    }
                }

                adapter.notifyDataSetChanged();

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fragment can be resumed while not the visible one; in that case the same
        // pause-and-reset as in setUserVisibleHint is applied.
        if(!getUserVisibleHint()) {
            try {

                pauseMusic();

                for (Object item : items) {
                    if (item instanceof DemoEntity) {
                        if(((DemoEntity) item).getId() == demoEntity.getId()){
                            ((DemoEntity) item).setPlaying(false);
                        }
                    }
                }

                adapter.notifyDataSetChanged();

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {

            // Leaving the foreground always pauses audio and resets the remembered row, whatever
            // the visibility hint says.
            pauseMusic();

            for (Object item : items) {
                if (item instanceof DemoEntity) {
                    if(((DemoEntity) item).getId() == demoEntity.getId()){
                        ((DemoEntity) item).setPlaying(false);
                    }
                }
            }

            adapter.notifyDataSetChanged();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the player's resources once, at destruction; the fragment does not create
        // another player after this.
        if(mp3Player != null){
            mp3Player.onDestroyReleasePlayer();
        }

    }

    @Override
    protected void initView() {

        // The player is created and initialised before its callback is attached and before any row
        // can be clicked.
        mp3Player = new Mp3Player();
        mp3Player.onCreateInitPlayer();

        // When a track finishes on its own, the row matching the remembered entry is reset so its
        // button returns to the idle state.
        mp3Player.setMp3PlayerCallBackListener(new Mp3Player.Mp3PlayerCallBackListener() {
            @Override
            public void onCompletion() {
                try {

                    for (Object item : items) {
                        if (item instanceof DemoEntity) {
                            if(((DemoEntity) item).getId() == demoEntity.getId()){
                                ((DemoEntity) item).setPlaying(false);
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();


                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        // 实例化本地存储
        sps = new SharedPreferencesSettings(getActivity());

        // Arguments come from newInstance; without them type stays null.
        Bundle bundle = getArguments();
        if(null != bundle) {
            type = bundle.getString("type");
        }

        recyclerView = findView(R.id.recycler_view);
        // Row changes do not resize the RecyclerView itself, so it can skip a full relayout on
        // updates.
        recyclerView.setHasFixedSize(true);

        adapter = new MultiTypeAdapter();
        DemoViewBinder demoViewBinder = new DemoViewBinder();

        // The binder reports three clicks per row: choose the demo, start its audio, or pause it.
        demoViewBinder.setItemClickListener(new DemoViewBinder.onItemClickListener() {
            @Override
            public void onUseClick(DemoEntity demoEntity) {

                // The chosen demo's text and its ZhuBo fields are written under the selected* keys
                // so they remain after this activity is closed.
                sps.setPreferenceValue("selectedDemoText", demoEntity.getMakeContent());

                sps.setPreferenceValue("selectedZhuBoId", demoEntity.getZhuBoEntity().getId().intValue());

                sps.setPreferenceValue("selectedZhuBoVoice", demoEntity.getZhuBoEntity().getZhuboVoice());

                sps.setPreferenceValue("selectedZhuBoName", demoEntity.getZhuBoEntity().getZhuboName());

                sps.setPreferenceValue("selectedZhuBoImageUrl", demoEntity.getZhuBoEntity().getZhuboImageUrl());

                sps.setPreferenceValue("selectedZhuBoIntro", demoEntity.getZhuBoEntity().getZhuboIntro());

                sps.setPreferenceValue("selectedZhuBoMoraleStyle", demoEntity.getZhuBoEntity().getZhuboMoraleStyle());

                sps.setPreferenceValue("selectedZhuBoFrom", demoEntity.getZhuBoEntity().getZhuboFrom());

                sps.setPreferenceValue("selectedZhuBoMoraleStyleUrl", demoEntity.getZhuBoEntity().getZhuboMoraleStyleUrl());

                MusicEntity musicEntity = demoEntity.getMusicEntity();

                // Without a music entity the four music keys are overwritten with empty strings,
                // so values from an earlier choice are not left behind.
                if (musicEntity != null) {
                    sps.setPreferenceValue("selectedMusicUrl",musicEntity.getMusicUrl());
                    sps.setPreferenceValue("selectedMusicName",musicEntity.getMusicName());
                    sps.setPreferenceValue("selectedMusicImageUrl",musicEntity.getMusicImage());
                    sps.setPreferenceValue("selectedMusicLength",musicEntity.getMusicLength());
                }else{
                    sps.setPreferenceValue("selectedMusicUrl","");
                    sps.setPreferenceValue("selectedMusicName","");
                    sps.setPreferenceValue("selectedMusicImageUrl","");
                    sps.setPreferenceValue("selectedMusicLength","");
                }

                // Closing the activity ends the choose flow right after the preferences are
                // written.
                getActivity().finish();
            }

            @Override
            public void onPlayerClick(DemoEntity demoEntity) {

                startPlayer(demoEntity);

            }

            @Override
            public void onPauseClick(DemoEntity demoEntity) {

                pausePlayer(demoEntity);

            }
        });

        // Each item class is mapped to its binder, so items may hold demo rows, a loading row and
        // an end-of-list row.
        adapter.register(DemoEntity.class, demoViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        final RecyclerViewNoBugGridLayoutManager gridLayoutManager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);
        // Loading and end rows take SPAN_COUNT columns and demo rows take 1; with SPAN_COUNT equal
        // to 1 both branches give 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(final int position) {
                final Object item = items.get(position);
                if (item instanceof LoadingBean || item instanceof LoadingEndBean ) {
                    return SPAN_COUNT;
                }
                return 1;
            }
        });

        // The layout manager must be set before the adapter so the lookup above is in place when
        // rows are first measured.
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

    }




    @Override
    protected void initData() {
        // Loading starts here by reusing getData, which is also the public way to reload.
        getData();
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Request code 85 ties together getData, this method and onSuccess; any other code returns
        // null, which onSuccess ignores.
        switch (requestCode) {
            case 85: {
                return action.getPeiYinDemoListByClassId2(type);
            }
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The dialog from getData is dismissed first so it closes even when the result is null or
        // unparseable.
        DialogMaker.dismissProgressDialog();
        if (result == null)
            return;
        switch (requestCode) {
            case 85: {
                // The result of request 85 is treated as a JSON string; a non-string result throws
                // here and is caught below.
                String resultstr = (String) result;
                try {
                    // 解析返回数据
                    JSONObject contentjson = new JSONObject(resultstr);
                    String code = contentjson.getString("code");
                    // 判断返回码，是200表示成功
                    if (code.equals("200")) {
                        JSONArray dataArray = contentjson.getJSONArray("data");
                        // Each array element becomes one DemoEntity; the fields read with getInt
                        // and getString are required, and a missing one throws to the outer catch.
                        for(int i=0;i<dataArray.length();i++){
                            JSONObject demoJson = dataArray.getJSONObject(i);
                            int demoId = demoJson.getInt("id");
                            int zhuboId = demoJson.getInt("zhuboId");
                            String resultAudioUrl = demoJson.getString("resultAudioUrl");
                            int isEnable = demoJson.getInt("isEnable");
                            String remark = demoJson.getString("remark");
                            String reserve = demoJson.getString("reserve");
                            int demoClassId = demoJson.getInt("demoClassId");
                            String makeContent = demoJson.getString("makeContent");
                            // The raw createTime value is converted by TimeUtils.timeStamp2Date
                            // with a null second argument, and the resulting text is stored.
                            String createTime = TimeUtils.timeStamp2Date(demoJson.getString("createTime"), null);


                            // 示例信息
                            DemoEntity demoEntity = new DemoEntity();
                            demoEntity.setId(demoId);
                            // The numeric zhuboId is stored as text, for example 12 becomes "12".
                            demoEntity.setZhuboId(String.valueOf(zhuboId));
                            demoEntity.setResultAudioUrl(resultAudioUrl);
                            demoEntity.setIsEnable(isEnable);
                            demoEntity.setRemark(remark);
                            demoEntity.setReserve(reserve);
                            demoEntity.setDemoClassId(demoClassId);
                            demoEntity.setMakeContent(makeContent);
                            demoEntity.setCreateTime(createTime);

                            // 解析主播信息
                            JSONObject tblPeiyinZhuboJson = demoJson.getJSONObject("tblPeiyinZhubo");
                            int zhuboPK = tblPeiyinZhuboJson.getInt("id");
                            String zhuboFrom = tblPeiyinZhuboJson.getString("zhuboFrom");
                            String zhuboName = tblPeiyinZhuboJson.getString("zhuboName");
                            String zhuboIntro = tblPeiyinZhuboJson.getString("zhuboIntro");
                            String zhuboVoice = tblPeiyinZhuboJson.getString("zhuboVoice");
                            int peiyinClassId = tblPeiyinZhuboJson.getInt("peiyinClassId");
                            String zhuboImageUrl = tblPeiyinZhuboJson.getString("zhuboImageUrl");
                            String zhuboSupportLanguage = tblPeiyinZhuboJson.getString("zhuboSupportLanguage");
                            int isEnablePeiyin = tblPeiyinZhuboJson.getInt("isEnable");
                            String zhuboPingzhi = tblPeiyinZhuboJson.getString("zhuboPingzhi");
                            String remarkParentPeiyin = tblPeiyinZhuboJson.getString("remark");
                            String reservePeiyin = tblPeiyinZhuboJson.getString("reserve");
                            int zhuboGender = tblPeiyinZhuboJson.getInt("zhuboGender");
                            String zhuboMoraleStyle = tblPeiyinZhuboJson.getString("zhuboMoraleStyle");
                            int isVipFeatured = tblPeiyinZhuboJson.getInt("isVipFeatured");
                            int peiyinSort = tblPeiyinZhuboJson.getInt("peiyinSort");

                            // Defaults to empty; when the array is present its JSON text is stored
                            // unchanged, for example an empty array becomes "[]".
                            String zhuboMoraleStyleUrl = "";
                            try {
                                JSONArray moraleStyleDemos = tblPeiyinZhuboJson.getJSONArray("tblPeiYinZhuboMoraleStyleDemos");
                                zhuboMoraleStyleUrl = moraleStyleDemos.toString();
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            // 赋值
                            ZhuBoEntity zhuBoEntity = new ZhuBoEntity();
                            zhuBoEntity.setId(zhuboPK);
                            zhuBoEntity.setZhuboFrom(zhuboFrom);
                            zhuBoEntity.setZhuboName(zhuboName);
                            zhuBoEntity.setZhuboIntro(zhuboIntro);
                            zhuBoEntity.setZhuboVoice(zhuboVoice);
                            zhuBoEntity.setPeiyinClassId(peiyinClassId);
                            zhuBoEntity.setZhuboImageUrl(zhuboImageUrl);
                            zhuBoEntity.setZhuboSupportLanguage(zhuboSupportLanguage);
                            zhuBoEntity.setIsEnable(isEnablePeiyin);
                            zhuBoEntity.setZhuboPingzhi(zhuboPingzhi);
                            zhuBoEntity.setRemark(remarkParentPeiyin);
                            zhuBoEntity.setReserve(reservePeiyin);
                            zhuBoEntity.setZhuboGender(zhuboGender);
                            zhuBoEntity.setZhuboMoraleStyle(zhuboMoraleStyle);
                            zhuBoEntity.setIsVipFeatured(isVipFeatured);
                            zhuBoEntity.setPeiyinSort(peiyinSort);
                            zhuBoEntity.setZhuboMoraleStyleUrl(zhuboMoraleStyleUrl);

                            demoEntity.setZhuBoEntity(zhuBoEntity);

                            // 解析音乐信息
                            try{

                                // Music is optional: a missing or non-object tblPeiyinMusic makes
                                // getJSONObject throw, the catch below logs it, and the demo is
                                // kept with no music entity.
                                JSONObject tblPeiyinMusicJSON = demoJson.getJSONObject("tblPeiyinMusic");
                                if(tblPeiyinMusicJSON != null){
                                    int musicPK = tblPeiyinMusicJSON.getInt("id");
                                    String musicName = tblPeiyinMusicJSON.getString("musicName");
                                    String musicImage = tblPeiyinMusicJSON.getString("musicImage");
                                    String musicUrl = tblPeiyinMusicJSON.getString("musicUrl");
                                    String musicLength = tblPeiyinMusicJSON.getString("musicLength");
                                    int musicTypeId = tblPeiyinMusicJSON.getInt("musicTypeId");
                                    int isEnableMusic = tblPeiyinMusicJSON.getInt("isEnable");
                                    String remarkParentMusic = tblPeiyinMusicJSON.getString("remark");
                                    String reserveParentMusic = tblPeiyinMusicJSON.getString("reserve");
                                    int isVipFeaturedParentMusic = tblPeiyinMusicJSON.getInt("isVipFeatured");
                                    int peiyinSortParentMusic = tblPeiyinMusicJSON.getInt("peiyinSort");

                                    // 赋值
                                    MusicEntity musicEntity = new MusicEntity();
                                    musicEntity.setId(musicPK);
                                    musicEntity.setMusicName(musicName);
                                    musicEntity.setMusicImage(musicImage);
                                    musicEntity.setMusicUrl(musicUrl);
                                    musicEntity.setMusicLength(musicLength);
                                    // The numeric type id is stored as text, for example 3 becomes
                                    // "3".
                                    musicEntity.setMusicTypeId(musicTypeId+"");
                                    musicEntity.setIsEnable(isEnableMusic);
                                    musicEntity.setRemark(remarkParentMusic);
                                    musicEntity.setReserve(reserveParentMusic);
                                    musicEntity.setIsVipFeatured(isVipFeaturedParentMusic);
                                    musicEntity.setPeiyinSort(peiyinSortParentMusic);

                                    demoEntity.setMusicEntity(musicEntity);
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            // A row is appended only after its required fields and ZhuBo data have
                            // parsed.
                            items.add(demoEntity);
                        }

                        // setItems and the refresh run only after the whole array has parsed; a
                        // failure partway jumps to the catch and skips both.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // On failure only the dialog is dismissed; the list stays as it was and no error is shown.
        DialogMaker.dismissProgressDialog();
    }

    public void getData() {
        // The progress dialog shown here is dismissed in onSuccess or onFailure, whichever the
        // request ends with.
        DialogMaker.showProgressDialog(getContext(), getResources().getString(R.string.text_load), false);
        request(85);
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain a RecyclerView with id recycler_view, which initView looks up.
        return R.layout.fragment_multi;
    }
}
