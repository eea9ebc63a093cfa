package com.zenrivio.protocol.response.device;

import java.util.List;

public class DeviceInfoData {
    private String androidVersion;
    private String appStore;
    private String deviceBrand;
    private String deviceModel;
    private String deviceName;
    private String screenSize;
    private List<StorageData> storageDataList;
    private String subPlatform;

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setAppStore(String appStore) {
        this.appStore = appStore;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public void setStorageDataList(List<StorageData> storageDataList) {
        this.storageDataList = storageDataList;
    }

    public void setSubPlatform(String subPlatform) {
        this.subPlatform = subPlatform;
    }
}
