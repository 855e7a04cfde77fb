// Stand-in for Matisse (com.zhihu.matisse), written from this app's callers.
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
