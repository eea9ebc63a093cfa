package misavik.common;

import com.zenrivio.protocol.FileMetaData;

import misavik.basicmodel.CloudUserAuth;

public interface ICloudFileMeta {
    FileMetaData getFileMetaData(CloudUserAuth userAuth, String parentId, String fileId, boolean isFolder) throws Exception;
}
