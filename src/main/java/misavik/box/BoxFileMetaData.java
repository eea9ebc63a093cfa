package misavik.box;

import com.zenrivio.protocol.FileMetaData;

import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudFileMeta;

/** GET /files/{id} (or /folders/{id}). */
public class BoxFileMetaData implements ICloudFileMeta {
    @Override
    public FileMetaData getFileMetaData(CloudUserAuth userAuth, String parentId, String fileId, boolean isFolder) throws Exception {
        String id = "/".equals(fileId) ? "0" : fileId;
        return BoxApi.toMeta(BoxApi.call(userAuth, "GET", BoxApi.kind(isFolder) + id, null), parentId);
    }
}
