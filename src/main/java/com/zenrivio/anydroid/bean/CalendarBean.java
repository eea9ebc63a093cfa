package com.zenrivio.anydroid.bean;

import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

/**
 * One calendar (not an event). The calendar list route sends it to clients as JSON, so the field
 * names are the names on the wire.
 */
public class CalendarBean {
    private String id;
    private String displayName;
    private String accountName;
    private String accountType;
    private int color;

    /**
     * Reads _id, calendar_displayName and account_name, plus account_type and calendar_color when
     * the projection has them. Returns null for a null cursor.
     */
    public static List<CalendarBean> cursorToCalendar(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        List<CalendarBean> calendars = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int typeIndex = cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE);
            int colorIndex = cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR);
            do {
                CalendarBean bean = new CalendarBean();
                bean.id = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID));
                bean.displayName = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                bean.accountName = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_NAME));
                if (typeIndex >= 0) {
                    bean.accountType = cursor.getString(typeIndex);
                }
                if (colorIndex >= 0) {
                    bean.color = cursor.getInt(colorIndex);
                }
                calendars.add(bean);
            } while (cursor.moveToNext());
        }
        return calendars;
    }
}
