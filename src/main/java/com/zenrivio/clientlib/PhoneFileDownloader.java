/*
 * Downloads a file over HTTP into savePath with OkHttp, reporting progress to an optional
 * consumer, and lets callers cancel by request id. The request carries the caller's headers plus a
 * memberId header. Its Call is stored in RequestCallManaer under the same id until the finally
 * block removes it. Only 200 or 206 responses are written. Progress starts from the offset param
 * rather than the file's length, is reported about once a second, and ends with one cancel,
 * succeed or failed event.
 */
package com.zenrivio.clientlib;

import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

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
import okhttp3.internal.http2.StreamResetException;

public class PhoneFileDownloader {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static PhoneFileDownloader instance;
    private OkHttpClient okHttpClient;

    public static PhoneFileDownloader getInstance(){

        if(instance == null){
            synchronized (PhoneFileDownloader.class){
                if(instance == null){
                    instance = new PhoneFileDownloader();
                }
            }
        }
        return instance;
    }

    private PhoneFileDownloader(){
        init();
    }

    private void init(){
        try{
            okHttpClient = new OkHttpClient.Builder().build();
        }catch (Exception ex){
            System.out.println("init okhttpclient downloader ex:" + ex.getMessage());
        }
    }

    /**
     * Returns true only after the whole body is appended. For any status other than 200 or 206, it
     * sends a failed event and returns false from inside the try. The finally block still runs
     * first, closing the response and removing the call, and no second event follows.
     */
    public boolean download(HttpRequestData requestData, IConsumer<ProgressData> consumer){
        String url = requestData.getUrl();
        String filePath = (String) requestData.getParamsBody().get("savePath");
        long size = -1,oldSize = 0;
        if(requestData.getParamsBody().containsKey("size")){
            size = Long.parseLong((String) requestData.getParamsBody().get("size"));
        }
        // offset seeds currentSize, so the counts reflect the whole file. Example: offset 5000 and
        // a first 8192-byte read report currentSize 13192 and dSize 8192.
        oldSize = requestData.getParamsBody().get("offset") != null ? Long.parseLong((String) requestData.getParamsBody().get("offset")) : 0L;
        ProgressData progressData = new ProgressData();

        progressData.setFileName((String)requestData.getParamsBody().get("filename"));
        progressData.setMemberId(requestData.getId());
        progressData.setContentLength(size);
        progressData.setTaskEnum(TaskEnum.running);
        progressData.setType(ProgressDataType.receive);
        progressData.setPath(filePath);
        progressData.setDeviceId((String)requestData.getParamsBody().get("remote_deviceId"));
        // groupId comes from the headers here, not paramsBody, so getHeaders must be non-null at
        // this point even though the loop below checks it for null.
        progressData.setGroupId((String)requestData.getHeaders().get("groupId"));

        //创建一个Request
        Request.Builder builder = new Request.Builder();
        Map<String,String> headers = requestData.getHeaders();
        if(headers != null){
            Set<String> keys = headers.keySet();
            for (String key : keys){
                builder.addHeader(key, headers.get(key));
            }
        }
        // Sends the same id that keys the call in RequestCallManaer.
        builder.addHeader("memberId",requestData.getId());
        Request request;
        if(size == -1){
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

            RequestCallManaer.getInstance().put(requestData.getId(), call);

            progressData.setCall(call);

            response = call.execute();

            // 206 Partial Content is accepted and appended just like a full 200 reply.
            if(response.code() ==200 || response.code()==206){
                inputStream = response.body().byteStream();
                progressData.setContentLength(size == -1 ? response.body().contentLength() : size);

                fileOutputStream = new FileOutputStream(filePath, true);
                byte[] buffer = new byte[1024 * 8];
                int len;
                long total = 0,lastTimestamp = 0;//1秒发一次
                while ((len = inputStream.read(buffer)) > 0){

                    fileOutputStream.write(buffer,0,len);
                    total += len;
                    // lastTimestamp starts at 0, so the first chunk is reported at once; after
                    // that, reports come at most about once a second.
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
                // Only bytes read after the last report update the final counts; when total is 0,
                // dSize and currentSize keep the last report's values.
                if(total > 0){
                    progressData.setdSize(total);
                    oldSize += total;
                    progressData.setCurrentSize(oldSize);
                }

                success = true;
            }else{
                //远程出错
                System.err.println("错误信息"+response.message());
                if(consumer != null){
                    progressData.setTaskEnum(TaskEnum.failed);
                    consumer.accept(progressData);
                }
                return false;
            }
        }catch (StreamResetException ex){
            //reported as failed
        }catch (IOException ex){
            //no registered call left: treated as cancelled
            cancel = !RequestCallManaer.getInstance().callExist(requestData.getId());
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
            RequestCallManaer.getInstance().remove(requestData.getId());
        }

        if(cancel){
            progressData.setTaskEnum(TaskEnum.cancel);
        }else if(success){
            progressData.setPath(filePath);
            progressData.setTaskEnum(TaskEnum.succeed);
        }else{
            // Leaves a cancel state already on progressData as it is; any other unfinished run
            // becomes failed.
            if(progressData.getTaskEnum()!=TaskEnum.cancel){
                progressData.setTaskEnum(TaskEnum.failed);
            }
        }
        if(consumer != null){
            consumer.accept(progressData);
        }

        return success;
    }

    /**
     * Delegates to RequestCallManaer by id and swallows any exception from it. A running download
     * whose read then fails with an IOException reports cancel only if no call is left under that
     * id.
     */
    public void cancel(String id){
        try {
            RequestCallManaer.getInstance().cancel(id);
        }catch (Exception ex){ }
    }
}
