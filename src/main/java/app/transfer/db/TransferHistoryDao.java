/*
 * Stores file-transfer entries in one SQLite table and turns its rows back into TransferRecord
 * objects. Each public method takes a connection from DatabaseProvider, does its work, and hands
 * the connection back to releaseDatabase on both the success and the failure path. The private
 * insertRow and queryRows work on a connection the caller already holds, so they can run inside a
 * caller's transaction. Errors are logged and reported as -1, false or null rather than thrown.
 * The table must exist first, which createTable ensures, and buildSelection forms the where clause
 * used by query and find.
 */
package app.transfer.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util2.StringUtil;
import log.Logger;
import model.TransferRecord;

public class TransferHistoryDao
        implements Table<TransferRecord> {
    private static final String TAG = TransferSessionDao.class.getName();
    /**
     * Resolves to historytable_1; every statement in this class targets this one name.
     */
    private final String tableName = "historytable" + "_" + 1;

    public String getTableName() { return tableName; }

    /**
     * Builds one row from the record and inserts it on the given connection. Returns the new row
     * id, or -1 when SQLite reports failure or building the values throws. The caller owns the
     * connection and any transaction around it.
     */
    private long insertRow(SQLiteDatabase sQLiteDatabase, TransferRecord info) {
        long rowId = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("groupId", info.getGroupId());
            contentValues.put("size", Long.valueOf(info.getSize()));
            contentValues.put("name", info.getName());
            contentValues.put("send", Integer.valueOf(info.getSend()));
            contentValues.put("state", Integer.valueOf(info.getState()));
            contentValues.put("memberId", info.getMemberId());
            // Null or empty path, download URL and thumbnail are stored as fixed placeholder text,
            // so those three columns are never empty after an insert made here.
            contentValues.put("path", TextUtils.isEmpty(info.getPath()) ? "default path" : info.getPath());
            contentValues.put("downloadUrl", TextUtils.isEmpty(info.getDownloadUrl()) ? "default downloadUrl" : info.getDownloadUrl());
            contentValues.put("thumbnail", TextUtils.isEmpty(info.getThumbnail()) ? "default thumbnail" : info.getThumbnail());
            // The stored time is the moment of insert in milliseconds; any time already set on the
            // record is not written.
            contentValues.put("time", Long.valueOf(System.currentTimeMillis()));
            long inserted = sQLiteDatabase.insert(tableName, null, contentValues);
            rowId = inserted;
        } catch (Exception exception) {
            Logger.e(TAG, "insert history table ex:" + exception.getMessage());
        }
        return rowId;
    }

    /**
     * Reads every matching row into a new list in cursor order. Returns null both when nothing
     * matches and when the query throws, never an empty list. whereArgs is used as raw selection
     * text with no bound arguments.
     */
    private List<TransferRecord> queryRows(SQLiteDatabase sQLiteDatabase, String firstId, String count, String whereArgs) {
        List<TransferRecord> records = null;
        // newest first, paged with count as limit and firstId as offset
        String orderBy = TextUtils.isEmpty(firstId) ? null :
                "_id" + StringUtil.format(" desc limit %s offset %s", count, firstId);
        Cursor cursor = null;
        try {
            // SQLiteDatabase.query places orderBy after ORDER BY, so the limit and offset text
            // rides inside it; the placeholders take count first, then firstId. With an empty
            // firstId, orderBy is null, count is ignored and rows come in SQLite's own order.
            cursor = sQLiteDatabase.query(tableName, new String[]{"_id", "groupId", "memberId", "size", "name", "path", "send", "state", "downloadUrl", "thumbnail", "time"}, whereArgs, null, null, null, orderBy);
            // moveToFirst is false when there are no rows, leaving records null.
            if (cursor != null && (cursor.moveToFirst())) {
                records = new ArrayList<TransferRecord>();
                do {
                    TransferRecord info = new TransferRecord();
                    info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    info.setName(cursor.getString(cursor.getColumnIndex("name")));
                    info.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                    info.setMemberId(cursor.getString(cursor.getColumnIndex("memberId")));
                    info.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    info.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
                    info.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
                    info.setSend(cursor.getInt(cursor.getColumnIndex("send")));
                    info.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    info.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                    info.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    records.add(info);
                } while (cursor.moveToNext());
            }
            // Together with the two catch blocks, this closes the cursor on every exit from the
            // try.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception exception) {
            Logger.e(TAG, "query history db ex:" + exception.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        return records;
    }

    @Override
    public int delete(String column, String columnValue) {
        int ret = -1;
        SQLiteDatabase database = null;
        int deleted;
        try {
            database = DatabaseProvider.getDatabase();
            deleted = database.delete(this.tableName, column + "=?", new String[]{columnValue});
        } catch (Exception exception) {
            Logger.e(TAG, "delete history table ex:" + exception.getMessage());
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
            return ret;
        } catch (Throwable throwable) {
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
            throw throwable;
        }
        DatabaseProvider.releaseDatabase(database);
        return deleted;
    }

    @Override
    public int updateByMap(String selection, Map<String, String> columnValueMap) {
        int ret = -1;
        SQLiteDatabase database = null;
        int updated;
        try {
            database = DatabaseProvider.getDatabase();
            ContentValues contentValues = new ContentValues();
            Iterator<String> keys = columnValueMap.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                if ("state".equals(key)) {
                    contentValues.put(key, Integer.valueOf(columnValueMap.get(key)));
                } else if ("time".equals(key)) {
                    contentValues.put(key, Long.valueOf(columnValueMap.get(key)));
                } else {
                    contentValues.put(key, columnValueMap.get(key));
                }
            }
            // Returns the number of rows changed. An empty map leaves contentValues empty, which
            // Android's update rejects with an exception, so the result is -1.
            updated = database.update(this.tableName, contentValues, selection, null);
        } catch (Exception exception) {
            Logger.e(TAG, "update transfer history failed");
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
            return ret;
        } catch (Throwable throwable) {
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
            throw throwable;
        }
        DatabaseProvider.releaseDatabase(database);
        return updated;
    }

    @Override
    public int update(String column, String queryColumn, String queryColumnValue, String columnValue) {
        Map<String, String> columnValueMap = new HashMap<String, String>();
        columnValueMap.put(column, columnValue);
        return updateWithMap(queryColumn, queryColumnValue, columnValueMap);
    }

    @Override
    public List<TransferRecord> query(String firstId, String count, String column, String columnValue) {
        List<TransferRecord> records = null;
        SQLiteDatabase database = null;
        try {
            database = DatabaseProvider.getDatabase();
            String selection = TextUtils.isEmpty(columnValue) ? null :
                    this.buildSelection(column, columnValue);
            records = this.queryRows(database, firstId, count, selection);
        } catch (Exception exception) {
            Logger.e(TAG, "insert transferHistory failed");
        } finally {
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
        }
        return records;
    }

    @Override
    public boolean insertAll(List<TransferRecord> transferRecords) {
        if (transferRecords == null || transferRecords.size() == 0) {
            return false;
        }
        long result = -1;
        SQLiteDatabase database = null;
        try {
            database = DatabaseProvider.getDatabase();
            database.beginTransaction();
            Iterator<TransferRecord> iterator = transferRecords.iterator();
            // stops at the first failed insert; commits only if every insert succeeded
            while (iterator.hasNext()) {
                result = this.insertRow(database, iterator.next());
                if (result < 0) {
                    break;
                }
            }
            // Without setTransactionSuccessful, endTransaction rolls back. For example, with three
            // records where the second insert returns -1, the loop breaks with result -1, nothing
            // is committed and false is returned.
            if (result >= 0) {
                database.setTransactionSuccessful();
            }
        } catch (Exception exception) {
            Logger.e(TAG, "insert transferHistory failed");
        } finally {
            if (database != null) {
                // endTransaction must come before the connection is released. If getDatabase
                // threw, database is null and this block is skipped.
                database.endTransaction();
                DatabaseProvider.releaseDatabase(database);
            }
        }
        return result >= 0;
    }

    @Override
    public int updateWithMap(String queryColumn, String queryColumnValue, Map<String, String> columnValueMap) {
        int ret = -1;
        SQLiteDatabase database = null;
        try {
            database = DatabaseProvider.getDatabase();
            ContentValues contentValues = new ContentValues();
            Iterator<String> keys = columnValueMap.keySet().iterator();
            // Collects values until the keys run out, then runs the update and returns its count
            // from inside the try; finally still releases the connection. -1 comes only from an
            // exception, including the one raised for an empty map.
            while (true) {
                if (!keys.hasNext()) {
                    int updated = database.update(this.tableName, contentValues, queryColumn + "=?",
                            new String[]{queryColumnValue});
                    return updated;
                }
                String key = keys.next();
                if ("state".equals(key)) {
                    contentValues.put(key, Integer.valueOf(columnValueMap.get(key)));
                } else {
                    contentValues.put(key, columnValueMap.get(key));
                }
            }
        } catch (Exception exception) {
            Logger.e(TAG, "update transfer history failed");
        } finally {
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
        }
        return ret;
    }

    @Override
    public List<TransferRecord> queryAll(String firstId, String count, String whereArgs) {
        List<TransferRecord> records = null;
        SQLiteDatabase database = null;
        try {
            database = DatabaseProvider.getDatabase();
            records = this.queryRows(database, firstId, count, whereArgs);
        } catch (Exception exception) {
            Logger.e(TAG, "update transfer history failed");
        } finally {
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
        }
        return records;
    }

    /**
     * Creates the table only if it is absent, so repeated calls do nothing further and an existing
     * table keeps its columns. Failures are only logged, so the caller gets no signal.
     */
    public void createTable() {
        SQLiteDatabase database = null;
        try{
            database = DatabaseProvider.getDatabase();
            database.execSQL("create table if not exists "+tableName+"("+"_id integer primary key autoincrement,"+"groupId text,"+"memberId text,"+"size long,"+"time long,"+"name text,"+"path text,"+"downloadUrl text,"+"send integer,"+"state integer,"+"thumbnail)");
        }catch(Exception e){
            Logger.e(TAG, "crate history table ex:"+e.getMessage());
        }finally {
            if(null != database){
                DatabaseProvider.releaseDatabase(database);
            }
        }
    }

    @Override
    public long insert(TransferRecord transferRecord) {
        long ret = -1;
        if(transferRecord == null){
            return -1;
        }
        SQLiteDatabase database = null;
        try {
            database = DatabaseProvider.getDatabase();
            ret = insertRow(database, transferRecord);
        } catch (Exception e) {
            Logger.e(TAG, "insert transferHistory failed");
        } finally {
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
        }
        return ret;
    }

    @Override
    public TransferRecord find(String column, String value) {
        TransferRecord transferRecord = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = DatabaseProvider.getDatabase();
            String whereStr = null;
            if (!TextUtils.isEmpty(value))
                whereStr = buildSelection(column, value);
            cursor = database.query(this.tableName, new String[]{"_id",
                    "groupId", "memberId",
                    "size", "name",
                    "path", "send",
                    "state", "downloadUrl",
                    "thumbnail"
            }, whereStr, null, null, null, null);

            // Column indices are looked up once, since at most one row is read.
            int columnId = cursor.getColumnIndex("_id");
            int columnName = cursor.getColumnIndex("name");
            int columnGroup = cursor.getColumnIndex("groupId");
            int columnDevice = cursor.getColumnIndex("memberId");
            int columnPath = cursor.getColumnIndex("path");
            int columnThumb = cursor.getColumnIndex("thumbnail");
            int columnUrl = cursor.getColumnIndex("downloadUrl");
            int columnSend = cursor.getColumnIndex("send");
            int columnState = cursor.getColumnIndex("state");
            int columnSize = cursor.getColumnIndex("size");
            if (cursor.moveToFirst()) {
                transferRecord = new TransferRecord();
                transferRecord.setId(cursor.getInt(columnId));
                transferRecord.setName(cursor.getString(columnName));
                transferRecord.setGroupId(cursor.getString(columnGroup));
                transferRecord.setMemberId(cursor.getString(columnDevice));
                transferRecord.setPath(cursor.getString(columnPath));
                transferRecord.setThumbnail(cursor.getString(columnThumb));
                transferRecord.setDownloadUrl(cursor.getString(columnUrl));
                transferRecord.setSend(cursor.getInt(columnSend));
                transferRecord.setState(cursor.getInt(columnState));
                transferRecord.setSize(cursor.getLong(columnSize));
            }
        } catch (Exception e) {
            Logger.e(TAG, "query history db ex:" + e.getMessage());
            // Any failure yields null, the same as no match.
            transferRecord = null;
        } finally {
            if(cursor != null)
                cursor.close();
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
        }
        return transferRecord;
    }

    /**
     * Builds the where clause through DaoHelper, passing this dao.
     */
    public String buildSelection(String column, String value) {
        return DaoHelper.buildSelection(this, column, value);
    }

}
