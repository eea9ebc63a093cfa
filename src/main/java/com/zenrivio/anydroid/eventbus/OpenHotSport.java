/*
 * Non-sticky event carrying two flags, center and split. The only constructor requires both, so
 * callers must supply them.
 */
package com.zenrivio.anydroid.eventbus;

public class OpenHotSport {

    private boolean center;
    private boolean split;

    public OpenHotSport(boolean center, boolean split) {
        this.center = center;
        this.split = split;
    }

    public boolean isCenter() {
        return center;
    }

    public boolean isSplit() {
        return split;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public void setSplit(boolean split) {
        this.split = split;
    }
}
