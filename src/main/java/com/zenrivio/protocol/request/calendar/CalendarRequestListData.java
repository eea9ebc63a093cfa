package com.zenrivio.protocol.request.calendar;

public class CalendarRequestListData {
    private String count;
    private String start;

    public String getCount() {
        return count;
    }

    public String getStart() {
        return start;
    }
}
