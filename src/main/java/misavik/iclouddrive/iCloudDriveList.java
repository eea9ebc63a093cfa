package misavik.iclouddrive;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenrivio.protocol.FileMetaData;

import java.util.ArrayList;
import java.util.List;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;
import misavik.common.ICloudFileList;
import misavik.dropbox.DropboxApi;
import misavik.util.TextUtil;

public class iCloudDriveList implements ICloudFileList {
    @Override
    public List<FileMetaData> pageList(CloudUserAuth userAuth, PageQuery pageQuery) throws Exception {
        JsonObject page;
        if (TextUtil.isEmpty(pageQuery.getNextPageToken()))
            page = DropboxApi.rpc(iCloudDriveApi.base, userAuth, "/files/list_folder", DropboxApi.pathArg("path", DropboxApi.path(pageQuery.getFileId())));
        else
            page = DropboxApi.rpc(iCloudDriveApi.base, userAuth, "/files/list_folder/continue", DropboxApi.pathArg("cursor", pageQuery.getNextPageToken()));
        String parentId = TextUtil.isEmpty(pageQuery.getFileId()) ? "/" : pageQuery.getFileId();
        List<FileMetaData> list = new ArrayList<>();
        for (JsonElement e : page.getAsJsonArray("entries"))
            list.add(DropboxApi.toMeta(e.getAsJsonObject(), parentId));
        boolean more = page.get("has_more").getAsBoolean();
        pageQuery.setNextPageToken(more ? page.get("cursor").getAsString() : null);
        pageQuery.setPageOver(!more);
        return list;
    }
}
