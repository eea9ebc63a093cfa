package com.zenrivio.anydroid.daemonservice;

import com.zenrivio.anydroid.center.CenterManager;
import com.zenrivio.anydroid.cloud.DownloadJob;
import com.zenrivio.anydroid.cloud.UploadJob;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;

import misavik.basicmodel.DownloadRequest;
import misavik.basicmodel.UploadRequest;

public class QuickShowProgress {
    public void showCloudLoad(DownloadJob loadJob) {
        ProgressData data = new ProgressData();
        data.setGroupId(loadJob.getGroupId());
        data.setDeviceId(loadJob.getDeviceId());
        data.setMemberId(loadJob.getTaskId());
        DownloadRequest downloadRequest = loadJob.getDownloadRequest();
        data.setContentLength(downloadRequest.getSize());
        data.setThumbUrl(loadJob.getDownloadRequest().getThumb());
        data.setTaskEnum(TaskEnum.waiting);
        data.setType(ProgressDataType.receive);
        data.setFrom(downloadRequest.getFrom());
        data.setPath(downloadRequest.getSavePath());
        data.setFileName(new File(downloadRequest.getSavePath()).getName());

        CenterManager.getInstance().insertProgress(data);
    }

    public void showCloudUpload(UploadJob uploadJob) {
        ProgressData data = new ProgressData();

        UploadRequest uploadRequest = uploadJob.getUploadRequest();

        data.setMemberId(uploadJob.getTaskId());
        data.setContentLength(uploadRequest.getSize());
        data.setFileName(uploadRequest.getName());
        data.setType(ProgressDataType.send);
        data.setPath(uploadRequest.getSource());
        data.setTaskEnum(TaskEnum.waiting);
        data.setFrom("cloudupload");

        CenterManager.getInstance().insertProgress(data);

    }
}
