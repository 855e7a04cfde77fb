/*
 * Holds no data; it is the item type that LoadingEndViewBinder binds.
 */
package com.quasarix.androidpeiyin.util.entity;

/**
 * 加载更多结束后
 */
public class LoadingEndBean {
    public LoadingEndBean() {

    }
}
