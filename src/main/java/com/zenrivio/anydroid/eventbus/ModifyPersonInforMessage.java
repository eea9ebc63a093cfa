package com.zenrivio.anydroid.eventbus;

public class ModifyPersonInforMessage {
    private int type;

    public ModifyPersonInforMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
