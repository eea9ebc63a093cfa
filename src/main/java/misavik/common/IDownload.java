package misavik.common;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;

import java.io.IOException;
import java.io.InputStream;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;

public interface IDownload {
    void download(CloudUserAuth userAuth, DownloadRequest downloadRequest, IConsumer<ProgressData> progress) throws IOException;

    InputStream download(CloudUserAuth userAuth, DownloadRequest downloadRequest) throws IOException;
}
