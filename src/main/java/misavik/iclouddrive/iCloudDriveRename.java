package misavik.iclouddrive;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudRename;
import misavik.dropbox.DropboxApi;

public class iCloudDriveRename implements ICloudRename {
    @Override
    public CloudRespData rename(CloudUserAuth userAuth, String fileId, String newName, boolean isFolder) throws Exception {
        String path = DropboxApi.path(fileId);
        JsonObject arg = DropboxApi.pathArg("from_path", path);
        arg.addProperty("to_path", path.substring(0, path.lastIndexOf('/')) + "/" + newName);
        CloudRespData data = new CloudRespData();
        data.setSuccess(true);
        data.setFileMetaData(DropboxApi.toMeta(DropboxApi.rpc(iCloudDriveApi.base, userAuth, "/files/move_v2", arg).getAsJsonObject("metadata"), null));
        return data;
    }
}
