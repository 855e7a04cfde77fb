/*
 * Drives account flows end to end through the app's screens, checking toasts, finishing screens
 * and stored prefs. Each test that needs an account registers a fresh random phone through
 * registerAndLogin, so tests share no account. waitToast and waitUntil pump the main looper until
 * a request's result arrives.
 */
package com.quasarix.androidpeiyin.account;

import static com.quasarix.androidpeiyin.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.Activity_Complaints;
import com.quasarix.androidpeiyin.activity.LoginMainActivity;
import com.quasarix.androidpeiyin.activity.MyInfoMainActivity;
import com.quasarix.androidpeiyin.activity.PasswordChangeActivity;
import com.quasarix.androidpeiyin.activity.ReviseInfoActivity;
import com.quasarix.androidpeiyin.activity.SettingActivity;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Login, register, password, logout, delete account, profile and feedback through the screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // The click throttle's last-click times are static and outlive a test. They are reset
        // here, or a click early in this test could be swallowed.
        forgetLastClicks();
    }

    @Test
    public void registerThenLogIn() throws Exception {
        String phone = registerAndLogin("pw123456");
        assertEquals(phone, prefs().getString("userPhone", ""));
        assertFalse(prefs().getString("tokenid", "").isEmpty());
        // A newly registered account is stored with vipState "0".
        assertEquals("0", prefs().getString("vipState", ""));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        String phone = registerAndLogin("right-pass");
        // Clearing prefs drops the session left by registerAndLogin, so the login screen starts
        // logged out.
        prefs().edit().clear().commit();
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // waitToast matches only the latest toast, so each refusal is checked right after its own
        // attempt.
        login(login, phone, "");
        waitToast("请输入密码");
        login(login, phone, "wrong-pass");
        waitToast("密码错误");
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("tokenid", ""));
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        String phone = registerAndLogin("lost-pass");
        prefs().edit().clear().commit();
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        click(root.findViewById(R.id.tv_forget));
        type(root, R.id.et_phone, phone);
        type(root, R.id.et_password, "found-pass");
        // Submitting before any code is sent must be refused, which shows the code is required for
        // a reset.
        click(root.findViewById(R.id.btn_submit));
        waitToast("请输入验证码");
        click(root.findViewById(R.id.btn_send_code));
        waitToast("验证码已发送");
        // The outbox already holds this phone's registration code. smsCode takes the last matching
        // line, which is the reset code just sent.
        type(root, R.id.et_code, smsCode(phone));
        type(root, R.id.et_password, "found-pass");
        click(root.findViewById(R.id.btn_submit));
        waitToast("密码已重置，请登录");
        login(login, phone, "found-pass");
        waitUntil("login with the reset password", login::isFinishing);
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // While logged out, the change-password entry leads to the login screen instead.
        click(setting.findViewById(R.id.ll_changepassword));
        assertEquals(LoginMainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        String phone = registerAndLogin("old-pass");
        click(setting.findViewById(R.id.ll_changepassword));
        // Once logged in, the same entry starts PasswordChangeActivity. That intent is handed to
        // buildActivity so the screen gets whatever extras it was started with.
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(PasswordChangeActivity.class.getName(), next.getComponent().getClassName());

        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class, next).setup().get();
        View root = change.getWindow().getDecorView();
        // Three submits follow in order: empty fields, mismatched fields, then matching ones. Each
        // answer is awaited before the next edit.
        click(root.findViewById(R.id.btn_submit));
        waitToast("请输入密码");
        type(root, R.id.et_new_password, "new-pass");
        type(root, R.id.et_new_password2, "other-pass");
        click(root.findViewById(R.id.btn_submit));
        waitToast("两次输入的密码不一致");
        type(root, R.id.et_new_password2, "new-pass");
        click(root.findViewById(R.id.btn_submit));
        waitToast("密码修改成功");
        assertTrue(change.isFinishing());

        prefs().edit().clear().commit();
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // After the change, the old password must fail and the new one succeed. Prefs were cleared
        // first, so the final check sees the phone stored again by this login.
        login(login, phone, "old-pass");
        waitToast("密码错误");
        login(login, phone, "new-pass");
        waitUntil("login with the new password", login::isFinishing);
        assertEquals(phone, prefs().getString("userPhone", ""));
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        registerAndLogin("pw-logout");
        MyInfoMainActivity info = Robolectric.buildActivity(MyInfoMainActivity.class).setup().get();
        click(info.findViewById(R.id.btn_login_out));
        // Finishing is checked before the toast wait, so the screen must close within the click
        // itself.
        assertTrue(info.isFinishing());
        // The default "x" lets these pass only if the keys are kept with empty values, not
        // removed.
        assertEquals("", prefs().getString("tokenid", "x"));
        assertEquals("", prefs().getString("userPhone", "x"));
        waitToast("退出登录成功");
    }

    @Test
    public void deleteAccountRemovesItOnTheServer() throws Exception {
        String phone = registerAndLogin("pw-delete");
        MyInfoMainActivity info = Robolectric.buildActivity(MyInfoMainActivity.class).setup().get();
        click(info.findViewById(R.id.ll_quit));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // In this confirm dialog, the negative button is the one that goes on with deletion.
        click(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        waitToast("您的账号已注销成功");
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("tokenid", "x"));

        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // Logging in with the deleted phone must report it unregistered, showing the account is
        // gone on the server side.
        login(login, phone, "pw-delete");
        waitToast("该手机号未注册");
    }

    @Test
    public void editProfileStoresNameGenderAndBirthday() throws Exception {
        registerAndLogin("pw-edit");
        MyInfoMainActivity info = Robolectric.buildActivity(MyInfoMainActivity.class).setup().get();
        click(info.findViewById(R.id.ll_edit));
        Intent next = shadowOf(info).getNextStartedActivity();
        ReviseInfoActivity revise = Robolectric.buildActivity(ReviseInfoActivity.class, next).setup().get();
        View root = revise.getWindow().getDecorView();
        // The female radio button below is checked directly rather than clicked, because a radio
        // button acts through its group's listener, which setChecked also triggers.
        type(root, R.id.et_name, "小明");
        ((RadioButton) root.findViewById(R.id.rb_female)).setChecked(true);
        click(root.findViewById(R.id.tv_birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is shown and stored as 05.
        picker.updateDate(1990, 4, 6);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("1990-05-06", text(root, R.id.tv_birthday));
        click(root.findViewById(R.id.btn_save));
        waitUntil("profile saved", revise::isFinishing);
        assertEquals("小明", prefs().getString("userName", ""));
        // The female choice is stored as gender "2".
        assertEquals("2", prefs().getString("gender", ""));

        // Reads the profile back from the server, as data.userInfo in its JSON, to check the save
        // reached it and not only the prefs.
        JSONObject user = new JSONObject(new SealHttpAction(app()).getUserData())
                .getJSONObject("data").getJSONObject("userInfo");
        assertEquals("小明", user.getString("userName"));
        assertEquals("1990-05-06", user.getString("birthDay"));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        registerAndLogin("pw-feedback");
        Activity_Complaints complaints = Robolectric.buildActivity(Activity_Complaints.class).setup().get();
        View root = complaints.getWindow().getDecorView();
        // An empty submit is refused first; the screen finishes only after a successful one.
        click(root.findViewById(R.id.btn_submit));
        waitToast("请输入反馈内容");
        type(root, R.id.et_content, "希望增加更多主播");
        click(root.findViewById(R.id.btn_submit));
        waitToast("提交成功，感谢您的反馈");
        assertTrue(complaints.isFinishing());
    }
}
