package com.zenrivio.anydroid.eventbus;

public class CloudResultOp {
    /** Each notice is one finished transfer. */
    private int count = 1;

    public int getCount() {
        return count;
    }
}
