package misavik.onedrive;


import java.io.IOException;
import java.io.InputStream;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.common.IDownload;

/** GET /me/drive/items/{id}/content. */
public class OnedriveLoad implements IDownload {
    @Override
    public InputStream download(CloudUserAuth userAuth, DownloadRequest downloadRequest) throws IOException {
        return OnedriveApi.send(userAuth, "GET", OnedriveApi.item(downloadRequest.getFileId()) + "/content", null).body().byteStream();
    }
}
