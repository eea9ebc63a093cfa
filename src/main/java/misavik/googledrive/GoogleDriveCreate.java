package misavik.googledrive;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudCreate;

/** files.create with the folder MIME type. */
public class GoogleDriveCreate implements ICloudCreate {
    @Override
    public CloudRespData createFolder(CloudUserAuth userAuth, String parentId, String name) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("mimeType", GoogleDriveApi.FOLDER);
        JsonArray parents = new JsonArray();
        parents.add(GoogleDriveApi.id(parentId));
        body.add("parents", parents);
        JsonObject f = GoogleDriveApi.json(userAuth, "POST", "/drive/v3/files?fields=" + GoogleDriveApi.enc(GoogleDriveApi.FIELDS), body);
        return GoogleDriveApi.ok(GoogleDriveApi.toMeta(f, parentId));
    }
}
