package misavik.iclouddrive;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.CloudUserInfo;
import misavik.common.ICloudUser;
import misavik.dropbox.DropboxApi;

public class iCloudDriveUser implements ICloudUser {
    @Override
    public CloudUser cloudUser(CloudUserAuth userAuth) throws Exception {
        JsonObject account = DropboxApi.rpc(iCloudDriveApi.base, userAuth, "/users/get_current_account", null);
        CloudUserInfo info = new CloudUserInfo();
        info.setCloudTag("iclouddrive");
        info.setUserAccount(account.get("email").getAsString());
        info.setUserName(account.getAsJsonObject("name").get("display_name").getAsString());
        CloudUser user = new CloudUser();
        user.setCloudUserAuth(userAuth);
        user.setCloudUserInfo(info);
        return user;
    }
}
