package com.quasarix.androidpeiyin.adapter;

/**
 * 列表行的基类：TAdapterDelegate 只把它当作类型用
 */
public class TViewHolder {
}
