package com.zenrivio.anydroid.eventbus;

public class ScanQRCodeResult {
    private String data;

    public ScanQRCodeResult(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
