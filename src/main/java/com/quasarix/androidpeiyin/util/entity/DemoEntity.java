/*
 * A mutable holder for one demo item with plain getters and setters. zhuboId, isEnable, remark,
 * reserve, demoClassId and createTime have setters only, so nothing outside can read them back
 * from this object.
 */
package com.quasarix.androidpeiyin.util.entity;

/** A demo dubbing: its text, its audio, its voice and its music. */
public class DemoEntity {
    private int id;
    private String zhuboId;
    private String resultAudioUrl;
    /**
     * An int flag rather than a boolean; this class gives no meaning to its values.
     */
    private int isEnable;
    private String remark;
    private String reserve;
    private int demoClassId;
    private String makeContent;
    private String createTime;
    /**
     * The voice and the music are held as whole objects, separately from zhuboId. Either may be
     * null until set, and nothing here keeps zhuboId matched to zhuBoEntity.
     */
    private ZhuBoEntity zhuBoEntity;
    private MusicEntity musicEntity;
    /**
     * Only set through setPlaying, so its value reflects whatever the last caller set.
     */
    private boolean playing;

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

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public void setDemoClassId(int demoClassId) {
        this.demoClassId = demoClassId;
    }

    public String getMakeContent() {
        return makeContent;
    }

    public void setMakeContent(String makeContent) {
        this.makeContent = makeContent;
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

    public MusicEntity getMusicEntity() {
        return musicEntity;
    }

    public void setMusicEntity(MusicEntity musicEntity) {
        this.musicEntity = musicEntity;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
