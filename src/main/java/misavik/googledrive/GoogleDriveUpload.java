package misavik.googledrive;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PartUpload;
import misavik.basicmodel.UploadRequest;
import misavik.common.IUpload;

/**
 * Resumable upload: a POST opens the session (its address comes back in Location), then PartUpload
 * PUTs the chunks with Content-Range. Chunks must be multiples of 256 KiB except the last.
 */
public class GoogleDriveUpload implements IUpload {
    static final int CHUNK_SIZE = 8 * 256 * 1024;

    @Override
    public CloudRespData upload(CloudUserAuth userAuth, UploadRequest uploadRequest, IConsumer<ProgressData> progress) throws Exception {
        if (uploadRequest.getChunkSize() <= 0)
            uploadRequest.setChunkSize(CHUNK_SIZE);
        if (uploadRequest.getSize() <= 0)
            uploadRequest.setSize(new File(uploadRequest.getSource()).length());
        JsonObject body = new JsonObject();
        body.addProperty("name", uploadRequest.getName());
        JsonArray parents = new JsonArray();
        parents.add(GoogleDriveApi.id(uploadRequest.getTarget()));
        body.add("parents", parents);
        HttpURLConnection open = GoogleDriveApi.call(userAuth, "POST", "/upload/drive/v3/files?uploadType=resumable&fields="
                + GoogleDriveApi.enc(GoogleDriveApi.FIELDS), body);
        String session = open.getHeaderField("Location");
        open.disconnect();

        HttpRequestData req = new HttpRequestData();
        req.setId(uploadRequest.getTaskId());
        req.setUrl(session);
        req.setHeaders(new HashMap<>());
        req.getHeaders().put("Authorization", "Bearer " + userAuth.getAccessToken());
        HttpResponseData response = new PartUpload().partUpload(uploadRequest, uploadRequest.getChunkSize(), uploadRequest.getSize(), req, "PUT", progress);

        CloudRespData data = new CloudRespData();
        if (response != null && response.getCode() / 100 == 2) {
            data.setSuccess(true);
            data.setFileMetaData(GoogleDriveApi.toMeta(JsonParser.parseString(response.getBody()).getAsJsonObject(), uploadRequest.getTarget()));
        }
        return data;
    }
}
