package com.zenrivio.protocol.request.calendar;

public class CalendarDeleteItemRequestData {
    private String id;

    public String getId() {
        return id;
    }
}
