/*
 * A holder for one favourited voice row. DBCollectHelper.getCollectsByPhone fills every field
 * through the setters, and insertCollect takes the same values as separate arguments. id and phone
 * have setters but no getters, so once loaded they can only be read inside this class.
 */
package com.quasarix.androidpeiyin.util.entity;

/**
 * 收藏的主播（DBCollectHelper 的 collect_zhubo_infos2 一行）
 */
public class CollectEntity {
    /**
     * Stored as a String even though the table column is an integer primary key; it is read with
     * getString.
     */
    private String id;
    /**
     * Together with zhuboId, this is the key that DBCollectHelper uses to look up and delete
     * favourites.
     */
    private String phone;
    private String zhuboId;
    private String zhuboVoice;
    private String zhuboName;
    private String zhuboImageUrl;
    private String zhuboIntro;
    /**
     * Only remark1 to remark4 exist here. The table's remark5 to remark7 columns have no
     * counterpart in this class.
     */
    private String remark1;
    private String remark2;
    private String remark3;
    private String remark4;

    public void setId(String id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getZhuboId() {
        return zhuboId;
    }

    public void setZhuboId(String zhuboId) {
        this.zhuboId = zhuboId;
    }

    public String getZhuboVoice() {
        return zhuboVoice;
    }

    public void setZhuboVoice(String zhuboVoice) {
        this.zhuboVoice = zhuboVoice;
    }

    public String getZhuboName() {
        return zhuboName;
    }

    public void setZhuboName(String zhuboName) {
        this.zhuboName = zhuboName;
    }

    public String getZhuboImageUrl() {
        return zhuboImageUrl;
    }

    public void setZhuboImageUrl(String zhuboImageUrl) {
        this.zhuboImageUrl = zhuboImageUrl;
    }

    public String getZhuboIntro() {
        return zhuboIntro;
    }

    public void setZhuboIntro(String zhuboIntro) {
        this.zhuboIntro = zhuboIntro;
    }

    public String getRemark1() {
        return remark1;
    }

    public void setRemark1(String remark1) {
        this.remark1 = remark1;
    }

    public String getRemark2() {
        return remark2;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    public String getRemark3() {
        return remark3;
    }

    public void setRemark3(String remark3) {
        this.remark3 = remark3;
    }

    public String getRemark4() {
        return remark4;
    }

    public void setRemark4(String remark4) {
        this.remark4 = remark4;
    }
}
