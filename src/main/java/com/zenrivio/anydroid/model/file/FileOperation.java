/*
 * Implements file transfer on top of `ResponseData`. `exportFile` streams a file for download,
 * honouring a Range start offset and reporting progress; `play` serves a byte range for media
 * playback through a pipe; `previewFile` returns a small thumbnail; `importFile` finalizes an
 * upload. Subclasses supply `prepare`, which extracts `UploadInfo` from the request, and
 * `setUniqueImportResponse`, which builds the JSON for a finished upload. Progress reaches
 * `TransferProgressManager` as `ProgressData` records keyed by the memberid or taskid header, and
 * `importFile` blocks its caller until the media scanner reports the uploaded file.
 */
package com.zenrivio.anydroid.model.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.anydroid.model.media.IMBMediaScannerConnectionClient;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.Mimetype;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.util2.BitmapUtil;
import app.util2.StringUtil;
import app.util2.UrlUtils;
import app.util2.JsonUtils;
import app.util2.FileUtils;
import app.util2.MimeUtils;

import app.media.DataSource2;

import log.Logger;

import app.progress.TransferProgressManager;

public abstract class FileOperation {
    private final String TAG = FileOperation.class.getName();

    public abstract UploadInfo prepare(RequestData requestData);

    public abstract String setUniqueImportResponse(String path);

    /**
     * Only `IOException`, such as `FileNotFoundException` when the file cannot be opened, is
     * handled here: a failure progress record is sent and not-found is returned. Unchecked
     * exceptions propagate to the caller.
     */
    public ResponseData exportFile(RequestData requestData) {
        String path = null;
        try {
            Map<String, String> params = requestData.getParameters();
            path = params.get("path");
            return exprotFile(requestData, path);

        } catch (IOException e) {
            e.printStackTrace();
            notifyFailedMsgToUI(requestData,path);
            ResponseData res = new ResponseData();
            BuildErrorMessage.notFound(res, new Gson());
            return res;
        }
    }

    @NonNull
    public ResponseData exprotFile(RequestData requestData, String path) throws FileNotFoundException {
        // If the raw path does not exist, it is retried after `UrlUtils.decodeUrl`.
        File file = new File(path);
        if( ! file.exists()){
            path = UrlUtils.decodeUrl(path);
            file = new File(path);
        }

        if (!file.exists()) {
            // A still-missing file is only logged here; the `FileInputStream` below then throws
            // `FileNotFoundException`, which `exportFile` turns into not-found.
            System.err.println("File Not Found!");
        }

        ResponseData responseData = new ResponseData();

        InputStream inputSream = new FileInputStream(path);
        String range = null;

        // Both header spellings are checked; "Range" wins when both are present.
        if (requestData.getHeaders().containsKey("range")) {
            range = requestData.getHeaders().get("range");
        }

        if (requestData.getHeaders().containsKey("Range")) {
            range = requestData.getHeaders().get("Range");
        }

        if (!TextUtils.isEmpty(range)) {
            long dstart = 0;
            try {
                // Drops the 6-character "bytes=" prefix. "bytes=1000-" leaves "1000-", which
                // splits to ["1000"] because `String.split` drops trailing empty strings, giving
                // dstart 1000; an end value is ignored for downloads. Parse errors close the
                // stream and are rethrown unchecked.
                range = range.substring(6);
                String[] r = range.split("-");
                if (r != null && r.length == 2) {
                    dstart = Long.valueOf(r[0]);
                }

                if (r != null && r.length == 1) {
                    dstart = Long.valueOf(r[0]);
                }
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                FileUtils.closeQuietly(inputSream);
                throw e;
            }

            // Only the start offset is applied. An offset past the file length gets 400 with error
            // 1001, while an offset equal to the length passes and yields an empty stream.
            if (dstart > 0) {
                long flength = file.length();
                if (flength < dstart) {
                    responseData.setHttpCode(CustomHttpCode.BAD_REQUEST);
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setErrorCode(1001);
                    errorMessage.setErrorStr("Range offset is larger than file length");
                    responseData.createJson(JsonUtils.toJson(errorMessage));
                    FileUtils.closeQuietly(inputSream);
                    return responseData;
                }

                try {
                    // A failed skip is only logged, and the stream is still returned.
                    inputSream.skip(dstart);
                } catch (IOException e) {
                    Logger.error(TAG, "Breakpoint renewal skip error:" + e);
                }
            }
        }

        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("application/octet-stream");
        responseData.setInputStream(inputSream);

        // Progress is reported only when a groupid header is present; each callback adds the delta
        // `dSize` to `currentSize` before submitting.
        ProgressData progressData = getProgressData(requestData, path, TaskEnum.running);
        if (!TextUtils.isEmpty(progressData.getGroupId())) {
            responseData.setRspProgress(
                    (ProgressData progress) -> {
                        progress.setCurrentSize(
                                progress.getCurrentSize() + progress.getdSize()
                        );
                        TransferProgressManager.getInstance().submitProgress(progress);
                    }, progressData
            );
        }
        return responseData;
    }

    public ResponseData importFile(RequestData requestData) {
        // A null `UploadInfo` or a path not present on disk gives an internal error; otherwise a
        // succeeded progress record is sent and the reply waits for the media scan.
        UploadInfo upload = prepare(requestData);

        String save_path = upload == null ? null : upload.getPath();

        if (save_path == null || ! new File(save_path).exists()){
            ResponseData res = new ResponseData();
            BuildErrorMessage.internalError(res, new Gson());
            return res;
        }

        notifyUI(requestData, requestData.getProgressData(), upload);

        return syncToDevice(save_path);
    }

    /**
     * Builds a send-direction record from the groupid, deviceid and task id headers, adding name
     * and length only when a path is given.
     */
    private ProgressData getProgressData(RequestData requestData, String path, TaskEnum taskEnum) {
        Map<String, String> headers = requestData.getHeaders();
        ProgressData progressData = new ProgressData();
        progressData.setType(ProgressDataType.send);
        progressData.setTaskEnum(taskEnum);

        if (headers.containsKey("groupid")) {
            progressData.setGroupId(headers.get("groupid"));
        }

        if (headers.containsKey("deviceid")) {
            progressData.setDeviceId(headers.get("deviceid"));
        }

        progressData.setMemberId(taskId(headers));
        progressData.setPath(path);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            progressData.setContentLength(file.length());
            progressData.setFileName(file.getName());
        }

        return progressData;
    }

    /**
     * A missing file returns null rather than an error body; any exception closes the file stream
     * and returns an exception-error reply.
     */
    public ResponseData play(RequestData requestData) {
        InputStream inputStream = null;
        try {
            ResponseData data = new ResponseData();
            Map<String, String> params = requestData.getParameters();
            String path = params.get("path");
            File file = new File(path);

            if (!file.exists()) {
                return null;
            }

            String range = null;

            if (requestData.getHeaders().containsKey("range")) {
                range = requestData.getHeaders().get("range");
            }

            if (requestData.getHeaders().containsKey("Range")) {
                range = requestData.getHeaders().get("Range");
            }

            inputStream = new FileInputStream(path);
            PipedInputStream pipedInputStream = new PipedInputStream();
            long contentLength = 0;
            if (!TextUtils.isEmpty(range)) {
                range = range.substring(6);
                long dstart = 0, dend = 0;
                String[] r = range.split("-");
                long totalLength = file.length();

                // "bytes=100-199" gives dstart 100, dend 199, contentLength 100 and Content-Range
                // "bytes 100-199/total". "bytes=500-" sets dend to total-1. "bytes=0-" leaves dend
                // 0, so the whole file is sent without a partial status.
                if (r != null && r.length == 2) {
                    dstart = Long.valueOf(r[0]);
                    dend = Long.valueOf(r[1]);
                }

                if (r != null && r.length == 1) {
                    dstart = Long.valueOf(r[0]);
                    if (dstart > 0) {
                        dend = totalLength - 1;
                    }
                }

                if (dend > 0) {
                    contentLength = dend - dstart + 1;
                    data.addHeader("Content-Range", StringUtil.format("bytes %s-%s/%s", dstart, dend, totalLength));
                    data.addHeader("Content-Length", StringUtil.format("%s", contentLength));

                    inputStream.skip(dstart);
                    PipedOutputStream pipedOutputStream = new PipedOutputStream(pipedInputStream);
                    InputStream finalInputStream = inputStream;
                    long finalContentLength = contentLength;
                    if (!TextUtils.isEmpty(range)) {
                        // copy the requested range into the pipe on a background thread
                        new Thread(
                                    () -> {
                                        // Copies exactly contentLength bytes using a 10 MiB
                                        // buffer. With contentLength 100 and a first read of 8192
                                        // bytes, 100 - 0 <= 8192, so 100 bytes are written and the
                                        // loop stops.
                                        byte[] bs = new byte[10 * 1024 * 1024];
                                        int len;
                                        int sendLen = 0;
                                        try {
                                            while ((len = finalInputStream.read(bs, 0, bs.length)) > 0) {
                                                if (finalContentLength - sendLen <= len) {
                                                    pipedOutputStream.write(bs, 0, (int) (finalContentLength - sendLen));
                                                    break;
                                                } else {
                                                    pipedOutputStream.write(bs, 0, len);
                                                    sendLen += len;
                                                }
                                            }
                                        } catch (IOException e) {

                                        } finally {
                                            try {
                                                pipedOutputStream.close();
                                            } catch (Exception e2) {

                                            }
                                            FileUtils.closeQuietly(finalInputStream);
                                        }
                                    }
                            ).start();
                    }
                }
            }

            // Partial content is answered only for a computed range; otherwise the file stream is
            // served whole and the pipe is left unused.
            if (contentLength > 0) {
                data.setInputStream(pipedInputStream);
                data.setHttpCode(CustomHttpCode.PARTIAL_CONTENT);
            } else {
                data.setInputStream(inputStream);
            }

            data.setType(typeEnum.INPUTSTREAM);
            String mimeType = MimeUtils.getMimeType(path);
            data.setMimeType(mimeType);
            return data;

        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.closeQuietly(inputStream);
            ResponseData res = new ResponseData();
            BuildErrorMessage.exceptionError(res, new Gson(), e.getMessage());
            return res;
        }
    }

    public ResponseData previewFile(RequestData requestData) {
        try {
            Map<String, String> params = requestData.getParameters();
            String path = params.get("path");
            // Decodes a sampled bitmap for a 168x168 target; if no bytes come back, the reply is
            // not-found.
            Bitmap bmp = BitmapUtil.decodeSampledFile(path, 168, 168);
            ResponseData data = new ResponseData();
            byte[] imageData = BitmapUtil.bitmapToBytes(bmp);
            if(imageData == null){
                BuildErrorMessage.notFound(data, new Gson());
                return data;
            }

            InputStream inputStream = new ByteArrayInputStream(imageData);
            data.setType(typeEnum.INPUTSTREAM);
            String mimeType = MimeUtils.getMimeType(path);
            data.setMimeType(mimeType);
            data.setInputStream(inputStream);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            ResponseData res = new ResponseData();
            BuildErrorMessage.exceptionError(res, new Gson(), e.getMessage());
            return res;
        }
    }


    private void notifyFailedMsgToUI(RequestData requestData, String path) {
        Map<String, String> headers = requestData.getHeaders();

        // Failure is reported only when the request carries a task id, so transfers without one
        // are not tracked.
        if (headers == null || taskId(headers) == null){
            return;
        }

        ProgressData progressData = getProgressData(requestData, path, TaskEnum.failed);
        TransferProgressManager.getInstance().submitProgress(progressData);
    }

    /**
     * The transfer task id: downloads carry it in a memberid header, uploads in a taskid header.
     */
    private static String taskId(Map<String, String> headers) {
        // memberid takes precedence when both headers exist; null when neither is present.
        return headers.containsKey("memberid") ? headers.get("memberid") : headers.get("taskid");
    }

    private void notifyUI(RequestData requestData, ProgressData progressData, UploadInfo upload) {
        if (progressData == null) {
            progressData = new ProgressData();
        }
        // An upload is the client's file, also when its body reported progress: it is recorded as
        // received as is, never renamed like a phone-to-phone download.
        progressData.setFrom("client");
        if (progressData.getMemberId() == null && requestData.getHeaders() != null) {
            progressData.setMemberId(taskId(requestData.getHeaders()));
        }
        progressData.setType(ProgressDataType.receive);
        // The running state is overwritten with succeeded before submission, so only the succeeded
        // record reaches the manager.
        progressData.setTaskEnum(TaskEnum.running);
        progressData.setFileName(upload.getFilename());
        // An empty upload path falls back to folder joined with file name.
        progressData.setPath(
                (TextUtils.isEmpty(upload.getPath()) ? FileUtils.joinPath(upload.getFolder(), upload.getFilename()) : upload.getPath())
        );
        // A size not given in the request is replaced by the file's length on disk.
        progressData.setContentLength(upload.getSize() > 0 ? upload.getSize() : new File(progressData.getPath()).length());
        progressData.setTaskEnum(TaskEnum.succeed);

        TransferProgressManager.getInstance().submitProgress(
                progressData
        );
    }

    private ResponseData syncToDevice(String path) {
        Context context = MainApplication.getAppContext();
        File file = new File(path);
        final ResponseData data = new ResponseData();
        // wait until the media scan has reported completion
        CountDownLatch cd = new CountDownLatch(1);
        // The callback fills the shared response with the JSON from `setUniqueImportResponse` and
        // releases the latch; until then `await` blocks the request thread. An interrupt ends the
        // wait early and returns the response unfilled.
        IMBMediaScannerConnectionClient subtitleConnnect = new IMBMediaScannerConnectionClient(context, file, null) {
            @Override
            public void onScanFileCompleted(String path, Uri uri) {
                data.setType(typeEnum.JSONSTRING);
                Mimetype mimetype = Mimetype.getInstance();
                String mime = mimetype.GetMimeType("json");
                data.setMimeType(mime);
                data.setJsonString(setUniqueImportResponse(path));
                cd.countDown();
            }
        };

        try {
            cd.await();
        } catch (InterruptedException e) {
        }
        return data;
    }

    /**
     * An empty path does nothing, not even the record deletion. An existing file is deleted and
     * rescanned through `SyncFile`, and the database row is removed whenever a data source and
     * file id are given, even if the file was already gone.
     */
    public void deleteFileAndDbRecord(String fileId, DataSource2 dataSource, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            SyncFile syncFile = new SyncFile();
            syncFile.syncToDevice(path);
        }
        if (dataSource != null) {
            if (!TextUtils.isEmpty(fileId)) {
                dataSource.deleteById(fileId);
            }
        }
    }
}
