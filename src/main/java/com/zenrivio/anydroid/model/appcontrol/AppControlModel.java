/*
 * Handles app-control requests by reading the "method" parameter. Only "openappinfo" is handled:
 * it asks AppUtil to open the settings screen for the given package name. It returns a JSON bean
 * with code 1 and a success message, or code 0 and a failure message. Any other method value
 * returns null.
 */
package com.zenrivio.anydroid.model.appcontrol;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import app.util2.AppUtil;
import app.util2.JsonUtils;

public class AppControlModel extends BaseModel {
    @Override
    public ResponseData branch(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        switch (method) {
            case "openappinfo" :
                return openAppInfo(requestData);
            default:
                return null;
        }
    }
    private ResponseData openAppInfo(RequestData requestData){
        String packageName = requestData.getParameters().get("packageName");
        // The boolean from AppUtil is the only outcome signal, so a false result here becomes code
        // 0 and not an error response.
        boolean res = AppUtil.openAppSettings(MainApplication.getAppContext(), packageName);
        int code = (res ? 1 : 0);
        String message = (res ? "appInfo Opened" : "appInfo Open failed");
        AppControlBean appControlBean = new AppControlBean();
        appControlBean.setCode(code);
        appControlBean.setMessage(message);
        ResponseData responseData = new ResponseData();
        return responseData.createJson(JsonUtils.toJson(appControlBean));
    }
    @Override
    public ResponseData request(RequestData requestData) {
        return branch(requestData);
    }
}
