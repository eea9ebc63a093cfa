package com.zenrivio.anydroid.eventbus;

public class DenyConncetion {
    private int operation;

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
