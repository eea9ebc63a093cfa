/*
 * Reads and deletes rows of the external MediaStore images table through the application's
 * ContentResolver. The query methods each pick a column set, pass the cursor to OriginPhotoBean to
 * build beans, and close it in a finally block; on any exception they log it and return null
 * instead of a list. accepts and deleteById remove matching rows only, while deleteAll first
 * deletes each listed file on disk and then every row. getCount asks the provider for a single
 * aggregate row instead of loading any beans.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.OriginPhotoBean;

import java.io.File;
import java.util.List;

import log.Logger;
import app.util2.StringUtil;

public class ImageRepository implements DataSource2<OriginPhotoBean>, FileAcceptor {
    /**
     * Logger tag for this class, set to its fully qualified class name.
     */
    private static final String logTag = ImageRepository.class.getName();

    /**
     * Deletes every row of the external images table, since the selection is null, and leaves
     * files on disk alone. It returns true only when at least one row was removed, so an already
     * empty table gives false; any exception is logged and also gives false. deleteAll calls it
     * only after its file pass has finished.
     */
    private boolean deleteAllImages() {
        try {
            Context context = MainApplication.getAppContext();
            ContentResolver contentResolver = context.getContentResolver();
            Uri mediaUrl = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            int count = contentResolver.delete(mediaUrl, null, null);
            return count > 0;
        } catch (Exception ex) {
            Logger.d(logTag, ex.toString());
            return false;
        }
    }

    /**
     * Accepting a selection means deleting the rows it matches (SyncFile passes _data='path'),
     * and the result is true only when a row was removed.
     */
    @Override
    public boolean accepts(String selection) {
        // The selection is passed as-is with no arguments, so it must be a complete where clause;
        // a null selection matches every row in the table.
        try {
            Context context = MainApplication.getAppContext();
            ContentResolver contentResolver = context.getContentResolver();
            Uri mediaUrl = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            int count = contentResolver.delete(mediaUrl, selection, null);
            return count > 0;
        } catch (Exception ex) {
            Logger.d(logTag, "delete image record failed:" + ex.getMessage());
            return false;
        }
    }

    /**
     * Returns only images whose date_added is strictly greater than dateStamp, newest first;
     * offset, limit and albumId are not used. date_added is in seconds, so with dateStamp 1000 a
     * row added at 1001 is returned and one added at 1000 is not.
     */
    @Override
    public List<OriginPhotoBean> queryPage(String offset, String limit, String albumId, long dateStamp) {
        List<OriginPhotoBean> photos = null;
        Cursor cursor = null;
        Context context = MainApplication.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        try {
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String query = "date_added" + ">" + dateStamp;

            cursor = contentResolver.query(imageUri,
                    new String[]{
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.SIZE,
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DATE_ADDED,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.WIDTH,
                            MediaStore.Images.Media.HEIGHT
                    },
                    query,
                    null,
                    "date_added desc");
            // The bean list is built before the finally block closes the cursor, so every value
            // has been read by the time the cursor is closed.
            photos = OriginPhotoBean.cursorToOriginPhotoBeans(cursor);
        } catch (Exception e) {
            // photos is still null here, so a failed query reaches the caller as null rather than
            // as an empty list.
            Logger.e(logTag, "qurey  original photos:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photos;
    }

    /**
     * id is the row's _ID. Only the MediaStore row is removed, not the file on disk. The result is
     * true when one or more rows were deleted, and false on any exception.
     */
    @Override
    public boolean deleteById(String id) {
        int number = 0;
        try {
            Context context = MainApplication.getAppContext();
            ContentResolver contentResolver = context.getContentResolver();
            Uri mediaUrl = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStore.Images.Media._ID + "=?";
            String[] selectArgs = {id};
            number = contentResolver.delete(mediaUrl, selection, selectArgs);
            return number > 0;
        } catch (Exception ex) {
            Logger.d(logTag, "delete image record failed:" + ex.getMessage());
            return false;
        }
    }

    /**
     * All images, newest first, with no selection. This is the only query here that also projects
     * DATE_MODIFIED.
     */
    @Override
    public List<OriginPhotoBean> queryAll() {
        List<OriginPhotoBean> photos = null;
        Cursor cursor = null;
        Context context = MainApplication.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        try {
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            cursor = contentResolver.query(imageUri,
                    new String[]{
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.SIZE,
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DATE_ADDED,
                            MediaStore.Images.Media.DATE_MODIFIED,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.WIDTH,
                            MediaStore.Images.Media.HEIGHT
                    },
                    null,
                    null,
                    "date_added desc");
            photos = OriginPhotoBean.cursorToOriginPhotoBeans(cursor);
        } catch (Exception e) {
            Logger.e(logTag, "qurey all original photos:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photos;
    }

    /**
     * Paging is done by appending limit and offset to the sort order. With limit "10" and offset "
     * 20 ", the order becomes "date_added desc limit 10 offset 20". An empty albumId leaves the
     * where clause null, so images from every album are returned.
     */
    @Override
    public List<OriginPhotoBean> queryFiltered(String offset, String limit, String albumId) {
        List<OriginPhotoBean> photos = null;
        Cursor cursor = null;
        Context context = MainApplication.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // toNumber runs inside the try block, so a non-numeric offset or limit throws
            // NumberFormatException, is caught below, and the method returns null.
            String conditions = StringUtil.format(" desc limit %s offset %s", toNumber(limit), toNumber(offset));
            String order = "date_added" + conditions;
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String where = null;
            String[] whereArgs = null;
            if (!TextUtils.isEmpty(albumId)) {
                where = "bucket_id" + "=?";
                whereArgs = new String[]{albumId};
            }

            cursor = contentResolver.query(imageUri,
                    new String[]{
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.SIZE,
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DATE_ADDED,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.WIDTH,
                            MediaStore.Images.Media.HEIGHT
                    },
                    where,
                    whereArgs,
                    order);
            photos = OriginPhotoBean.cursorToOriginPhotoBeans(cursor);
        } catch (Exception e) {
            Logger.e(logTag, "qurey  original photos:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photos;
    }

    /**
     * Trims the value and re-parses it as a long, so only integer text reaches the SQL clause; "
     * 007" becomes "7". An empty or null value is returned unchanged.
     */
    private static String toNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * Returns {image count, total bytes} from a single aggregate row that uses count(_id) and
     * sum(size). A null cursor, or a cursor with no row, leaves {0, 0}. There is no catch block,
     * so a query exception reaches the caller.
     */
    @Override
    public long[] getCount() {
        Context context = MainApplication.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        long[] result = new long[]{0, 0};
        try {
            cursor = contentResolver.query(
                    imageUri,
                    new String[]{"count(" + MediaStore.Images.Media._ID + ")", "sum(" + MediaStore.Images.Media.SIZE + ")"},
                    null,
                    null,
                    null
            );
            if (cursor == null) {
                return result;
            }
            if (cursor.moveToFirst()) {
                result[0] = cursor.getLong(0);
                result[1] = cursor.getLong(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Works in two passes: it deletes each existing file named in _data, then removes all rows
     * through deleteAllImages. The query runs outside the try block, so an exception thrown by the
     * query itself reaches the caller.
     */
    @Override
    public boolean deleteAll() {
        Context context = MainApplication.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA};
        Cursor cursor = contentResolver.query(
                imageUri,
                projection,
                null,
                null,
                null
        );
        // A null cursor is reported as success, with no file or row removed.
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return true;
        }
        try {
            if (cursor.moveToFirst()) {
                // The column index is looked up once and reused for every row.
                int pathIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                do {
                    String filePath = cursor.getString(pathIndex);
                    // Empty paths and missing files are skipped. The result of File.delete is not
                    // checked, so a file that cannot be removed neither stops the loop nor changes
                    // the result.
                    if (!TextUtils.isEmpty(filePath)) {
                        File durPath = new File(filePath);
                        if (durPath.exists()) {
                            durPath.delete();
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // Files deleted before the failure stay deleted, but the rows remain because
            // deleteAllImages is never reached.
            Logger.d(logTag, "erase photo ex:" + ex.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Rows are removed only after the files, and the result is true only if the table still
        // had rows to delete.
        return deleteAllImages();
    }

    /**
     * columnName is concatenated into the where clause and value is bound as the argument, so
     * findOne("_id", "42") runs "_id = ?" with {"42"}. No sort order is given, so when several
     * rows match, the provider decides which one comes first. The result is null when nothing
     * matches or the query fails.
     */
    @Override
    public OriginPhotoBean findOne(String columnName, String value) {
        OriginPhotoBean photo = null;
        Cursor cursor = null;
        Context context = MainApplication.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        try {
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String where = columnName + " = ?";

            cursor = contentResolver.query(imageUri,
                    new String[]{
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.SIZE,
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DATE_ADDED,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.WIDTH,
                            MediaStore.Images.Media.HEIGHT
                    },
                    where,
                    new String[]{value},
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    photo = OriginPhotoBean.getOriginPhotoBean(cursor);
                }
            }
        } catch (Exception e) {
            Logger.e(logTag, "query by property:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photo;
    }
}
