/*
 * Base for the app's screens: in onCreate it creates a SealHttpAction bound to this activity, and
 * it implements RequestCallback with do-nothing defaults. A subclass calls request with a code,
 * returns that code's call result from doInBackground, and handles the outcome in onSuccess or
 * onFailure.
 */
package com.quasarix.androidpeiyin.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quasarix.androidpeiyin.util.network.RequestCallback;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;
import com.quasarix.androidpeiyin.util.network.http.HttpException;

public class BaseActivity extends AppCompatActivity implements RequestCallback {
    protected SealHttpAction action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = new SealHttpAction(this);
    }

    public void request(int requestCode) {
        RequestCallback.Runner.request(this, requestCode);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
    }
}
