package com.zenrivio.protocol;

public class UploadFileResultData {
    private boolean permission = true;
    private String url;

    public String getUrl() {
        return url;
    }

    public boolean isPermission() {
        return permission;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
