/*
 * Non-sticky event with one flag, exits, which is set at construction and can be changed later.
 */
package com.zenrivio.anydroid.eventbus;

public class PhoneToPhoneMode {

    private boolean exits;

    public PhoneToPhoneMode(boolean exits) {
        this.exits = exits;
    }

    public boolean isExits() {
        return exits;
    }

    public void setExits(boolean exits) {
        this.exits = exits;
    }
}
