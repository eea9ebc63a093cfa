package com.zenrivio.anydroid.model.file;

/**
 * Paging cursor of a count run: the next start, or -1 when done.
 */
public class FilePageQuery {
    private long start;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
