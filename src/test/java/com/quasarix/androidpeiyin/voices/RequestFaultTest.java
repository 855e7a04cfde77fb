package com.quasarix.androidpeiyin.voices;

import static com.quasarix.androidpeiyin.TestSupport.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.ZhuBoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.UnaryOperator;

/** The base's request contract on the voice detail page: an error code and a failed call end the loading, the token is sent. */
@RunWith(RobolectricTestRunner.class)
public class RequestFaultTest {
    private final AtomicReference<String> sentToken = new AtomicReference<>();

    @Test
    public void errorCodeFromTheServerLeavesThePageEmpty() throws Exception {
        // the stand-in's real list of voice 13, but with another code than "200"
        assertEquals(0, itemsThroughGateway(200, body -> body.replace("\"code\":\"200\"", "\"code\":\"500\"")));
    }

    @Test
    public void failedCallReachesOnFailureAndCarriedTheToken() throws Exception {
        prefs().edit().putString("tokenid", "token-of-the-user").commit();
        // the real list of voice 13, but with status 502: the failed call must not be read as an answer
        assertEquals(0, itemsThroughGateway(502, body -> body));
        assertEquals("token-of-the-user", sentToken.get());
    }

    /** Opens voice 13's page through a gateway that relays the stand-in's answer changed; the rows it then shows. */
    private int itemsThroughGateway(int status, UnaryOperator<String> change) throws Exception {
        try (AutoCloseable relay = gateway(uri -> "api.example".equals(uri.getHost()), ex -> {
            sentToken.set(ex.getRequestHeaders().getFirst("Authorization"));
            HttpURLConnection c = (HttpURLConnection) new URL("https://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI())
                    .openConnection(Proxy.NO_PROXY);
            c.setRequestMethod(ex.getRequestMethod());
            c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
            c.setDoOutput(true);
            c.getOutputStream().write(ex.getRequestBody().readAllBytes());
            byte[] body = change.apply(new String(c.getInputStream().readAllBytes(), UTF_8)).getBytes(UTF_8);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        })) {
            ZhuBoDetailActivity page = open("13");
            Dialog loading = ShadowDialog.getLatestDialog();
            waitUntil("the answer", () -> !loading.isShowing());
            assertFalse(page.isFinishing());
            return page.<RecyclerView>findViewById(R.id.recycler_view).getAdapter().getItemCount();
        }
    }

    static ZhuBoDetailActivity open(String zhuboId) {
        Intent i = new Intent(app(), ZhuBoDetailActivity.class).putExtra("zhuboId", zhuboId);
        return Robolectric.buildActivity(ZhuBoDetailActivity.class, i).setup().get();
    }
}
