package misavik.box;


import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.common.IDownload;

/** GET /files/{id}/content (following Box's redirect to the download address). */
public class BoxLoad implements IDownload {
    @Override
    public InputStream download(CloudUserAuth userAuth, DownloadRequest downloadRequest) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(BoxApi.base + "/files/" + downloadRequest.getFileId() + "/content").openConnection();
        conn.setRequestProperty("Authorization", "Bearer " + userAuth.getAccessToken());
        if (conn.getResponseCode() != 200)
            throw new IOException("box download " + conn.getResponseCode());
        return conn.getInputStream();
    }
}
