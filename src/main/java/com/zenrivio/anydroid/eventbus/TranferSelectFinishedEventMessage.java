package com.zenrivio.anydroid.eventbus;

import com.zenrivio.protocol.request.transfer.DownloadData;
import java.util.List;

/**
 * The files picked for one send to a device, as one group.
 */
public class TranferSelectFinishedEventMessage {
    private boolean allow;
    private String deviceId;
    private List<DownloadData> downloadDatas;
    private String groupId;
    private long totalCount;
    private long totalSize;
    /**
     * Public because TransferProgressManager reads it directly as well as through getFileType.
     */
    public String fileType;

    public String getDeviceId() {
        return deviceId;
    }

    public List<DownloadData> getDownloadDatas() {
        return downloadDatas;
    }

    public String getFileType() {
        return fileType;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isAllow() {
        return allow;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDownloadDatas(List<DownloadData> downloadDatas) {
        this.downloadDatas = downloadDatas;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
