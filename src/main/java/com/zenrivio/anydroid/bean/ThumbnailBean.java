package com.zenrivio.anydroid.bean;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the image thumbnail store, read from the projection _id, _data, image_id.
 */
public class ThumbnailBean {
    private String id;
    // Path of the thumbnail file
    private String url;
    // Id of the image the thumbnail belongs to
    private String imageId;

    /**
     * Returns an empty list for a null or empty cursor.
     */
    public static List<ThumbnailBean> cursorToThumbnailBeans(Cursor cursor) {
        List<ThumbnailBean> thumbnails = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                thumbnails.add(getThumbnailBean(cursor));
            } while (cursor.moveToNext());
        }
        return thumbnails;
    }

    /**
     * Reads the row the cursor is on.
     */
    public static ThumbnailBean getThumbnailBean(Cursor cursor) {
        ThumbnailBean bean = new ThumbnailBean();
        bean.id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID));
        bean.url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
        bean.imageId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID));
        return bean;
    }

    public String getId() {
        return id;
    }

    public String getImageId() {
        return imageId;
    }

    public String getUrl() {
        return url;
    }
}
