package com.zenrivio.anydroid.eventbus;

public class CloudResultOp {
    private int count;

    public int getCount() {
        return count;
    }
}
