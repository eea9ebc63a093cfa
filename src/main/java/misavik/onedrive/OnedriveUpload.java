package misavik.onedrive;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PartUpload;
import misavik.basicmodel.UploadRequest;
import misavik.common.IUpload;

/** createUploadSession, then PartUpload PUTs the ranges (multiples of 320 KiB) to its uploadUrl. */
public class OnedriveUpload implements IUpload {
    static final int CHUNK_SIZE = 10 * 320 * 1024;

    @Override
    public CloudRespData upload(CloudUserAuth userAuth, UploadRequest uploadRequest, IConsumer<ProgressData> progress) throws Exception {
        if (uploadRequest.getChunkSize() <= 0)
            uploadRequest.setChunkSize(CHUNK_SIZE);
        if (uploadRequest.getSize() <= 0)
            uploadRequest.setSize(new File(uploadRequest.getSource()).length());
        JsonObject item = new JsonObject();
        item.addProperty("@microsoft.graph.conflictBehavior", "rename");
        JsonObject body = new JsonObject();
        body.add("item", item);
        String name = URLEncoder.encode(uploadRequest.getName(), "UTF-8").replace("+", "%20");
        JsonObject session = OnedriveApi.json(userAuth, "POST", OnedriveApi.item(uploadRequest.getTarget()) + ":/" + name + ":/createUploadSession", body);

        HttpRequestData req = new HttpRequestData();
        req.setId(uploadRequest.getTaskId());
        req.setUrl(session.get("uploadUrl").getAsString());
        req.setHeaders(new HashMap<>());
        HttpResponseData response = new PartUpload().partUpload(uploadRequest, uploadRequest.getChunkSize(), uploadRequest.getSize(), req, "PUT", progress);
        CloudRespData data = new CloudRespData();
        if (response != null && (response.getCode() == 200 || response.getCode() == 201)) {
            data.setSuccess(true);
            data.setFileMetaData(OnedriveApi.toMeta(JsonParser.parseString(response.getBody()).getAsJsonObject(), uploadRequest.getTarget()));
        }
        return data;
    }
}
