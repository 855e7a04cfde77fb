/*
 * Converts cents to yuan by moving the decimal point two places left and rounding half up to two
 * places, so a fractional input like "1.5" gives "0.02".
 */
package com.quasarix.androidpeiyin.util;

import android.content.Context;

import java.math.BigDecimal;

/**
 * 金额换算
 */
public class AmountUtil {

    /**
     * 分转元，保留两位小数，例如 "3000" 得 "30.00"；非数字原样返回。
     */
    public static String changeF2Y(Context context, String amount) {
        try {
            return new BigDecimal(amount).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return amount;
        }
    }
}
