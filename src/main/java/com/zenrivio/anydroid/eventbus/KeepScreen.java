package com.zenrivio.anydroid.eventbus;

public class KeepScreen {
    private boolean on;

    public boolean isOn() {
        return on;
    }
}
