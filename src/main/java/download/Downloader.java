/*
 * Fetches HTTP resources through one lazily created OkHttp client, either handing back the raw
 * response stream or appending the body to a file while reporting progress. Both paths copy the
 * caller's headers, read an optional numeric "size" parameter and, when it is absent, ask for an
 * uncompressed body. The file path registers its call with CallRegistry under the request id for
 * the length of the transfer, and a missing registration after an I/O failure marks the outcome as
 * a cancel. Progress goes to the optional consumer about once per second, then once more at the
 * end with the outcome.
 */
package download;

import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Request.Builder;
import okhttp3.Response;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;

public class Downloader {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile Downloader instance;
    /**
     * Built once in the constructor; it stays null if building throws, since initClient only
     * prints the error.
     */
    private OkHttpClient client;

    public static Downloader getInstance() {
        if (instance == null) {
            synchronized (Downloader.class) {
                if (instance == null) {
                    instance = new Downloader();
                }
            }
        }
        return instance;
    }

    private Downloader() {
        initClient();
    }

    private void initClient() {
        try {
            client = new OkHttpClient.Builder().build();
        } catch (Exception e) {
            System.out.println("init okhttpclient downloader ex:" + e.getMessage());
        }
    }

    /**
     * Returns the body stream of a successful response, or null when the status is not 2xx or the
     * call throws. The response stays open behind the stream, so the caller must close the stream
     * to release it. A non-numeric "size" throws NumberFormatException here, because parsing
     * happens outside the try.
     */
    public InputStream openStream(HttpRequestData httpRequestData) {
        InputStream inputStream = null;
        String url = httpRequestData.getUrl();
        long requestSize = -1L;
        if (null != httpRequestData.getParamsBody()) {
            if (httpRequestData.getParamsBody().containsKey("size")) {
                requestSize = Long.parseLong(httpRequestData.getParamsBody().get("size"));
            }
        }

        okhttp3.Request.Builder builder = new Builder();
        Map<String, String> headers = httpRequestData.getHeaders();
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                builder.addHeader(key, headers.get(key));
            }
        }

        Request request;
        // Unless Accept-Encoding is set, OkHttp asks for gzip and unzips transparently; forcing
        // identity keeps the bytes as sent, so the body can report its real length.
        if (requestSize == -1) {
            request = builder.addHeader("Accept-Encoding", "identity").url(url).build();
        } else {
            request = builder.url(url).build();
        }
        try {
            Call call = client.newCall(request);
            Response response = call.execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            inputStream = response.body().byteStream();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }


    /**
     * Appends the response body to the savePath file and returns true only if the whole body was
     * read. paramsBody must be non-null and hold savePath; size, thumb, filename, remote_deviceId
     * and groupId may be absent. Errors during the transfer are not thrown to the caller; they end
     * in a final progress event marked cancel or failed.
     */
    public Boolean download(HttpRequestData httpRequestData, IConsumer<ProgressData> c) {
        String url = httpRequestData.getUrl();
        String path = httpRequestData.getParamsBody().get("savePath");
        long requestSize = -1;
        if (httpRequestData.getParamsBody().containsKey("size")) {
            requestSize = Long.parseLong(httpRequestData.getParamsBody().get("size"));
        }

        File file = new File(path);
        long fileSize = 0;
        // An existing file is kept and appended to, so its length is the starting point for the
        // reported current size.
        if (file.exists()) {
            fileSize = file.length();
        }
        ProgressData progressData = new ProgressData();
        progressData.setThumbUrl(httpRequestData.getParamsBody().get("thumb"));
        progressData.setMemberId(httpRequestData.getId());
        progressData.setContentLength(requestSize);
        progressData.setTaskEnum(TaskEnum.running);
        progressData.setType(ProgressDataType.receive);
        progressData.setPath(path);
        progressData.setFileName(httpRequestData.getParamsBody().get("filename"));
        progressData.setDeviceId(httpRequestData.getParamsBody().get("remote_deviceId"));
        progressData.setGroupId(httpRequestData.getParamsBody().get("groupId"));
        okhttp3.Request.Builder builder = new Builder();
        Map<String, String> headers = httpRequestData.getHeaders();
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                builder.addHeader(key, headers.get(key));
            }
        }

        Request request;
        if (requestSize == -1) {// no known size: ask for the body uncompressed
            request = builder.addHeader("Accept-Encoding", "identity").url(url).build();
        } else {
            request = builder.url(url).build();
        }

        InputStream is = null;
        byte[] buf = new byte[8192];
        OutputStream output = null;

        long dSize = 0;
        long oldTime = 0;
        boolean cancel = false;
        boolean succeed = false;
        Response response = null;
        try {
            Call call = client.newCall(request);
            // Registered before execute so the call can be found while it runs; the finally block
            // unregisters the id on every outcome.
            CallRegistry.getInstance().register(httpRequestData.getId(), call);
            progressData.setCall(call);
            response = call.execute();
            // An error page is not the file: it ends as failed, nothing is written.
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            is = response.body().byteStream();
            // Without a given size, the server's Content-Length is used, which is -1 when the
            // server sends none.
            progressData.setContentLength(requestSize == -1 ? response.body().contentLength() : requestSize);
            // The true flag opens the file in append mode, so new bytes follow whatever it already
            // held.
            output = new FileOutputStream(path, true);
            while (true) {
                int cnt = is.read(buf);
                // read returns -1 at the end of the body; a count of 0 is also treated as the end.
                if (cnt <= 0) {
                    break;
                }
                output.write(buf, 0, cnt);
                dSize = dSize + cnt;
                // oldTime starts at 0, so the first chunk is always reported, and later reports
                // follow only after more than a second. Example: with 500 bytes on disk, a first
                // read of 8192 reports currentSize 8692 and dSize 8192, then dSize resets to 0.
                if (oldTime + 1000 < System.currentTimeMillis()) {
                    fileSize = fileSize + dSize;
                    if (c != null) {
                        progressData.setCurrentSize(fileSize);
                        progressData.setdSize(dSize);
                        c.accept(progressData);
                    }
                    oldTime = System.currentTimeMillis();
                    dSize = 0;
                }
            }
            succeed = true;
        } catch (StreamResetException ex) {
            if (ex.errorCode == ErrorCode.CANCEL) {
                cancel = true;
            }
        } catch (IOException ex) {
            // a call no longer registered was cancelled
            cancel = !CallRegistry.getInstance().hasCall(httpRequestData.getId());
        } catch (Exception ex) {
        } finally {
            // Each close is guarded on its own, so a failing close cannot stop the later closes or
            // the unregister.
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
            if (response != null) response.close();
            CallRegistry.getInstance().unregister(httpRequestData.getId());
        }
        // The final event carries only the bytes read since the last report (none when that
        // report flushed them), so no chunk is counted twice.
        progressData.setdSize(dSize);
        progressData.setCurrentSize(fileSize + dSize);
        // Success wins over cancel; a transfer that ends neither way reports failed.
        if (succeed) {
            progressData.setPath(path);
            progressData.setTaskEnum(TaskEnum.succeed);
        } else if (cancel) {
            progressData.setTaskEnum(TaskEnum.cancel);
        } else {
            progressData.setTaskEnum(TaskEnum.failed);
        }
        if (c != null)
            c.accept(progressData);
        return succeed;
    }
}
