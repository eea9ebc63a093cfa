// Stand-in for the cloud drives' APIs (Dropbox API v2, Google Drive API v3 with resumable uploads, pCloud, Box 2.0 with upload sessions, Microsoft Graph (OneDrive), the iCloud Drive classes' path wire, and an OAuth token endpoint): a loopback HTTP server over the
// NanoHTTPD stand-in that keeps each account's files in its own folder on this machine and does the real file work.
// Signing in is not rebuilt: /oauth2/token grants a token at once for any code (the code names the account).
package misavik.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

public class CloudDriveStandIn extends NanoHTTPD {
    private final File root;
    /** access token -> {account, expiry ms}. */
    private final Map<String, Object[]> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, File> sessions = new ConcurrentHashMap<>();
    /** Lifetime of an access token. */
    public long tokenLifetimeMs = 4 * 3600 * 1000L;
    /** Entries per list_folder page. */
    public int pageSize = 100;

    public CloudDriveStandIn(File root) {
        super("127.0.0.1", 0);
        this.root = root;
    }

    public String base() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** The folder that holds an account's files. */
    public File accountDir(String account) {
        File dir = new File(root, account);
        dir.mkdirs();
        return dir;
    }

    /** Ends every access token of the account now (as a drive does when a token's time is up). */
    public void expireTokens() {
        for (Object[] t : tokens.values()) t[1] = 0L;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            byte[] body = readBody(session);
            String uri = session.getUri();
            if (uri.equals("/oauth2/token")) return token(new String(body, StandardCharsets.UTF_8));
            if (uri.startsWith("/graph-upload/")) return graphUpload(session, uri.substring("/graph-upload/".length()), body);
            if (uri.startsWith("/pcloud/dl/")) return pcloudLink(uri.substring("/pcloud/dl/".length()));
            boolean drive = uri.startsWith("/drive/v3/") || uri.startsWith("/upload/drive/v3/") || uri.startsWith("/upload-session/");
            boolean pcloud = uri.startsWith("/pcloud/");
            boolean box = uri.startsWith("/box/2.0/") || uri.startsWith("/box-upload/2.0/");
            boolean graph = uri.startsWith("/graph/v1.0/");
            // iCloud Drive (no public API): its classes use the Dropbox-shaped wire under /icloud/2.
            if (uri.startsWith("/icloud/2/")) uri = "/dropbox/2/" + uri.substring("/icloud/2/".length());
            if (!uri.startsWith("/dropbox/2/") && !drive && !pcloud && !box && !graph) return error(Response.Status.NOT_FOUND, "no route");
            String auth = session.getHeaders().get("authorization");
            if (session.getParms().get("access_token") != null) auth = "Bearer " + session.getParms().get("access_token");
            Object[] t = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
            if (t == null) return error(Response.Status.UNAUTHORIZED, "invalid_access_token");
            if ((Long) t[1] < System.currentTimeMillis()) return error(Response.Status.UNAUTHORIZED, "expired_access_token");
            String account = (String) t[0];
            if (drive) return googleDrive(session, account, body);
            if (pcloud) return pcloud(session, account, body);
            if (box) return box(session, account, body);
            if (graph) return graph(session, account, body);
            String apiArg = session.getHeaders().get("dropbox-api-arg");
            JsonObject arg = apiArg != null ? JsonParser.parseString(apiArg).getAsJsonObject()
                    : body.length > 0 ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
            return dropbox(uri.substring("/dropbox/2".length()), account, arg, body);
        } catch (Exception e) {
            return error(Response.Status.INTERNAL_ERROR, String.valueOf(e));
        }
    }

    private Response token(String form) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String kv : form.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) p.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        String account;
        String refresh;
        if ("refresh_token".equals(p.get("grant_type"))) {
            account = refreshTokens.get(String.valueOf(p.get("refresh_token")));
            if (account == null) return error(Response.Status.BAD_REQUEST, "invalid_grant");
            refresh = p.get("refresh_token");
        } else {
            account = p.get("code");
            if (account == null || account.isEmpty()) return error(Response.Status.BAD_REQUEST, "invalid_request");
            refresh = "rt-" + UUID.randomUUID();
            refreshTokens.put(refresh, account);
        }
        String access = "at-" + UUID.randomUUID();
        tokens.put(access, new Object[]{account, System.currentTimeMillis() + tokenLifetimeMs});
        accountDir(account);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", tokenLifetimeMs / 1000);
        return json(o);
    }

    private Response dropbox(String op, String account, JsonObject arg, byte[] body) throws IOException {
        File home = accountDir(account);
        switch (op) {
            case "/users/get_current_account": {
                JsonObject o = new JsonObject();
                o.addProperty("account_id", "dbid:" + account);
                o.addProperty("email", account + "@example.com");
                JsonObject name = new JsonObject();
                name.addProperty("display_name", account);
                o.add("name", name);
                return json(o);
            }
            case "/files/list_folder":
                return listPage(home, arg.get("path").getAsString(), 0);
            case "/files/list_folder/continue": {
                String[] c = arg.get("cursor").getAsString().split("\\|", 2);
                return listPage(home, c[1], Integer.parseInt(c[0]));
            }
            case "/files/get_metadata": {
                File f = file(home, arg.get("path").getAsString());
                return f.exists() ? json(meta(home, f)) : error(Response.Status.CONFLICT, "path/not_found/");
            }
            case "/files/create_folder_v2": {
                File f = file(home, arg.get("path").getAsString());
                if (f.exists()) return error(Response.Status.CONFLICT, "path/conflict/folder/");
                if (!f.getParentFile().isDirectory() || !f.mkdir()) return error(Response.Status.CONFLICT, "path/not_found/");
                return wrapped(home, f);
            }
            case "/files/delete_v2": {
                File f = file(home, arg.get("path").getAsString());
                if (!f.exists() || f.equals(home)) return error(Response.Status.CONFLICT, "path_lookup/not_found/");
                JsonObject o = new JsonObject();
                o.add("metadata", meta(home, f));
                deleteAll(f);
                return json(o);
            }
            case "/files/move_v2": {
                File from = file(home, arg.get("from_path").getAsString());
                File to = file(home, arg.get("to_path").getAsString());
                if (!from.exists()) return error(Response.Status.CONFLICT, "from_lookup/not_found/");
                if (to.exists()) return error(Response.Status.CONFLICT, "to/conflict/");
                if (!to.getParentFile().isDirectory() || !from.renameTo(to)) return error(Response.Status.CONFLICT, "to/not_found/");
                return wrapped(home, to);
            }
            case "/files/download": {
                File f = file(home, arg.get("path").getAsString());
                if (!f.isFile()) return error(Response.Status.CONFLICT, "path/not_found/");
                Response r = newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(f), f.length());
                r.addHeader("Dropbox-API-Result", meta(home, f).toString());
                return r;
            }
            case "/files/upload":
                return commit(home, arg, body, null);
            case "/files/upload_session/start": {
                File part = File.createTempFile("session", ".part", root);
                write(part, body, false);
                String id = UUID.randomUUID().toString();
                sessions.put(id, part);
                JsonObject o = new JsonObject();
                o.addProperty("session_id", id);
                return json(o);
            }
            case "/files/upload_session/append_v2": {
                File part = session(arg.getAsJsonObject("cursor"));
                if (part == null) return error(Response.Status.CONFLICT, "lookup_failed/incorrect_offset/");
                write(part, body, true);
                return json(new JsonObject());
            }
            case "/files/upload_session/finish": {
                File part = session(arg.getAsJsonObject("cursor"));
                if (part == null) return error(Response.Status.CONFLICT, "lookup_failed/incorrect_offset/");
                write(part, body, true);
                sessions.remove(arg.getAsJsonObject("cursor").get("session_id").getAsString());
                return commit(home, arg.getAsJsonObject("commit"), null, part);
            }
            default:
                return error(Response.Status.BAD_REQUEST, "unknown endpoint " + op);
        }
    }

    // ---- Google Drive v3: a file's id is its path under the account folder, base64url; the root is "root".

    private String gid(File home, File f) {
        if (f.equals(home)) return "root";
        String rel = home.toURI().relativize(f.toURI()).getPath();
        if (rel.endsWith("/")) rel = rel.substring(0, rel.length() - 1);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(rel.getBytes(StandardCharsets.UTF_8));
    }

    private static File gfile(File home, String id) {
        if (id.equals("root")) return home;
        String rel = new String(java.util.Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
        if (rel.contains("..")) throw new IllegalArgumentException("bad id");
        return new File(home, rel);
    }

    private JsonObject gmeta(File home, File f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", gid(home, f));
        o.addProperty("name", f.getName());
        o.addProperty("mimeType", f.isDirectory() ? "application/vnd.google-apps.folder" : "application/octet-stream");
        JsonArray parents = new JsonArray();
        parents.add(gid(home, f.getParentFile()));
        o.add("parents", parents);
        if (f.isFile()) o.addProperty("size", String.valueOf(f.length()));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        o.addProperty("createdTime", fmt.format(new Date(f.lastModified())));
        return o;
    }

    /** Resumable upload sessions: id -> {target file, bytes so far}. */
    private final Map<String, Object[]> driveUploads = new ConcurrentHashMap<>();

    private Response googleDrive(IHTTPSession session, String account, byte[] body) throws IOException {
        File home = accountDir(account);
        String uri = session.getUri();
        Map<String, String> q = session.getParms();
        String method = session.getHeaders().containsKey("x-http-method-override")
                ? session.getHeaders().get("x-http-method-override") : session.getMethod().name();
        JsonObject json = body.length > 0 && !uri.startsWith("/upload-session/")
                ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        if (uri.equals("/drive/v3/about")) {
            JsonObject user = new JsonObject();
            user.addProperty("displayName", account);
            user.addProperty("emailAddress", account + "@example.com");
            JsonObject o = new JsonObject();
            o.add("user", user);
            return json(o);
        }
        if (uri.equals("/upload/drive/v3/files")) {
            File dir = gfile(home, json.getAsJsonArray("parents").get(0).getAsString());
            if (!dir.isDirectory()) return error(Response.Status.NOT_FOUND, "parent not found");
            String id = UUID.randomUUID().toString();
            File part = File.createTempFile("upload", ".part", root);
            driveUploads.put(id, new Object[]{new File(dir, json.get("name").getAsString()), part});
            Response r = newFixedLengthResponse(Response.Status.OK, "application/json", "");
            r.addHeader("Location", base() + "/upload-session/" + id);
            return r;
        }
        if (uri.startsWith("/upload-session/")) {
            Object[] up = driveUploads.get(uri.substring("/upload-session/".length()));
            if (up == null) return error(Response.Status.NOT_FOUND, "no session");
            File part = (File) up[1];
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)")
                    .matcher(String.valueOf(session.getHeaders().get("content-range")));
            if (!m.matches()) return error(Response.Status.BAD_REQUEST, "content-range");
            long from = Long.parseLong(m.group(1)), to = Long.parseLong(m.group(2)), total = Long.parseLong(m.group(3));
            if (from != part.length() || to - from + 1 != body.length) return error(Response.Status.BAD_REQUEST, "range does not follow");
            write(part, body, true);
            if (part.length() < total) {
                Response r = newFixedLengthResponse(new Response.IStatus() {
                    public String getDescription() { return "308 Resume Incomplete"; }
                    public int getRequestStatus() { return 308; }
                }, "text/plain", "");
                r.addHeader("Range", "bytes=0-" + (part.length() - 1));
                return r;
            }
            driveUploads.remove(uri.substring("/upload-session/".length()));
            File target = (File) up[0];
            if (!part.renameTo(target)) return error(Response.Status.INTERNAL_ERROR, "commit failed");
            return json(gmeta(home, target));
        }
        if (uri.equals("/drive/v3/files") && method.equals("GET")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("'([^']+)' in parents").matcher(String.valueOf(q.get("q")));
            if (!m.find()) return error(Response.Status.BAD_REQUEST, "q");
            File dir = gfile(home, m.group(1));
            if (!dir.isDirectory()) return error(Response.Status.NOT_FOUND, "not found");
            File[] kids = dir.listFiles();
            Arrays.sort(kids, Comparator.comparing(File::getName));
            int start = q.get("pageToken") == null ? 0 : Integer.parseInt(q.get("pageToken"));
            int size = q.get("pageSize") == null ? pageSize : Math.min(pageSize, Integer.parseInt(q.get("pageSize")));
            int end = Math.min(kids.length, start + size);
            JsonArray files = new JsonArray();
            for (int i = start; i < end; i++) files.add(gmeta(home, kids[i]));
            JsonObject o = new JsonObject();
            o.add("files", files);
            if (end < kids.length) o.addProperty("nextPageToken", String.valueOf(end));
            return json(o);
        }
        if (uri.equals("/drive/v3/files") && method.equals("POST")) {
            File dir = gfile(home, json.getAsJsonArray("parents").get(0).getAsString());
            File f = new File(dir, json.get("name").getAsString());
            if (!dir.isDirectory() || !f.mkdir()) return error(Response.Status.BAD_REQUEST, "cannot create");
            return json(gmeta(home, f));
        }
        if (uri.startsWith("/drive/v3/files/")) {
            File f = gfile(home, uri.substring("/drive/v3/files/".length()));
            if (!f.exists()) return error(Response.Status.NOT_FOUND, "File not found");
            switch (method) {
                case "GET":
                    if ("media".equals(q.get("alt")))
                        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(f), f.length());
                    return json(gmeta(home, f));
                case "DELETE":
                    deleteAll(f);
                    return newFixedLengthResponse(Response.Status.NO_CONTENT, "application/json", "");
                case "PATCH": {
                    File dir = f.getParentFile();
                    if (q.get("addParents") != null) {
                        if (q.get("removeParents") != null && !gfile(home, q.get("removeParents")).equals(dir))
                            return error(Response.Status.BAD_REQUEST, "not a parent");
                        dir = gfile(home, q.get("addParents"));
                    }
                    File to = new File(dir, json.has("name") ? json.get("name").getAsString() : f.getName());
                    if (!to.equals(f) && (to.exists() || !f.renameTo(to))) return error(Response.Status.BAD_REQUEST, "cannot update");
                    return json(gmeta(home, to));
                }
            }
        }
        return error(Response.Status.BAD_REQUEST, "unknown call " + method + " " + uri);
    }

    // ---- pCloud: HTTP 200 with "result" 0, or an error number; ids "d<x>" / "f<x>" with x the base64url path.

    private static final Response.IStatus PRECONDITION_FAILED = new Response.IStatus() {
        public String getDescription() { return "412 Precondition Failed"; }
        public int getRequestStatus() { return 412; }
    };

    private final Map<String, File> pcloudLinks = new ConcurrentHashMap<>();

    private JsonObject pmeta(File home, File f) {
        JsonObject o = new JsonObject();
        String x = gid(home, f);
        String id = f.equals(home) ? "0" : x;
        o.addProperty("id", (f.isDirectory() ? "d" : "f") + id);
        if (f.isDirectory()) o.addProperty("folderid", id);
        else o.addProperty("fileid", id);
        o.addProperty("name", f.equals(home) ? "/" : f.getName());
        o.addProperty("isfolder", f.isDirectory());
        o.addProperty("parentfolderid", f.equals(home) ? "0" : f.getParentFile().equals(home) ? "0" : gid(home, f.getParentFile()));
        if (f.isFile()) o.addProperty("size", f.length());
        o.addProperty("created", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(f.lastModified())));
        return o;
    }

    private static File pfile(File home, String id) {
        return id == null || id.equals("0") ? home : gfile(home, id);
    }

    private static Response presult(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        o.addProperty("error", error);
        return json(o);
    }

    private Response pok(JsonObject o) {
        o.addProperty("result", 0);
        return json(o);
    }

    private Response pcloudLink(String code) {
        File f = pcloudLinks.remove(code);
        if (f == null || !f.isFile()) return error(Response.Status.NOT_FOUND, "link");
        try {
            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(f), f.length());
        } catch (IOException e) {
            return error(Response.Status.INTERNAL_ERROR, String.valueOf(e));
        }
    }

    private Response pcloud(IHTTPSession session, String account, byte[] body) throws IOException {
        File home = accountDir(account);
        Map<String, String> q = session.getParms();
        String op = session.getUri().substring("/pcloud/".length());
        JsonObject o = new JsonObject();
        switch (op) {
            case "userinfo":
                o.addProperty("email", account + "@example.com");
                o.addProperty("userid", account.hashCode());
                return pok(o);
            case "listfolder": {
                File dir = pfile(home, q.get("folderid"));
                if (!dir.isDirectory()) return presult(2005, "Directory does not exist.");
                JsonObject m = pmeta(home, dir);
                JsonArray contents = new JsonArray();
                File[] kids = dir.listFiles();
                Arrays.sort(kids, Comparator.comparing(File::getName));
                for (File k : kids) contents.add(pmeta(home, k));
                m.add("contents", contents);
                o.add("metadata", m);
                return pok(o);
            }
            case "stat": {
                File f = pfile(home, q.get("fileid"));
                if (!f.isFile()) return presult(2009, "File not found.");
                o.add("metadata", pmeta(home, f));
                return pok(o);
            }
            case "createfolder": {
                File dir = pfile(home, q.get("folderid"));
                File f = new File(dir, q.get("name"));
                if (f.exists()) return presult(2004, "File or folder alredy exists.");
                if (!dir.isDirectory() || !f.mkdir()) return presult(2005, "Directory does not exist.");
                o.add("metadata", pmeta(home, f));
                return pok(o);
            }
            case "renamefile":
            case "renamefolder": {
                boolean folder = op.equals("renamefolder");
                File f = pfile(home, q.get(folder ? "folderid" : "fileid"));
                if (!f.exists() || f.isDirectory() != folder) return presult(folder ? 2005 : 2009, "not found");
                File dir = q.get("tofolderid") != null ? pfile(home, q.get("tofolderid")) : f.getParentFile();
                File to = new File(dir, q.get("toname") != null ? q.get("toname") : f.getName());
                if (to.exists() || !f.renameTo(to)) return presult(2004, "File or folder alredy exists.");
                o.add("metadata", pmeta(home, to));
                return pok(o);
            }
            case "deletefile":
            case "deletefolderrecursive": {
                boolean folder = op.equals("deletefolderrecursive");
                File f = pfile(home, q.get(folder ? "folderid" : "fileid"));
                if (!f.exists() || f.equals(home) || f.isDirectory() != folder) return presult(folder ? 2005 : 2009, "not found");
                deleteAll(f);
                return pok(o);
            }
            case "getfilelink": {
                File f = pfile(home, q.get("fileid"));
                if (!f.isFile()) return presult(2009, "File not found.");
                String code = UUID.randomUUID().toString();
                pcloudLinks.put(code, f);
                JsonArray hosts = new JsonArray();
                hosts.add(base());
                o.add("hosts", hosts);
                o.addProperty("path", "/pcloud/dl/" + code);
                return pok(o);
            }
            case "uploadfile": {
                String type = String.valueOf(session.getHeaders().get("content-type"));
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
                if (!m.find()) return presult(1000, "multipart");
                String text = new String(body, StandardCharsets.ISO_8859_1);
                String delim = "--" + m.group(1);
                String folderId = null;
                File saved = null;
                for (String part : text.split(java.util.regex.Pattern.quote(delim))) {
                    int headEnd = part.indexOf("\r\n\r\n");
                    if (headEnd < 0) continue;
                    String head = part.substring(0, headEnd);
                    String content = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                    java.util.regex.Matcher fn = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                    if (fn.find()) {
                        File dir = pfile(home, folderId);
                        if (!dir.isDirectory()) return presult(2005, "Directory does not exist.");
                        saved = new File(dir, new String(fn.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                        write(saved, content.getBytes(StandardCharsets.ISO_8859_1), false);
                    } else if (head.contains("name=\"folderid\"")) {
                        folderId = content;
                    }
                }
                if (saved == null) return presult(1000, "no file");
                JsonArray metas = new JsonArray();
                metas.add(pmeta(home, saved));
                o.add("metadata", metas);
                return pok(o);
            }
            default:
                return presult(1000, "unknown method " + op);
        }
    }

    // ---- Box 2.0: ids are base64url paths, the root folder is "0"; upload sessions check each part's Digest.

    /** Part size Box gives to upload sessions. */
    public int boxPartSize = 8 * 1024 * 1024;
    /** Box session id -> {target file, part file, total size}. */
    private final Map<String, Object[]> boxSessions = new ConcurrentHashMap<>();

    private String bid(File home, File f) {
        return f.equals(home) ? "0" : gid(home, f);
    }

    private static File bfile(File home, String id) {
        return "0".equals(id) ? home : gfile(home, id);
    }

    private JsonObject bmeta(File home, File f) {
        JsonObject o = new JsonObject();
        o.addProperty("type", f.isDirectory() ? "folder" : "file");
        o.addProperty("id", bid(home, f));
        o.addProperty("name", f.equals(home) ? "All Files" : f.getName());
        if (!f.equals(home)) {
            JsonObject parent = new JsonObject();
            parent.addProperty("id", bid(home, f.getParentFile()));
            o.add("parent", parent);
        }
        o.addProperty("size", f.isFile() ? f.length() : 0);
        return o;
    }

    private static String sha1b64(byte[] data) {
        try {
            return java.util.Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-1").digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Response box(IHTTPSession session, String account, byte[] body) throws IOException {
        File home = accountDir(account);
        String uri = session.getUri();
        String method = session.getMethod().name();
        Map<String, String> q = session.getParms();
        String type = String.valueOf(session.getHeaders().get("content-type"));
        JsonObject json = type.startsWith("application/json") && body.length > 0
                ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        if (uri.equals("/box/2.0/users/me")) {
            JsonObject o = new JsonObject();
            o.addProperty("login", account + "@example.com");
            o.addProperty("name", account);
            return json(o);
        }
        if (uri.equals("/box-upload/2.0/files/content")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!m.find()) return error(Response.Status.BAD_REQUEST, "multipart");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            JsonObject attrs = null;
            byte[] content = null;
            for (String part : text.split(java.util.regex.Pattern.quote("--" + m.group(1)))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) continue;
                String head = part.substring(0, headEnd);
                String value = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                if (head.contains("name=\"attributes\""))
                    attrs = JsonParser.parseString(new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getAsJsonObject();
                else if (head.contains("name=\"file\"")) content = value.getBytes(StandardCharsets.ISO_8859_1);
            }
            if (attrs == null || content == null) return error(Response.Status.BAD_REQUEST, "attributes and file");
            File dir = bfile(home, attrs.getAsJsonObject("parent").get("id").getAsString());
            File f = new File(dir, attrs.get("name").getAsString());
            if (f.exists()) return error(Response.Status.CONFLICT, "item_name_in_use");
            write(f, content, false);
            return entries(home, f);
        }
        if (uri.equals("/box-upload/2.0/files/upload_sessions")) {
            File f = new File(bfile(home, json.get("folder_id").getAsString()), json.get("file_name").getAsString());
            if (!f.getParentFile().isDirectory()) return error(Response.Status.NOT_FOUND, "not_found");
            String id = UUID.randomUUID().toString();
            File part = File.createTempFile("box", ".part", root);
            boxSessions.put(id, new Object[]{f, part, json.get("file_size").getAsLong()});
            String at = base() + "/box-upload/2.0/files/upload_sessions/" + id;
            JsonObject ends = new JsonObject();
            ends.addProperty("upload_part", at);
            ends.addProperty("commit", at + "/commit");
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("part_size", boxPartSize);
            o.add("session_endpoints", ends);
            return json(o);
        }
        if (uri.startsWith("/box-upload/2.0/files/upload_sessions/")) {
            String rest = uri.substring("/box-upload/2.0/files/upload_sessions/".length());
            boolean commit = rest.endsWith("/commit");
            Object[] s = boxSessions.get(commit ? rest.substring(0, rest.length() - "/commit".length()) : rest);
            if (s == null) return error(Response.Status.NOT_FOUND, "session");
            File part = (File) s[1];
            String digest = String.valueOf(session.getHeaders().get("digest"));
            if (!commit) {
                if (!digest.equals("sha=" + sha1b64(body))) return error(PRECONDITION_FAILED, "digest");
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)")
                        .matcher(String.valueOf(session.getHeaders().get("content-range")));
                if (!m.matches() || Long.parseLong(m.group(1)) != part.length() || Long.parseLong(m.group(2)) - Long.parseLong(m.group(1)) + 1 != body.length)
                    return error(Response.Status.RANGE_NOT_SATISFIABLE, "range");
                JsonObject p = new JsonObject();
                p.addProperty("part_id", Long.toHexString(part.length()));
                p.addProperty("offset", part.length());
                p.addProperty("size", body.length);
                p.addProperty("sha1", sha1b64(body));
                write(part, body, true);
                JsonObject o = new JsonObject();
                o.add("part", p);
                return json(o);
            }
            byte[] all = Files.readAllBytes(part.toPath());
            if (all.length != (Long) s[2] || json.getAsJsonArray("parts").size() == 0) return error(Response.Status.BAD_REQUEST, "parts");
            if (!digest.equals("sha=" + sha1b64(all))) return error(PRECONDITION_FAILED, "digest");
            File f = (File) s[0];
            if (!part.renameTo(f)) return error(Response.Status.INTERNAL_ERROR, "commit");
            boxSessions.remove(rest.substring(0, rest.length() - "/commit".length()));
            return entries(home, f);
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/box/2.0/(files|folders)(?:/([^/]+))?(/items|/content)?").matcher(uri);
        if (!m.matches()) return error(Response.Status.NOT_FOUND, "not_found");
        boolean folder = m.group(1).equals("folders");
        if (m.group(2) == null) {
            if (!folder || !method.equals("POST")) return error(Response.Status.METHOD_NOT_ALLOWED, "method");
            File f = new File(bfile(home, json.getAsJsonObject("parent").get("id").getAsString()), json.get("name").getAsString());
            if (f.exists()) return error(Response.Status.CONFLICT, "item_name_in_use");
            if (!f.getParentFile().isDirectory() || !f.mkdir()) return error(Response.Status.NOT_FOUND, "not_found");
            return newFixedLengthResponse(Response.Status.CREATED, "application/json", bmeta(home, f).toString());
        }
        File f = bfile(home, m.group(2));
        if (!f.exists() || f.isDirectory() != folder) return error(Response.Status.NOT_FOUND, "not_found");
        if ("/items".equals(m.group(3))) {
            File[] kids = f.listFiles();
            Arrays.sort(kids, Comparator.comparing(File::getName));
            int offset = q.get("offset") == null ? 0 : Integer.parseInt(q.get("offset"));
            int limit = Math.min(pageSize, q.get("limit") == null ? 100 : Integer.parseInt(q.get("limit")));
            JsonArray entries = new JsonArray();
            for (int i = offset; i < Math.min(kids.length, offset + limit); i++) entries.add(bmeta(home, kids[i]));
            JsonObject o = new JsonObject();
            o.add("entries", entries);
            o.addProperty("total_count", kids.length);
            o.addProperty("offset", offset);
            o.addProperty("limit", limit);
            return json(o);
        }
        if ("/content".equals(m.group(3)))
            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(f), f.length());
        switch (method) {
            case "GET":
                return json(bmeta(home, f));
            case "DELETE":
                if (folder && !"true".equals(q.get("recursive")) && f.list().length > 0) return error(Response.Status.BAD_REQUEST, "folder_not_empty");
                deleteAll(f);
                return newFixedLengthResponse(Response.Status.NO_CONTENT, "application/json", "");
            case "PUT": {
                File dir = json.has("parent") ? bfile(home, json.getAsJsonObject("parent").get("id").getAsString()) : f.getParentFile();
                File to = new File(dir, json.has("name") ? json.get("name").getAsString() : f.getName());
                if (!to.equals(f) && (to.exists() || !f.renameTo(to))) return error(Response.Status.CONFLICT, "item_name_in_use");
                return json(bmeta(home, to));
            }
        }
        return error(Response.Status.METHOD_NOT_ALLOWED, "method");
    }

    private Response entries(File home, File f) {
        JsonArray a = new JsonArray();
        a.add(bmeta(home, f));
        JsonObject o = new JsonObject();
        o.addProperty("total_count", 1);
        o.add("entries", a);
        return newFixedLengthResponse(Response.Status.CREATED, "application/json", o.toString());
    }

    // ---- Microsoft Graph (OneDrive): ids are base64url paths, the root is "root"; upload URLs need no token.

    /** Graph upload session id -> {account home, target file, part file}. */
    private final Map<String, Object[]> graphSessions = new ConcurrentHashMap<>();

    private JsonObject ometa(File home, File f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", gid(home, f));
        o.addProperty("name", f.equals(home) ? "root" : f.getName());
        if (f.isDirectory()) {
            JsonObject folder = new JsonObject();
            String[] kids = f.list();
            folder.addProperty("childCount", kids == null ? 0 : kids.length);
            o.add("folder", folder);
        } else {
            JsonObject file = new JsonObject();
            file.addProperty("mimeType", "application/octet-stream");
            o.add("file", file);
        }
        o.addProperty("size", f.isFile() ? f.length() : 0);
        if (!f.equals(home)) {
            JsonObject parent = new JsonObject();
            parent.addProperty("id", gid(home, f.getParentFile()));
            o.add("parentReference", parent);
        }
        return o;
    }

    private Response graphError(Response.IStatus status, String code) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return newFixedLengthResponse(status, "application/json", o.toString());
    }

    private Response graph(IHTTPSession session, String account, byte[] body) throws IOException {
        File home = accountDir(account);
        String uri = session.getUri().substring("/graph/v1.0".length());
        String method = session.getMethod().name();
        JsonObject json = body.length > 0 ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        if (uri.equals("/me")) {
            JsonObject o = new JsonObject();
            o.addProperty("userPrincipalName", account + "@example.com");
            o.addProperty("displayName", account);
            return json(o);
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/me/drive/(?:root|items/([^/:]+))(?::/(.+):/createUploadSession|/(children|content))?").matcher(uri);
        if (!m.matches()) return graphError(Response.Status.BAD_REQUEST, "invalidRequest");
        File f = m.group(1) == null ? home : gfile(home, m.group(1));
        if (!f.exists()) return graphError(Response.Status.NOT_FOUND, "itemNotFound");
        if (m.group(2) != null) {
            if (!f.isDirectory()) return graphError(Response.Status.BAD_REQUEST, "invalidRequest");
            String id = UUID.randomUUID().toString();
            graphSessions.put(id, new Object[]{home, new File(f, m.group(2)), File.createTempFile("graph", ".part", root)});
            JsonObject o = new JsonObject();
            o.addProperty("uploadUrl", base() + "/graph-upload/" + id);
            return json(o);
        }
        if ("children".equals(m.group(3)) && method.equals("GET")) {
            File[] kids = f.listFiles();
            Arrays.sort(kids, Comparator.comparing(File::getName));
            Map<String, String> q = session.getParms();
            int start = q.get("$skiptoken") == null ? 0 : Integer.parseInt(q.get("$skiptoken"));
            int end = Math.min(kids.length, start + pageSize);
            JsonArray value = new JsonArray();
            for (int i = start; i < end; i++) value.add(ometa(home, kids[i]));
            JsonObject o = new JsonObject();
            o.add("value", value);
            if (end < kids.length)
                o.addProperty("@odata.nextLink", base() + "/graph/v1.0" + uri + "?$skiptoken=" + end);
            return json(o);
        }
        if ("children".equals(m.group(3))) {
            File made = new File(f, json.get("name").getAsString());
            if (made.exists()) return graphError(Response.Status.CONFLICT, "nameAlreadyExists");
            if (!made.mkdir()) return graphError(Response.Status.BAD_REQUEST, "invalidRequest");
            return newFixedLengthResponse(Response.Status.CREATED, "application/json", ometa(home, made).toString());
        }
        if ("content".equals(m.group(3)))
            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(f), f.length());
        switch (method) {
            case "GET":
                return json(ometa(home, f));
            case "DELETE":
                if (f.equals(home)) return graphError(Response.Status.FORBIDDEN, "accessDenied");
                deleteAll(f);
                return newFixedLengthResponse(Response.Status.NO_CONTENT, "application/json", "");
            case "PATCH": {
                File dir = f.getParentFile();
                if (json.has("parentReference")) {
                    JsonObject ref = json.getAsJsonObject("parentReference");
                    dir = ref.has("id") ? gfile(home, ref.get("id").getAsString()) : home;
                }
                File to = new File(dir, json.has("name") ? json.get("name").getAsString() : f.getName());
                if (!to.equals(f) && (to.exists() || !f.renameTo(to))) return graphError(Response.Status.CONFLICT, "nameAlreadyExists");
                return json(ometa(home, to));
            }
        }
        return graphError(Response.Status.METHOD_NOT_ALLOWED, "invalidRequest");
    }

    private Response graphUpload(IHTTPSession session, String id, byte[] body) throws IOException {
        Object[] s = graphSessions.get(id);
        if (s == null) return graphError(Response.Status.NOT_FOUND, "itemNotFound");
        File part = (File) s[2];
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)")
                .matcher(String.valueOf(session.getHeaders().get("content-range")));
        if (!m.matches() || Long.parseLong(m.group(1)) != part.length() || Long.parseLong(m.group(2)) - Long.parseLong(m.group(1)) + 1 != body.length)
            return graphError(Response.Status.RANGE_NOT_SATISFIABLE, "invalidRange");
        write(part, body, true);
        long total = Long.parseLong(m.group(3));
        if (part.length() < total) {
            JsonArray next = new JsonArray();
            next.add(part.length() + "-");
            JsonObject o = new JsonObject();
            o.add("nextExpectedRanges", next);
            return newFixedLengthResponse(new Response.IStatus() {
                public String getDescription() { return "202 Accepted"; }
                public int getRequestStatus() { return 202; }
            }, "application/json", o.toString());
        }
        graphSessions.remove(id);
        File target = (File) s[1];
        for (int i = 1; target.exists(); i++) target = new File(target.getParentFile(), i + " " + ((File) s[1]).getName());
        if (!part.renameTo(target)) return graphError(Response.Status.INTERNAL_ERROR, "generalException");
        return newFixedLengthResponse(Response.Status.CREATED, "application/json", ometa((File) s[0], target).toString());
    }

    /** The session's file, if the cursor's offset matches what it already holds. */
    private File session(JsonObject cursor) {
        File part = sessions.get(cursor.get("session_id").getAsString());
        if (part == null || part.length() != cursor.get("offset").getAsLong()) return null;
        return part;
    }

    private Response commit(File home, JsonObject commit, byte[] body, File part) throws IOException {
        File f = file(home, commit.get("path").getAsString());
        if (!f.getParentFile().isDirectory()) return error(Response.Status.CONFLICT, "path/not_found/");
        if (f.exists() && commit.has("autorename") && commit.get("autorename").getAsBoolean()) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            for (int i = 1; f.exists(); i++)
                f = new File(f.getParentFile(), dot > 0 ? name.substring(0, dot) + " (" + i + ")" + name.substring(dot) : name + " (" + i + ")");
        }
        if (part != null) {
            if (!part.renameTo(f)) return error(Response.Status.INTERNAL_ERROR, "commit failed");
        } else {
            write(f, body, false);
        }
        return json(meta(home, f));
    }

    private Response listPage(File home, String path, int start) {
        File dir = file(home, path);
        if (!dir.isDirectory()) return error(Response.Status.CONFLICT, "path/not_found/");
        File[] kids = dir.listFiles();
        Arrays.sort(kids, Comparator.comparing(File::getName));
        JsonArray entries = new JsonArray();
        int end = Math.min(kids.length, start + pageSize);
        for (int i = start; i < end; i++) entries.add(meta(home, kids[i]));
        JsonObject o = new JsonObject();
        o.add("entries", entries);
        o.addProperty("cursor", end + "|" + path);
        o.addProperty("has_more", end < kids.length);
        return json(o);
    }

    private JsonObject meta(File home, File f) {
        String display = home.toURI().relativize(f.toURI()).getPath();
        if (display.endsWith("/")) display = display.substring(0, display.length() - 1);
        display = "/" + display;
        JsonObject o = new JsonObject();
        o.addProperty(".tag", f.isDirectory() ? "folder" : "file");
        o.addProperty("name", f.getName());
        o.addProperty("id", "id:" + display.toLowerCase(Locale.ROOT));
        o.addProperty("path_display", display);
        o.addProperty("path_lower", display.toLowerCase(Locale.ROOT));
        if (f.isFile()) {
            o.addProperty("size", f.length());
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            o.addProperty("client_modified", fmt.format(new Date(f.lastModified())));
        }
        return o;
    }

    private Response wrapped(File home, File f) {
        JsonObject o = new JsonObject();
        o.add("metadata", meta(home, f));
        return json(o);
    }

    private static File file(File home, String path) {
        if (path.contains("..")) throw new IllegalArgumentException("bad path");
        return path.isEmpty() || path.equals("/") ? home : new File(home, path.substring(1));
    }

    private static void deleteAll(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteAll(k);
        f.delete();
    }

    private static void write(File f, byte[] body, boolean append) throws IOException {
        try (OutputStream out = new FileOutputStream(f, append)) {
            if (body != null) out.write(body);
        }
    }

    private static byte[] readBody(IHTTPSession session) throws IOException {
        String len = session.getHeaders().get("content-length");
        int n = len == null ? 0 : Integer.parseInt(len.trim());
        byte[] body = new byte[n];
        InputStream in = session.getInputStream();
        int off = 0;
        while (off < n) {
            int r = in.read(body, off, n - off);
            if (r < 0) throw new IOException("short body");
            off += r;
        }
        return body;
    }

    private static Response json(JsonObject o) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", o.toString());
    }

    private static Response error(Response.IStatus status, String summary) {
        JsonObject o = new JsonObject();
        o.addProperty("error_summary", summary);
        return newFixedLengthResponse(status, "application/json", o.toString());
    }
}
