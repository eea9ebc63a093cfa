package misavik.pcloud;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudRename;

/** renamefile / renamefolder with toname. */
public class PcloudRename implements ICloudRename {
    @Override
    public CloudRespData rename(CloudUserAuth userAuth, String fileId, String newName, boolean isFolder) throws Exception {
        return PcloudApi.ok(PcloudApi.call(userAuth, isFolder ? "renamefolder" : "renamefile",
                (isFolder ? "folderid=" : "fileid=") + PcloudApi.fileId(fileId) + "&toname=" + PcloudApi.enc(newName)), null);
    }
}
