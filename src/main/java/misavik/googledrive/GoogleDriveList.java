package misavik.googledrive;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenrivio.protocol.FileMetaData;

import java.util.ArrayList;
import java.util.List;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;
import misavik.common.ICloudFileList;
import misavik.util.TextUtil;

/** files.list with q='<folder>' in parents, one page per call. */
public class GoogleDriveList implements ICloudFileList {
    static final int PAGE_SIZE = 100;

    @Override
    public List<FileMetaData> pageList(CloudUserAuth userAuth, PageQuery pageQuery) throws Exception {
        String parent = GoogleDriveApi.id(pageQuery.getFileId());
        String path = "/drive/v3/files?q=" + GoogleDriveApi.enc("'" + parent + "' in parents and trashed=false")
                + "&pageSize=" + PAGE_SIZE
                + "&fields=" + GoogleDriveApi.enc("nextPageToken,files(" + GoogleDriveApi.FIELDS + ")");
        if (!TextUtil.isEmpty(pageQuery.getNextPageToken()))
            path += "&pageToken=" + GoogleDriveApi.enc(pageQuery.getNextPageToken());
        JsonObject page = GoogleDriveApi.json(userAuth, "GET", path, null);
        List<FileMetaData> list = new ArrayList<>();
        String parentId = TextUtil.isEmpty(pageQuery.getFileId()) ? "/" : pageQuery.getFileId();
        for (JsonElement e : page.getAsJsonArray("files"))
            list.add(GoogleDriveApi.toMeta(e.getAsJsonObject(), parentId));
        String next = page.has("nextPageToken") ? page.get("nextPageToken").getAsString() : null;
        pageQuery.setNextPageToken(next);
        pageQuery.setPageOver(TextUtil.isEmpty(next));
        return list;
    }
}
