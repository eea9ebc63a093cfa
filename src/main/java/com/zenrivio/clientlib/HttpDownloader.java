/*
 * Streams HTTP responses through one shared OkHttpClient, either into a file with progress
 * callbacks or as a raw body stream for the caller. The file download builds a ProgressData from
 * the request's params and copies the caller's headers into the request. It registers the Call in
 * CallRegistry under the request id and appends the body to savePath, reporting progress about
 * once a second. It then unregisters the call in finally and, when a consumer is given, sends one
 * last event marked cancel, succeed or failed. A cancel is inferred from an HTTP/2 CANCEL reset,
 * or from the call no longer being registered when the IO fails.
 */
package com.zenrivio.clientlib;

import com.zenrivio.clientlib.model.HttpRequestData;
import download.CallRegistry;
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
import okhttp3.Response;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;

public class HttpDownloader {
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static HttpDownloader instance;
    private OkHttpClient okHttpClient;

    public static HttpDownloader getInstance(){

        if(instance == null){
            synchronized (HttpDownloader.class){
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if(instance == null){
                    instance = new HttpDownloader();
                }
            }
        }
        return instance;
    }


    private HttpDownloader(){
        init();
    }

    private void init(){
        try{
            okHttpClient = new OkHttpClient();
        }catch (Exception ex){
            System.out.println("init okhttpclient downloader ex:" + ex.getMessage());
        }
    }

    /**
     * Returns true only when the whole body was copied; a cancel or any exception returns false.
     * paramsBody must be non-null with a savePath, and a non-numeric size throws
     * NumberFormatException to the caller because it is parsed before the try.
     */
    public Boolean download(HttpRequestData requestData, IConsumer<ProgressData> consumer){
        String url = requestData.getUrl();
        String filePath = requestData.getParamsBody().get("savePath");
        // size -1 means unknown; oldSize is the byte count already on disk, so progress continues
        // from a partial file.
        long size = -1,oldSize = 0;
        if(requestData.getParamsBody().containsKey("size")){
            size = Long.parseLong(requestData.getParamsBody().get("size"));
        }


        File createFile = new File(filePath);
        if(createFile.exists()){
            // Example: with a 4096-byte partial file, currentSize starts at 4096 and the
            // append-mode stream writes new bytes after it.
            oldSize = createFile.length();
        }
        ProgressData progressData = new ProgressData();

        progressData.setThumbUrl(requestData.getParamsBody().get("thumb"));
        progressData.setMemberId(requestData.getId());
        progressData.setContentLength(size);
        progressData.setTaskEnum(TaskEnum.running);
        progressData.setType(ProgressDataType.receive);
        progressData.setPath(filePath);
        progressData.setFileName(requestData.getParamsBody().get("filename"));
        progressData.setDeviceId(requestData.getParamsBody().get("remote_deviceId"));
        progressData.setGroupId(requestData.getParamsBody().get("groupId"));

        //创建一个Request
        Request.Builder builder = new Request.Builder();
        Map<String,String> headers = requestData.getHeaders();
        if(headers != null){
            Set<String> keys = headers.keySet();
            for (String key : keys){
                builder.addHeader(key, headers.get(key));
            }
        }
        Request request;
        // With an explicit Accept-Encoding, OkHttp does not gunzip transparently, so the server's
        // Content-Length can serve as the total when no size was passed.
        if(size == -1){
            //not use gzip, when transfer file.
            request = builder.addHeader("Accept-Encoding", "identity").url(url).build();
        }else{
            request = builder.url(url).build();
        }
        InputStream inputStream = null;
        OutputStream fileOutputStream = null;
        Response response = null;

        boolean success = false;//是否成功
        boolean cancel = false;//是否取消


        try {
            final Call call = okHttpClient.newCall(request);

            // Registered before execute so other code can look the call up by id while execute
            // blocks; the finally block removes it.
            CallRegistry.getInstance().register(requestData.getId(), call);
            progressData.setCall(call);

            response = call.execute();
            // An error page is not the file: it ends as failed, nothing is written.
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            inputStream = response.body().byteStream();
            progressData.setContentLength(size == -1 ? response.body().contentLength() : size);

            fileOutputStream = new FileOutputStream(filePath, true);
            byte[] buffer = new byte[1024 * 8];
            int len;
            long total = 0,lastTimestamp = 0;//1秒发一次
            while ((len = inputStream.read(buffer)) > 0){

                fileOutputStream.write(buffer,0,len);
                total += len;
                // lastTimestamp starts at 0, so the first chunk is reported at once, and later
                // reports come at most about once a second. Example: with 1000 bytes on disk and a
                // first read of 8192, the report shows currentSize 9192 and dSize 8192, and total
                // resets to 0.
                if(lastTimestamp + 1000 < System.currentTimeMillis()){
                    oldSize += total;
                    if(consumer != null){
                        progressData.setCurrentSize(oldSize);
                        progressData.setdSize(total);
                        consumer.accept(progressData);
                    }

                    lastTimestamp = System.currentTimeMillis();
                    total = 0;
                }
            }
            // The final event carries only the bytes since the last report (none when that
            // report flushed them), so no chunk is counted twice.
            progressData.setdSize(total);
            oldSize += total;
            progressData.setCurrentSize(oldSize);

            success = true;

        }catch (StreamResetException ex){
            // StreamResetException extends IOException, so it has to be caught first. Only a
            // CANCEL reset counts as cancel; other reset codes end as failed.
            cancel = ex.errorCode == ErrorCode.CANCEL;
        }catch (IOException ex){
            //no registered call left: treated as cancelled
            cancel = !CallRegistry.getInstance().hasCall(requestData.getId());
        }catch (Exception ex){
        }finally {
            //clean
            try {
                if(inputStream != null){
                    inputStream.close();
                }
            }catch (Exception ex){}

            try {
                if(fileOutputStream != null){
                    fileOutputStream.close();
                }
            }catch (Exception ex){}

            if(response != null){
                response.close();
            }
            // Runs for every outcome that entered the try, so a finished call does not stay
            // registered under this id.
            CallRegistry.getInstance().unregister(requestData.getId());
        }


        // The consumer gets one final event whatever the outcome, on the same ProgressData object
        // that carried the progress reports.
        if(cancel){
            progressData.setTaskEnum(TaskEnum.cancel);
        }else if(success){
            progressData.setPath(filePath);
            progressData.setTaskEnum(TaskEnum.succeed);
        }else{
            progressData.setTaskEnum(TaskEnum.failed);
        }
        if(consumer != null){
            consumer.accept(progressData);
        }
        return success;
    }


    /**
     * Returns the open body stream, or null when the status is outside 2xx or anything throws. On
     * success the Response stays open, so the caller must close the returned stream. No call is
     * registered here, so this download cannot be looked up by id.
     */
    public InputStream download(HttpRequestData requestData){
        String url = requestData.getUrl();
        InputStream inputStream = null;
        long size = -1;
        Map<String,String> paramsBody = requestData.getParamsBody();
        // paramsBody may be null here; it only decides whether identity encoding is requested.
        if(paramsBody != null && paramsBody.containsKey("size")){
            size = Long.parseLong(requestData.getParamsBody().get("size"));
        }

        //创建一个Request
        Request.Builder builder = new Request.Builder();
        Map<String,String> headers = requestData.getHeaders();
        if(headers != null){
            Set<String> keys = headers.keySet();
            for (String key : keys){
                builder.addHeader(key, headers.get(key));
            }
        }
        Request request;
        if(size == -1){
            request = builder.addHeader("Accept-Encoding", "identity").url(url).build();
        }else{
            request = builder.url(url).build();
        }

        try {
            Call call = okHttpClient.newCall(request);

            Response response = call.execute();
            if (!response.isSuccessful()) {
                // Closed before throwing so the failed response's connection is released; its
                // status code is still readable afterwards.
                response.close();
                throw new IOException("HTTP " + response.code());
            }
            inputStream = response.body().byteStream();
        }catch (IOException e){

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return inputStream;
    }
}
