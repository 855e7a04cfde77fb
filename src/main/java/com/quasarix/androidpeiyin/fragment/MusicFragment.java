/*
 * Shows the background-music tracks of one category and lets the user preview them or pick one.
 * getData reads a JSON string stored in shared preferences under "bgm_json", keeps the musicList
 * of every category whose id matches the "type" argument, and turns each entry into a MusicEntity
 * row. Row clicks go through MusicViewBinder to startPlayer, pausePlayer or a selection that saves
 * the track into preferences and closes the activity. The musicEntity field remembers the last
 * track that was started or paused, and the lifecycle callbacks pause playback and clear that
 * track's playing flag. initView must run before initData, because getData uses the sps and
 * adapter that initView creates.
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
import com.quasarix.androidpeiyin.util.entity.MusicEntity;
import com.quasarix.androidpeiyin.util.entity.MusicViewBinder;
import com.quasarix.androidpeiyin.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicFragment extends BaseAsyncLazyFragment {

    /**
     * One column, so loading rows (given SPAN_COUNT) and music rows (given 1) take the same full
     * width.
     */
    private static final int SPAN_COUNT = 1;
    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    /**
     * The same list is used by the adapter, the span lookup and the playback loops, so getData
     * clears and refills it in place.
     */
    List<Object> items = new ArrayList<>();
    /**
     * Category id as a string, compared with each data entry's integer id turned into text.
     */
    String type;
    private SharedPreferencesSettings sps;

    /**
     * Created in initView and released in onDestroy; the play and pause helpers do nothing while
     * it is null.
     */
    Mp3Player mp3Player;
    /**
     * Stays null until startPlayer or pausePlayer runs. Until then, any loop below that reaches a
     * MusicEntity row ends in its catch block, and the list is not refreshed.
     */
    MusicEntity musicEntity = null;


    /**
     * 播放
     *
     * @param url
     */
    private void playMusic(String url) {
        if (mp3Player != null) {
            mp3Player.startPlay(url);
        }
    }


    /**
     * 暂停
     */
    private void pauseMusic() {
        if (mp3Player != null) {
            mp3Player.pausePlay();
        }
    }

    /**
     * String.valueOf makes a null type the text "null", so the argument is never missing once
     * created here.
     */
    public static Fragment newInstance(String type) {
        MusicFragment fragment = new MusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", String.valueOf(type));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Clears the playing flag on every row whose URL differs from the clicked one and leaves the
     * matching row's flag as it is. It then refreshes the list, remembers the track and starts
     * playback by URL. Exceptions from the player are printed and ignored.
     */
    public void startPlayer(MusicEntity musicEntity) {
        if (musicEntity != null) {
            for (Object item : items) {
                if (item instanceof MusicEntity) {
                    if (((MusicEntity) item).getMusicUrl().equals(musicEntity.getMusicUrl())) {

                    } else {
                        ((MusicEntity) item).setPlaying(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            this.musicEntity = musicEntity;
            try {

                playMusic(musicEntity.getMusicUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sets no playing flag itself. It only refreshes the list, remembers the track and pauses the
     * player.
     */
    public void pausePlayer(MusicEntity musicEntity) {
        if (musicEntity != null) {
            adapter.notifyDataSetChanged();
            this.musicEntity = musicEntity;
            try {
                pauseMusic();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }




    @Override
    public void onStop() {
        super.onStop();


    }

    /**
     * Visible and resumed does nothing. Becoming hidden pauses playback and clears the flag on
     * rows whose URL matches the remembered track.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {

        } else {
            if (!isVisibleToUser) {
                try {
                    pauseMusic();
                    for (Object item : items) {
                        if (item instanceof MusicEntity) {
                            if (((MusicEntity) item).getMusicUrl().equals(musicEntity.getMusicUrl())) {
                                ((MusicEntity) item).setPlaying(false);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment resumed while its hint says hidden gets the same pause-and-reset as in
        // setUserVisibleHint.
        if (!getUserVisibleHint()) {
            try {
                pauseMusic();
                for (Object item : items) {
                    if (item instanceof MusicEntity) {
                        if (((MusicEntity) item).getMusicUrl().equals(musicEntity.getMusicUrl())) {
                            ((MusicEntity) item).setPlaying(false);
                        }
                    }
                }
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs the pause-and-reset every time the fragment pauses, whether or not it is visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            pauseMusic();
            for (Object item : items) {
                if (item instanceof MusicEntity) {
                    if (((MusicEntity) item).getMusicUrl().equals(musicEntity.getMusicUrl())) {
                        ((MusicEntity) item).setPlaying(false);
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
            mp3Player.onDestroyReleasePlayer();
        }
    }

    @Override
    protected void initView() {

        // The player is initialised before the listener is attached, so the completion callback is
        // in place before any track starts.
        mp3Player = new Mp3Player();
        mp3Player.onCreateInitPlayer();
        mp3Player.setMp3PlayerCallBackListener(new Mp3Player.Mp3PlayerCallBackListener() {
            @Override
            public void onCompletion() {
                try {
                    for (Object item : items) {
                        if (item instanceof MusicEntity) {
                            if (((MusicEntity) item).getId() == musicEntity.getId()) {
                                ((MusicEntity) item).setPlaying(false);
                            }

                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Needed later by getData and by the "use" click, which writes the selection.
        sps = new SharedPreferencesSettings(getActivity());
        Bundle arguments = getArguments();
        if (arguments != null) {
            // With no arguments, type stays null. getData's type.equals then throws into its
            // catch, so no rows are added.
            type = arguments.getString("type");

        }

        recyclerView = findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);


        adapter = new MultiTypeAdapter();

        MusicViewBinder musicViewBinder = new MusicViewBinder();
        musicViewBinder.setItemClickListener(new MusicViewBinder.onItemClickListener() {
            @Override
            public void onUseClick(MusicEntity item) {
                // The four selectedMusic keys are written before finish(), so the values are
                // stored when the host activity closes.
                sps.setPreferenceValue("selectedMusicUrl", item.getMusicUrl());
                sps.setPreferenceValue("selectedMusicName", item.getMusicName());
                sps.setPreferenceValue("selectedMusicImageUrl", item.getMusicImage());
                sps.setPreferenceValue("selectedMusicLength", item.getMusicLength());
                getActivity().finish();
            }

            @Override
            public void onPlayerClick(MusicEntity item) {
                startPlayer(item);
            }

            @Override
            public void onPauseClick(MusicEntity item) {
                pausePlayer(item);
            }
        });
        adapter.register(MusicEntity.class, musicViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());


        GridLayoutManager mLayoutManager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);
        // Loading rows return SPAN_COUNT and others return 1. With SPAN_COUNT at 1, every row
        // takes one full line.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The position indexes the shared items list, so that list must match what the
                // adapter holds.
                final Object item = items.get(position);
                if (item instanceof LoadingBean || item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        getData();

    }

    public void getData() {
        // Cleared before parsing. If parsing fails, the list is left empty or partly filled, and
        // the adapter is not told.
        items.clear();
        // The empty default makes the JSONObject constructor throw, which lands in the catch
        // below.
        String bgmJson = sps.getPreferenceValue("bgm_json", "");
        try {
            JSONObject jsonObject = new JSONObject(bgmJson);
            // The code is compared as text. Android's getString also turns a numeric 200 into
            // "200", so both forms pass.
            if ("200".equals(jsonObject.getString("code"))) {
                JSONArray datas = jsonObject.getJSONArray("data");
                // Example: with type "3" and data [{"id":3,"musicList":[a,b]},{"id":5,...}], only
                // a and b become rows. If two entries share id 3, both lists are appended.
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject object = datas.getJSONObject(i);
                    int id = object.getInt("id");
                    if (type.equals(String.valueOf(id))) {
                        JSONArray musicList = object.getJSONArray("musicList");
                        for (int j = 0; j < musicList.length(); j++) {
                            // Every listed field is required. If one is missing, getInt or
                            // getString throws and parsing stops, leaving the rows already added.
                            JSONObject musicListItem = musicList.getJSONObject(j);
                            int id2 = musicListItem.getInt("id");
                            String musicName = musicListItem.getString("musicName");
                            String musicImage = musicListItem.getString("musicImage");
                            String musicUrl = musicListItem.getString("musicUrl");
                            String musicLength = musicListItem.getString("musicLength");
                            int musicTypeId = musicListItem.getInt("musicTypeId");
                            int isEnable = musicListItem.getInt("isEnable");
                            String remark = musicListItem.getString("remark");
                            String reserve = musicListItem.getString("reserve");
                            int isVipFeatured = musicListItem.getInt("isVipFeatured");
                            int peiyinSort = musicListItem.getInt("peiyinSort");
                            MusicEntity musicEntity = new MusicEntity();
                            musicEntity.setId(id2);
                            musicEntity.setMusicName(musicName);
                            musicEntity.setMusicImage(musicImage);
                            musicEntity.setMusicUrl(musicUrl);
                            musicEntity.setMusicLength(musicLength);
                            // The integer type id is stored as a string by appending an empty
                            // string.
                            musicEntity.setMusicTypeId(musicTypeId + "");
                            musicEntity.setIsEnable(isEnable);
                            musicEntity.setRemark(remark);
                            musicEntity.setReserve(reserve);
                            musicEntity.setIsVipFeatured(isVipFeatured);
                            musicEntity.setPeiyinSort(peiyinSort);
                            items.add(musicEntity);
                        }
                    }
                }
                // Only reached when the code is "200" and every entry parsed.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain the recycler_view id that initView looks up.
        return R.layout.fragment_multi;
    }
}
