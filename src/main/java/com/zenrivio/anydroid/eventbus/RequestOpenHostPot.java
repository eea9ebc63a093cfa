package com.zenrivio.anydroid.eventbus;

public class RequestOpenHostPot {
    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }
}
