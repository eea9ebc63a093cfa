/*
 * Bundles one transfer request: the DownloadData list, WifiConnectionData, file type, total count
 * and size, group id and head image string, plus an allow flag. It is a plain bean, so every value
 * comes from its setters and nothing is derived.
 */
package com.zenrivio.protocol.request.transfer;

import com.zenrivio.protocol.WifiConnectionData;

import java.util.List;

public class TransferAsk {
    /**
     * The list is stored and returned by reference, so changes made through either side are
     * visible to both.
     */
    private List<DownloadData> downloadDatas;
    private WifiConnectionData wifiConnectionData;
    private String fileType;
    /**
     * totalCount and totalSize are set on their own; nothing here derives them from downloadDatas
     * or checks them against it.
     */
    private long totalCount;
    private long totalSize;
    private String groupId;
    private String headImage;
    /**
     * allow starts false, so a request counts as not allowed until setAllow(true) is called.
     */
    private boolean allow = false;

    public List<DownloadData> getDownloadDatas() {
        return downloadDatas;
    }

    public String getFileType() {
        return fileType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getHeadImage() {
        return headImage;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public WifiConnectionData getWifiConnectionData() {
        return wifiConnectionData;
    }

    public boolean isAllow() {
        return allow;
    }



    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public void setDownloadDatas(List<DownloadData> downloadDatas) {
        this.downloadDatas = downloadDatas;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setWifiConnectionData(WifiConnectionData wifiConnectionData) {
        this.wifiConnectionData = wifiConnectionData;
    }


}
