package com.zenrivio.protocol;

public class ResponseResultData {
    private String message;
    private boolean state;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
