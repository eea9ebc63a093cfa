package com.zenrivio.anydroid.eventbus;

public class BleConnectFailed {
    private String reason;

    public BleConnectFailed(String reason) {
        this.reason = reason;
    }
}
