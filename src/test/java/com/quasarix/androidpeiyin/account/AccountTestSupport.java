package com.quasarix.androidpeiyin.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.LoginMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Helpers of the account tests: clicks, waiting for the worker thread and the stand-in, a fresh login. */
final class AccountTestSupport {
    private AccountTestSupport() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** A click a second after the last one (past the double-click throttle), then the UI settles. */
    static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("clickable " + v, v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the condition holds (the request's worker thread and the stand-in answer). */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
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

    static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** The last SMS code the stand-in wrote for this phone to its outbox. */
    static String smsCode(String phone) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("target/sms-outbox.txt"), StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(phone + " ")) {
                return lines.get(i).substring(phone.length() + 1).trim();
            }
        }
        throw new AssertionError("no SMS for " + phone);
    }

    /** Registers a new phone and logs it in through the login screen; returns the phone. */
    static String registerAndLogin(String password) throws Exception {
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

    static void login(LoginMainActivity activity, String phone, String password) {
        View root = activity.getWindow().getDecorView();
        type(root, R.id.et_phone, phone);
        type(root, R.id.et_password, password);
        click(root.findViewById(R.id.btn_submit));
    }
}
