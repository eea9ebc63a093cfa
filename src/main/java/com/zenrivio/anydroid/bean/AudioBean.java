package com.zenrivio.anydroid.bean;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the audio media store. The list routes send it to clients as JSON, so the field names
 * are the names on the wire.
 */
public class AudioBean {
    private String id;
    private String name;
    // Path of the audio file
    private String url;
    // The audio file itself: album art is read from the file
    private String thumbnailUrl;
    private long size;
    // Seconds (date_added)
    private long createTime;
    // Milliseconds
    private long duration;
    private String artist;
    private String title;
    private String album;
    private String albumId;
    // Name of the folder that holds the file
    private String bucketName;

    /**
     * Reads the short projection: _id, _display_name, _data, album_id, artist. Returns an empty
     * list for a null or empty cursor.
     */
    public static List<AudioBean> cursorToSimpleAudioBean(Cursor cursor) {
        List<AudioBean> audios = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                audios.add(readBase(cursor));
            } while (cursor.moveToNext());
        }
        return audios;
    }

    /**
     * Reads the full projection (see getAudioBean) of every row. Returns an empty list for a null
     * or empty cursor.
     */
    public static List<AudioBean> cursorToAudioBean(Cursor cursor) {
        List<AudioBean> audios = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                audios.add(getAudioBean(cursor));
            } while (cursor.moveToNext());
        }
        return audios;
    }

    /**
     * Reads the current row of the full projection: the short one plus _size, date_added,
     * duration, title and album.
     */
    public static AudioBean getAudioBean(Cursor cursor) {
        AudioBean bean = readBase(cursor);
        bean.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
        bean.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
        bean.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
        bean.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        bean.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
        return bean;
    }

    private static AudioBean readBase(Cursor cursor) {
        AudioBean bean = new AudioBean();
        bean.id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        bean.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
        bean.url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        bean.thumbnailUrl = bean.url;
        bean.albumId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
        bean.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        if (bean.url != null) {
            File parent = new File(bean.url).getParentFile();
            bean.bucketName = parent == null ? null : parent.getName();
        }
        return bean;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getArtist() {
        return artist;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
