/*
 * Keeps at most one progress dialog, in a static field. Showing a new dialog first dismisses the
 * old one, and updateLoadingMessage changes the open dialog's text. Both update and dismiss do
 * nothing when no dialog is open, and a failing dismiss still clears the field.
 */
package com.quasarix.androidpeiyin.widgets;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogMaker {
    private static ProgressDialog progressDialog;

    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        return progressDialog;
    }

    public static void updateLoadingMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // its window is gone with its activity
            }
            progressDialog = null;
        }
    }
}
