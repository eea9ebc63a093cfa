package misavik.onedrive;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.util.CloudHttp;
import misavik.util.TextUtil;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Microsoft Graph drive calls (OkHttp, which sends PATCH). The root "/" is "root". The base address is a setting. */
public class OnedriveApi {
    public static String base = "https://graph.microsoft.com/v1.0";
    public static String tokenUrl = "https://login.microsoftonline.com/common/oauth2/v2.0/token";
    public static String clientId = "YOUR_ONEDRIVE_CLIENT_ID";
    static final OkHttpClient CLIENT = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private static final MediaType JSON = MediaType.parse("application/json");

    static String item(String id) {
        return TextUtil.isEmpty(id) || "/".equals(id) || "root".equals(id) ? "/me/drive/root" : "/me/drive/items/" + id;
    }

    /** An expired token is refreshed once. */
    static Response send(CloudUserAuth auth, String method, String url, JsonObject json) throws IOException {
        Response res = execute(auth, method, url, json);
        if (res.code() == 401 && !TextUtil.isEmpty(auth.getRefershToken())) {
            res.close();
            CloudHttp.refresh(auth, tokenUrl, clientId, null);
            res = execute(auth, method, url, json);
        }
        if (!res.isSuccessful()) {
            String msg = res.body() == null ? "" : res.body().string();
            res.close();
            throw new IOException("graph " + res.code() + ": " + msg);
        }
        return res;
    }

    private static Response execute(CloudUserAuth auth, String method, String url, JsonObject json) throws IOException {
        RequestBody body = json == null ? null : RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder().url(url.startsWith("http") ? url : base + url)
                .header("Authorization", "Bearer " + auth.getAccessToken()).method(method, body).build();
        return CLIENT.newCall(request).execute();
    }

    static JsonObject json(CloudUserAuth auth, String method, String url, JsonObject json) throws IOException {
        try (Response res = send(auth, method, url, json)) {
            String text = res.body() == null ? "" : res.body().string();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    static FileMetaData toMeta(JsonObject m, String parentId) {
        FileMetaData meta = new FileMetaData();
        meta.setFileId(m.get("id").getAsString());
        meta.setFileName(m.get("name").getAsString());
        meta.setFolder(m.has("folder"));
        if (m.has("file") && m.getAsJsonObject("file").has("mimeType"))
            meta.setMimeType(m.getAsJsonObject("file").get("mimeType").getAsString());
        if (parentId == null && m.has("parentReference"))
            parentId = m.getAsJsonObject("parentReference").get("id").getAsString();
        meta.setParentId(parentId);
        if (m.has("size"))
            meta.setSize(m.get("size").getAsLong());
        return meta;
    }

    static CloudRespData ok(JsonObject m, String parentId) {
        CloudRespData data = new CloudRespData();
        data.setSuccess(true);
        if (m != null)
            data.setFileMetaData(toMeta(m, parentId));
        return data;
    }
}
