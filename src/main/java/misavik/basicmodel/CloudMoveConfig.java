package misavik.basicmodel;

public class CloudMoveConfig {
    private String fileId;
    private String fileName;
    private String fromParantId;
    private String toParentId;

    public String getFileId() { return fileId; }
    public void setFileId(String fileId) { this.fileId = fileId; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getFromParantId() { return fromParantId; }
    public void setFromParantId(String fromParantId) { this.fromParantId = fromParantId; }
    public String getToParentId() { return toParentId; }
    public void setToParentId(String toParentId) { this.toParentId = toParentId; }
}
