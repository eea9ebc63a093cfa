/*
 * Reads, inserts and deletes entries of the Android call log through its content provider, using
 * the application context from MainApplication. queryFiltered returns one page of calls, newest
 * first, and maps the cursor to CallLogBean objects, passing a scratch name map that is cleared
 * afterwards. Each method that touches the provider first checks the READ_CALL_LOG permission.
 * queryFiltered answers null when that permission is missing, while deleteById, deleteAll and
 * insert throw SecurityException. findOne, queryAll and queryPage return null, update returns
 * false and getCount returns zeros.
 */
package app.media;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;

import androidx.core.content.ContextCompat;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.CallLogBean;
import com.zenrivio.protocol.request.calllog.CalllogInsertRequestData;

import java.util.HashMap;
import java.util.List;

import log.Logger;
import app.util2.StringUtil;

public class CallLogProvider implements DataSource2<CallLogBean>, RecordWriter<CalllogInsertRequestData> {

    private static final String TAG = CallLogProvider.class.getName();

    @Override
    public List<CallLogBean> queryPage(String appType, String limit, String offset, long timeout) {
        return ProviderUtils.emptyPage(this, appType, limit, offset, timeout);
    }

    @Override
    public boolean deleteById(String id) {
        Context mContext = MainApplication.getAppContext();
        ContentResolver cr = mContext.getContentResolver();
        int rc = 0;
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        try {
            // The id is concatenated onto an empty string, so a null id is sent as the text
            // "null". Exceptions are swallowed without logging and leave rc at 0, which gives
            // false.
            rc = cr.delete( CallLog.Calls.CONTENT_URI, "_id=?", new String[]{""+id});
        }catch(Exception e){
        }
        return rc > 0;
    }

    @Override
    public List<CallLogBean> queryAll() {
        return null;
    }

    @Override
    public List<CallLogBean> queryFiltered(String offset, String limit, String selection){
        List<CallLogBean> list = null;
        // Lives only for this call: cursorToCalllogBean receives it, and it is cleared once the
        // page is built.
        HashMap<String, String> contactName = new HashMap<>();
        Context mContext = MainApplication.getAppContext();
        ContentResolver cr = mContext.getContentResolver();
        Cursor c = null;
        // Unlike the other methods of this class, a missing permission yields null here instead of
        // an exception.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            // Parsing as longs lets only numeric values reach the query. For example, limit "50"
            // and offset "100" give "50 offset 100", while a non-numeric value is logged and
            // leaves the result null.
            String pageLimit = StringUtil.format("%s offset %s", String.valueOf(Long.parseLong(limit)), String.valueOf(Long.parseLong(offset)));
            // Used only below Android 8.0, where the limit rides in the sort-order string, for
            // example "date desc limit 50 offset 100".
            String query = CallLog.Calls.DATE + " desc limit " + pageLimit;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER,  CallLog.Calls.DATE + " DESC");
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, pageLimit);
                c = cr.query(CallLog.Calls.CONTENT_URI,
                        new String[]{"_id",
                                CallLog.Calls.DATE,
                                CallLog.Calls.NUMBER,
                                CallLog.Calls.TYPE,
                                CallLog.Calls.CACHED_NAME,
                                CallLog.Calls.DURATION,
                                CallLog.Calls.GEOCODED_LOCATION
                        }, queryArgs, null);
            }else {
                c = cr.query(CallLog.Calls.CONTENT_URI,
                        new String[]{"_id",
                                CallLog.Calls.DATE,
                                CallLog.Calls.NUMBER,
                                CallLog.Calls.TYPE,
                                CallLog.Calls.CACHED_NAME,
                                CallLog.Calls.DURATION,
                                CallLog.Calls.GEOCODED_LOCATION
                        }, null, null, query);
            }
            list = CallLogBean.cursorToCalllogBean(c, contactName);
        } catch(SecurityException e1){
            throw e1;
        }catch (Exception e) {
            Logger.e(TAG, "Qurey callogs:" + e.getMessage());
        }finally{
            if(c != null){
                c.close();
            }
        }
        contactName.clear();
        return list;
    }

    @Override
    public long[] getCount() {
        return ProviderUtils.emptyCount(this);
    }

    @Override
    public CallLogBean findOne(String appType, String id) {
        return null;
    }

    @Override
    public boolean deleteAll() {
        Context mContext = MainApplication.getAppContext();
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        // A null where clause removes every call log row. Provider exceptions propagate, and true
        // is returned whatever number of rows was deleted.
        mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
        return true;
    }

    @Override
    public boolean insert(CalllogInsertRequestData calllogInsertRequestData) {
        Context mContext = MainApplication.getAppContext();
        ContentResolver cr = mContext.getContentResolver();
        // Only number, duration, date and type are set on the new row.
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, calllogInsertRequestData.getNumber());
        values.put(CallLog.Calls.DURATION, calllogInsertRequestData.getDuration());//单位:s
        values.put(CallLog.Calls.DATE, calllogInsertRequestData.getDate());
        values.put(CallLog.Calls.TYPE, calllogInsertRequestData.getType());
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        boolean inserted = false;
        try {
            // The provider returns the new row's Uri, so a non-null result marks success. Failures
            // are logged at debug level and give false.
            inserted = cr.insert(CallLog.Calls.CONTENT_URI, values) != null;
        }catch(Exception e){
            Logger.d(TAG, e.getMessage());
        }
        values.clear();
        return inserted;
    }

    @Override
    public boolean update(CalllogInsertRequestData calllogInsertRequestData) {
        // Always false; no update is performed.
        return false;
    }
}
