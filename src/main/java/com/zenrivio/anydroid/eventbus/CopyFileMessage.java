package com.zenrivio.anydroid.eventbus;

public class CopyFileMessage {
    private String folderId;

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }
}
