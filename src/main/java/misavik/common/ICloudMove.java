package misavik.common;

import misavik.basicmodel.CloudMoveConfig;
import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;

public interface ICloudMove {
    CloudRespData move(CloudUserAuth userAuth, CloudMoveConfig moveConfig) throws Exception;
}
