package com.zenrivio.protocol.request.calendar;

import java.util.List;

public class CalendarDeleteRequestData {
    private List<CalendarDeleteItemRequestData> delCalendar;

    public List<CalendarDeleteItemRequestData> getDelCalendar() {
        return delCalendar;
    }
}
