package com.zenrivio.anydroid.model.media;

import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.zenrivio.anydroid.daemonservice.ServerService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import logging.ServiceStartNotifier;

/**
 * The phone as the routes' tests need it: the media store (FakeMediaProvider), files on external
 * storage, and the app's HTTP server started as ServerService starts it (port 9066), which the tests
 * call as a desktop or browser client does.
 */
public class PhoneServer extends ExternalResource {
    public FakeMediaProvider media;
    private ServiceController<ServerService> service;

    @Override
    protected void before() throws Exception {
        media = Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Other runs on this machine may hold the app's port for a while: start again until this
        // server is the one listening (it logs that it started only once it holds the port).
        for (int attempt = 0; attempt < 10; attempt++) {
            for (int i = 0; i < 300 && !portFree(); i++) {
                Thread.sleep(100);
            }
            service = Robolectric.buildService(ServerService.class).create();
            for (int i = 0; i < 50; i++) {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ServiceStartNotifier.class.getName())) {
                    if (item.msg.equals("http service started")) return;
                }
                Thread.sleep(100);
            }
            service.destroy();
        }
        throw new IllegalStateException("the HTTP server did not start");
    }

    private static boolean portFree() {
        try (ServerSocket socket = new ServerSocket()) {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress("127.0.0.1", 9066));
            return true;
        } catch (IOException busy) {
            return false;
        }
    }

    @Override
    protected void after() {
        service.destroy();
        media.shutdown();
    }

    /** n bytes counting up from 0. */
    public static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) i;
        return b;
    }

    /** A small PNG image of one colour. */
    public static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The entries of a zip by name. */
    public static Map<String, byte[]> unzip(byte[] zip) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                entries.put(e.getName(), out.toByteArray());
            }
        }
        return entries;
    }

    /** A file with the given bytes below external storage (folders are made). */
    public static File file(String relativePath, byte[] content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    public static File file(String relativePath, String content) throws IOException {
        return file(relativePath, content.getBytes(StandardCharsets.UTF_8));
    }

    /** The answer of a request: status, its headers through the connection, and the body. */
    public static class Reply {
        public final int code;
        public final HttpURLConnection connection;
        public final byte[] body;

        Reply(int code, HttpURLConnection connection, byte[] body) {
            this.code = code;
            this.connection = connection;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return connection.getHeaderField(name);
        }
    }

    /** Sends a request to the running server; headers are name, value pairs. */
    public static Reply send(String method, String pathAndQuery, byte[] body, String... headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9066" + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(2000);
        c.setReadTimeout(10000);
        // No connection outlives the request, so none is left for the next test's server.
        c.setRequestProperty("Connection", "close");
        for (int i = 0; i + 1 < headers.length; i += 2) {
            c.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int code = c.getResponseCode();
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream i = in) {
                byte[] buf = new byte[8192];
                for (int n; (n = i.read(buf)) > 0; ) bytes.write(buf, 0, n);
            }
        }
        return new Reply(code, c, bytes.toByteArray());
    }

    public static Reply get(String pathAndQuery, String... headers) throws IOException {
        return send("GET", pathAndQuery, null, headers);
    }

    /** POSTs JSON as the clients do. */
    public static Reply post(String path, String json) throws IOException {
        return send("POST", path, json.getBytes(StandardCharsets.UTF_8), "Content-Type", "application/json");
    }

    /** Uploads a file as the desktop client does: the body is the file, its name in the filename header. */
    public static Reply upload(String pathAndQuery, String fileName, byte[] content, String... headers) throws IOException {
        String[] all = new String[headers.length + 4];
        all[0] = "Content-Type";
        all[1] = "application/octet-stream";
        all[2] = "filename";
        all[3] = fileName;
        System.arraycopy(headers, 0, all, 4, headers.length);
        return send("POST", pathAndQuery, content, all);
    }
}
