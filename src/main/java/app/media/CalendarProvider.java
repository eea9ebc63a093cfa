package app.media;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.CalendarEventBean;
import com.zenrivio.protocol.request.calendar.CalendarInsertRequestData;

import java.util.List;

import log.Logger;
import app.util2.DateUtils;
import app.util2.StringUtil;

public class CalendarProvider implements DataSource2<CalendarEventBean>, RecordWriter<CalendarInsertRequestData> {
    private static final String TAG = CalendarProvider.class.getName();

    @Override
    public List queryPage(String page, String pageSize, String classId, long totalSize) {
        return ProviderUtils.emptyPage(this, page, pageSize, classId, totalSize);
    }

    @Override
    public boolean deleteById(String id) {
        return false;
    }

    @Override
    public List<CalendarEventBean> queryAll() {
        return null;
    }

    @Override
    public List<CalendarEventBean> queryFiltered(String page, String pageSize, String classId) {
        Context ctx = MainApplication.getAppContext();
        ContentResolver contentResolver = ctx.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        String selection = "calendar_id=?";
        String[] selectionArgs = new String[]{classId};
        List<CalendarEventBean> result = null;
        Cursor cursor = null;
        try {
            String limitValue = String.valueOf(Long.parseLong(pageSize));
            String offsetValue = String.valueOf(Long.parseLong(page));
            String sortOrder = "_id" + StringUtil.format(" desc limit %s offset %s", limitValue, offsetValue);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle queryArg = new Bundle();
                queryArg.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                queryArg.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
                queryArg.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "_id DESC");
                queryArg.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, StringUtil.format("%s offset %s", limitValue, offsetValue));
                cursor = contentResolver.query(uri, new String[]{"_id", "calendar_id",
                                "title", "description", "dtstart", "dtend", "eventLocation"},
                        queryArg, null);
            } else {
                cursor = contentResolver.query(uri, new String[]{"_id", "calendar_id",
                                "title", "description", "dtstart", "dtend", "eventLocation"},
                        selection, selectionArgs, sortOrder);
            }
            result = CalendarEventBean.cursorToCalendarEvent(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public long[] getCount() {
        return ProviderUtils.emptyCount(this);
    }

    @Override
    public boolean deleteAll() {
        return false;
    }

    @Override
    public boolean insert(CalendarInsertRequestData calendarEventBean) {
        Context ctx = MainApplication.getAppContext();
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }

        String calendarId = calendarEventBean.getCalendarId();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, calendarEventBean.getDtstart());
        values.put(CalendarContract.Events.DTEND, calendarEventBean.getDtend());
        values.put(CalendarContract.Events.TITLE, calendarEventBean.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, calendarEventBean.getDescription());
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.EVENT_LOCATION, calendarEventBean.getLocation());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, DateUtils.currentTimeZone());
        boolean result = false;
        try {
            Uri uri = MainApplication.getAppContext().getContentResolver().insert(CalendarContract
                            .Events.CONTENT_URI, values);
            result = uri != null;
        } catch (Exception e) {
            Logger.e(TAG, "insert calendar ex:" + e.getMessage());
        }
        return result;
    }

    @Override
    public CalendarEventBean findOne(String key, String value) {
        return null;
    }

    @Override
    public boolean update(CalendarInsertRequestData calendarInsertRequestData) {

        Context ctx = MainApplication.getAppContext();
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        String calendarId = calendarInsertRequestData.getCalendarId();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, calendarInsertRequestData.getDtstart());
        values.put(CalendarContract.Events.DTEND, calendarInsertRequestData.getDtend());
        values.put(CalendarContract.Events.TITLE, calendarInsertRequestData.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, calendarInsertRequestData.getDescription());
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.EVENT_LOCATION, calendarInsertRequestData.getLocation());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, DateUtils.currentTimeZone());
        boolean result = false;
        try {
            int update = MainApplication.getAppContext()
                    .getContentResolver()
                    .update(CalendarContract.Events.CONTENT_URI, values,
                            "_id=?", new String[]{calendarInsertRequestData.getId()});
            result = update > 0;
        } catch (Exception e) {
            Logger.e(TAG, "update calendar ex:" + e.getMessage());
        }
        return result;
    }
}
