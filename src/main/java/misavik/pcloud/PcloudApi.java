package misavik.pcloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.util.TextUtil;

import static misavik.util.CloudHttp.readAll;

/**
 * pCloud HTTP JSON API calls. Item ids are pCloud's "d&lt;folderid&gt;" / "f&lt;fileid&gt;"; the root "/"
 * is folder 0. pCloud answers HTTP 200 with "result" non-zero on failure. The base address is a
 * setting (EU accounts use eapi.pcloud.com).
 */
public class PcloudApi {
    public static String base = "https://api.pcloud.com";
    public static String tokenUrl = "https://api.pcloud.com/oauth2_token";
    public static String clientId = "YOUR_PCLOUD_CLIENT_ID";
    public static String clientSecret = "YOUR_PCLOUD_CLIENT_SECRET";
    private static final int TIME_OUT = 30000;

    static String folderId(String id) {
        if (TextUtil.isEmpty(id) || "/".equals(id))
            return "0";
        return id.startsWith("d") ? id.substring(1) : id;
    }

    static String fileId(String id) {
        return id.startsWith("f") || id.startsWith("d") ? id.substring(1) : id;
    }

    static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** GET base/method?query with the Bearer token; a non-zero result throws. */
    static JsonObject call(CloudUserAuth auth, String method, String query) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/" + method + (query == null ? "" : "?" + query)).openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        conn.setRequestProperty("Authorization", "Bearer " + auth.getAccessToken());
        if (conn.getResponseCode() != 200)
            throw new IOException("pcloud http " + conn.getResponseCode());
        JsonObject res = JsonParser.parseString(new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
        if (res.get("result").getAsInt() != 0)
            throw new IOException("pcloud " + res.get("result").getAsInt() + ": " + (res.has("error") ? res.get("error").getAsString() : ""));
        return res;
    }

    static FileMetaData toMeta(JsonObject m, String parentId) {
        FileMetaData meta = new FileMetaData();
        meta.setFileId(m.get("id").getAsString());
        meta.setFileName(m.get("name").getAsString());
        meta.setFolder(m.get("isfolder").getAsBoolean());
        if (parentId == null)
            parentId = "0".equals(m.get("parentfolderid").getAsString()) ? "/" : "d" + m.get("parentfolderid").getAsString();
        meta.setParentId(parentId);
        if (m.has("size"))
            meta.setSize(m.get("size").getAsLong());
        if (m.has("contenttype"))
            meta.setMimeType(m.get("contenttype").getAsString());
        if (m.has("created")) {
            try {
                java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.US);
                meta.setCreateTime(f.parse(m.get("created").getAsString()).getTime());
            } catch (java.text.ParseException ignored) {
            }
        }
        return meta;
    }

    static CloudRespData ok(JsonObject res, String parentId) {
        CloudRespData data = new CloudRespData();
        data.setSuccess(true);
        if (res != null && res.has("metadata"))
            data.setFileMetaData(toMeta(res.getAsJsonObject("metadata"), parentId));
        return data;
    }
}
