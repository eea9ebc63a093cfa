package misavik.googledrive;

import com.google.gson.JsonObject;

import misavik.basicmodel.CloudMoveConfig;
import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudMove;

/** files.update with addParents/removeParents. */
public class GoogleDriveMove implements ICloudMove {
    @Override
    public CloudRespData move(CloudUserAuth userAuth, CloudMoveConfig moveConfig) throws Exception {
        JsonObject f = GoogleDriveApi.json(userAuth, "PATCH", "/drive/v3/files/" + GoogleDriveApi.enc(moveConfig.getFileId())
                + "?addParents=" + GoogleDriveApi.enc(GoogleDriveApi.id(moveConfig.getToParentId()))
                + "&removeParents=" + GoogleDriveApi.enc(GoogleDriveApi.id(moveConfig.getFromParantId()))
                + "&fields=" + GoogleDriveApi.enc(GoogleDriveApi.FIELDS), new JsonObject());
        return GoogleDriveApi.ok(GoogleDriveApi.toMeta(f, moveConfig.getToParentId()));
    }
}
