package app.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.protocol.request.photo.PhotoDeleteAlbumRequestData;

import java.io.File;
import java.util.List;

/**
 * Deletes a photo album: deleteById removes the album's images (files and MediaStore rows) and
 * then its folder once empty. Every other method does nothing: queries return null and deletes
 * return false, so callers must treat a null list as no data.
 */
public class AlbumDeleteRepository implements DataSource2<PhotoDeleteAlbumRequestData> {

    @Override
    public List<PhotoDeleteAlbumRequestData> queryPage(String offset, String limit, String albumId, long dateStamp) {
        return ProviderUtils.emptyPage(this, offset, limit, albumId, dateStamp);
    }

    @Override
    public List<PhotoDeleteAlbumRequestData> queryFiltered(String offset, String limit, String albumId) {
        return null;
    }

    @Override
    public PhotoDeleteAlbumRequestData findOne(String columnName, String value) {
        return null;
    }

    /**
     * id is the album's bucket id. Returns false when no image belongs to it. A SecurityException
     * from the media store reaches the caller.
     */
    @Override
    public boolean deleteById(String id) {
        ContentResolver resolver = MainApplication.getAppContext().getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Images.Media.BUCKET_ID + "=?";
        String[] selectionArgs = {id};
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
        if (cursor == null) {
            return false;
        }
        String folder = null;
        try {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                folder = file.getParent();
                file.delete();
            }
        } finally {
            cursor.close();
        }
        if (folder == null) {
            return false;
        }
        resolver.delete(uri, selection, selectionArgs);
        String[] left = new File(folder).list();
        if (left != null && left.length == 0) {
            new File(folder).delete();
        }
        return true;
    }

    @Override
    public List<PhotoDeleteAlbumRequestData> queryAll() {
        return null;
    }

    @Override
    public long[] getCount() {
        return ProviderUtils.emptyCount(this);
    }

    @Override
    public boolean deleteAll() {
        return false;
    }
}
