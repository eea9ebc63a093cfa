package com.zenrivio.protocol.request.calllog;

/**
 * A call-log row to insert: date in epoch milliseconds, duration in seconds, type as CallLog.Calls.TYPE.
 */
public class CalllogInsertRequestData {
    private long date;
    private long duration;
    private String number;
    private int type;

    public long getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }
}
