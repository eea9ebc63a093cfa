/*
 * Routes calendar requests by the "method" parameter to list, write and delete handlers. Each
 * handler parses the request JSON with Gson, calls a calendar provider and writes a JSON body into
 * a fresh ResponseData. CalendarProvider2 backs calendar listing, deletion and erase, while
 * CalendarProvider backs events and inserts or updates. A SecurityException from a provider
 * becomes a permission error body instead of propagating. List responses carry a paging cursor:
 * the next start offset when a full page came back, and -1 otherwise.
 */
package com.zenrivio.anydroid.model.calendar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.bean.CalendarBean;
import com.zenrivio.anydroid.bean.CalendarEventBean;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.calendar.CalendarDeleteItemRequestData;
import com.zenrivio.protocol.request.calendar.CalendarDeleteRequestData;
import com.zenrivio.protocol.request.calendar.CalendarEventListRequestData;
import com.zenrivio.protocol.request.calendar.CalendarInsertRequestData;
import com.zenrivio.protocol.request.calendar.CalendarRequestListData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import app.media.CalendarProvider;
import app.media.CalendarProvider2;
import app.media.DataSource2;
import app.media.RecordWriter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import log.Logger;

public class CalendarModel extends BaseModel {
    private static final String TAG = CalendarModel.class.getName();

    @Override
    public ResponseData request(RequestData requestData) {
        ResponseData r = null;
        String method_name = requestData.getParameters().get("method");
        // "list" queries events while "albumList" lists calendars. An unrecognised method matches
        // no case, leaving r null, so null is returned.
        switch (method_name) {
            case "insert":
                r = insert(requestData);
                break;
            case "delete":
                r = delete(requestData);
                break;
            case "update":
                r = update(requestData);
                break;
            case "list":
                r = queryEvent(requestData);
                break;
            case "albumList":
                r = list(requestData);
                break;
            case "erase":
                r = erase(requestData);
                break;
        }
        return r;
    }

    /**
     * Returns one page of calendars. The start and count strings from the request go to the
     * provider unchanged, and both are parsed as longs only when a list comes back.
     */
    @Override
    public ResponseData list(RequestData requestData) {
        Gson gson = new Gson();
        Type elmType = new TypeToken<CalendarRequestListData>() {
        }.getType();
        CalendarRequestListData request = gson.fromJson(requestData.getJson(), elmType);
        DataSource2<CalendarBean> p = new CalendarProvider2();
        String start = request.getStart();
        String count = request.getCount();
        boolean permissionException = false;
        List<CalendarBean> calendarList = null;
        ResponseData responseData = new ResponseData();
        try {
            // The third argument is null here, whereas queryEvent passes the requested calendar
            // id.
            calendarList = p.queryFiltered(start, count, null);
        } catch (SecurityException e) {
            permissionException = true;
        }
        // On a permission failure the response holds only the error and no paging data.
        if (permissionException) {
            BuildErrorMessage.permission(responseData, gson);
            return responseData;
        }
        ResponseListData<CalendarBean> responseListData = new ResponseListData<CalendarBean>();
        responseListData.setDataList(calendarList);
        if (calendarList != null) {
            long st_start = Long.parseLong(start);
            long st_count = Long.parseLong(count);
            // A full page suggests more may follow. For example, start "20" and count "10" with 10
            // rows returned gives next start 30, while 7 rows returned gives -1.
            if ((st_count == calendarList.size())) {
                responseListData.setStart(st_start + st_count);
            } else {
                responseListData.setStart(-1);
            }
        } else {
            // A null result is sent as an empty array with start -1, so the client always receives
            // a list.
            responseListData.setDataList(new ArrayList<CalendarBean>());
            responseListData.setStart(-1);
        }
        responseData.createJson(gson.toJson(responseListData));
        return responseData;
    }

    /**
     * Returns one page of events, paged exactly like list, but restricted by the calendar id taken
     * from the request.
     */
    public ResponseData queryEvent(RequestData requestData) {
        Gson gson = new Gson();
        Type elmType = new TypeToken<CalendarEventListRequestData>() {
        }.getType();
        CalendarEventListRequestData request = gson.fromJson(requestData.getJson(), elmType);
        DataSource2<CalendarEventBean> p = new CalendarProvider();
        String start = request.getStart();
        String count = request.getCount();
        boolean permissionException = false;
        List<CalendarEventBean> eventList = null;
        ResponseData responseData = new ResponseData();
        try {
            eventList = p.queryFiltered(start, count, request.getCalendarId());
        } catch (SecurityException e) {
            permissionException = true;
        }
        if (permissionException) {
            BuildErrorMessage.permission(responseData, gson);
            return responseData;
        }
        ResponseListData<CalendarEventBean> responseListData = new ResponseListData<CalendarEventBean>();
        responseListData.setDataList(eventList);
        // Long.parseLong runs only on this non-null branch, so a non-numeric start or count throws
        // NumberFormatException only when events were returned.
        if (eventList != null) {
            long st_start = Long.parseLong(start);
            long st_count = Long.parseLong(count);
            if ((st_count == eventList.size())) {
                responseListData.setStart(st_start + st_count);
            } else {
                responseListData.setStart(-1);
            }
        } else {
            responseListData.setDataList(new ArrayList<CalendarEventBean>());
            responseListData.setStart(-1);
        }
        responseData.createJson(gson.toJson(responseListData));
        return responseData;
    }

    public ResponseData insert(RequestData requestData) {
        Gson gson = new Gson();
        Type elmType = new TypeToken<CalendarInsertRequestData>() {
        }.getType();
        CalendarInsertRequestData request = gson.fromJson(requestData.getJson(), elmType);
        RecordWriter<CalendarInsertRequestData> provider = new CalendarProvider();
        boolean permissionException = false;
        boolean successful = false;
        try {
            // The provider reports success as a boolean. A SecurityException is kept apart from
            // that result so it can map to a permission error rather than the generic one.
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
            // On success the parsed request itself is echoed back as JSON, not a record read back
            // from the provider.
            responseData.createJson(gson.toJson(request));
        } else {
            BuildErrorMessage.other(responseData, gson);
        }
        return responseData;
    }

    /**
     * Uses the same request type and flow as insert, calling update on the provider, with the same
     * three outcomes: echo, permission error or generic error.
     */
    public ResponseData update(RequestData requestData) {
        Gson gson = new Gson();
        Type elmType = new TypeToken<CalendarInsertRequestData>() {
        }.getType();
        CalendarInsertRequestData request = gson.fromJson(requestData.getJson(), elmType);
        RecordWriter<CalendarInsertRequestData> provider = new CalendarProvider();
        boolean permissionException = false;
        boolean successful = false;
        try {
            successful = provider.update(request);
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
        Type elmType = new TypeToken<CalendarDeleteRequestData>() {
        }.getType();
        CalendarDeleteRequestData request = gson.fromJson(requestData.getJson(), elmType);
        List<CalendarDeleteItemRequestData> calendarList = request.getDelCalendar();
        List<String> delCalendarIdList = new ArrayList<String>();
        ResponseData responseData = new ResponseData();
        // When the request has no delCalendar list, the loop is skipped and the response is an
        // empty JSON array.
        if (calendarList != null) {
            DataSource2<CalendarBean> p = new CalendarProvider2();
            Iterator<CalendarDeleteItemRequestData> iter = calendarList.iterator();
            boolean permissionException = false;
            while (iter.hasNext()) {
                CalendarDeleteItemRequestData item = iter.next();
                String id = item.getId();
                boolean ret = false;
                // The first SecurityException aborts the whole request. Calendars already deleted
                // by earlier iterations are not reported, because the response then carries only
                // the permission error.
                permissionException = false;
                try {
                    ret = p.deleteById(id);
                } catch (SecurityException e) {
                    permissionException = true;
                }
                if (permissionException) {
                    BuildErrorMessage.permission(responseData, gson);
                    return responseData;
                }
                // Ids whose delete returned false are left out without an error, so the response
                // lists only the ids actually deleted.
                if (ret) {
                    delCalendarIdList.add(id);
                }
            }
        }
        responseData.createJson(gson.toJson(delCalendarIdList));
        return responseData;
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        DataSource2<CalendarBean> d = new CalendarProvider2();
        ResponseData responseData = new ResponseData();
        boolean success = false;
        Gson gson = new Gson();
        // Any exception is caught here, including SecurityException, so a permission failure
        // during erase is reported as an internal error rather than a permission error.
        try {
            success = d.deleteAll();
        } catch (Exception ex) {
            Logger.d(TAG,"erase calendar ex:"+ex.getMessage());
            success = false;
        }
        if (success) {
            EraseResponseData rs = new EraseResponseData();
            // The success body names the erased data type, letting the client tell this reply
            // apart from the call-log erase, which uses the same response class.
            rs.setResult("ok");
            rs.setType("calendar");
            responseData.createJson(gson.toJson(rs));
        } else {
            BuildErrorMessage.internalError(responseData, gson);
        }
        return responseData;
    }
}
