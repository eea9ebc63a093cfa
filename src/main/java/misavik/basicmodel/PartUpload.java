/*
 * Uploads a local file to a cloud storage service over HTTP and reports progress through a single
 * ProgressData handed to a consumer. Three methods read the file in fixed-size chunks and send
 * each through HttpClient.postPart, rewriting headers on the caller's HttpRequestData before every
 * chunk. One method sends a single form request through postByteForm, and one streams a multipart
 * body over a raw HttpURLConnection. Each keeps a status of 1, -1 or 0 and, given a progress
 * consumer, ends by reporting it as TaskEnum succeed, cancel or failed. The Box path tags each
 * chunk with a SHA-1 digest from the static helpers at the bottom.
 */
package misavik.basicmodel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.commonsharelib.RegisterCenter;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FixData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CancellationException;

import app.util2.Base64Helper;

import misavik.bean.box.BoxPart;
import misavik.bean.dropbox.DropboxSession;
import misavik.box.BoxuploadPart;
import misavik.util.TextUtil;

/**
 * 分段上传
 */
public class PartUpload {

    /**
     * 超时时间（毫秒）
     */
    private static final int TIME_OUT = 100000000;

    /**
     * Holds no fields; every upload method builds its own ProgressData, buffer and file stream for
     * the call.
     */
    public PartUpload() {
    }

    /**
     * dropbox分段上传
     *
     * @param uploadData               上传数据
     * @param httpRequestData          http请求数据
     * @param iDropboxFixParamConsumer
     * @param progressConsumer         进度
     * @return 服务器返回数据
     */
    public HttpResponseData partUpload(UploadRequest uploadData, HttpRequestData httpRequestData,
                                       IConsumer<FixData> iDropboxFixParamConsumer,
                                       IConsumer<ProgressData> progressConsumer) throws IOException {
        // Before each chunk, iDropboxFixParamConsumer fills in the FixData, and its API argument
        // and address become the Dropbox-API-Arg header and the request URL. The method returns
        // the response to the last chunk sent, or null if no chunk was sent.
        InputStream fileIn = null;
        HttpResponseData response = null;
        String memberid = httpRequestData.getId();
        // The same ProgressData object goes to every callback, so a consumer that keeps a
        // reference sees later values overwrite earlier ones.
        ProgressData progressInfo = new ProgressData();
        progressInfo.setFrom("cloudupload");
        progressInfo.setContentLength(uploadData.getFileSize());
        progressInfo.setFileName(uploadData.getName());
        progressInfo.setMemberId(memberid);

        // temp is reused for every chunk, so after a short read it still holds bytes from the
        // previous chunk beyond length; the copy further down exists because of this.
        byte[] temp = new byte[uploadData.getChunkSize()];
        //成功标志
        int isSucess = 1;
        //分片总数量
        int num = (int) (uploadData.getFileSize() / uploadData.getChunkSize());
        //最后是不是个完整的切片
        int j = (int) (uploadData.getFileSize() % uploadData.getChunkSize());
        // Rounds num up when a remainder exists. A 9-byte file with 4-byte chunks gives 2 and
        // remainder 1, so num is 3. An 8-byte file gives remainder 0 and num stays 2. num decides
        // which index is flagged last.
        if (j != 0) {
            num = num + 1;
        }
        try {
            fileIn = new FileInputStream(uploadData.getSource());
            int length = 0;
            long currentSize = 0;
            int index = 0;
            FixData fixData = new FixData();
            // Each pass reads at most one chunk. The first and last flags come from the chunk
            // index, not from EOF. For example, a 10 MB file with 4 MB chunks gives num 3, and
            // index 2 is marked last. A file that fits in one chunk is both first and last.
            while ((length = fileIn.read(temp, 0, uploadData.getChunkSize())) > 0) {
                // Checked before every chunk. When the RegisterCenter check for memberid returns
                // false, the loop stops with status -1, reported as cancel, and chunks already
                // sent are not undone.
                if (RegisterCenter.getInstance().go(memberid)) {
                    if (index == 0) {
                        fixData.setFrist(true);
                        fixData.setLast(num == 1);
                    } else if (index == (num - 1)) {
                        fixData.setFrist(false);
                        fixData.setLast(true);
                    } else {
                        fixData.setFrist(false);
                        fixData.setLast(false);
                    }
                    //接口返回修正后数据
                    iDropboxFixParamConsumer.accept(fixData);
                    // These writes go into the caller's HttpRequestData and replace the previous
                    // chunk's values, so after return the headers hold the last chunk's values.
                    httpRequestData.getHeaders().put("Dropbox-API-Arg", fixData.getApiArg());
                    httpRequestData.getHeaders().put("Content-Length", String.valueOf(length));
                    httpRequestData.setUrl(fixData.getAddress());
                    // A full chunk is sent straight from temp. A short one is copied into an array
                    // of exactly length bytes so that postPart never sends leftover bytes.
                    if (uploadData.getChunkSize() == length) {
                        response = HttpClient.getInstance().postPart(httpRequestData.getMethod(), httpRequestData, temp, progressInfo);
                    } else {
                        byte[] data = new byte[length];
                        System.arraycopy(temp, 0, data, 0, length);
                        response = HttpClient.getInstance().postPart(httpRequestData.getMethod(), httpRequestData, data, progressInfo);
                    }

                    currentSize += length;
                    index++;
                    // offset is the number of bytes sent so far, and the consumer sees it on the
                    // next pass as the start of that chunk. With 4-byte chunks, the second call
                    // sees offset 4.
                    fixData.setOffset(currentSize);

                    //获取sessionId
                    //凡是返回{"session_id": "xxxxxxxxxxxxxx"}
                    //都在fixData中存入此session_id
                    if (!TextUtil.isEmpty(response.getBody()) && fixData.isFrist()) {
                        // Only the first chunk's reply is parsed. The session id saved in fixData
                        // then stays there for the consumer on every later chunk.
                        DropboxSession session = new Gson()
                                .fromJson(response.getBody(),
                                        new TypeToken<DropboxSession>() {
                                        }.getType());
                        fixData.setSessionId(session.getSession());
                    }

                    progressInfo.setCurrentSize(currentSize);
                    if (progressConsumer != null)
                        progressConsumer.accept(progressInfo);

                } else {
                    isSucess = -1;
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a consumer or a failed JSON parse, ends the loop
            // with status 0, reported as failed. The method still returns the last response
            // received, which may be null.
            e.printStackTrace();
            isSucess = 0;
        } finally {
            // Runs after success, cancel and failure alike. It closes the file first and then
            // sends one final status callback.
            if (fileIn != null) {
                fileIn.close();
            }
            if (progressConsumer != null) {

                if (isSucess == -1) {
                    progressInfo.setTaskEnum(TaskEnum.cancel);
                } else if (isSucess == 1) {
                    progressInfo.setTaskEnum(TaskEnum.succeed);
                } else {
                    progressInfo.setTaskEnum(TaskEnum.failed);
                }

                progressConsumer.accept(progressInfo);
            }
        }

        return response;
    }

    /**
     * 分段上传，通过Content-Range指定每段的范围
     *
     * @param uploadData       上传数据
     * @param partSize         分段大小
     * @param fileSize         文件大小
     * @param httpRequestData  http请求数据
     * @param type             请求方式
     * @param progressConsumer 进度
     * @return 服务器返回数据
     * @throws IOException
     */
    public HttpResponseData partUpload(UploadRequest uploadData, int partSize, long fileSize,
                                       HttpRequestData httpRequestData, String type, IConsumer<ProgressData> progressConsumer) throws IOException {
        // Sends the file in partSize chunks and marks each with a Content-Range built from the
        // running byte count. type goes to postPart as its first argument. fileSize comes from the
        // caller, not from the file, and appears as the total in every range.
        InputStream fileIn = null;
        HttpResponseData response = null;
        String memberid = httpRequestData.getId();
        ProgressData progressInfo = new ProgressData();
        progressInfo.setFrom("cloudupload");
        progressInfo.setContentLength(fileSize);
        progressInfo.setFileName(uploadData.getName());
        progressInfo.setMemberId(memberid);

        byte[] temp = new byte[partSize];
        //成功标志
        int isSucess = 1;
        try {
            fileIn = new FileInputStream(uploadData.getSource());
            long currentSize = 0;
            int length = 0;
            while ((length = fileIn.read(temp, 0, partSize)) > 0) {
                if (RegisterCenter.getInstance().go(memberid)) {
                    // The end of the range is inclusive, hence the minus one. With fileSize 12 and
                    // partSize 5, the chunks get bytes 0-4/12, bytes 5-9/12 and bytes 10-11/12.
                    String contentRange = String.format("bytes %s-%s/%s",
                            currentSize,
                            (currentSize + length -
                                    1),
                            fileSize);

                    httpRequestData.getHeaders().put("Content-Range", contentRange);
                    // Content-Length is set per chunk only when cloudType is exactly "box". For
                    // other types, that header keeps whatever the map already held.
                    if ("box".equals(uploadData.getCloudType())) {
                        httpRequestData.getHeaders().put("Content-Length", String.valueOf(length));
                    }
                    // Follows the same copying rule as the first overload. The 2-byte tail from
                    // the range example goes out as a 2-byte array.
                    if (partSize == length) {
                        response = HttpClient.getInstance().postPart(type, httpRequestData, temp, progressInfo);
                    } else {
                        byte[] data = new byte[length];
                        System.arraycopy(temp, 0, data, 0, length);
                        response = HttpClient.getInstance().postPart(type, httpRequestData, data, progressInfo);
                    }

                    // currentSize advances after every chunk whatever the response holds, so the
                    // next range always starts right after the bytes just read.
                    currentSize = length + currentSize;
                    progressInfo.setCurrentSize(currentSize);
                    if (progressConsumer != null){
                        progressConsumer.accept(progressInfo);
                    }
                } else {
                    isSucess = -1;
                    break;
                }
            }
        } catch (CancellationException e) {
            // A CancellationException counts as cancel rather than failure, and the reported
            // current size is reset to 0.
            progressInfo.setCurrentSize(0);
            e.printStackTrace();
            isSucess = -1;
        } catch (Exception e) {
            e.printStackTrace();
            isSucess = 0;
        } finally {
            if (fileIn != null) {
                fileIn.close();
            }
            if (progressConsumer != null) {

                if (isSucess == -1) {
                    progressInfo.setTaskEnum(TaskEnum.cancel);
                } else if (isSucess == 1) {
                    progressInfo.setTaskEnum(TaskEnum.succeed);
                } else {
                    progressInfo.setTaskEnum(TaskEnum.failed);
                }

                progressConsumer.accept(progressInfo);
            }
        }

        return response;
    }

    /**
     * Sends the whole request in one postByteForm call and reads no file here. Status starts at 0,
     * so an exception other than CancellationException leaves it as failed. response is set only
     * when postByteForm returns.
     */
    public HttpResponseData partFormUpload(UploadRequest uploadData,
                                           HttpRequestData httpRequestData,
                                           IConsumer<ProgressData> progressConsumer) throws IOException {
        String memberid = httpRequestData.getId();
        ProgressData progressInfo = new ProgressData();
        progressInfo.setFrom("cloudupload");
        progressInfo.setContentLength(uploadData.getFileSize());
        progressInfo.setFileName(uploadData.getName());
        progressInfo.setMemberId(memberid);
        //成功标志
        int isSucess = 0;
        HttpResponseData response = null;
        try {
            // The RegisterCenter check runs once, before the request. A false result skips the
            // request and reports cancel.
            if (RegisterCenter.getInstance().go(memberid)) {
                response = HttpClient.getInstance().postByteForm(httpRequestData, progressInfo);
                isSucess = 1;
            } else {
                isSucess = -1;
            }
        } catch (CancellationException e) {
            progressInfo.setCurrentSize(0);
            e.printStackTrace();
            isSucess = -1;
        } catch (Exception e) {
            e.printStackTrace();
            isSucess = 0;
        }
        if (progressConsumer != null) {

            if (isSucess == -1) {
                progressInfo.setTaskEnum(TaskEnum.cancel);
            } else if (isSucess == 1) {
                progressInfo.setTaskEnum(TaskEnum.succeed);
            } else {
                progressInfo.setTaskEnum(TaskEnum.failed);
            }

            progressConsumer.accept(progressInfo);
        }

        return response;
    }

    /**
     * Pcloud分段上传
     *
     * @param uploadData
     * @param httpRequestData
     * @param progressConsumer
     * @return
     * @throws IOException
     */
    public HttpResponseData partPcloudUpload(UploadRequest uploadData,
                                             HttpRequestData httpRequestData,
                                             IConsumer<ProgressData> progressConsumer) throws IOException {

        // Returns null in every case, so the outcome reaches the caller only through
        // progressConsumer. A missing or empty file returns at once, with no callback at all.
        File file = new File(uploadData.getSource());
        if (file.exists() && file.length() != 0) {//判断文件是否存在
            HttpURLConnection httpURLConnection = null;
            InputStream fileStream = null;
            DataOutputStream dos = null;

            String memberid = httpRequestData.getId();
            ProgressData progressInfo = new ProgressData();
            progressInfo.setFrom("cloudupload");
            progressInfo.setContentLength(file.length());
            progressInfo.setFileName(uploadData.getName());
            progressInfo.setMemberId(memberid);

            fileStream = new FileInputStream(file);
            httpURLConnection = (HttpURLConnection) new URL(httpRequestData.getUrl()).openConnection();

            //成功标志
            int isSucess = 0;
            try {
                // A fresh random UUID is the multipart boundary for this request. It appears in
                // the Content-Type header, in both part openers and in the closing delimiter.
                String interfaceUUID = UUID.randomUUID().toString();
                String kb = String.format("--%s\r\n", interfaceUUID);

                // The prefix holds two parts. The first is a folderid text field carrying
                // uploadData.getTarget(). The second opens the file part named by
                // uploadData.getName(), and the raw file bytes follow directly after its blank
                // line.
                String head = kb + "Content-Type: text/plain; charset=utf-8\r\n"
                        + "Content-Disposition: form-data; name=\"folderid\"\r\n\r\n" + uploadData.getTarget() + "\r\n"
                        + String.format("--%s\r\n", interfaceUUID) + "Content-Disposition: form-data; name=\"file\"; filename=\"" + uploadData.getName() + "\"\r\n\r\n";

                byte[] bs = head.getBytes("UTF-8");
                // The closing delimiter starts with CRLF to end the file bytes, then gives the
                // boundary with two trailing dashes to mark the end of the body.
                byte[] ba = String.format("\r\n--%s--\r\n", interfaceUUID).getBytes("UTF-8");

                // TIME_OUT is 100000000 ms, about 27.8 hours, and applies to both the connect wait
                // and the read wait.
                httpURLConnection.setReadTimeout(TIME_OUT);
                httpURLConnection.setConnectTimeout(TIME_OUT);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);

                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setRequestProperty("Authorization",
                        String.format("Bearer %s", httpRequestData.getToken()));
                // The header quotes the boundary, but the body writes it bare. Multipart parsing
                // accepts this, because the quotes are not part of the boundary.
                httpURLConnection.setRequestProperty("Content-Type",
                        String.format("multipart/form-data; boundary=\"%s\"", interfaceUUID));

                // No fixed-length or chunked streaming mode is set, so HttpURLConnection may
                // buffer the whole body before sending. Progress here therefore counts bytes
                // written to the stream, not bytes the server has received.
                OutputStream output = httpURLConnection.getOutputStream();
                dos = new DataOutputStream(output);
                int bytesRead;
                long currentSize = 0;
                dos.write(bs);
                // Reads in 1048576-byte (1 MiB) slices. This loop has no RegisterCenter check, so
                // it runs to the end of the file.
                byte[] buffer = new byte[1048576];
                while ((bytesRead = fileStream.read(buffer)) > 0) {
                    dos.write(buffer, 0, bytesRead);
                    currentSize += bytesRead;
                    // Status running and type send are set on every pass, so each callback in the
                    // loop carries the bytes written so far.
                    progressInfo.setTaskEnum(TaskEnum.running);
                    progressInfo.setType(ProgressDataType.send);
                    progressInfo.setCurrentSize(currentSize);
                    if (progressConsumer != null) {
                        progressConsumer.accept(progressInfo);
                    }
                }

                dos.write(ba);
                dos.flush();
                // This call waits for the server to answer; only a 200 counts as success.
                if (httpURLConnection.getResponseCode() == 200) {
                    // status goes from 0 to 1 here. Any other response code leaves it at 0,
                    // reported as failed.
                    isSucess += 1;
                }


            } catch (MalformedURLException ex) {
                // Malformed URL and unsupported encoding are reported as cancel, with size reset
                // to 0. Both are IOException subclasses, so they must be caught before the general
                // IOException, which reports failed.
                ex.printStackTrace();
                isSucess = -1;
                progressInfo.setCurrentSize(0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                isSucess = -1;
                progressInfo.setCurrentSize(0);
            } catch (IOException e) {
                e.printStackTrace();
                isSucess = 0;
            } finally {
                // disconnect releases the connection whether or not a response was read.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                fileStream.close();
            }
            if (progressConsumer != null) {

                if (isSucess == -1) {
                    progressInfo.setTaskEnum(TaskEnum.cancel);
                } else if (isSucess == 1) {
                    progressInfo.setTaskEnum(TaskEnum.succeed);
                } else {
                    progressInfo.setTaskEnum(TaskEnum.failed);
                }

                progressConsumer.accept(progressInfo);
            }
            return null;
        }
        return null;
    }


    /**
     * box分段上传
     *
     * @param uploadData               上传数据
     * @param httpRequestData          http请求数据
     * @param boxuploadPartConsumer
     * @param progressConsumer         进度
     * @return 服务器返回数据
     */

    public HttpResponseData partBoxUpload(UploadRequest uploadData, HttpRequestData httpRequestData,
                                          IConsumer<BoxuploadPart> boxuploadPartConsumer,
                                          IConsumer<ProgressData> progressConsumer) throws IOException {
        // Sends chunks of httpRequestData.getChunkSize(), each with Content-Range, Content-Length
        // and Digest headers. The part parsed from every 200 reply goes to boxuploadPartConsumer.
        // Here the total size and chunk size come from httpRequestData, not from uploadData.
        InputStream fileStream = null;
        HttpResponseData response = null;
        String memberid = httpRequestData.getId();

        ProgressData progressInfo = new ProgressData();
        progressInfo.setFrom("cloudupload");
        progressInfo.setContentLength(httpRequestData.getFileSize());
        progressInfo.setFileName(uploadData.getName());
        progressInfo.setMemberId(memberid);

        byte[] buffer = new byte[httpRequestData.getChunkSize()];
        String url = httpRequestData.getMethod();
        //成功标志
        int isSucess = 1;
        try {
            fileStream = new FileInputStream(uploadData.getSource());
            int bytesRead = 0;
            long currentSize = 0;

            while ((bytesRead = fileStream.read(buffer, 0, httpRequestData.getChunkSize())) > 0) {
                if (RegisterCenter.getInstance().go(memberid)) {
                    //设置上传字节数
                    String contentRange = String.format("bytes %s-%s/%s",
                            currentSize,
                            (currentSize + bytesRead - 1),
                            httpRequestData.getFileSize());
                    httpRequestData.getHeaders().put("Content-Range", contentRange);
                    httpRequestData.getHeaders().put("Content-Length", String.valueOf(bytesRead));
                    // The digest covers only the bytesRead bytes actually sent; Arrays.copyOf
                    // trims the stale tail of buffer on a short last chunk. The header value is
                    // sha= followed by a Base64 SHA-1 digest.
                    httpRequestData.getHeaders().put("Digest", "sha=" + sha1Encryption(Arrays.copyOf(buffer, bytesRead)));


                    if (httpRequestData.getChunkSize() == bytesRead) {
                        response = HttpClient.getInstance().postPart(url, httpRequestData, buffer, progressInfo);
                    } else {
                        byte[] data = new byte[bytesRead];
                        System.arraycopy(buffer, 0, data, 0, bytesRead);
                        response = HttpClient.getInstance().postPart(url, httpRequestData, data, progressInfo);
                    }

                    // currentSize advances only on a 200 reply. A non-200 reply marks failure and
                    // stops the loop.
                    if (response != null) {
                        if (response.getCode() == 200) {
                            currentSize = currentSize + bytesRead;
                            // The reply body is parsed as BoxPart. A body that cannot be parsed
                            // throws, and the upload ends as failed.
                            BoxPart boxPart = new Gson()
                                    .fromJson(response.getBody(),
                                            new TypeToken<BoxPart>() {
                                            }.getType());

                            if (boxuploadPartConsumer != null) {
                                boxuploadPartConsumer.accept(boxPart.getPart());
                            }

                            progressInfo.setCurrentSize(currentSize);
                            if (progressConsumer != null)
                                progressConsumer.accept(progressInfo);
                        } else {
                            // A refused part ends the upload; the next part's range would not follow.
                            isSucess = 0;
                            break;
                        }
                    }
                } else {
                    isSucess = -1;
                    break;
                }
            }
        } catch (CancellationException e) {
            progressInfo.setCurrentSize(0);
            e.printStackTrace();
            isSucess = -1;
        } catch (Exception e) {
            e.printStackTrace();
            isSucess = 0;
        } finally {
            if (fileStream != null) {
                fileStream.close();
            }
            if (progressConsumer != null){
                if (isSucess == -1) {
                    progressInfo.setTaskEnum(TaskEnum.cancel);
                } else if (isSucess == 1) {
                    progressInfo.setTaskEnum(TaskEnum.succeed);
                } else {
                    progressInfo.setTaskEnum(TaskEnum.failed);
                }
                progressConsumer.accept(progressInfo);
            }
        }
        // Returns the reply to the last chunk sent, including a non-200 reply that stopped the
        // loop.
        return response;
    }


    /**
     * sha1摘要，结果以Base64编码
     *
     * @param encryption
     * @return
     */
    public static String sha1Encryption(byte[] encryption) {
        // Hashes the whole array with SHA-1 and returns the 20-byte digest Base64-encoded through
        // ecode. If SHA-1 is unavailable, null is passed to ecode instead.
        MessageDigest sha1;
        byte[] encode = null;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(encryption);
            encode = sha1.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            encode = null;
        }

        return ecode(encode);
    }

    /**
     * Used by sha1Encryption; its output follows sha= in the Box Digest header.
     */
    public static String ecode(byte[] bs) {
        // NO_WRAP: a 20-byte SHA-1 digest encodes to 28 characters on one line.
        return Base64Helper.encodeBase64(bs);
    }

    /**
     * Turns each byte into two lowercase hex digits. The & 0xFF mask keeps negative bytes from
     * sign-extending, so (byte) 0xF0 gives f0 rather than fffffff0.
     */
    private static String byteToHex(byte[] bytes) {
        String strHex = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < bytes.length; n++) {
            strHex = Integer.toHexString(bytes[n] & 0xFF);
            sb.append((strHex.length() == 1) ? "0" + strHex : strHex); // 每个字节由两个字符表示，位数不够，高位补0
        }
        return sb.toString().trim();
    }
}
