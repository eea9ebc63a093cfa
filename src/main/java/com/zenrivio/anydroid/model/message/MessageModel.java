/*
 * Serves the message endpoints: request reads the "method" parameter and routes to a handler. Each
 * handler parses the request's JSON body or query parameters and calls a fresh MessageDataSource
 * or the MessagePermissionProcess singleton. It then wraps the outcome in a ResponseData as JSON
 * or as a byte stream. Handlers share no state, since each builds its own data source and Gson.
 * The default-SMS-app handlers only start or query the role change and reply at once, so the
 * role's new state has to be read later through isDefaultSMSApp.
 */
package com.zenrivio.anydroid.model.message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.bean.sms.ThreadsEntity;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.protocol.request.message.MessageDeleteRequestData;
import com.zenrivio.protocol.request.message.MessageListRequestData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.protocol.response.message.CheckDefaultSMSApp;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import app.media.DataSource2;
import media.MessageDataSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.util2.JsonUtils;

import log.Logger;

public class MessageModel extends BaseModel {


    private static final String TAG = MessageModel.class.getName();

    public MessageModel() {
    }

    @Override
    public ResponseData request(RequestData requestData) {
        ResponseData responseData = null;
        // op comes from the query parameters. A missing "method" makes the string switch throw
        // NullPointerException, while an unknown name matches no case and request returns null.
        String op = requestData.getParameters().get("method");
        switch (op) {
            case "list":
                responseData = list(requestData, false);
                break;
            case "newmessagelist":
                responseData = list(requestData, true);
                break;
            // The load, preview, upload, createfolder, preparepack, pack, play and albumList cases
            // call handlers inherited through BaseModel.
            case "load":
                responseData = exportFile(requestData);
                break;
            case "preview":
                responseData = previewFile(requestData);
                break;
            case "upload":
                responseData = importFile(requestData);
                break;
            case "createfolder":
                responseData = createFolder(requestData);
                break;
            case "preparepack":
                responseData = preparePack(requestData);
                break;
            case "pack":
                responseData = pack(requestData);
                break;
            case "play":
                responseData = play(requestData);
                break;
            case "albumList":
                responseData = albumList();
                break;
            case "insertmessage": {
                responseData = insertmessage(requestData);
            }
            break;
            case "delete": {
                responseData = delete(requestData);
            }
            break;
            case "erase": {
                responseData = erase(requestData);
            }
            break;
            case "getContactHeaderImage": {
                responseData = getContactHeaderImage(requestData);
            }
            break;
            case "getMessageAttachment": {
                responseData = getMessageAttachment(requestData);
            }
            break;
            case "isDefaultSMSApp": {
                responseData = isDefaultSMSApp(requestData);
            }
            break;
            case "setDefaultSMSApp": {
                responseData = setDefaultSMSApp(requestData);
            }
            break;
            case "resetDefaultSMSApp": {
                responseData = resetDefaultSMSApp(requestData);
            }
            break;

        }
        return responseData;
    }

    /**
     * Decodes the whole body as one ThreadsEntity and inserts it. The reply is {"result":true} or
     * {"result":false}, so a failed insert still gives a normal response with no error status.
     */
    public ResponseData insertmessage(RequestData requestData) {
        String json = requestData.getJson();
        Gson gson = new Gson();
        ThreadsEntity threadsEntity = gson.fromJson(json, new TypeToken<ThreadsEntity>() {
        }.getType());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        MessageDataSource messageDataSource = new MessageDataSource();
        boolean result = messageDataSource.insert(threadsEntity);
        stringBuilder.append("\"result\":").append(result).append("}");
        String resultString = stringBuilder.toString();
        ResponseData responseData = new ResponseData();
        responseData.createJson(resultString);
        return responseData;
    }

    /**
     * Streams a contact's photo as raw bytes. contactId must be a decimal int, or Integer.parseInt
     * throws on a missing or non-numeric value. When there is no image the reply is NOT_FOUND with
     * no body.
     */
    public ResponseData getContactHeaderImage(RequestData requestData) {
        String contactId = requestData.getParameters().get("contactId");
        MessageDataSource messageDataSource = new MessageDataSource();
        byte[] dataBytes = messageDataSource.getContactImage(Integer.parseInt(contactId));
        ResponseData responseData = new ResponseData();
        if (dataBytes == null) {
            responseData.setHttpCode(CustomHttpCode.NOT_FOUND);
            return responseData;
        }
        InputStream inputStream = new ByteArrayInputStream(dataBytes);
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("application/octet-stream");
        responseData.setInputStream(inputStream);
        return responseData;
    }

    /**
     * Unlike the contact image, a failure while reading the part is caught. It becomes
     * INTERNAL_ERROR with a JSON body holding error code 1000 and the exception message. A null
     * result gives NOT_FOUND, and any other result streams as application/octet-stream.
     */
    public ResponseData getMessageAttachment(RequestData requestData) {
        String partId = requestData.getParameters().get("partId");
        MessageDataSource messageDataSource = new MessageDataSource();
        ResponseData responseData = new ResponseData();
        byte[] dataBytes;
        try {
            dataBytes = messageDataSource.getAttachment(partId);
        } catch (Exception ex) {
            responseData.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
            ErrorMessage errorMessage = new ErrorMessage();
            errorMessage.setErrorCode(1000);
            errorMessage.setErrorStr(ex.getMessage());
            responseData.createJson(JsonUtils.toJson(errorMessage));
            return responseData;
        }
        if (dataBytes == null) {
            responseData.setHttpCode(CustomHttpCode.NOT_FOUND);
            return responseData;
        }
        InputStream inputStream = new ByteArrayInputStream(dataBytes);
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("application/octet-stream");
        responseData.setInputStream(inputStream);
        return responseData;
    }

    /**
     * Reports three flags as JSON: supportSMS (whether the system names a default SMS app),
     * whether this app holds the SMS role, and needResetSMSApp, which is true on API 19 and above.
     */
    public ResponseData isDefaultSMSApp(RequestData requestData) {
        CheckDefaultSMSApp checkDefaultSMSApp = new CheckDefaultSMSApp();
        checkDefaultSMSApp.setSurpportSMS(MessagePermissionProcess.getInstance().supportSMS());
        if (MessagePermissionProcess.isDefaultSmsApp()) {
            checkDefaultSMSApp.setDefaultSMSApp(true);
        } else {
            checkDefaultSMSApp.setDefaultSMSApp(false);
        }
        if (MessagePermissionProcess.needResetSMSApp()) {
            checkDefaultSMSApp.setNeedResetSMSApp(true);
        }else {
            checkDefaultSMSApp.setNeedResetSMSApp(false);
        }
        Gson gson = new Gson();
        String json = gson.toJson(checkDefaultSMSApp);
        ResponseData responseData = new ResponseData();
        responseData.createJson(json);
        return responseData;
    }

    /**
     * The singleton launches the permission screen only when no request is pending, the device is
     * on API 19 or later and this app is not already the default. The reply is
     * {"setDefaultSMSApp":true} in every case, so it says the call ran, not that the role changed.
     */
    public ResponseData setDefaultSMSApp(RequestData requestData) {
        MessagePermissionProcess.getInstance().setDefaultSMSApp();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"setDefaultSMSApp\":").append(true).append("}");
        String resultString = stringBuilder.toString();
        ResponseData responseData = new ResponseData();
        responseData.createJson(resultString);
        return responseData;
    }

    /**
     * As with setting, the reply is always {"resetDefaultSMSApp":true}. The singleton skips the
     * launch when a request is pending or when this app is not the default.
     */
    public ResponseData resetDefaultSMSApp(RequestData requestData) {
        MessagePermissionProcess.getInstance().resetDefaultSMSAPP();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"resetDefaultSMSApp\":").append(true).append("}");
        String resultString = stringBuilder.toString();
        ResponseData responseData = new ResponseData();
        responseData.createJson(resultString);
        return responseData;
    }


    /**
     * newmeg is false for "list" and true for "newmessagelist" and is passed straight to
     * queryMessages. start and count go on as strings, and the data source's JSON string becomes
     * the response body unchanged.
     */
    public ResponseData list(RequestData requestData, boolean newmeg) {
        MessageDataSource messageDataSource = new MessageDataSource();
        Gson gson = new Gson();
        MessageListRequestData messageListRequestData = gson.fromJson(requestData.getJson(), new TypeToken<MessageListRequestData>() {
        }.getType());

        String lastThreadId = messageListRequestData.getStart();
        String count = messageListRequestData.getCount();
        Logger.debug(this.getClass(), "请求坐标：" + lastThreadId + "  请求数量：" + count);
        // fails on a count that is not a number
        Long.parseLong(count);
        System.currentTimeMillis();
        String messageListJson = messageDataSource.queryMessages(lastThreadId, count, null, newmeg);
        Logger.info(this.getClass(), "结束循环");
        ResponseData responseData = new ResponseData();
        responseData.createJson(messageListJson);
        return responseData;
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        Gson gson = new Gson();
        MessageDeleteRequestData messageDeleteRequestData = gson.fromJson(requestData.getJson(), new TypeToken<MessageDeleteRequestData>() {
        }.getType());
        List<String> mms_ids = messageDeleteRequestData.getMms_ids();
        List<String> sms_ids = messageDeleteRequestData.getSms_ids();
        List<String> threads_ids = messageDeleteRequestData.getThreads_ids();
        List<String> nmms_ids = new ArrayList<>();
        List<String> nsms_ids = new ArrayList<>();
        List<String> nthreads_ids = new ArrayList<>();
        MessageDataSource messageDataSource = new MessageDataSource();
        // Each id is kept only when deleteMessage removed it as that kind, and the response echoes
        // the three filtered lists in the request's shape. All three request lists must be
        // non-null for these loops.
        for (String str : mms_ids) {
            if (messageDataSource.deleteMessage(str, "MMS")) {
                nmms_ids.add(str);
            }
        }
        for (String str : sms_ids) {
            if (messageDataSource.deleteMessage(str, "SMS")) {
                nsms_ids.add(str);
            }
        }
        // Thread ids go as the "other" kind: the whole conversation is deleted.
        for (String str : threads_ids) {
            if (messageDataSource.deleteMessage(str, "other")) {
                nthreads_ids.add(str);
            }
        }

        // The request type is reused for the reply, so it carries the same mms_ids, sms_ids and
        // threads_ids keys. Ids that failed simply drop out, and no error status is set even when
        // every deletion fails.
        MessageDeleteRequestData resultData = new MessageDeleteRequestData();
        resultData.setMms_ids(nmms_ids);
        resultData.setSms_ids(nsms_ids);
        resultData.setThreads_ids(nthreads_ids);
        String json = gson.toJson(resultData);
        ResponseData responseData = new ResponseData();
        responseData.createJson(json);
        return responseData;
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        DataSource2<ThreadsEntity> dataSource2 = new MessageDataSource();
        ResponseData responseData = new ResponseData();
        boolean isSuccess = false;
        Gson gson = new Gson();
        try {
            isSuccess = dataSource2.deleteAll();
        } catch (Exception exception) {
            Logger.error(TAG, "erase message ex:" + exception.getMessage());
        }
        if (!isSuccess) {
            BuildErrorMessage.internalError(responseData, gson);
            return responseData;
        }
        EraseResponseData eraseResponseData = new EraseResponseData();
        eraseResponseData.setResult("ok");
        eraseResponseData.setType("message");
        String json = gson.toJson(eraseResponseData);
        responseData.createJson(json);
        return responseData;
    }
}
