/*
 * Uploads a local image file as the raw request body to the avatar endpoint and parses the reply.
 * It checks that the file exists and is at most 2 MiB, then reads it into memory. It sends the
 * bytes through the shared OkHttpManager instance with a Bearer authorization header and a
 * filename header. Only a 200 response is converted with Gson; every other outcome returns null.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import download.OkHttpManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import welbezo.basicmodel.UrlConfig;
import welbezo.bean.HeadImageUploadRespData;

public class AvatarUploader {
    /**
     * 上传头像
     *
     * @param token            用户token
     * @param localAvatarName  头像的本地文件名
     * @param avatarPath       头像文件路径（最大 2M）
     * @return 成功：返回HeadImageUploadRespData；失败：返回null
     */

    public HeadImageUploadRespData uploadAvatar(String token, String localAvatarName, String avatarPath) throws IOException {
        File fromAvatarFile = new File(avatarPath);
        if (!fromAvatarFile.exists()) {
            return null;
        }
        // 2 * 1024 * 1024 is 2,097,152 bytes, so a file of exactly that size passes and one byte
        // more is rejected.
        if(fromAvatarFile.length() > 2 * 1024 * 1024){
            //大于2M不允许操作
            return null;
        }

        byte[] bytes = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(avatarPath);
            // Read exceptions are swallowed; bytes is then null and the method returns null.
            int srcLength = fis.available();
            bytes = new byte[srcLength];
            fis.read(bytes, 0, srcLength);
        } catch (Exception e) {
            bytes = null;
        } finally {
            // Closing in finally releases the stream even when reading fails; an IOException from
            // close itself leaves the method.
            if (fis != null) {
                fis.close();
            }
        }

        if (bytes == null) {
            return null;
        }

        HttpRequestData data = new HttpRequestData();
        data.setUrl(UrlConfig.updataChangeAvatar);
        Map<String, String> hears = new HashMap<>();
        // The header value is "Bearer " plus the token, so token abc gives "Bearer abc".
        String access_token = String.format("Bearer %s", token);
        hears.put("Authorization", access_token);
        hears.put("filename", localAvatarName);
        data.setHeaders(hears);
        data.setBytesBody(bytes);
        HttpResponseData responseData = OkHttpManager.getInstance().request(data);
        // A null response and any non-200 code both end in null, so the return value alone cannot
        // tell them apart.
        if (responseData != null) {
            if(responseData.getCode() == 200){
                Gson gson = new Gson();
                // The anonymous TypeToken subclass carries the target type that Gson needs.
                HeadImageUploadRespData headImageUploadRespData = gson.fromJson(responseData.getBody(), new TypeToken<HeadImageUploadRespData>() {
                }.getType());
                return headImageUploadRespData;
            }
        }
        return null;
    }
}
