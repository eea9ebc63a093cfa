package app.transfer.db;

import java.util.List;
import java.util.Map;

/**
 * One SQLite table with its row type. Columns and values are passed as strings; "where" arguments
 * are complete SQL WHERE clauses. The default methods work on any table through DaoHelper.
 */
public interface Table<T> {

    String getTableName();

    /**
     * Returns the new row id, or -1 on failure.
     */
    long insert(T row);

    /**
     * firstId and count page the rows (offset and limit) where the table supports it. An empty
     * value applies no filter.
     */
    List<T> query(String firstId, String count, String column, String value);

    default boolean insertAll(List<T> rows) {
        if (rows == null || rows.size() == 0) {
            return false;
        }
        for (T row : rows) {
            if (insert(row) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first row of query(null, null, column, value), or null.
     */
    default T find(String column, String value) {
        List<T> rows = query(null, null, column, value);
        return rows == null || rows.size() == 0 ? null : rows.get(0);
    }

    default int delete(String column, String value) {
        return DaoHelper.delete(this, column, value);
    }

    default int update(String column, String queryColumn, String queryColumnValue, String columnValue) {
        return DaoHelper.update(this, column, queryColumn, queryColumnValue, columnValue);
    }

    default int updateWithMap(String queryColumn, String queryColumnValue, Map<String, String> columnValueMap) {
        return DaoHelper.updateWithMap(this, queryColumn, queryColumnValue, columnValueMap);
    }

    default int updateByMap(String where, Map<String, String> columnValueMap) {
        return DaoHelper.updateByMap(this, where, columnValueMap);
    }

    default List<T> queryAll(String firstId, String count, String where) {
        return DaoHelper.queryAll(this, firstId, count, where);
    }

    default String buildSelection(String column, String value) {
        return DaoHelper.buildSelection(this, column, value);
    }
}
