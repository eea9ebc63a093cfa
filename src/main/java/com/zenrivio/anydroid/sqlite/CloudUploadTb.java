package com.zenrivio.anydroid.sqlite;

import com.zenrivio.anydroid.sqlite.model.CloudUploadBean;

/**
 * Upload jobs to the drives (UploadJob JSON), with their state.
 */
public class CloudUploadTb extends CloudTaskTb<CloudUploadBean> {
    public CloudUploadTb() {
        super("clouduploadtable_1");
    }

    @Override
    protected CloudUploadBean newRow() {
        return new CloudUploadBean();
    }
}
