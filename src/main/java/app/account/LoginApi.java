/*
 * Logs a user in by posting the login request as JSON and turns the reply into a LoginResult.
 * Before sending, the caller's request object is changed in place: its password is replaced by the
 * encrypted form, with no isEncrypted check. HTTP 200 fills the result's profile fields and token
 * from a parsed RespData, and any other code stores the raw body plus its RegistErrorResult parse.
 * A null request returns null, while a null response returns a LoginResult that carries only
 * defaults.
 */
package app.account;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;

import download.OkHttpManager;

import welbezo.basicmodel.LoginResult;
import welbezo.basicmodel.RegistErrorResult;
import welbezo.basicmodel.UrlConfig;
import welbezo.bean.LoginReqData;
import welbezo.bean.RespData;

import security.PasswordUtils;

public class LoginApi {
    //登录
    public LoginResult login(LoginReqData loginReqData) throws IOException {

        // This is the only path that returns null, so callers must handle both a null result and a
        // result with is_success false.
        if(loginReqData == null) {
            return null ;
        }
        //密码传输之前先加密
        loginReqData.setPassword(PasswordUtils.encrypt(loginReqData.getPassword()));
        LoginResult result = new LoginResult();
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(UrlConfig.loginUrl);
        Gson gson = new Gson();
        String s = gson.toJson(loginReqData);
        httpRequestData.setBody(s);

        HttpResponseData responseData;
        responseData = OkHttpManager.getInstance().post(httpRequestData);
        if (responseData != null) {
            // Recorded before the branch so both outcomes carry the HTTP code.
            result.setHttpCode(responseData.getCode());

            if(responseData.getCode() == 200){
                // The anonymous TypeToken subclass gives Gson the target type; the same list of
                // fields is copied in BindAccountApi.
                RespData respData = gson.fromJson(responseData.getBody(),new TypeToken<RespData>(){}.getType());
                result.setIs_success(true);
                result.setNickname(respData.getNickname());
                result.setFirstname(respData.getFirstname());
                result.setLastname(respData.getLastname());
                result.setLang(respData.getLang());
                result.setAvatar(respData.getAvatar());
                result.setEmail(respData.getEmail());
                result.setPhone(respData.getPhone());
                result.setCountry(respData.getCountry());
                result.setRegion(respData.getRegion());
                result.setCity(respData.getCity());
                result.setPost(respData.getPost());
                result.setCreated_at(respData.getCreated_at());
                result.setUpdated_at(respData.getUpdated_at());
                result.setUid(respData.getUid());
                result.setIs_active(respData.isIs_active());
                result.setIs_disable(respData.isIs_disable());
                result.setIs_password(respData.isIs_password());
                result.setOauths(respData.getOauths());
                result.setToken(respData.getToken());

            }else {
                // Login failures are also parsed as RegistErrorResult, and the raw body is kept
                // next to it in error.
                RegistErrorResult registErrorResult = gson.fromJson(responseData.getBody(), new TypeToken<RegistErrorResult>() {
                }.getType());
                result.setIs_success(false);
                result.setError(responseData.getBody());
                result.setLoginErrorResult(registErrorResult);
                result.setHttpCode(responseData.getCode());
            }

        }
        return result;
    }
}
