package misavik.googledrive;


import java.io.IOException;
import java.io.InputStream;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.common.IDownload;

/** files.get?alt=media. */
public class GoogleDriveLoad implements IDownload {
    @Override
    public InputStream download(CloudUserAuth userAuth, DownloadRequest downloadRequest) throws IOException {
        return GoogleDriveApi.call(userAuth, "GET", "/drive/v3/files/" + GoogleDriveApi.enc(downloadRequest.getFileId()) + "?alt=media", null)
                .getInputStream();
    }
}
