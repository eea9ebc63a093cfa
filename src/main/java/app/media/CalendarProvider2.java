/*
 * Reads device calendars and deletes calendar events through the Android calendar content
 * provider, reached via the application context from MainApplication. queryFiltered returns one
 * page of calendars sorted by descending id. It uses the bundle-based query API on Android 8.0 and
 * later, and a sort-order string with an appended limit clause on older versions. Rows become
 * CalendarBean objects through cursorToCalendar. deleteById and queryFiltered check the
 * READ_CALENDAR permission before any provider call and throw SecurityException when it is
 * missing, while findOne, queryAll and queryPage return null and getCount returns zeros.
 */
package app.media;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.CalendarBean;

import java.util.List;

import log.Logger;
import app.util2.StringUtil;

public class CalendarProvider2 implements DataSource2<CalendarBean> {

    private static final String TAG = CalendarBean.class.getName();

    @Override
    public CalendarBean findOne(String appType, String id) {
        return null;
    }

    @Override
    public List<CalendarBean> queryPage(String appType, String limit, String offset, long timeout) {
        return ProviderUtils.emptyPage(this, appType, limit, offset, timeout);
    }

    @Override
    public boolean deleteById(String id) {
        Context mContext = MainApplication.getAppContext();
        // The check runs before the delete, so a missing grant reaches the caller as an exception
        // rather than as a false result.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        int rc= 0;
        try {
            // Deletes from the events table by row id. Any provider error is logged and leaves rc
            // at 0, so false means either a failure or an id that matched nothing.
            rc = mContext.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, "_id=?", new String[]{id});
        }catch(Exception e){
            Logger.e(TAG, e.toString());
        }
        return rc > 0;
    }

    @Override
    public List<CalendarBean> queryAll() {
        return null;
    }

    @Override
    public List<CalendarBean> queryFiltered(String offset, String limit, String selection) {
        List<CalendarBean> _calendars = null;
        Cursor c = null;
        Context mContext = MainApplication.getAppContext();
        ContentResolver cr = mContext.getContentResolver();
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        try {
            // Both values are parsed as longs inside the try, so a non-numeric limit or offset is
            // logged and the method returns null. For example, limit "20" and offset "40" give "20
            // offset 40".
            String pageLimit = StringUtil.format("%s offset %s", String.valueOf(Long.parseLong(limit)), String.valueOf(Long.parseLong(offset)));
            // Used only below Android 8.0, where the page limit rides after the order, giving "_id
            // desc limit 20 offset 40" for the example above.
            String query = CalendarContract.Calendars._ID + " desc limit " + pageLimit;
            // From Android 8.0 the sort order and the limit go into separate bundle arguments
            // instead of one sort string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER,  CalendarContract.Calendars._ID + " DESC");
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, pageLimit);
                c = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[]{
                        "_id",
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                        CalendarContract.Calendars.ACCOUNT_NAME,
                        CalendarContract.Calendars.ACCOUNT_TYPE,
                        CalendarContract.Calendars.CALENDAR_COLOR }, queryArgs, null);
            }else {
                c = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[]{
                        "_id",
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                        CalendarContract.Calendars.ACCOUNT_NAME,
                        CalendarContract.Calendars.ACCOUNT_TYPE,
                        CalendarContract.Calendars.CALENDAR_COLOR
                }, null, null, query);
            }
            // The cursor must be read in full here, because the finally block closes it before the
            // list is returned.
            _calendars = CalendarBean.cursorToCalendar(c);
        } catch (Exception e) {
            Logger.e(TAG, "query calendar ex:" + e.getMessage());
            return null;
        }finally {
            if (c != null) {
                c.close();
            }
        }
        return _calendars;
    }

    @Override
    public long[] getCount() {
        return ProviderUtils.emptyCount(this);
    }

    @Override
    public boolean deleteAll() {
        // Deletes every event row with a positive id and returns true only when at least one row
        // went away. There is no permission check first, so a denied permission shows up as a
        // logged SecurityException and false.
        boolean res = false;
        try {
            Context mContext = MainApplication.getAppContext();
            if (mContext.getContentResolver().delete(
                    CalendarContract.Events.CONTENT_URI, "_id> 0", null) > 0) {
                res = true;
            }
        } catch (SecurityException e) {
            Logger.e(TAG, e.getMessage());
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return res;
    }
}
