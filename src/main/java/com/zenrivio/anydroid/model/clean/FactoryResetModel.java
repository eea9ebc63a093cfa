/*
 * Answers the "reset" method by posting a FactoryResetMessage on the event bus and replying with a
 * JSON ResultRespData whose message and HTTP code tell whether that post threw; any other method
 * value yields a null response.
 */
package com.zenrivio.anydroid.model.clean;

import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.FactoryResetMessage;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.protocol.response.common.ResultRespData;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import app.util2.JsonUtils;

public class FactoryResetModel extends BaseModel {
    @Override
    public ResponseData request(RequestData requestData) {
        // The "method" parameter must be present, because a switch on a null String throws
        // NullPointerException.
        String action = requestData.getParameters().get("method");
        switch (action) {
            case "reset":
                return reset(requestData);
        }
        return null;
    }

    public ResponseData reset(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        ResultRespData resultRespData = new ResultRespData();
        // postResult becomes true only when post returns without throwing, so "OK" with
        // CustomHttpCode.OK reports only that the message was handed to the bus.
        boolean postResult = false;
        try {
            EventBusSendMsg.post(new FactoryResetMessage());
            postResult = true;
        } catch (Exception ignored) {
        }

        if(postResult){
            resultRespData.setMsg("OK");
            responseData.setHttpCode(CustomHttpCode.OK);
        }else{
            resultRespData.setMsg("Failed");
            responseData.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
        }

        responseData.createJson(JsonUtils.toJson(resultRespData));
        return responseData;
    }
}
