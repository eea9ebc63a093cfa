package misavik.onedrive;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudCreate;

/** POST .../children with a folder facet. */
public class OnedriveCreate implements ICloudCreate {
    @Override
    public CloudRespData createFolder(CloudUserAuth userAuth, String parentId, String name) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.add("folder", new JsonObject());
        body.addProperty("@microsoft.graph.conflictBehavior", "fail");
        return OnedriveApi.ok(OnedriveApi.json(userAuth, "POST", OnedriveApi.item(parentId) + "/children", body), parentId);
    }
}
