package com.zenrivio.anydroid.model.providers;

import com.zenrivio.anydroid.daemonservice.ServerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The phone's HTTP server on 127.0.0.1:9066, started as the app starts it (ServerService), and
 * requests sent to it as the desktop client sends them: JSON bodies by POST, parameters in the
 * query, files by POST with a filename header.
 */
public final class Routes {
    private static final String BASE = "http://127.0.0.1:9066";
    private static ServiceController<ServerService> server;

    public static final class Reply {
        public final int code;
        public final String mime;
        public final byte[] body;

        Reply(int code, String mime, byte[] body) {
            this.code = code;
            this.mime = mime;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** Starts the server and waits (at most 5 s) until it accepts connections. */
    public static void start() throws Exception {
        server = Robolectric.buildService(ServerService.class).create();
        for (int i = 0; i < 50; i++) {
            try {
                new java.net.Socket("127.0.0.1", 9066).close();
                return;
            } catch (ConnectException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("server did not start");
    }

    public static void stop() {
        if (server != null) {
            server.destroy();
            server = null;
        }
    }

    /** POSTs json when given, else GETs. params: name, value, name, value... in the query. */
    public static Reply call(String path, String json, String... params) throws IOException {
        HttpURLConnection c = open(path, params);
        if (json != null) {
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json");
            send(c, json.getBytes(StandardCharsets.UTF_8));
        }
        return reply(c);
    }

    /** POSTs a file as the client uploads one. */
    public static Reply upload(String path, File file, String... params) throws IOException {
        HttpURLConnection c = open(path, params);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/octet-stream");
        c.setRequestProperty("filename", URLEncoder.encode(file.getName(), "UTF-8"));
        send(c, Files.readAllBytes(file.toPath()));
        return reply(c);
    }

    private static HttpURLConnection open(String path, String... params) throws IOException {
        StringBuilder url = new StringBuilder(BASE).append(path);
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(URLEncoder.encode(params[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        c.setConnectTimeout(2000);
        c.setReadTimeout(20000);
        return c;
    }

    private static void send(HttpURLConnection c, byte[] body) throws IOException {
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
    }

    private static Reply reply(HttpURLConnection c) throws IOException {
        int code = c.getResponseCode();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            c.disconnect();
        }
        return new Reply(code, c.getContentType(), out.toByteArray());
    }
}
