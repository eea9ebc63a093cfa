/*
 * Handles the pairing steps of a transfer, chosen by the "method" parameter. "transferask" posts
 * the decoded ask on the event bus. "transferanswer" marks the group as a direct success, or
 * cancels its sending tasks and posts the refusal. "getgrouptask" stores the peer's HotspotData
 * and replies with this device's Wi-Fi connection data under the same group id. Replies are a
 * ResultRespData or a HotspotData serialised with JsonUtils, and an unknown method returns null.
 */
package com.zenrivio.anydroid.model.transfer;

import com.google.gson.Gson;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.anydroid.model.connection.BuildConnectionData;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.HotspotData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.request.transfer.TransferCancelData;
import com.zenrivio.protocol.response.common.ResultRespData;
import com.zenrivio.protocol.response.transfer.TransferAnswer;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import settings.AppSettings;

import rx.RxHelper;

import java.util.ArrayList;
import java.util.Map;

import app.util2.JsonUtils;

import app.progress.TransferProgressManager;

import app.connect.TransferTaskManager;

public class TransferPairModel extends BaseModel {
    private ResponseData askReply(RequestData requestData) {
        // status turns 0 only after the ask is posted, so 200/OK replaces the code only in that
        // case. An ask that parses to null gives 400. An exception while parsing or posting gives
        // 500 with the exception message.
        int status = 1;
        ResultRespData respData = new ResultRespData();
        try {
            String response = requestData.getJson();
            TransferAsk ask = JsonUtils.fromJson(response, TransferAsk.class);
            if (ask != null) {
                EventBusSendMsg.post(ask);
                status = 0;
            } else {
                respData.setCode(400);
                respData.setMsg("parameters is invalid");
            }
        } catch (Exception ex) {
            respData.setCode(500);
            respData.setMsg(ex.getMessage());
        }
        if (status == 0) {
            respData.setCode(200);
            respData.setMsg("OK");
        }
        ResponseData responseData = new ResponseData();
        String json = JsonUtils.toJson(respData);
        responseData.createJson(json);
        return responseData;
    }

    // handles the transfer answer; a refused transfer is cancelled
    private ResponseData anwser(RequestData requestData) {
        String response = requestData.getJson();
        TransferAnswer answer = JsonUtils.fromJson(response, TransferAnswer.class);
        if (answer != null) {
            if (answer.isAllow()) {
                // An allowed answer only updates TransferProgressManager for its group id and is
                // not posted on the event bus. Only a refusal is posted.
                TransferProgressManager.getInstance().markDirectSuccess(answer.getGroupId());
            } else {
                new RxHelper<String, String>().subscribeFunction("", (obj) -> {
                    // cancel the sending transfer of this group
                    TransferTaskManager transferTaskManager = new TransferTaskManager();
                    // The cancel request keeps the files (deleteFile false), targets the sending
                    // side, and passes an empty member id list along with the group id.
                    TransferCancelData transferCancelData = new TransferCancelData();
                    transferCancelData.setDeleteFile(false);
                    transferCancelData.setGroupId(answer.getGroupId());
                    transferCancelData.setSend(true);
                    transferCancelData.setMemberIds(new ArrayList<>());
                    transferTaskManager.cancelTransfer(true, transferCancelData, null);
                    return transferCancelData.getGroupId();

                }, (var) -> {
                });
                // The refusal is posted right after the cancellation is handed to RxHelper,
                // without waiting for it to finish.
                EventBusSendMsg.post(answer);
            }
        }

        // The reply is a default ResultRespData with no code or message set, for an allowed, a
        // refused or an unparseable answer alike.
        ResultRespData respData = new ResultRespData();
        ResponseData responseData = new ResponseData();
        String json = JsonUtils.toJson(respData);
        responseData.createJson(json);
        return responseData;
    }

    private ResponseData getgrouptask(RequestData requestData) {
        String str = requestData.getJson();
        HotspotData hotspotData = JsonUtils.fromJson(str, HotspotData.class);

        ResponseData responseData = new ResponseData();
        // Only a body that parses to null is rejected here. Fields inside HotspotData are not
        // checked.
        if (hotspotData == null) {
            Gson gson = new Gson();
            BuildErrorMessage.parameters(responseData, gson);
            return responseData;
        }
        // The peer's hotspot data is saved before the local connection data is built from
        // getWithoutService. The reply echoes the received group id with this device's
        // WifiConnectionData.
        AppSettings.getInstance().saveHotspotData(hotspotData);
        BuildConnectionData buildConnectionData = new BuildConnectionData();
        WifiConnectionData connectionData = buildConnectionData.getWithoutService();
        HotspotData respData = new HotspotData();
        respData.setGroupId(hotspotData.getGroupId());
        respData.setWifiConnectionData(connectionData);
        String json = JsonUtils.toJson(respData);
        responseData.createJson(json);
        return responseData;
    }

    @Override
    public ResponseData request(RequestData requestData) {
        Map<String, String> map = requestData.getParameters();
        String method = map.get("method");
        ResponseData responseData = null;
        switch (method) {
            case "transferask":
                responseData = askReply(requestData);
                break;
            case "getgrouptask":
                responseData = getgrouptask(requestData);
                break;
            case "transferanswer":
                responseData = anwser(requestData);
            default:
                break;
        }
        return responseData;
    }
}
