/*
 * Streams a file as an OkHttp request body while reporting upload progress through a shared
 * ProgressData. OkHttp calls contentLength and contentType for the headers, then writeTo to send
 * the bytes. writeTo marks the task running, copies the file in 1 MiB chunks into the sink, and
 * calls onProgress whenever more than one hundredth of progressData's content length has been sent
 * since the last report. On an exception it records a failed state unless the task was cancelled,
 * notifies the callback and rethrows as an IOException.
 */
package com.zenrivio.clientlib.model;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

public class CustomRequestBody extends RequestBody {
    //需要上传的文件
    private File file;
    //请求的媒体类型
    private MediaType mediaType;
    //上传进度回调
    private IConsumer<ProgressData> onProgress;

    private ProgressData progressData;

    public CustomRequestBody(MediaType mediaType, File file, IConsumer<ProgressData> onProgress, ProgressData progressData) {
        this.progressData = progressData;
        this.file = file;
        this.mediaType = mediaType;
        this.onProgress = onProgress;
    }

    @Override
    public long contentLength() throws IOException {
        // File.length returns 0 for a missing file, so the declared length then is 0.
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Buffer buffer = null;
        FileInputStream is = null;
        try {
            progressData.setTaskEnum(TaskEnum.running);
            //读取文件
            is = new FileInputStream(file);
            buffer = new Buffer();
            // The reporting step comes from progressData's content length, not the file's; e.g.
            // 524,288,000 bytes gives 5,242,880, so the first report follows the sixth 1 MiB
            // chunk. Below 100 bytes the step is 0 and every chunk reports.
            long tempTotal = progressData.getContentLength() / 100, current = 0, length = 0, total = 0;
            long tempStart = tempTotal;
            //每次读取的长度
            int read = 1024 * 1024;
            byte[] bytes = new byte[read];
            //读取到文件末尾关闭文件
            while ((current = is.read(bytes, 0, read)) != -1) {
                //写入数据
                buffer.write(bytes, 0, (int) current);
                // Writing a byte count from an okio Buffer moves those bytes out, so the buffer is
                // empty again for the next chunk.
                sink.write(buffer, current);
                //周期判断是否已经上传进度一定的值，然后更新下进度
                length += current;
                if (length > tempStart) {
                    total += length;
                    progressData.setCurrentSize(total);
                    if (onProgress != null) {
                        onProgress.accept(progressData);
                    }
                    length = 0;
                }
                //上传数据
                sink.flush();
            }
            // Reports the bytes sent since the last report, so the final size equals all bytes
            // read.
            if (length > 0) {
                progressData.setCurrentSize(total + length);
                if (onProgress != null) {
                    onProgress.accept(progressData);
                }
            }

        } catch (Exception e) {
            // Errors are rethrown after the callback. A cancel state is kept rather than overwritten
            // with failed, and the callback fires either way.
            if (TaskEnum.cancel != progressData.getTaskEnum()) {
                progressData.setTaskEnum(TaskEnum.failed);
            }
            if (onProgress != null) {
                onProgress.accept(progressData);
            }
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            // Non-IO exceptions are wrapped so the method keeps its IOException signature.
            throw new IOException(e);
        } finally {
            //关闭资源
            if (is != null) {
                is.close();
            }
        }

    }


}
