package com.zenrivio.protocol.request.photo;

public class PhotoCreateRequestAlbumData {
    private String albumName;

    public String getAlbumName() {
        return albumName;
    }
}
