/*
 * Mutable header state for an upload group: an UploadType phase, an item count and an all-started
 * flag. All three are set in the constructor and changed later through setters, with no checks on
 * the count.
 */
package com.zenrivio.anydroid.viewmodel.cloud;

public class CloudUploadTitleEntity {
    private UploadType uploadType;
    private int uploadCount;
    private boolean allStart;

    public CloudUploadTitleEntity(int count, UploadType type, boolean all) {
        this.uploadCount = count;
        this.uploadType = type;
        this.allStart = all;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public UploadType getUploadType() {
        return uploadType;
    }

    public boolean isAllStart() {
        return allStart;
    }

    public void setAllStart(boolean allStart) {
        this.allStart = allStart;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public void setUploadType(UploadType uploadType) {
        this.uploadType = uploadType;
    }
}
