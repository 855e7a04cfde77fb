/*
 * Builds and shows an alert with a fixed title and one confirm button; the null listener just
 * closes it.
 */
package com.quasarix.androidpeiyin.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 通用对话框
 */
public class CommonUtil {

    public void showNormalDialog(String msg, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", null);
        builder.show();
    }
}
