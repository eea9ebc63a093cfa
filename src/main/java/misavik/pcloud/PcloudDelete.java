package misavik.pcloud;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudDelete;

/** deletefile, or deletefolderrecursive for a folder. */
public class PcloudDelete implements ICloudDelete {
    @Override
    public CloudRespData delete(CloudUserAuth userAuth, String fileId, boolean isFolder) throws Exception {
        PcloudApi.call(userAuth, isFolder ? "deletefolderrecursive" : "deletefile",
                (isFolder ? "folderid=" : "fileid=") + PcloudApi.fileId(fileId));
        return PcloudApi.ok(null, null);
    }
}
