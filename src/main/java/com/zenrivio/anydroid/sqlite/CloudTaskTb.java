package com.zenrivio.anydroid.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenrivio.anydroid.sqlite.model.CloudTaskBean;
import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.ArrayList;
import java.util.List;

import app.transfer.db.DatabaseProvider;
import app.transfer.db.Table;
import log.Logger;

/**
 * A cloud transfer table: taskId, data (Base64 job JSON), state, createTime. In update and delete a
 * null column means "state" and a null query column "taskId"; delete(null, null) empties the table.
 */
public abstract class CloudTaskTb<T extends CloudTaskBean> implements Table<T> {
    private static final String TAG = "CloudTaskTb";
    private final String tableName;

    protected CloudTaskTb(String tableName) {
        this.tableName = tableName;
    }

    protected abstract T newRow();

    @Override
    public String getTableName() {
        return tableName;
    }

    /** Queues one job: a new row in state 0, or a row already there (a retry) back to state 0. */
    public void put(String taskId, String data) {
        if (query(null, taskId) != null) {
            update(null, null, taskId, "0");
            return;
        }
        T row = newRow();
        row.setTaskId(taskId);
        row.setData(data);
        row.setCreateTime(System.currentTimeMillis());
        insert(row);
    }

    @Override
    public long insert(T row) {
        SQLiteDatabase database = null;
        try {
            database = DatabaseProvider.getDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("taskId", row.getTaskId());
            contentValues.put("data", row.getData());
            contentValues.put("state", row.getState());
            contentValues.put("createTime", row.getCreateTime());
            return database.insert(tableName, null, contentValues);
        } catch (Exception e) {
            Logger.e(TAG, "insert " + tableName + " ex:" + e.getMessage());
            return -1;
        } finally {
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
        }
    }

    /**
     * Newest first; firstId and count are the offset and limit. Returns null when nothing matches.
     */
    @Override
    public List<T> query(String firstId, String count, String column, String value) {
        List<T> rows = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        String limit = TextUtils.isEmpty(count) ? null : (TextUtils.isEmpty(firstId) ? "0" : firstId) + "," + count;
        try {
            database = DatabaseProvider.getDatabase();
            cursor = database.query(tableName, new String[]{"taskId", "data", "state", "createTime"},
                    TextUtils.isEmpty(value) ? null : (TextUtils.isEmpty(column) ? "taskId" : column) + "=?",
                    TextUtils.isEmpty(value) ? null : new String[]{value}, null, null, "createTime desc", limit);
            if (cursor.moveToFirst()) {
                rows = new ArrayList<>();
                do {
                    T row = newRow();
                    row.setTaskId(cursor.getString(0));
                    row.setData(cursor.getString(1));
                    row.setState(cursor.getInt(2));
                    row.setCreateTime(cursor.getLong(3));
                    rows.add(row);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e(TAG, "query " + tableName + " ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
        }
        return rows;
    }

    /** The row of the task, or null. */
    public T query(String column, String value) {
        return find(column, value);
    }

    /** Hands every row to the consumer; desc orders newest first. */
    public void queryAll(String column, String value, boolean desc, IConsumer<T> consumer) {
        List<T> rows = query(null, null, column, value);
        if (rows == null) {
            return;
        }
        if (!desc) {
            java.util.Collections.reverse(rows);
        }
        for (T row : rows) {
            consumer.accept(row);
        }
    }

    @Override
    public int delete(String column, String value) {
        SQLiteDatabase database = null;
        try {
            database = DatabaseProvider.getDatabase();
            if (value == null) {
                return database.delete(tableName, null, null);
            }
            return database.delete(tableName, (column == null ? "taskId" : column) + "=?", new String[]{value});
        } catch (Exception e) {
            Logger.e(TAG, "delete " + tableName + " ex:" + e.getMessage());
            return -1;
        } finally {
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
        }
    }

    @Override
    public int update(String column, String queryColumn, String queryColumnValue, String columnValue) {
        return Table.super.update(column == null ? "state" : column,
                queryColumn == null ? "taskId" : queryColumn, queryColumnValue, columnValue);
    }

    public long getCount() {
        SQLiteDatabase database = null;
        try {
            database = DatabaseProvider.getDatabase();
            return android.database.DatabaseUtils.queryNumEntries(database, tableName);
        } catch (Exception e) {
            Logger.e(TAG, "count " + tableName + " ex:" + e.getMessage());
            return 0;
        } finally {
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
        }
    }
}
