package com.zenrivio.anydroid.viewmodel.manager;

import com.zenrivio.anydroid.viewmodel.common.BaseSortViewData;

/**
 * One video row of the video screens. The player gets it as JSON (extra "play_video"), so the
 * field names are the names in that JSON.
 */
public class VideoViewData extends BaseSortViewData {
    private String id;
    // Path or address of the video
    private String url;
    // Holds the thumbnail (cover) path of the video
    private String albumId;
    // Milliseconds
    private long duration;
    private boolean select;

    public String getAlbumId() {
        return albumId;
    }

    public long getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelect() {
        return select;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
