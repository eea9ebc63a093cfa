package misavik.iclouddrive;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.UploadRequest;
import misavik.common.IUpload;
import misavik.dropbox.DropboxApi;

/** One files/upload call with the whole file. */
public class iCloudDriveUpload implements IUpload {
    @Override
    public CloudRespData upload(CloudUserAuth userAuth, UploadRequest uploadRequest, IConsumer<ProgressData> progress) throws Exception {
        File file = new File(uploadRequest.getSource());
        ProgressData info = new ProgressData();
        info.setFrom("cloudupload");
        info.setMemberId(uploadRequest.getTaskId());
        info.setFileName(uploadRequest.getName());
        info.setType(ProgressDataType.send);
        info.setContentLength(file.length());
        CloudRespData data = new CloudRespData();
        try {
            JsonObject arg = DropboxApi.pathArg("path", DropboxApi.child(uploadRequest.getTarget(), uploadRequest.getName()));
            arg.addProperty("mode", "add");
            arg.addProperty("autorename", true);
            HttpURLConnection conn = DropboxApi.content(iCloudDriveApi.base, userAuth, "/files/upload", arg, Files.readAllBytes(file.toPath()));
            JsonObject meta;
            try (InputStream in = conn.getInputStream()) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
                meta = JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            data.setSuccess(true);
            data.setFileMetaData(DropboxApi.toMeta(meta, uploadRequest.getTarget()));
            info.setCurrentSize(file.length());
        } finally {
            info.setTaskEnum(data.isSuccess() ? TaskEnum.succeed : TaskEnum.failed);
            if (progress != null)
                progress.accept(info);
        }
        return data;
    }
}
