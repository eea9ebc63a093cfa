package misavik.iclouddrive;

import java.io.IOException;
import java.io.InputStream;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.dropbox.DropboxApi;
import misavik.dropbox.DropboxLoad;

/** The file's bytes, over the Dropbox-style wire. */
public class iCloudDriveLoad extends DropboxLoad {
    @Override
    public InputStream download(CloudUserAuth userAuth, DownloadRequest downloadRequest) throws IOException {
        return DropboxApi.content(iCloudDriveApi.base, userAuth, "/files/download",
                DropboxApi.pathArg("path", DropboxApi.path(downloadRequest.getFileId())), null).getInputStream();
    }
}
