package misavik.common;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;

public interface ICloudRename {
    CloudRespData rename(CloudUserAuth userAuth, String fileId, String newName, boolean isFolder) throws Exception;
}
