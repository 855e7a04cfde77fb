/*
 * Robolectric tests that run each video tool screen on a short ffmpeg-made clip and then inspect
 * the result with ffmpeg and ffprobe. makeMedia writes the clip and a blue picture once into TMP,
 * and album() installs Album as the media store provider so each saved file leaves a ContentValues
 * row that tests read back. A typical tool test picks the video with pick, types the numbers, taps
 * btWatermark and follows resultPlayed to the output path, then checks its size or counts pixels
 * of its first frame. Further tests cover the tool hub's login and VIP routing and the two
 * link-parsing screens. The static helpers are shared with TextImportTest.
 */
package com.quasarix.androidpeiyin.video;

import static com.quasarix.androidpeiyin.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.annotation.GraphicsMode;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.LoginMainActivity;
import com.quasarix.androidpeiyin.activity.video.*;
import com.quasarix.androidpeiyin.util.MD5;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.local.DBFuncHelper;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntPredicate;

/** The video tools on a small video made with ffmpeg (green 320x240 with a yellow 40x40 top-left corner, 1 s, a tone). */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {
    // in this checkout's target: a shared /tmp folder is rewritten by the test runs of other checkouts
    static final File TMP = new File("target", "video-test").getAbsoluteFile();
    /**
     * Both media files are made once per class in makeMedia and read by the tool tests; TMP must
     * exist before ffmpeg writes into it.
     */
    static final File SRC = new File(TMP, "src.mp4");
    static final File IMG = new File(TMP, "blue.png");
    /**
     * Share-style text with a link in the middle, used both as typed input and as clipboard
     * content, so the parse screens are expected to find the link inside surrounding words.
     */
    static final String LINK = "复制此链接 https://api.example:8099/files/video/sample.mp4 打开看看";

    @BeforeClass
    public static void makeMedia() throws Exception {
        TMP.mkdirs();
        // A 1 s green 320x240 clip at 10 frames a second with a 440 Hz tone; -shortest ends it
        // with the shorter input, and the yellow box fills the 40x40 square at the origin that the
        // rotation test looks for.
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=green:s=320x240:d=1:r=10", "-f", "lavfi",
                "-i", "sine=f=440:d=1", "-shortest", "-vf", "drawbox=x=0:y=0:w=40:h=40:c=yellow:t=fill", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", SRC.getPath());
        // A single blue 640x480 frame, the background in the picture-in-picture tests.
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:s=640x480", "-frames:v", "1", IMG.getPath());
    }

    @Before
    public void setUp() {
        forgetLastClicks();
        album();
    }

    /** The host's media store: keeps the rows the app inserts (Robolectric's own refuses the _data column). */
    public static class Album extends ContentProvider {
        /**
         * Static, so it outlives each test; album() clears it before every test, and tests find
         * saved files through the DATA values it holds.
         */
        static final List<ContentValues> ROWS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Only insert keeps anything: queries answer null, and delete and update change nothing.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            ROWS.add(values);
            // The appended id is the new row count, so the first insert gets id 1 and the second
            // id 2.
            return ContentUris.withAppendedId(uri, ROWS.size());
        }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static void album() {
        Album.ROWS.clear();
        // Registering under MediaStore.AUTHORITY sends the app's media store calls to Album
        // instead of Robolectric's provider.
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
    }

    static boolean inAlbum(String path) {
        // Matches by exact DATA path; a row without DATA gives null, which never equals a path.
        for (ContentValues v : Album.ROWS) if (path.equals(v.getAsString(MediaStore.MediaColumns.DATA))) return true;
        return false;
    }

    // ---------------------------------------------------------------- helpers (also used by TextImportTest)
    static String sh(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(false).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is read to its end before waitFor; a child that filled its pipe while nobody
        // read it would stall, and waitFor would never return.
        try (InputStream in = p.getInputStream()) {
            byte[] b = new byte[65536];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        // Any non-zero exit fails the calling test, with the program name in the message.
        assertEquals("exit of " + cmd[0], 0, p.waitFor());
        // ISO-8859-1 maps each byte to one char of the same value, so frame can turn the string
        // back into the exact raw bytes; a UTF-8 decode would alter bytes above 127.
        return out.toString("ISO-8859-1");
    }

    static SharedPreferencesSettings sps() {
        return new SharedPreferencesSettings(app());
    }

    /** A new account on the stand-in (SMS code from its outbox); its token and phone go to the prefs. */
    static String registerThroughTheApi() throws Exception {
        SealHttpAction action = new SealHttpAction(app());
        String phone = newPhone();
        // The send-SMS answer carries smsLsh under data, which register takes along with
        // smsCode(phone) for the same phone.
        String lsh = new JSONObject(action.sendSms(phone, 1)).getJSONObject("data").getString("smsLsh");
        JSONObject data = new JSONObject(action.register(phone, "pw123456", "", smsCode(phone), lsh, "", "", ""))
                .getJSONObject("data");
        // The token from register's data object and the phone become tokenid and userPhone, the
        // same keys other tests set by hand.
        sps().setPreferenceValue("tokenid", data.getString("token"));
        sps().setPreferenceValue("userPhone", phone);
        return phone;
    }

    /** Taps the button, grants storage, and answers the picker with the file. */
    static void pick(Activity a, int button, File file) {
        // Permissions are granted before the tap, and the next started activity is then expected
        // to be a GET_CONTENT picker.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(button).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The answer carries a file: URI of the given file as RESULT_OK for that same picker
        // intent, and idle() then runs before returning.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** Waits for the "saved to the album" tips, taps its view button and returns the path Activity_Video plays. */
    static String resultPlayed(Activity a) throws Exception {
        // Saving finishes later, so the test polls until an alert exists whose message contains
        // the saved-to-album text.
        waitUntil("the saved tips", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("已保存到手机相册"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_Video.class.getName(), play.getComponent().getClassName());
        String path = play.getStringExtra("path");
        // The output must be a non-empty file, and the save must have inserted at least one Album
        // row.
        assertTrue(new File(path).length() > 0 && !Album.ROWS.isEmpty());
        return path;
    }

    static String size(String video) throws Exception {
        // Prints the first video stream as width,height, for example "320,240" for SRC, which
        // tests compare as a string.
        return sh("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", video).trim();
    }

    /** The video's first frame, one RGB int a pixel, row by row. */
    static int[] frame(String video) throws Exception {
        // The first frame is decoded to rgb24 on stdout: three bytes a pixel, row by row, so a
        // 320x240 frame gives 230400 bytes.
        byte[] f = sh("ffmpeg", "-v", "error", "-i", video, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-")
                .getBytes("ISO-8859-1");
        int[] px = new int[f.length / 3];
        // Each triple becomes 0xRRGGBB, and & 255 undoes Java's signed bytes, so bytes 255, 255, 0
        // give 0xFFFF00, which YELLOW accepts.
        for (int i = 0; i < px.length; i++) px[i] = ((f[3 * i] & 255) << 16) | ((f[3 * i + 1] & 255) << 8) | (f[3 * i + 2] & 255);
        return px;
    }

    /** Pixels of the video's first frame (RGB) for which the test holds. */
    static int pixels(String video, IntPredicate rgb) throws Exception {
        // Counts matches over the whole first frame, so the thresholds in the tests depend on
        // frame size as well as colour.
        return (int) Arrays.stream(frame(video)).filter(rgb).count();
    }

    /**
     * Values are 0xRRGGBB with no alpha, so c >> 16 is the red byte alone. The loose bounds allow
     * for the colour shifts of lossy encoding: 0xE01010 has red 224, green 16 and blue 16, and
     * counts as red.
     */
    static final IntPredicate RED = c -> (c >> 16) > 180 && (c >> 8 & 255) < 80 && (c & 255) < 80;
    static final IntPredicate WHITE = c -> (c >> 16) > 200 && (c >> 8 & 255) > 200 && (c & 255) > 200;
    static final IntPredicate YELLOW = c -> (c >> 16) > 180 && (c >> 8 & 255) > 180 && (c & 255) < 80;

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog was shown or the latest one is closed, so a message assertion
        // then fails on an empty string instead of a NullPointerException.
        return d == null || !d.isShowing() ? "" : String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    // ---------------------------------------------------------------- tools
    @Test
    public void textWatermarkDrawsTheTextEvenWhenRotationRanFirst() throws Exception {
        Robolectric.buildActivity(RotationActivity.class).setup(); // clears the shared first-run flag
        TextWatermarkActivity a = Robolectric.buildActivity(TextWatermarkActivity.class).setup().get();
        // the font addText reads (ffmpeg here would fall back to a system font without it)
        assertTrue(new File(a.getExternalFilesDir(null), "Video/typeface.ttf").length() > 0);
        pick(a, R.id.selectVideo, SRC);
        // x, y and size go into the fields as text; the content is two CJK glyphs, which the font
        // at Video/typeface.ttf must cover.
        type(a, R.id.et_text_x, "10");
        type(a, R.id.et_text_y, "10");
        type(a, R.id.et_text_front, "80");
        type(a, R.id.et_text_content, "水印");
        a.findViewById(R.id.btWatermark).performClick();
        String out = resultPlayed(a);
        // The source has no red at all, so any red in the output comes from the watermark.
        assertEquals(0, pixels(SRC.getPath(), RED));
        // the two glyphs: about 2700 red pixels; a font without them draws two hollow boxes, about 1600
        assertTrue(pixels(out, RED) > 2200);
    }

    @Test
    public void timeWatermarkDrawsTheTime() throws Exception {
        TimeWatermarkActivity a = Robolectric.buildActivity(TimeWatermarkActivity.class).setup().get();
        pick(a, R.id.selectVideo, SRC);
        // The time is drawn at x=5, y=100 in size 24, and radioButton_2 makes it white; the
        // source's green and yellow both fail WHITE's blue bound, so white pixels come from the
        // watermark.
        type(a, R.id.et_text_x, "5");
        type(a, R.id.et_text_y, "100");
        type(a, R.id.et_text_front, "24");
        a.findViewById(R.id.radioButton_2).performClick(); // white
        a.findViewById(R.id.btWatermark).performClick();
        assertTrue(pixels(resultPlayed(a), WHITE) > 100);
    }

    @Test
    public void cutKeepsTheRectangle() throws Exception {
        VideoCutActivity a = Robolectric.buildActivity(VideoCutActivity.class).setup().get();
        pick(a, R.id.selectVideo, SRC);
        // A 160x120 rectangle at x=20, y=40 lies inside the 320x240 source, so the output must be
        // exactly that size.
        type(a, R.id.et_text_x, "20");
        type(a, R.id.et_text_y, "40");
        type(a, R.id.et_text_w, "160");
        type(a, R.id.et_text_h, "120");
        a.findViewById(R.id.btWatermark).performClick();
        assertEquals("160,120", size(resultPlayed(a)));
    }

    @Test
    public void rotationTurnsAndMirrors() throws Exception {
        RotationActivity a = Robolectric.buildActivity(RotationActivity.class).setup().get();
        pick(a, R.id.selectVideo, SRC);
        a.findViewById(R.id.radioButton_2).performClick(); // mirror
        a.findViewById(R.id.radioButton_xz4).performClick(); // 270°
        a.findViewById(R.id.btWatermark).performClick();
        String out = resultPlayed(a);
        // A quarter turn swaps the sides: 320x240 becomes 240 wide and 320 high.
        assertEquals("240,320", size(out));
        // a quarter turn anticlockwise takes the top-left corner to the bottom-left, the mirror to the bottom-right
        assertTrue(YELLOW.test(frame(out)[310 * 240 + 230]));
    }

    /** The picture-in-picture screen with the video and the picture picked, the run button tapped. */
    static ActivityController<SynthesisActivity> synthesis(File picture) {
        // The video is picked first and then the picture on the same activity; the run button must
        // be visible once both are chosen. The controller is returned so a test can drive the
        // lifecycle afterwards.
        ActivityController<SynthesisActivity> c = Robolectric.buildActivity(SynthesisActivity.class).setup();
        pick(c.get(), R.id.selectVideo, SRC);
        pick(c.get(), R.id.selectImage, picture);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.btWatermark).getVisibility());
        c.get().findViewById(R.id.btWatermark).performClick();
        return c;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked picture is shown with setImageURI
    public void synthesisOverlaysTheVideoOnThePicture() throws Exception {
        // a video of a minute or more: the output lasts as long (not "-t 00:00:61", which ffmpeg refuses)
        ShadowMediaMetadataRetriever.addMetadata(SRC.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
        // IMG is the blue 640x480 picture, and the output takes its size.
        String out = resultPlayed(synthesis(IMG).get());
        assertEquals("640,480", size(out));
        // Green and blue are counted with loose bounds: a pixel 0x108010 has green 128, red 16 and
        // blue 16, and counts as green.
        int green = pixels(out, c -> (c >> 8 & 255) > 90 && (c >> 16) < 60 && (c & 255) < 60);
        int blue = pixels(out, c -> (c & 255) > 180 && (c >> 16) < 60 && (c >> 8 & 255) < 60);
        // The bounds work out to green above 500 * 320 * 9 / 10 = 144000 and blue above 307200 -
        // 160000 - 5000 = 142200, so most of a 500x320 area must be green and nearly all the rest
        // of the 640x480 frame blue.
        assertTrue(green > 500 * 320 * 9 / 10 && blue > 640 * 480 - 500 * 320 - 5000);
        // The reported 61000 ms must give an output of 61 s, within half a second.
        assertEquals(61, Double.parseDouble(sh("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", out).trim()), 0.5);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void synthesisFailureTellsTheUser() throws Exception {
        // a picture deleted after it was picked: the edit fails
        ShadowMediaMetadataRetriever.addMetadata(SRC.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // Nothing writes this file in TMP, so the picked path points at no file when the edit
        // runs.
        ProgressBar spinner = synthesis(new File(TMP, "deleted.png")).get().findViewById(R.id.progressBar);
        waitToast("编辑失败");
        // After the failure the spinner must be hidden, not left turning.
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void synthesisLeftWhileRunningStillSavesTheVideo() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(SRC.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ActivityController<SynthesisActivity> c = synthesis(IMG);
        // rl_top is tapped, then the activity is paused, stopped and destroyed while the edit may
        // still be running.
        c.get().findViewById(R.id.rl_top).performClick(); // back
        c.pause().stop().destroy();
        // The Album row shows the output was still saved after the screen was gone; idle() then
        // runs any pending main-thread work.
        waitUntil("the saved video", () -> !Album.ROWS.isEmpty());
        idle();
        // No saved-tips alert may follow for the destroyed screen.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tooLargeNumberTellsTheUser() {
        // The same check runs on three tools, each with a fresh activity and a picked video.
        for (Class<? extends Activity> tool : Arrays.asList(VideoCutActivity.class, TextWatermarkActivity.class, TimeWatermarkActivity.class)) {
            Activity a = Robolectric.buildActivity(tool).setup().get();
            pick(a, R.id.selectVideo, SRC);
            for (int id : new int[]{R.id.et_text_x, R.id.et_text_y, R.id.et_text_w, R.id.et_text_h, R.id.et_text_front, R.id.et_text_content}) {
                // Each field the tool has gets a valid 20 so that only x is wrong; fields a tool
                // lacks give null and are skipped.
                if (a.findViewById(id) != null) type(a, id, "20");
            }
            // Eleven digits exceed the int range, whose maximum 2147483647 has ten.
            type(a, R.id.et_text_x, "99999999999");
            a.findViewById(R.id.btWatermark).performClick();
            assertEquals("请填写正确的数字", ShadowToast.getTextOfLatestToast());
            // Besides the toast, the latest dialog must not be showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void demuxerSavesTheSoundAsMp3() throws Exception {
        DemuxerActivity a = Robolectric.buildActivity(DemuxerActivity.class).setup().get();
        pick(a, R.id.selectVideo, SRC);
        a.findViewById(R.id.btWatermark).performClick();
        TextView where = a.findViewById(R.id.tv_path);
        waitUntil("the sound", () -> where.getText().length() > 0);
        // The path is what follows the fixed prefix in tv_path.
        String mp3 = where.getText().toString().replace("声音已保存到：", "");
        // Without a stream filter ffprobe prints one codec_name line per stream, so a trimmed
        // "mp3" means one stream only: mp3 sound and no video.
        assertEquals("mp3", sh("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0", mp3).trim());
    }

    @Test
    public void md5CopyDiffersAndIsInTheAlbum() throws Exception {
        MD5Activity a = Robolectric.buildActivity(MD5Activity.class).setup().get();
        pick(a, R.id.selectVideo, SRC);
        a.findViewById(R.id.btWatermark).performClick();
        TextView shown = a.findViewById(R.id.tv_md5);
        waitUntil("the MD5s", () -> shown.getText().length() > 0);
        // tv_md5 holds two lines: the original's MD5 after its prefix, then the new file's after
        // another.
        String[] lines = shown.getText().toString().split("\n");
        String newMd5 = lines[1].replace("新视频MD5：", "");
        assertEquals("原视频MD5：" + MD5.getFileMD5(SRC), lines[0]);
        assertNotEquals(MD5.getFileMD5(SRC), newMd5);
        // The first Album row is the saved copy, and its bytes must hash to the new MD5 shown.
        String saved = Album.ROWS.get(0).getAsString(MediaStore.MediaColumns.DATA);
        assertEquals(newMd5, MD5.getFileMD5(new File(saved)));
    }

    // ---------------------------------------------------------------- hub
    @Test
    public void hubLoggedOutOpensLogin() {
        VideoToolsMainActivity a = Robolectric.buildActivity(VideoToolsMainActivity.class).setup().get();
        // With no token in the prefs, a tool tap leads to login, and bt_split is hidden.
        a.findViewById(R.id.bt_cut).performClick();
        assertEquals(LoginMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, a.findViewById(R.id.bt_split).getVisibility());
    }

    @Test
    public void hubWithoutVipShowsTheVipDialogForTheVipTools() {
        // A token and phone are set, but no vipState.
        sps().setPreferenceValue("tokenid", "t");
        sps().setPreferenceValue("userPhone", "13900000000");
        VideoToolsMainActivity a = Robolectric.buildActivity(VideoToolsMainActivity.class).setup().get();
        // Each of these four taps must show the VIP dialog, which is dismissed before the next tap
        // so that dialogText reads the new one.
        for (int id : new int[]{R.id.bt_add_txt_watermaker, R.id.bt_add_time_watermaker, R.id.bt_music, R.id.bt_md5}) {
            forgetLastClicks();
            a.findViewById(id).performClick();
            idle();
            assertEquals("开通VIP会员，解锁功能", dialogText());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // None of the taps may have started an activity.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void hubWithVipOpensEveryTool() {
        sps().setPreferenceValue("tokenid", "t");
        sps().setPreferenceValue("userPhone", "13900000000");
        sps().setPreferenceValue("vipState", "1");
        VideoToolsMainActivity a = Robolectric.buildActivity(VideoToolsMainActivity.class).setup().get();
        // Rows pair a button id with the activity it must start; the casts below rely on each row
        // holding an Integer and then a Class.
        Object[][] map = {{R.id.bt_cut, VideoCutActivity.class}, {R.id.bt_rotation, RotationActivity.class},
                {R.id.bt_common, SynthesisActivity.class}, {R.id.bt_add_txt_watermaker, TextWatermarkActivity.class},
                {R.id.bt_add_time_watermaker, TimeWatermarkActivity.class}, {R.id.bt_music, DemuxerActivity.class},
                {R.id.bt_md5, MD5Activity.class}, {R.id.btn_urlparse_getvideo, UrlParse_GetVideoActivity.class},
                {R.id.bt_urlparse_gettext, UrlParse_GetTextActivity.class}};
        for (Object[] m : map) {
            forgetLastClicks();
            a.findViewById((Integer) m[0]).performClick();
            assertEquals(((Class<?>) m[1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ---------------------------------------------------------------- links
    @Test
    public void linkToVideoSavesItToTheAlbum() throws Exception {
        // The account from registerThroughTheApi puts a token and phone in the prefs before the
        // screen is built.
        registerThroughTheApi();
        UrlParse_GetVideoActivity a = Robolectric.buildActivity(UrlParse_GetVideoActivity.class).setup().get();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        type(a, R.id.et_input, LINK);
        a.findViewById(R.id.btn_get).performClick();
        Button play = a.findViewById(R.id.btn_play);
        // The play button turning visible marks the end of the download.
        waitUntil("the video", () -> play.getVisibility() == View.VISIBLE);
        // The saved path follows a fixed prefix in tv_result; the file must be a 320x240 video
        // with an Album row for that DATA path.
        String saved = ((TextView) a.findViewById(R.id.tv_result)).getText().toString().replace("视频已保存到手机相册：", "");
        assertEquals("320,240", size(saved));
        assertTrue(inAlbum(saved));
        play.performClick();
        // Tapping play must start an activity with the same path extra.
        assertEquals(saved, shadowOf(a).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void linkWithoutVideoTellsTheUserAndSavesNothing() throws Exception {
        registerThroughTheApi();
        UrlParse_GetVideoActivity a = Robolectric.buildActivity(UrlParse_GetVideoActivity.class).setup().get();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A link on the same host that is expected to yield no video.
        type(a, R.id.et_input, "https://api.example:8099/page/none");
        a.findViewById(R.id.btn_get).performClick();
        waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("链接中没有找到视频", ShadowToast.getTextOfLatestToast());
        // Nothing was inserted into the album, and the play button stays gone.
        assertTrue(Album.ROWS.isEmpty() && a.findViewById(R.id.btn_play).getVisibility() == View.GONE);
    }

    @Test
    public void linkToTextShowsTheRecognisedTextAndCopiesItForVipOnly() throws Exception {
        String phone = registerThroughTheApi();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is put on the clipboard before the screen is built, and on start the screen
        // asks in a dialog whether to paste and parse it.
        cm.setPrimaryClip(ClipData.newPlainText("", LINK));
        UrlParse_GetTextActivity a = Robolectric.buildActivity(UrlParse_GetTextActivity.class).setup().get();
        idle();
        assertEquals("发现链接，是否粘贴并解析", dialogText());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView txt = a.findViewById(R.id.tv_txt);
        waitUntil("the text", () -> txt.getText().toString().startsWith("音频 "));
        assertTrue(txt.getText().toString().contains("时长"));
        // A parse done without VIP raises this phone's count in DBFuncHelper to 1.
        assertEquals("the first free parse is counted", "1", new DBFuncHelper(app()).getCount(phone));
        a.findViewById(R.id.btn_copy).performClick();
        idle();
        // Without VIP, copying shows the VIP dialog and leaves LINK on the clipboard.
        assertEquals("开通VIP会员，解锁下载", dialogText());
        assertEquals(LINK, cm.getPrimaryClip().getItemAt(0).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        sps().setPreferenceValue("vipState", "1");
        a.findViewById(R.id.btn_copy).performClick();
        // Once vipState is 1, the same tap copies the shown text.
        assertEquals(txt.getText().toString(), cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void unreadableParseAnswerEndsTheLoading() throws Exception {
        sps().setPreferenceValue("tokenid", "t");
        sps().setPreferenceValue("userPhone", newPhone());
        shadowOf(app()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the parse server answers a text result (17777) without its message, then no JSON at all
        AtomicReference<String> answer = new AtomicReference<>();
        // The predicate accepts every URI, and the handler reads answer on each call, so the loop
        // can change the body between taps without a new server.
        try (AutoCloseable parser = gateway(uri -> true, ex -> {
            byte[] body = answer.get().getBytes(StandardCharsets.UTF_8);
            // The length is given in bytes of the UTF-8 body, not in chars.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        })) {
            UrlParse_GetTextActivity a = Robolectric.buildActivity(UrlParse_GetTextActivity.class).setup().get();
            type(a, R.id.et_input, LINK);
            for (String body : new String[]{"{\"code\":17777}", "<html></html>"}) {
                answer.set(body);
                // The previous round's toast is cleared so that only this round's failure message
                // can match.
                ShadowToast.reset();
                forgetLastClicks();
                a.findViewById(R.id.btn_get).performClick();
                // The loading dialog is taken right after the tap, before it can close.
                Dialog loading = ShadowDialog.getLatestDialog();
                waitUntil("the end of the loading", () -> !loading.isShowing());
                assertEquals("解析失败", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void fifthParseWithoutVipMeetsTheVipCheck() {
        sps().setPreferenceValue("tokenid", "t");
        sps().setPreferenceValue("userPhone", "13900000001");
        DBFuncHelper db = new DBFuncHelper(app());
        // The phone's row must exist before updateTimes sets its count.
        db.insert("13900000001");
        db.updateTimes("13900000001", "4"); // four free parses used
        shadowOf(app()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UrlParse_GetTextActivity a = Robolectric.buildActivity(UrlParse_GetTextActivity.class).setup().get();
        type(a, R.id.et_input, LINK);
        a.findViewById(R.id.btn_get).performClick();
        idle();
        assertEquals("开通会员，尊享会员高级特权", dialogText());
        // The count stays at 4, so the refused parse is not counted.
        assertEquals("4", db.getCount("13900000001"));
    }
}
