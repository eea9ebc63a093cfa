package com.zenrivio.anydroid.eventbus;

public class CloudUploadItemFinished {
    private String cloudTag;
    private String fileId;
    private String parentId;

    public String getFileId() {
        return fileId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setCloudTag(String cloudTag) {
        this.cloudTag = cloudTag;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
