package account;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;

import download.OkHttpManager;

import welbezo.basicmodel.RegistErrorResult;
import welbezo.basicmodel.RegisterResult;
import welbezo.basicmodel.UrlConfig;
import welbezo.bean.RegisterReqData;
import welbezo.bean.RespData;

import security.PasswordUtils;

/**
 * Registers an account and maps the reply into a RegisterResult.
 */
public class RegisterApi {
    //注册
    public RegisterResult register(RegisterReqData reqData) throws IOException {
        //密码传输之前先加密
        if (!PasswordUtils.isEncrypted(reqData.getPassword())) {
            reqData.setPassword(PasswordUtils.encrypt(reqData.getPassword()));
        }
        if (!PasswordUtils.isEncrypted(reqData.getPassword_confirmation())) {
            reqData.setPassword_confirmation(PasswordUtils.encrypt(reqData.getPassword_confirmation()));
        }
        RegisterResult result = new RegisterResult();
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(UrlConfig.registerUrl);
        Gson gson = new Gson();
        httpRequestData.setBody(gson.toJson(reqData));

        HttpResponseData responseData = OkHttpManager.getInstance().post(httpRequestData);
        if (responseData != null) {
            result.setHttpCode(responseData.getCode());
            if (responseData.getCode() == 200) {
                RespData respData = gson.fromJson(responseData.getBody(), new TypeToken<RespData>() {
                }.getType());
                result.setIs_success(true);
                result.setNickname(respData.getNickname());
                result.setLang(respData.getLang());
                result.setAvatar(respData.getAvatar());
                result.setEmail(respData.getEmail());
                result.setCountry(respData.getCountry());
                result.setIs_active(respData.isIs_active());
                result.setIs_password(respData.isIs_password());
                result.setOauths(respData.getOauths());
                result.setToken(respData.getToken());
            } else {
                RegistErrorResult registErrorResult = gson.fromJson(responseData.getBody(), new TypeToken<RegistErrorResult>() {
                }.getType());
                result.setIs_success(false);
                result.setRegisterErrorResult(registErrorResult);
            }
        }
        return result;
    }
}
