package com.quasarix.androidpeiyin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.androidpeiyin.activity.LoginMainActivity;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Helpers of all the tests: the prefs, clicks, waiting for the worker thread and the stand-in, rows, a fresh login. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Forgets the click throttle's last clicks: they are static, and each test's clock starts again from zero,
     * so a click of the last test could throttle a click of this one.
     */
    public static void forgetLastClicks() {
        try {
            Field f = PreventDoubleClickUtil.class.getDeclaredField("lastClicks");
            f.setAccessible(true);
            Arrays.fill((long[]) f.get(null), Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A click a second after the last one (past the double-click throttle), then the UI settles. The view must have
     * a click listener, but for a radio or check button: it acts through its group's checked-change listener.
     */
    public static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("clickable " + v, v.performClick() || v instanceof CompoundButton);
        idle();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView shows. */
    public static int iconOf(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the main looper until the condition holds (the request's worker thread and the stand-in answer). */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 90000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static void waitToast(String text) throws InterruptedException {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lays the list out so its rows are views. */
    public static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** The row view at a position, after a layout pass. */
    public static View row(RecyclerView list, int position) {
        return layOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Fetches a URL of the stand-in; returns its bytes. */
    public static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Until closed, the app's calls whose URL the route takes are answered by the handler on this machine:
     * they go to a proxy whose tunnel ends in an HTTPS server with the stand-in's certificate.
     */
    public static AutoCloseable gateway(Predicate<URI> route, HttpHandler handler) throws Exception {
        KeyStore key = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
            key.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(key, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer gateway = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.setHttpsConfigurator(new HttpsConfigurator(tls));
        gateway.createContext("/", handler);
        gateway.start();
        ServerSocket proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                try {
                    Socket app = proxy.accept();
                    new Thread(() -> tunnel(app, gateway.getAddress())).start();
                } catch (IOException closed) {
                    return;
                }
            }
        }).start();
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(route.test(uri) ? new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        return () -> {
            ProxySelector.setDefault(direct);
            proxy.close();
            gateway.stop(0);
        };
    }

    /** Answers the app's CONNECT and then passes the bytes both ways between it and the server. */
    private static void tunnel(Socket app, InetSocketAddress server) {
        try (Socket a = app; Socket s = new Socket(server.getAddress(), server.getPort())) {
            InputStream in = a.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int c = in.read();
                if (c < 0) return;
                head.append((char) c);
            }
            a.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(() -> {
                try {
                    in.transferTo(s.getOutputStream());
                } catch (IOException ignored) {
                }
            }).start();
            s.getInputStream().transferTo(a.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    public static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** The last SMS code the stand-in wrote for this phone to its outbox. */
    public static String smsCode(String phone) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("target/sms-outbox.txt"), StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(phone + " ")) {
                return lines.get(i).substring(phone.length() + 1).trim();
            }
        }
        throw new AssertionError("no SMS for " + phone);
    }

    /** Registers a new phone and logs it in through the login screen (prefs tokenid, userPhone); returns the phone. */
    public static String registerAndLogin(String password) throws Exception {
        String phone = newPhone();
        ActivityController<LoginMainActivity> c = Robolectric.buildActivity(LoginMainActivity.class).setup();
        View root = c.get().getWindow().getDecorView();
        click(root.findViewById(R.id.tv_to_register));
        type(root, R.id.et_phone, phone);
        click(root.findViewById(R.id.btn_send_code));
        waitToast("验证码已发送");
        type(root, R.id.et_code, smsCode(phone));
        type(root, R.id.et_password, password);
        click(root.findViewById(R.id.btn_submit));
        waitToast("注册成功，请登录");
        login(c.get(), phone, password);
        waitUntil("login", () -> c.get().isFinishing());
        c.destroy();
        return phone;
    }

    /** Types the phone and password into the login screen and taps the login button. */
    public static void login(LoginMainActivity activity, String phone, String password) {
        View root = activity.getWindow().getDecorView();
        type(root, R.id.et_phone, phone);
        type(root, R.id.et_password, password);
        click(root.findViewById(R.id.btn_submit));
    }
}
