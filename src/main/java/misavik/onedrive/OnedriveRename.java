package misavik.onedrive;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudRename;

/** PATCH with a new name. */
public class OnedriveRename implements ICloudRename {
    @Override
    public CloudRespData rename(CloudUserAuth userAuth, String fileId, String newName, boolean isFolder) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", newName);
        return OnedriveApi.ok(OnedriveApi.json(userAuth, "PATCH", OnedriveApi.item(fileId), body), null);
    }
}
