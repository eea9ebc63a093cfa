/*
 * Answers a device-info request by gathering identity fields from AndroidDeviceInfo, the app-store
 * source from config and the storage volumes from DeviceStorage into one DeviceInfoData. Gson then
 * serialises it into a ResponseData. request ignores its argument and rebuilds everything on every
 * call. An exception during gathering turns the whole reply into an internal-error response that
 * carries the exception text.
 */
package com.zenrivio.anydroid.model.device;

import com.google.gson.Gson;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.protocol.response.device.DeviceInfoData;
import com.zenrivio.protocol.response.device.StorageData;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.Arrays;
import java.util.List;

import app.session.ConfigReader;

import log.Logger;

public class DeviceModel extends BaseModel {
    private final static String TAG = DeviceModel.class.getName();

    /**
     * 设备信息
     */
    private ResponseData getDeviceInfo() {

        // isSuccess becomes true only after every field and the storage list are set. A throw at
        // any setter therefore sends the reply down the error branch instead of returning partial
        // data.
        boolean isSuccess = false;
        ErrorMessage errorMessage = null;
        Gson gson = new Gson();
        ResponseData data = new ResponseData();
        DeviceInfoData deviceInfoData = new DeviceInfoData();
        try {
            AndroidDeviceInfo di = new AndroidDeviceInfo();

            deviceInfoData.setDeviceName(di.getDeviceName());
            deviceInfoData.setDeviceModel(di.getDeviceModel());
            deviceInfoData.setDeviceBrand(di.getBrand());
            deviceInfoData.setScreenSize(di.getScreenSize());
            deviceInfoData.setAndroidVersion(di.getAndroidVersion());
            deviceInfoData.setSubPlatform(di.getSubPlatform());
            deviceInfoData.setAppStore(getAppLocation());

            DeviceStorage ft = new DeviceStorage();
            // getInfo catches its own exceptions, so a storage failure shortens this list rather
            // than producing an error reply.
            List<StorageData> storageDataList = ft.getInfo();
            deviceInfoData.setStorageDataList(storageDataList);

            isSuccess = true;
        } catch (Exception e) {
            Logger.e(TAG, "get device info ex:" + e.getMessage());
            errorMessage = new ErrorMessage();
            // The error body is the exception message, a newline, then the stack frames in
            // Arrays.toString form.
            errorMessage.setErrorStr(e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
        }

        if (isSuccess) {
            String string = gson.toJson(deviceInfoData);
            data.createJson(string);
        } else {
            data.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
            data.setJsonString(gson.toJson(errorMessage));
        }
        return data;
    }

    private String getAppLocation() {
        // Stays "" when the config read throws, so a failure gives an empty app-store field rather
        // than an error reply.
        String storeSource = "";
        try {
            ConfigReader configReader = new ConfigReader();
            storeSource = configReader.readConfig("app_store");
        } catch (Exception e) {
            Logger.e(TAG, "get app store source ex:" + e.getMessage());
        }
        return storeSource;
    }

    @Override
    public ResponseData request(RequestData requestData) {
        return getDeviceInfo();
    }
}
