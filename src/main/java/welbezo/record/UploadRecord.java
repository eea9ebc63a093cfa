package welbezo.record;

import com.google.gson.Gson;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import download.OkHttpManager;

import welbezo.basicmodel.UrlConfig;
import welbezo.bean.RecordData;

/**
 * Sends one usage record to the account server as JSON with the user's bearer token.
 */
public class UploadRecord {
    /**
     * True only on HTTP 200; IOException propagates.
     */
    public boolean upload(String token, RecordData recordData) throws IOException {
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(UrlConfig.uploadRecordUrl);
        Map<String, String> map = new HashMap<>();
        map.put("Authorization", String.format("Bearer %s", token));
        httpRequestData.setHeaders(map);
        httpRequestData.setBody(new Gson().toJson(recordData));
        HttpResponseData responseData = OkHttpManager.getInstance().post(httpRequestData);
        return responseData != null && responseData.getCode() == 200;
    }
}
