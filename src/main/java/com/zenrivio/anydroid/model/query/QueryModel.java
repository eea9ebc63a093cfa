package com.zenrivio.anydroid.model.query;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import app.media.UriRowQuery;

/**
 * /query: reads the rows behind a content-provider uri. The JSON body is a QueryParameter whose
 * projections are comma-separated column names (empty = all columns).
 */
public class QueryModel extends BaseModel {

    private ResponseData query(RequestData requestData) {
        Gson gson = new Gson();
        ResponseData responseData = new ResponseData();
        QueryParameter parameter = gson.fromJson(requestData.getJson(), QueryParameter.class);
        if (parameter == null || TextUtils.isEmpty(parameter.getUri())) {
            BuildErrorMessage.parameters(responseData, gson);
            return responseData;
        }
        String[] projection = TextUtils.isEmpty(parameter.getProjections()) ? null : parameter.getProjections().split(",");
        String json = new UriRowQuery().queryToMaps(parameter.getUri(), projection);
        if (json == null) {
            BuildErrorMessage.notFound(responseData, gson);
            return responseData;
        }
        return responseData.createJson(json);
    }

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        ResponseData data = null;
        switch (method) {
            case "query":
                data = query(requestData);
                break;
        }
        return data;
    }
}
