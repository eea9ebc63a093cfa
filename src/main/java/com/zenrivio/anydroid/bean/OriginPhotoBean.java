package com.zenrivio.anydroid.bean;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the image media store, read from the projection _id, _display_name, _size, _data,
 * date_added, bucket_display_name, bucket_id, width, height.
 */
public class OriginPhotoBean {
    private String id;
    private String name;
    private long size;
    // Path of the image file
    private String url;
    // Seconds (date_added)
    private long createTime;
    // Bucket (folder) id and name
    private String albumId;
    private String bucketName;
    private int width;
    private int height;

    /**
     * Returns an empty list for a null or empty cursor.
     */
    public static List<OriginPhotoBean> cursorToOriginPhotoBeans(Cursor cursor) {
        List<OriginPhotoBean> photos = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                photos.add(getOriginPhotoBean(cursor));
            } while (cursor.moveToNext());
        }
        return photos;
    }

    /**
     * Reads the row the cursor is on.
     */
    public static OriginPhotoBean getOriginPhotoBean(Cursor cursor) {
        OriginPhotoBean bean = new OriginPhotoBean();
        bean.id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        bean.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
        bean.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
        bean.url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        bean.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
        bean.bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        bean.albumId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
        bean.width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
        bean.height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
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

    public int getHeight() {
        return height;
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

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }
}
