/*
 * Mutable record of one zhubo entry, with a getter and setter per attribute and no logic beyond
 * storing values. ZhuBoViewBinder reads it to fill a list row, copies ten of its values into the
 * collect store, and flips isPlaying when the row's play button is pressed.
 */
package com.quasarix.androidpeiyin.util.entity;

public class ZhuBoEntity {

    /**
     * This is row playback state, not a stored attribute. It starts false, is read at bind time to
     * pick the play or stop icon, and is flipped by the binder's play click before the listener is
     * called.
     */
    boolean isPlaying = false;

    public String getZhuboMoraleStyleUrl() {
        return zhuboMoraleStyleUrl;
    }

    public void setZhuboMoraleStyleUrl(String zhuboMoraleStyleUrl) {
        this.zhuboMoraleStyleUrl = zhuboMoraleStyleUrl;
    }

    /**
     * This is passed as the last value to insertCollect when a row is collected, after zhuboFrom.
     */
    private String zhuboMoraleStyleUrl;

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    /**
     * The Integer fields are boxed and start null. The binder turns id into text with "" + id for
     * collect keys, the detail-screen extra and the selectedZhuBoId comparison, so a null id
     * becomes "null" in all three.
     */
    private Integer id;
    private String zhuboFrom;
    private String zhuboName;
    private String zhuboIntro;
    private String zhuboVoice;
    private Integer peiyinClassId;
    private String zhuboImageUrl;
    private String zhuboSupportLanguage;
    private Integer isEnable;
    private String zhuboPingzhi;
    private String remark;
    private String reserve;
    private Integer zhuboGender;
    private String zhuboMoraleStyle;
    private Integer isVipFeatured;
    private Integer peiyinSort;

    /**
     * The id is the only field the binder uses as a key; the other getters just supply display or
     * copied values.
     */
    public Integer getId() {
        return id;
    }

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

    public void setPeiyinSort(Integer peiyinSort) {
        this.peiyinSort = peiyinSort;
    }
}
