package com.zenrivio.anydroid.eventbus;

public class ScanQrcodeEventMessage {
    private boolean bluetooth;
    private String result;

    public String getResult() {
        return result;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
