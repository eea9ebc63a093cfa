/*
 * Streams one HTTP response body into a local file, appending to any bytes already there. It
 * reports progress to the optional consumer about once a second, then once more with the final
 * status. Each call is registered in CallRegistry under the request id, so cancelTask can abort it
 * from another thread. After an IOException, the id's absence from the registry marks the end as a
 * cancel rather than a failure. Every path through the loop ends in a break or a return, so only
 * one request is made.
 */
package download;

import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

public class HttpDownloader {
    // 单例实例
    private static volatile HttpDownloader instance;
    /**
     * If the builder throws, this stays null and only a message is printed.
     */
    private OkHttpClient client;

    // 私有构造函数
    private HttpDownloader() {
        initClient();
    }

    // 获取单例实例
    public static HttpDownloader getInstance() {
        if (instance == null) {
            synchronized (HttpDownloader.class) {
                if (instance == null) {
                    instance = new HttpDownloader();
                }
            }
        }
        return instance;
    }

    // 初始化OkHttpClient实例
    private void initClient() {
        try {
            client = new OkHttpClient.Builder().build();
        } catch (Exception ex) {
            System.out.println("init okhttpclient downloader ex:" + ex.getMessage());
        }
    }

    /**
     * 取消任务
     *
     * @param memberId 唯一id
     */
    public void cancelTask(String memberId) {
        // Cancelling an id that has no registered call does nothing, and any exception is
        // swallowed.
        try {
            CallRegistry.getInstance().cancel(memberId);
        } catch (Exception ex) {
        }
    }

    /**
     * Reads savePath, size, offset, filename and remote_deviceId from the params body. Returns
     * true only when the body was read to its end.
     */
    public boolean download(HttpRequestData httpRequestData, IConsumer<ProgressData> progressDataIConsumer) {
        InputStream inputStream = null;
        Response response = null;
        boolean isDownSucceed = false;
        String urlStr = httpRequestData.getUrl();
        String saveFilePath = httpRequestData.getParamsBody().get("savePath");

        //循环的时候获取下载的进度
        long downLoadSize = 0;
        //当前大小
        long currentSize = 0;

        // -1 means the size is unknown, and the response's own content length is reported instead.
        long contentLength = -1;
        if (httpRequestData.getParamsBody().containsKey("size")) {
            contentLength = Long.parseLong(httpRequestData.getParamsBody().get("size"));
        }
        // The offset seeds the running total, so progress counts bytes already on disk: offset
        // 1000 plus 500 bytes read reports 1500.
        if (httpRequestData.getParamsBody().get("offset") != null) {
            currentSize = Long.parseLong(httpRequestData.getParamsBody().get("offset"));
        }

        ProgressData progressData = new ProgressData();
        String fileNameStr = httpRequestData.getParamsBody().get("filename");
        progressData.setFileName(fileNameStr);
        progressData.setMemberId(httpRequestData.getId());
        progressData.setContentLength(contentLength);
        progressData.setTaskEnum(TaskEnum.running);
        progressData.setType(ProgressDataType.receive);
        progressData.setPath(saveFilePath);
        progressData.setDeviceId(httpRequestData.getParamsBody().get("remote_deviceId"));
        progressData.setGroupId(httpRequestData.getHeaders().get("groupId"));

        TaskEnum taskEnum = TaskEnum.running;
        int curResult = 0;// -1 取消，0 失败，1 成功
        while (true) {
            Request.Builder builder = new Request.Builder();
            Map<String, String> headerMap = httpRequestData.getHeaders();
            if (headerMap != null) {
                for (String key : headerMap.keySet()) {
                    builder.addHeader(key, headerMap.get(key));
                }
            }
            builder.addHeader("memberId", httpRequestData.getId());

            if (contentLength == -1) {
                // Asks for an uncompressed body, so the reported content length matches the bytes
                // written to the file.
                builder.addHeader("Accept-Encoding", "identity");
                builder = builder.url(urlStr);
            } else {
                builder = builder.url(urlStr);
            }

            Request request = builder.build();

            try {
                Call call = this.client.newCall(request);
                // The call is registered before execute, so cancelTask can abort it while it
                // connects or reads.
                CallRegistry.getInstance().register(httpRequestData.getId(), call);
                progressData.setCall(call);
                response = call.execute();

                // Any status other than 200 or 206 sends a failed report and returns at once,
                // while the finally block still closes and unregisters.
                if (!((response.code() == 200 || response.code() == 206))) {
                    System.err.println("错误信息" + response.message());
                    if (progressDataIConsumer != null) {
                        progressData.setTaskEnum(TaskEnum.failed);
                        progressDataIConsumer.accept(progressData);
                    }
                    return false;
                }

                inputStream = response.body().byteStream();

                progressData.setContentLength(contentLength == -1 ? response.body().contentLength() : contentLength);

                byte[] buff = new byte[8192];
                int len = 0;
                // Opened in append mode (true), so resumed data lands after the existing bytes.
                try (FileOutputStream fos = new FileOutputStream(saveFilePath, true)) {
                    int milSeconds = 1000;
                    // Starting at 0 makes the first chunk trigger a report at once.
                    long startTime = 0;

                    while ((len = inputStream.read(buff)) > 0) {
                        fos.write(buff, 0, len);

                        downLoadSize += len;

                        // downLoadSize holds only the bytes since the last report. Each report
                        // folds them into currentSize and then resets them to zero.
                        if ((startTime + milSeconds) < System.currentTimeMillis()) {
                            currentSize = currentSize + downLoadSize;
                            if (progressDataIConsumer != null) {
                                progressData.setCurrentSize(currentSize);
                                progressData.setdSize(downLoadSize);
                                progressDataIConsumer.accept(progressData);
                            }

                            startTime = System.currentTimeMillis();
                            downLoadSize = 0;
                        }
                    }
                }

                progressData.setdSize(downLoadSize);
                // Adds the bytes read after the last report, for example 20000 already reported
                // plus 3000 left gives 23000.
                progressData.setCurrentSize(currentSize + downLoadSize);

                isDownSucceed = true;
                curResult = 1;
                break;

            } catch (StreamResetException ex) {
                curResult = 0;
                break;
            } catch (IOException ex) {
                // 调用已被取消时不再在注册表中
                if (CallRegistry.getInstance().hasCall(httpRequestData.getId())) {
                    curResult = 0;
                    break;
                } else {
                    curResult = -1;
                    break;
                }
            } catch (Exception ex) {
                curResult = 0;
                break;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ex) {
                    }
                }
                if (response != null) {
                    response.close();
                }
                // Unregistered on every exit, so no stale call is left behind for a later cancel.
                CallRegistry.getInstance().unregister(httpRequestData.getId());
            }
        }

        switch (curResult) {
            case -1:
                taskEnum = TaskEnum.cancel;
                progressData.setTaskEnum(taskEnum);
                break;
            case 0:
                // A status already set to cancel is kept, not overwritten with failed.
                if (progressData.getTaskEnum() != TaskEnum.cancel) {
                    taskEnum = TaskEnum.failed;
                    progressData.setTaskEnum(taskEnum);
                }
                break;
            case 1:
                progressData.setPath(saveFilePath);
                taskEnum = TaskEnum.succeed;
                progressData.setTaskEnum(taskEnum);
                break;
            default:
                break;
        }

        // The final report goes out on every path except the early non-200/206 return, which has
        // already reported.
        if (progressDataIConsumer != null) {
            progressDataIConsumer.accept(progressData);
        }

        return isDownSucceed;
    }
}
