package misavik.onedrive;

import com.zenrivio.protocol.FileMetaData;

import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudFileMeta;

/** GET /me/drive/items/{id}. */
public class OnedriveFileMetaData implements ICloudFileMeta {
    @Override
    public FileMetaData getFileMetaData(CloudUserAuth userAuth, String parentId, String fileId, boolean isFolder) throws Exception {
        return OnedriveApi.toMeta(OnedriveApi.json(userAuth, "GET", OnedriveApi.item(fileId), null), parentId);
    }
}
