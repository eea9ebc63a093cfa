package com.zenrivio.anydroid.model.appcontrol;

/**
 * The answer to /openappinfo: code 1 when the app's settings screen opened, 0 otherwise.
 */
public class AppControlBean {
    private int code;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
