/*
 * Turns speech into text. Tapping cl_say initialises speech through ZZApplication and calls
 * doCheckVip. When ZZApplication.isShowAd is set, users who fail isVip get a dialog leading to
 * VipPayActivity; otherwise RECORD_AUDIO is requested through PermissionsUtils. Once the
 * permission passes, permissionsResult starts SpeechUtil dictation and appends each
 * sentence-ending chunk to tv_txt, and btn_copy copies that text to the clipboard.
 * onRequestPermissionsResult forwards the system reply to PermissionsUtils so its callback can
 * fire.
 */
package com.quasarix.androidpeiyin.activity.audio;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.activity.BaseAppCompatActivity;
import com.quasarix.androidpeiyin.activity.VipPayActivity;
import com.quasarix.androidpeiyin.util.PermissionsUtils;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.SpeechUtil;
import com.quasarix.androidpeiyin.util.StatusBarCompat;

public class AudioRecognizerActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private TextView tv_base_title;
    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private SharedPreferencesSettings sps;

    private EditText tv_txt;                    //转换出来的文字，显示在这里
    private Button btn_copy;                    //复制全部，按钮
    private View cl_say;                        //开始转换 按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recognizer);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        sps = new SharedPreferencesSettings(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);

        cl_say = findViewById(R.id.cl_say);
        cl_say.setOnClickListener(this);
        tv_txt = findViewById(R.id.tv_txt);
        btn_copy = findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.cl_say: {
                //开始转换
                ZZApplication.getInstance().initSpeechUtility();
                doCheckVip();
                break;
            }
            case R.id.btn_copy: {
                // A tap that PreventDoubleClickUtil judges too close to the previous one does
                // nothing.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    String copytxt = tv_txt.getText().toString().trim();
                    if (TextUtils.isEmpty(copytxt)) {
                        copytxt = "";
                    }
                    // The text is trimmed first, so content made only of whitespace counts as
                    // empty and shows this toast instead of copying.
                    if (TextUtils.isEmpty(copytxt)) {
                        Toast.makeText(this, "可复制的内容为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                    //复制到粘贴板
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // "Label" is only the clip's description; the clip's content is the trimmed
                    // text.
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", copytxt));
                    Toast.makeText(AudioRecognizerActivity.this, "复制成功", Toast.LENGTH_LONG).show();
                }

                break;

            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionsUtils started the request in doCheckVip with permissionsResult as its
        // callback, so it needs this reply to call passPermissons or forbitPermissons.
        PermissionsUtils.getInstance().onRequestPermissionsResult(AudioRecognizerActivity.this, requestCode, permissions, grantResults);
    }

    /**
     * 检查Vip
     */
    public void doCheckVip() {
        // isShowAd false goes straight to the permission check; isShowAd true with a VIP also goes
        // there; isShowAd true without a VIP only shows the membership dialog.
        if (ZZApplication.isShowAd) {
            if (!isVip()) {
                showNormalDialog2("开通会员，尊享会员高级特权");
            } else {
                //检查录音权限
                String[] mPermissionList = new String[]{Manifest.permission.RECORD_AUDIO};
                PermissionsUtils.getInstance().chekPermissions(AudioRecognizerActivity.this, mPermissionList, permissionsResult);
            }
        }else{
            //检查录音权限
            String[] mPermissionList = new String[]{Manifest.permission.RECORD_AUDIO};
            PermissionsUtils.getInstance().chekPermissions(AudioRecognizerActivity.this, mPermissionList, permissionsResult);
        }
    }

    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            //开始录音
            SpeechUtil.init(AudioRecognizerActivity.this);
            SpeechUtil.startDictation((txtContent) -> {
                if (txtContent.isEmpty()) {
                    return;
                }
                // Chunks without 。, ？ or ！ are dropped, not buffered. For example, with tv_txt
                // holding "A。 ", the chunk "B" is ignored and the chunk "C。" gives "A。C。", since
                // the old text is trimmed before appending.
                if (txtContent.contains("。") || txtContent.contains("？") || txtContent.contains("！")) {
                    //本次识别结束
                    String ftxt = tv_txt.getText().toString().trim();
                    if (TextUtils.isEmpty(ftxt)) {
                        ftxt = "";
                    }
                    ftxt = ftxt + txtContent;
                    tv_txt.setText(ftxt);
                }
            });
        }

        @Override
        public void forbitPermissons() {
            Toast.makeText(AudioRecognizerActivity.this, "没有录音权限!", Toast.LENGTH_SHORT).show();
        }
    };

    private void showNormalDialog2(String msg) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
        // Back and outside taps cannot close the dialog, so the user must press one of the two
        // buttons; AlertDialog buttons dismiss the dialog themselves, so the empty cancel listener
        // still closes it.
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AudioRecognizerActivity.this, VipPayActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.show();
    }


    /**
     * 是否是vip
     */
    public boolean isVip() {
        // A missing or empty vipState counts as "0" and returns false; any other stored value,
        // such as "1", counts as VIP.
        String state22 = sps.getPreferenceValue("vipState", "");
        if (TextUtils.isEmpty(state22)) {
            state22 = "0";
        }
        if ("0".equals(state22)) {
            return false;
        }
        return true;
    }
}
