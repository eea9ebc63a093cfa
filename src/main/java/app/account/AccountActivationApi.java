/*
 * Sends an account activation request as a GET to the activation URL, with the caller's token in a
 * Bearer Authorization header, and reports whether the server answered with HTTP 200.
 */
package app.account;

import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import download.OkHttpManager;

import welbezo.basicmodel.UrlConfig;

public class AccountActivationApi {
    //账户激活
    public boolean activateAccount(String token) throws IOException {

        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(UrlConfig.activityAccountUrl);
        Map<String, String> map = new HashMap<>();
        // A token "abc" gives the header value "Bearer abc"; a null token is formatted as "Bearer
        // null".
        String s = String.format("Bearer %s", token);
        map.put("Authorization", s);
        httpRequestData.setHeaders(map);//Authorization
        httpRequestData.setBody("");

        HttpResponseData responseData;
        responseData = OkHttpManager.getInstance().get(httpRequestData);
        // Only a 200 reply yields true; a null response and every other status code both yield
        // false.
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
