package misavik.pcloud;

import com.zenrivio.protocol.FileMetaData;

import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudFileMeta;

/** stat (a file) or listfolder (a folder's own metadata). */
public class PcloudFileMetaData implements ICloudFileMeta {
    @Override
    public FileMetaData getFileMetaData(CloudUserAuth userAuth, String parentId, String fileId, boolean isFolder) throws Exception {
        boolean folder = "/".equals(fileId) || fileId.startsWith("d");
        return PcloudApi.toMeta(PcloudApi.call(userAuth, folder ? "listfolder" : "stat",
                folder ? "folderid=" + PcloudApi.folderId(fileId) : "fileid=" + PcloudApi.fileId(fileId)).getAsJsonObject("metadata"), parentId);
    }
}
