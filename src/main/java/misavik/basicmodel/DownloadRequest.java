package misavik.basicmodel;

import java.io.File;

public class DownloadRequest {
    private String fileId;
    private String savePath;
    private String thumb;
    private String from;
    private long size;
    private String taskId;

    public String getFileId() { return fileId; }
    public void setFileId(String fileId) { this.fileId = fileId; }
    public String getSavePath() { return savePath; }
    public void setSavePath(String savePath) { this.savePath = savePath; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }

    public String getFileName() {
        return savePath == null ? null : new File(savePath).getName();
    }
}
