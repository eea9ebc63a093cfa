/*
 * Handles retry and cancel of file transfers, chosen by the "method" parameter. retry runs
 * synchronously through PhoneTransferService and maps its int result to an HTTP status. cancel
 * passes the parsing and cancellation to RxHelper and answers 200/OK without waiting for a result.
 * An unknown method returns null.
 */
package com.zenrivio.anydroid.model.transfer;

import com.zenrivio.anydroid.daemonservice.PhoneTransferService;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.protocol.request.transfer.TransferCancelData;
import com.zenrivio.protocol.request.transfer.TransferRetryData;
import com.zenrivio.protocol.response.common.ResultRespData;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import rx.RxHelper;

import app.util2.JsonUtils;

import app.connect.TransferTaskManager;

import java.util.Map;

public class TransferFileModel extends BaseModel {
    private ResponseData retry(RequestData requestData) {
        String response = requestData.getJson();
        TransferRetryData retryBean = JsonUtils.fromJson(response, TransferRetryData.class);

        ResponseData responseData = new ResponseData();
        // -1 maps to 400 and -2 maps to 404, each with a plain-text body rather than JSON. Any
        // other value, including other negative numbers, produces the 200/OK ResultRespData.
        int retResult = PhoneTransferService.retryTransfer(retryBean);
        if (retResult == -1) {
            responseData.setHttpCode(CustomHttpCode.BAD_REQUEST);
            responseData.createJson("ip address is null");
        } else if (retResult == -2) {
            responseData.setHttpCode(CustomHttpCode.NOT_FOUND);
            responseData.createJson("MemberId record not exists");
        } else {
            ResultRespData respData = new ResultRespData();
            respData.setCode(200);
            respData.setMsg("OK");
            String json = JsonUtils.toJson(respData);
            responseData.createJson(json);
        }
        return responseData;
    }

    private ResponseData cancel(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        String json = requestData.getJson();
        // The JSON is parsed inside the lambda, so a malformed body cannot change the OK reply
        // built below. The "" input is not used, and the returned group id goes to an empty
        // consumer.
        new RxHelper<String, String>().subscribeFunction("", (var) -> {
            TransferTaskManager transferTaskManager = new TransferTaskManager();
            TransferCancelData transferCancelData = JsonUtils.fromJson(json, TransferCancelData.class);
            transferTaskManager.cancelTransfer(true, transferCancelData, null);
            return transferCancelData.getGroupId();
        }, (g) -> {
        });
        // This reply is the same whether or not the cancellation later succeeds.
        ResultRespData respData = new ResultRespData();
        respData.setCode(200);
        respData.setMsg("OK");
        String respJson = JsonUtils.toJson(respData);
        responseData.createJson(respJson);
        return responseData;
    }

    @Override
    public ResponseData request(RequestData requestData) {
        Map<String, String> map = requestData.getParameters();
        String method = map.get("method");
        ResponseData responseData = null;
        switch (method) {
            case "transferretry":
                responseData = retry(requestData);
                break;
            case "transfercancel":
                responseData = cancel(requestData);
                break;
            default:
                break;
        }
        return responseData;
    }
}
