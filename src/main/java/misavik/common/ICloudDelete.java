package misavik.common;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;

public interface ICloudDelete {
    CloudRespData delete(CloudUserAuth userAuth, String fileId, boolean isFolder) throws Exception;
}
