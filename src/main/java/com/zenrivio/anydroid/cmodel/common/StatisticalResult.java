package com.zenrivio.anydroid.cmodel.common;

public class StatisticalResult {
    private long count;
    private long size;

    public void setCount(long count) {
        this.count = count;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
