package misavik.pcloud;

import com.google.gson.JsonElement;
import com.zenrivio.protocol.FileMetaData;

import java.util.ArrayList;
import java.util.List;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;
import misavik.common.ICloudFileList;
import misavik.util.TextUtil;

/** listfolder: pCloud answers a whole folder at once, so the first page is the last. */
public class PcloudList implements ICloudFileList {
    @Override
    public List<FileMetaData> pageList(CloudUserAuth userAuth, PageQuery pageQuery) throws Exception {
        String parentId = TextUtil.isEmpty(pageQuery.getFileId()) ? "/" : pageQuery.getFileId();
        List<FileMetaData> list = new ArrayList<>();
        for (JsonElement e : PcloudApi.call(userAuth, "listfolder", "folderid=" + PcloudApi.folderId(parentId))
                .getAsJsonObject("metadata").getAsJsonArray("contents"))
            list.add(PcloudApi.toMeta(e.getAsJsonObject(), parentId));
        pageQuery.setNextPageToken(null);
        pageQuery.setPageOver(true);
        return list;
    }
}
