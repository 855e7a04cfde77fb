/*
 * Window helpers for the status bar: set its colour, switch it to dark icons, or let content draw
 * under a transparent bar.
 */
package com.quasarix.androidpeiyin.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

public class StatusBarCompat {
    public static void setStatusBarColor(Activity activity, int color) {
        // Without this flag, setStatusBarColor has no effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    /** Dark status bar icons, for a light title bar. */
    public static void changeToLightStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The light-bar flag is ORed in, so flags that were already set are kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Content drawn under a transparent status bar. */
    public static void translucentStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // This assigns the flags outright rather than ORing them, so it clears a light-bar flag
        // set earlier. Call changeToLightStatusBar after this method, not before.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarColor(activity, Color.TRANSPARENT);
    }
}
