package com.zenrivio.anydroid.db;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;

import androidx.core.app.ActivityCompat;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.CalendarBean;
import com.zenrivio.anydroid.util.StringUtils;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;

import java.util.List;

public class CalendarOperaDb implements IOperaDb<CalendarBean> {

    private final static String TAG = CalendarBean.class.getName();

    @Override
    public List<CalendarBean> pageQurery(String start, String pageSize, String stringMap) {
        List<CalendarBean> result = null;
        Context mContext = MainApplication.getContext();
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            String sort = CalendarContract.Calendars._ID + StringUtils.format(" desc limit %s offset %s",
                    String.valueOf(Integer.parseInt(pageSize.trim())), String.valueOf(Integer.parseInt(start.trim())));
            cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[]{
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Calendars.ACCOUNT_NAME,
            }, null, null, sort);

            result = CalendarBean.cursorToCalendar(cursor);

        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "query calendar ex:" + ex.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    @Override
    public CalendarBean qurery(String property, String value) {
        return null;
    }

    @Override
    public boolean delete(String id) {
        boolean result = false;
        Context mContext = MainApplication.getContext();
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        try {
            int u = mContext.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID + "=?", new String[]{id});
            if (u > 0) result = true;
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, ex.toString());
        }
        return result;
    }

    @Override
    public boolean erase() {
        boolean result = false;
        try {
            int s = MainApplication.getContext().getContentResolver().delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID + "> 0", null);
            if (s > 0) result = true;
        } catch (SecurityException ex) {
            LogMessagerUtil.logERROR(TAG, ex.getMessage());
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, ex.getMessage());
        }
        return result;
    }

    @Override
    public List<CalendarBean> queryAll() {
        return null;
    }
}
