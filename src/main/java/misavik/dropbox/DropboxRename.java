package misavik.dropbox;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudRename;

/** A rename is files/move_v2 within the same folder. */
public class DropboxRename implements ICloudRename {
    @Override
    public CloudRespData rename(CloudUserAuth userAuth, String fileId, String newName, boolean isFolder) throws Exception {
        String path = DropboxApi.path(fileId);
        String parent = path.substring(0, path.lastIndexOf('/'));
        return DropboxMove.moveTo(userAuth, path, parent + "/" + newName, null);
    }
}
