package misavik.box;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.CloudUserInfo;
import misavik.common.ICloudUser;

/** GET /users/me. */
public class BoxUser implements ICloudUser {
    @Override
    public CloudUser cloudUser(CloudUserAuth userAuth) throws Exception {
        JsonObject me = BoxApi.call(userAuth, "GET", "/users/me", null);
        CloudUserInfo info = new CloudUserInfo();
        info.setCloudTag("box");
        info.setUserAccount(me.get("login").getAsString());
        info.setUserName(me.get("name").getAsString());
        CloudUser user = new CloudUser();
        user.setCloudUserAuth(userAuth);
        user.setCloudUserInfo(info);
        return user;
    }
}
