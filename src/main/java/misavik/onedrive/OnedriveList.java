package misavik.onedrive;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenrivio.protocol.FileMetaData;

import java.util.ArrayList;
import java.util.List;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;
import misavik.common.ICloudFileList;
import misavik.util.TextUtil;

/** GET .../children; the @odata.nextLink is the next page token. */
public class OnedriveList implements ICloudFileList {
    @Override
    public List<FileMetaData> pageList(CloudUserAuth userAuth, PageQuery pageQuery) throws Exception {
        String parentId = TextUtil.isEmpty(pageQuery.getFileId()) ? "/" : pageQuery.getFileId();
        String url = TextUtil.isEmpty(pageQuery.getNextPageToken()) ? OnedriveApi.item(parentId) + "/children?$top=100" : pageQuery.getNextPageToken();
        JsonObject page = OnedriveApi.json(userAuth, "GET", url, null);
        List<FileMetaData> list = new ArrayList<>();
        for (JsonElement e : page.getAsJsonArray("value"))
            list.add(OnedriveApi.toMeta(e.getAsJsonObject(), parentId));
        String next = page.has("@odata.nextLink") ? page.get("@odata.nextLink").getAsString() : null;
        pageQuery.setNextPageToken(next);
        pageQuery.setPageOver(next == null);
        return list;
    }
}
