/*
 * Tests the background music screen: a pager of music types with track lists, a bar for the
 * currently chosen music, a first-run intro dialog and a "more" popup menu. Using a track stores
 * its URL, name, length and image in the preferences and finishes the screen. The bar's close
 * button only hides the bar, while cancel clears the music and broadcasts CANCEL_BGM. setUp marks
 * the intro as seen so that only theIntroShowsOnTheFirstRunOnly meets it, and selectMusic plants a
 * chosen track so the bar has something to show.
 */
package com.quasarix.androidpeiyin.music;

import static com.quasarix.androidpeiyin.TestSupport.*;
import static com.quasarix.androidpeiyin.music.MusicTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.MusicMainActivity;
import com.quasarix.androidpeiyin.activity.NativeMp3SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Background music through its screens and the stand-in's music types and tracks. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Before
    public void setUp() {
        hostMedia();
        // Without this flag the intro dialog would open in every test and cover the screen.
        prefs().edit().putBoolean("isFirstTime", false).commit();
    }

    private static MusicMainActivity open() {
        return Robolectric.buildActivity(MusicMainActivity.class).setup().get();
    }

    private static void selectMusic(String url, String name) {
        // Writes the four keys the bar reads; no test here checks the stored length or image.
        prefs().edit().putString("selectedMusicUrl", url).putString("selectedMusicName", name)
                .putString("selectedMusicImageUrl", "").putString("selectedMusicLength", "00:10").commit();
    }

    @Test
    public void tabsListTheTracksAndUseStoresTheMusic() throws Exception {
        MusicMainActivity music = open();
        View root = music.getWindow().getDecorView();
        RecyclerView list = tabList(root, 0);
        ViewPager pager = root.findViewById(R.id.view_pager);
        assertEquals("轻快", pager.getAdapter().getPageTitle(0));
        assertEquals("舒缓", pager.getAdapter().getPageTitle(1));
        // The fetched music list is kept as JSON under "bgm_json".
        assertTrue(prefs().getString("bgm_json", "").contains("musicList"));
        assertEquals(2, list.getAdapter().getItemCount());
        View second = row(list, 1);
        assertEquals("跳跃", text(second, R.id.tv_name));
        // Row 1 is the second track. Its intro field shows the length 00:15, which using the track
        // stores below.
        assertEquals("00:15", text(second, R.id.tv_intro));

        click(second.findViewById(R.id.btn_change_zhubo));
        assertTrue(music.isFinishing());
        assertEquals("https://api.example:8099/files/music/2.mp3", prefs().getString("selectedMusicUrl", ""));
        assertEquals("跳跃", prefs().getString("selectedMusicName", ""));
        assertEquals("00:15", prefs().getString("selectedMusicLength", ""));
        assertEquals("https://api.example:8099/files/img/music-2.png", prefs().getString("selectedMusicImageUrl", ""));
    }

    @Test
    public void aTrackPreviewPlaysAndPauses() throws Exception {
        MusicMainActivity music = open();
        RecyclerView list = tabList(music.getWindow().getDecorView(), 1);
        String url = "https://api.example:8099/files/music/3.mp3";
        byte[] tone = fetch(url);
        // An MP3 file starts either with an ID3 tag, whose first byte is 'I', or with an MPEG
        // frame sync byte 0xFF; either one passes.
        assertTrue("the stand-in serves the track as MP3", tone.length > 1000 && (tone[0] == 'I' || (tone[0] & 0xff) == 0xff));

        assertPlaysAndPauses(list, 0, url);
    }

    @Test
    public void theCurrentMusicBarCancelsOrJustCloses() throws Exception {
        selectMusic("https://api.example:8099/files/music/1.mp3", "清晨");
        MusicMainActivity music = open();
        View bar = music.findViewById(R.id.rl_bottom);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("清晨", ((TextView) music.findViewById(R.id.tv_name)).getText().toString());
        // Close only hides the bar; the stored name stays.
        click(music.findViewById(R.id.btn_close));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("清晨", prefs().getString("selectedMusicName", ""));

        // A new screen shows the bar again, because the music is still chosen.
        MusicMainActivity again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_bottom).getVisibility());
        click(again.findViewById(R.id.btn_cancel_music));
        assertEquals(View.GONE, again.findViewById(R.id.rl_bottom).getVisibility());
        // The "x" default tells a stored empty string apart from a removed key.
        assertEquals("", prefs().getString("selectedMusicUrl", "x"));
        assertEquals("", prefs().getString("selectedMusicName", "x"));
        List<String> sent = new ArrayList<>();
        // Robolectric keeps every broadcast sent through the application; if the check fails, the
        // list of actions is printed.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            sent.add(i.getAction());
        }
        assertTrue(sent.toString(), sent.contains("com.quasarix.androidpeiyin.CANCEL_BGM"));
    }

    @Test
    public void theIntroShowsOnTheFirstRunOnly() throws Exception {
        // Clearing all preferences makes isFirstTime read as its default of true, which is the
        // first-run case.
        prefs().edit().clear().commit();
        open();
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        String content = ((TextView) intro.findViewById(R.id.content)).getText().toString();
        assertEquals(app().getString(R.string.bgm_intro_content), content);
        click(intro.findViewById(R.id.yes));
        assertFalse(intro.isShowing());
        assertFalse(prefs().getBoolean("isFirstTime", true));

        // The second opening finds isFirstTime false, so counting the shown dialogs that contain
        // the intro's yes button must give 1.
        open();
        int intros = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            intros += d.findViewById(R.id.yes) != null ? 1 : 0;
        }
        assertEquals("the intro once", 1, intros);
    }

    /** Picks the item with this title from the "more" popup menu. */
    private static void more(MusicMainActivity music, String title) {
        // The popup opens as its own window. Its items sit in a ListView, found below within its
        // content view.
        click(music.findViewById(R.id.iv_more));
        ListView menu = findList(shadowOf(app()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                // performItemClick goes through the list's item listener just like a tap, and idle
                // then runs whatever the item posted to the main looper.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // A missing title fails the test instead of silently doing nothing.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Searches depth-first and returns the first ListView it meets, or null.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    @Test
    public void theMoreMenuOpensUploadIntroAndShareImport() throws Exception {
        MusicMainActivity music = open();
        // Waits until the pager has its adapter before the menu is used.
        waitUntil("tabs", () -> ((ViewPager) music.findViewById(R.id.view_pager)).getAdapter() != null);

        more(music, "上传本地音乐");
        assertEquals(NativeMp3SearchActivity.class.getName(), shadowOf(music).getNextStartedActivity().getComponent().getClassName());

        // The usage item opens the same intro dialog, which is closed here with its yes button.
        more(music, "使用说明");
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        click(intro.findViewById(R.id.yes));

        more(music, "分享导入教程");
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        String text = ((TextView) share.findViewById(android.R.id.message)).getText().toString();
        // The share-import dialog's text must contain "分享到".
        assertTrue(text, text.contains("分享到"));
    }
}
