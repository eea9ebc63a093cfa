package com.zenrivio.anydroid.bean;

import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

/**
 * One calendar event. The event list route sends it to clients as JSON; the names match the
 * insert/update request (id, calendarId, title, description, dtstart, dtend, location).
 */
public class CalendarEventBean {
    private String id;
    private String calendarId;
    private String title;
    private String description;
    // Milliseconds since the epoch
    private long dtstart;
    private long dtend;
    private String location;

    /**
     * Reads the projection _id, calendar_id, title, description, dtstart, dtend, eventLocation.
     * Returns null for a null cursor.
     */
    public static List<CalendarEventBean> cursorToCalendarEvent(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        List<CalendarEventBean> events = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                CalendarEventBean bean = new CalendarEventBean();
                bean.id = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events._ID));
                bean.calendarId = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.CALENDAR_ID));
                bean.title = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.TITLE));
                bean.description = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.DESCRIPTION));
                bean.dtstart = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events.DTSTART));
                bean.dtend = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events.DTEND));
                bean.location = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.EVENT_LOCATION));
                events.add(bean);
            } while (cursor.moveToNext());
        }
        return events;
    }
}
