package app.transfer.db;

import java.util.List;
import java.util.Map;

/**
 * Single entry point for the app's tables. Every call is passed on to the given Table.
 */
public class DatabaseGateway {
    private static volatile DatabaseGateway instance;

    private DatabaseGateway() {
    }

    public static DatabaseGateway getInstance() {
        if (instance == null) {
            synchronized (DatabaseGateway.class) {
                if (instance == null) {
                    instance = new DatabaseGateway();
                }
            }
        }
        return instance;
    }

    public <T> long insert(Table<T> table, T row) {
        return table.insert(row);
    }

    public <T> boolean insertAll(Table<T> table, List<T> rows) {
        return table.insertAll(rows);
    }

    public <T> List<T> query(Table<T> table, String firstId, String count, String column, String value) {
        return table.query(firstId, count, column, value);
    }

    public <T> T queryOne(Table<T> table, String column, String value) {
        return table.find(column, value);
    }

    public <T> List<T> queryWhere(Table<T> table, String firstId, String count, String where) {
        return table.queryAll(firstId, count, where);
    }

    public <T> int update(Table<T> table, String column, String queryColumn, String queryColumnValue, String columnValue) {
        return table.update(column, queryColumn, queryColumnValue, columnValue);
    }

    public <T> int update(Table<T> table, String queryColumn, String queryColumnValue, Map<String, String> columnValueMap) {
        return table.updateWithMap(queryColumn, queryColumnValue, columnValueMap);
    }

    public <T> int updateByMap(Table<T> table, String where, Map<String, String> columnValueMap) {
        return table.updateByMap(where, columnValueMap);
    }

    public <T> int delete(Table<T> table, String column, String value) {
        return table.delete(column, value);
    }
}
