/*
 * Mutable header state for a download group: a DownType phase, an item count and an all-started
 * flag. The constructor sets all three, and each has its own getter and setter, with no
 * validation.
 */
package com.zenrivio.anydroid.viewmodel.cloud;

public class CloudDownTitleEntity {
    private DownType downType;
    private int downCount;
    private boolean allStart;

    public CloudDownTitleEntity(int count, DownType type, boolean all) {
        this.downCount = count;
        this.downType = type;
        this.allStart = all;
    }

    public int getDownCount() {
        return downCount;
    }

    public DownType getDownType() {
        return downType;
    }

    public boolean isAllStart() {
        return allStart;
    }

    public void setAllStart(boolean allStart) {
        this.allStart = allStart;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public void setDownType(DownType downType) {
        this.downType = downType;
    }
}
