package com.zenrivio.anydroid.eventbus;

public class MusicPlayFloatEventMessage {
    private boolean existShow;
    private boolean show;

    public boolean isExistShow() {
        return existShow;
    }

    public boolean isShow() {
        return show;
    }

    public void setExistShow(boolean existShow) {
        this.existShow = existShow;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
