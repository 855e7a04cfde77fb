package com.quasarix.androidpeiyin.voices;

import static com.quasarix.androidpeiyin.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.ZhuBoDetailActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The base's request contract on the voice detail page: an error code and a failed call end the loading, the token is sent. */
@RunWith(RobolectricTestRunner.class)
public class RequestFaultTest {

    @Test
    public void errorCodeFromTheServerLeavesThePageEmpty() throws Exception {
        ZhuBoDetailActivity page = open("9999"); // the stand-in answers code "404": no such voice
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("the answer", () -> !loading.isShowing());
        assertEquals(0, page.<RecyclerView>findViewById(R.id.recycler_view).getAdapter().getItemCount());
        assertFalse(page.isFinishing());
    }

    @Test
    public void failedCallReachesOnFailureAndCarriedTheToken() throws Exception {
        prefs().edit().putString("tokenid", "token-of-a2").commit();
        // the server is out of reach: every call to it goes through a gateway that answers 502
        AtomicReference<String> sentToken = new AtomicReference<>();
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", ex -> {
            sentToken.set(ex.getRequestHeaders().getFirst("Authorization"));
            ex.sendResponseHeaders(502, -1);
            ex.close();
        });
        gateway.start();
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("api.example".equals(uri.getHost())
                        ? new Proxy(Proxy.Type.HTTP, gateway.getAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            ZhuBoDetailActivity page = open("13");
            Dialog loading = ShadowDialog.getLatestDialog();
            waitUntil("onFailure", () -> !loading.isShowing());
            assertEquals("token-of-a2", sentToken.get());
            assertEquals(0, page.<RecyclerView>findViewById(R.id.recycler_view).getAdapter().getItemCount());
        } finally {
            ProxySelector.setDefault(direct);
            gateway.stop(0);
        }
    }

    static ZhuBoDetailActivity open(String zhuboId) {
        Intent i = new Intent(app(), ZhuBoDetailActivity.class).putExtra("zhuboId", zhuboId);
        return Robolectric.buildActivity(ZhuBoDetailActivity.class, i).setup().get();
    }
}
