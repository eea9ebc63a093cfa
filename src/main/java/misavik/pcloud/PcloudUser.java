package misavik.pcloud;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.CloudUserInfo;
import misavik.common.ICloudUser;

/** userinfo. */
public class PcloudUser implements ICloudUser {
    @Override
    public CloudUser cloudUser(CloudUserAuth userAuth) throws Exception {
        JsonObject res = PcloudApi.call(userAuth, "userinfo", null);
        CloudUserInfo info = new CloudUserInfo();
        info.setCloudTag("pcloud");
        info.setUserAccount(res.get("email").getAsString());
        info.setUserName(res.get("email").getAsString());
        CloudUser user = new CloudUser();
        user.setCloudUserAuth(userAuth);
        user.setCloudUserInfo(info);
        return user;
    }
}
