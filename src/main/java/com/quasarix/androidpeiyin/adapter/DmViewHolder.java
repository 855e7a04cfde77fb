/*
 * Holds the rounded image and title views of one row, looked up once here so that binding does not
 * search the view tree again.
 */
package com.quasarix.androidpeiyin.adapter;

import android.view.View;
import android.widget.TextView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.widgets.RoundImageView;

class DmViewHolder extends BaseRecViewHolder {

    public RoundImageView img;
    public TextView title;

    public DmViewHolder(View view) {
        super(view);
        this.img = view.findViewById(R.id.img);
        this.title = view.findViewById(R.id.title);
    }
}
