/*
 * Mutable holder for one zhubo record, with a getter and a setter per field and no validation or
 * other logic. Every field is a boxed Integer or a String, so any of them stays null until set.
 * Numeric flags such as isEnable keep whatever value the caller stores.
 */
package com.quasarix.androidpeiyin.util.entity;

public class DemoZhuBoEntity {

    /**
     * Boxed, so an unset id is null; unboxing it into an int would throw NullPointerException.
     */
    private Integer id;
    private String zhuboFrom; //来源
    private String zhuboName; //名称
    private String zhuboIntro; //简介

    /**
     * These accessors come before the field they use; member order has no effect in Java.
     */
    public String getZhuboMoraleStyleUrl() {
        return zhuboMoraleStyleUrl;
    }

    public void setZhuboMoraleStyleUrl(String zhuboMoraleStyleUrl) {
        this.zhuboMoraleStyleUrl = zhuboMoraleStyleUrl;
    }

    private String zhuboMoraleStyleUrl;
    private String zhuboVoice;  //语音
    private Integer peiyinClassId;  //分类ID
    private String zhuboImageUrl; //头像路径
    private String zhuboSupportLanguage;    //支持的语言列表
    /**
     * Stored as Integer rather than boolean, so this class enforces no set of allowed values.
     */
    private Integer isEnable;   //是否启用
    private String zhuboPingzhi;
    private String remark;  //备注
    private String reserve; //预留
    private Integer zhuboGender;    //主播性别
    private String zhuboMoraleStyle;    //主播气质
    /**
     * Like isEnable, an Integer with no range enforced here.
     */
    private Integer isVipFeatured;  //是否选为精品

    /**
     * Carried as data only; this class does no ordering with it.
     */
    private Integer peiyinSort;//排序

    public Integer getId() {
        return id;
    }

    /**
     * Setters overwrite without checks, so passing null clears a value.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getZhuboFrom() {
        return zhuboFrom;
    }

    public void setZhuboFrom(String zhuboFrom) {
        this.zhuboFrom = zhuboFrom;
    }

    public String getZhuboName() {
        return zhuboName;
    }

    public void setZhuboName(String zhuboName) {
        this.zhuboName = zhuboName;
    }

    public String getZhuboIntro() {
        return zhuboIntro;
    }

    public void setZhuboIntro(String zhuboIntro) {
        this.zhuboIntro = zhuboIntro;
    }

    public String getZhuboVoice() {
        return zhuboVoice;
    }

    public void setZhuboVoice(String zhuboVoice) {
        this.zhuboVoice = zhuboVoice;
    }

    public Integer getPeiyinClassId() {
        return peiyinClassId;
    }

    public void setPeiyinClassId(Integer peiyinClassId) {
        this.peiyinClassId = peiyinClassId;
    }

    public String getZhuboImageUrl() {
        return zhuboImageUrl;
    }

    public void setZhuboImageUrl(String zhuboImageUrl) {
        this.zhuboImageUrl = zhuboImageUrl;
    }

    public String getZhuboSupportLanguage() {
        return zhuboSupportLanguage;
    }

    public void setZhuboSupportLanguage(String zhuboSupportLanguage) {
        this.zhuboSupportLanguage = zhuboSupportLanguage;
    }

    public Integer getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(Integer isEnable) {
        this.isEnable = isEnable;
    }

    public String getZhuboPingzhi() {
        return zhuboPingzhi;
    }

    public void setZhuboPingzhi(String zhuboPingzhi) {
        this.zhuboPingzhi = zhuboPingzhi;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public Integer getZhuboGender() {
        return zhuboGender;
    }

    public void setZhuboGender(Integer zhuboGender) {
        this.zhuboGender = zhuboGender;
    }

    public String getZhuboMoraleStyle() {
        return zhuboMoraleStyle;
    }

    public void setZhuboMoraleStyle(String zhuboMoraleStyle) {
        this.zhuboMoraleStyle = zhuboMoraleStyle;
    }

    public Integer getIsVipFeatured() {
        return isVipFeatured;
    }

    public void setIsVipFeatured(Integer isVipFeatured) {
        this.isVipFeatured = isVipFeatured;
    }

    public Integer getPeiyinSort() {
        return peiyinSort;
    }

    /**
     * Like every setter here, it stores the value as given.
     */
    public void setPeiyinSort(Integer peiyinSort) {
        this.peiyinSort = peiyinSort;
    }
}
