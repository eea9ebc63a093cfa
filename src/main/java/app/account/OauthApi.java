/*
 * Unbinds an OAuth account. The service name and OAuth id go into a JSON body, which is sent as an
 * HTTP DELETE with a Bearer Authorization header, and the call reports true only for HTTP 200.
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
import welbezo.bean.OathLogin;

public class OauthApi {

    //解绑OAuth账户
    public boolean unbindOauth(String token, String oauthId, String service) throws IOException {
        // OathLogin carries only the two fields that identify the binding; the token goes in the
        // header, not the body.
        OathLogin oathLogin = new OathLogin();
        oathLogin.setService(service);
        oathLogin.setOauth_id(oauthId);

        HttpRequestData httpRequestData = new HttpRequestData();
        Map<String, String> map = new HashMap<>();
        String s = String.format("Bearer %s", token);
        map.put("Authorization", s);
        httpRequestData.setHeaders(map);//Authorization
        httpRequestData.setUrl(UrlConfig.unbindingUrl);
        Gson gson = new Gson();
        String reqJson = gson.toJson(oathLogin);
        httpRequestData.setBody(reqJson);

        HttpResponseData responseData = OkHttpManager.getInstance().delete(httpRequestData);

        // A null response and any non-200 code both give false, so the caller cannot tell these
        // two cases apart.
        if (responseData != null) {
            if (responseData.getCode() == 200) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }
}
