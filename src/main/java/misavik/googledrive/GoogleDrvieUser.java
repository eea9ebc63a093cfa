package misavik.googledrive;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.CloudUserInfo;
import misavik.common.ICloudUser;

/** about?fields=user. */
public class GoogleDrvieUser implements ICloudUser {
    @Override
    public CloudUser cloudUser(CloudUserAuth userAuth) throws Exception {
        JsonObject user = GoogleDriveApi.json(userAuth, "GET", "/drive/v3/about?fields=user", null).getAsJsonObject("user");
        CloudUserInfo info = new CloudUserInfo();
        info.setCloudTag("googledrive");
        info.setUserAccount(user.get("emailAddress").getAsString());
        info.setUserName(user.get("displayName").getAsString());
        CloudUser cloudUser = new CloudUser();
        cloudUser.setCloudUserAuth(userAuth);
        cloudUser.setCloudUserInfo(info);
        return cloudUser;
    }
}
