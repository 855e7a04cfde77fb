/*
 * Shows a one-column list of narrator voices (ZhuBoEntity) fetched from the server for the type
 * passed in the arguments. The user can preview a voice sample through Mp3Player, pause it, or
 * pick a voice. Picking one saves its fields to SharedPreferencesSettings and finishes the host
 * activity. Loading runs from getData, which shows a progress dialog and issues
 * REQUEST_CODE_GET_ZHUBOS. doInBackground turns that request into
 * action.getPeiyinZhuboList2(type), and onSuccess parses the JSON into entities appended to items.
 * The items list and the last played or paused zhuboEntity are shared by the click handlers, the
 * completion callback and the lifecycle methods, which clear the matching row's playing flag.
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
import com.quasarix.androidpeiyin.util.entity.LoadingBean;
import com.quasarix.androidpeiyin.util.entity.LoadingEndBean;
import com.quasarix.androidpeiyin.util.entity.LoadingEndViewBinder;
import com.quasarix.androidpeiyin.util.entity.LoadingViewBinder;
import com.quasarix.androidpeiyin.util.entity.ZhuBoEntity;
import com.quasarix.androidpeiyin.util.entity.ZhuBoViewBinder;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;
import com.quasarix.androidpeiyin.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhuBoFragment extends BaseAsyncLazyFragment {
    /**
     * With one column, each row spans the full width, whatever the span lookup returns.
     */
    private static final int SPAN_COUNT = 1;
    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    /**
     * Backing list handed to the adapter by setItems in onSuccess. The playback callbacks and
     * lifecycle methods also scan it to reset playing flags.
     */
    List<Object> items = new ArrayList<>();
    private String type;
    private SharedPreferencesSettings sps;
    Mp3Player mp3Player;
    /**
     * Last entity passed to startPlayer or pausePlayer. Until then it is null, so a lifecycle scan
     * that compares against its reserve throws on the first ZhuBoEntity row; the surrounding catch
     * swallows it after pauseMusic has already run.
     */
    ZhuBoEntity zhuboEntity = null;


    /**
     * 播放音乐
     */
    private void playMusic(String url) {
        // mp3Player is only assigned in initView, so calls before that do nothing.
        if (mp3Player != null) {
            mp3Player.startPlay(url);
        }
    }

    /**
     * 暂停音乐
     */
    private void pauseMusic() {
        if (mp3Player != null) {
            mp3Player.pausePlay();
        }

    }

    public ZhuBoFragment() {
    }

    /**
     * String.valueOf turns a null type into the text "null", so initView then reads a non-null
     * string.
     */
    public static Fragment newInstance(String type) {
        ZhuBoFragment f = new ZhuBoFragment();
        Bundle b = new Bundle();
        b.putString("type", String.valueOf(type));
        f.setArguments(b);
        return f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player created in initView once the fragment is gone.
        if (mp3Player != null) {
            mp3Player.onDestroyReleasePlayer();
        }
    }

    @Override
    protected void initView() {
        // A fresh player is built whenever the view is initialised. Its completion callback clears
        // the playing flag of rows whose reserve matches the last played entity, so the row stops
        // showing as playing when the sample ends.
        mp3Player = new Mp3Player();
        mp3Player.onCreateInitPlayer();
        mp3Player.setMp3PlayerCallBackListener(new Mp3Player.Mp3PlayerCallBackListener() {
            @Override
            public void onCompletion() {
                try {
                    for (Object obj : items) {
                        if (obj instanceof ZhuBoEntity) {
                            // Rows are matched by their reserve string, which is also the URL
                            // startPlayer hands to playMusic, so it serves as both sample address
                            // and row identity.
                            if (((ZhuBoEntity) obj).getReserve().equals(zhuboEntity.getReserve())) {
                                ((ZhuBoEntity) obj).setPlaying(false);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        sps = new SharedPreferencesSettings(getActivity());
        Bundle b = getArguments();
        if (b != null) {
            // If no arguments were set, type stays null and is passed as null to the list request.
            type = b.getString("type");
        }

        recyclerView = findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();

        ZhuBoViewBinder binder = new ZhuBoViewBinder();
        binder.setItemClickListener(new ZhuBoViewBinder.onItemClickListener() {

            @Override
            public void onUseClick(ZhuBoEntity entity) {
                // getId() returns a boxed number that intValue unboxes. The eight selectedZhuBo
                // keys are written before finish, so whatever reads them after the activity closes
                // sees the chosen voice.
                sps.setPreferenceValue("selectedZhuBoId", entity.getId().intValue());
                sps.setPreferenceValue("selectedZhuBoVoice", entity.getZhuboVoice());
                sps.setPreferenceValue("selectedZhuBoName", entity.getZhuboName());
                sps.setPreferenceValue("selectedZhuBoImageUrl", entity.getZhuboImageUrl());
                sps.setPreferenceValue("selectedZhuBoIntro", entity.getZhuboIntro());
                sps.setPreferenceValue("selectedZhuBoMoraleStyle", entity.getZhuboMoraleStyle());
                sps.setPreferenceValue("selectedZhuBoFrom", entity.getZhuboFrom());
                sps.setPreferenceValue("selectedZhuBoMoraleStyleUrl", entity.getZhuboMoraleStyleUrl());
                getActivity().finish();
            }

            @Override
            public void onPlayerClick(ZhuBoEntity entity) {
                startPlayer(entity);
            }

            @Override
            public void onPauseClick(ZhuBoEntity entity) {
                pausePlayer(entity);
            }
        });
        // Each item class gets its own binder. Only ZhuBoEntity items are ever added to items
        // here.
        adapter.register(ZhuBoEntity.class, binder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        GridLayoutManager manager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);
        // Both branches return SPAN_COUNT, so loading rows and voice rows alike take the whole
        // row; with SPAN_COUNT 1 that is a single column.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);
                if (item instanceof LoadingBean || item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                }
                return SPAN_COUNT;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

    }

    /**
     * 开始播放
     *
     * @param entity 音色
     */
    public void startPlayer(ZhuBoEntity entity) {
        // A null entity is ignored entirely. Otherwise it becomes the current entity and every
        // other row, judged by a different reserve, is marked not playing. The matching row's own
        // flag is left as it is.
        if (entity != null) {
            zhuboEntity = entity;
            for (Object obj : items) {
                if (obj instanceof ZhuBoEntity) {
                    if (((ZhuBoEntity) obj).getReserve().equals(zhuboEntity.getReserve())) {
                        continue;
                    }
                    ((ZhuBoEntity) obj).setPlaying(false);
                }
            }
            adapter.notifyDataSetChanged();
            // Exceptions from the player are printed and swallowed, so a bad sample URL does not
            // crash the fragment.
            try {
                playMusic(entity.getReserve());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 暂停播放
     * @param entity 音色
     */
    public void pausePlayer(ZhuBoEntity entity) {
        if (entity != null) {
            // Only redraws, records the entity and pauses; no playing flag is changed here.
            adapter.notifyDataSetChanged();
            zhuboEntity = entity;
            try {
                pauseMusic();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && this.isResumed()) {  // 此处一定要判断生命周期 因为会提前于其他生命周期调用
            try {
                // adapter may still be null if this runs before initView. The catch absorbs that
                // case.
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (!isVisibleToUser) {
            // When the page is hidden, the sample is paused and the current row is shown as not
            // playing, so audio does not keep running behind another page.
            try {
                pauseMusic();
                for (Object obj : items) {
                    if (obj instanceof ZhuBoEntity) {
                        if (((ZhuBoEntity) obj).getReserve().equals(zhuboEntity.getReserve())) {
                            ((ZhuBoEntity) obj).setPlaying(false);
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Mirrors setUserVisibleHint: a visible page is only redrawn, while a hidden one is paused
        // and its current row reset.
        if (getUserVisibleHint()) {
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                pauseMusic();
                for (Object obj : items) {
                    if (obj instanceof ZhuBoEntity) {
                        if (((ZhuBoEntity) obj).getReserve().equals(zhuboEntity.getReserve())) {
                            ((ZhuBoEntity) obj).setPlaying(false);
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground always pauses playback and clears the current row's playing flag,
        // whether or not the page is visible.
        try {
            pauseMusic();
            for (Object obj : items) {
                if (obj instanceof ZhuBoEntity) {
                    if (((ZhuBoEntity) obj).getReserve().equals(zhuboEntity.getReserve())) {
                        ((ZhuBoEntity) obj).setPlaying(false);
                    }
                }
            }

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_multi;
    }

    @Override
    protected void initData() {
        getData();
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_GET_ZHUBOS:

                return action.getPeiyinZhuboList2(type);

        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The dialog opened by getData is closed first, even when the result is null or fails to
        // parse.
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            String json = (String) result;
            // This local shadows the zhuboEntity field, so loading the list never changes the
            // entity that playback tracks.
            ZhuBoEntity zhuboEntity;
            switch (requestCode) {
                case SealHttpAction.REQUEST_CODE_GET_ZHUBOS:
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String code = jsonObject.getString("code");
                        // The code is compared as text. A numeric 200 is coerced by getString to
                        // "200" and passes; any other code leaves the list untouched without a
                        // message.
                        if ("200".equals(code)) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Every listed key is required, since getString and getInt throw when
                            // one is missing. For example, if the third element lacks "remark",
                            // the first two entities are already in items, but the outer catch
                            // skips setItems and the refresh.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                int id = jsonObject2.getInt("id");
                                String zhuboFrom = jsonObject2.getString("zhuboFrom");
                                String zhuboName = jsonObject2.getString("zhuboName");
                                String zhuboIntro = jsonObject2.getString("zhuboIntro");
                                String zhuboVoice = jsonObject2.getString("zhuboVoice");
                                int peiyinClassId = jsonObject2.getInt("peiyinClassId");
                                String zhuboImageUrl = jsonObject2.getString("zhuboImageUrl");
                                String zhuboSupportLanguage = jsonObject2.getString("zhuboSupportLanguage");
                                int isEnable = jsonObject2.getInt("isEnable");
                                String zhuboPingzhi = jsonObject2.getString("zhuboPingzhi");
                                String remark = jsonObject2.getString("remark");
                                String reserve = jsonObject2.getString("reserve");
                                int zhuboGender = jsonObject2.getInt("zhuboGender");
                                String zhuboMoraleStyle = jsonObject2.getString("zhuboMoraleStyle");
                                int isVipFeatured = jsonObject2.getInt("isVipFeatured");
                                int peiyinSort = jsonObject2.getInt("peiyinSort");
                                String zhuboMoraleStyleUrl = "";
                                // The demos array is optional. When it is absent
                                // zhuboMoraleStyleUrl stays empty; when present its JSON text is
                                // stored, and onUseClick later saves that text to preferences.
                                try {
                                    JSONArray array = jsonObject2.getJSONArray("tblPeiYinZhuboMoraleStyleDemos");
                                    zhuboMoraleStyleUrl = array.toString();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                zhuboEntity = new ZhuBoEntity();
                                zhuboEntity.setId(id);
                                zhuboEntity.setZhuboFrom(zhuboFrom);
                                zhuboEntity.setZhuboName(zhuboName);
                                zhuboEntity.setZhuboIntro(zhuboIntro);
                                zhuboEntity.setZhuboVoice(zhuboVoice);
                                zhuboEntity.setPeiyinClassId(peiyinClassId);
                                zhuboEntity.setZhuboImageUrl(zhuboImageUrl);
                                zhuboEntity.setZhuboSupportLanguage(zhuboSupportLanguage);
                                zhuboEntity.setIsEnable(isEnable);
                                zhuboEntity.setZhuboPingzhi(zhuboPingzhi);
                                zhuboEntity.setRemark(remark);
                                zhuboEntity.setReserve(reserve);
                                zhuboEntity.setZhuboGender(zhuboGender);
                                zhuboEntity.setZhuboMoraleStyle(zhuboMoraleStyle);
                                zhuboEntity.setIsVipFeatured(isVipFeatured);
                                zhuboEntity.setPeiyinSort(peiyinSort);
                                zhuboEntity.setZhuboMoraleStyleUrl(zhuboMoraleStyleUrl);
                                items.add(zhuboEntity);
                            }
                            // The adapter receives the same list object the callbacks scan, so
                            // flag changes made through items show up on the next
                            // notifyDataSetChanged.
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
        // A failed request only closes the progress dialog and leaves the list as it was.
        DialogMaker.dismissProgressDialog();
    }

    public void getData() {
        // The dialog stays up until onSuccess or onFailure dismisses it.
        DialogMaker.showProgressDialog(getContext(), getResources().getString(R.string.text_load), false);
        // The same request code is matched in doInBackground to pick the call and in onSuccess to
        // pick the parser.
        request(SealHttpAction.REQUEST_CODE_GET_ZHUBOS);
    }
}
