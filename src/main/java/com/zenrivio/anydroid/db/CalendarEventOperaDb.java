package com.zenrivio.anydroid.db;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.app.ActivityCompat;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.CalendarEventBean;
import com.zenrivio.anydroid.util.StringUtils;
import app.util2.DateUtils;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.protocol.request.calendar.CalendarInsertRequestData;

import java.util.List;

public class CalendarEventOperaDb implements IOperaDb<CalendarEventBean>, IExOperaDb<CalendarInsertRequestData> {
    private final static String TAG = CalendarEventOperaDb.class.getName();
    @Override
    public List<CalendarEventBean> pageQurery(String start, String pageSize, String other) {
        List<CalendarEventBean> result = null;
        Context mContext = MainApplication.getContext();
        ContentResolver cr = mContext.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        String where = CalendarContract.Events.CALENDAR_ID + "=?";
        Cursor cursor = null;
        try {
            String orderSort = CalendarContract.Events._ID + StringUtils.format(" desc limit %s offset %s",
                    String.valueOf(Integer.parseInt(pageSize.trim())), String.valueOf(Integer.parseInt(start.trim())));
            cursor = cr.query(uri, new String[]{
                    CalendarContract.Events._ID, // 0
                    CalendarContract.Events.CALENDAR_ID, // 1
                    CalendarContract.Events.TITLE, // 2
                    CalendarContract.Events.DESCRIPTION, // 3
                    CalendarContract.Events.DTSTART, // 4
                    CalendarContract.Events.DTEND,
                    CalendarContract.Events.EVENT_LOCATION
            }, where, new String[]{other}, orderSort);

            result =CalendarEventBean.cursorToCalendarEvent(cursor);

        } catch (Exception ex) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    @Override
    public CalendarEventBean qurery(String property, String value) {
        return null;
    }

    @Override
    public boolean delete(String id) {
        return false;
    }

    @Override
    public boolean update(CalendarInsertRequestData object) {
        if (ActivityCompat.checkSelfPermission(MainApplication.getContext(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        boolean result = false;
        String calID = object.getCalendarId();
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.DTSTART, object.getDtstart());
        event.put(CalendarContract.Events.DTEND, object.getDtend());
        event.put(CalendarContract.Events.TITLE, object.getTitle());
        event.put(CalendarContract.Events.DESCRIPTION, object.getDescription());
        event.put(CalendarContract.Events.CALENDAR_ID, calID);
        event.put(CalendarContract.Events.EVENT_LOCATION, object.getLocation());
        event.put(CalendarContract.Events.EVENT_TIMEZONE, DateUtils.currentTimeZone());
        try {
            int u = MainApplication.getContext().getContentResolver().update(CalendarContract.Events.CONTENT_URI, event, CalendarContract.Events._ID + "=?", new String[]{object.getId()});
            if (u > 0) result = true;
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "update calendar ex:" + ex.getMessage());
        }
        return result;
    }

    @Override
    public boolean insert(CalendarInsertRequestData object) {
        if (ActivityCompat.checkSelfPermission(MainApplication.getContext(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        boolean result = false;
        String calID = object.getCalendarId();
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.DTSTART, object.getDtstart());
        event.put(CalendarContract.Events.DTEND, object.getDtend());
        event.put(CalendarContract.Events.TITLE, object.getTitle());
        event.put(CalendarContract.Events.DESCRIPTION, object.getDescription());
        event.put(CalendarContract.Events.CALENDAR_ID, calID);
        event.put(CalendarContract.Events.EVENT_LOCATION, object.getLocation());
        event.put(CalendarContract.Events.EVENT_TIMEZONE, DateUtils.currentTimeZone());
        try {
            Uri u = MainApplication.getContext().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            if (u != null) result = true;
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "insert calendar ex:" + ex.getMessage());
        }
        return result;
    }

    @Override
    public boolean erase() {
        return false;
    }

    @Override
    public List<CalendarEventBean> queryAll() {
        return null;
    }
}
