package misavik.box;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudRename;

/** PUT /files/{id} or /folders/{id} with a new name. */
public class BoxRename implements ICloudRename {
    @Override
    public CloudRespData rename(CloudUserAuth userAuth, String fileId, String newName, boolean isFolder) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", newName);
        return BoxApi.ok(BoxApi.call(userAuth, "PUT", BoxApi.kind(isFolder) + fileId, body), null);
    }
}
