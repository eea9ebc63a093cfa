package com.zenrivio.anydroid.sqlite.model;

/**
 * A row of a cloud transfer table: the job as Base64(JSON), its state code (0 waiting, 1 running,
 * 2 paused, 3 failed, 4 cancelled, 5 succeeded) and when it was queued.
 */
public class CloudTaskBean {
    private String taskId;
    private String data;
    private int state;
    private long createTime;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
