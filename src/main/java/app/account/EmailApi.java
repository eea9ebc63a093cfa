/*
 * Changes the signed-in user's email by posting a JSON body that holds the new address, under a
 * Bearer Authorization header built from the token, and returns true only for HTTP 200.
 */
package app.account;

import com.google.gson.Gson;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import download.OkHttpManager;

import welbezo.basicmodel.UrlConfig;
import welbezo.bean.RegisterReqData;

public class EmailApi {
    //修改邮箱
    public boolean modifyEmail(String token, String email) throws IOException {
        // RegisterReqData serves only as the body carrier; Gson leaves out null fields by default,
        // so the body holds the email plus any fields a fresh instance has set.
        RegisterReqData reqData = new RegisterReqData();
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(UrlConfig.modifEmailUrl);
        Map<String, String> map = new HashMap<>();
        String s = String.format("Bearer %s", token);
        map.put("Authorization", s);
        httpRequestData.setHeaders(map);//Authorization
        reqData.setEmail(email);
        Gson gson = new Gson();
        String reqJson = gson.toJson(reqData);
        httpRequestData.setBody(reqJson);

        HttpResponseData httpResponseData = OkHttpManager.getInstance().post(httpRequestData);
        // A null response is treated the same as a failed update.
        if (httpResponseData != null) {
            if (httpResponseData.getCode() == 200) {//修改成功
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
