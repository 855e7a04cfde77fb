/*
 * A single shared instance holds the callback from the latest chekPermissions call and uses
 * request code 100. chekPermissions passes at once below Android 6.0 or when every listed
 * permission is already granted; otherwise it asks only for the missing ones. The activity must
 * then forward its onRequestPermissionsResult here, and the stored callback is run.
 */
package com.quasarix.androidpeiyin.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请：已授予则直接 passPermissons，否则向系统申请，结果由 Activity 的
 * onRequestPermissionsResult 转交到这里，全部授予 passPermissons，否则 forbitPermissons。
 */
public class PermissionsUtils {

    private final int mRequestCode = 100;
    private static PermissionsUtils permissionsUtils;
    private IPermissionsResult mPermissionsResult;

    private PermissionsUtils() {
    }

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        // Stored before any check, so a later call from another screen replaces the callback that
        // a pending request would report to.
        mPermissionsResult = permissionsResult;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionsResult.passPermissons();
            return;
        }
        List<String> mPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        if (mPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[0]), mRequestCode);
        } else {
            permissionsResult.passPermissons();
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or results arriving before any check, are ignored.
        if (mRequestCode != requestCode || mPermissionsResult == null) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as denied; one denied
        // permission out of several is enough to call forbitPermissons.
        boolean hasPermissionDismiss = grantResults.length == 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                hasPermissionDismiss = true;
            }
        }
        if (hasPermissionDismiss) {
            mPermissionsResult.forbitPermissons();
        } else {
            mPermissionsResult.passPermissons();
        }
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
