/*
 * A mutable holder for one background music track, with getters for its id, name, image, URL,
 * length and play state. musicTypeId, isEnable, remark, reserve, isVipFeatured and peiyinSort can
 * be set but not read back from this object.
 */
package com.quasarix.androidpeiyin.util.entity;

/** A background music track. */
public class MusicEntity {
    private int id;
    private String musicName;
    private String musicImage;
    private String musicUrl;
    /**
     * The length is a String, so this class makes no assumption about its unit or format.
     */
    private String musicLength;
    /**
     * A String, while id is an int; code that compares the two kinds of id has to convert one of
     * them.
     */
    private String musicTypeId;
    private int isEnable;
    private String remark;
    private String reserve;
    /**
     * An int flag, like isEnable; this class gives no meaning to its values.
     */
    private int isVipFeatured;
    private int peiyinSort;
    /**
     * Not part of the track data. It is only changed through setPlaying.
     */
    private boolean playing;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicImage() {
        return musicImage;
    }

    public void setMusicImage(String musicImage) {
        this.musicImage = musicImage;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getMusicLength() {
        return musicLength;
    }

    public void setMusicLength(String musicLength) {
        this.musicLength = musicLength;
    }

    public void setMusicTypeId(String musicTypeId) {
        this.musicTypeId = musicTypeId;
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

    public void setIsVipFeatured(int isVipFeatured) {
        this.isVipFeatured = isVipFeatured;
    }

    public void setPeiyinSort(int peiyinSort) {
        this.peiyinSort = peiyinSort;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
