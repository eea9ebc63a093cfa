package com.zenrivio.protocol.request.common;

public class EigenvalueRequestData {
    private String count;
    private String start;

    public String getCount() {
        return count;
    }

    public String getStart() {
        return start;
    }
}
