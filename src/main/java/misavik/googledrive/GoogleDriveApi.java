package misavik.googledrive;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import misavik.basicmodel.CloudUserAuth;
import misavik.util.CloudHttp;
import misavik.util.TextUtil;

import static misavik.util.CloudHttp.readAll;

/**
 * Drive API v3 calls shared by the Google Drive operations. The app's root "/" is Drive's "root".
 * The base address is a setting.
 */
public class GoogleDriveApi {
    public static String base = "https://www.googleapis.com";
    public static String tokenUrl = "https://oauth2.googleapis.com/token";
    public static String clientId = "YOUR_GOOGLE_CLIENT_ID";

    static final String FOLDER = "application/vnd.google-apps.folder";
    static final String FIELDS = "id,name,mimeType,size,parents,createdTime,thumbnailLink";
    private static final int TIME_OUT = 30000;

    static String id(String fileId) {
        return TextUtil.isEmpty(fileId) || "/".equals(fileId) ? "root" : fileId;
    }

    static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Calls base + path; PATCH goes as POST with X-HTTP-Method-Override. Answers other than 2xx throw. */
    static HttpURLConnection call(CloudUserAuth auth, String method, String path, JsonObject json) throws IOException {
        HttpURLConnection conn = open(auth, method, path, json);
        if (conn.getResponseCode() == 401 && !TextUtil.isEmpty(auth.getRefershToken())) {
            conn.disconnect();
            refresh(auth);
            conn = open(auth, method, path, json);
        }
        int code = conn.getResponseCode();
        if (code / 100 != 2) {
            InputStream err = conn.getErrorStream();
            String msg = err == null ? "" : new String(readAll(err), StandardCharsets.UTF_8);
            conn.disconnect();
            throw new IOException("drive " + code + ": " + msg);
        }
        return conn;
    }

    static JsonObject json(CloudUserAuth auth, String method, String path, JsonObject body) throws IOException {
        HttpURLConnection conn = call(auth, method, path, body);
        byte[] answer = readAll(conn.getInputStream());
        return answer.length == 0 ? new JsonObject() : JsonParser.parseString(new String(answer, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static HttpURLConnection open(CloudUserAuth auth, String method, String path, JsonObject json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(path.startsWith("http") ? path : base + path).openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        if ("PATCH".equals(method)) {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
        } else {
            conn.setRequestMethod(method);
        }
        conn.setRequestProperty("Authorization", "Bearer " + auth.getAccessToken());
        if (json != null) {
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        return conn;
    }

    static void refresh(CloudUserAuth auth) throws IOException {
        CloudHttp.refresh(auth, tokenUrl, clientId, null);
    }

    /** A Drive file resource as the tree's FileMetaData. */
    static FileMetaData toMeta(JsonObject f, String parentId) {
        FileMetaData meta = new FileMetaData();
        meta.setFileId(f.get("id").getAsString());
        meta.setFileName(f.get("name").getAsString());
        String mime = f.has("mimeType") ? f.get("mimeType").getAsString() : null;
        meta.setMimeType(mime);
        meta.setFolder(FOLDER.equals(mime));
        if (parentId == null && f.has("parents") && f.getAsJsonArray("parents").size() > 0)
            parentId = f.getAsJsonArray("parents").get(0).getAsString();
        meta.setParentId(parentId);
        JsonElement size = f.get("size");
        if (size != null)
            meta.setSize(size.getAsLong());
        if (f.has("thumbnailLink"))
            meta.setThumbnailUrl(f.get("thumbnailLink").getAsString());
        if (f.has("createdTime")) {
            try {
                java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
                fmt.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                meta.setCreateTime(fmt.parse(f.get("createdTime").getAsString()).getTime());
            } catch (java.text.ParseException ignored) {
            }
        }
        return meta;
    }

    static misavik.basicmodel.CloudRespData ok(FileMetaData meta) {
        misavik.basicmodel.CloudRespData data = new misavik.basicmodel.CloudRespData();
        data.setSuccess(true);
        data.setFileMetaData(meta);
        return data;
    }
}
