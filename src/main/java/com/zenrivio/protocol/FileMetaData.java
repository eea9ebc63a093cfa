package com.zenrivio.protocol;

/**
 * A file or folder entry sent to clients; Gson writes it by field name.
 */
public class FileMetaData {
    private long createTime;
    private String downloadUrl;
    private String fileId;
    private String fileName;
    private boolean folder;
    private String mime;
    private String mimeType;
    private String packageName;
    private String parentId;
    private long size;
    private String thumbnailUrl;
    private String url;
    private String version;

    public long getCreateTime() {
        return createTime;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getParentId() {
        return parentId;
    }

    public long getSize() {
        return size;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
