package com.zenrivio.protocol.request.ringtone;

public class RingtoneListRequestData {
    private String count;
    private String start;

    public String getCount() {
        return count;
    }

    public String getStart() {
        return start;
    }
}
