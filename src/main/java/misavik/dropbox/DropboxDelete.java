package misavik.dropbox;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudDelete;

/** files/delete_v2 (a folder goes with its contents). */
public class DropboxDelete implements ICloudDelete {
    @Override
    public CloudRespData delete(CloudUserAuth userAuth, String fileId, boolean isFolder) throws Exception {
        DropboxApi.rpc(userAuth, "/files/delete_v2", DropboxApi.pathArg("path", DropboxApi.path(fileId)));
        CloudRespData data = new CloudRespData();
        data.setSuccess(true);
        return data;
    }
}
