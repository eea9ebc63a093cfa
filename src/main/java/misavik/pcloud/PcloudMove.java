package misavik.pcloud;

import misavik.basicmodel.CloudMoveConfig;
import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudMove;

/** renamefile / renamefolder with tofolderid. */
public class PcloudMove implements ICloudMove {
    @Override
    public CloudRespData move(CloudUserAuth userAuth, CloudMoveConfig moveConfig) throws Exception {
        boolean folder = moveConfig.getFileId().startsWith("d");
        return PcloudApi.ok(PcloudApi.call(userAuth, folder ? "renamefolder" : "renamefile",
                (folder ? "folderid=" : "fileid=") + PcloudApi.fileId(moveConfig.getFileId())
                        + "&tofolderid=" + PcloudApi.folderId(moveConfig.getToParentId())), moveConfig.getToParentId());
    }
}
