// Stand-in for NanoHTTPD (org.nanohttpd 2.3.1 plus the app's fork members): a small HTTP/1.1 server with the
// stock API the app calls, multipart uploads streamed to SavePathManager's path with progress, and chunked responses
// that report the bytes sent.
package fi.iki.elonen;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class NanoHTTPD {
    public static final int SOCKET_READ_TIMEOUT = 5000;
    public static final String MIME_PLAINTEXT = "text/plain";
    public static final String MIME_HTML = "text/html";
    /** Progress is reported each time this many more body bytes have gone through, and at the end. */
    private static final int PROGRESS_STEP = 256 * 1024;
    private static final Pattern DISPOSITION = Pattern.compile("\\b(name|filename)=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private final String hostname;
    private final int myPort;
    private volatile ServerSocket myServerSocket;
    private final List<Socket> connections = Collections.synchronizedList(new ArrayList<Socket>());

    public NanoHTTPD(int port) {
        this(null, port);
    }

    public NanoHTTPD(String hostname, int port) {
        this.hostname = hostname;
        this.myPort = port;
    }

    public enum Method {
        GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH;

        static Method lookup(String method) {
            for (Method m : values()) {
                if (m.name().equalsIgnoreCase(method)) return m;
            }
            return null;
        }
    }

    public interface IHTTPSession {
        Map<String, String> getHeaders();

        InputStream getInputStream();

        Method getMethod();

        /** A fresh copy holding the first value of each parameter. */
        Map<String, String> getParms();

        Map<String, List<String>> getParameters();

        String getQueryParameterString();

        String getUri();

        String getRemoteIpAddress();

        /** Reads the body: multipart parts to temporary files, form fields to the parameters, other bodies to files["postData"]. */
        void parseBody(Map<String, String> files) throws IOException;

        /**
         * As parseBody(files), but file parts (and application/octet-stream bodies, as files["file"]) are written to
         * the path SavePathManager resolves, which is also put into the parameters as "target". progress gets one
         * ProgressData again and again with currentSize/dSize updated; once its taskEnum is cancel the partial file is
         * deleted and CancellationException is thrown.
         */
        void parseBody(Map<String, String> files, IConsumer<ProgressData> progress) throws IOException;
    }

    /** Binds at once (so a busy port throws here), then accepts on a background thread, one thread per connection. */
    public void start() throws IOException {
        start(SOCKET_READ_TIMEOUT);
    }

    public void start(int timeout) throws IOException {
        start(timeout, true);
    }

    public void start(final int timeout, boolean daemon) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(hostname == null ? new InetSocketAddress(myPort) : new InetSocketAddress(hostname, myPort));
        myServerSocket = server;
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    if (timeout > 0) socket.setSoTimeout(timeout);
                    Thread worker = new Thread(() -> handle(socket), "NanoHttpd Request Processor");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed by stop(), or one failed accept
                }
            }
        }, "NanoHttpd Main Listener");
        acceptor.setDaemon(daemon);
        acceptor.start();
    }

    public void stop() {
        try {
            if (myServerSocket != null) myServerSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (connections) {
            for (Socket s : connections) safeClose(s);
        }
    }

    public final int getListeningPort() {
        return myServerSocket == null ? -1 : myServerSocket.getLocalPort();
    }

    /** The default answers 404; the app overrides it. */
    public Response serve(IHTTPSession session) {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }

    private void handle(Socket socket) {
        connections.add(socket);
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String ip = socket.getInetAddress() == null ? null : socket.getInetAddress().getHostAddress();
            while (new HTTPSession(in, out, ip).execute()) {
                // keep-alive: next request on the same connection
            }
        } catch (IOException ignored) {
            // client went away or idle timeout
        } finally {
            connections.remove(socket);
            safeClose(socket);
        }
    }

    static void safeClose(Object closeable) {
        try {
            if (closeable instanceof Socket) ((Socket) closeable).close();
            else if (closeable instanceof java.io.Closeable) ((java.io.Closeable) closeable).close();
        } catch (IOException ignored) {
        }
    }

    protected static String decodePercent(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return str;
        }
    }

    private static void decodeParms(String query, Map<String, List<String>> parms) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decodePercent(eq >= 0 ? pair.substring(0, eq) : pair).trim();
            String value = eq >= 0 ? decodePercent(pair.substring(eq + 1)) : "";
            addParm(parms, key, value);
        }
    }

    private static void addParm(Map<String, List<String>> parms, String key, String value) {
        List<String> list = parms.get(key);
        if (list == null) parms.put(key, list = new ArrayList<>());
        list.add(value);
    }

    protected class HTTPSession implements IHTTPSession {
        private final InputStream in;
        private final OutputStream out;
        private final String remoteIp;
        private Method method;
        private String uri;
        private String queryParameterString;
        private final Map<String, List<String>> parms = new HashMap<>();
        private final Map<String, String> headers = new HashMap<>();
        private final List<File> tempFiles = new ArrayList<>();
        private BodyStream body;

        HTTPSession(InputStream in, OutputStream out, String remoteIp) {
            this.in = in;
            this.out = out;
            this.remoteIp = remoteIp;
        }

        /** Handles one request; false when the connection must close. */
        boolean execute() throws IOException {
            String requestLine = readLine(in);
            if (requestLine == null) return false;
            String[] parts = requestLine.trim().split("\\s+");
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
            if (remoteIp != null) {
                headers.put("remote-addr", remoteIp);
                headers.put("http-client-ip", remoteIp);
            }
            String len = headers.get("content-length");
            body = new BodyStream(in, len == null ? 0 : Long.parseLong(len.trim()));
            method = parts.length >= 2 ? Method.lookup(parts[0]) : null;
            Response r;
            if (method == null) {
                r = newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "BAD REQUEST: Syntax error.");
                r.keepAlive = false;
            } else {
                String target = parts[1];
                int q = target.indexOf('?');
                if (q >= 0) {
                    queryParameterString = target.substring(q + 1);
                    decodeParms(queryParameterString, parms);
                    target = target.substring(0, q);
                }
                uri = decodePercent(target);
                boolean http10 = parts.length > 2 && "HTTP/1.0".equalsIgnoreCase(parts[2]);
                try {
                    r = serve(this);
                    if (r == null) r = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "SERVER INTERNAL ERROR: Serve() returned a null response.");
                } catch (RuntimeException e) {
                    r = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "SERVER INTERNAL ERROR: " + e);
                }
                if (http10 || "close".equalsIgnoreCase(headers.get("connection"))) r.keepAlive = false;
            }
            r.requestMethod = method;
            if (body.remaining > 0) r.keepAlive = false; // unread body left on the wire
            try {
                r.send(out);
            } finally {
                safeClose(r.data);
                for (File f : tempFiles) f.delete();
            }
            return r.keepAlive;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public InputStream getInputStream() {
            return in;
        }

        @Override
        public Method getMethod() {
            return method;
        }

        @Override
        public Map<String, String> getParms() {
            Map<String, String> result = new HashMap<>();
            for (Map.Entry<String, List<String>> e : parms.entrySet()) result.put(e.getKey(), e.getValue().get(0));
            return result;
        }

        @Override
        public Map<String, List<String>> getParameters() {
            return parms;
        }

        @Override
        public String getQueryParameterString() {
            return queryParameterString;
        }

        @Override
        public String getUri() {
            return uri;
        }

        @Override
        public String getRemoteIpAddress() {
            return remoteIp;
        }

        @Override
        public void parseBody(Map<String, String> files) throws IOException {
            parseBody(files, null);
        }

        @Override
        public void parseBody(Map<String, String> files, IConsumer<ProgressData> progress) throws IOException {
            if (progress != null) body.watch(progress);
            String contentType = headers.get("content-type");
            String type = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase(Locale.US);
            File current = null;
            try {
                if (type.equals("multipart/form-data")) {
                    Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
                    if (!m.find()) throw new IOException("BAD REQUEST: Content type is multipart/form-data but boundary missing.");
                    byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
                    PartReader reader = new PartReader(body);
                    if (!reader.copyUntil(delimiter, null)) return;
                    while ("\r\n".equals(reader.next2())) {
                        ByteArrayOutputStream head = new ByteArrayOutputStream();
                        if (!reader.copyUntil("\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head)) return;
                        String name = null, fileName = null;
                        Matcher d = DISPOSITION.matcher(head.toString("UTF-8"));
                        while (d.find()) {
                            if ("name".equalsIgnoreCase(d.group(1))) name = d.group(2);
                            else fileName = d.group(2);
                        }
                        if (fileName == null) {
                            ByteArrayOutputStream value = new ByteArrayOutputStream();
                            reader.copyUntil(delimiter, value);
                            if (name != null) addParm(parms, name, value.toString("UTF-8"));
                            continue;
                        }
                        current = saveFile(progress != null, fileName);
                        try (OutputStream fo = new BufferedOutputStream(new FileOutputStream(current))) {
                            reader.copyUntil(delimiter, fo);
                        }
                        if (name != null) {
                            files.put(name, current.getPath());
                            addParm(parms, name, fileName);
                        }
                        current = null;
                    }
                    readAll(); // epilogue
                } else if (type.equals("application/x-www-form-urlencoded")) {
                    decodeParms(new String(readAll(), StandardCharsets.UTF_8).trim(), parms);
                } else if (progress != null && type.equals("application/octet-stream")) {
                    current = saveFile(true, null);
                    try (OutputStream fo = new BufferedOutputStream(new FileOutputStream(current))) {
                        byte[] buf = new byte[64 * 1024];
                        for (int n; (n = body.read(buf, 0, buf.length)) > 0; ) fo.write(buf, 0, n);
                    }
                    files.put("file", current.getPath());
                    current = null;
                } else if (body.remaining > 0) {
                    files.put("postData", new String(readAll(), StandardCharsets.UTF_8));
                }
            } catch (CancellationException e) {
                if (current != null) current.delete();
                throw e;
            }
        }

        /** The SavePathManager path (also set as "target") when asked and registered, else a temporary file. */
        private File saveFile(boolean useSavePath, String partFileName) throws IOException {
            String path = null;
            if (useSavePath) {
                Map<String, String> map = new HashMap<>(headers);
                map.putAll(getParms());
                if (partFileName != null && !map.containsKey("filename")) map.put("filename", partFileName);
                map.put("uri", uri);
                path = SavePathManager.getInstance().resolve(map);
            }
            if (path == null) {
                File tmp = File.createTempFile("NanoHTTPD-", "");
                tempFiles.add(tmp);
                return tmp;
            }
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            parms.remove("target");
            addParm(parms, "target", path);
            return file;
        }

        private byte[] readAll() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = body.read(buf, 0, buf.length)) > 0; ) bytes.write(buf, 0, n);
            return bytes.toByteArray();
        }
    }

    /** Reads a CRLF (or LF) terminated header line as ISO-8859-1; null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') sb.append((char) c);
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    /** The request body: at most Content-Length bytes, optionally reporting progress and honouring cancel. */
    private static final class BodyStream extends InputStream {
        private final InputStream in;
        private final long length;
        long remaining;
        private IConsumer<ProgressData> progress;
        private ProgressData data;
        private long unreported;

        BodyStream(InputStream in, long length) {
            this.in = in;
            this.length = length;
            this.remaining = length;
        }

        void watch(IConsumer<ProgressData> progress) {
            this.progress = progress;
            data = new ProgressData();
            data.setType(ProgressDataType.receive);
            data.setTaskEnum(TaskEnum.running);
            data.setContentLength(length);
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (remaining <= 0) return -1;
            int n = in.read(b, off, (int) Math.min(len, remaining));
            if (n < 0) throw new IOException("connection closed before the body ended");
            remaining -= n;
            unreported += n;
            if (progress != null && (unreported >= PROGRESS_STEP || remaining == 0)) {
                data.setdSize(unreported);
                data.setCurrentSize(length - remaining);
                unreported = 0;
                progress.accept(data);
                if (data.getTaskEnum() == TaskEnum.cancel) throw new CancellationException("upload cancelled");
            }
            return n;
        }
    }

    /** Scans a multipart body for delimiters, copying what lies between them to a sink. */
    private static final class PartReader {
        private final InputStream in;
        private final byte[] buf = new byte[64 * 1024];
        private int pos, lim;

        PartReader(InputStream in) {
            this.in = in;
            buf[0] = '\r'; // so the first "--boundary" matches the same "\r\n--boundary" delimiter
            buf[1] = '\n';
            lim = 2;
        }

        /** Copies bytes up to the delimiter into out (null = skip) and steps over it; false at end of body. */
        boolean copyUntil(byte[] delimiter, OutputStream out) throws IOException {
            while (true) {
                int i = indexOf(delimiter);
                if (i >= 0) {
                    if (out != null) out.write(buf, pos, i - pos);
                    pos = i + delimiter.length;
                    return true;
                }
                int flush = Math.max(0, lim - pos - (delimiter.length - 1));
                if (out != null) out.write(buf, pos, flush);
                pos += flush;
                if (!fill()) {
                    if (out != null) out.write(buf, pos, lim - pos);
                    pos = lim;
                    return false;
                }
            }
        }

        /** The two bytes after a delimiter: "\r\n" before a part, "--" after the last. */
        String next2() throws IOException {
            while (lim - pos < 2) {
                if (!fill()) return "";
            }
            pos += 2;
            return new String(buf, pos - 2, 2, StandardCharsets.ISO_8859_1);
        }

        private boolean fill() throws IOException {
            System.arraycopy(buf, pos, buf, 0, lim - pos);
            lim -= pos;
            pos = 0;
            int n = in.read(buf, lim, buf.length - lim);
            if (n <= 0) return false;
            lim += n;
            return true;
        }

        private int indexOf(byte[] d) {
            outer:
            for (int i = pos; i <= lim - d.length; i++) {
                for (int j = 0; j < d.length; j++) {
                    if (buf[i + j] != d[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }

    public static Response newFixedLengthResponse(String msg) {
        return newFixedLengthResponse(Response.Status.OK, MIME_HTML, msg);
    }

    public static Response newFixedLengthResponse(Response.IStatus status, String mimeType, String txt) {
        byte[] bytes = txt == null ? new byte[0] : txt.getBytes(StandardCharsets.UTF_8);
        if (mimeType != null && !mimeType.toLowerCase(Locale.US).contains("charset")) mimeType += "; charset=UTF-8";
        return newFixedLengthResponse(status, mimeType, new java.io.ByteArrayInputStream(bytes), bytes.length);
    }

    public static Response newFixedLengthResponse(Response.IStatus status, String mimeType, InputStream data, long totalBytes) {
        return new Response(status, mimeType, data, totalBytes);
    }

    public static Response newChunkedResponse(Response.IStatus status, String mimeType, InputStream data) {
        return newChunkedResponse(status, mimeType, data, null, null);
    }

    /**
     * Chunked response that, after each chunk, sets progressData's dSize to the chunk's size and passes it to
     * rspProgress (either may be null). Sending stops once progressData's taskEnum is cancel; once all of data
     * is sent, progressData is passed on once more as succeed.
     */
    public static Response newChunkedResponse(Response.IStatus status, String mimeType, InputStream data,
                                              IConsumer<ProgressData> rspProgress, ProgressData progressData) {
        Response r = new Response(status, mimeType, data, -1);
        r.chunkedTransfer = true;
        r.rspProgress = rspProgress;
        r.progressData = progressData;
        return r;
    }

    public static class Response {
        public interface IStatus {
            /** The status line text, e.g. "200 OK". */
            String getDescription();

            int getRequestStatus();
        }

        public enum Status implements IStatus {
            SWITCH_PROTOCOL(101, "Switching Protocols"), OK(200, "OK"), CREATED(201, "Created"), NO_CONTENT(204, "No Content"),
            PARTIAL_CONTENT(206, "Partial Content"), REDIRECT(301, "Moved Permanently"), NOT_MODIFIED(304, "Not Modified"),
            BAD_REQUEST(400, "Bad Request"), UNAUTHORIZED(401, "Unauthorized"), FORBIDDEN(403, "Forbidden"), NOT_FOUND(404, "Not Found"),
            METHOD_NOT_ALLOWED(405, "Method Not Allowed"), CONFLICT(409, "Conflict"), RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable"),
            INTERNAL_ERROR(500, "Internal Server Error"), NOT_IMPLEMENTED(501, "Not Implemented"), SERVICE_UNAVAILABLE(503, "Service Unavailable");

            private final int requestStatus;
            private final String description;

            Status(int requestStatus, String description) {
                this.requestStatus = requestStatus;
                this.description = description;
            }

            @Override
            public String getDescription() {
                return requestStatus + " " + description;
            }

            @Override
            public int getRequestStatus() {
                return requestStatus;
            }
        }

        private IStatus status;
        private String mimeType;
        private InputStream data;
        private final long contentLength;
        private final Map<String, String> header = new LinkedHashMap<>();
        private boolean chunkedTransfer;
        private boolean keepAlive = true;
        private Method requestMethod;
        private IConsumer<ProgressData> rspProgress;
        private ProgressData progressData;

        protected Response(IStatus status, String mimeType, InputStream data, long totalBytes) {
            this.status = status;
            this.mimeType = mimeType;
            this.data = data;
            this.contentLength = data == null ? 0 : totalBytes;
        }

        public void addHeader(String name, String value) {
            header.put(name, value);
        }

        public String getHeader(String name) {
            for (Map.Entry<String, String> e : header.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }

        public IStatus getStatus() {
            return status;
        }

        public String getMimeType() {
            return mimeType;
        }

        public InputStream getData() {
            return data;
        }

        public void setChunkedTransfer(boolean chunkedTransfer) {
            this.chunkedTransfer = chunkedTransfer;
        }

        /**
         * Writes status line, headers and body. A chunked response whose Content-Length header the app set itself
         * (the Range path of FileOperation.play) is sent plain instead, as the two must not be combined.
         */
        protected void send(OutputStream outputStream) throws IOException {
            SimpleDateFormat gmt = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            boolean upgrade = status.getRequestStatus() == 101;
            if (upgrade) keepAlive = false; // the connection now belongs to the websocket
            boolean lengthByApp = getHeader("content-length") != null;
            boolean chunked = chunkedTransfer && !lengthByApp;
            StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status.getDescription()).append(" \r\n");
            if (mimeType != null) sb.append("Content-Type: ").append(mimeType).append("\r\n");
            if (getHeader("date") == null) sb.append("Date: ").append(gmt.format(new Date())).append("\r\n");
            for (Map.Entry<String, String> e : header.entrySet()) sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            if (getHeader("connection") == null) sb.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n");
            if (chunked) {
                if (requestMethod != Method.HEAD) sb.append("Transfer-Encoding: chunked\r\n");
            } else if (!upgrade && !lengthByApp) {
                sb.append("Content-Length: ").append(contentLength).append("\r\n");
            }
            sb.append("\r\n");
            outputStream.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            if (requestMethod != Method.HEAD && data != null) {
                byte[] buf = new byte[64 * 1024];
                long left = chunkedTransfer ? Long.MAX_VALUE : contentLength;
                int n;
                while (left > 0 && (n = data.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                    if (chunked) outputStream.write((Integer.toHexString(n) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    outputStream.write(buf, 0, n);
                    if (chunked) outputStream.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    left -= n;
                    if (rspProgress != null && progressData != null) {
                        progressData.setdSize(n);
                        rspProgress.accept(progressData);
                        if (progressData.getTaskEnum() == TaskEnum.cancel) throw new IOException("download cancelled");
                    }
                }
                if (chunked) outputStream.write("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                outputStream.flush();
                if (rspProgress != null && progressData != null) {
                    progressData.setdSize(0);
                    progressData.setTaskEnum(TaskEnum.succeed);
                    rspProgress.accept(progressData);
                }
            }
            outputStream.flush();
        }
    }
}
