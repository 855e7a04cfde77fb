package com.quasarix.androidpeiyin.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.LoginMainActivity;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Helpers of the issue 7 tests: clicks, waiting for the worker thread and the stand-in, a fresh login. */
final class MainTestSupport {
    private MainTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Per test: forget the click throttle's last clicks (the clock starts again at each test, so a click of the
     * last test could throttle the first one here); every URL given to MediaPlayer plays 3 s (the host's part).
     */
    static void setUp() throws Exception {
        Field f = PreventDoubleClickUtil.class.getDeclaredField("lastClicks");
        f.setAccessible(true);
        Arrays.fill((long[]) f.get(null), Long.MIN_VALUE / 2);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The view under root that shows exactly this text. */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void waitToast(String text) throws InterruptedException {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Registers a new phone and logs it in through the login screen (prefs tokenid, userPhone); returns the phone. */
    static String login() throws Exception {
        String phone = "138" + String.format("%08d", new Random().nextInt(100000000));
        ActivityController<LoginMainActivity> c = Robolectric.buildActivity(LoginMainActivity.class).setup();
        View root = c.get().getWindow().getDecorView();
        click(root.findViewById(R.id.tv_to_register));
        type(root, R.id.et_phone, phone);
        click(root.findViewById(R.id.btn_send_code));
        waitToast("验证码已发送");
        List<String> sms = Files.readAllLines(Paths.get("target/sms-outbox.txt"), StandardCharsets.UTF_8);
        String code = sms.stream().filter(l -> l.startsWith(phone + " ")).reduce((a, b) -> b).get().split(" ")[1];
        type(root, R.id.et_code, code);
        type(root, R.id.et_password, "secret1");
        click(root.findViewById(R.id.btn_submit));
        waitToast("注册成功，请登录");
        type(root, R.id.et_phone, phone);
        type(root, R.id.et_password, "secret1");
        click(root.findViewById(R.id.btn_submit));
        waitUntil("login", () -> c.get().isFinishing());
        c.destroy();
        return phone;
    }

    /** A dubbing record of the logged-in user, made on the stand-in; returns its id. */
    static String make(String text) throws Exception {
        String answer = new SealHttpAction(app()).PeiYinMake("13", text, "50", "95", "50", "20", "", "");
        return new JSONObject(answer).getString("data");
    }
}
