package misavik.onedrive;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudMoveConfig;
import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudMove;
import misavik.util.TextUtil;

/** PATCH with a new parentReference. */
public class OnedriveMove implements ICloudMove {
    @Override
    public CloudRespData move(CloudUserAuth userAuth, CloudMoveConfig moveConfig) throws Exception {
        String to = moveConfig.getToParentId();
        JsonObject parent = new JsonObject();
        if (TextUtil.isEmpty(to) || "/".equals(to))
            parent.addProperty("path", "/drive/root");
        else
            parent.addProperty("id", to);
        JsonObject body = new JsonObject();
        body.add("parentReference", parent);
        return OnedriveApi.ok(OnedriveApi.json(userAuth, "PATCH", OnedriveApi.item(moveConfig.getFileId()), body), to);
    }
}
