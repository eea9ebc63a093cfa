package com.zenrivio.protocol;

/**
 * One installed or on-disk app as listed to clients; Gson writes it by field name.
 */
public class AppMetaData {
    private String downloadUrl;
    private int flage;
    private String name;
    private String packageName;
    private long size;
    private String thumbnailUrl;
    private String url;
    private int versionCod;
    private String versionName;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFlage(int flage) {
        this.flage = flage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionCod(int versionCod) {
        this.versionCod = versionCod;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
