package misavik.dropbox;


import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.common.IDownload;

/** files/download: the file's bytes are the answer body. */
public class DropboxLoad implements IDownload {
    @Override
    public InputStream download(CloudUserAuth userAuth, DownloadRequest downloadRequest) throws IOException {
        HttpURLConnection conn = DropboxApi.content(userAuth, "/files/download",
                DropboxApi.pathArg("path", DropboxApi.path(downloadRequest.getFileId())), null);
        return conn.getInputStream();
    }
}
