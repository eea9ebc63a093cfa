package com.zenrivio.anydroid.model.file;

/**
 * One upload as the models' prepare() read it from the request: the session, where the file was
 * saved (or the folder and name it goes to) and its announced size.
 */
public class UploadInfo {
    private String sessionId;
    private String path;
    private String filename;
    private String folder;
    private long size;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
