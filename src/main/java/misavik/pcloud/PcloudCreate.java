package misavik.pcloud;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudCreate;

/** createfolder. */
public class PcloudCreate implements ICloudCreate {
    @Override
    public CloudRespData createFolder(CloudUserAuth userAuth, String parentId, String name) throws Exception {
        return PcloudApi.ok(PcloudApi.call(userAuth, "createfolder",
                "folderid=" + PcloudApi.folderId(parentId) + "&name=" + PcloudApi.enc(name)), parentId);
    }
}
