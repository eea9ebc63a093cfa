package com.zenrivio.anydroid.model.media.audio;

/**
 * What an audio thumbnail URL carries (as base64 JSON): the track id and its album id.
 */
public class AudioThumbnaiMetadata {
    private String audioId;
    private String albumId;

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }
}
