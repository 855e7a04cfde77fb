/*
 * A holder for one local music entry. The file can be pointed to by a device path or by an
 * uploaded URL. id and fileSize have setters only; name, length, path, URL and play state can be
 * read back.
 */
package com.quasarix.androidpeiyin.util.entity;

/**
 * 本地音乐：媒体库里的文件（filePath）或已上传的（fileUrl，存在 DBNativeHelper）
 */
public class NativeMusicEntity {

    private String id;
    private String fileName;
    private String fileLength;
    private String fileSize;
    /**
     * This class does not require exactly one of filePath and fileUrl to be set. Callers tell the
     * cases apart by checking which one is null.
     */
    private String filePath;
    private String fileUrl;
    /**
     * Starts false and is only changed through setPlaying.
     */
    private boolean playing;

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileLength() {
        return fileLength;
    }

    public void setFileLength(String fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
