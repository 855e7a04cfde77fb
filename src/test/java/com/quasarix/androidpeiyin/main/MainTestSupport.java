package com.quasarix.androidpeiyin.main;

import static com.quasarix.androidpeiyin.TestSupport.app;
import static com.quasarix.androidpeiyin.TestSupport.forgetLastClicks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasarix.androidpeiyin.util.network.SealHttpAction;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Helpers of the dubbing tests (editor, history, result, main screen): the per-test set-up, a view by its text, a dubbing record made on the stand-in. */
final class MainTestSupport {
    private MainTestSupport() {
    }

    /** Per test: forget the click throttle's last clicks; every URL given to MediaPlayer plays 3 s (the host's part). */
    static void setUp() {
        forgetLastClicks();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The view under root that shows exactly this text. */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A dubbing record of the logged-in user, made on the stand-in; returns its id. */
    static String make(String text) throws Exception {
        String answer = new SealHttpAction(app()).PeiYinMake("13", text, "50", "95", "50", "20", "", "");
        return new JSONObject(answer).getString("data");
    }
}
