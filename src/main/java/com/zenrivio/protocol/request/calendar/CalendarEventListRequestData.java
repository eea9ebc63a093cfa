package com.zenrivio.protocol.request.calendar;

public class CalendarEventListRequestData {
    private String count;
    private String start;
    private String calendarId;

    public String getCalendarId() {
        return calendarId;
    }

    public String getCount() {
        return count;
    }

    public String getStart() {
        return start;
    }
}
