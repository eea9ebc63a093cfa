package com.zenrivio.protocol.request.calendar;

/**
 * An event to insert or update; id is only used by update. dtstart and dtend are epoch milliseconds.
 */
public class CalendarInsertRequestData {
    private String calendarId;
    private String description;
    private long dtend;
    private long dtstart;
    private String id;
    private String location;
    private String title;

    public String getCalendarId() {
        return calendarId;
    }

    public String getDescription() {
        return description;
    }

    public long getDtend() {
        return dtend;
    }

    public long getDtstart() {
        return dtstart;
    }

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }
}
