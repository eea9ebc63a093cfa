package misavik.box;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenrivio.protocol.FileMetaData;

import java.util.ArrayList;
import java.util.List;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;
import misavik.common.ICloudFileList;
import misavik.util.TextUtil;

/** GET /folders/{id}/items with offset paging; the next offset is the page token. */
public class BoxList implements ICloudFileList {
    static final int PAGE_SIZE = 100;

    @Override
    public List<FileMetaData> pageList(CloudUserAuth userAuth, PageQuery pageQuery) throws Exception {
        String parentId = TextUtil.isEmpty(pageQuery.getFileId()) ? "/" : pageQuery.getFileId();
        int offset = TextUtil.isEmpty(pageQuery.getNextPageToken()) ? 0 : Integer.parseInt(pageQuery.getNextPageToken());
        JsonObject page = BoxApi.call(userAuth, "GET", "/folders/" + BoxApi.folderId(parentId)
                + "/items?fields=id,type,name,size,created_at&limit=" + PAGE_SIZE + "&offset=" + offset, null);
        List<FileMetaData> list = new ArrayList<>();
        for (JsonElement e : page.getAsJsonArray("entries"))
            list.add(BoxApi.toMeta(e.getAsJsonObject(), parentId));
        int next = offset + list.size();
        boolean over = list.isEmpty() || next >= page.get("total_count").getAsInt();
        pageQuery.setNextPageToken(over ? null : String.valueOf(next));
        pageQuery.setPageOver(over);
        return list;
    }
}
