/*
 * A mutable holder for one membership plan, with readable id, name, price and day count.
 * createTime, enable and apkNo have setters only.
 */
package com.quasarix.androidpeiyin.util.entity;

/**
 * 会员套餐（/pay/getPaySpecs 的一项）；金额单位为分。
 */
public class VipSpecsEntity {
    private int id;
    private String specsName;
    /**
     * An integer amount in fen, so 1990 means 19.90 yuan; convert it before showing it to the
     * user.
     */
    private int specsMoney;
    private String createTime;
    private boolean enable;
    private String apkNo;
    /**
     * The number of days the plan lasts, as a plain int.
     */
    private int specsDay;
    /**
     * Package-private with no getter; only setSelected writes it and only code in this package can
     * read it.
     */
    boolean isSelected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSpecsName() {
        return specsName;
    }

    public void setSpecsName(String specsName) {
        this.specsName = specsName;
    }

    public int getSpecsMoney() {
        return specsMoney;
    }

    public void setSpecsMoney(int specsMoney) {
        this.specsMoney = specsMoney;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setApkNo(String apkNo) {
        this.apkNo = apkNo;
    }

    public int getSpecsDay() {
        return specsDay;
    }

    public void setSpecsDay(int specsDay) {
        this.specsDay = specsDay;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
