/*
 * Holds one zhuboMoraleStyle value with an isSelected flag that starts false; it is a plain
 * mutable pair with no logic.
 */
package com.quasarix.androidpeiyin.util.entity;

public class ZhuBoQingXuEntity {
    String zhuboMoraleStyle;
    boolean isSelected;

    public String getZhuboMoraleStyle() {
        return zhuboMoraleStyle;
    }

    public void setZhuboMoraleStyle(String zhuboMoraleStyle) {
        this.zhuboMoraleStyle = zhuboMoraleStyle;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
