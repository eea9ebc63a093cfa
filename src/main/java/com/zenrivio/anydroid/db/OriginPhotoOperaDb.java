package com.zenrivio.anydroid.db;

import android.database.Cursor;
import android.provider.MediaStore;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;

/**
 * The phone's photos as the new-photo backup sees them: those added after a time, in seconds
 * (date_added).
 */
public class OriginPhotoOperaDb {
    private final static String TAG = OriginPhotoOperaDb.class.getName();

    /**
     * Number of photos added after the time (seconds); 0 when the query fails.
     */
    public long getBackupCount(long lastTime) {
        try (Cursor cursor = MainApplication.getAppContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATE_ADDED + ">?", new String[]{String.valueOf(lastTime)}, null)) {
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "count new photos:" + ex.getMessage());
            return 0;
        }
    }

    /**
     * Path of the newest photo, or null when there is none.
     */
    public String getBackupImgUrl() {
        try (Cursor cursor = MainApplication.getAppContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " desc")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "newest photo:" + ex.getMessage());
            return null;
        }
    }
}
