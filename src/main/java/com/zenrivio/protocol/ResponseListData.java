package com.zenrivio.protocol;

import java.util.List;

/**
 * One page of a list reply. start is the cursor for the next page; -1 means there is no more.
 */
public class ResponseListData<T> {
    private List<T> dataList;
    private long start;

    public List<T> getDataList() {
        return dataList;
    }

    public long getStart() {
        return start;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
