package com.zenrivio.anydroid.viewmodel;

/**
 * One cell of the photo timelines: a photo, or (image false) a date header whose id and time are
 * the date text. Lists of it are passed between screens as JSON.
 */
public class PhotoViewData {
    private String id;
    private String url;
    private String name;
    private long size;
    private String thumbnail_id;
    private String thumbnail_url;
    // Seconds
    private long dateAdded;
    // Date text of a header, "yyyy-MM-dd"
    private String time;
    private boolean image = true;
    private boolean selected;

    public long getDateAdded() {
        return dateAdded;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getThumbnailId() {
        return thumbnail_id;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public boolean isImage() {
        return image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnail_id(String thumbnail_id) {
        this.thumbnail_id = thumbnail_id;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
