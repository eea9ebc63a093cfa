package misavik.iclouddrive;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudDelete;
import misavik.dropbox.DropboxApi;

public class iCloudDriveDelete implements ICloudDelete {
    @Override
    public CloudRespData delete(CloudUserAuth userAuth, String fileId, boolean isFolder) throws Exception {
        DropboxApi.rpc(iCloudDriveApi.base, userAuth, "/files/delete_v2", DropboxApi.pathArg("path", DropboxApi.path(fileId)));
        CloudRespData data = new CloudRespData();
        data.setSuccess(true);
        return data;
    }
}
