package com.zenrivio.protocol.request.contact;

public class ContactListRequestData {
    private String count;
    private String start;

    public String getCount() {
        return count;
    }

    public String getStart() {
        return start;
    }
}
