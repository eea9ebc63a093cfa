/*
 * Sticky event with one boolean result; the bus keeps the last posted instance.
 */
package com.zenrivio.anydroid.eventbus;

public class DeletedDoc {
    private boolean operation;

    public boolean isOperation() {
        return operation;
    }

    public void setOperation(boolean operation) {
        this.operation = operation;
    }
}
