package misavik.googledrive;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudDelete;

/** files.delete. */
public class GoogleDriveDelete implements ICloudDelete {
    @Override
    public CloudRespData delete(CloudUserAuth userAuth, String fileId, boolean isFolder) throws Exception {
        GoogleDriveApi.call(userAuth, "DELETE", "/drive/v3/files/" + GoogleDriveApi.enc(fileId), null).disconnect();
        return GoogleDriveApi.ok(null);
    }
}
