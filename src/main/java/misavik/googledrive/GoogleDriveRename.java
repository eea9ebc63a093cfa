package misavik.googledrive;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudRename;

/** files.update with a new name. */
public class GoogleDriveRename implements ICloudRename {
    @Override
    public CloudRespData rename(CloudUserAuth userAuth, String fileId, String newName, boolean isFolder) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", newName);
        JsonObject f = GoogleDriveApi.json(userAuth, "PATCH", "/drive/v3/files/" + GoogleDriveApi.enc(fileId)
                + "?fields=" + GoogleDriveApi.enc(GoogleDriveApi.FIELDS), body);
        return GoogleDriveApi.ok(GoogleDriveApi.toMeta(f, null));
    }
}
