/*
 * Sticky event carrying an int operation code that is 0 until set.
 */
package com.zenrivio.anydroid.eventbus;

public class ReceiveConnectionRequest {
    private int opreation;

    public int getOpreation() {
        return opreation;
    }

    public void setOpreation(int opreation) {
        this.opreation = opreation;
    }
}
