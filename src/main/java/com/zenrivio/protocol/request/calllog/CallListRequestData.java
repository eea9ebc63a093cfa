package com.zenrivio.protocol.request.calllog;

public class CallListRequestData {
    private String count;
    private String start;

    public String getCount() {
        return count;
    }

    public String getStart() {
        return start;
    }
}
