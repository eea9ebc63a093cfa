/*
 * Routes call-log requests by the "method" parameter to list, insert, delete, erase and preview
 * handlers. Each handler defined here builds a CallLogProvider, parses the request with Gson and
 * writes a JSON body into a fresh ResponseData. Insert and delete turn a SecurityException into a
 * permission error, and erase turns any exception into an internal error. List lets a
 * SecurityException propagate. List paging matches the calendar model: the next start offset after
 * a full page, and -1 otherwise.
 */
package com.zenrivio.anydroid.model.calllog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.bean.CallLogBean;
import com.zenrivio.anydroid.model.calendar.CalendarModel;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.calllog.CallListRequestData;
import com.zenrivio.protocol.request.calllog.CallLogDeleteItemRequestData;
import com.zenrivio.protocol.request.calllog.CalllogDeleteRequestData;
import com.zenrivio.protocol.request.calllog.CalllogInsertRequestData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import app.media.CallLogProvider;
import app.media.DataSource2;
import app.media.RecordWriter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import log.Logger;

public class CallLogModel extends BaseModel {
    private static final String TAG = CalendarModel.class.getName();

    @Override
    public ResponseData request(RequestData requestData) {
        ResponseData r = null;
        String method_name = requestData.getParameters().get("method");
        // An unrecognised method matches no case, leaving r null, and null is returned to the
        // caller.
        switch (method_name) {
            case "delete":
                r = delete(requestData);
                break;
            case "list":
                r = list(requestData);
                break;
            case "insert":
                r = inseert(requestData);
                break;
            case "preview":
                r = previewFile(requestData);
                break;
            case "erase":
                r = erase(requestData);
                break;
        }
        return r;
    }

    @Override
    public ResponseData list(RequestData requestData) {
        DataSource2<CallLogBean> d = new CallLogProvider();
        ResponseData responseData = new ResponseData();
        Gson gson = new Gson();
        Type elmType = new TypeToken<CallListRequestData>() {
        }.getType();
        CallListRequestData data = gson.fromJson(requestData.getJson(), elmType);
        String start = data.getStart();
        String count = data.getCount();
        // There is no SecurityException handling here, so a permission failure propagates to the
        // caller. An empty call log gives a null list, sent as an empty one.
        List<CallLogBean> calllogList = d.queryFiltered(start, count, null);
        if (calllogList == null) calllogList = new ArrayList<>();
        ResponseListData<CallLogBean> responseListData = new ResponseListData<CallLogBean>();
        responseListData.setDataList(calllogList);
        // Both values are parsed unconditionally, so a non-numeric start or count throws
        // NumberFormatException. For example, start 0 and count 50 with 50 rows gives next start
        // 50, and 12 rows gives -1. A count of "0" with no rows matches size 0 and returns start
        // unchanged.
        long st_start = Long.parseLong(start);
        long st_count = Long.parseLong(count);
        if ((st_count == calllogList.size())) {
            responseListData.setStart(st_start + st_count);
        } else {
            responseListData.setStart(-1);
        }
        responseData.createJson(gson.toJson(responseListData));
        return responseData;
    }

    /**
     * Inserts one call-log entry and echoes the parsed request back on success. A false result
     * gives the generic error, and a SecurityException gives the permission error.
     */
    public ResponseData inseert(RequestData requestData) {
        Gson gson = new Gson();
        Type elmType = new TypeToken<CalllogInsertRequestData>() {
        }.getType();
        CalllogInsertRequestData request = gson.fromJson(requestData.getJson(), elmType);
        RecordWriter<CalllogInsertRequestData> provider = new CallLogProvider();
        boolean successful = false;
        boolean permissionException = false;
        try {
            successful = provider.insert(request);
        } catch (SecurityException e) {
            permissionException = true;
        }
        ResponseData responseData = new ResponseData();
        if (permissionException) {
            BuildErrorMessage.permission(responseData, gson);
            return responseData;
        }
        if (successful) {
            responseData.createJson(gson.toJson(request));
        } else {
            BuildErrorMessage.other(responseData, gson);
        }
        return responseData;
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        Gson gson = new Gson();
        Type elmType = new TypeToken<CalllogDeleteRequestData>() {
        }.getType();
        CalllogDeleteRequestData request = gson.fromJson(requestData.getJson(), elmType);
        List<String> delCalendarIdList = new ArrayList<String>();
        ResponseData responseData = new ResponseData();
        boolean permissionException = false;
        // A request that parses to null skips the loop and yields an empty JSON array.
        if (request != null) {
            DataSource2<CallLogBean> p = new CallLogProvider();
            List<CallLogDeleteItemRequestData> calendarList = request.getDelCalllog();
            for (CallLogDeleteItemRequestData item : calendarList) {
                // The loop breaks at the first SecurityException. Entries deleted before that
                // point stay deleted but are not reported, since the permission error replaces the
                // id list.
                permissionException = false;
                try {
                    if (p.deleteById(item.getId())) {
                        // Only ids whose delete returned true are collected, so failed deletions
                        // are silently left out of the response.
                        delCalendarIdList.add(item.getId());
                    }
                } catch (SecurityException e) {
                    permissionException = true;
                    break;
                }
            }
        }
        // This check runs after the loop, so a permission failure on any item overrides every id
        // collected so far.
        if (permissionException) {
            BuildErrorMessage.permission(responseData, gson);
            return responseData;
        }
        responseData.createJson(gson.toJson(delCalendarIdList));
        return responseData;
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        DataSource2<CallLogBean> d = new CallLogProvider();
        ResponseData responseData = new ResponseData();
        boolean success = false;
        Gson gson = new Gson();
        // Catching every Exception means a permission failure here is reported as an internal
        // error, unlike in delete and inseert.
        try {
            success = d.deleteAll();
        } catch (Exception ex) {
            Logger.d(TAG,"erase calllog ex:"+ex.getMessage());
            success = false;
        }
        if (success) {
            EraseResponseData rs = new EraseResponseData();
            rs.setResult("ok");
            rs.setType("calllog");
            responseData.createJson(gson.toJson(rs));
        } else {
            BuildErrorMessage.internalError(responseData, gson);
        }
        return responseData;
    }
}
