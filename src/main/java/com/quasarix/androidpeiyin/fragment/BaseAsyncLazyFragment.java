/*
 * Fragment base that inflates its layout and calls initView in onCreateView, but delays initData.
 * initData runs only once the view exists, the user-visible hint is set and the fragment is not
 * hidden. These conditions are re-checked through loadIfShown on resume, on a visible-hint change
 * while resumed, and on each hidden-state change. dataLoaded makes initData run once per created
 * view.
 */
package com.quasarix.androidpeiyin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quasarix.androidpeiyin.util.network.RequestCallback;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;
import com.quasarix.androidpeiyin.util.network.http.HttpException;

/** A fragment that builds its views at once and loads its data the first time it is shown. */
public abstract class BaseAsyncLazyFragment extends Fragment implements RequestCallback {
    protected SealHttpAction action;
    private View rootView;
    private boolean dataLoaded;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        action = new SealHttpAction(getActivity());
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Reset with every new view, so a fragment whose view is rebuilt loads its data again.
        dataLoaded = false;
        initView();
        return rootView;
    }

    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadIfShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint set before the fragment is resumed is not acted on here; onResume checks it
        // later.
        if (isResumed()) {
            loadIfShown();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        loadIfShown();
    }

    private void loadIfShown() {
        if (!dataLoaded && rootView != null && getUserVisibleHint() && !isHidden()) {
            // Set before initData runs, so a re-check triggered during initData cannot start a
            // second load.
            dataLoaded = true;
            initData();
        }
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
