package com.zenrivio.protocol;

/**
 * Connection details one device sends another; Gson reads and writes it by field name.
 * connected is 1 when the device is already linked.
 */
public class WifiConnectionData {
    private int connected;
    private String deviceId;
    private String deviceName;
    private String ip;
    private String operation;
    private String platform;
    private String serviceId;
    private String socketIp;
    private String token;
    private long updateTime;
    private String version;

    public int getConnected() {
        return connected;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIp() {
        return ip;
    }

    public String getOperation() {
        return operation;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSocketIp() {
        return socketIp;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setConnected(int connected) {
        this.connected = connected;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setSocketIp(String socketIp) {
        this.socketIp = socketIp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
