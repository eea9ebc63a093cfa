package com.zenrivio.clientlib;

import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.ProgressData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HttpURLConnection calls used by the cloud code: a body of bytes (one upload chunk) and a
 * url-encoded form (OAuth token exchange). Any status is returned with its body.
 */
public class HttpClient {
    private static final int TIME_OUT = 60000;
    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /** Sends bytes with the request's headers and token; method null means POST. */
    public HttpResponseData postPart(String method, HttpRequestData req, byte[] bytes, ProgressData progress) throws IOException {
        HttpURLConnection conn = open(method == null ? "POST" : method, req);
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(bytes);
        }
        return answer(conn);
    }

    /** Sends req.bytesBody (a multipart form the caller built, with its Content-Type header) in one request. */
    public HttpResponseData postByteForm(HttpRequestData req, ProgressData progress) throws IOException {
        return postPart(req.getMethod(), req, req.getBytesBody(), progress);
    }

    /** POSTs req.body as application/x-www-form-urlencoded. */
    public HttpResponseData postFromUrl(HttpRequestData req) throws IOException {
        HttpURLConnection conn = open("POST", req);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        byte[] body = req.getBody() == null ? new byte[0] : req.getBody().getBytes(StandardCharsets.UTF_8);
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        return answer(conn);
    }

    private HttpURLConnection open(String method, HttpRequestData req) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(req.getUrl()).openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        conn.setRequestMethod(method);
        if (req.getToken() != null)
            conn.setRequestProperty("Authorization", "Bearer " + req.getToken());
        if (req.getHeaders() != null) {
            for (Map.Entry<String, String> h : req.getHeaders().entrySet()) {
                // The length comes from the body itself.
                if (h.getValue() != null && !"Content-Length".equalsIgnoreCase(h.getKey()))
                    conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        return conn;
    }

    private HttpResponseData answer(HttpURLConnection conn) throws IOException {
        HttpResponseData data = new HttpResponseData();
        int code = conn.getResponseCode();
        data.setCode(code);
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (in != null) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0)
                    out.write(buf, 0, n);
            }
        } finally {
            if (in != null)
                in.close();
            conn.disconnect();
        }
        data.setBody(new String(out.toByteArray(), StandardCharsets.UTF_8));
        return data;
    }
}
