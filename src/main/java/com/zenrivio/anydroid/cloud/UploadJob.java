package com.zenrivio.anydroid.cloud;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.UploadRequest;

/**
 * One file to upload, stored as Base64(JSON) in CloudUploadTb and handed to CloudUploadJobService.
 */
public class UploadJob {
    private String taskId;
    private CloudUserAuth cloudUserAuth;
    private UploadRequest uploadRequest;
    private boolean retry;

    public UploadJob(String taskId, CloudUserAuth cloudUserAuth, UploadRequest uploadRequest) {
        this.taskId = taskId;
        this.cloudUserAuth = cloudUserAuth;
        this.uploadRequest = uploadRequest;
    }

    public String getTaskId() {
        return taskId;
    }

    public CloudUserAuth getCloudUserAuth() {
        return cloudUserAuth;
    }

    public UploadRequest getUploadRequest() {
        return uploadRequest;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }
}
