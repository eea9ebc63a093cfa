package misavik.googledrive;

import com.zenrivio.protocol.FileMetaData;

import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudFileMeta;

/** files.get (metadata). */
public class GoogleDriveFileMetaData implements ICloudFileMeta {
    @Override
    public FileMetaData getFileMetaData(CloudUserAuth userAuth, String parentId, String fileId, boolean isFolder) throws Exception {
        return GoogleDriveApi.toMeta(GoogleDriveApi.json(userAuth, "GET", "/drive/v3/files/" + GoogleDriveApi.enc(GoogleDriveApi.id(fileId))
                + "?fields=" + GoogleDriveApi.enc(GoogleDriveApi.FIELDS), null), parentId);
    }
}
