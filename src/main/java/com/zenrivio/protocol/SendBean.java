package com.zenrivio.protocol;

public class SendBean {
    private String albumId;
    private String deviceId;
    private String path;
    private String type;
    private String url;

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
