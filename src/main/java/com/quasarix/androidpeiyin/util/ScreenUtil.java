/*
 * Caches the screen width in pixels when init runs and derives a dialog width from it. Before init
 * is called, the width is 0.
 */
package com.quasarix.androidpeiyin.util;

import android.content.Context;

public class ScreenUtil {
    private static int screenWidth;

    public static void init(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /** A dialog takes 85% of the screen's width. */
    public static int getDialogWidth() {
        // Integer arithmetic that truncates: a width of 1080 gives 1080 * 85 / 100 = 918 pixels.
        return screenWidth * 85 / 100;
    }
}
