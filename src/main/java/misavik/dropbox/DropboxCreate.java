package misavik.dropbox;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudCreate;

/** files/create_folder_v2. */
public class DropboxCreate implements ICloudCreate {
    @Override
    public CloudRespData createFolder(CloudUserAuth userAuth, String parentId, String name) throws Exception {
        JsonObject arg = DropboxApi.pathArg("path", DropboxApi.child(parentId, name));
        arg.addProperty("autorename", false);
        JsonObject res = DropboxApi.rpc(userAuth, "/files/create_folder_v2", arg);
        JsonObject meta = res.getAsJsonObject("metadata");
        meta.addProperty(".tag", "folder");
        CloudRespData data = new CloudRespData();
        data.setSuccess(true);
        data.setFileMetaData(DropboxApi.toMeta(meta, parentId));
        return data;
    }
}
