/*
 * Reply to a transfer request: the group id it concerns and whether the transfer is allowed, false
 * until set.
 */
package com.zenrivio.protocol.response.transfer;

public class TransferAnswer {
    private String groupId;
    private boolean allow;

    public String getGroupId() {
        return groupId;
    }

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
