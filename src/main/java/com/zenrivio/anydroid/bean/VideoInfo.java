/*
 * Holds a video's title, path and cover as passed to the constructor. With no setters they stay
 * fixed afterwards, and nulls are stored and returned unchanged.
 */
package com.zenrivio.anydroid.bean;

public class VideoInfo implements IVideoInfo {
    private String title;
    private String path;
    private String cover;

    public VideoInfo(String title, String path, String cover) {
        this.title = title;
        this.path = path;
        this.cover = cover;
    }

    @Override
    public String getVideoCover() {
        return cover;
    }

    @Override
    public String getVideoPath() {
        return path;
    }

    @Override
    public String getVideoTitle() {
        return title;
    }
}
