package com.zenrivio.anydroid.eventbus;

import java.util.List;

/**
 * Move destination. currentId, parentId and name are parallel lists from the root down to it.
 */
public class MoveFileMessage {
    private List<String> currentId;
    private String folderId;
    private List<String> name;
    private List<String> parentId;

    public List<String> getCurrentId() {
        return currentId;
    }

    public String getFolderId() {
        return folderId;
    }

    public List<String> getName() {
        return name;
    }

    public List<String> getParentId() {
        return parentId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setCurrentId(List<String> currentId) {
        this.currentId = currentId;
    }

    public void setName(List<String> name) {
        this.name = name;
    }

    public void setParentId(List<String> parentId) {
        this.parentId = parentId;
    }
}
