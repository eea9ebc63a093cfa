package com.zenrivio.protocol.request.message;

public class MessageListRequestData {
    private String count;
    private String start;

    public String getCount() {
        return count;
    }

    public String getStart() {
        return start;
    }
}
