package com.zenrivio.anydroid.eventbus;

import com.zenrivio.protocol.ProgressData;

public class ControlTransferEventMessage {
    private ProgressData progressData;
    private int type;

    public void setProgressData(ProgressData progressData) {
        this.progressData = progressData;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ProgressData getProgressData() {
        return progressData;
    }

    public int getType() {
        return type;
    }
}
