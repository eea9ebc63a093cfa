/*
 * Stores file-transfer history rows in one SQLite table and maps them to and from
 * TransferHistoryBean objects. Each public method opens its own handle through ClientDb and closes
 * it in a finally block, so no connection is kept between calls. Writes go through insertSq and
 * reads through querySq, both of which use a handle the caller owns. Failures are logged instead
 * of thrown, so callers see -1, false or null rather than an exception. createTb should run before
 * the other methods, since none of them creates the table.
 */
package com.zenrivio.anydroid.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenrivio.anydroid.sqlite.model.TransferHistoryBean;
import com.zenrivio.anydroid.util.StringUtils;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.util.TextUtil;

public class TransferHistoryTb implements ISqlite<TransferHistoryBean> {
    private static final String TAG = TransferSessionTb.class.getName();
    /**
     * Every query, insert, update and delete targets this one table name, so renaming it abandons
     * rows already stored under the old name.
     */
    private final String tableName = "historytable_1";

    @Override
    public void createTb() {
        SQLiteDatabase db = null;
        try{
            db = ClientDb.openOrCreateDb();
            // "if not exists" makes repeated calls harmless, but it also means a table that
            // already exists keeps its old columns when this schema changes.
            String sql = "create table if not exists " + tableName
                    + "(_id integer primary key autoincrement,"
                    + "groupId text,"
                    + "memberId text,"
                    + "size long,"
                    + "time long,"
                    + "name text,"
                    + "path text,"
                    + "downloadUrl text,"
                    + "send integer,"
                    + "state integer,"
                    + "thumbnail)";
            db.execSQL(sql);
        }catch (Exception e){
            LogMessagerUtil.logERROR(TAG, "crate history table ex:" + e.getMessage());
        }finally {
            if(db != null){
                ClientDb.close(db);
            }
        }
    }

    @Override
    public long insert(TransferHistoryBean tb) {
        // -1 matches what SQLiteDatabase.insert returns on failure, so a null bean and a failed
        // insert look the same to the caller.
        long id = -1;
        if (tb == null) {
            return id;
        }
        SQLiteDatabase db = null;
        try {
            db = ClientDb.openOrCreateDb();
            id = insertSq(db, tb);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert transferHistory failed");
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }
        return id;
    }

    @Override
    public boolean insertTransaction(List<TransferHistoryBean> list) {
        boolean isSuccessful = false;
        // A null or empty list returns false without opening the database.
        if (list == null || list.size() == 0) {
            return isSuccessful;
        }

        SQLiteDatabase db = null;
        long id = -1;
        try {
            db = ClientDb.openOrCreateDb();
            db.beginTransaction();
            for (TransferHistoryBean tb : list) {
                // The loop stops at the first failed row, and id keeps that row's negative value
                // for the check below.
                id = insertSq(db, tb);
                if (id < 0) {
                    break;
                }
            }
            // The transaction is marked successful only when every row got an id of 0 or more. For
            // example, if the third of five inserts returns -1, nothing is committed and
            // endTransaction rolls back the first two.
            if (id >= 0) {
                db.setTransactionSuccessful();
                isSuccessful = true;
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert transferHistory failed");
        } finally {
            if (db != null) {
                // endTransaction must run before the handle is closed. Without
                // setTransactionSuccessful it discards every insert made in this call.
                db.endTransaction();
                ClientDb.close(db);
            }
        }
        return isSuccessful;
    }


    @Override
    public List<TransferHistoryBean> query(String type, String limit, String dataId, String memberId) {
        List<TransferHistoryBean> tbList = null;
        SQLiteDatabase db = null;
        try {
            db = ClientDb.openOrCreateDb();
            String selection = null;
            // An empty memberId leaves the selection null, so querySq returns every row in the
            // table.
            if (!TextUtils.isEmpty(memberId)) {
                selection = selection(dataId, memberId);
            }
            tbList = querySq(db, type, limit, selection);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert transferHistory failed");
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }
        // This is null both when no row matches and when an error occurs, never an empty list.
        return tbList;
    }

    @Override
    public TransferHistoryBean query(String dataId, String memberId) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = ClientDb.openOrCreateDb();
            String selection = null;
            if (!TextUtils.isEmpty(memberId)) {
                selection = selection(dataId, memberId);
            }
            // No selection arguments are passed, so the selection string must already contain its
            // values. This projection omits "time", so the bean returned here never has its time
            // set.
            cursor = db.query(tableName,new String[]{"_id","groupId","memberId","size","name", "path","send","state", "downloadUrl", "thumbnail"},selection,null,null,null,null);
            int idColumnIndex = cursor.getColumnIndex("_id");
            int nameColumnIndex = cursor.getColumnIndex("name");
            int groupIdColumnIndex = cursor.getColumnIndex("groupId");
            int memberIdColumnIndex = cursor.getColumnIndex("memberId");
            int pathColumnIndex = cursor.getColumnIndex("path");
            int thumbnailColumnIndex = cursor.getColumnIndex("thumbnail");
            int downloadUrlColumnIndex = cursor.getColumnIndex("downloadUrl");
            int sendColumnIndex = cursor.getColumnIndex("send");
            int stateColumnIndex = cursor.getColumnIndex("state");
            int sizeColumnIndex = cursor.getColumnIndex("size");

            // Only the first matching row is read. Any other matches are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                TransferHistoryBean tb = new TransferHistoryBean();
                tb.setId(cursor.getInt(idColumnIndex));
                tb.setName(cursor.getString(nameColumnIndex));
                tb.setGroupId(cursor.getString(groupIdColumnIndex));
                tb.setMemberId(cursor.getString(memberIdColumnIndex));
                tb.setPath(cursor.getString(pathColumnIndex));
                tb.setThumbnail(cursor.getString(thumbnailColumnIndex));
                tb.setDownloadUrl(cursor.getString(downloadUrlColumnIndex));
                tb.setSend(cursor.getInt(sendColumnIndex));
                tb.setState(cursor.getInt(stateColumnIndex));
                tb.setSize(cursor.getLong(sizeColumnIndex));
                return tb;
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query history db ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                ClientDb.close(db);
            }
        }

        // Reached when nothing matched or an exception was logged.
        return null;
    }

    @Override
    public int delete(String key, String memberId) {
        SQLiteDatabase db = null;
        try {
            db = ClientDb.openOrCreateDb();
            // key is a column name placed straight into the where clause, and memberId is bound as
            // its value. The return is the number of deleted rows, 0 if none matched, or -1 on an
            // exception.
            int count = db.delete(tableName, key + "=?", new String[]{memberId});
            return count;
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "delete history table ex:" + e.getMessage());
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }
        return -1;
    }

    private long insertSq(SQLiteDatabase db, TransferHistoryBean tb) {
        // The initial 0 is never returned. The method returns either the row id from db.insert or
        // -1 from the catch.
        long id = 0;
        try {
            ContentValues v = new ContentValues();
            v.put("groupId", tb.getGroupId());
            v.put("size", tb.getSize());
            v.put("name", tb.getName());
            v.put("send", tb.getSend());
            v.put("state", tb.getState());
            v.put("memberId", tb.getMemberId());

            // An empty or missing path, download URL or thumbnail is stored as a fixed placeholder
            // string, so readers get that text back instead of null.
            if (TextUtil.isEmpty(tb.getPath())) {
                v.put("path", "default path");
            } else {
                v.put("path", tb.getPath());
            }

            if (TextUtil.isEmpty(tb.getDownloadUrl())) {
                v.put("downloadUrl", "default downloadUrl");
            } else {
                v.put("downloadUrl", tb.getDownloadUrl());
            }

            if (TextUtil.isEmpty(tb.getThumbnail())) {
                v.put("thumbnail", "default thumbnail");
            } else {
                v.put("thumbnail", tb.getThumbnail());
            }
            // The timestamp is always the wall-clock time of the insert in milliseconds. Any time
            // already set on the bean is not written.
            v.put("time", System.currentTimeMillis());

            // Gives the new _id, or -1 if SQLite rejects the row.
            id = db.insert(tableName, null, v);
            return id;
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert history table ex:" + e.getMessage());
        }
        return -1;
    }

    private List<TransferHistoryBean> querySq(SQLiteDatabase db, String type,
                                              String limit, String dataId) {
        Cursor cursor = null;
        List<TransferHistoryBean> tbList = null;
        String limitSql = null;
        // With no type there is no ordering or paging, and every matching row comes back in
        // SQLite's own order.
        if (!TextUtil.isEmpty(type)) {
            // Limit and offset are added to the ORDER BY argument because SQLiteDatabase.query has
            // no offset parameter. limit fills the limit slot and type fills the offset slot, and
            // rows are ordered newest _id first.
            limitSql = "_id" + StringUtils.format(" desc limit %s offset %s", limit, type);
        }
        try {
            // The parameter named dataId is used here as the whole selection string.
            cursor = db.query(tableName,
                    new String[]{"_id","groupId","memberId","size","name",
                            "path","send","state", "downloadUrl", "thumbnail","time"},
                    dataId,null,null,null,limitSql);
            // The list is created only when at least one row exists, so an empty result returns
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                tbList = new ArrayList<>();
                do {
                    int idColumnIndex = cursor.getColumnIndex("_id");
                    int nameColumnIndex = cursor.getColumnIndex("name");
                    int groupIdColumnIndex = cursor.getColumnIndex("groupId");
                    int memberIdColumnIndex = cursor.getColumnIndex("memberId");
                    int pathColumnIndex = cursor.getColumnIndex("path");
                    int thumbnailColumnIndex = cursor.getColumnIndex("thumbnail");
                    int downloadUrlColumnIndex = cursor.getColumnIndex("downloadUrl");
                    int sendColumnIndex = cursor.getColumnIndex("send");
                    int stateColumnIndex = cursor.getColumnIndex("state");
                    int sizeColumnIndex = cursor.getColumnIndex("size");
                    int timeColumnIndex = cursor.getColumnIndex("time");

                    TransferHistoryBean tb = new TransferHistoryBean();
                    tb.setId(cursor.getInt(idColumnIndex));
                    tb.setName(cursor.getString(nameColumnIndex));
                    tb.setGroupId(cursor.getString(groupIdColumnIndex));
                    tb.setMemberId(cursor.getString(memberIdColumnIndex));
                    tb.setPath(cursor.getString(pathColumnIndex));
                    tb.setThumbnail(cursor.getString(thumbnailColumnIndex));
                    tb.setDownloadUrl(cursor.getString(downloadUrlColumnIndex));
                    tb.setSend(cursor.getInt(sendColumnIndex));
                    tb.setState(cursor.getInt(stateColumnIndex));
                    tb.setSize(cursor.getLong(sizeColumnIndex));
                    tb.setTime(cursor.getLong(timeColumnIndex));
                    tbList.add(tb);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query history db ex:" + e.getMessage());
        } finally {
            // Only the cursor is closed. The database handle belongs to the caller.
            if (cursor != null) {
                cursor.close();
            }
        }
        return tbList;
    }

    @Override
    public List<TransferHistoryBean> query(String type, String limit, String dataId) {
        SQLiteDatabase db = null;
        List<TransferHistoryBean> tbList = null;
        try {
            db = ClientDb.openOrCreateDb();
            // dataId is passed as a raw selection, so it must be a full where expression, or null
            // for all rows.
            tbList = querySq(db, type, limit, dataId);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "update transfer history failed");
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }
        return tbList;
    }

    @Override
    public int update(String key, String whereKey, String whereValue, String value) {
        // Wraps one column and value in a map and uses the where-column overload, so the second
        // and third arguments become the condition.
        Map<String, String> map = new HashMap<>();
        map.put(key,value);
        return update(whereKey,whereValue,map);
    }

    @Override
    public int update(String key, String value, Map<String, String> map) {
        SQLiteDatabase db = null;
        try {
            db = ClientDb.openOrCreateDb();
            ContentValues v = new ContentValues();
            for (String mKey : map.keySet()) {
                // "state" is stored as an integer. A value that is not numeric throws
                // NumberFormatException, which is logged, and the method returns -1.
                if ("state".equals(mKey)) {
                    v.put(mKey, Integer.valueOf(map.get(mKey)));
                } else {
                    v.put(mKey, map.get(mKey));
                }
            }
            // An empty map leaves v empty, which makes SQLiteDatabase.update throw
            // IllegalArgumentException, so this also returns -1.
            int count = db.update(tableName, v, key + "=?", new String[]{value});
            return count;
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "update transfer history failed");
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }
        return -1;
    }

    @Override
    public int update(String key, Map<String, String> map) {
        SQLiteDatabase db = null;
        try {
            db = ClientDb.openOrCreateDb();
            ContentValues v = new ContentValues();
            for (String mKey : map.keySet()) {
                // Here both "state" and "time" are converted to numbers, unlike the overload
                // above, which converts only "state".
                if ("state".equals(mKey)) {
                    v.put(mKey, Integer.valueOf(map.get(mKey)));
                } else if ("time".equals(mKey)) {
                    v.put(mKey, Long.valueOf(map.get(mKey)));
                } else {
                    v.put(mKey, map.get(mKey));
                }
            }
            // key is used as the complete where clause with no arguments. A null key updates every
            // row in the table.
            int count = db.update(tableName, v, key, null);
            return count;
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "update transfer history failed");
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }
        return -1;
    }
}
