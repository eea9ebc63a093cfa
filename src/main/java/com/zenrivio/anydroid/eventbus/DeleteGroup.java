package com.zenrivio.anydroid.eventbus;

public class DeleteGroup {
    private String groupId;

    public DeleteGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
