package com.zenrivio.protocol.request.transfer;

public class TaskCommonInfo {
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }
}
