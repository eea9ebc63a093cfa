/*
 * Answers server requests for log data; the only method served is "list", which returns the names
 * reported by LogCollector for the app context as a JSON array.
 */
package com.zenrivio.anydroid.model.logcat;

import com.google.gson.Gson;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.List;

import app.util2.LogCollector;

public class LogCatModel extends BaseModel {
    @Override
    public ResponseData list(RequestData data) {
        ResponseData responseData = new ResponseData();
        List<String> logFiles = LogCollector.listLogFiles(MainApplication.getAppContext());
        // The list from LogCollector is serialized as-is into a JSON array of strings.
        String json = new Gson().toJson(logFiles);
        responseData.createJson(json);
        return responseData;
    }
    
    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        ResponseData data = null;
        // Any method other than "list" returns null.
        switch (method) {
            case "list":
                data = list(requestData);
                break;
        }
        return data;
    }
}
