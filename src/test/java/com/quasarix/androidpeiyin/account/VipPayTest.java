/*
 * Exercises the VIP purchase screen under Robolectric. One test covers the plans and pay types it
 * loads, the pay page it opens for Alipay, and the order query that runs after backing out of that
 * page. The other covers what happens when the plan request fails or is refused. open builds the
 * activity and advances the main looper so the plan request goes out. answer routes one server
 * path to a fixed reply through gateway until the returned handle is closed, which the tests do
 * with try-with-resources.
 */
package com.quasarix.androidpeiyin.account;

import static com.quasarix.androidpeiyin.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.PayWebActivity;
import com.quasarix.androidpeiyin.activity.VipPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Buying VIP lists the plans, opens the pay page, and the order query answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class VipPayTest {

    @Before
    public void setUp() {
        forgetLastClicks();
    }

    /**
     * Depth-first walk that appends each TextView's text in child order. TextViews are not
     * descended into, and views that are neither a TextView nor a ViewGroup add nothing.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                texts(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void buyingVipOpensThePayPageAndTheOrderStaysUnpaid() throws Exception {
        registerAndLogin("pw-vip");
        VipPayActivity vip = open();
        View alipay = vip.findViewById(R.id.ll_alipay);
        // The Alipay row becoming visible marks that the pay types have arrived.
        waitUntil("pay types", () -> alipay.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, vip.findViewById(R.id.ll_wechat).getVisibility());

        RecyclerView list = vip.findViewById(R.id.recyclerview_payment);
        // The adapter reports four plans, but RecyclerView creates row views only during layout.
        // The list is therefore measured and laid out in a 1080 by 4000 box before its texts are
        // read.
        assertEquals(4, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> shown = new ArrayList<>();
        texts(list, shown);
        // The collected texts serve as the assertion message, so a failure prints everything the
        // rows showed.
        assertTrue(shown.toString(), shown.contains("月度会员"));
        assertTrue(shown.toString(), shown.contains("18.00"));
        assertTrue(shown.toString(), shown.contains("仅需0.60元/天"));

        click(alipay);
        // The pay page opens only after an order request, so the wait uses peek. peek leaves the
        // intent queued for the getNextStartedActivity that follows.
        waitUntil("pay page", () -> shadowOf(vip).peekNextStartedActivity() != null);
        Intent payIntent = shadowOf(vip).getNextStartedActivity();
        assertEquals(PayWebActivity.class.getName(), payIntent.getComponent().getClassName());
        String url = payIntent.getStringExtra("url");
        assertTrue(url, url.startsWith("https://api.example:8099/page/pay.html?order="));
        // The referer travels as an intent extra, and the pay page must pass it on as the Referer
        // header of its WebView load.
        assertEquals("http://referer-one.example", payIntent.getStringExtra("referer"));

        PayWebActivity pay = Robolectric.buildActivity(PayWebActivity.class, payIntent).setup().get();
        WebView web = pay.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://referer-one.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        // Backing out finishes the pay page and brings the order query's dialog. Since nothing was
        // paid, the dialog says 订单未支付！ and vipState stays "0".
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        waitUntil("order query", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && "订单未支付！".equals(String.valueOf(shadowOf(d).getMessage()));
        });
        assertEquals("0", prefs().getString("vipState", ""));
    }

    @Test
    public void aFailedOrRefusedPlanListEndsTheLoadingAndOffersNoPayment() throws Exception {
        // A 502 reply is a failed call. The loading dialog must close, the adapter must stay empty
        // and the ll_pay block must stay hidden.
        try (AutoCloseable failed = answer("/pay/getPaySpecs", 502, "")) {
            VipPayActivity vip = open();
            // Read straight after open, the latest dialog is the one shown while the plans load.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitUntil("the failed plan list", () -> !loading.isShowing());
            assertEquals(0, vip.<RecyclerView>findViewById(R.id.recyclerview_payment).getAdapter().getItemCount());
            assertEquals(View.GONE, vip.findViewById(R.id.ll_pay).getVisibility());
        }
        // An HTTP 200 whose body carries code "500" is a refusal. Its message appears as a toast,
        // and the loading dialog closes as well.
        try (AutoCloseable refused = answer("/pay/getPaySpecs", 200, "{\"code\":\"500\",\"message\":\"暂无套餐\"}")) {
            open();
            Dialog loading = ShadowDialog.getLatestDialog();
            waitToast("暂无套餐");
            assertFalse(loading.isShowing());
        }
    }

    /** Until closed, the app's calls to this path get this status and body (from 400 on, a failed call). */
    private static AutoCloseable answer(String path, int status, String body) throws Exception {
        // Requests are matched on their path alone, so query strings do not matter. The reply
        // length is the UTF-8 byte count of the body; HttpExchange treats 0 as an open-ended body,
        // which close then ends.
        return gateway(uri -> path.equals(uri.getPath()), ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
    }

    /** The VIP page once its plan request has gone out. */
    private static VipPayActivity open() {
        // visible() attaches the window so dialogs and clicks act as on screen. idleFor then
        // advances the main looper's clock by 700 ms and runs whatever is due by then.
        VipPayActivity vip = Robolectric.buildActivity(VipPayActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return vip;
    }
}
