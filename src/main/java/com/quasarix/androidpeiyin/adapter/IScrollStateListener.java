/*
 * Listener with two no-argument callbacks tied to RecyclerView scroll state.
 */
package com.quasarix.androidpeiyin.adapter;

/**
 * RecyclerView滚动状态监听
 */
public interface IScrollStateListener {
    void onImmutable();

    void reclaim();
}
