/*
 * Non-sticky event reporting an allow or deny answer for the transfer group named by groupId.
 */
package com.zenrivio.anydroid.eventbus;

public class TransferAskDialogResult {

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
