package com.zenrivio.anydroid.eventbus;

public class HotSportPair {
    private boolean agree;

    public HotSportPair(boolean agree) {
        this.agree = agree;
    }
}
