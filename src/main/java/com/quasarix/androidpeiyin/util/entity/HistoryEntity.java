/*
 * A mutable holder for one past dubbing: the resulting audio, the settings used to make it, the
 * text, the owner and the voice. Readers can get only id, resultAudioUrl, makeContent, createTime
 * and zhuBoEntity. zhuboId, the make settings, userId, userPhone, isEnable, remark and reserve
 * have setters only.
 */
package com.quasarix.androidpeiyin.util.entity;

/**
 * 配音记录（一条配音的结果）
 */
public class HistoryEntity {

    private int id;
    private String zhuboId;
    private String resultAudioUrl;
    /**
     * Speed, volume and intonation are kept as text, not numbers, so any parsing or range check is
     * left to the code that uses them.
     */
    private String makeSpeed;
    private String makeVolume;
    private String makeIntonation;
    /**
     * The music URL and music volume are stored alongside the speech settings; an empty or null
     * URL is not handled here in any way.
     */
    private String makeMusicUrl;
    private String makeMusicVolume;
    private String makeContent;
    private String userId;
    private String userPhone;
    private int isEnable;
    private String remark;
    private String reserve;
    /**
     * createTime is a plain String and is returned unparsed, so any formatting or sorting by time
     * is left to the caller.
     */
    private String createTime;
    /**
     * Held as a whole object next to zhuboId, and the two are not kept in step. zhuBoEntity stays
     * null until setZhuBoEntity is called.
     */
    private ZhuBoEntity zhuBoEntity;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setZhuboId(String zhuboId) {
        this.zhuboId = zhuboId;
    }

    public String getResultAudioUrl() {
        return resultAudioUrl;
    }

    public void setResultAudioUrl(String resultAudioUrl) {
        this.resultAudioUrl = resultAudioUrl;
    }

    public void setMakeSpeed(String makeSpeed) {
        this.makeSpeed = makeSpeed;
    }

    public void setMakeVolume(String makeVolume) {
        this.makeVolume = makeVolume;
    }

    public void setMakeIntonation(String makeIntonation) {
        this.makeIntonation = makeIntonation;
    }

    public void setMakeMusicUrl(String makeMusicUrl) {
        this.makeMusicUrl = makeMusicUrl;
    }

    public void setMakeMusicVolume(String makeMusicVolume) {
        this.makeMusicVolume = makeMusicVolume;
    }

    public String getMakeContent() {
        return makeContent;
    }

    public void setMakeContent(String makeContent) {
        this.makeContent = makeContent;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public ZhuBoEntity getZhuBoEntity() {
        return zhuBoEntity;
    }

    public void setZhuBoEntity(ZhuBoEntity zhuBoEntity) {
        this.zhuBoEntity = zhuBoEntity;
    }
}
