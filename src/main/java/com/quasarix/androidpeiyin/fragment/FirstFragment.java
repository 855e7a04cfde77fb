/*
 * Runs the home screen where the user writes or imports text, picks a speaker, a speaking style,
 * background music and voice settings, and sends it all to the server to be turned into audio.
 * Almost all state crosses screens through SharedPreferencesSettings: other activities save the
 * chosen speaker, styles, sample list and music, and updateShow reads them again each time the
 * fragment is shown. initView wires the views and builds the style list once; onClick routes every
 * button; the make button copies settings into the make_* fields before request, and
 * doInBackground reads those fields to call the server. onSuccess then opens the result screen,
 * shows a membership prompt, or fills the top notice banner, depending on the request code.
 */
package com.quasarix.androidpeiyin.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.activity.DemoMainActivity;
import com.quasarix.androidpeiyin.activity.LoginMainActivity;
import com.quasarix.androidpeiyin.activity.MusicMainActivity;
import com.quasarix.androidpeiyin.activity.PeiyinResultActivity;
import com.quasarix.androidpeiyin.activity.ProgressWebActivity;
import com.quasarix.androidpeiyin.activity.VipPayActivity;
import com.quasarix.androidpeiyin.activity.ZhuBoDetailActivity;
import com.quasarix.androidpeiyin.activity.ZhuBoMainActivity;
import com.quasarix.androidpeiyin.activity.audio.AudioRecognizerActivity;
import com.quasarix.androidpeiyin.activity.image.ImageOcrActivity;
import com.quasarix.androidpeiyin.activity.video.UrlParse_GetTextActivity;
import com.quasarix.androidpeiyin.activity.video.VideoToolsMainActivity;
import com.quasarix.androidpeiyin.adapter.ZhuboQingXuAdapter;
import com.quasarix.androidpeiyin.service.Mp3Player;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.entity.ZhuBoQingXuEntity;
import com.quasarix.androidpeiyin.util.local.DBHelper;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;
import com.quasarix.androidpeiyin.widgets.ScrollTextView;
import com.quasarix.androidpeiyin.widgets.iosdialog.ActionSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 第一个Tab
 */
public class FirstFragment extends BaseAsyncLazyFragment implements View.OnClickListener {

    private LinearLayout ll_pause;
    private LinearLayout ll_clear;
    private ImageView iv_head;
    private TextView tv_zhubo_name;
    private TextView tv_zhubo_intro;
    private TextView tv_content_count;
    private EditText mEditText;
    private TextView tv_music;
    private RelativeLayout rl_music;
    private RelativeLayout rl_sound_set;
    private Button btn_make;
    private TextView tv_import;
    private TextView tv_use_intro;
    /**
     * Banner container for the notice text; onSuccess shows it only when the notice request
     * returns non-empty content, and the close icon hides it again until the view is rebuilt.
     */
    private View rl_top_msg;
    private ScrollTextView tv_ad_content;
    private ImageView iv_close_msg;
    private RelativeLayout rl_demo;
    private TextView tv_tools;

    /**
     * A new dialog is built on every tap of the voice-settings row, so this always points at the
     * latest one; the save button, the close icon and the hidden-state callback all dismiss
     * whatever it holds at that moment.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Taken from the parent of the inflated sheet view, so it can only be set after setContentView
     * has placed the sheet into the dialog.
     */
    private BottomSheetBehavior mDialogBehavior;
    private RecyclerView rv_qingxu;

    private Button btn_change_zhubo;

    /**
     * Plays the short sample clip for a tapped speaking style. It is paused whenever the fragment
     * is paused or hidden, and released for good in onDestroy.
     */
    Mp3Player mp3Player;

    /**
     * Working copies of the four voice settings, edited live by the sliders. initSheetDialog
     * reloads them from preferences each time it runs, so values moved without pressing save are
     * dropped at the next opening; the defaults 50, 50, 95 and 20 match the defaults used
     * everywhere else in this class.
     */
    private int speech_rate = 50;
    private int pitch_rate = 50;
    private int volume = 95;
    private int bgm_volume = 20;



    /**
     * 播放提供的声音文件 mp3
     *
     * @param file_url
     */
    private void playMusic(String file_url) {
        // mp3Player is only assigned in initView, so a call that comes before the view exists does
        // nothing instead of failing.
        if (mp3Player != null) {
            mp3Player.startPlay(file_url);
        }
    }
    /**
     * 暂停播放单个音乐
     */
    private void pauseMusic() {
        // Called on pause, on hide and on becoming invisible, so a style sample never keeps
        // playing after the user leaves this tab.
        if (mp3Player != null) {
            mp3Player.pausePlay();
        }
    }
    /**
     * 返回一个实例
     *
     * @return
     */
    public static Fragment newInstance() {
        // Takes no arguments; everything the screen shows comes from preferences and the network
        // once the view is created.
        return new FirstFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Left empty; data is loaded by updateShow and by the notice request started in onViewCreated
     * instead.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player after the base teardown; playMusic and pauseMusic guard against
        // null, but not against a released player, so nothing should play after this point.
        if (mp3Player != null) {
            mp3Player.onDestroyReleasePlayer();
        }
    }

    /**
     * Shared preference store holding login tokens, the selected speaker, the style list, music
     * and voice settings; most values read here are written by other screens.
     */
    SharedPreferencesSettings sps;
    /**
     * Local database that keeps a per-phone count of successful make requests, updated in
     * onSuccess.
     */
    DBHelper dbHelper;
    @Override
    protected void initView() {
        // The player has to exist and be initialized before the style list below can trigger a
        // preview; the completion callback is empty, so a sample simply stops at its end.
        mp3Player = new Mp3Player();
        mp3Player.onCreateInitPlayer();
        mp3Player.setMp3PlayerCallBackListener(new Mp3Player.Mp3PlayerCallBackListener() {
            @Override
            public void onCompletion() {
            }
        });
        // sps must be created before updateShowZhuboMoraleStyle runs a few lines down, because
        // that method reads all its input from preferences.
        sps = new SharedPreferencesSettings(getActivity());
        dbHelper = new DBHelper(getActivity());

        btn_change_zhubo = findView(R.id.btn_change_zhubo);
        btn_change_zhubo.setOnClickListener(this);

        rv_qingxu = findView(R.id.rv_qingxu);

        // Horizontal layout, so the style chips scroll sideways in one row.
        LinearLayoutManager manager=new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_qingxu.setLayoutManager(manager);
        // Mode 1 builds the adapter and its click listener for the first time. rl_music has not
        // been looked up yet at this point, so the showBgMusic call inside ends in its catch
        // block; updateShow runs again later and sets the music row's visibility correctly.
        updateShowZhuboMoraleStyle(1);

        iv_head = findView(R.id.iv_head);
        tv_zhubo_name = findView(R.id.tv_zhubo_name);
        tv_zhubo_intro = findView(R.id.tv_zhubo_intro);
        iv_head.setOnClickListener(this);
        tv_zhubo_name.setOnClickListener(this);
        tv_zhubo_intro.setOnClickListener(this);

        rl_music = findView(R.id.rl_music);
        rl_music.setOnClickListener(this);
        tv_music = findView(R.id.tv_music);
        rl_sound_set = findView(R.id.rl_sound_set);
        rl_sound_set.setOnClickListener(this);

        tv_content_count = findView(R.id.tv_content_count);
        mEditText = findView(R.id.mEditText);
        // Must run after mEditText and tv_content_count are assigned, since it attaches filters
        // and a counter to them.
        editTextCount();
        btn_make = findView(R.id.btn_make);
        btn_make.setOnClickListener(this);

        ll_clear = findView(R.id.ll_clear);
        ll_pause = findView(R.id.ll_pause);
        ll_clear.setOnClickListener(this);
        ll_pause.setOnClickListener(this);

        tv_import = findView(R.id.tv_import);
        tv_import.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_import.setOnClickListener(this);

        rl_demo = findView(R.id.rl_demo);
        rl_demo.setOnClickListener(this);

        tv_use_intro = findView(R.id.tv_use_intro);
        tv_use_intro.setOnClickListener(this);

//       如果有配置，就显示，没配置，就不显示

        rl_top_msg = findView(R.id.rl_top_msg);
        tv_ad_content = findView(R.id.tv_ad_content);
        iv_close_msg = findView(R.id.iv_close_msg);
        iv_close_msg.setOnClickListener(this);

        tv_tools = findView(R.id.tv_tools);
        tv_tools.setOnClickListener(this);
        tv_tools.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_use_intro.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    }

    /**
     * Single limit shared by the length filter and the counter label, so changing it here updates
     * both.
     */
    int MAX_MESSAGE_CHAR_LENGTH = 5000;
    public void editTextCount() {
        // Three character ranges; any inserted text that contains one of them is rejected by the
        // filter below.
        final String regEx = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
        final Pattern emoji = Pattern.compile(regEx, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        InputFilter emojiFilter = new InputFilter() {


            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                Matcher emojiMatcher = emoji.matcher(charSequence);
                if (emojiMatcher.find()) {
                    return "";
                }
                return null;
            }
        };

        // Filters run in array order: the emoji check first, then the length filter, which cuts
        // off any insertion that would take the text past MAX_MESSAGE_CHAR_LENGTH.
        mEditText.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(MAX_MESSAGE_CHAR_LENGTH)});
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the full current text rather than the edited piece, so clearing the text,
                // setting demo text or inserting a pause tag all refresh the counter too; for
                // example, 12 characters shows "12/5000".
                tv_content_count.setText(mEditText.getText().length()+"/"+MAX_MESSAGE_CHAR_LENGTH);
            }
        });

    }

    /**
     *
     * 更新主播信息
     */
    public void updateShow() {

        // The demo text is used only once: it is copied into the editor and then cleared, so
        // returning to this tab later does not overwrite anything the user has edited since.
        String selectedDemoText = sps.getPreferenceValue("selectedDemoText", "");
        if (!TextUtils.isEmpty(selectedDemoText)) {
            mEditText.setText(selectedDemoText);
            sps.setPreferenceValue("selectedDemoText", "");
        }
        // This reads "selectedZhuBoName"; it holds
        // the name shown in tv_zhubo_name.
        String selectedZhuBoName = sps.getPreferenceValue("selectedZhuBoName", "云溪");
        // When no speaker has been chosen yet, these defaults fill the name, intro and head image.
        String selectedZhuBoIntro = sps.getPreferenceValue("selectedZhuBoIntro", "热门主播");
        String selectedZhuBoImageUrl = sps.getPreferenceValue("selectedZhuBoImageUrl", "https://media.example/FILES/2022-03-19/579f9f5b49054a598c6cb20642623ebc_202203191505164706573189120.png");

        // Mode 2 refreshes the list that initView created, picking up a speaker change made on
        // another screen.
        updateShowZhuboMoraleStyle(2);

        tv_zhubo_name.setText(selectedZhuBoName);
        tv_zhubo_intro.setText(selectedZhuBoIntro);


        // Loads the head image asynchronously into iv_head; the call takes the activity as its
        // context.
        Glide.with(getActivity()).load(selectedZhuBoImageUrl).into(iv_head);

        // An empty music name means no music is chosen, so the generic background-music label is
        // shown instead.
        String selectedMusicName = sps.getPreferenceValue("selectedMusicName", "");
        if (TextUtils.isEmpty(selectedMusicName)) {
            tv_music.setText(getString(R.string.bgm));
        } else {
            tv_music.setText(selectedMusicName);
        }

    }

    /**
     * Backing list of the style adapter. It is never reassigned, only cleared and refilled, so the
     * click listeners and the adapter always see the same object.
     */
    List<ZhuBoQingXuEntity> moraleStyles = new ArrayList<>();
    /**
     * Style sent with the make request; an empty string means no style. It is set by tapping a
     * chip and cleared whenever the speaker has no style list.
     */
    String selectedSingleMoraleStyle = "";


    /**
     * 更新展示情感
     */
    public void updateShowZhuboMoraleStyle(int mode) {

        // Styles are stored as one string joined with "&"; the default lists ten styles.
        String selectedZhuBoMoraleStyle = sps.getPreferenceValue("selectedZhuBoMoraleStyle", "angry&assistant&cheerful&depressed&disgruntled&embarrassed&fearful&sad&serious&narration-relaxed");
        // The source value chooses the branch below: the default source shows the style list,
        // "other1" hides the music row, and any other source shows the music row without styles.
        String selectedZhuBoFrom = sps.getPreferenceValue("selectedZhuBoFrom", "microsoft");
        // Default sample list used when no speaker has saved one; only resultAudioUrl and
        // zhuboMoraleStyle of each object are read below.
        String selectedZhuBoMoraleStyleUrl = sps.getPreferenceValue("selectedZhuBoMoraleStyleUrl", " [\n" +
                "            {\n" +
                "              \"id\": 44,\n" +
                "              \"zhuboId\": \"13\",\n" +
                "              \"zhuboName\": \"云溪\",\n" +
                "              \"resultAudioUrl\": \"https://media.example/FILES/2022-05-29/0a9b811cf2a64008b71d8d94aacfb034_202205291530826110084841472.mp3\",\n" +
                "              \"isEnable\": 1,\n" +
                "              \"historyId\": \"9440\",\n" +
                "              \"createTime\": 1653996059000,\n" +
                "              \"zhuboMoraleStyle\": \"angry\",\n" +
                "              \"reserve\": \"\",\n" +
                "              \"reserve1\": \"\",\n" +
                "              \"reserve2\": \"请你放开她！这位先生！\"\n" +
                "            },\n" +
                "            {\n" +
                "              \"id\": 45,\n" +
                "              \"zhuboId\": \"13\",\n" +
                "              \"zhuboName\": \"云溪\",\n" +
                "              \"resultAudioUrl\": \"https://media.example/FILES/2022-05-29/0550177e79534222824b24f7413e4358_202205291530822247571259392.mp3\",\n" +
                "              \"isEnable\": 1,\n" +
                "              \"historyId\": \"9424\",\n" +
                "              \"createTime\": 1653996222000,\n" +
                "              \"zhuboMoraleStyle\": \" \",\n" +
                "              \"reserve\": \"\",\n" +
                "              \"reserve1\": \"\",\n" +
                "              \"reserve2\": \"重大事件考验一个人的能力，细小事件考验一个人的品格。\"\n" +
                "            },\n" +
                "            {\n" +
                "              \"id\": 46,\n" +
                "              \"zhuboId\": \"13\",\n" +
                "              \"zhuboName\": \"云溪\",\n" +
                "              \"resultAudioUrl\": \"https://media.example/FILES/2022-05-29/fe0df059e96e4714a7954d7f8c99549c_202205291530827076699947008.mp3\",\n" +
                "              \"isEnable\": 1,\n" +
                "              \"historyId\": \"9443\",\n" +
                "              \"createTime\": 1653996269000,\n" +
                "              \"zhuboMoraleStyle\": \"assistant\",\n" +
                "              \"reserve\": \"\",\n" +
                "              \"reserve1\": \"\",\n" +
                "              \"reserve2\": \"深圳明天多云转阴有阵雨，请市民朋友们，外出，请记得带上雨具。\"\n" +
                "            },\n" +
                "            {\n" +
                "              \"id\": 47,\n" +
                "              \"zhuboId\": \"13\",\n" +
                "              \"zhuboName\": \"云溪\",\n" +
                "              \"resultAudioUrl\": \"https://media.example/FILES/2022-05-29/ecf0383e19354c06a24e923d55bdde95_202205291530828202623107072.mp3\",\n" +
                "              \"isEnable\": 1,\n" +
                "              \"historyId\": \"9446\",\n" +
                "              \"createTime\": 1653996305000,\n" +
                "              \"zhuboMoraleStyle\": \"cheerful\",\n" +
                "              \"reserve\": \"\",\n" +
                "              \"reserve1\": \"\",\n" +
                "              \"reserve2\": \"哈哈哈，我终于考上了，太不容易了\"\n" +
                "            },\n" +
                "            {\n" +
                "              \"id\": 48,\n" +
                "              \"zhuboId\": \"13\",\n" +
                "              \"zhuboName\": \"云溪\",\n" +
                "              \"resultAudioUrl\": \"https://media.example/FILES/2022-05-29/00d7b39882ff4596878df558d9d5867c_202205291530829211114143744.mp3\",\n" +
                "              \"isEnable\": 1,\n" +
                "              \"historyId\": \"9447\",\n" +
                "              \"createTime\": 1653996353000,\n" +
                "              \"zhuboMoraleStyle\": \"depressed\",\n" +
                "              \"reserve\": \"\",\n" +
                "              \"reserve1\": \"\",\n" +
                "              \"reserve2\": \"明天又下雨，天天下雨，什么事都做不了\"\n" +
                "            },\n" +
                "            {\n" +
                "              \"id\": 49,\n" +
                "              \"zhuboId\": \"13\",\n" +
                "              \"zhuboName\": \"云溪\",\n" +
                "              \"resultAudioUrl\": \"https://media.example/FILES/2022-05-29/ba5e39f9e09e4b1a890c26290c8f4f2f_202205291530830909161340928.mp3\",\n" +
                "              \"isEnable\": 1,\n" +
                "              \"historyId\": \"9449\",\n" +
                "              \"createTime\": 1653996409000,\n" +
                "              \"zhuboMoraleStyle\": \"embarrassed\",\n" +
                "              \"reserve\": \"\",\n" +
                "              \"reserve1\": \"\",\n" +
                "              \"reserve2\": \"不好意思..不好意思，认错人了\"\n" +
                "            },\n" +
                "            {\n" +
                "              \"id\": 50,\n" +
                "              \"zhuboId\": \"13\",\n" +
                "              \"zhuboName\": \"云溪\",\n" +
                "              \"resultAudioUrl\": \"https://media.example/FILES/2022-05-29/b7e32c54b37e4d0887ad8b44f888568e_202205291530832517614010368.mp3\",\n" +
                "              \"isEnable\": 1,\n" +
                "              \"historyId\": \"9450\",\n" +
                "              \"createTime\": 1653996455000,\n" +
                "              \"zhuboMoraleStyle\": \"fearful\",\n" +
                "              \"reserve\": \"\",\n" +
                "              \"reserve1\": \"\",\n" +
                "              \"reserve2\": \"忘记带口罩出门了，真害怕一会儿路上没买到口罩..\"\n" +
                "            },\n" +
                "            {\n" +
                "              \"id\": 51,\n" +
                "              \"zhuboId\": \"13\",\n" +
                "              \"zhuboName\": \"云溪\",\n" +
                "              \"resultAudioUrl\": \"https://media.example/FILES/2022-05-29/a4d120f02864464eb80435fd1be70cc0_202205291530833107282821120.mp3\",\n" +
                "              \"isEnable\": 1,\n" +
                "              \"historyId\": \"9451\",\n" +
                "              \"createTime\": 1653996522000,\n" +
                "              \"zhuboMoraleStyle\": \"sad\",\n" +
                "              \"reserve\": \"\",\n" +
                "              \"reserve1\": \"\",\n" +
                "              \"reserve2\": \"这就是..命,我无法接受..这样的结果..\"\n" +
                "            },\n" +
                "            {\n" +
                "              \"id\": 52,\n" +
                "              \"zhuboId\": \"13\",\n" +
                "              \"zhuboName\": \"云溪\",\n" +
                "              \"resultAudioUrl\": \"https://media.example/FILES/2022-05-29/f8814a2243614b31a71f561d921d2780_202205291530834757074550784.mp3\",\n" +
                "              \"isEnable\": 1,\n" +
                "              \"historyId\": \"9454\",\n" +
                "              \"createTime\": 1653996558000,\n" +
                "              \"zhuboMoraleStyle\": \"serious\",\n" +
                "              \"reserve\": \"\",\n" +
                "              \"reserve1\": \"\",\n" +
                "              \"reserve2\": \"头疼的厉害，哎！难受啊！\"\n" +
                "            },\n" +
                "            {\n" +
                "              \"id\": 53,\n" +
                "              \"zhuboId\": \"13\",\n" +
                "              \"zhuboName\": \"云溪\",\n" +
                "              \"resultAudioUrl\": \"https://media.example/FILES/2022-05-29/cc9960e7294d4170a0c65d55abc7068e_202205291530836038145015808.mp3\",\n" +
                "              \"isEnable\": 1,\n" +
                "              \"historyId\": \"9456\",\n" +
                "              \"createTime\": 1653996593000,\n" +
                "              \"zhuboMoraleStyle\": \"narration-relaxed\",\n" +
                "              \"reserve\": \"\",\n" +
                "              \"reserve1\": \"\",\n" +
                "              \"reserve2\": \"马上放假了，我要好好的为我假期做安排\"\n" +
                "            },\n" +
                "            {\n" +
                "              \"id\": 54,\n" +
                "              \"zhuboId\": \"13\",\n" +
                "              \"zhuboName\": \"云溪\",\n" +
                "              \"resultAudioUrl\": \"https://media.example/FILES/2022-05-29/05dc22fcd2c645cfa0a898074203b101_202205291530829821792223232.mp3\",\n" +
                "              \"isEnable\": 1,\n" +
                "              \"historyId\": \"9448\",\n" +
                "              \"createTime\": 1653996619000,\n" +
                "              \"zhuboMoraleStyle\": \"disgruntled\",\n" +
                "              \"reserve\": \"\",\n" +
                "              \"reserve1\": \"\",\n" +
                "              \"reserve2\": \"你刚才不是这样说的，怎么一会儿一个说法呢\"\n" +
                "            }\n" +
                "          ]");

        try {
            // Emptied first so the samples of the previous speaker cannot answer taps for the
            // current one.
            zhuboQingXus.clear();
            JSONArray jsonArray = new JSONArray(selectedZhuBoMoraleStyleUrl);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String resultAudioUrl = jsonObject.getString("resultAudioUrl");
                // A blank style such as the " " in the default list becomes the key "default", the
                // same key the click handlers use for the empty first chip.
                String zhuboMoraleStyle = jsonObject.getString("zhuboMoraleStyle").trim();
                if (TextUtils.isEmpty(zhuboMoraleStyle)){
                    zhuboMoraleStyle = "default";
                }
                // If two objects share a style, the later one overwrites the earlier URL.
                zhuboQingXus.put(zhuboMoraleStyle, resultAudioUrl);
            }
        } catch (Exception ex) {
            // If parsing stops partway, the map keeps only the entries read so far, and tapping a
            // style with no entry looks up a null URL.
            ex.printStackTrace();
        }

        if ("microsoft".equals(selectedZhuBoFrom)) {
            showBgMusic(true);
            // The list is rebuilt on each refresh. A style picked earlier stays selected and is
            // still sent only while the current speaker offers it; otherwise no style is sent.
            moraleStyles.clear();
            String keptMoraleStyle = "";
            if (!TextUtils.isEmpty(selectedZhuBoMoraleStyle)) {
                // For example, "angry&sad" gives two chips; after the blank chip is prepended the
                // list holds three.
                String[] styles = selectedZhuBoMoraleStyle.split("&");
                for (int i = 0; i < styles.length; i++) {
                    ZhuBoQingXuEntity moraleStyle = new ZhuBoQingXuEntity();
                    moraleStyle.setZhuboMoraleStyle(styles[i]);
                    // Compared with the untrimmed style text, so a style is kept only if it
                    // matches the earlier selection exactly.
                    moraleStyle.setSelected(styles[i].equals(selectedSingleMoraleStyle));
                    if (moraleStyle.isSelected()) keptMoraleStyle = styles[i];
                    moraleStyles.add(moraleStyle);
                }
            }
            selectedSingleMoraleStyle = keptMoraleStyle;
            // The blank chip goes in at index 0 and is never preselected; tapping it clears the
            // selection, because its style text is empty. No blank chip is added when the style
            // string was empty.
            if (moraleStyles.size() > 0) {
                ZhuBoQingXuEntity moraleStyle = new ZhuBoQingXuEntity();
                moraleStyle.setZhuboMoraleStyle("");
                moraleStyle.setSelected(false);
                moraleStyles.add(0, moraleStyle);
            }

            // Only the initView call passes 1 and always builds a fresh adapter; later refreshes
            // reuse the adapter when one exists.
            if (mode == 1) {
                adapter = new ZhuboQingXuAdapter(moraleStyles);
                adapter.setItemClickListener(new ZhuboQingXuAdapter.onItemClickListener() {
                    @Override
                    public void onClick(ZhuBoQingXuEntity moraleStyle) {
                        // The same normalization as when the map was filled, so the blank chip
                        // plays the sample stored under "default".
                        String zhuboMoraleStyle = moraleStyle.getZhuboMoraleStyle().trim();
                        if (TextUtils.isEmpty(zhuboMoraleStyle)) zhuboMoraleStyle = "default";
                        String audioUrl = zhuboQingXus.get(zhuboMoraleStyle);
                        playMusic(audioUrl);

                        // Single choice: exactly the chips whose raw style text equals the tapped
                        // one are marked, and selectedSingleMoraleStyle takes that text, which is
                        // empty for the blank chip.
                        for (int i = 0; i < moraleStyles.size(); i++) {//只可以单选
                            if (moraleStyles.get(i).getZhuboMoraleStyle().equals(moraleStyle.getZhuboMoraleStyle())) {
                                moraleStyles.get(i).setSelected(true);
                                selectedSingleMoraleStyle = moraleStyle.getZhuboMoraleStyle();
                            } else {
                                moraleStyles.get(i).setSelected(false);
                            }
                        }
                        // Redraws every chip, since up to two change state with each tap.
                        adapter.notifyDataSetChanged();
                    }
                });
                rv_qingxu.setAdapter(adapter);
            } else {
                if (adapter != null) {
                    // Hands the refilled list to the existing adapter; the listener attached
                    // earlier still works, because it reads the same moraleStyles object.
                    adapter.updateShow(moraleStyles);

                } else {
                    // Covers the case where the style list was hidden when initView ran, so no
                    // adapter exists yet on the first refresh that shows it.
                    adapter = new ZhuboQingXuAdapter(moraleStyles);
                    adapter.setItemClickListener(new ZhuboQingXuAdapter.onItemClickListener() {
                        @Override
                        public void onClick(ZhuBoQingXuEntity moraleStyle) {
                            String zhuboMoraleStyle = moraleStyle.getZhuboMoraleStyle().trim();
                            if (TextUtils.isEmpty(zhuboMoraleStyle)) zhuboMoraleStyle = "default";
                            String audioUrl = zhuboQingXus.get(zhuboMoraleStyle);
                            playMusic(audioUrl);
                            for (int i = 0; i < moraleStyles.size(); i++) {//只可以单选
                                if (moraleStyles.get(i).getZhuboMoraleStyle().equals(moraleStyle.getZhuboMoraleStyle())) {
                                    moraleStyles.get(i).setSelected(true);
                                    selectedSingleMoraleStyle = moraleStyle.getZhuboMoraleStyle();
                                } else {
                                    moraleStyles.get(i).setSelected(false);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    rv_qingxu.setAdapter(adapter);
                }

            }
            // Shown even when the list is empty, for example when the style preference holds an
            // empty string.
            rv_qingxu.setVisibility(View.VISIBLE);
        } else {
            // Only the "other1" source hides the music row; initSheetDialog hides the music slider
            // for the same value.
            if ("other1".equals(selectedZhuBoFrom)){
                showBgMusic(false);
            }else
                showBgMusic(true);

            // Cleared so a style chosen for an earlier speaker is never sent for a speaker without
            // styles.
            selectedSingleMoraleStyle = "";
            rv_qingxu.setVisibility(View.GONE);
        }


    }

    /**
     * Created on the first build of the style list and reused afterwards; it stays null while the
     * speaker source has no styles.
     */
    ZhuboQingXuAdapter adapter;
    /**
     * Maps a trimmed style name, or "default" for a blank one, to its sample clip URL; refilled on
     * every refresh.
     */
    Map<String, String> zhuboQingXus = new HashMap<>();


    /**
     * The try block absorbs the call that comes from initView before rl_music has been assigned.
     */
    public void showBgMusic(boolean canBgMusic){
        try {
            if (canBgMusic){
                rl_music.setVisibility(View.VISIBLE);
            }else{
                rl_music.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so changes saved on the speaker, music or demo screens show
        // up when the user comes back.
        updateShow();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Together with onResume, this means updateShow runs twice the first time the view
        // appears; that is harmless because each run only reads preferences and resets the same
        // views.
        setStatusBar();
        updateShow();


        // The notice is fetched once per view creation, not on each resume, so a closed banner
        // stays closed while the view lives.
        request(SealHttpAction.REQUEST_CODE_DICT_MSG);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only when already resumed; before that, onResume does the refresh itself. Any
        // loss of visibility pauses the sample player.
        if (isVisibleToUser && isResumed()) {
            setStatusBar();
            updateShow();
        } else if (!isVisibleToUser) {
            pauseMusic();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Applies when the fragment is shown or hidden instead of replaced: showing it again
        // reapplies the status bar color and refreshes, hiding it stops the sample.
        if (!hidden) {
            setStatusBar();
            updateShow();
        } else {
            pauseMusic();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses even while the fragment stays visible, for example when another activity covers
        // it.
        pauseMusic();
    }

    private void setStatusBar() {
        // Set again each time the tab is revealed, since other tabs may color the status bar
        // differently.
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.purple_700));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Snapshot of the make inputs taken on the click; doInBackground reads these fields, so they
     * must be filled before request is called.
     */
    String make_content;
    String zhubo_id;
    String make_speed;
    String make_intonation;
    String make_volume;
    String make_music_volume;
    String make_music_url;
    String zhubo_voice;
    String zhubo_morale_style;
    String zhubo_from;

    @Override
    public Object doInBackground(int what, String id) throws HttpException {
        Object object = null;
        switch (what) {
            case SealHttpAction.REQUEST_CODE_MAKE: // 配音制作
                // The style argument is selectedSingleMoraleStyle as it is when this runs, and an
                // empty value sends no style.
                object = action.PeiYinMake(zhubo_id,make_content,make_speed,make_volume,make_intonation,make_music_volume,make_music_url,selectedSingleMoraleStyle);
                break;
            case SealHttpAction.REQUEST_CODE_DICT_MSG: // 顶部公告
                object = action.getDictMsg();
                break;
            default:
                break;
        }
        return object;
    }

    @Override
    public void onSuccess(int what, Object result) {
        // Dismissed for every request code, including the notice request, which never shows the
        // dialog.
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            switch (what) {
                case SealHttpAction.REQUEST_CODE_MAKE:
                    // The result is expected to be a JSON string containing code, message and data
                    // fields.
                    String json = (String) result;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String code = jsonObject.getString("code");
                        // Success: the local make count for the logged-in phone is updated before
                        // the result screen is opened with the history id from "data".
                        if ("200".equals(code)) {
                            String userPhone = sps.getPreferenceValue("userPhone", "");
                            String count = 0 + "";
                            // An existing row is raised by one; for example a stored "4" becomes
                            // "5". A phone seen for the first time is inserted instead. A stored
                            // count that is not a number throws here, so the catch below logs it
                            // and no result screen opens.
                            if (dbHelper.isExists(userPhone)) {
                                String local_count = dbHelper.getCount(userPhone);
                                count = Integer.parseInt(local_count) + 1 + "";
                                dbHelper.updateMakeTimes(userPhone,count);
                            }else{
                                dbHelper.insert(userPhone);
                            }
                            String historyId = jsonObject.getString("data");
                            Intent intent = new Intent(getActivity(), PeiyinResultActivity.class);
                            intent.putExtra("historyId",historyId);
                            startActivity(intent);
                        } else if ("356".equals(code) || "359".equals(code) || "358".equals(code)) {//VIP不足
                            String result_msg = jsonObject.getString("message");
                            showVipDialog(result_msg);
                        } else {
                            String result_msg = jsonObject.getString("message");
                            Toast.makeText(getActivity(), result_msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case SealHttpAction.REQUEST_CODE_DICT_MSG:
                    String resultStr = (String) result;
                    try {
                        // The notice payload is data.dictContent; an empty value hides the banner,
                        // and any other value shows it as the scrolling text.
                        JSONObject jsonObject = new JSONObject(resultStr);
                        String code = jsonObject.getString("code");
                        if ("200".equals(code)){
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            String dictContent = jsonObject1.getString("dictContent");
                            if (TextUtils.isEmpty(dictContent)){
                                rl_top_msg.setVisibility(View.GONE);
                            }else{
                                rl_top_msg.setVisibility(View.VISIBLE);
                                tv_ad_content.setText(dictContent);
                            }
                        }else{
                            String message = jsonObject.getString("message");
                            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFailure(int what, int errType, Object result) {
        // One generic network error toast for every request code and error type; the details in
        // errType and result are not shown.
        DialogMaker.dismissProgressDialog();
        String err = getActivity().getResources().getString(R.string.network_is_not_available);
        Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
    }



    @Override
    public void onClick(View v) {
        // Read once per click; the action-sheet items below capture these values, so they reflect
        // the login state at the moment the sheet was opened.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String phone = sps.getPreferenceValue("userPhone", "");

        switch (v.getId()) {
            case R.id.btn_change_zhubo:
                // Each action is gated by the double-click guard, so a quick second tap does
                // nothing.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {//跳主播大厅

                        // Resets the four voice settings to their defaults before the speaker hall
                        // opens, so a new speaker starts from default speed, pitch, volume and
                        // music volume.
                        sps.setPreferenceValue("speech_rate",50 );
                        sps.setPreferenceValue("pitch_rate",50);
                        sps.setPreferenceValue("volume", 95);
                        sps.setPreferenceValue("bgm_volume",20);
                        Intent intent = new Intent(getActivity(), ZhuBoMainActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.iv_close_msg:
                // Only hides the banner; nothing is stored, so it comes back the next time the
                // view is created and the notice has content.
                rl_top_msg.setVisibility(View.GONE);
                break;
            case R.id.iv_head:
            case R.id.tv_zhubo_name:
            case R.id.tv_zhubo_intro:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {//跳主播详情
                        // The id preference is read as a number with default 13 and turned into a
                        // string, the same form used for the make request.
                        String selectedZhuBoId = "" + sps.getPreferenceValue("selectedZhuBoId", 13);
                        Intent intent = new Intent(getActivity(), ZhuBoDetailActivity.class);
                        intent.putExtra("zhuboId",selectedZhuBoId);
                        getActivity().startActivity(intent);

                    }
                }
                break;
            case R.id.ll_clear:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // Setting empty text goes through the watcher, so the counter drops to 0.
                    mEditText.setText("");
                }
                break;

            case R.id.ll_pause:
                if (PreventDoubleClickUtil.noDoubleClick()) {

                    // Each item inserts a bracketed pause tag at the cursor; the make button later
                    // replaces exactly these strings with timed markers, so the item text and the
                    // replacement list must stay identical.
                    new ActionSheetDialog(getActivity())
                            .builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("停顿0.2s", ActionSheetDialog.SheetItemColor.customBlack,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // Inserts at the selection start; if text is selected,
                                            // the tag goes in front of it and the selection is not
                                            // replaced.
                                            int index = mEditText.getSelectionStart();
                                            Editable editable = mEditText.getText();
                                            editable.insert(index, "[停顿0.2秒]");
                                        }
                                    })
                            .addSheetItem("停顿0.5s", ActionSheetDialog.SheetItemColor.customBlack,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            int index = mEditText.getSelectionStart();
                                            Editable editable = mEditText.getText();
                                            editable.insert(index, "[停顿0.5秒]");
                                        }
                                    })
                            .addSheetItem("停顿1.0s", ActionSheetDialog.SheetItemColor.customBlack,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            int index = mEditText.getSelectionStart();
                                            Editable editable = mEditText.getText();
                                            editable.insert(index, "[停顿1.0秒]");
                                        }
                                    })
                            .addSheetItem("停顿2.0s", ActionSheetDialog.SheetItemColor.customBlack,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            int index = mEditText.getSelectionStart();
                                            Editable editable = mEditText.getText();
                                            editable.insert(index, "[停顿2.0秒]");
                                        }
                                    })
                            .addSheetItem("停顿2.5s", ActionSheetDialog.SheetItemColor.customBlack,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            int index = mEditText.getSelectionStart();
                                            Editable editable = mEditText.getText();
                                            editable.insert(index, "[停顿2.5秒]");
                                        }
                                    })
                            .show();



                }
                break;
            case R.id.rl_music:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), MusicMainActivity.class);
                        startActivity(intent);
                    }

                }
                break;
            case R.id.rl_sound_set:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                        // Builds a new dialog with current preference values each time, then shows
                        // it.
                        initSheetDialog();
                        if (bottomSheetDialog != null) {
                            bottomSheetDialog.show();
                        }
                }
                break;

            case R.id.btn_make:
                if (PreventDoubleClickUtil.noDoubleClick()) {

                    // Trimmed text plus all settings are copied into the fields doInBackground
                    // reads; the speaker id is turned into a string, with 13 as the default.
                    make_content = mEditText.getText().toString().trim();
                    zhubo_from = "" + sps.getPreferenceValue("selectedZhuBoFrom","microsoft");
                    zhubo_id = "" + sps.getPreferenceValue("selectedZhuBoId",13);
                    zhubo_voice = sps.getPreferenceValue("selectedZhuBoVoice","zh-CN-YunxiNeural");

                    make_music_url = sps.getPreferenceValue("selectedMusicUrl", "");
                    make_speed = "" + sps.getPreferenceValue("speech_rate", 50);
                    make_intonation = "" + sps.getPreferenceValue("pitch_rate", 50);
                    make_volume = "" + sps.getPreferenceValue("volume", 95);
                    make_music_volume = "" + sps.getPreferenceValue("bgm_volume", 20);
                    // Turns null or empty text into "", so the length check below never sees null.
                    if (TextUtils.isEmpty(make_content)) {
                        make_content = "";
                    }

                    // Length is checked before pause tags are replaced and on the trimmed text;
                    // any 5 characters pass, including a single tag, while 4 fail with a toast.
                    if (make_content.length() < 5) {
                        Toast.makeText(getActivity(), "配音内容长度需多于5个字", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Replaced in a fixed order; for example "好[停顿0.5秒]的" becomes "好#!500ms#的".
                    make_content = make_content.replace("[停顿0.2秒]", "#!200ms#");
                    make_content = make_content.replace("[停顿0.5秒]", "#!500ms#");
                    make_content = make_content.replace("[停顿1.0秒]", "#!1000ms#");
                    make_content = make_content.replace("[停顿2.0秒]", "#!2000ms#");
                    make_content = make_content.replace("[停顿2.5秒]", "#!2500ms#");

                    // Login is checked only after the text passes validation, so a logged-out user
                    // with too-short text sees the toast rather than the login screen.
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {//配音制作
                        // The dialog cannot be cancelled and stays up until onSuccess or onFailure
                        // dismisses it.
                        DialogMaker.showProgressDialog(getActivity(), getResources().getString(R.string.peiyin_load), false);
                        request(SealHttpAction.REQUEST_CODE_MAKE);
                    }

                }
                break;
            case R.id.tv_tools:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // The only entry here with no login check before opening.
                    Intent intent = new Intent(getActivity(), VideoToolsMainActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.tv_use_intro:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // Opens the help page URL held by the application class in a web screen with a
                    // fixed title.
                    ProgressWebActivity.start(getActivity(), "使用教程", ZZApplication.helpUrl);
                }
                break;
            case R.id.rl_demo:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        // Same reset of voice settings as the speaker-hall button, before the demo
                        // screen opens.
                        sps.setPreferenceValue("speech_rate",50 );
                        sps.setPreferenceValue("pitch_rate",50);
                        sps.setPreferenceValue("volume", 95);
                        sps.setPreferenceValue("bgm_volume",20);
                        Intent intent = new Intent(getActivity(), DemoMainActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_import:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // Every item needs login; the last two items open the same image
                    // text-recognition screen.
                    new ActionSheetDialog(getActivity())
                            .builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                        .addSheetItem("语音口述，转文字文案", ActionSheetDialog.SheetItemColor.customBlack,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                                            Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(getActivity(), AudioRecognizerActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                })
                            .addSheetItem("从短视频链接，提取文案", ActionSheetDialog.SheetItemColor.customBlack,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                                                    Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                                                    startActivity(intent);
                                                } else {
                                                    Intent intent = new Intent(getActivity(), UrlParse_GetTextActivity.class);
                                                    startActivity(intent);
                                                }
                                            }
                                        })
                            .addSheetItem("手写稿拍照，转文字文案", ActionSheetDialog.SheetItemColor.customBlack,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                                                Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(getActivity(), ImageOcrActivity.class);
                                                startActivity(intent);
                                            }
                                        }
                                    })
                            .addSheetItem("识别图片文字，转文案", ActionSheetDialog.SheetItemColor.customBlack,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                                                Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(getActivity(), ImageOcrActivity.class);
                                                startActivity(intent);
                                            }
                                        }
                                    })
                            .show();


                }
                break;
            default:
                break;
        }
    }

    private void initSheetDialog() {
        // Inflated fresh each time, so slider positions come only from the preference values
        // loaded below.
        View sheetDialogView = View.inflate(getActivity(), R.layout.bottomsheet_dialog, null);
        //初始化控件
        ImageView mangerView = sheetDialogView.findViewById(R.id.dialog_bottomsheet_manger);
        LinearLayout ll_bg = sheetDialogView.findViewById(R.id.ll_bg);
        // Hides the music-volume row for the "other1" source, the same rule showBgMusic applies to
        // the music row.
        String selectedZhuBoFrom = sps.getPreferenceValue("selectedZhuBoFrom", "microsoft");
        if ("other1".equals(selectedZhuBoFrom)){
            ll_bg.setVisibility(View.GONE);
        }else{
            ll_bg.setVisibility(View.VISIBLE);
        }


        SeekBar sb_music = sheetDialogView.findViewById(R.id.sb_music);
        TextView tv_music_volume_value = sheetDialogView.findViewById(R.id.tv_music_volume_value);

        SeekBar sb_pitch =  sheetDialogView.findViewById(R.id.sb_pitch);
        TextView tv_pitch =  sheetDialogView.findViewById(R.id.tv_pitch);

        SeekBar sb_volume = sheetDialogView.findViewById(R.id.sb_volume);
        TextView tv_volume =  sheetDialogView.findViewById(R.id.tv_volume);

        SeekBar sb_speed = sheetDialogView.findViewById(R.id.sb_speed);
        TextView tv_speed =  sheetDialogView.findViewById(R.id.tv_speed);

        Button btn_default =  sheetDialogView.findViewById(R.id.btn_default);
        Button btn_save = sheetDialogView.findViewById(R.id.btn_save);

        // Overwrites the working copies with the saved values, discarding slider moves that were
        // never saved.
        speech_rate = sps.getPreferenceValue("speech_rate", 50);
        pitch_rate = sps.getPreferenceValue("pitch_rate", 50);
        volume = sps.getPreferenceValue("volume", 95);
        bgm_volume = sps.getPreferenceValue("bgm_volume", 20);

        // Positions are set before the listeners are attached, so the labels have to be filled by
        // hand here rather than by onProgressChanged.
        sb_music.setProgress(bgm_volume);
        tv_music_volume_value.setText(String.valueOf(bgm_volume));

        sb_pitch.setProgress(pitch_rate);
        // Label is centered on zero: progress 50 shows 0, 60 shows 100, and 0 shows -500.
        tv_pitch.setText(String.valueOf(pitch_rate * 10 - 500));

        sb_volume.setProgress(volume);
        tv_volume.setText(String.valueOf(volume));

        sb_speed.setProgress(speech_rate);
        // 语速按 0.1 一档取整显示
        float temp_speed = (float) ((float) (speech_rate / 10 / 10.0) + 0.5);
        final String str = String.format("%.1f", temp_speed);
        // Exactly 1.0 is shown as the "normal" string instead of "x1.0"; progress 50 to 59 all
        // land here.
        if (Double.parseDouble(str) == 1) {
            tv_speed.setText(getActivity().getResources().getString(R.string.normal));
        } else {
            tv_speed.setText("x" + str);
        }

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only this button writes the four working values back to preferences; closing the
                // dialog any other way keeps the old settings.
                sps.setPreferenceValue("speech_rate",speech_rate);
                sps.setPreferenceValue("pitch_rate",pitch_rate);
                sps.setPreferenceValue("volume",volume);
                sps.setPreferenceValue("bgm_volume",bgm_volume);

                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        mangerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
            }
        });


        // Moves the sliders to the defaults; the change listeners then update the labels and the
        // working values, but nothing is stored until save is pressed.
        btn_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb_music.setProgress(20);
                sb_pitch.setProgress(50);
                sb_volume.setProgress(95);
                sb_speed.setProgress(50);
            }
        });


        /**
         * 对SeekBar进行滑动事件监听
         */
        sb_music.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Music volume is shown as the raw progress value and kept for saving.
                tv_music_volume_value.setText(String.valueOf(progress));
                bgm_volume = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });

        sb_pitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same centered formula as the initial label, so dragging and reopening
                // show the same number.
                tv_pitch.setText(String.valueOf(progress * 10 - 500));
                pitch_rate = progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });

        sb_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_volume.setText(String.valueOf(progress));
                volume = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });

        /**
         * 对SeekBar进行滑动事件监听
         */
        sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The same rounding as the initial label: progress 68 gives 6, so 1.1, shown as
                // "x1.1".
                speech_rate = progress;
                float temp_speed = (float) ((float) (progress / 10 / 10.0) + 0.5);
                final String str = String.format("%.1f", temp_speed);
                if (Double.parseDouble(str) == 1) {
                    tv_speed.setText(getActivity().getResources().getString(R.string.normal));
                } else {
                    tv_speed.setText("x" + str);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });

        /*
         * 将对应的视图添加到BottomSheetDialog中
         */
        bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.dialog_default_style);
        // The view must be the dialog content before its parent can be taken as the bottom sheet
        // below.
        bottomSheetDialog.setContentView(sheetDialogView);
        //设置窗口动画
        bottomSheetDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);


        // The cast assumes the sheet view's parent is the bottom-sheet container that the dialog
        // created in setContentView.
        mDialogBehavior = BottomSheetBehavior.from((View) sheetDialogView.getParent());
        /*
         * 设置关闭布局的事件监听
         */
        mDialogBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Swiping the sheet fully down dismisses the dialog and puts the sheet back in the
                // collapsed state.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetDialog.dismiss();
                    mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

    }


    /**
     * An empty value counts as "0"; only "0" means no membership, so any other stored value, such
     * as "1", returns true.
     */
    public boolean isVip() {
        String vip = sps.getPreferenceValue("vipState", "");//数据获取
        vip = TextUtils.isEmpty(vip)?"0":vip;
        if ("0".equals(vip)){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Shown for the membership codes in onSuccess, with the server message as the body.
     */
    private void showVipDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  //先得到构造器
        builder.setTitle("提示"); //设置标题
        // Not cancelable, so the user must pick one of the two buttons to close it.
        builder.setCancelable(false);
        builder.setMessage(message); //设置内容
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The positive button opens the membership payment screen; the neutral button only closes
        // the dialog.
        builder.setPositiveButton("充值会员", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), VipPayActivity.class);
                startActivity(intent);
            }
        });
        builder.show();  //调用show（）方法显示
    }


}
