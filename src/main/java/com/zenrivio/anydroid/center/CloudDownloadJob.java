package com.zenrivio.anydroid.center;

import com.zenrivio.anydroid.daemonservice.CloudLoadJobService;
import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * Runs a queued DownloadJob (its JSON) in CloudLoadJobService.
 */
public class CloudDownloadJob implements IConsumer<String> {
    @Override
    public void accept(String json) {
        CloudLoadJobService.enqueueWork(json);
    }
}
