package com.zenrivio.protocol.request.file;

/**
 * A search request. start is the paging cursor and is written back after each page.
 */
public class FileSearchData {
    private String count;
    private String keyword;
    private String sessionId;
    private String start;
    private String type;

    public String getCount() {
        return count;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStart() {
        return start;
    }

    public String getType() {
        return type;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
