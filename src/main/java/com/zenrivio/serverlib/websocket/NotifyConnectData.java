/*
 * A mutable value passed from ConnectionManager to the connection observer. connect tells a
 * connected notification from a disconnected one, code carries the code after ConnectionManager's
 * mapping (602 arrives as 600), and remoteIp the peer of the latest connection. The remaining
 * fields are plain flags and a platform value with getters and setters.
 */
package com.zenrivio.serverlib.websocket;

public class NotifyConnectData {
    private String code;
    private PlatformCode platform;
    private String remoteIp;
    private boolean connect;

    /**
     * Set explicitly to false, the same as Java's default for boolean, which beatCheckDisConnect
     * also starts with.
     */
    private boolean activeDisConnect = false;
    private boolean beatCheckDisConnect;

    public boolean isActiveDisConnect() {
        return activeDisConnect;
    }

    public void setActiveDisConnect(boolean activeDisConnect) {
        this.activeDisConnect = activeDisConnect;
    }

    public boolean isBeatCheckDisConnect() {
        return beatCheckDisConnect;
    }

    public void setBeatCheckDisConnect(boolean beatCheckDisConnect) {
        this.beatCheckDisConnect = beatCheckDisConnect;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public PlatformCode getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformCode platform) {
        this.platform = platform;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }
}
