package misavik.onedrive;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.CloudUserInfo;
import misavik.common.ICloudUser;

/** GET /me. */
public class OneDriveUser implements ICloudUser {
    @Override
    public CloudUser cloudUser(CloudUserAuth userAuth) throws Exception {
        JsonObject me = OnedriveApi.json(userAuth, "GET", "/me", null);
        CloudUserInfo info = new CloudUserInfo();
        info.setCloudTag("onedrive");
        info.setUserAccount(me.get("userPrincipalName").getAsString());
        info.setUserName(me.get("displayName").getAsString());
        CloudUser user = new CloudUser();
        user.setCloudUserAuth(userAuth);
        user.setCloudUserInfo(info);
        return user;
    }
}
