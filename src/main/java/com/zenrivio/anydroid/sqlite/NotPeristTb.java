package com.zenrivio.anydroid.sqlite;

/**
 * Downloads another device asked for (/cloudtranfer): queued like the others, but no row is kept.
 */
public class NotPeristTb extends CloudDownloadTb {
    @Override
    public void put(String taskId, String data) {
    }
}
