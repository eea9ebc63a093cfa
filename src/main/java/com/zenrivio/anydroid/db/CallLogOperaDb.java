package com.zenrivio.anydroid.db;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;

import androidx.core.app.ActivityCompat;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.CallLogBean;
import com.zenrivio.anydroid.util.StringUtils;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.protocol.request.calllog.CalllogInsertRequestData;

import java.util.HashMap;
import java.util.List;

/**
 * 通话记录操作类
 */
public class CallLogOperaDb implements IOperaDb<CallLogBean>, IExOperaDb<CalllogInsertRequestData> {
    /**
     * Call log access through the system CallLog provider. Every method reads the application
     * context from MainApplication.
     */
    private static final String TAG = CallLogOperaDb.class.getName();

    @Override
    public List<CallLogBean> pageQurery(String pageNum, String pageSize, String phone) {
        Context context = MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        // PERMISSION_GRANTED is 0, so any other value returns null without querying. delete and
        // insert throw instead.
        int forceValue = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALL_LOG);
        if (forceValue != 0) return null;
        Cursor cursor = null;
        List<CallLogBean> claBeanList = null;
        HashMap<String, String> cache = new HashMap<>();
        try {
            // Paging goes into the sort order, e.g. pageSize "20", pageNum "40" gives "date desc
            // limit 20 offset 40". pageNum is a row offset, not a page index. Long.parseLong lets
            // only digits reach the SQL. Non-numeric input is caught below and yields null.
            String order = CallLog.Calls.DATE + StringUtils.format(" desc limit %s offset %s",
                    String.valueOf(Long.parseLong(pageSize.trim())), String.valueOf(Long.parseLong(pageNum.trim())));
            cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls._ID, CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION},
                    null, null, order);
            // The cache lives only for this call and is emptied before returning.
            claBeanList = CallLogBean.cursorToCalllogBean(cursor, cache);
        } catch (SecurityException ex) {
            throw ex;
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "Qurey callogs:" + ex.getMessage());
        } finally {
            // The cursor is closed even when the query or the conversion throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        cache.clear();
        return claBeanList;
    }

    @Override
    public List<CallLogBean> queryAll() {
        // Not supported by this store; always returns null.
        return null;
    }

    @Override
    public CallLogBean qurery(String colKey, String key) {
        return null;
    }

    /**
     * 删除指定记录
     */
    @Override
    public boolean delete(String id) {
        boolean flag = false;
        Context context = MainApplication.getContext();
        // Throws rather than returning false, so a missing permission can be told apart from "no
        // such row".
        int ngoNeed = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG);
        if (ngoNeed != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        ContentResolver cr = context.getContentResolver();
        int count = 0;
        try {
            // The id is bound as an argument, not concatenated; a null id becomes the text "null"
            // and matches nothing. Provider errors are swallowed, so the result is true only when
            // at least one row was removed.
            count = cr.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[]{id + ""});
        } catch (Exception e) {
        }
        if (count > 0) {
            flag = true;
        }
        return flag;
    }

    @Override
    public boolean erase() {
        return false;
    }

    @Override
    public boolean insert(CalllogInsertRequestData bean) {
        Context context = MainApplication.getContext();
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, bean.getNumber());
        values.put(CallLog.Calls.DURATION, bean.getDuration());
        values.put(CallLog.Calls.DATE, bean.getDate());
        values.put(CallLog.Calls.TYPE, bean.getType());

        int ngoNeed = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG);
        if (ngoNeed != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        boolean inserted = false;
        try {
            inserted = cr.insert(CallLog.Calls.CONTENT_URI, values) != null;
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, ex.getMessage());
        }
        values.clear();
        return inserted;
    }

    @Override
    public boolean update(CalllogInsertRequestData bean) {
        return false;
    }
}
