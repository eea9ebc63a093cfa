/*
 * Holds a list of DownloadItemData entries behind a plain getter and setter, with no copying or
 * null handling.
 */
package com.zenrivio.anydroid.model.airmedia;

import java.util.List;

public class DownloadData {

    private List<DownloadItemData> downloadItemDatas;


    public List<DownloadItemData> getDownloadItemDatas() {
        return downloadItemDatas;
    }

    public void setDownloadItemDatas(List<DownloadItemData> downloadItemDatas) {
        this.downloadItemDatas = downloadItemDatas;
    }
}
