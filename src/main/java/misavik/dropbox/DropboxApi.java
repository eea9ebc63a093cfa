package misavik.dropbox;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import misavik.basicmodel.CloudUserAuth;
import misavik.util.CloudHttp;
import misavik.util.TextUtil;

import static misavik.util.CloudHttp.readAll;

/**
 * Dropbox API v2 calls shared by the Dropbox operations. Ids are Dropbox paths ("" is the root;
 * the app's "/" root is mapped to it). The base addresses are settings.
 */
public class DropboxApi {
    /** RPC endpoints (users, files). */
    public static String apiBase = "https://api.dropboxapi.com/2";
    /** Content endpoints (upload, download). */
    public static String contentBase = "https://content.dropboxapi.com/2";
    /** OAuth token endpoint, used to refresh an expired access token. */
    public static String tokenUrl = "https://api.dropbox.com/oauth2/token";
    public static String clientId = "YOUR_DROPBOX_CLIENT_ID";
    public static String clientSecret = "YOUR_DROPBOX_CLIENT_SECRET";

    private static final int TIME_OUT = 30000;

    public static class DropboxException extends IOException {
        public final int code;

        public DropboxException(int code, String body) {
            super("dropbox " + code + ": " + body);
            this.code = code;
        }
    }

    public static String path(String id) {
        if (TextUtil.isEmpty(id) || "/".equals(id))
            return "";
        return id;
    }

    public static String child(String parentId, String name) {
        return path(parentId) + "/" + name;
    }

    /** POSTs a JSON RPC call; an expired token is refreshed once. */
    static JsonObject rpc(CloudUserAuth auth, String endpoint, JsonObject arg) throws IOException {
        return rpc(apiBase, auth, endpoint, arg);
    }

    /** The same call against another base address (the iCloud Drive classes use this wire too). */
    public static JsonObject rpc(String apiBase, CloudUserAuth auth, String endpoint, JsonObject arg) throws IOException {
        byte[] body = arg == null ? null : arg.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = call(auth, apiBase + endpoint, null, body, arg == null ? null : "application/json");
        return JsonParser.parseString(new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A content call: the argument goes in the Dropbox-API-Arg header, the body is raw bytes. */
    static HttpURLConnection content(CloudUserAuth auth, String endpoint, JsonObject arg, byte[] body) throws IOException {
        return content(contentBase, auth, endpoint, arg, body);
    }

    public static HttpURLConnection content(String contentBase, CloudUserAuth auth, String endpoint, JsonObject arg, byte[] body) throws IOException {
        return call(auth, contentBase + endpoint, arg.toString(), body, body == null ? null : "application/octet-stream");
    }

    private static HttpURLConnection call(CloudUserAuth auth, String url, String apiArg, byte[] body, String type) throws IOException {
        HttpURLConnection conn = open(auth, url, apiArg, body, type);
        if (conn.getResponseCode() == 401 && !TextUtil.isEmpty(auth.getRefershToken())) {
            conn.disconnect();
            refresh(auth);
            conn = open(auth, url, apiArg, body, type);
        }
        int code = conn.getResponseCode();
        if (code != 200) {
            InputStream err = conn.getErrorStream();
            String msg = err == null ? "" : new String(readAll(err), StandardCharsets.UTF_8);
            conn.disconnect();
            throw new DropboxException(code, msg);
        }
        return conn;
    }

    private static HttpURLConnection open(CloudUserAuth auth, String url, String apiArg, byte[] body, String type) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Authorization", "Bearer " + auth.getAccessToken());
        if (apiArg != null)
            conn.setRequestProperty("Dropbox-API-Arg", apiArg);
        if (type != null)
            conn.setRequestProperty("Content-Type", type);
        if (body != null) {
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        return conn;
    }

    static void refresh(CloudUserAuth auth) throws IOException {
        CloudHttp.refresh(auth, tokenUrl, clientId, clientSecret);
    }

    public static JsonObject pathArg(String key, String value) {
        JsonObject arg = new JsonObject();
        arg.addProperty(key, value);
        return arg;
    }

    /** A Dropbox metadata object ("file" or "folder") as the tree's FileMetaData. */
    public static FileMetaData toMeta(JsonObject m, String parentId) {
        FileMetaData meta = new FileMetaData();
        String display = m.get("path_display").getAsString();
        meta.setFileId(display);
        meta.setFileName(m.get("name").getAsString());
        JsonElement tag = m.get(".tag");
        meta.setFolder(tag != null && "folder".equals(tag.getAsString()));
        if (parentId == null) {
            int cut = display.lastIndexOf('/');
            parentId = cut <= 0 ? "/" : display.substring(0, cut);
        }
        meta.setParentId(parentId);
        if (m.has("size"))
            meta.setSize(m.get("size").getAsLong());
        if (m.has("client_modified")) {
            try {
                java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
                f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                meta.setCreateTime(f.parse(m.get("client_modified").getAsString()).getTime());
            } catch (java.text.ParseException ignored) {
            }
        }
        return meta;
    }
}
