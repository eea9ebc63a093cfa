package com.zenrivio.anydroid.viewmodel.expore.audio;

/**
 * One group of the audio category lists (an album, a singer...) with its number of songs.
 */
public class AudioCategoryData {
    private String title;
    private String type;
    private long count;

    public long getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
