/*
 * Sticky event, so a subscriber that registers later still gets the last deletion result.
 */
package com.zenrivio.anydroid.eventbus;

public class DeleteAudio {
    private boolean deletedAudio;

    public boolean isDeletedAudio() {
        return deletedAudio;
    }

    public void setDeletedAudio(boolean deletedAudio) {
        this.deletedAudio = deletedAudio;
    }
}
