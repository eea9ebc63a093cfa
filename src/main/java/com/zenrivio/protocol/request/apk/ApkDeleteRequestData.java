package com.zenrivio.protocol.request.apk;

public class ApkDeleteRequestData {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
