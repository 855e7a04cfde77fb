/*
 * Drives the voice hall, the detail page of one voice and the collection page under Robolectric,
 * against an HTTP server that answers the app's requests. Each test builds a screen, waits with
 * waitUntil until its asynchronously loaded list or tabs have arrived, clicks rows and then checks
 * views, toasts and the values saved in prefs(). The audio checks reach through reflection into a
 * screen's mp3Player field and its MediaPlayer to read the Robolectric shadow's state and data
 * source. setUp runs before every test and makes every URL the player opens count as a 60-second
 * medium, which the timing checks rely on.
 */
package com.quasarix.androidpeiyin.voices;

import static com.quasarix.androidpeiyin.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.NewMainActivity;
import com.quasarix.androidpeiyin.activity.ZhuBoCollectActivity;
import com.quasarix.androidpeiyin.activity.ZhuBoDetailActivity;
import com.quasarix.androidpeiyin.activity.ZhuBoMainActivity;
import com.quasarix.androidpeiyin.adapter.MyFragmentAdapter;
import com.quasarix.androidpeiyin.util.local.DBCollectHelper;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/** The voice hall through its screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VoiceHallTest {
    /**
     * Base URL of all audio files. The tests compare each player data source with a path under it,
     * for example FILES + "voice/13.mp3" for the sample of voice 13.
     */
    static final String FILES = "https://api.example:8099/files/";

    @Before
    public void setUp() throws Exception {
        forgetLastClicks();
        // the host's part: the player gets a minute-long medium for whatever URL it is given
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void hallShowsOneTabPerClassWithItsVoices() throws Exception {
        ZhuBoMainActivity hall = Robolectric.buildActivity(ZhuBoMainActivity.class).setup().get();
        SlidingTabLayout tabs = hall.findViewById(R.id.tabLayout);
        // The classes arrive after setup() returns, so the titles are read only once waitUntil has
        // seen all three tabs.
        waitUntil("tabs", () -> tabs.getTabCount() == 3);
        assertEquals("男声", tabs.getTitleView(0).getText().toString());
        assertEquals("童声", tabs.getTitleView(2).getText().toString());
        // Waits until tab 0 lists exactly two voices. Row 0 is voice 13 (云溪) and row 1 is voice 15
        // (云扬), as the later tests confirm.
        RecyclerView men = voices(hall, 0, 2);
        assertEquals("云溪", text(row(men, 0), R.id.tv_zhubo_name));
        assertEquals("云扬", text(row(men, 1), R.id.tv_zhubo_name));
        ((ViewPager) hall.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Tab 1's list is only looked up after the pager has switched to it, and it must hold two
        // voices with 晓晓 first.
        assertEquals("晓晓", text(row(voices(hall, 1, 2), 0), R.id.tv_zhubo_name));
    }

    @Test
    public void sampleOfAVoicePlaysPausesAndResumes() throws Exception {
        ZhuBoMainActivity hall = Robolectric.buildActivity(ZhuBoMainActivity.class).setup().get();
        RecyclerView list = voices(hall, 0, 2);
        click(row(list, 0).findViewById(R.id.iv_player));
        // The player belongs to the fragment of tab 0, not to the activity, so it is read through
        // the fragment's mp3Player field.
        ShadowMediaPlayer player = playerOf(fragment(hall, 0));
        waitUntil("playing", () -> player.getState() == State.STARTED);
        assertEquals(DataSource.toDataSource(FILES + "voice/13.mp3"), player.getDataSource());
        assertEquals(R.drawable.ic_stop_play, iconOf(row(list, 0), R.id.iv_player));
        // Moving the main looper on by 3 seconds advances the shadow player's position, so the
        // check after resuming can require at least 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The same icon toggles: the second click pauses and shows ic_start_play, and the third
        // click resumes from the paused position.
        click(row(list, 0).findViewById(R.id.iv_player));
        assertEquals(State.PAUSED, player.getState());
        assertEquals(R.drawable.ic_start_play, iconOf(row(list, 0), R.id.iv_player));
        click(row(list, 0).findViewById(R.id.iv_player));
        assertEquals(State.STARTED, player.getState());
        assertTrue("goes on where it stopped", player.getCurrentPositionRaw() >= 3000);
    }

    @Test
    public void useStoresTheVoiceAndClosesTheHall() throws Exception {
        ZhuBoMainActivity hall = Robolectric.buildActivity(ZhuBoMainActivity.class).setup().get();
        // Pressing "use" on row 1 (voice 15) saves that voice's fields to prefs and finishes the
        // hall at once, with no waiting.
        click(row(voices(hall, 0, 2), 1).findViewById(R.id.btn_change_zhubo));
        assertTrue(hall.isFinishing());
        assertEquals(15, prefs().getInt("selectedZhuBoId", 0));
        assertEquals("云扬", prefs().getString("selectedZhuBoName", ""));
        assertEquals("zh-CN-YunyangNeural", prefs().getString("selectedZhuBoVoice", ""));
        assertEquals("newscast-casual&narration-professional", prefs().getString("selectedZhuBoMoraleStyle", ""));
        // The style URLs are saved as a JSON string, so the test parses it and counts three
        // entries.
        assertEquals(3, new JSONArray(prefs().getString("selectedZhuBoMoraleStyleUrl", "")).length());
    }

    @Test
    public void aPickedStyleStaysAfterAResumeButIsNotSentForAVoiceWithoutIt() throws Exception {
        registerAndLogin("secret1");
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        RecyclerView chips = main.get().findViewById(R.id.rv_qingxu);
        click(row(chips, 1).findViewById(R.id.ll_root)); // 云溪's "angry"
        // Pausing and resuming the main screen tests that the chip picked before onPause is still
        // shaded afterwards.
        main.pause().resume();
        assertEquals(View.VISIBLE, row(chips, 1).findViewById(R.id.id_qingxu_logo_shade).getVisibility());

        click(main.get().findViewById(R.id.btn_change_zhubo));
        // The hall is built from the intent that the main screen actually started, so it sees the
        // extras the main screen passed.
        ZhuBoMainActivity hall = Robolectric.buildActivity(ZhuBoMainActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        voices(hall, 0, 2);
        ((ViewPager) hall.findViewById(R.id.view_pager)).setCurrentItem(1);
        click(row(voices(hall, 1, 2), 0).findViewById(R.id.btn_change_zhubo)); // 晓晓: cheerful, gentle, calm
        // Resuming the main screen after 晓晓 was chosen. Her styles don't include the "angry" chip
        // picked earlier, so that pick must not reach the request.
        main.pause().resume();
        ((EditText) main.get().findViewById(R.id.mEditText)).setText("，，，，，，");
        click(main.get().findViewById(R.id.btn_make));
        // Making a voice-over is asynchronous; the result screen having been started is the sign
        // that the server has answered.
        waitUntil("the result screen", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        // Reads the made record back from the server by the historyId extra of the result screen's
        // intent. An empty zhuboMoraleStyle proves the stale style was dropped.
        String made = new SealHttpAction(app()).PeiYinMakeQueryById(shadowOf(main.get()).getNextStartedActivity().getStringExtra("historyId"));
        assertEquals("", new JSONObject(made).getJSONObject("data").getString("zhuboMoraleStyle"));
    }

    @Test
    public void collectedVoiceIsListedUntilUncollected() throws Exception {
        // Collections are stored per phone number, so a userPhone must be saved before the hall is
        // opened.
        prefs().edit().putString("userPhone", "13900000002").commit();
        ZhuBoMainActivity hall = Robolectric.buildActivity(ZhuBoMainActivity.class).setup().get();
        RecyclerView list = voices(hall, 0, 2);
        click(row(list, 0).findViewById(R.id.iv_collect));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_collect, iconOf(row(list, 0), R.id.iv_collect));
        assertEquals(R.drawable.ic_un_collect, iconOf(row(list, 1), R.id.iv_collect));

        click(hall.findViewById(R.id.tv_right));
        // The intent started by tv_right is taken off the shadow and used to build the collection
        // page that was asked for.
        Intent open = shadowOf(hall).getNextStartedActivity();
        ZhuBoCollectActivity collected = Robolectric.buildActivity(ZhuBoCollectActivity.class, open).setup().get();
        assertEquals("收藏的主播", text(collected.getWindow().getDecorView(), R.id.tv_base_title));
        RecyclerView rows = collected.findViewById(R.id.recycler_view);
        // Only voice 13 was collected, so exactly one row is listed.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("云溪", text(row(rows, 0), R.id.tv_zhubo_name));

        click(row(rows, 0).findViewById(R.id.iv_collect));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        // A new collection page is built after uncollecting, so the empty-state layout shows that
        // the row was really removed from storage.
        ZhuBoCollectActivity again = Robolectric.buildActivity(ZhuBoCollectActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_nodate).getVisibility());
    }

    @Test
    public void aCollectedVoiceWithoutSampleLeavesTheOthersPlayable() throws Exception {
        prefs().edit().putString("userPhone", "13900000002").commit();
        DBCollectHelper db = new DBCollectHelper(app());
        // The first row is stored with a null sample URL. Row 1 must still play, which tests that
        // row 0 without a sample does not break the list's player.
        db.insertCollect("13900000002", "13", "zh-CN-YunxiNeural", "云溪", "", "", null, "", "", "");
        db.insertCollect("13900000002", "14", "zh-CN-XiaoxiaoNeural", "晓晓", "", "", FILES + "voice/14.mp3", "", "", "");
        ZhuBoCollectActivity collected = Robolectric.buildActivity(ZhuBoCollectActivity.class).setup().get();
        RecyclerView rows = collected.findViewById(R.id.recycler_view);
        click(row(rows, 1).findViewById(R.id.iv_player));
        ShadowMediaPlayer player = playerOf(collected);
        assertEquals(DataSource.toDataSource(FILES + "voice/14.mp3"), player.getDataSource());
        waitUntil("playing", () -> player.getState() == State.STARTED);
        // 61 seconds is past the 60000 ms medium set in setUp, so playback completes and the
        // completion resets the row's icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("its icon goes back when the sample ends", R.drawable.ic_start_play, iconOf(row(rows, 1), R.id.iv_player));
    }

    @Test
    public void detailShowsCardChipsThatPlayAndDemos() throws Exception {
        ZhuBoDetailActivity detail = detail("13");
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        // Four rows: the card of the voice, the "示例作品" header, and two demos.
        assertEquals(4, list.getAdapter().getItemCount());
        View card = row(list, 0);
        assertEquals("云溪", text(card, R.id.tv_zhubo_name));
        assertEquals("示例作品", ((TextView) row(list, 1)).getText().toString());
        assertEquals("好消息！本店全场商品八折优惠，欢迎光临！", text(row(list, 2), R.id.tv_content));
        assertEquals("夜深了，城市慢慢安静下来。", text(row(list, 3), R.id.tv_content));

        RecyclerView chips = card.findViewById(R.id.rv_qingxu);
        assertEquals(11, chips.getAdapter().getItemCount());
        // Chip 3 is the cheerful style, so voice 13's cheerful sample must play, and only that
        // chip gets its shade.
        click(row(chips, 3));
        ShadowMediaPlayer player = playerOf(detail);
        waitUntil("style sample", () -> player.getState() == State.STARTED);
        assertEquals(DataSource.toDataSource(FILES + "style/13-cheerful.mp3"), player.getDataSource());
        assertEquals(View.VISIBLE, row(chips, 3).findViewById(R.id.id_qingxu_logo_shade).getVisibility());
        assertEquals(View.GONE, row(chips, 0).findViewById(R.id.id_qingxu_logo_shade).getVisibility());

        click(row(list, 3).findViewById(R.id.iv_player));
        // Two waits in a row: the demo's data source is set before the player reaches STARTED
        // again.
        waitUntil("demo", () -> DataSource.toDataSource(FILES + "demo/4.mp3").equals(player.getDataSource()));
        waitUntil("demo playing", () -> player.getState() == State.STARTED);
    }

    @Test
    public void useOnTheCardStoresTheVoiceWithItsStylesAndClosesThePages() throws Exception {
        // The hall is opened first only so the test can check that using a voice on the detail
        // page also finishes the hall.
        ZhuBoMainActivity hall = Robolectric.buildActivity(ZhuBoMainActivity.class).setup().get();
        ZhuBoDetailActivity detail = detail("14");
        click(row(detail.<RecyclerView>findViewById(R.id.recycler_view), 0).findViewById(R.id.btn_change_zhubo));
        assertTrue(detail.isFinishing());
        assertTrue("closed by CLOSE_PAGE", hall.isFinishing());
        assertEquals(14, prefs().getInt("selectedZhuBoId", 0));
        assertEquals("晓晓", prefs().getString("selectedZhuBoName", ""));
        JSONArray styles = new JSONArray(prefs().getString("selectedZhuBoMoraleStyleUrl", null));
        // Index 2 holds the gentle style, in the order cheerful, gentle, calm of voice 14's
        // styles.
        assertEquals(FILES + "style/14-gentle.mp3", styles.getJSONObject(2).getString("resultAudioUrl"));
    }

    @Test
    public void useOnADemoStoresItsTextAndVoiceAndClosesThePages() throws Exception {
        ZhuBoMainActivity hall = Robolectric.buildActivity(ZhuBoMainActivity.class).setup().get();
        ZhuBoDetailActivity detail = detail("16");
        // Row 2 is the first demo, because row 0 is the card and row 1 the header.
        click(row(detail.<RecyclerView>findViewById(R.id.recycler_view), 2).findViewById(R.id.btn_change_zhubo));
        assertTrue(detail.isFinishing());
        assertTrue("closed by CLOSE_PAGE", hall.isFinishing());
        assertEquals("很久很久以前，山里住着一位老人。", prefs().getString("selectedDemoText", ""));
        assertEquals(16, prefs().getInt("selectedZhuBoId", 0));
        assertEquals("zh-CN-XiaohanNeural", prefs().getString("selectedZhuBoVoice", ""));
        assertFalse(prefs().getString("selectedZhuBoMoraleStyleUrl", "").isEmpty());
    }

    // ---- helpers: the screens, their lists and the player

    /** The detail page of a voice once its list has arrived. */
    static ZhuBoDetailActivity detail(String zhuboId) throws InterruptedException {
        // Reuses the other test's helper, which builds the detail activity with the zhuboId extra
        // and runs it through setup().
        ZhuBoDetailActivity d = RequestFaultTest.open(zhuboId);
        RecyclerView list = d.findViewById(R.id.recycler_view);
        // Any row at all counts as loaded. Tests that need an exact number check it themselves.
        waitUntil("demos of " + zhuboId, () -> list.getAdapter().getItemCount() > 0);
        return d;
    }

    static Fragment fragment(ZhuBoMainActivity hall, int tab) {
        // Reads the fragment for a tab straight from the pager's MyFragmentAdapter.
        return ((MyFragmentAdapter) ((ViewPager) hall.findViewById(R.id.view_pager)).getAdapter()).getItem(tab);
    }

    /** The voice list of a tab once it holds the given number of voices. */
    static RecyclerView voices(ZhuBoMainActivity hall, int tab, int count) throws InterruptedException {
        // The waits must run in this order: the pager adapter is set only after the tabs load, the
        // fragment's view exists only after that, and only then can its RecyclerView be found.
        waitUntil("tabs", () -> ((ViewPager) hall.findViewById(R.id.view_pager)).getAdapter() != null);
        waitUntil("tab " + tab, () -> fragment(hall, tab).getView() != null);
        RecyclerView list = fragment(hall, tab).getView().findViewById(R.id.recycler_view);
        // Waits for an exact count, so a list that is partly filled keeps the wait going.
        waitUntil("voices of tab " + tab, () -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The MediaPlayer inside a screen's Mp3Player (field mp3Player). */
    static ShadowMediaPlayer playerOf(Object screen) throws Exception {
        Object mp3 = field(screen, "mp3Player");
        // Shadow.extract turns the real MediaPlayer into its Robolectric shadow, which exposes the
        // state, the data source and the raw position.
        return Shadow.extract((MediaPlayer) field(mp3, "mediaPlayer"));
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField only sees fields declared on one class, so the loop walks up through
        // the superclasses until a class declares the name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the whole hierarchy declares the field.
        throw new NoSuchFieldException(name);
    }
}
