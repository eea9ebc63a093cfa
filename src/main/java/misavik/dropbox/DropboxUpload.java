package misavik.dropbox;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FixData;
import com.zenrivio.protocol.ProgressData;

import java.util.HashMap;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PartUpload;
import misavik.basicmodel.UploadRequest;
import misavik.common.IUpload;

/**
 * Chunked upload through PartUpload: upload_session/start, append_v2 and finish; a file of one
 * chunk goes in one files/upload call.
 */
public class DropboxUpload implements IUpload {
    static final int CHUNK_SIZE = 4 * 1024 * 1024;

    @Override
    public CloudRespData upload(CloudUserAuth userAuth, UploadRequest uploadRequest, IConsumer<ProgressData> progress) throws Exception {
        if (uploadRequest.getChunkSize() <= 0)
            uploadRequest.setChunkSize(CHUNK_SIZE);
        if (uploadRequest.getSize() <= 0)
            uploadRequest.setSize(new java.io.File(uploadRequest.getSource()).length());
        // A token that expired is refreshed before the chunks go out.
        new DropboxUser().cloudUser(userAuth);

        HttpRequestData req = new HttpRequestData();
        req.setId(uploadRequest.getTaskId());
        req.setHeaders(new HashMap<>());
        req.getHeaders().put("Authorization", "Bearer " + userAuth.getAccessToken());
        req.getHeaders().put("Content-Type", "application/octet-stream");

        String path = DropboxApi.child(uploadRequest.getTarget(), uploadRequest.getName());
        HttpResponseData response = new PartUpload().partUpload(uploadRequest, req, new IConsumer<FixData>() {
            @Override
            public void accept(FixData fix) {
                JsonObject commit = DropboxApi.pathArg("path", path);
                commit.addProperty("mode", "add");
                commit.addProperty("autorename", true);
                JsonObject cursor = DropboxApi.pathArg("session_id", fix.getSessionId());
                cursor.addProperty("offset", fix.getOffset());
                JsonObject arg;
                String endpoint;
                if (fix.isFrist() && fix.isLast()) {
                    endpoint = "/files/upload";
                    arg = commit;
                } else if (fix.isFrist()) {
                    endpoint = "/files/upload_session/start";
                    arg = new JsonObject();
                    arg.addProperty("close", false);
                } else if (fix.isLast()) {
                    endpoint = "/files/upload_session/finish";
                    arg = new JsonObject();
                    arg.add("cursor", cursor);
                    arg.add("commit", commit);
                } else {
                    endpoint = "/files/upload_session/append_v2";
                    arg = new JsonObject();
                    arg.add("cursor", cursor);
                    arg.addProperty("close", false);
                }
                fix.setAddress(DropboxApi.contentBase + endpoint);
                fix.setApiArg(arg.toString());
            }
        }, progress);

        CloudRespData data = new CloudRespData();
        if (response != null && response.getCode() == 200) {
            JsonObject meta = JsonParser.parseString(response.getBody()).getAsJsonObject();
            meta.addProperty(".tag", "file");
            data.setSuccess(true);
            data.setFileMetaData(DropboxApi.toMeta(meta, uploadRequest.getTarget()));
        }
        return data;
    }
}
