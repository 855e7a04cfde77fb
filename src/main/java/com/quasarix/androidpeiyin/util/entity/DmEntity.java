/*
 * A read-only pair of an int id and a String res. Nothing in this class assigns them, so they stay
 * 0 and null unless set from outside.
 */
package com.quasarix.androidpeiyin.util.entity;

/**
 * 会员页脚横向列表的一项：图片资源 id 与标题。
 */
public class DmEntity {
    private int id;
    private String res;

    public int getId() {
        return id;
    }

    public String getRes() {
        return res;
    }
}
