package com.quasarix.androidpeiyin.util;

import android.os.SystemClock;

public class PreventDoubleClickUtil {
    private static final long INTERVAL = 500;
    private static final long[] lastClicks = {-INTERVAL, -INTERVAL};

    /** False when the last accepted click came less than half a second ago (a clock that starts again accepts). */
    public static boolean noDoubleClick() {
        return accept(0);
    }

    /** The same throttle, kept apart for the play buttons. */
    public static boolean noDoubleClickPlayer() {
        return accept(1);
    }

    private static boolean accept(int kind) {
        long now = SystemClock.uptimeMillis();
        if (now >= lastClicks[kind] && now - lastClicks[kind] < INTERVAL) {
            return false;
        }
        lastClicks[kind] = now;
        return true;
    }
}
