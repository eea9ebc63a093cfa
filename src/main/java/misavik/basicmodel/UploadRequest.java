package misavik.basicmodel;

public class UploadRequest {
    private String source;
    private String name;
    private String target;
    private String cloudType;
    private int chunkSize;
    private long size;
    private String taskId;

    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTarget() { return target; }
    public void setTarget(String target) { this.target = target; }
    public String getCloudType() { return cloudType; }
    public void setCloudType(String cloudType) { this.cloudType = cloudType; }
    public int getChunkSize() { return chunkSize; }
    public void setChunkSize(int chunkSize) { this.chunkSize = chunkSize; }
    /** The one size field; PartUpload reads it as getFileSize, the screens as getSize. */
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getFileSize() { return size; }
    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
}
