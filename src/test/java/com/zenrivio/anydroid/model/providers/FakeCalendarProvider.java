package com.zenrivio.anydroid.model.providers;

import android.net.Uri;

/**
 * The phone's calendar provider (com.android.calendar): calendars and their events.
 */
public class FakeCalendarProvider extends SqlProvider {

    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT, account_name TEXT,"
                        + " account_type TEXT, calendar_color INTEGER)",
                "CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, description TEXT,"
                        + " dtstart INTEGER, dtend INTEGER, eventLocation TEXT, eventTimezone TEXT)",
        };
    }

    @Override
    protected String table(Uri uri, boolean write) {
        switch (uri.getPathSegments().get(0)) {
            case "calendars":
                return "Calendars";
            case "events":
                return "Events";
            default:
                throw new IllegalArgumentException(uri.toString());
        }
    }
}
