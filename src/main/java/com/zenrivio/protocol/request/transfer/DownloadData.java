package com.zenrivio.protocol.request.transfer;

/**
 * One file of a transfer group: where to fetch it (url) and where it is saved (savePath).
 */
public class DownloadData {
    private String fileType;
    private String memberId;
    private String name;
    private String path;
    private String savePath;
    private long size;
    private String thumbnail;
    private String url;

    public String getFileType() {
        return fileType;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSavePath() {
        return savePath;
    }

    public long getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
