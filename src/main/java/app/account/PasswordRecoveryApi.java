/*
 * Asks the server to send a password recovery email by posting a JSON body that holds the address,
 * and returns true only for HTTP 200.
 */
package app.account;

import com.google.gson.Gson;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;

import download.OkHttpManager;

import welbezo.basicmodel.UrlConfig;
import welbezo.basicmodel.UserInfoData;

import security.PasswordUtils;

public class PasswordRecoveryApi {

    //发送密码找回邮件
    public boolean requestPasswordRecovery(String email) throws IOException {
        // Input that PasswordUtils reports as encrypted is rejected with false before any request
        // is made.
        if (PasswordUtils.isEncrypted(email)) {
            return false;
        }
        // UserInfoData serves as the request body, with only its email field set.
        UserInfoData reqData = new UserInfoData();
        reqData.setEmail(email);
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(UrlConfig.getPassWordUrl);
        Gson gson = new Gson();
        String s = gson.toJson(reqData);
        httpRequestData.setBody(s);

        HttpResponseData responseData;
        responseData = OkHttpManager.getInstance().post(httpRequestData);
        if (responseData != null) {
            if (responseData.getCode() == 200) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
