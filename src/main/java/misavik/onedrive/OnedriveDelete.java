package misavik.onedrive;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudDelete;

/** DELETE /me/drive/items/{id}. */
public class OnedriveDelete implements ICloudDelete {
    @Override
    public CloudRespData delete(CloudUserAuth userAuth, String fileId, boolean isFolder) throws Exception {
        OnedriveApi.send(userAuth, "DELETE", OnedriveApi.item(fileId), null).close();
        return OnedriveApi.ok(null, null);
    }
}
