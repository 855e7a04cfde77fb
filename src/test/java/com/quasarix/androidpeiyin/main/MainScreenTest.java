/*
 * Drives the main screen under Robolectric in two tests. The first builds a real MP3 with ffmpeg
 * and launches the screen with a share intent that carries it. It then accepts the offered dialog
 * and checks the stored music preferences, the file kept on the server and the label on screen.
 * The second switches between the two tabs and presses back twice. The shared set-up runs before
 * each test so that clicks are not throttled and media players report a fixed length.
 */
package com.quasarix.androidpeiyin.main;

import static com.quasarix.androidpeiyin.TestSupport.*;
import static com.quasarix.androidpeiyin.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.NewMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;

/** NewMainActivity: an MP3 shared to the app becomes the background music; the tabs; double back to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void before() throws Exception {
        // Resets the click throttle and gives every MediaPlayer source a 3000 ms length, so clicks
        // left over from an earlier test cannot swallow this test's clicks.
        setUp();
    }

    @Test
    public void aSharedMp3BecomesTheBackgroundMusic() throws Exception {
        File mp3 = new File(app().getExternalCacheDir(), "海浪声.mp3");
        // Needs ffmpeg on the PATH. It writes a 2 s, 440 Hz sine tone as MP3 into the external
        // cache, and inheritIO sends its errors to the test log.
        Process ff = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=2",
                "-codec:a", "libmp3lame", mp3.getAbsolutePath()).inheritIO().start();
        // A non-zero exit means no file was written, so the test stops here rather than sharing a
        // missing file.
        assertEquals(0, ff.waitFor());
        Intent share = new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mp3));
        // setup() runs the launch lifecycle, which reads the shared stream and shows the
        // confirmation dialog read below.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, share).setup().get();

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现入MP3文件，确定设为背景音乐吗？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        waitToast("设置成功");
        assertEquals("海浪声.mp3", prefs().getString("selectedMusicName", ""));
        assertEquals("4s", prefs().getString("selectedMusicLength", ""));
        // Downloads the stored URL and compares its size with the local file, showing that the
        // upload arrived whole.
        assertEquals(mp3.length(), fetch(new URI(prefs().getString("selectedMusicUrl", "")).toASCIIString()).length);
        assertEquals("海浪声.mp3", ((TextView) main.findViewById(R.id.tv_music)).getText().toString());
    }

    @Test
    public void tabsSwitchAndDoubleBackLeaves() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        click(main.findViewById(R.id.rb_tab2));
        assertFalse(main.findViewById(R.id.mEditText).isShown());
        click(main.findViewById(R.id.rb_tab1));
        assertTrue(main.findViewById(R.id.mEditText).isShown());

        // The first back press only warns with a toast, and the screen must still be open after
        // it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second back press right after the first finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
