package com.zenrivio.anydroid.model.version;

/**
 * The version server's reply when a newer version exists: its version name, what changed, and
 * where to get it.
 */
public class NewVersionModel {
    private String version;
    private String description;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
