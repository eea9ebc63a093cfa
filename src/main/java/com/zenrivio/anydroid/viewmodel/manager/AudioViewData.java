package com.zenrivio.anydroid.viewmodel.manager;

import com.zenrivio.anydroid.viewmodel.common.BaseSortViewData;

/**
 * One audio row of the audio screens and of the play list.
 */
public class AudioViewData extends BaseSortViewData {
    private String id;
    // Path of the audio file
    private String url;
    private String thumbnailUrl;
    private String artist;
    // Milliseconds
    private long duration;
    private int playState;
    private boolean select;

    public String getArtist() {
        return artist;
    }

    public long getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public int getPlayState() {
        return playState;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelect() {
        return select;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
