package com.zenrivio.protocol.request.file;

public class FolderCreateRequestData {
    private String fileName;
    private String parentId;

    public String getFileName() {
        return fileName;
    }

    public String getParentId() {
        return parentId;
    }
}
