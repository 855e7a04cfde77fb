package com.quasarix.androidpeiyin.main;

import static com.quasarix.androidpeiyin.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.LoginMainActivity;
import com.quasarix.androidpeiyin.activity.NewMainActivity;
import com.quasarix.androidpeiyin.activity.PeiyinResultActivity;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/** The editor tab (FirstFragment in NewMainActivity): make a dubbing, its refusals, sound settings, pauses. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Before
    public void before() throws Exception {
        setUp();
    }

    private static NewMainActivity openMain() {
        return Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    private static void typeAndMake(Activity a, String text) {
        ((EditText) a.findViewById(R.id.mEditText)).setText(text);
        click(a.findViewById(R.id.btn_make));
    }

    @Test
    public void makesADubbingThatTheResultScreenPlays() throws Exception {
        login();
        prefs().edit().putString("vipState", "stale").commit();
        NewMainActivity main = openMain();
        waitUntil("the token refresh", () -> "0".equals(prefs().getString("vipState", "")));
        String text = "今天天气很好，我们出去走走吧";
        typeAndMake(main, text);
        waitUntil("the result screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PeiyinResultActivity.class.getName(), next.getComponent().getClassName());

        PeiyinResultActivity result = Robolectric.buildActivity(PeiyinResultActivity.class, next).setup().get();
        TextView content = result.findViewById(R.id.tv_show_content);
        TextView end = result.findViewById(R.id.tv_end);
        waitUntil("the record and its player", () -> content.length() > 0 && "00:03".equals(end.getText().toString()));
        assertEquals(text, content.getText().toString());
        click(result.findViewById(R.id.iv_player));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(((SeekBar) result.findViewById(R.id.seek_bar)).getProgress() >= 1500);

        JSONObject record = new JSONObject(new SealHttpAction(app()).PeiYinMakeQueryById(next.getStringExtra("historyId")));
        try (InputStream in = new URL(record.getJSONObject("data").getString("resultAudioUrl")).openStream()) {
            assertTrue(in.readAllBytes().length > 8000); // about 1 s or more of 64 kbit/s MP3
        }
    }

    @Test
    public void refusesATextUnderFiveCharacters() {
        NewMainActivity main = openMain();
        typeAndMake(main, "  你好啊  ");
        assertEquals("配音内容长度需多于5个字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loggedOutMakeOpensTheLoginScreen() {
        NewMainActivity main = openMain();
        typeAndMake(main, "这是一段足够长的配音文字");
        assertEquals(LoginMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savesTheSoundSettings() {
        NewMainActivity main = openMain();
        click(main.findViewById(R.id.rl_sound_set));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((SeekBar) sheet.findViewById(R.id.sb_speed)).setProgress(80);
        ((SeekBar) sheet.findViewById(R.id.sb_pitch)).setProgress(30);
        assertEquals("x1.3", ((TextView) sheet.findViewById(R.id.tv_speed)).getText().toString());
        assertEquals("-200", ((TextView) sheet.findViewById(R.id.tv_pitch)).getText().toString());
        click(sheet.findViewById(R.id.btn_save));
        assertFalse(sheet.isShowing());
        assertEquals(80, prefs().getInt("speech_rate", 0));
        assertEquals(30, prefs().getInt("pitch_rate", 0));

        click(main.findViewById(R.id.rl_sound_set));
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(80, ((SeekBar) again.findViewById(R.id.sb_speed)).getProgress());
        click(again.findViewById(R.id.btn_default));
        assertEquals("正常", ((TextView) again.findViewById(R.id.tv_speed)).getText().toString());
        click(again.findViewById(R.id.dialog_bottomsheet_manger));
        assertEquals(80, prefs().getInt("speech_rate", 0));
    }

    @Test
    public void insertsAPauseAtTheCursor() {
        NewMainActivity main = openMain();
        EditText editor = main.findViewById(R.id.mEditText);
        editor.setText("你好世界");
        editor.setSelection(2);
        click(main.findViewById(R.id.ll_pause));
        click(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "停顿0.5s"));
        assertEquals("你好[停顿0.5秒]世界", editor.getText().toString());
        assertEquals("12/5000", ((TextView) main.findViewById(R.id.tv_content_count)).getText().toString());
    }
}
