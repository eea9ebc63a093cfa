package misavik.box;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudCreate;

/** POST /folders. */
public class BoxCreate implements ICloudCreate {
    @Override
    public CloudRespData createFolder(CloudUserAuth userAuth, String parentId, String name) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        JsonObject parent = new JsonObject();
        parent.addProperty("id", BoxApi.folderId(parentId));
        body.add("parent", parent);
        return BoxApi.ok(BoxApi.call(userAuth, "POST", "/folders", body), parentId);
    }
}
