package com.quasarix.androidpeiyin.util.entity;

/**
 * 标题
 */
public class TitleFlagBean {
}
