package com.zenrivio.protocol.request.video;

public class VideoListRequestData {
    private String count;
    private String start;
    private String albumId;

    public String getAlbumId() {
        return albumId;
    }

    public String getCount() {
        return count;
    }

    public String getStart() {
        return start;
    }
}
