/*
 * Sticky event carrying a download URI string, which EventBus keeps for late subscribers.
 */
package com.zenrivio.anydroid.eventbus;

public class ShareAnytrans {
    private String downloadUri;

    public String getDownloadUri() {
        return downloadUri;
    }

    public void setDownloadUri(String downloadUri) {
        this.downloadUri = downloadUri;
    }
}
