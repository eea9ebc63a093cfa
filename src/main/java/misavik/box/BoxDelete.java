package misavik.box;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudDelete;

/** DELETE /files/{id}, or /folders/{id}?recursive=true. */
public class BoxDelete implements ICloudDelete {
    @Override
    public CloudRespData delete(CloudUserAuth userAuth, String fileId, boolean isFolder) throws Exception {
        BoxApi.call(userAuth, "DELETE", BoxApi.kind(isFolder) + fileId + (isFolder ? "?recursive=true" : ""), null);
        return BoxApi.ok(null, null);
    }
}
