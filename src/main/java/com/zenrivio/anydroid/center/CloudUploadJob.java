package com.zenrivio.anydroid.center;

import com.zenrivio.anydroid.daemonservice.CloudUploadJobService;
import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * Runs a queued UploadJob (its JSON) in CloudUploadJobService.
 */
public class CloudUploadJob implements IConsumer<String> {
    @Override
    public void accept(String json) {
        CloudUploadJobService.enqueueWork(json);
    }
}
