/*
 * Changes the user's password with an authenticated PATCH whose JSON body holds the old, new and
 * confirmation passwords. The reply is recorded in a UserInfoData: whenever a response arrives its
 * code is stored, and 200 marks success. A 422 reply is also parsed into a UserInfoErrorResult,
 * and any other code only marks failure.
 */
package app.account;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import download.OkHttpManager;

import welbezo.basicmodel.UrlConfig;
import welbezo.basicmodel.UserInfoData;
import welbezo.basicmodel.UserInfoErrorResult;
import welbezo.bean.RegisterReqData;

import security.PasswordUtils;

public class PasswordApi {
    //用户提交个人资料密码修改
    public UserInfoData modifyPassword(String token, String oldPwd, String newPwd, String confirmPwd) throws IOException {

        RegisterReqData reqData = new RegisterReqData();
        // Returned even when the response is null; in that case neither a code nor a success flag
        // is set on it.
        UserInfoData ressData = new UserInfoData();
        // Each password is encrypted only when it is not already encrypted; an encrypted one is sent as is.
        reqData.setPassword_old(PasswordUtils.isEncrypted(oldPwd) ? oldPwd : PasswordUtils.encrypt(oldPwd));
        reqData.setPassword(PasswordUtils.isEncrypted(newPwd) ? newPwd : PasswordUtils.encrypt(newPwd));
        reqData.setPassword_confirmation(PasswordUtils.isEncrypted(confirmPwd) ? confirmPwd : PasswordUtils.encrypt(confirmPwd));
        HttpRequestData httpRequestData = new HttpRequestData();
        Map<String, String> map = new HashMap<>();
        String s = String.format("Bearer %s", token);
        map.put("Authorization", s);
        httpRequestData.setUrl(UrlConfig.modifyPasswordUrl);
        httpRequestData.setHeaders(map);//Authorization
        Gson gson = new Gson();

        String reqJson = gson.toJson(reqData);
        httpRequestData.setBody(reqJson);

        // Sent as PATCH, while the other account calls use GET, POST or DELETE.
        HttpResponseData httpResponseData = OkHttpManager.getInstance().patch(httpRequestData);
        if (httpResponseData != null) {
            ressData.setCode(httpResponseData.getCode());
            if (httpResponseData.getCode() == 200) {
                ressData.setIs_success(true);
            } else if (httpResponseData.getCode() == 422) {
                // Only a 422 reply is parsed for structured errors; after any other failure the
                // UserInfoErrorResult stays unset, so callers need to check it for null.
                UserInfoErrorResult errorResult = gson.fromJson(httpResponseData.getBody(), new TypeToken<UserInfoErrorResult>() {
                }.getType());
                ressData.setIs_success(false);
                ressData.setUserInfoErrorResult(errorResult);
            } else {
                ressData.setIs_success(false);
            }
        }
        return ressData;
    }
}
