/*
 * Single-method callback that receives a View to reclaim.
 */
package com.quasarix.androidpeiyin.adapter;

import android.view.View;

public interface IViewReclaimer {
    void reclaimView(View view);
}
