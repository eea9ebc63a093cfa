package com.zenrivio.protocol.request.file;

public class FileListRequestData {
    private String count;
    private String parentId;
    private String sessionId;
    private String start;

    public String getCount() {
        return count;
    }

    public String getParentId() {
        return parentId;
    }

    public String getStart() {
        return start;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStart(String start) {
        this.start = start;
    }
}
