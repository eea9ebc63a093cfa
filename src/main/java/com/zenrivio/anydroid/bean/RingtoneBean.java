package com.zenrivio.anydroid.bean;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * One ringtone row of the internal audio store. The ringtone list route sends it to clients as
 * JSON, so the field names are the names on the wire.
 */
public class RingtoneBean {
    private String id;
    // Path of the ringtone file
    private String url;
    private String mimeType;
    private long size;
    private String name;
    // Milliseconds
    private long duration;
    private String title;
    private String album;
    private String artist;
    // Seconds (date_added, date_modified)
    private long createTime;
    private long modifyTime;

    /**
     * Reads the projection _id, _data, mime_type, _size, _display_name, duration, title, album,
     * artist, date_added, date_modified. Returns null for a null cursor.
     */
    public static List<RingtoneBean> cursorToRingtone(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        List<RingtoneBean> ringtones = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                RingtoneBean bean = new RingtoneBean();
                bean.id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                bean.url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                bean.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                bean.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                bean.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                bean.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                bean.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                bean.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                bean.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                bean.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
                bean.modifyTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
                ringtones.add(bean);
            } while (cursor.moveToNext());
        }
        return ringtones;
    }

    public long getSize() {
        return size;
    }
}
