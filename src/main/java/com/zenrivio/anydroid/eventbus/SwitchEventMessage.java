package com.zenrivio.anydroid.eventbus;

public class SwitchEventMessage {
    private int from;
    private int position;

    public int getFrom() {
        return from;
    }

    public int getPosition() {
        return position;
    }
}
