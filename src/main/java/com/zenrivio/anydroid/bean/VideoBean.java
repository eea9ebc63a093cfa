package com.zenrivio.anydroid.bean;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the video media store. The list route sends it to clients as JSON, so the field names
 * are the names on the wire.
 */
public class VideoBean {
    private String id;
    private String name;
    // Path of the video file
    private String url;
    // The video file itself: thumbnails are made from the file
    private String thumbnailUrl;
    private long size;
    // Seconds (date_added)
    private long createTime;
    // Milliseconds
    private long duration;
    private String artist;
    private String title;
    private String album;
    // Bucket (folder) id and name
    private String albumId;
    private String bucketName;

    /**
     * Reads the short projection: _id, _display_name, _data, bucket_display_name, bucket_id,
     * artist. Returns an empty list for a null or empty cursor.
     */
    public static List<VideoBean> cursorToSimpleVideoBean(Cursor cursor) {
        List<VideoBean> videos = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                videos.add(readBase(cursor));
            } while (cursor.moveToNext());
        }
        return videos;
    }

    /**
     * Reads the full projection (see getVideoBean) of every row. Returns an empty list for a null
     * or empty cursor.
     */
    public static List<VideoBean> cursorToVideoBean(Cursor cursor) {
        List<VideoBean> videos = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                videos.add(getVideoBean(cursor));
            } while (cursor.moveToNext());
        }
        return videos;
    }

    /**
     * Reads the current row of the full projection: the short one plus _size, date_added,
     * duration, title and album.
     */
    public static VideoBean getVideoBean(Cursor cursor) {
        VideoBean bean = readBase(cursor);
        bean.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
        bean.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
        bean.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        bean.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        bean.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
        return bean;
    }

    private static VideoBean readBase(Cursor cursor) {
        VideoBean bean = new VideoBean();
        bean.id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        bean.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
        bean.url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        bean.thumbnailUrl = bean.url;
        bean.bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        bean.albumId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID));
        bean.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
        return bean;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDuration() {
        return duration;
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

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }
}
