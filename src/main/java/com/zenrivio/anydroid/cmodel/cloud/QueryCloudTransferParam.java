package com.zenrivio.anydroid.cmodel.cloud;

import com.zenrivio.anydroid.cloud.CloudOp;

/**
 * One page of the cloud transfer history: start and count page the rows of the op's table.
 */
public class QueryCloudTransferParam {
    private String start;
    private String count;
    private CloudOp cloudOp;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public CloudOp getCloudOp() {
        return cloudOp;
    }

    public void setCloudOp(CloudOp cloudOp) {
        this.cloudOp = cloudOp;
    }
}
