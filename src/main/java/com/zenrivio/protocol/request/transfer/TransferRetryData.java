package com.zenrivio.protocol.request.transfer;

public class TransferRetryData {
    private String deviceId;
    private String groupId;
    private String ip;
    private String memberId;
    private String taskCategory;

    public String getDeviceId() {
        return deviceId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getIp() {
        return ip;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getTaskCategory() {
        return taskCategory;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setTaskCategory(String taskCategory) {
        this.taskCategory = taskCategory;
    }
}
