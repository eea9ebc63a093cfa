package com.zenrivio.anydroid.model.connection;

/**
 * Posted when no answer came for the trust request of this device id.
 */
public class WaitTrustTimeOut {
    private String id;

    public WaitTrustTimeOut(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
