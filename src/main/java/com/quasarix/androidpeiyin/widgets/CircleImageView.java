/*
 * Turns its parent's rounded clip into a circle by using half the shorter side as the corner
 * radius: a 100 by 60 view gives 30.
 */
package com.quasarix.androidpeiyin.widgets;

import android.content.Context;
import android.util.AttributeSet;

/** An image cut to a circle. */
public class CircleImageView extends RoundImageView {
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float cornerRadius(int width, int height) {
        return Math.min(width, height) / 2f;
    }
}
