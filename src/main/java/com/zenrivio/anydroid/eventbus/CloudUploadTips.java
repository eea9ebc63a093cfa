package com.zenrivio.anydroid.eventbus;

public class CloudUploadTips {
    private int count;
    private int operation;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
