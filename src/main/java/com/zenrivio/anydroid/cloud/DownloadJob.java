package com.zenrivio.anydroid.cloud;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;

/**
 * One drive file to fetch, stored as Base64(JSON) in CloudDownloadTb and handed to
 * CloudLoadJobService. A desktop posts the same JSON to /cloudtranfer, with its group and device.
 */
public class DownloadJob {
    private String taskId;
    private CloudUserAuth cloudUserAuth;
    private DownloadRequest downloadRequest;
    private boolean retry;
    private String groupId;
    private String deviceId;

    public DownloadJob(String taskId, CloudUserAuth cloudUserAuth, DownloadRequest downloadRequest) {
        this.taskId = taskId;
        this.cloudUserAuth = cloudUserAuth;
        this.downloadRequest = downloadRequest;
    }

    public String getTaskId() {
        return taskId;
    }

    public CloudUserAuth getCloudUserAuth() {
        return cloudUserAuth;
    }

    public DownloadRequest getDownloadRequest() {
        return downloadRequest;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
