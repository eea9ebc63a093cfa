/*
 * Non-sticky event holding a service state string, set by the constructor and replaceable through
 * its setter.
 */
package com.zenrivio.anydroid.eventbus;

public class ScreenStatusEventMessage {

    private String serviceState;

    public ScreenStatusEventMessage(String serviceState) {
        this.serviceState = serviceState;
    }

    public String getServiceState() {
        return serviceState;
    }

    public void setServiceState(String serviceState) {
        this.serviceState = serviceState;
    }
}
