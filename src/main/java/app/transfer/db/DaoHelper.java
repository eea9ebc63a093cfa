package app.transfer.db;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log.Logger;

/**
 * SQL shared by the tables: deletes and updates by table name, and the selection text the queries
 * use. Each method takes a database from DatabaseProvider and releases it before returning; -1
 * means the statement failed.
 */
public class DaoHelper {
    private static final String TAG = "DaoHelper";

    /**
     * No value means no filter (null). Without a column the value is already a whole WHERE clause.
     * Otherwise the value is quoted as an SQL string literal: column='value'.
     */
    public static String buildSelection(Table<?> table, String column, String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (TextUtils.isEmpty(column)) {
            return value;
        }
        return column + "=" + DatabaseUtils.sqlEscapeString(value);
    }

    public static <T> List<T> queryAll(Table<T> table, String firstId, String count, String where) {
        return table.query(firstId, count, null, where);
    }

    public static int delete(Table<?> table, String column, String value) {
        return execute(table, null, column + "=?", new String[]{value});
    }

    public static int update(Table<?> table, String column, String queryColumn, String queryColumnValue, String columnValue) {
        Map<String, String> columnValueMap = new HashMap<String, String>();
        columnValueMap.put(column, columnValue);
        return table.updateWithMap(queryColumn, queryColumnValue, columnValueMap);
    }

    public static int updateWithMap(Table<?> table, String queryColumn, String queryColumnValue, Map<String, String> columnValueMap) {
        return execute(table, columnValueMap, queryColumn + "=?", new String[]{queryColumnValue});
    }

    public static int updateByMap(Table<?> table, String where, Map<String, String> columnValueMap) {
        return execute(table, columnValueMap, where, null);
    }

    /**
     * Updates with the map's values, or deletes when the map is null.
     */
    private static int execute(Table<?> table, Map<String, String> columnValueMap, String where, String[] args) {
        SQLiteDatabase database = null;
        try {
            database = DatabaseProvider.getDatabase();
            if (columnValueMap == null) {
                return database.delete(table.getTableName(), where, args);
            }
            ContentValues contentValues = new ContentValues();
            for (Map.Entry<String, String> entry : columnValueMap.entrySet()) {
                contentValues.put(entry.getKey(), entry.getValue());
            }
            return database.update(table.getTableName(), contentValues, where, args);
        } catch (Exception e) {
            Logger.e(TAG, "write " + table.getTableName() + " ex:" + e.getMessage());
            return -1;
        } finally {
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
        }
    }
}
