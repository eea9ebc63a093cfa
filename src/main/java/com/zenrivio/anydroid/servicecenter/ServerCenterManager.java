/*
 * Dispatches a request to the model chosen by its "className" parameter, and answers with a
 * not-found response when Factory returns no model. The model's response then goes through verify.
 * For input-stream responses, verify checks the transfer record named by the "memberid" header and
 * can replace the stream with a bad-request response. Otherwise the model's response is returned
 * unchanged.
 */
package com.zenrivio.anydroid.servicecenter;

import com.google.gson.Gson;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.anydroid.model.common.Factory;
import com.zenrivio.anydroid.model.common.IModel;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.util.Map;

import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;
import model.TransferRecord;

public class ServerCenterManager {
    private final String TAG = DatabaseGateway.class.getName();

    /**
     * Exceptions are printed and swallowed: a failure before model.request returns null, and a
     * failure after it returns the model's response unverified.
     */
    public ResponseData handler(RequestData data) {
        ResponseData responseData = null;
        try {
            // A request without parameters throws here and ends with a null return.
            IModel model = Factory.create(data.getParameters().get("className"));
            if (model == null) {
                ResponseData notFound = new ResponseData();
                BuildErrorMessage.notFound(notFound, new Gson());
                return notFound;
            }
            responseData = model.request(data);
            // A null result from verify means "keep the model's response"; a non-null one replaces
            // it.
            ResponseData vr = verify(responseData, data);

            if (vr != null) {
                return vr;
            }
        } catch (Exception e) {

            System.out.println(e.getMessage());
        }
        return responseData;
    }

    private ResponseData verify(ResponseData responseData, RequestData data) {
        if (responseData == null || data == null) {
            return null;
        }

        // Only stream responses are checked; all other types pass through untouched.
        if (typeEnum.INPUTSTREAM == responseData.getType()) {
            Map headers = data.getHeaders();
            if (headers == null) {
                return null;
            }
            // A memberid with no matching record, or a record in state 4, turns the download into
            // a 400 response carrying a JSON message.
            if (headers.containsKey("memberid")) {
                TransferRecord bean;
                bean = DatabaseGateway.getInstance().queryOne(new TransferHistoryDao(), "memberid", (String) headers.get("memberid"));
                // state 4: the transfer task is no longer valid
                if (bean == null || 4 == bean.getState()) {
                    LogMessagerUtil.logDebug(TAG, "The file transfer task has been cancelled or the record has been removed");
                    ResponseData data2 = new ResponseData();
                    data2.setHttpCode(CustomHttpCode.BAD_REQUEST);
                    data2.createJson("The file transfer task has been cancelled or the record has been removed");
                    return data2;
                }
            } else if (!headers.containsKey("taskid")) {
                // A stream without a memberid or taskid gets null progress arguments.
                responseData.setRspProgress(null, null);
            }
        }
        return null;
    }
}
