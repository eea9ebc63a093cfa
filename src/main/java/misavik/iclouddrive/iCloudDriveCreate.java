package misavik.iclouddrive;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudCreate;
import misavik.dropbox.DropboxApi;

public class iCloudDriveCreate implements ICloudCreate {
    @Override
    public CloudRespData createFolder(CloudUserAuth userAuth, String parentId, String name) throws Exception {
        JsonObject meta = DropboxApi.rpc(iCloudDriveApi.base, userAuth, "/files/create_folder_v2",
                DropboxApi.pathArg("path", DropboxApi.child(parentId, name))).getAsJsonObject("metadata");
        CloudRespData data = new CloudRespData();
        data.setSuccess(true);
        data.setFileMetaData(DropboxApi.toMeta(meta, parentId));
        return data;
    }
}
