/*
 * Reads and updates the user's profile over the same URL, both times authorizing with a Bearer
 * token through the shared OkHttpManager. fetchUserInfo sends a GET request. It always returns a
 * UserInfoData holding the status code and a success flag, with profile fields copied in on 200
 * and the response body stored as the error otherwise. updateUserInfo serializes a UserInfoData to
 * JSON, sends it as a PATCH request, and reports success only for status 200.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import download.OkHttpManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import welbezo.basicmodel.UrlConfig;
import welbezo.basicmodel.UserInfoData;
import welbezo.bean.UserInfoRespData;

public class UserInfoApi {
    /**
     * 获取用户信息
     *
     * @param token   用户 token
     * @return 成功：返回UserInfoData信息
     */

    public UserInfoData fetchUserInfo(String token) throws IOException {
        // The result object is made before the request, so a non-null object comes back even when
        // no response arrives; its code and success flag then keep their defaults.
        UserInfoData userInfoData = new UserInfoData();
        HttpRequestData data = new HttpRequestData();
        data.setUrl(UrlConfig.getUserInfoUrl);
        Map<String, String> hears = new HashMap<>();
        String access_token = String.format("Bearer %s", token);
        hears.put("Authorization", access_token);
        data.setHeaders(hears);
        // A GET request carries no payload, so the body is set to an empty string.
        data.setBody("");
        HttpResponseData responseData = OkHttpManager.getInstance().get(data);
        if (responseData != null) {
            // The status code is stored on both paths, so a caller can see, for example, a 401
            // next to the failure flag.
            userInfoData.setCode(responseData.getCode());
            if(responseData.getCode() == 200){
                Gson gson = new Gson();
                // Gson maps the JSON body onto UserInfoRespData, and each field is then copied one
                // by one into the caller-facing UserInfoData.
                UserInfoRespData userInfoRespData = gson.fromJson(responseData.getBody(), new TypeToken<UserInfoRespData>() {
                }.getType());
                userInfoData.setNickname(userInfoRespData.getNickname());
                userInfoData.setFirstname(userInfoRespData.getFirstname());
                userInfoData.setLastname(userInfoRespData.getLastname());
                userInfoData.setLang(userInfoRespData.getLang());
                userInfoData.setAvatar(userInfoRespData.getAvatar());
                userInfoData.setEmail(userInfoRespData.getEmail());
                userInfoData.setPhone(userInfoRespData.getPhone());
                userInfoData.setCountry(userInfoRespData.getCountry());
                userInfoData.setCity(userInfoRespData.getCity());
                userInfoData.setRegion(userInfoRespData.getRegion());
                userInfoData.setPost(userInfoRespData.getPost());
                userInfoData.setCreated_at(userInfoRespData.getCreated_at());
                userInfoData.setUpdated_at(userInfoRespData.getUpdated_at());
                userInfoData.setIs_active(userInfoRespData.getIs_active());
                userInfoData.setIs_disable(userInfoRespData.getIs_disable());

                // The success flag is set only on the 200 path, after the profile fields have been
                // copied.
                userInfoData.setIs_success(true);
                userInfoData.setOauths(userInfoRespData.getOauths());
                userInfoData.setIs_password(userInfoRespData.isIs_password());
            }else{
                // On any non-200 code, the raw response body becomes the error text and no profile
                // fields are filled.
                userInfoData.setIs_success(false);
                //错误信息为响应体
                userInfoData.setError(responseData.getBody());
            }
        }
        return userInfoData;
    }

    /**
     * 更新用户信息
     *
     * @param token  用户 token
     * @param info   用户信息
     * @return true 更新成功，false 更新失败
     */

    public boolean updateUserInfo(String token, UserInfoData info) throws IOException {
        HttpRequestData data = new HttpRequestData();
        // The URL is the same one used for reading; only the PATCH method makes this an update.
        data.setUrl(UrlConfig.getUserInfoUrl);
        Map<String, String> hears = new HashMap<>();
        String access_token = String.format("Bearer %s", token);
        hears.put("Authorization", access_token);
        data.setHeaders(hears);
        Gson gson = new Gson();
        // Gson serializes the whole UserInfoData object, so the body holds every field Gson
        // includes, not only the changed ones.
        data.setBody(gson.toJson(info));
        HttpResponseData responseData = OkHttpManager.getInstance().patch(data);
        if (responseData != null) {
            // Only 200 counts as success; any other code, even another 2xx, returns false.
            return responseData.getCode() == 200;
        }
        return false;
    }
}
