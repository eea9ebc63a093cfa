package com.zenrivio.anydroid.eventbus;

public class ContactPermission {
    private boolean permission;

    public ContactPermission(boolean permission) {
        this.permission = permission;
    }

    public boolean isPermission() {
        return permission;
    }
}
