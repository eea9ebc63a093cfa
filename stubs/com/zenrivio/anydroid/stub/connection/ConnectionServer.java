// Stand-in for the connection server (AppSettings.getConnectionServerUrl, by default
// http://127.0.0.1:9077/api/wifi): a small HTTP server on loopback. A phone that scanned a desktop's
// QR code posts its connection data (JSON with the scanned "token") there; the desktop that showed
// the code asks for it with GET /api/wifi?token=... and gets that JSON, or 404 while none has come.
package com.zenrivio.anydroid.stub.connection;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

public class ConnectionServer extends NanoHTTPD {
    private final Map<String, String> byToken = new ConcurrentHashMap<>();

    public ConnectionServer(int port) {
        super("127.0.0.1", port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (!"/api/wifi".equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
        }
        try {
            if (session.getMethod() == Method.POST) {
                String body = read(session);
                JsonObject data = JsonParser.parseString(body).getAsJsonObject();
                if (!data.has("token")) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "no token");
                }
                byToken.put(data.get("token").getAsString(), body);
                return newFixedLengthResponse(Response.Status.OK, "application/json", "{\"code\":200}");
            }
            String token = session.getParms().get("token");
            String data = token == null ? null : byToken.get(token);
            if (data == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no phone for this token");
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", data);
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    /** The connection data posted for token, or null. */
    public String dataFor(String token) {
        return byToken.get(token);
    }

    private static String read(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        int n = length == null ? 0 : Integer.parseInt(length);
        InputStream in = session.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (out.size() < n) {
            int r = in.read(buf, 0, Math.min(buf.length, n - out.size()));
            if (r < 0) break;
            out.write(buf, 0, r);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
