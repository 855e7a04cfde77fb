/*
 * Walks the demo library screen: a pager of demo categories, each with a list of demos whose rows
 * can be used, previewed or opened. Using a demo writes its text, voice and music into the
 * preferences and finishes the library, while a demo without music empties the stored music.
 * Tapping a row starts the voice detail screen, and using the voice there finishes both screens.
 * hostMedia runs first so that each test starts with an empty player list and unthrottled clicks.
 */
package com.quasarix.androidpeiyin.music;

import static com.quasarix.androidpeiyin.TestSupport.*;
import static com.quasarix.androidpeiyin.music.MusicTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.DemoMainActivity;
import com.quasarix.androidpeiyin.activity.ZhuBoDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The demo library through its screens and the stand-in's demo classes and demos. */
@RunWith(RobolectricTestRunner.class)
public class DemoLibraryTest {

    @Before
    public void setUp() {
        // Every MediaPlayer then reports 60 s and is recorded, so assertPlaysAndPauses can look up
        // its state by URL.
        hostMedia();
    }

    private static DemoMainActivity open() {
        return Robolectric.buildActivity(DemoMainActivity.class).setup().get();
    }

    @Test
    public void useStoresTheDemoTextVoiceAndMusicAndClosesTheLibrary() throws Exception {
        DemoMainActivity demos = open();
        View root = demos.getWindow().getDecorView();
        // Waits until the first tab's list has rows, then lays it out so that the row views exist.
        RecyclerView list = tabList(root, 0);
        ViewPager pager = root.findViewById(R.id.view_pager);
        assertEquals("广告促销", pager.getAdapter().getPageTitle(0));
        assertEquals("故事旁白", pager.getAdapter().getPageTitle(1));
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("好消息！本店全场商品八折优惠，欢迎光临！", text(first, R.id.tv_content));

        click(first.findViewById(R.id.btn_change_zhubo));
        assertTrue(demos.isFinishing());
        assertEquals("好消息！本店全场商品八折优惠，欢迎光临！", prefs().getString("selectedDemoText", ""));
        // Voice id 13 belongs to the first demo as the server serves it.
        assertEquals(13, prefs().getInt("selectedZhuBoId", 0));
        assertEquals(text(first, R.id.tv_name), prefs().getString("selectedZhuBoName", ""));
        assertEquals("https://api.example:8099/files/music/1.mp3", prefs().getString("selectedMusicUrl", ""));
        assertEquals("清晨", prefs().getString("selectedMusicName", ""));

        // a demo without music clears the music chosen before
        DemoMainActivity again = open();
        // A fresh library screen is needed, since the first one finished when its demo was used.
        RecyclerView list2 = tabList(again.getWindow().getDecorView(), 0);
        click(row(list2, 1).findViewById(R.id.btn_change_zhubo));
        assertEquals(14, prefs().getInt("selectedZhuBoId", 0));
        // The "x" default tells a key set to "" apart from a missing key, so this checks that the
        // music was cleared, not removed.
        assertEquals("", prefs().getString("selectedMusicUrl", "x"));
        assertEquals("", prefs().getString("selectedMusicName", "x"));
    }

    @Test
    public void aDemoPlaysAndPauses() throws Exception {
        DemoMainActivity demos = open();
        RecyclerView list = tabList(demos.getWindow().getDecorView(), 1);
        String url = "https://api.example:8099/files/demo/3.mp3";
        // Checks that the server really serves the demo's audio before the player test, so a
        // missing file fails here with a clear message.
        assertTrue("the stand-in serves the demo's audio", fetch(url).length > 1000);

        assertPlaysAndPauses(list, 0, url);

        click(demos.findViewById(R.id.iv_left));
        assertTrue("back closes the library", demos.isFinishing());
    }

    @Test
    public void tappingADemoOpensItsVoiceWhoseUseClosesTheLibrary() throws Exception {
        DemoMainActivity demos = open();
        RecyclerView list = tabList(demos.getWindow().getDecorView(), 1);
        click(row(list, 0));
        // The row tap starts the detail screen with the voice id as a string extra, "16" here.
        Intent detail = shadowOf(demos).getNextStartedActivity();
        assertEquals(ZhuBoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("16", detail.getStringExtra("zhuboId"));

        // The detail screen is built from that intent by hand, because Robolectric does not launch
        // started activities on its own.
        ZhuBoDetailActivity voice = Robolectric.buildActivity(ZhuBoDetailActivity.class, detail).setup().get();
        RecyclerView card = list(voice.findViewById(R.id.recycler_view));
        click(row(card, 0).findViewById(R.id.btn_change_zhubo));
        assertEquals(16, prefs().getInt("selectedZhuBoId", 0));
        assertTrue(voice.isFinishing());
        // The library finishing shows that it reacts to the close broadcast sent when the voice is
        // used.
        assertTrue("the library closes on CLOSE_PAGE", demos.isFinishing());
    }
}
