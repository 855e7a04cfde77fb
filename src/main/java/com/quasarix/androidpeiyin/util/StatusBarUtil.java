/*
 * Pushes a view down by the system status bar height, read from the platform dimension resource.
 */
package com.quasarix.androidpeiyin.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class StatusBarUtil {
    /** Moves a view below a translucent status bar. */
    public static void setMargin(Context context, View view) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The cast requires the view's parent to supply MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The height is added to the existing margin, so calling this twice on the same view adds
        // it twice. If the resource is not found (id 0), nothing is added.
        lp.topMargin += id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        view.setLayoutParams(lp);
    }
}
