package com.zenrivio.anydroid.model.device;

/**
 * One storage volume found by DeviceStorage: its mount path and the system's description of it.
 */
public class SdcardData {
    private String path;
    private String description;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
