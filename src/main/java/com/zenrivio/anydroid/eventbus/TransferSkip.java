package com.zenrivio.anydroid.eventbus;

public class TransferSkip {
    private int count;

    public int getCount() {
        return count;
    }
}
