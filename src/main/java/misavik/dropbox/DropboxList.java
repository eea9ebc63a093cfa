package misavik.dropbox;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenrivio.protocol.FileMetaData;

import java.util.ArrayList;
import java.util.List;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;
import misavik.common.ICloudFileList;
import misavik.util.TextUtil;

/** files/list_folder for the first page, files/list_folder/continue with the cursor after it. */
public class DropboxList implements ICloudFileList {
    static final int PAGE_SIZE = 100;

    @Override
    public List<FileMetaData> pageList(CloudUserAuth userAuth, PageQuery pageQuery) throws Exception {
        String parentId = TextUtil.isEmpty(pageQuery.getFileId()) ? "/" : pageQuery.getFileId();
        JsonObject page;
        if (TextUtil.isEmpty(pageQuery.getNextPageToken())) {
            JsonObject arg = DropboxApi.pathArg("path", DropboxApi.path(parentId));
            arg.addProperty("limit", PAGE_SIZE);
            page = DropboxApi.rpc(userAuth, "/files/list_folder", arg);
        } else {
            page = DropboxApi.rpc(userAuth, "/files/list_folder/continue",
                    DropboxApi.pathArg("cursor", pageQuery.getNextPageToken()));
        }
        List<FileMetaData> list = new ArrayList<>();
        for (JsonElement e : page.getAsJsonArray("entries")) {
            list.add(DropboxApi.toMeta(e.getAsJsonObject(), parentId));
        }
        boolean more = page.get("has_more").getAsBoolean();
        pageQuery.setNextPageToken(more ? page.get("cursor").getAsString() : null);
        pageQuery.setPageOver(!more);
        return list;
    }
}
