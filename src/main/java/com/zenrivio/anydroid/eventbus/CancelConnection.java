package com.zenrivio.anydroid.eventbus;

public class CancelConnection {
    private int operation;

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
