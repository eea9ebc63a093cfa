/*
 * Binds an OAuth account by posting the registration data as JSON, with both password fields
 * encrypted first, and maps the reply into a LoginResult. On HTTP 200 the body is parsed as
 * RespData, and its profile fields and token are copied across. On any other code the raw body and
 * its RegistErrorResult parse are stored instead. A null response returns a LoginResult holding
 * only its defaults, so callers have to check is_success rather than null.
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
import welbezo.bean.RegisterReqData;
import welbezo.bean.RespData;

import security.PasswordUtils;

public class BindAccountApi {

    //绑定OAuth账户
    public LoginResult bindAccount(RegisterReqData reqData) throws IOException {
        // Created up front so every path, including a null response, returns a non-null object.
        LoginResult result = new LoginResult();
        //密码加密
        if (!PasswordUtils.isEncrypted(reqData.getPassword())) {
            reqData.setPassword(PasswordUtils.encrypt(reqData.getPassword()));
        }
        // The confirmation is checked on its own, so each field is encrypted only if it still
        // needs it, whatever state the other field is in.
        if (!PasswordUtils.isEncrypted(reqData.getPassword_confirmation())) {
            reqData.setPassword_confirmation(PasswordUtils.encrypt(reqData.getPassword_confirmation()));
        }
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(UrlConfig.bindingOauthUr2);

        Gson gson = new Gson();
        // The whole request object, encrypted passwords included, becomes the body; no
        // Authorization header is set for this call.
        String reqJson = gson.toJson(reqData);
        httpRequestData.setBody(reqJson);

        HttpResponseData responseData;
        responseData = OkHttpManager.getInstance().post(httpRequestData);
        if (responseData != null) {
            // Recorded before the branch so the HTTP code is present on success as well as on
            // failure.
            result.setHttpCode(responseData.getCode());

            if (responseData.getCode() == 200) {
                // The fields below are copied one by one from RespData into the result, so a field
                // added to RespData reaches callers only once it is also copied here.
                RespData respData = gson.fromJson(responseData.getBody(), new TypeToken<RespData>() {
                }.getType());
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

            } else {
                // Error replies are kept both as raw text in error and parsed into
                // RegistErrorResult, so callers can use either form.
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
