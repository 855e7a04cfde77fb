/*
 * Runs the personal-center screen: back arrow, logout, profile edit and account removal. Login
 * state is read from the tokenid and userPhone preferences, and both logout and a confirmed
 * server-side removal blank the same nine preference keys. Account removal goes through request:
 * the confirm button copies userPhone into a field, doInBackground sends it through
 * action.removeAccount, and onSuccess reads the JSON code. The activity adds itself to
 * ZZApplication in onCreate, and start launches it and then calls finishAll.
 */
package com.quasarix.androidpeiyin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;

import org.json.JSONObject;

public class MyInfoMainActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_base_title;
    private ImageView iv_left;
    private Button btn_login_out;
    private LinearLayout ll_quit, ll_edit;
    private SharedPreferencesSettings sps;

    /**
     * Starts this screen with CLEAR_TOP and SINGLE_TOP and then calls ZZApplication's finishAll.
     * Any exception is only logged.
     */
    public static void start(Context mContext) {
        try {
            Intent intent = new Intent(mContext, MyInfoMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(intent);
            ZZApplication.getInstance().finishAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_main);
        // Adds this instance to ZZApplication's list. Both start and the account-removal success
        // path call finishAll on that application.
        ZZApplication.getInstance().addActivity(this);
        handleMaterialStatusBar();
        // Passing true gives dark status-bar icons, which can be read on the white bar set by
        // handleMaterialStatusBar.
        setStatusBarMode(this, true);
        sps = new SharedPreferencesSettings(this);

        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("个人中心");

        initView();
        findViewById(R.id.iv_left).setOnClickListener(this);
        initListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void handleMaterialStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
    }

    /**
     * 设置状态栏字体颜色，黑色或白色
     */
    public static void setStatusBarMode(final Activity activity, boolean lightStatusBar) {
        // The light-bar flag exists only from Android 6.0. true ORs it in and false masks it out,
        // and every other visibility bit is kept as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (lightStatusBar) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    private void initView() {
        iv_left = findViewById(R.id.iv_left);
        btn_login_out = findViewById(R.id.btn_login_out);
        ll_quit = findViewById(R.id.ll_quit);
        ll_edit = findViewById(R.id.ll_edit);
        btn_login_out.setOnClickListener(this);
        ll_quit.setOnClickListener(this);
        ll_edit.setOnClickListener(this);
    }

    private void initListener() {
        iv_left.setOnClickListener(this);
    }

    /**
     * Phone number sent to removeAccount. doInBackground reads this field, so it must be set
     * before request is called. The local userPhone inside onClick shadows it.
     */
    private String userPhone;

    @Override
    public void onClick(View v) {
        // Both values are read on every click. An empty token or an empty phone counts as logged
        // out for ll_edit and ll_quit.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            case R.id.iv_left:
                this.finish();
                break;
            case R.id.btn_login_out:

                // Logout is local only: the nine session keys are blanked and the screen closes,
                // with no server call. onSuccess clears the same keys after a removal, so the two
                // lists must stay in step.
                sps.setPreferenceValue("tokenid", "");
                sps.setPreferenceValue("userCode", "");
                sps.setPreferenceValue("userPhone", "");
                sps.setPreferenceValue("userName", "");
                sps.setPreferenceValue("userUrl", "");
                sps.setPreferenceValue("vipState", "");
                sps.setPreferenceValue("vipTime", "");
                sps.setPreferenceValue("gender", "");
                sps.setPreferenceValue("birthDay", "");
                MyInfoMainActivity.this.finish();
                Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_edit:
                // A user who is not logged in goes to LoginMainActivity instead of the edit
                // screen.
                if(TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)){
                    startActivity(new Intent(this, LoginMainActivity.class));
                }else{
                    startActivity(new Intent(this, ReviseInfoActivity.class));
                }
                break;
            case R.id.ll_quit:
                if(TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)){
                    Toast.makeText(this, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MyInfoMainActivity.this);
                builder.setTitle("提示");
                builder.setMessage("注销账号的行为是不可逆的行为，一旦您注销账号，我们将停止为您提供相关服务，并依照您的要求删除有关您账号的一切信息或对相关信息进行匿名化处理，但法律法规另有规定的除外。是否在线注销账号？");
                // The positive button carries the cancel label and only closes the dialog; the
                // negative button carries out the removal.
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                builder.setNegativeButton("立即注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Read again at confirm time and stored in the field that doInBackground
                        // passes to removeAccount.
                        MyInfoMainActivity.this.userPhone = sps.getPreferenceValue("userPhone", "");
                        DialogMaker.showProgressDialog(MyInfoMainActivity.this, getString(R.string.text_load), false);
                        request(SealHttpAction.REQUEST_CODE_REMOVE_ACCOUNT);
                    }
                });
                builder.show();
                break;

        }

    }

    @Override
    public Object doInBackground(int requestId, String id) throws HttpException {
        switch (requestId) {
            case SealHttpAction.REQUEST_CODE_REMOVE_ACCOUNT:
                return action.removeAccount(userPhone);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            switch (requestId) {
                case SealHttpAction.REQUEST_CODE_REMOVE_ACCOUNT:
                    try{
                        JSONObject obj = new JSONObject((String) result);
                        // getString throws if "code" is missing. The catch below then shows the
                        // same message as a non-200 code.
                        String code = obj.getString("code");
                        if(code.equals("200")){

                            sps.setPreferenceValue("tokenid", "");
                            sps.setPreferenceValue("userCode", "");
                            sps.setPreferenceValue("userPhone", "");
                            sps.setPreferenceValue("userName", "");
                            sps.setPreferenceValue("userUrl", "");
                            sps.setPreferenceValue("vipState", "");
                            sps.setPreferenceValue("vipTime", "");
                            sps.setPreferenceValue("gender", "");
                            sps.setPreferenceValue("birthDay", "");

                            Toast.makeText(this,"您的账号已注销成功",Toast.LENGTH_SHORT).show();
                            ZZApplication.getInstance().finishAll();
                            startActivity(new Intent(this,LoginMainActivity.class));
                            finish();
                        }else{
                            Toast.makeText(this,"注销账号时碰到问题，您可以通过联系客服进行注销",Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(this,"注销账号时碰到问题，您可以通过联系客服进行注销",Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestId, int state, Object result) {
        DialogMaker.dismissProgressDialog();
    }
}
