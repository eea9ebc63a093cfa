package com.zenrivio.anydroid.sqlite;

import com.zenrivio.anydroid.sqlite.model.CloudLoadBean;

/**
 * Download jobs from the drives (DownloadJob JSON), with their state.
 */
public class CloudDownloadTb extends CloudTaskTb<CloudLoadBean> {
    public CloudDownloadTb() {
        super("clouddownloadtable_1");
    }

    @Override
    protected CloudLoadBean newRow() {
        return new CloudLoadBean();
    }
}
