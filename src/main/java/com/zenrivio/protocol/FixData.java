package com.zenrivio.protocol;

/**
 * Per-chunk state of a multi-part upload (first/last flags, offset and session id).
 * The spelling of frist is kept, as callers use isFrist/setFrist.
 */
public class FixData {
    private String address;
    private String apiArg;
    private boolean frist;
    private boolean last;
    private long offset;
    private String sessionId;

    public String getAddress() {
        return address;
    }

    public String getApiArg() {
        return apiArg;
    }

    public boolean isLast() {
        return last;
    }

    public long getOffset() {
        return offset;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setApiArg(String apiArg) {
        this.apiArg = apiArg;
    }

    public boolean isFrist() {
        return frist;
    }

    public void setFrist(boolean frist) {
        this.frist = frist;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
