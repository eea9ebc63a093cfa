package misavik.pcloud;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.common.IDownload;

/** getfilelink, then a GET of the link it gives. */
public class PcloudLoad implements IDownload {
    @Override
    public InputStream download(CloudUserAuth userAuth, DownloadRequest downloadRequest) throws IOException {
        JsonObject link = PcloudApi.call(userAuth, "getfilelink", "fileid=" + PcloudApi.fileId(downloadRequest.getFileId()));
        String host = link.getAsJsonArray("hosts").get(0).getAsString();
        String url = (host.startsWith("http") ? host : "https://" + host) + link.get("path").getAsString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn.getResponseCode() != 200)
            throw new IOException("pcloud link " + conn.getResponseCode());
        return conn.getInputStream();
    }
}
