package misavik.common;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;

public interface ICloudUser {
    CloudUser cloudUser(CloudUserAuth userAuth) throws Exception;
}
