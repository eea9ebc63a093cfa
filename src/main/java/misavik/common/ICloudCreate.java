package misavik.common;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;

public interface ICloudCreate {
    /** Creates folder name inside parentId ("/" or null = root). */
    CloudRespData createFolder(CloudUserAuth userAuth, String parentId, String name) throws Exception;
}
