/*
 * Lists ringtone audio from the internal MediaStore audio table, keeping rows whose is_ringtone is
 * nonzero. Results are newest first, and paging applies only when an offset is given. getCount
 * works out its totals by loading the whole unpaged list; the remaining methods return null or
 * false, or defer to ProviderUtils.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.RingtoneBean;

import java.util.List;

import app.util2.StringUtil;

public class RingtoneRepository implements DataSource2<RingtoneBean> {
    @Override
    public List<RingtoneBean> queryPage(String offset, String limit, String albumId, long dateStamp) {
        return ProviderUtils.emptyPage(this, offset, limit, albumId, dateStamp);
    }

    @Override
    public List<RingtoneBean> queryAll() {
        return null;
    }

    @Override
    public RingtoneBean findOne(String columnName, String value) {
        return null;
    }

    @Override
    public boolean deleteById(String id) {
        return false;
    }

    /**
     * albumId is not used. There is no catch block, so query failures and the
     * NumberFormatException from toNumber reach the caller.
     */
    @Override
    public List<RingtoneBean> queryFiltered(String offset, String limit, String albumId) {
        Context context = MainApplication.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            limit = toNumber(limit);
            offset = toNumber(offset);
            // Used only below API 26, where the sort order string also carries paging: limit "10"
            // and offset "0" give "date_added desc limit 10 offset 0". With an empty offset the
            // sort order is null, so no order is requested.
            String where = TextUtils.isEmpty(offset) ? null
                    : MediaStore.Audio.Media.DATE_ADDED + StringUtil.format
                    (" desc limit %s offset %s", limit, offset);

            // From API 26 the sort, limit and selection go in a Bundle, and the limit becomes "10
            // offset 0". Here results are always sorted newest first, even without paging, and the
            // selection is a literal "is_ringtone != 0" rather than a bound argument.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "date_added desc");
                if (!TextUtils.isEmpty(offset)) {
                    queryArgs.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, StringUtil.format
                            ("%s offset %s", limit, offset));
                }
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "is_ringtone != 0");
                cursor = contentResolver.query(
                        MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                        new String[]{
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.MIME_TYPE,
                                MediaStore.Audio.Media.SIZE,
                                MediaStore.Audio.Media.DISPLAY_NAME,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.DATE_ADDED,
                                MediaStore.Audio.Media.DATE_MODIFIED
                        },
                        queryArgs,
                        null
                );
            } else {
                cursor = contentResolver.query(
                        MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                        new String[]{
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.MIME_TYPE,
                                MediaStore.Audio.Media.SIZE,
                                MediaStore.Audio.Media.DISPLAY_NAME,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.DATE_ADDED,
                                MediaStore.Audio.Media.DATE_MODIFIED
                        },
                        MediaStore.Audio.Media.IS_RINGTONE + " != ?",
                        new String[]{"0"},
                        where);
            }

            // The beans are built before the finally block closes the cursor, which may be null if
            // the provider returned none.
            return RingtoneBean.cursorToRingtone(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Trims the value and re-parses it as a long, so " 5" becomes "5"; an empty or null value is
     * returned unchanged, and non-numeric text throws.
     */
    private static String toNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * A null offset turns paging off, so the counts cover every ringtone: {number of ringtones,
     * sum of their sizes}. A null list gives {0, 0}, and the list is cleared because it is not
     * kept.
     */
    @Override
    public long[] getCount() {
        List<RingtoneBean> ringtones = queryFiltered(null, null, null);
        if (ringtones == null) {
            return new long[]{0, 0};
        }
        long[] result = new long[]{ringtones.size(), 0};
        for (RingtoneBean ringtone : ringtones) {
            result[1] += ringtone.getSize();
        }
        ringtones.clear();
        return result;
    }

    @Override
    public boolean deleteAll() {
        return false;
    }
}
