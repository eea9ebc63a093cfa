/*
 * Serves one page of ringtones. It parses start and count strings from the request JSON and
 * queries RingtoneRepository with no filter. It returns the list with the offset of the next page,
 * or -1 once the page comes back short.
 */
package com.zenrivio.anydroid.model.ringtone;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.bean.RingtoneBean;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.ringtone.RingtoneListRequestData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import app.media.DataSource2;
import app.media.RingtoneRepository;

import java.lang.reflect.Type;
import java.util.List;

public class RingtoneModel extends BaseModel {
    @Override
    public ResponseData list(RequestData requestData) {
        DataSource2<RingtoneBean> ringtoneRepository = new RingtoneRepository();
        Gson gson = new Gson();
        String json = requestData.getJson();
        Type listType = new TypeToken<RingtoneListRequestData>() {
        }.getType();
        RingtoneListRequestData requestBean = gson.fromJson(json, listType);
        String start = requestBean.getStart();
        String count = requestBean.getCount();
        List<RingtoneBean> ringtones = ringtoneRepository.queryFiltered(start, count, null);
        ResponseListData<RingtoneBean> ringtoneListRespBean = new ResponseListData<>();
        ringtoneListRespBean.setDataList(ringtones);
        // start and count must be decimal strings. Long.parseLong throws NumberFormatException on
        // anything else, and that happens after the query has already run.
        long reqStart = Long.parseLong(start);
        long reqCount = Long.parseLong(count);
        // A full page means more rows may follow. For example, start 20 and count 10 with 10
        // results gives 30, while 7 results gives -1 to mark the end. A last page that is exactly
        // full still gives a next offset, and the request at that offset returns an empty page and
        // -1.
        long recordStart = reqCount != ringtones.size() ? -1 : reqStart + reqCount;
        ringtoneListRespBean.setStart(recordStart);
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(ringtoneListRespBean));
        return responseData;
    }

    @Override
    public ResponseData request(RequestData requestData) {
        // Every request goes to list, whatever its method parameter says.
        return list(requestData);
    }
}
