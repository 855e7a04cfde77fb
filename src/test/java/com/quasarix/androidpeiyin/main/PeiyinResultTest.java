/*
 * Tests the dubbing result screen: the copy, copy-link, share and save actions work only for a
 * VIP, and a record that produced no audio shows an error that closes the screen. Records are made
 * on the server through make after registerAndLogin, then opened by their id in the "historyId"
 * extra. openAsVip sets the VIP preference and storage permissions first and waits for the loading
 * dialog to close, so the actions work on a loaded record. dialogMessage and clip read the latest
 * alert and the clipboard's first item.
 */
package com.quasarix.androidpeiyin.main;

import static com.quasarix.androidpeiyin.TestSupport.*;
import static com.quasarix.androidpeiyin.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.PeiyinResultActivity;
import com.quasarix.androidpeiyin.activity.VipPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** PeiyinResultActivity: the actions behind the VIP check, the error dialog of a failed record. */
@RunWith(RobolectricTestRunner.class)
public class PeiyinResultTest {

    @Before
    public void before() throws Exception {
        // Resets the click throttle and gives media players a 3 s length before each test.
        setUp();
    }

    private static PeiyinResultActivity open(String historyId) {
        Intent i = new Intent(app(), PeiyinResultActivity.class).putExtra("historyId", historyId);
        return Robolectric.buildActivity(PeiyinResultActivity.class, i).setup().get();
    }

    /** Opens the record as a VIP with storage granted; returns the screen once the query has answered. */
    private static PeiyinResultActivity openAsVip(String historyId) throws InterruptedException {
        prefs().edit().putString("vipState", "1").commit();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PeiyinResultActivity a = open(historyId);
        // Taken right after launch, while the query is still running; the wait below ends once
        // this dialog hides.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("the record's answer", () -> !loading.isShowing());
        return a;
    }

    private static String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static String clip() {
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null when nothing was copied, which the no-VIP test relies on.
        return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    @Test
    public void vipCopiesSharesAndSavesTheDubbing() throws Exception {
        registerAndLogin("secret1");
        // The pause marker "#!500ms#" in the made text comes back in the copied text as a 0.5 s
        // pause label between the two sentences.
        PeiyinResultActivity a = openAsVip(make("第一句话#!500ms#第二句话"));

        click(a.findViewById(R.id.tv_copy_content));
        assertEquals("第一句话[停顿0.5秒]第二句话", clip());

        click(a.findViewById(R.id.btn_copy));
        assertTrue(clip(), clip().startsWith("https://api.example:8099/files/make/"));
        assertEquals("配音下载网址已复制，请在浏览器打开", dialogMessage());

        click(a.findViewById(R.id.tv_mp3_share));
        // The chooser is started some time after the click, not during it, so the test waits for
        // it.
        waitUntil("the share chooser", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The audio is offered through the app's content provider authority, not as a plain file
        // URI.
        assertEquals("com.quasarix.androidpeiyin.provider", stream.getAuthority());

        // The saved MP4 is looked for in DCIM/Camera. Exactly one file over 1000 bytes must appear
        // there once the saved dialog shows.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        click(a.findViewById(R.id.btn_save));
        waitUntil("the saved tip", () -> "配音文件MP4下载完成，已保存到手机相册".equals(dialogMessage()));
        File[] saved = album.listFiles((d, n) -> n.endsWith(".mp4"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 1000);
    }

    @Test
    public void shareAndSaveDoNothingWhenTheRecordDidNotLoad() throws Exception {
        PeiyinResultActivity a = openAsVip("1"); // logged out: the query is refused
        click(a.findViewById(R.id.tv_mp3_share));
        click(a.findViewById(R.id.btn_save));
        // Without a loaded record, neither share nor save may start any activity.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void withoutVipEveryActionOffersVip() {
        PeiyinResultActivity a = open("1");
        // Each of the four actions must show the same VIP offer instead of acting.
        for (int id : new int[]{R.id.tv_copy_content, R.id.btn_copy, R.id.tv_mp3_share, R.id.btn_save}) {
            click(a.findViewById(id));
            assertEquals("开通会员，畅享VIP权益", dialogMessage());
        }
        // Neither copy action reached the clipboard.
        assertEquals(null, clip());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(VipPayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecordWithoutAudioShowsTheErrorAndCloses() throws Exception {
        registerAndLogin("secret1");
        // A text made only of commas gives a record without audio, which the screen reports with
        // the error dialog.
        PeiyinResultActivity a = open(make("，，，，，，"));
        waitUntil("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("遇到了问题，请检查配音内容是否含有特殊字符，再重试！", dialogMessage());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the error both dismisses the dialog and finishes the screen.
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(a.isFinishing());
        assertFalse(d.isShowing());
    }
}
