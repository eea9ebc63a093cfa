/*
 * Keeps transfer session summaries in one SQLite table and maps its rows to SessionRecord objects.
 * Inserts, deletes and reads open a connection from DatabaseProvider and release it in finally.
 * The private insertRow and querySessions run on a connection the caller holds. Updates, queryAll
 * and selection building are handed to DaoHelper with this dao passed in. Errors are logged and
 * surface as -1, false or null.
 */
package app.transfer.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import log.Logger;
import model.SessionRecord;

public class TransferSessionDao implements Table<SessionRecord> {
    private static final String TAG = TransferSessionDao.class.getName();

    /**
     * Resolves to sessiontable_1; all statements here use this name.
     */
    private final String tableName = "sessiontable" + "_" + 1;

    public String getTableName() { return tableName; }

    /**
     * Inserts one session on the caller's connection and returns the row id, or -1 on failure.
     * name and taskCategroy are written only when non-empty; otherwise they are left out and stay
     * null, since createTable declares no defaults.
     */
    private long insertRow(SQLiteDatabase sQLiteDatabase,
                           SessionRecord sessionInfo) {
        long result = -1;
        try {
            ContentValues val = new ContentValues();
            val.put("count", sessionInfo.getCount());
            val.put("deviceId", sessionInfo.getDeviceId());

            if (!TextUtils.isEmpty(sessionInfo.getName()))
                val.put("name", sessionInfo.getName());
            val.put("size", sessionInfo.getSize());
            val.put("time", sessionInfo.getTime());
            val.put("groupId", sessionInfo.getGroupId());

            if (!TextUtils.isEmpty(sessionInfo.getTaskCategory()))
                val.put("taskCategroy", sessionInfo.getTaskCategory());

            result = sQLiteDatabase.insert(tableName, null, val);
        } catch (Exception e) {
            Logger.e(TAG, "insert session table ex:" + e.getMessage());
        }
        return result;
    }

    /**
     * Reads every row matching buildSelection(column, whereSql), newest time first, with no
     * paging. Returns null when nothing matches or the query throws; the cursor is closed in
     * finally on every exit.
     */
    private List<SessionRecord> querySessions(SQLiteDatabase sQLiteDatabase,
                                              String column, String whereSql) {
        String queryColumns[] = { "_id", "name", "count", "time", "size",
                "deviceId", "groupId", "taskCategroy" };
        List<SessionRecord> resultList = null;
        Cursor cursor = null;
        try {
            String whereStr = buildSelection(column, whereSql);
            cursor = sQLiteDatabase.query(tableName,
                    queryColumns, whereStr, null, null, null, "time desc");

            if (cursor != null && (cursor.moveToFirst())) {
                resultList = new ArrayList<SessionRecord>();
                do {
                    SessionRecord record = new SessionRecord();
                    record.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    record.setDeviceId(cursor.getString(cursor
                            .getColumnIndex("deviceId")));
                    record.setName(cursor.getString(cursor.getColumnIndex("name")));
                    record.setCount(cursor.getLong(cursor.getColumnIndex("count")));
                    record.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    record.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                    record.setGroupId(cursor.getString(cursor
                            .getColumnIndex("groupId")));
                    record.setTaskCategory(cursor.getString(cursor
                            .getColumnIndex("taskCategroy")));

                    resultList.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e(TAG, "query session table ex:" + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return resultList;
    }

    @Override
    public int delete(String column, String columnValue) {
        int ret = -1;
        SQLiteDatabase sQLiteDatabase = null;
        try {
            sQLiteDatabase = DatabaseProvider.getDatabase();
            ret = sQLiteDatabase.delete(this.tableName, column + "=?",
                    new String[] { columnValue });
        } catch (Exception e) {
            Logger.e(TAG, "delete session table ex:" + e.getMessage());
        } finally {
            if (sQLiteDatabase != null)
                DatabaseProvider.releaseDatabase(sQLiteDatabase);
        }
        return ret;
    }

    @Override
    public int updateByMap(String queryColumn,
                           Map<String, String> configItems) {
        int ret = DaoHelper.updateByMap(this, queryColumn, configItems);

        return ret;
    }

    @Override
    public int update(String column, String queryColumn,
                      String queryColumnValue, String columnValue) {
        int ret = DaoHelper.update(this, column, queryColumn, queryColumnValue, columnValue);

        return ret;
    }

    @Override
    public List<SessionRecord> query(String queryColumn, String queryColumnValue,
                                     String queryColumn1, String queryColumnValue1) {
        List<SessionRecord> resultList = null;
        SQLiteDatabase sQLiteDatabase = null;
        try {
            sQLiteDatabase = DatabaseProvider.getDatabase();
            resultList = querySessions(sQLiteDatabase, queryColumn1, queryColumnValue1);
        } catch (Exception e) {
            Logger.e(TAG, "insert transferSession failed");
        } finally {
            if (sQLiteDatabase != null)
                DatabaseProvider.releaseDatabase(sQLiteDatabase);
        }

        return resultList;
    }

    @Override
    public boolean insertAll(List<SessionRecord> transferSessions) {
        long result = -1;
        if (transferSessions == null || transferSessions.size() == 0)
            return false;
        SQLiteDatabase sQLiteDatabase = null;
        try {
            sQLiteDatabase = DatabaseProvider.getDatabase();
            sQLiteDatabase.beginTransaction();
            // stops at the first failed insert; commits only if every insert succeeded
            for (SessionRecord session : transferSessions) {
                result = this.insertRow(sQLiteDatabase, session);

                if (result < 0)
                    break;
            }
            // Skipping this makes endTransaction roll back. For example, if the third of five
            // inserts returns -1, the loop stops, none of the five are kept, and false is
            // returned.
            if (result >= 0)
                sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "insert transferHistory failed");
        } finally {
            if (sQLiteDatabase != null) {
                sQLiteDatabase.endTransaction();
                DatabaseProvider.releaseDatabase(sQLiteDatabase);
            }
        }

        if (result >= 0)
            return true;
        return false;
    }

    @Override
    public int updateWithMap(String queryColumn, String queryColumnValue,
                             Map<String, String> configItems) {
        int ret = DaoHelper.updateWithMap(this, queryColumn, queryColumnValue, configItems);

        return ret;
    }

    @Override
    public List queryAll(String firstId, String count,
                                     String whereArgs) {
        List<SessionRecord> ret = DaoHelper.queryAll(this, firstId, count,
                whereArgs);
        return ret;
    }

    /**
     * Creates the table only if absent. count, size and time are declared as long, and
     * taskCategroy holds the task category text read back by querySessions.
     */
    public void createTable() {
        SQLiteDatabase sQLiteDatabase = null;
        try {
            sQLiteDatabase = DatabaseProvider.getDatabase();
            StringBuffer createStrBuffer = new StringBuffer();
            createStrBuffer.append("create table if not exists ");
            createStrBuffer.append(tableName);
            createStrBuffer.append("  ");
            createStrBuffer.append("(");
            createStrBuffer.append("_id integer primary key autoincrement,");
            createStrBuffer.append("groupId text,");
            createStrBuffer.append("name text,");
            createStrBuffer.append("count long,");
            createStrBuffer.append("size long,");
            createStrBuffer.append("time long,");
            createStrBuffer.append("deviceId text,");
            createStrBuffer.append("taskCategroy text");
            createStrBuffer.append(")");
            sQLiteDatabase.execSQL(createStrBuffer.toString());
        } catch (Exception e) {
            Logger.e(TAG, "crate session table ex:" + e.getMessage());
        } finally {
            if (sQLiteDatabase != null)
                DatabaseProvider.releaseDatabase(sQLiteDatabase);

        }
    }

    @Override
    public long insert(SessionRecord transferSession) {
        long ret = -1;
        if (transferSession == null) {
            return -1;
        }
        SQLiteDatabase database = null;
        try {
            database = DatabaseProvider.getDatabase();
            ret = insertRow(database, transferSession);
        } catch (Exception e) {
            Logger.e(TAG, "insert transferSession failed");
        } finally {
            if (database != null)
                DatabaseProvider.releaseDatabase(database);

        }
        return ret;
    }

    @Override
    public SessionRecord find(String column, String value) {
        return null;
    }

    /**
     * Builds the where clause through DaoHelper, passing this dao.
     */
    public String buildSelection(String column, String value) {
        return DaoHelper.buildSelection(this, column, value);
    }

}
