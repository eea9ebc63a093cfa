package com.zenrivio.protocol.request.transfer;

import java.util.List;

/**
 * Cancel request for a transfer group, or for the listed members of it.
 */
public class TransferCancelData {
    private boolean deleteFile;
    private String groupId;
    private List<String> memberIds;
    private boolean send;

    public String getGroupId() {
        return groupId;
    }

    public List<String> getMemberIds() {
        return memberIds;
    }

    public boolean isDeleteFile() {
        return deleteFile;
    }

    public boolean isSend() {
        return send;
    }

    public void setDeleteFile(boolean deleteFile) {
        this.deleteFile = deleteFile;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMemberIds(List<String> memberIds) {
        this.memberIds = memberIds;
    }

    public void setSend(boolean send) {
        this.send = send;
    }
}
