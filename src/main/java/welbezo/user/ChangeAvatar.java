/*
 * Uploads a local image as the user's new avatar. The file must exist and be at most 2 MB; its
 * bytes are read whole into memory and posted to UrlConfig.updataChangeAvatar with a bearer token
 * and a filename header. A 200 response body is parsed by Gson into HeadImageUploadRespData. A
 * missing or oversized file, a failed read, or a null or non-200 response returns null.
 */
package welbezo.user;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import welbezo.basicmodel.UrlConfig;
import welbezo.bean.HeadImageUploadRespData;

public class ChangeAvatar {

    public HeadImageUploadRespData UploadAvatar(String token, String fileName, String sourcePath) throws IOException {
        File sourceFile = new File(sourcePath);

        if (!sourceFile.exists()) {
            return null;
        }

        // 2 * 1024 * 1024 = 2097152 bytes: a file of exactly that size is accepted, and one byte
        // more returns null.
        if (sourceFile.length() > 2 * 1024 * 1024) {
            return null;
        }

        byte[] imageBytes = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(sourcePath);
            // The buffer is sized from available() and filled by a single read call.
            imageBytes = new byte[fis.available()];
            fis.read(imageBytes, 0, imageBytes.length);
        } catch (Exception ex) {
            imageBytes = null;

        } finally {
            if (fis != null) {
                // An IOException from close is not caught and leaves through the method's throws
                // clause.
                fis.close();
            }
        }

        if (imageBytes == null) {
            return null;
        }

        //执行更换头像请求
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(UrlConfig.updataChangeAvatar);
        Map<String, String> headers = new HashMap<String, String>();
        // Example: token "abc" gives the header value "Bearer abc".
        headers.put("Authorization", String.format("Bearer %s", token));
        headers.put("filename", fileName);
        httpRequestData.setHeaders(headers);
        httpRequestData.setBytesBody(imageBytes);
        HttpResponseData httpResponseData = HttpClient.getInstance().postBytes(httpRequestData);
        HeadImageUploadRespData changeAvatarRespData = null;
        if (httpResponseData != null && httpResponseData.getCode() == 200) {
            Gson gson = new Gson();
            changeAvatarRespData = gson.fromJson(httpResponseData.getBody(), new TypeToken<HeadImageUploadRespData>() {
            }.getType());
        }

        return changeAvatarRespData;
    }
}
