package misavik.box;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.UUID;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PartUpload;
import misavik.basicmodel.UploadRequest;
import misavik.common.IUpload;

/**
 * Small files: one multipart POST to /files/content (PartUpload.partFormUpload). From
 * BoxApi.sessionThreshold up: an upload session, parts PUT with Content-Range and Digest
 * (PartUpload.partBoxUpload), then a commit that lists the parts.
 */
public class BoxUpload implements IUpload {
    @Override
    public CloudRespData upload(CloudUserAuth userAuth, UploadRequest uploadRequest, IConsumer<ProgressData> progress) throws Exception {
        File file = new File(uploadRequest.getSource());
        if (uploadRequest.getSize() <= 0)
            uploadRequest.setSize(file.length());
        String folderId = BoxApi.folderId(uploadRequest.getTarget());
        HttpRequestData req = new HttpRequestData();
        req.setId(uploadRequest.getTaskId());
        req.setHeaders(new HashMap<>());
        req.getHeaders().put("Authorization", "Bearer " + userAuth.getAccessToken());
        CloudRespData data = new CloudRespData();
        JsonObject file0 = null;
        if (uploadRequest.getSize() < BoxApi.sessionThreshold) {
            String boundary = UUID.randomUUID().toString();
            JsonObject attrs = new JsonObject();
            attrs.addProperty("name", uploadRequest.getName());
            JsonObject parent = new JsonObject();
            parent.addProperty("id", folderId);
            attrs.add("parent", parent);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"attributes\"\r\n\r\n" + attrs + "\r\n--" + boundary
                    + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + uploadRequest.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(Files.readAllBytes(file.toPath()));
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            req.setUrl(BoxApi.uploadBase + "/files/content");
            req.setMethod("POST");
            req.setBytesBody(body.toByteArray());
            req.getHeaders().put("Content-Type", "multipart/form-data; boundary=" + boundary);
            HttpResponseData res = new PartUpload().partFormUpload(uploadRequest, req, progress);
            if (res != null && res.getCode() / 100 == 2)
                file0 = JsonParser.parseString(res.getBody()).getAsJsonObject().getAsJsonArray("entries").get(0).getAsJsonObject();
        } else {
            JsonObject open = new JsonObject();
            open.addProperty("folder_id", folderId);
            open.addProperty("file_size", uploadRequest.getSize());
            open.addProperty("file_name", uploadRequest.getName());
            JsonObject session = BoxApi.call(userAuth, "POST", BoxApi.uploadBase + "/files/upload_sessions", open);
            JsonObject ends = session.getAsJsonObject("session_endpoints");
            req.setUrl(ends.get("upload_part").getAsString());
            req.setMethod("PUT");
            req.setChunkSize(session.get("part_size").getAsInt());
            req.setFileSize(uploadRequest.getSize());
            req.getHeaders().put("Content-Type", "application/octet-stream");
            JsonArray parts = new JsonArray();
            HttpResponseData last = new PartUpload().partBoxUpload(uploadRequest, req, part -> {
                JsonObject p = new JsonObject();
                p.addProperty("part_id", part.getPart_id());
                p.addProperty("offset", part.getOffset());
                p.addProperty("size", part.getSize());
                p.addProperty("sha1", part.getSha1());
                parts.add(p);
            }, progress);
            long sent = 0;
            for (int i = 0; i < parts.size(); i++)
                sent += parts.get(i).getAsJsonObject().get("size").getAsLong();
            if (last != null && sent == uploadRequest.getSize()) {
                JsonObject commit = new JsonObject();
                commit.add("parts", parts);
                byte[] body = commit.toString().getBytes(StandardCharsets.UTF_8);
                HttpURLConnection conn = (HttpURLConnection) new URL(ends.get("commit").getAsString()).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Authorization", "Bearer " + userAuth.getAccessToken());
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Digest", "sha=" + PartUpload.ecode(sha1(file)));
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                if (conn.getResponseCode() / 100 == 2)
                    file0 = JsonParser.parseString(new String(misavik.util.CloudHttp.readAll(conn.getInputStream()), StandardCharsets.UTF_8))
                            .getAsJsonObject().getAsJsonArray("entries").get(0).getAsJsonObject();
            }
        }
        if (file0 != null) {
            data.setSuccess(true);
            data.setFileMetaData(BoxApi.toMeta(file0, uploadRequest.getTarget()));
        }
        return data;
    }

    private static byte[] sha1(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0)
                md.update(buf, 0, n);
        }
        return md.digest();
    }
}
