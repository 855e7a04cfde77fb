/*
 * Robolectric tests for two ways of getting text: dictation on AudioRecognizerActivity and
 * recognition of a picture on ImageOcrActivity. Dictation is driven by handing a results Bundle to
 * the shadow of the latest SpeechRecognizer. The picture is rendered with ffmpeg and fed back
 * through the file picker by pick. Both successful paths end with the copy button and a check of
 * the primary clip. Helpers such as sh, pick, album, TMP, sps and dialogText come from
 * VideoToolsTest through its static import.
 */
package com.quasarix.androidpeiyin.video;

import static com.quasarix.androidpeiyin.TestSupport.*;
import static com.quasarix.androidpeiyin.video.VideoToolsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.VipPayActivity;
import com.quasarix.androidpeiyin.activity.audio.AudioRecognizerActivity;
import com.quasarix.androidpeiyin.activity.image.ImageOcrActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Speech to text and picture to text. */
@RunWith(RobolectricTestRunner.class)
public class TextImportTest {
    @Before
    public void setUp() {
        // Each test starts from an empty Album row list, and album() registers that provider under
        // the media store authority again.
        forgetLastClicks();
        album();
    }

    @Test
    public void dictatedSentenceReachesTheTextAndIsCopied() {
        // The VIP flag is written before the activity is built and tapped; without it the tap is
        // expected to show the VIP dialog, as dictationWithoutVipShowsTheVipDialog checks.
        sps().setPreferenceValue("vipState", "1");
        AudioRecognizerActivity a = Robolectric.buildActivity(AudioRecognizerActivity.class).setup().get();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        a.findViewById(R.id.cl_say).performClick();
        // The recogniser is taken only after the tap on cl_say, so it is the one that tap started.
        ShadowSpeechRecognizer recogniser = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("今天天气很好")));
        recogniser.triggerOnResults(results);
        idle();
        TextView txt = a.findViewById(R.id.tv_txt);
        // The shown text ends in a full stop that the recognised result lacks: "今天天气很好" becomes
        // "今天天气很好。".
        assertEquals("今天天气很好。", txt.getText().toString());
        a.findViewById(R.id.btn_copy).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("今天天气很好。", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void dictationWithoutVipShowsTheVipDialog() {
        // No vipState is written in this test, so the tap on cl_say must be refused with the
        // dialog.
        AudioRecognizerActivity a = Robolectric.buildActivity(AudioRecognizerActivity.class).setup().get();
        a.findViewById(R.id.cl_say).performClick();
        idle();
        assertEquals("开通会员，尊享会员高级特权", dialogText());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(VipPayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    static ImageOcrActivity ocr(String text) throws Exception {
        // A newly registered account's token and phone go into the prefs before the screen is
        // built.
        registerThroughTheApi();
        File png = new File(TMP, "ocr.png");
        TMP.mkdirs();
        // Draws the given text in black at size 64, using the app's own font asset at x=30, y=60,
        // onto a white 640x200 frame and writes it as a single PNG.
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=white:s=640x200", "-frames:v", "1", "-vf",
                "drawtext=fontfile=src/main/assets/typeface.ttf:text=" + text + ":fontsize=64:fontcolor=black:x=30:y=60",
                png.getPath());
        ImageOcrActivity a = Robolectric.buildActivity(ImageOcrActivity.class).setup().get();
        pick(a, R.id.btn_select, png);
        return a;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked picture is shown with setImageURI
    public void pictureTextComesBack() throws Exception {
        ImageOcrActivity a = ocr("HELLO OCR 2024");
        TextView txt = a.findViewById(R.id.tv_txt);
        // The result arrives later, so the test polls until tv_txt is filled rather than idling
        // once; trim drops whitespace around the recognised line.
        waitUntil("the text", () -> txt.getText().length() > 0);
        assertEquals("HELLO OCR 2024", txt.getText().toString().trim());
        forgetLastClicks();
        a.findViewById(R.id.btn_copy).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains("HELLO OCR 2024"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureWithoutTextTellsTheUser() throws Exception {
        // A single space draws nothing visible, so the picture is plain white.
        ImageOcrActivity a = ocr(" ");
        waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有识别到文字", ShadowToast.getTextOfLatestToast());
        // Besides the toast, tv_txt must stay empty.
        assertEquals("", ((TextView) a.findViewById(R.id.tv_txt)).getText().toString());
    }
}
