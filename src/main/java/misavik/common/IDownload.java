package misavik.common;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;

public interface IDownload {
    /** Saves the file's bytes (the other download) to the request's save path, reporting progress. */
    default void download(CloudUserAuth userAuth, DownloadRequest downloadRequest, IConsumer<ProgressData> progress) throws IOException {
        ProgressData info = new ProgressData();
        info.setFrom(downloadRequest.getFrom());
        info.setMemberId(downloadRequest.getTaskId());
        info.setPath(downloadRequest.getSavePath());
        info.setFileName(downloadRequest.getFileName());
        info.setType(ProgressDataType.receive);
        info.setContentLength(downloadRequest.getSize());
        boolean ok = false;
        try (InputStream in = download(userAuth, downloadRequest)) {
            File save = new File(downloadRequest.getSavePath());
            if (save.getParentFile() != null)
                save.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(save)) {
                byte[] buf = new byte[64 * 1024];
                long done = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    info.setCurrentSize(done);
                    info.setTaskEnum(TaskEnum.running);
                    if (progress != null)
                        progress.accept(info);
                }
            }
            ok = true;
        } finally {
            info.setTaskEnum(ok ? TaskEnum.succeed : TaskEnum.failed);
            if (progress != null)
                progress.accept(info);
        }
    }

    InputStream download(CloudUserAuth userAuth, DownloadRequest downloadRequest) throws IOException;
}
