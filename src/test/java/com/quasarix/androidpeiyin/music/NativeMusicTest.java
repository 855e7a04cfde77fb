/*
 * Tests the user's own music. Records kept per phone number in DBNativeHelper are listed,
 * filtered, previewed, used and cancelled on the search screen. Files from the phone's media store
 * are listed and uploaded on the select screen. setUp stores the test phone number so that only
 * its records are shown, and search seeds three records, two of them for that number, before
 * opening the search screen. MediaStore rows come from mediaStore, a content provider registered
 * on the MediaStore authority, and uploads go to the server, whose returned URL is then stored.
 */
package com.quasarix.androidpeiyin.music;

import static com.quasarix.androidpeiyin.TestSupport.*;
import static com.quasarix.androidpeiyin.music.MusicTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.MusicMainActivity;
import com.quasarix.androidpeiyin.activity.NativeMp3SearchActivity;
import com.quasarix.androidpeiyin.activity.NativeMp3SelectActivity;
import com.quasarix.androidpeiyin.util.entity.NativeMusicEntity;
import com.quasarix.androidpeiyin.util.local.DBNativeHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The user's own music, from the phone's media store through the upload to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NativeMusicTest {
    /**
     * The phone number set as the user in setUp; the records seeded for it are the only ones the
     * search screen should list.
     */
    private static final String PHONE = "13900000003";
    private static final String RAIN = "https://api.example:8099/files/music/1.mp3";
    /**
     * The server serves both track URLs, so previews and downloads of them work.
     */
    private static final String MOON = "https://api.example:8099/files/music/3.mp3";

    @Before
    public void setUp() {
        hostMedia();
        // isFirstTime set to false keeps the music intro dialog away when MusicMainActivity opens.
        prefs().edit().putString("userPhone", PHONE).putBoolean("isFirstTime", false).commit();
    }

    private DBNativeHelper db() {
        return new DBNativeHelper(app());
    }

    private NativeMp3SearchActivity search() throws Exception {
        db().insert(PHONE, RAIN, "晨雨.mp3", "00:20");
        db().insert(PHONE, MOON, "月光.mp3", "00:30");
        // This record belongs to another phone number, which the search screen must leave out, so
        // the list shows two rows, not three.
        db().insert("13900000009", RAIN, "别人的.mp3", "00:20");
        return Robolectric.buildActivity(NativeMp3SearchActivity.class).setup().get();
    }

    @Test
    public void uploadedMusicIsListedAndFilteredAsTheUserTypes() throws Exception {
        NativeMp3SearchActivity search = search();
        RecyclerView list = list(search.findViewById(R.id.recycler_view));
        assertEquals(2, list.getAdapter().getItemCount());

        ((EditText) search.findViewById(R.id.et_search)).setText("月");
        // idle lets the filtering run before the count. "月" keeps only 月光.mp3.
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("月光.mp3", text(row(list, 0), R.id.tv_name));

        ((EditText) search.findViewById(R.id.et_search)).setText("雪");
        idle();
        // "雪" matches no name, so the list is empty and the loading view is shown instead.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aStoredTrackPreviewsFromItsUrl() throws Exception {
        NativeMp3SearchActivity search = search();
        RecyclerView list = list(search.findViewById(R.id.recycler_view));
        // Row 1 is the second seeded record, MOON, so the preview must play that URL.
        assertPlaysAndPauses(list, 1, MOON);
    }

    @Test
    public void usingAStoredTrackSelectsItAndClosesTheMusicPages() throws Exception {
        // Opened first so the test can check that using a track closes this screen as well.
        MusicMainActivity music = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        NativeMp3SearchActivity search = search();
        RecyclerView list = list(search.findViewById(R.id.recycler_view));
        click(row(list, 1).findViewById(R.id.btn_right_now_use));
        assertEquals(MOON, prefs().getString("selectedMusicUrl", ""));
        assertEquals("月光.mp3", prefs().getString("selectedMusicName", ""));
        assertEquals("00:30", prefs().getString("selectedMusicLength", ""));
        assertTrue(search.isFinishing());
        // Both screens finish: the search screen itself and the music screen opened before it.
        assertTrue(music.isFinishing());
    }

    @Test
    public void cancelClearsTheCurrentMusic() throws Exception {
        // A chosen music makes the search screen show its cancel button.
        prefs().edit().putString("selectedMusicUrl", RAIN).putString("selectedMusicName", "晨雨.mp3").commit();
        NativeMp3SearchActivity search = search();
        View cancel = search.findViewById(R.id.btn_cancel_music);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        click(cancel);
        assertEquals("", prefs().getString("selectedMusicUrl", "x"));
        assertEquals("", prefs().getString("selectedMusicName", "x"));
        assertEquals("its own CANCEL_BGM hides the button", View.GONE, cancel.getVisibility());
    }

    @Test
    public void theMediaStoreOpensAfterTheStoragePermissionIsGranted() throws Exception {
        NativeMp3SearchActivity search = search();
        // Storage is not granted yet, so the click asks for it. Robolectric records the request
        // and starts the platform's permission activity.
        click(search.findViewById(R.id.btn_select_music));
        ShadowActivity.PermissionsRequest asked = shadowOf(search).getLastRequestedPermission();
        assertTrue(asked.requestedPermissions.length > 0);
        assertEquals("the host's permission dialog", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(search).getNextStartedActivity().getAction());

        // A denial shows a toast and starts nothing.
        search.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限被禁用,功能无法正常使用", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(search).getNextStartedActivity());
        // Granting with the same request code opens the select screen.
        search.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(NativeMp3SelectActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // Once storage is granted at the app level, tv_right opens the select screen without
        // asking first.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(search.findViewById(R.id.tv_right));
        assertEquals(NativeMp3SelectActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMediaStoreMp3sAreListedAndAFinishedPreviewResetsItsIcon() throws Exception {
        // Each row holds a path, a duration in ms and a size. Only the .mp3 is listed, and its
        // 3000 ms shows as 00:03.
        mediaStore(new Object[]{"/sdcard/Music/song.mp3", 3000L, 48000L}, new Object[]{"/sdcard/Music/memo.wav", 5000L, 9000L});
        NativeMp3SelectActivity select = Robolectric.buildActivity(NativeMp3SelectActivity.class).setup().get();
        RecyclerView list = list(select.findViewById(R.id.recycler_view));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("文件名称:song.mp3", text(row(list, 0), R.id.tv_name));
        assertEquals("文件时长:00:03", text(row(list, 0), R.id.tv_size));

        // Players made from now on report 3000 ms, so the preview ends on its own within the 4 s
        // idled below.
        mediaMs = 3000;
        click(row(list, 0).findViewById(R.id.iv_player));
        assertEquals(ShadowMediaPlayer.State.STARTED, state("/sdcard/Music/song.mp3"));
        assertEquals(R.drawable.ic_stop_play, iconOf(row(list, 0), R.id.iv_player));
        // Running the main looper 4 s past the start lets the 3 s playback complete, and the row's
        // icon returns to play.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, state("/sdcard/Music/song.mp3"));
        assertEquals(R.drawable.ic_start_play, iconOf(row(list, 0), R.id.iv_player));
    }

    @Test
    public void useUploadsTheFileStoresItAndClosesTheMusicPages() throws Exception {
        File mp3 = new File(app().getCacheDir(), "湖边.mp3");
        // The local file gets the bytes of MOON, so the upload carries real MP3 content. The row's
        // 30000 ms then shows as 00:30.
        Files.write(mp3.toPath(), fetch(MOON));
        mediaStore(new Object[]{mp3.getAbsolutePath(), 30000L, mp3.length()});
        // The search screen is built first only to see it closed by CLOSE_PAGE once the upload is
        // used.
        NativeMp3SearchActivity search = Robolectric.buildActivity(NativeMp3SearchActivity.class).setup().get();
        NativeMp3SelectActivity select = Robolectric.buildActivity(NativeMp3SelectActivity.class).setup().get();
        RecyclerView list = list(select.findViewById(R.id.recycler_view));
        click(row(list, 0).findViewById(R.id.btn_right_now_use));
        // The upload finishes some time after the click, so the test waits for the select screen
        // to finish.
        waitUntil("upload", select::isFinishing);

        String url = prefs().getString("selectedMusicUrl", "");
        assertTrue(url, url.startsWith("https://api.example:8099/files/upload/"));
        // The server must return exactly the bytes that were uploaded.
        assertArrayEquals("the stand-in serves the uploaded file", Files.readAllBytes(mp3.toPath()), fetch(url));
        assertEquals("湖边.mp3", prefs().getString("selectedMusicName", ""));
        assertEquals("00:30", prefs().getString("selectedMusicLength", ""));
        // Exactly one record is stored for the phone, and it points at the uploaded URL.
        List<NativeMusicEntity> saved = db().getNativeMusicEntitysByPhone(PHONE);
        assertEquals(1, saved.size());
        assertEquals(url, saved.get(0).getFileUrl());
        assertTrue("CLOSE_PAGE closes the search page", search.isFinishing());
    }

    @Test
    public void aFailedUploadStoresNothingAndTellsTheUser() throws Exception {
        // The path names a file that is never written, so the upload cannot read it.
        mediaStore(new Object[]{new File(app().getCacheDir(), "gone.mp3").getAbsolutePath(), 30000L, 1000L});
        NativeMp3SelectActivity select = Robolectric.buildActivity(NativeMp3SelectActivity.class).setup().get();
        RecyclerView list = list(select.findViewById(R.id.recycler_view));
        click(row(list, 0).findViewById(R.id.btn_right_now_use));
        waitUntil("failure toast", () -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("gone.mp3"));
        // The latest dialog must be closed again after the failure, and the select screen stays
        // open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(select.isFinishing());
        // Nothing is selected and no record is stored.
        assertEquals("", prefs().getString("selectedMusicUrl", ""));
        assertEquals(0, db().getNativeMusicEntitysByPhone(PHONE).size());
    }
}
