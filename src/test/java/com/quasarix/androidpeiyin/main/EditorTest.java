/*
 * Tests the editor tab of the main screen under Robolectric. It covers making a dubbing and
 * playing it on the result screen, and the refusals for short text, for a logged-out user and for
 * a VIP-only voice. It also covers the notice, the navigation links and import sheet, the
 * sound-settings sheet, and pause insertion. Each test opens a fresh NewMainActivity through
 * openMain, and most go through typeAndMake, which fills the editor and presses make. Outcomes are
 * read from started intents, dialogs, toasts and shared preferences. The full dubbing is also
 * checked against the server record fetched with SealHttpAction, the DBHelper count for the phone,
 * and the size of the fetched audio.
 */
package com.quasarix.androidpeiyin.main;

import static com.quasarix.androidpeiyin.TestSupport.*;
import static com.quasarix.androidpeiyin.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.activity.LoginMainActivity;
import com.quasarix.androidpeiyin.activity.NewMainActivity;
import com.quasarix.androidpeiyin.activity.DemoMainActivity;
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
import com.quasarix.androidpeiyin.util.local.DBHelper;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    /**
     * setText replaces the whole editor content before make is pressed. What happens next depends
     * on the login state, the selected voice and the length of the text.
     */
    private static void typeAndMake(Activity a, String text) {
        ((EditText) a.findViewById(R.id.mEditText)).setText(text);
        click(a.findViewById(R.id.btn_make));
    }

    @Test
    public void makesADubbingThatTheResultScreenPlaysPausesAndSeeks() throws Exception {
        String phone = registerAndLogin("secret1");
        // A value the token refresh must overwrite. Waiting for "0" proves that the refresh run on
        // opening the main screen has finished.
        prefs().edit().putString("vipState", "stale").commit();
        NewMainActivity main = openMain();
        waitUntil("the token refresh", () -> "0".equals(prefs().getString("vipState", "")));
        RecyclerView chips = main.findViewById(R.id.rv_qingxu);
        // The emotion chips arrive asynchronously. Position 1 is the second chip, and its style
        // appears later as "angry" in the server record.
        waitUntil("the emotion chips", () -> chips.findViewHolderForAdapterPosition(1) != null);
        click(chips.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_root));
        String text = "今天天气很好，我们出去走走吧";
        typeAndMake(main, text);
        // peek leaves the intent queued, so the getNextStartedActivity on the next line still
        // returns it.
        waitUntil("the result screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PeiyinResultActivity.class.getName(), next.getComponent().getClassName());

        PeiyinResultActivity result = Robolectric.buildActivity(PeiyinResultActivity.class, next).setup().get();
        TextView content = result.findViewById(R.id.tv_show_content);
        TextView end = result.findViewById(R.id.tv_end);
        // The record and the player load asynchronously. The end time reading 00:03 shows the
        // player has learned the audio length.
        waitUntil("the record and its player", () -> content.length() > 0 && "00:03".equals(end.getText().toString()));
        assertEquals(text, content.getText().toString());
        SeekBar seek = result.findViewById(R.id.seek_bar);
        click(result.findViewById(R.id.iv_player));
        // The clip plays for one second of looper time before the second click pauses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(result.findViewById(R.id.iv_player)); // pause at about 2 s of the 3 s
        int paused = seek.getProgress();
        assertTrue(paused >= 1500);
        // Two more seconds of looper time must leave a paused player's progress where it stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(paused, seek.getProgress());
        // Start- and stop-tracking are called around setProgress, as a finger drag would call
        // them, so the app seeks the player to 500 on release.
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        seek.setProgress(500);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        click(result.findViewById(R.id.iv_player)); // plays on from where the seek put the player
        // Straight after resuming, the progress still reads 500, which shows playback continues
        // from the seek point rather than from the pause point.
        assertEquals(500, seek.getProgress());
        click(result.findViewById(R.id.btn_how2usemp4));
        assertEquals(ZZApplication.mp4useUrl, shadowOf(result).getNextStartedActivity().getStringExtra("url"));

        // Reads the record back from the server using the historyId extra that was passed to the
        // result screen.
        JSONObject record = new JSONObject(new SealHttpAction(app()).PeiYinMakeQueryById(next.getStringExtra("historyId")))
                .getJSONObject("data");
        assertEquals("angry", record.getString("zhuboMoraleStyle"));
        // getCount returns the count as a string; "1" is the one dubbing this phone has made.
        assertEquals("1", new DBHelper(app()).getCount(phone));
        assertTrue(fetch(record.getString("resultAudioUrl")).length > 8000); // about 1 s or more of 64 kbit/s MP3
    }

    @Test
    public void aVipVoiceMeetsTheVipDialog() throws Exception {
        registerAndLogin("secret1");
        // Voice id 15 is selected before the main screen opens, and the test expects make to
        // answer with the VIP-only dialog for it.
        prefs().edit().putInt("selectedZhuBoId", 15).commit();
        NewMainActivity main = openMain();
        typeAndMake(main, "这是一段VIP主播的配音");
        waitUntil("the VIP dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("VIP专属主播"));
        // The positive button of the VIP dialog opens the purchase screen.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(VipPayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNoticeClosesAndTheLinksOpenTheirScreens() throws Exception {
        registerAndLogin("secret1");
        NewMainActivity main = openMain();
        View notice = main.findViewById(R.id.rl_top_msg);
        // The notice loads after the screen opens, so the test waits for it to become visible. The
        // close icon then hides it with GONE.
        waitUntil("the notice", () -> notice.getVisibility() == View.VISIBLE);
        assertEquals("欢迎使用配音：输入文字，选择主播，一键生成配音。", ((TextView) main.findViewById(R.id.tv_ad_content)).getText().toString());
        click(main.findViewById(R.id.iv_close_msg));
        assertEquals(View.GONE, notice.getVisibility());

        // Each pair holds a view id and the activity its click must start. The loop takes exactly
        // one started intent off the queue per click.
        Object[][] links = {{R.id.btn_change_zhubo, ZhuBoMainActivity.class}, {R.id.tv_zhubo_name, ZhuBoDetailActivity.class},
                {R.id.rl_music, MusicMainActivity.class}, {R.id.rl_demo, DemoMainActivity.class},
                {R.id.tv_tools, VideoToolsMainActivity.class}, {R.id.tv_use_intro, ProgressWebActivity.class}};
        for (Object[] link : links) {
            click(main.findViewById((int) link[0]));
            assertEquals(((Class<?>) link[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        Object[][] sheet = {{"语音口述，转文字文案", AudioRecognizerActivity.class}, {"从短视频链接，提取文案", UrlParse_GetTextActivity.class},
                {"手写稿拍照，转文字文案", ImageOcrActivity.class}, {"识别图片文字，转文案", ImageOcrActivity.class}};
        // The import sheet is opened again for every item, and each item is found in the latest
        // dialog by its label. Two of the labels lead to ImageOcrActivity.
        for (Object[] item : sheet) {
            click(main.findViewById(R.id.tv_import));
            click(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), (String) item[0]));
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void refusesATextUnderFiveCharacters() {
        NewMainActivity main = openMain();
        // Padded with spaces to seven characters, the text is still refused, so the spaces do not
        // count toward the five-character minimum.
        typeAndMake(main, "  你好啊  ");
        assertEquals("配音内容长度需多于5个字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loggedOutMakeOpensTheLoginScreen() {
        // Without a login, make opens the login screen even though the text is long enough.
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
        // With speed set to 80 and pitch to 30 just above, the labels already read x1.3 and -200
        // before anything is saved.
        assertEquals("x1.3", ((TextView) sheet.findViewById(R.id.tv_speed)).getText().toString());
        assertEquals("-200", ((TextView) sheet.findViewById(R.id.tv_pitch)).getText().toString());
        click(sheet.findViewById(R.id.btn_save));
        // Saving closes the sheet and stores the raw seek-bar positions under speech_rate and
        // pitch_rate.
        assertFalse(sheet.isShowing());
        assertEquals(80, prefs().getInt("speech_rate", 0));
        assertEquals(30, prefs().getInt("pitch_rate", 0));

        click(main.findViewById(R.id.rl_sound_set));
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(80, ((SeekBar) again.findViewById(R.id.sb_speed)).getProgress());
        // Default resets the labels to 正常. Closing through dialog_bottomsheet_manger without
        // saving must leave the stored speed at 80.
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
        // With the cursor after the second character, the pause lands between 你好 and 世界.
        editor.setSelection(2);
        click(main.findViewById(R.id.ll_pause));
        click(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "停顿0.5s"));
        assertEquals("你好[停顿0.5秒]世界", editor.getText().toString());
        // The inserted [停顿0.5秒] is 8 characters, so the 4 original characters become 12 and the
        // counter reads 12/5000.
        assertEquals("12/5000", ((TextView) main.findViewById(R.id.tv_content_count)).getText().toString());
    }
}
