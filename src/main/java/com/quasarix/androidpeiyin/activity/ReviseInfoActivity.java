/*
 * Edits the profile kept in SharedPreferences. onCreate fills the form from the saved userName,
 * gender and birthDay, and a DatePickerDialog sets the birthday text. Save sends these values in
 * the background together with the saved userUrl. The new values are written back only after a
 * "200" reply, so a failed save leaves the stored profile as it was.
 */
package com.quasarix.androidpeiyin.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;

import org.json.JSONObject;

import java.util.Locale;

/**
 * 编辑资料：昵称、性别（"1" 男，"2" 女）、生日（yyyy-MM-dd）；头像地址沿用当前的。
 */
public class ReviseInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_base_title, tv_birthday;
    private EditText et_name;
    private RadioButton rb_male, rb_female;
    private SharedPreferencesSettings sps;
    /**
     * Captured on save and read by both doInBackground and onSuccess, so the stored values are
     * exactly the ones that were sent.
     */
    private String userName, gender, birthDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_info);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.revise_title);
        et_name = findViewById(R.id.et_name);
        rb_male = findViewById(R.id.rb_male);
        rb_female = findViewById(R.id.rb_female);
        tv_birthday = findViewById(R.id.tv_birthday);
        findViewById(R.id.iv_left).setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        et_name.setText(sps.getPreferenceValue("userName", ""));
        String oldGender = sps.getPreferenceValue("gender", "");
        // A stored gender other than "1" or "2", including an empty one, leaves both buttons
        // unchecked.
        rb_male.setChecked("1".equals(oldGender));
        rb_female.setChecked("2".equals(oldGender));
        String oldBirthDay = sps.getPreferenceValue("birthDay", "");
        tv_birthday.setText(oldBirthDay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_birthday:
                // Defaults when the birthday text is not a three-part date: 1 January 2000, with
                // month counted from 0 as the dialog expects.
                int year = 2000, month = 0, day = 1;
                // Example: "1995-07-03" gives year 1995, month 6 and day 3 for the dialog. Empty
                // text splits into one part and keeps the defaults.
                String[] parts = tv_birthday.getText().toString().split("-");
                if (parts.length == 3) {
                    try {
                        year = Integer.parseInt(parts[0]);
                        month = Integer.parseInt(parts[1]) - 1;
                        day = Integer.parseInt(parts[2]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int y, int m, int d) {
                        // The dialog counts months from 0, hence m + 1; for example, 1995, 6, 3
                        // becomes "1995-07-03", the same shape that is parsed above.
                        tv_birthday.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", y, m + 1, d));
                    }
                }, year, month, day).show();
                break;
            case R.id.btn_save:
                userName = et_name.getText().toString().trim();
                // With neither button checked, gender is sent as an empty string.
                gender = rb_male.isChecked() ? "1" : (rb_female.isChecked() ? "2" : "");
                // Taken from the label as shown, so it is empty if it was never set; the format is
                // not checked.
                birthDay = tv_birthday.getText().toString();
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    DialogMaker.showProgressDialog(this, getString(R.string.text_load), false);
                    request(SealHttpAction.REQUEST_CODE_USER_CHANGE_INFO);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_USER_CHANGE_INFO:
                // The avatar address is read from preferences at send time and passed on
                // unchanged.
                return action.updateUserData(userName, gender, birthDay, sps.getPreferenceValue("userUrl", ""));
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
            if ("200".equals(object.optString("code"))) {
                // Only the three edited keys are written. userUrl stays as it was because it was
                // sent unchanged.
                sps.setPreferenceValue("userName", userName);
                sps.setPreferenceValue("gender", gender);
                sps.setPreferenceValue("birthDay", birthDay);
                Toast.makeText(this, R.string.revise_success, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, object.optString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // On failure nothing is stored, and the form keeps the edits for another try.
        DialogMaker.dismissProgressDialog();
        Toast.makeText(this, R.string.login_net_error, Toast.LENGTH_SHORT).show();
    }
}
