package com.zenrivio.anydroid.viewmodel.common;

/**
 * The fields a list can be sorted on (see app.util2.FileSorter): name, size and creation time.
 */
public class BaseSortViewData {
    private String name;
    private long size;
    private long createTime;

    public long getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
