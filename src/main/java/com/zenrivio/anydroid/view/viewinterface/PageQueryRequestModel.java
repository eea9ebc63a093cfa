package com.zenrivio.anydroid.view.viewinterface;

/**
 * One page of a media query: start and count as numbers in strings, an album, and a time in
 * seconds that the items must be newer than.
 */
public class PageQueryRequestModel {
    private String start;
    private String count;
    private String albumId;
    private long searchTime;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }
}
