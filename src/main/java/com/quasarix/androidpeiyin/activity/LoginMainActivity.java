/*
 * Runs login, registration and password reset on one form, switching fields and labels by the mode
 * field. Each click copies the phone, code and password inputs into member fields, and
 * doInBackground sends them with the request chosen by mode. A sent SMS code returns an smsLsh
 * value, which register and reset pass back. A successful login writes the token and user fields
 * to SharedPreferences. A successful register or reset returns the form to login mode.
 */
package com.quasarix.androidpeiyin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.fragment.MeDouDianFragment;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;

import org.json.JSONObject;

/**
 * 登录 / 注册 / 找回密码
 */
public class LoginMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These values are also the second argument of sendSms, so the server gets 0, 1 or 2 for the
     * form the code was requested from.
     */
    private static final int MODE_LOGIN = 0;
    private static final int MODE_REGISTER = 1;
    private static final int MODE_FORGOT = 2;

    private TextView tv_base_title;
    private ImageView iv_left;
    private EditText et_phone, et_code, et_password;
    private View ll_code;
    private Button btn_send_code, btn_submit;
    private TextView tv_to_register, tv_forget, tv_to_login;
    private SharedPreferencesSettings sps;

    private int mode = MODE_LOGIN;
    private String phone, password, code;
    /**
     * Taken from the last sendSms reply and emptied on every mode switch. Until a new code is
     * requested, register or reset sends an empty value.
     */
    private String smsLsh = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);

        tv_base_title = findViewById(R.id.tv_base_title);
        iv_left = findViewById(R.id.iv_left);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        et_password = findViewById(R.id.et_password);
        ll_code = findViewById(R.id.ll_code);
        btn_send_code = findViewById(R.id.btn_send_code);
        btn_submit = findViewById(R.id.btn_submit);
        tv_to_register = findViewById(R.id.tv_to_register);
        tv_forget = findViewById(R.id.tv_forget);
        tv_to_login = findViewById(R.id.tv_to_login);

        iv_left.setOnClickListener(this);
        btn_send_code.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_to_register.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        tv_to_login.setOnClickListener(this);
        showMode(MODE_LOGIN);
    }

    /**
     * One screen for the three forms: the SMS code row is shown only to register and to reset.
     */
    private void showMode(int newMode) {
        mode = newMode;
        // Each switch clears smsLsh, the code and the password so that leftover input is not
        // submitted under the new mode. The phone number is kept.
        smsLsh = "";
        et_code.setText("");
        et_password.setText("");
        if (mode == MODE_LOGIN) {
            tv_base_title.setText(R.string.login_title);
            btn_submit.setText(R.string.login_title);
            et_password.setHint(R.string.login_password_hint);
            ll_code.setVisibility(View.GONE);
            tv_to_register.setVisibility(View.VISIBLE);
            tv_forget.setVisibility(View.VISIBLE);
            tv_to_login.setVisibility(View.GONE);
        } else {
            // Register and forgot share the code row and differ only in title, button text and
            // password hint.
            tv_base_title.setText(mode == MODE_REGISTER ? R.string.login_register : R.string.login_forget);
            btn_submit.setText(mode == MODE_REGISTER ? R.string.login_register : R.string.login_reset);
            et_password.setHint(mode == MODE_REGISTER ? R.string.login_password_hint : R.string.login_new_password_hint);
            ll_code.setVisibility(View.VISIBLE);
            tv_to_register.setVisibility(View.GONE);
            tv_forget.setVisibility(View.GONE);
            tv_to_login.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Inputs are read on every click, before the switch, so doInBackground sees the values
        // from the click that issued the request.
        phone = et_phone.getText().toString().trim();
        password = et_password.getText().toString().trim();
        code = et_code.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_to_register:
                showMode(MODE_REGISTER);
                break;
            case R.id.tv_forget:
                showMode(MODE_FORGOT);
                break;
            case R.id.tv_to_login:
                showMode(MODE_LOGIN);
                break;
            case R.id.btn_send_code:
                // Sending a code needs only the phone number. The mode in force at this moment is
                // sent along with it.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.login_phone_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    DialogMaker.showProgressDialog(this, getString(R.string.text_load), false);
                    request(SealHttpAction.REQUEST_CODE_SENDSMS);
                }
                break;
            case R.id.btn_submit:
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.login_phone_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The code field is required only outside login mode. smsLsh itself is not
                // checked, so submitting without requesting a code sends an empty serial.
                if (mode != MODE_LOGIN && TextUtils.isEmpty(code)) {
                    Toast.makeText(this, R.string.login_code_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, R.string.login_password_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    DialogMaker.showProgressDialog(this, getString(R.string.text_load), false);
                    // Example: in MODE_FORGOT (2) this sends REQUEST_CODE_FORGOT, and in
                    // MODE_LOGIN it sends REQUEST_CODE_LOGIN.
                    request(mode == MODE_LOGIN ? SealHttpAction.REQUEST_CODE_LOGIN : (mode == MODE_REGISTER ? SealHttpAction.REQUEST_CODE_REGISTER : SealHttpAction.REQUEST_CODE_FORGOT));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_LOGIN:
                return action.login2(phone, password);
            case SealHttpAction.REQUEST_CODE_SENDSMS:
                return action.sendSms(phone, mode);
            case SealHttpAction.REQUEST_CODE_REGISTER:
                // Two arguments are sent as empty strings. The form values go together with
                // ZZApplication.platSign and the app version name.
                return action.register(phone, password, "", code, smsLsh, "",
                        ZZApplication.platSign, MeDouDianFragment.getAppVersionName(this));
            case SealHttpAction.REQUEST_CODE_FORGOT:
                return action.forgotPasswordWithoutLogin(phone, password, code, smsLsh);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        if (result == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject((String) result);
            // For every request type, a code other than "200" toasts the server message and stops
            // here.
            if (!"200".equals(object.optString("code"))) {
                Toast.makeText(this, object.optString("message"), Toast.LENGTH_SHORT).show();
                return;
            }
            switch (requestCode) {
                case SealHttpAction.REQUEST_CODE_LOGIN:
                    // saveUser throws if "data" or its "userInfo" is missing. The catch only
                    // prints, so no toast appears and the screen stays open.
                    saveUser(object.getJSONObject("data"));
                    Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case SealHttpAction.REQUEST_CODE_SENDSMS:
                    // optString returns an empty string when smsLsh is absent, and a later
                    // register or reset then sends that empty value.
                    smsLsh = object.getJSONObject("data").optString("smsLsh");
                    Toast.makeText(this, R.string.login_code_sent, Toast.LENGTH_SHORT).show();
                    break;
                case SealHttpAction.REQUEST_CODE_REGISTER:
                    Toast.makeText(this, R.string.login_register_success, Toast.LENGTH_SHORT).show();
                    // Registering does not log the user in. The form goes back to login mode,
                    // which clears the password and code but keeps the phone.
                    showMode(MODE_LOGIN);
                    break;
                case SealHttpAction.REQUEST_CODE_FORGOT:
                    Toast.makeText(this, R.string.login_reset_success, Toast.LENGTH_SHORT).show();
                    showMode(MODE_LOGIN);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the session as MeDouDianFragment does after getUserData.
     */
    private void saveUser(JSONObject data) throws Exception {
        // If userInfo or token is missing, this throws before any value is written, so a partial
        // session is never stored.
        JSONObject user = data.getJSONObject("userInfo");
        String userName = user.optString("userName");
        // optString turns a JSON null into the text "null", so that case is stored as an empty
        // name instead.
        if ("null".equals(userName)) {
            userName = "";
        }
        // Other screens read these keys back; for example, ReviseInfoActivity reads userName,
        // gender, birthDay and userUrl.
        sps.setPreferenceValue("tokenid", data.getString("token"));
        sps.setPreferenceValue("userCode", user.optString("userCode"));
        sps.setPreferenceValue("userPhone", user.optString("userPhone"));
        sps.setPreferenceValue("userName", userName);
        sps.setPreferenceValue("userUrl", user.optString("userUrl"));
        sps.setPreferenceValue("vipState", user.optString("vipState"));
        sps.setPreferenceValue("vipTime", user.optString("vipTime"));
        sps.setPreferenceValue("vipDay", user.optString("vipDay"));
        sps.setPreferenceValue("gender", user.optString("gender"));
        sps.setPreferenceValue("birthDay", user.optString("birthDay"));
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // A transport failure in any of the four requests shows the same network error toast.
        DialogMaker.dismissProgressDialog();
        Toast.makeText(this, R.string.login_net_error, Toast.LENGTH_SHORT).show();
    }
}
