package misavik.dropbox;

import com.google.gson.JsonObject;
import com.zenrivio.protocol.FileMetaData;

import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudFileMeta;

/** files/get_metadata. */
public class DropboxFileMetaData implements ICloudFileMeta {
    @Override
    public FileMetaData getFileMetaData(CloudUserAuth userAuth, String parentId, String fileId, boolean isFolder) throws Exception {
        JsonObject meta = DropboxApi.rpc(userAuth, "/files/get_metadata", DropboxApi.pathArg("path", DropboxApi.path(fileId)));
        return DropboxApi.toMeta(meta, parentId);
    }
}
