/*
 * Serves cloud-related requests chosen by their method parameter. It streams a file from a cloud
 * service back to the caller, queues a download job sent by another device, and exchanges OAuth
 * 2.0 authorization codes for tokens with Dropbox, pCloud and Box. Each token exchange posts a
 * form to the service's token URL, tags the parsed CloudToken with the service name and hands it
 * to the app through EventBusSendMsg. The HTTP reply itself is an empty text/html response.
 * Download jobs travel as JSON, which Gson turns into DownloadJob objects.
 */
package com.zenrivio.anydroid.model.cloud;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.center.CenterManager;
import com.zenrivio.anydroid.center.CloudDownloadJob;
import com.zenrivio.anydroid.cloud.CloudAuth2Manager;
import com.zenrivio.anydroid.cloud.CloudClient;
import com.zenrivio.anydroid.cloud.DownloadJob;
import com.zenrivio.anydroid.daemonservice.QuickShowProgress;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.anydroid.model.media.CreateAlbum;
import com.zenrivio.anydroid.sqlite.NotPeristTb;
import com.zenrivio.anydroid.util.FastTransJson;
import com.zenrivio.anydroid.util.FileUtil;
import app.util2.MimeUtils;
import app.util2.UrlUtils;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpParametersUtil;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.ResponseResultData;
import com.zenrivio.protocol.response.cloud.CloudToken;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.basicmodel.CloudOperationFactory;
import misavik.box.BoxApi;
import misavik.dropbox.DropboxApi;
import misavik.pcloud.PcloudApi;

public class CloudModel extends BaseModel {
    /**
     * Log tag, the fully qualified class name.
     */
    private static final String TAG = CloudModel.class.getName();

    @Override
    public ResponseData request(RequestData requestData) {
        Map<String, String> parameters = requestData.getParameters();
        String method = parameters.get("method");
        ResponseData result = null;
        // A method value outside the five cases leaves result null. A missing method parameter
        // makes the switch on a null String throw NullPointerException. Example:
        // method=boxauth2code goes to getBoxToken.
        switch (method) {
            case "play":
                result = play(requestData);
                break;
            case "load":
                result = downloadJob(requestData);
                break;
            case "auth2code":
                result = getToken(requestData);
                break;
            case "pcloudauth2code":
                result = getPcloudToken(requestData);
                break;
            case "boxauth2code":
                result = getBoxToken(requestData);
        }
        return result;
    }

    /**
     * Exchanges the code parameter from the Box authorization redirect for a token. A null request
     * or a failed exchange still yields the same empty text/html reply, and failures appear only
     * in the log.
     */
    private ResponseData getBoxToken(RequestData requestData) {
        if (requestData != null) {
            Map<String, String> parameters = requestData.getParameters();
            String code = parameters.get("code");
            Map<String, String> params = new HashMap<>();

            params.put("client_id" , "YOUR_BOX_CLIENT_ID");
            params.put("client_secret" , "YOUR_BOX_CLIENT_SECRET");
            params.put("code" , code);
            // Under OAuth 2.0 the token endpoint rejects a redirect_uri that differs from the one
            // sent in the authorization request.
            params.put("redirect_uri" , CloudAuth2Manager.redirectUri("boxauth2code"));
            params.put("grant_type" , "authorization_code");

            HttpRequestData httpRequestData = new HttpRequestData();
            httpRequestData.setBody(HttpParametersUtil.wrapform(params));
            httpRequestData.setUrl(BoxApi.tokenUrl);
            try {
                HttpResponseData httpResponseData = HttpClient.getInstance().postFromUrl(httpRequestData);
                // With a null response no CloudToken event is posted, and the reply below looks
                // the same as on success.
                if (httpResponseData != null) {
                    CloudToken cloudToken = FastTransJson.fromToJson(httpResponseData.getBody() , CloudToken.class);
                    // The tag lets event subscribers tell which service the token belongs to.
                    cloudToken.setCloudTag("box");
                    EventBusSendMsg.post(cloudToken);
                }
            } catch (Exception e) {
                System.out.println("refershToken ex:"+e.getMessage());
                LogMessagerUtil.logERROR(TAG , "get token ex:"+e.getMessage());
            }
        }
        ResponseData responseData = new ResponseData();
        responseData.setType(typeEnum.TEXT);
        responseData.setMimeType("text/html");
        return responseData;
    }

    /**
     * Queues a download requested by another device. The request JSON becomes a DownloadJob, gets
     * a save path and task id, is passed to QuickShowProgress.showCloudLoad and is delivered to
     * CenterManager. The reply is ResponseResultData JSON with state true. If any step throws, for
     * example when the JSON lacks a download request, the reply has state false and the exception
     * message.
     */
    public ResponseData downloadJob(RequestData requestData) {
        ResponseResultData resultData = new ResponseResultData();
        try {
            String json = requestData.getJson();
            Gson gson = new Gson();
            DownloadJob downloadJob = gson.fromJson(json , new TypeToken<DownloadJob>(){}.getType());
            CreateAlbum createAlbum = new CreateAlbum();
            String path = createAlbum.createDownloader();
            // The target is the folder from createDownloader joined with a name that
            // FileUtil.getUniqueFileName derives from the requested file name within that folder.
            path = FileUtil.comebine(path , FileUtil.getUniqueFileName(path,downloadJob.getDownloadRequest().getFileName()));
            downloadJob.getDownloadRequest().setSavePath(path);
            // Both fields are set before the job is serialized below, so the delivered copy
            // carries them.
            downloadJob.getDownloadRequest().setTaskId(downloadJob.getTaskId());
            QuickShowProgress quickShowProgress = new QuickShowProgress();
            quickShowProgress.showCloudLoad(downloadJob);
            List<String> list = new ArrayList<>();
            // CenterManager.deliver takes a list of JSON strings; here it holds exactly one job.
            list.add(gson.toJson(downloadJob));
            CenterManager.getInstance().deliver(
                    new NotPeristTb() , list , new CloudDownloadJob());
            resultData.setState(true);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG ,
                    "enqueue download work from another device ex:"+e.getMessage());
            resultData.setState(false);
            resultData.setMessage(e.getMessage());
        }
        ResponseData responseData = new ResponseData();
        Gson gson = new Gson();
        responseData.createJson(gson.toJson(resultData));
        return  responseData;
    }

    /**
     * Streams a cloud file to the caller. The q parameter holds a URL-encoded DownloadJob JSON,
     * and its cloud tag picks the download operation from CloudOperationFactory.
     * CloudClient.download then uses the job's auth and request to open the stream.
     */
    @Override
    public ResponseData play(RequestData requestData) {
        Map<String, String> parameters = requestData.getParameters();
        String q = parameters.get("q");
        String json = UrlUtils.decodeUrl(q);
        Gson gson = new Gson();
        DownloadJob downloadJob = gson.fromJson(json, new TypeToken<DownloadJob>(){}.getType());
        CloudOperationFactory factory = new CloudOperationFactory();
        InputStream inputStream = new CloudClient().download(factory.createDownloadOp(
                downloadJob.getCloudUserAuth().getCloudTag()) ,
                downloadJob.getCloudUserAuth(),
                downloadJob.getDownloadRequest());

        ResponseData responseData = new ResponseData();
        // Without a stream, the reply becomes the not-found error filled in by BuildErrorMessage.
        if (inputStream == null) {
            BuildErrorMessage.notFound(responseData , gson);
            return responseData;
        }
        responseData.setInputStream(inputStream);
        responseData.setType(typeEnum.INPUTSTREAM);
        String savePath = downloadJob.getDownloadRequest().getSavePath();
        // Only with a save path does the reply get a MIME type from MimeUtils for that path and an
        // attachment Content-Disposition. The filename there is the whole save path string.
        // Without a save path, no MIME type is set here.
        if (!TextUtils.isEmpty(savePath)) {

            String mimeType = MimeUtils.getMimeType(savePath);
            responseData.setMimeType(mimeType);
            responseData.addHeader("Content-Disposition","attachment;filename="+savePath);
        }
        return responseData;
    }


    /**
     * Follows the same flow as getBoxToken but for Dropbox, tagging the token dropbox. It returns
     * the same empty text/html reply whether or not the exchange succeeds.
     */
    public ResponseData getToken(RequestData requestData) {
        if (requestData != null) {
            Map<String, String> parameters = requestData.getParameters();
            String code = parameters.get("code");
            Map<String, String> params = new HashMap<>();

            params.put("client_id" , "YOUR_DROPBOX_CLIENT_ID");
            params.put("redirect_uri" , CloudAuth2Manager.redirectUri("auth2code"));
            params.put("code" , code);
            params.put("grant_type" , "authorization_code");
            params.put("client_secret" , "YOUR_DROPBOX_CLIENT_SECRET");

            HttpRequestData httpRequestData = new HttpRequestData();
            httpRequestData.setBody(HttpParametersUtil.wrapform(params));
            httpRequestData.setUrl(DropboxApi.tokenUrl);
            try {
               HttpResponseData httpResponseData = HttpClient.getInstance().postFromUrl(httpRequestData);
               if (httpResponseData != null) {
                   CloudToken cloudToken = FastTransJson.fromToJson(httpResponseData.getBody() , CloudToken.class);
                   cloudToken.setCloudTag("dropbox");
                   EventBusSendMsg.post(cloudToken);
               }
            } catch (Exception e) {
                System.out.println("refershToken ex:"+e.getMessage());
                LogMessagerUtil.logERROR(TAG , "get token ex:"+e.getMessage());
            }
        }
        ResponseData responseData = new ResponseData();
        responseData.setType(typeEnum.TEXT);
        responseData.setMimeType("text/html");
        return responseData;
    }

    /**
     * Follows the same flow as getBoxToken but for pCloud, tagging the token pcloud. Unlike the
     * other two exchanges, its form carries no grant_type field.
     */
    private ResponseData getPcloudToken(RequestData requestData) {
        if (requestData != null) {
            Map<String, String> parameters = requestData.getParameters();
            String code = parameters.get("code");
            Map<String, String> params = new HashMap<>();

            params.put("client_id" , "YOUR_PCLOUD_CLIENT_ID");
            params.put("client_secret" , "YOUR_PCLOUD_CLIENT_SECRET");
            params.put("code" , code);
            params.put("redirect_uri" , CloudAuth2Manager.redirectUri("pcloudauth2code"));


            HttpRequestData httpRequestData = new HttpRequestData();
            httpRequestData.setBody(HttpParametersUtil.wrapform(params));
            httpRequestData.setUrl(PcloudApi.tokenUrl);
            try {
                HttpResponseData httpResponseData = HttpClient.getInstance().postFromUrl(httpRequestData);
                if (httpResponseData != null) {
                    CloudToken cloudToken = FastTransJson.fromToJson(httpResponseData.getBody() , CloudToken.class);
                    cloudToken.setCloudTag("pcloud");
                    EventBusSendMsg.post(cloudToken);
                }
            } catch (Exception e) {
                System.out.println("refershToken ex:"+e.getMessage());
                LogMessagerUtil.logERROR(TAG , "get token ex:"+e.getMessage());
            }
        }
        ResponseData responseData = new ResponseData();
        responseData.setType(typeEnum.TEXT);
        responseData.setMimeType("text/html");
        return responseData;
    }
}
