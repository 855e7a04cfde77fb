/*
 * Collects feedback text and submits it through BaseActivity's cycle: request, then
 * doInBackground, then onSuccess or onFailure. On submit, the trimmed text is stored in the
 * content field so that doInBackground, which runs later, sends that same value. A reply whose
 * code is "200" closes the screen. Any other code shows the server's message, and a transport
 * failure shows a network error toast.
 */
package com.quasarix.androidpeiyin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class Activity_Complaints extends BaseActivity implements View.OnClickListener {

    private TextView tv_base_title;
    private EditText et_content;
    /**
     * Written on submit before request is issued and read later by doInBackground, so it must be
     * set first.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.complaints_title);
        et_content = findViewById(R.id.et_content);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_submit:
                // Because the text is trimmed, input made only of spaces counts as empty and is
                // rejected below.
                content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, R.string.complaints_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The progress dialog is shown and the request sent only when noDoubleClick
                // returns true; otherwise the tap does nothing.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    DialogMaker.showProgressDialog(this, getString(R.string.text_load), false);
                    request(SealHttpAction.REQUEST_CODE_submitOpinionFeedback);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Only the feedback code is handled here; any other request code returns null.
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_submitOpinionFeedback:
                return action.submitOpinionFeedback(content);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        // The dialog is dismissed before this check, so it never stays up when the result is null.
        if (result == null) {
            return;
        }
        try {
            // The result is expected to be the response body as a String. A failed cast or parse
            // is caught and only printed, which leaves the screen open with no message.
            JSONObject object = new JSONObject((String) result);
            // optString returns an empty string when "code" is absent, so a reply without a code
            // takes the error branch and toasts its message, which may be empty.
            if ("200".equals(object.optString("code"))) {
                Toast.makeText(this, R.string.complaints_success, Toast.LENGTH_SHORT).show();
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
        DialogMaker.dismissProgressDialog();
        Toast.makeText(this, R.string.login_net_error, Toast.LENGTH_SHORT).show();
    }
}
