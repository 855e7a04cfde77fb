/*
 * Drives the Me tab of the main screen under Robolectric for three users: one logged in, one
 * logged out, and one whose stored token the server rejects. It checks what the tab shows and
 * where its entries lead. Each test builds a fresh NewMainActivity through showMeTab, which stores
 * it in host. Clicks then queue started intents on host's shadow, and the test reads them one at a
 * time, through nextStarted or the shadow directly. Login, clicking, waiting and preference access
 * come from the statically imported TestSupport.
 */
package com.quasarix.androidpeiyin.account;

import static com.quasarix.androidpeiyin.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.activity.Activity_Complaints;
import com.quasarix.androidpeiyin.activity.MyInfoMainActivity;
import com.quasarix.androidpeiyin.activity.NewMainActivity;
import com.quasarix.androidpeiyin.activity.ProgressWebActivity;
import com.quasarix.androidpeiyin.activity.SettingActivity;
import com.quasarix.androidpeiyin.activity.VipPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Me tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * Set by showMeTab and read by nextStarted, so showMeTab must run before nextStarted in each
     * test.
     */
    private NewMainActivity host;

    @Before
    public void setUp() {
        forgetLastClicks();
    }

    private View showMeTab() {
        // setup() takes the activity through create, start and resume so the tab bar exists.
        // Clicking rb_tab3 switches to the Me tab, and the decor view is returned so lookups can
        // reach any view in the window.
        host = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        click(host.findViewById(R.id.rb_tab3));
        return host.getWindow().getDecorView();
    }

    private String nextStarted() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        // getNextStartedActivity removes the intent from the queue, so each call reads the next
        // one. It returns null when nothing was started, which makes this method throw. Explicit
        // intents give their target class name, and the rest give their action.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void afterLoginShowsPhoneNameAndTheBuyVipCard() throws Exception {
        String phone = registerAndLogin("pw-me");
        View root = showMeTab();
        // The user fields fill in asynchronously, so the test waits until the phone view shows the
        // registered number before checking anything else.
        waitUntil("user data", () -> phone.equals(text(root, R.id.textView_phone)));
        // The default name is 用户 followed by the phone number from its eighth character on; for
        // 13912345678 that is 用户5678.
        assertEquals("用户" + phone.substring(7), text(root, R.id.textView_my_name));
        // A user without VIP sees the buy card cs_vip, while the opened-VIP card stays GONE.
        assertEquals(View.VISIBLE, root.findViewById(R.id.cs_vip).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.cs_opened_vip).getVisibility());
        assertTrue(text(root, R.id.tv_version).startsWith("渠道:" + ZZApplication.qudao + "  版本:v"));

        // Each click is followed by exactly one read of the started-intent queue, so the clicks
        // and the reads must stay in the same order.
        click(root.findViewById(R.id.tv_vip_hint));
        assertEquals(VipPayActivity.class.getName(), nextStarted());
        click(root.findViewById(R.id.rl_login_layout));
        assertEquals(MyInfoMainActivity.class.getName(), nextStarted());
        click(root.findViewById(R.id.ll_feedback));
        assertEquals(Activity_Complaints.class.getName(), nextStarted());
        click(root.findViewById(R.id.ll_setting));
        assertEquals(SettingActivity.class.getName(), nextStarted());
        click(root.findViewById(R.id.ll_share));
        // Sharing starts a chooser that wraps the real share intent. Its text is
        // ZZApplication.shareUrl, then a store page address, then this package name.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(ZZApplication.shareUrl + "https://sj.qq.com/myapp/detail.htm?apkName=" + host.getPackageName(),
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pagesAndCustomerService() throws Exception {
        View root = showMeTab();
        // With no login, the name field reads 未登录.
        assertEquals("未登录", text(root, R.id.textView_my_name));
        click(root.findViewById(R.id.ll_ys));
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(ProgressWebActivity.class.getName(), page.getComponent().getClassName());
        // Building the web activity from the captured intent shows what it does with the extras:
        // the title it sets and the privacy-policy URL it loads into the WebView.
        ProgressWebActivity web = Robolectric.buildActivity(ProgressWebActivity.class, page).setup().get();
        assertEquals("隐私政策", text(web.getWindow().getDecorView(), R.id.tv_base_title));
        assertEquals(ZZApplication.YsXieYi, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        click(root.findViewById(R.id.ll_customer_service));
        // The neutral button of the customer-service dialog puts text on the clipboard, and the
        // test reads the first item of the primary clip.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        ClipboardManager cm = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aStaleSessionIsLoggedOut() throws Exception {
        // An unknown token and a phone number are written before the activity starts, so the Me
        // tab's user request is refused.
        prefs().edit().putString("tokenid", "no-such-token").putString("userPhone", "13900000000").commit();
        View root = showMeTab();
        waitToast("请先登录");
        // The default "x" would come back only if the key were gone. Getting an empty string shows
        // the token was overwritten with "" rather than removed.
        assertEquals("", prefs().getString("tokenid", "x"));
        assertEquals("未登录", text(root, R.id.textView_my_name));
        click(root.findViewById(R.id.cs_vip));
        // Once the session is cleared, the buy card leads to the login screen. That screen is
        // compared by class name only.
        assertEquals("com.quasarix.androidpeiyin.activity.LoginMainActivity", nextStarted());
    }
}
