package misavik.common;

import com.zenrivio.protocol.FileMetaData;

import java.util.List;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;

/**
 * Lists one page of a folder. Implementations update pageQuery's next page token and page-over
 * flag, and give every item the requested folder id as parent id.
 */
public interface ICloudFileList {
    List<FileMetaData> pageList(CloudUserAuth userAuth, PageQuery pageQuery) throws Exception;
}
