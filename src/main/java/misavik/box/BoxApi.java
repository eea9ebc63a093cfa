package misavik.box;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.util.CloudHttp;
import misavik.util.TextUtil;

import static misavik.util.CloudHttp.readAll;

/** Box Content API 2.0 calls. The root "/" is folder "0". The base addresses are settings. */
public class BoxApi {
    public static String base = "https://api.box.com/2.0";
    public static String uploadBase = "https://upload.box.com/api/2.0";
    public static String tokenUrl = "https://api.box.com/oauth2/token";
    public static String clientId = "YOUR_BOX_CLIENT_ID";
    public static String clientSecret = "YOUR_BOX_CLIENT_SECRET";
    /** Box takes upload sessions only from this size up; smaller files go in one multipart POST. */
    public static long sessionThreshold = 20L * 1024 * 1024;
    private static final int TIME_OUT = 30000;

    static String folderId(String id) {
        return TextUtil.isEmpty(id) || "/".equals(id) ? "0" : id;
    }

    /** An expired token is refreshed once. */
    static JsonObject call(CloudUserAuth auth, String method, String url, JsonObject json) throws IOException {
        try {
            return send(auth, method, url, json);
        } catch (ExpiredException e) {
            CloudHttp.refresh(auth, tokenUrl, clientId, clientSecret);
            return send(auth, method, url, json);
        }
    }

    static class ExpiredException extends IOException {
    }

    private static JsonObject send(CloudUserAuth auth, String method, String url, JsonObject json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url.startsWith("http") ? url : base + url).openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        conn.setRequestMethod(method);
        conn.setRequestProperty("Authorization", "Bearer " + auth.getAccessToken());
        if (json != null) {
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        int code = conn.getResponseCode();
        if (code == 401 && !TextUtil.isEmpty(auth.getRefershToken()))
            throw new ExpiredException();
        if (code / 100 != 2) {
            InputStream err = conn.getErrorStream();
            throw new IOException("box " + code + ": " + (err == null ? "" : new String(readAll(err), StandardCharsets.UTF_8)));
        }
        byte[] answer = code == 204 ? new byte[0] : readAll(conn.getInputStream());
        return answer.length == 0 ? new JsonObject() : JsonParser.parseString(new String(answer, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static FileMetaData toMeta(JsonObject m, String parentId) {
        FileMetaData meta = new FileMetaData();
        meta.setFileId(m.get("id").getAsString());
        meta.setFileName(m.get("name").getAsString());
        meta.setFolder("folder".equals(m.get("type").getAsString()));
        if (parentId == null && m.has("parent") && m.get("parent").isJsonObject()) {
            String p = m.getAsJsonObject("parent").get("id").getAsString();
            parentId = "0".equals(p) ? "/" : p;
        }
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

    static String kind(boolean isFolder) {
        return isFolder ? "/folders/" : "/files/";
    }
}
