package misavik.box;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudMoveConfig;
import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudMove;

/** PUT with a new parent; a file's id is tried first, then a folder's. */
public class BoxMove implements ICloudMove {
    @Override
    public CloudRespData move(CloudUserAuth userAuth, CloudMoveConfig moveConfig) throws Exception {
        JsonObject body = new JsonObject();
        JsonObject parent = new JsonObject();
        parent.addProperty("id", BoxApi.folderId(moveConfig.getToParentId()));
        body.add("parent", parent);
        JsonObject moved;
        try {
            moved = BoxApi.call(userAuth, "PUT", "/files/" + moveConfig.getFileId(), body);
        } catch (java.io.IOException notAFile) {
            moved = BoxApi.call(userAuth, "PUT", "/folders/" + moveConfig.getFileId(), body);
        }
        return BoxApi.ok(moved, moveConfig.getToParentId());
    }
}
