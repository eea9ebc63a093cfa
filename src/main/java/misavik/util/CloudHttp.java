package misavik.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.cloud.CloudAuth2Manager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import misavik.basicmodel.CloudUserAuth;

/** What the drives' Api classes share: reading a reply and refreshing an expired token. */
public class CloudHttp {

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * grant_type=refresh_token at tokenUrl (clientSecret may be null). The new tokens replace the old
     * ones in auth and in the stored account (CloudAuth2Manager).
     */
    public static void refresh(CloudUserAuth auth, String tokenUrl, String clientId, String clientSecret) throws IOException {
        String old = auth.getRefershToken();
        String form = "grant_type=refresh_token&refresh_token=" + URLEncoder.encode(old, "UTF-8")
                + "&client_id=" + URLEncoder.encode(clientId, "UTF-8")
                + (clientSecret == null ? "" : "&client_secret=" + URLEncoder.encode(clientSecret, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) new URL(tokenUrl).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (conn.getResponseCode() != 200)
            throw new IOException("refresh " + tokenUrl + " " + conn.getResponseCode());
        JsonObject token = JsonParser.parseString(new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
        auth.setAccessToken(token.get("access_token").getAsString());
        if (token.has("refresh_token"))
            auth.setRefershToken(token.get("refresh_token").getAsString());
        CloudAuth2Manager.getInstance().updateAuth(old, auth);
    }
}
