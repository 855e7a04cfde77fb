/*
 * Holds no data; it is the item type that LoadingViewBinder binds.
 */
package com.quasarix.androidpeiyin.util.entity;

/**
 * 加载更多
 */
public class LoadingBean {
    public LoadingBean() {

    }
}
