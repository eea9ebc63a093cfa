package misavik.dropbox;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudMoveConfig;
import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudMove;

/** files/move_v2 into the target folder, keeping the name. */
public class DropboxMove implements ICloudMove {
    @Override
    public CloudRespData move(CloudUserAuth userAuth, CloudMoveConfig moveConfig) throws Exception {
        return moveTo(userAuth, moveConfig.getFileId(), DropboxApi.child(moveConfig.getToParentId(), moveConfig.getFileName()), moveConfig.getToParentId());
    }

    static CloudRespData moveTo(CloudUserAuth userAuth, String from, String to, String parentId) throws Exception {
        JsonObject arg = DropboxApi.pathArg("from_path", DropboxApi.path(from));
        arg.addProperty("to_path", to);
        arg.addProperty("autorename", false);
        JsonObject res = DropboxApi.rpc(userAuth, "/files/move_v2", arg);
        CloudRespData data = new CloudRespData();
        data.setSuccess(true);
        data.setFileMetaData(DropboxApi.toMeta(res.getAsJsonObject("metadata"), parentId));
        return data;
    }
}
