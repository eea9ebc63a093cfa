package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.transfer.db.DatabaseProvider;
import app.transfer.db.Table;
import dao.DaoSupport;
import log.Logger;

/**
 * The "serviceId" entry of the key/value table. Saving replaces the stored value, so there is at
 * most one row.
 */
public class ServiceIdKey implements Table<DaoSupport> {
    private static final String TAG = "ServiceIdKey";
    private static final String KEY = "serviceId";
    private final String tableName = "keyvaluetable" + "_" + 1;

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public long insert(DaoSupport row) {
        if (row == null) {
            return -1;
        }
        SQLiteDatabase database = null;
        try {
            database = DatabaseProvider.getDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", KEY);
            contentValues.put("value", row.getValue());
            return database.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Logger.e(TAG, "save service id ex:" + e.getMessage());
            return -1;
        } finally {
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
        }
    }

    /**
     * The stored entry as a one-element list, or null. The arguments are not used.
     */
    @Override
    public List<DaoSupport> query(String firstId, String count, String column, String value) {
        List<DaoSupport> rows = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = DatabaseProvider.getDatabase();
            cursor = database.query(tableName, new String[]{"value"}, "name=?", new String[]{KEY}, null, null, null);
            if (cursor.moveToFirst()) {
                DaoSupport daoSupport = new DaoSupport();
                daoSupport.setValue(cursor.getString(0));
                rows = new ArrayList<DaoSupport>();
                rows.add(daoSupport);
            }
        } catch (Exception e) {
            Logger.e(TAG, "read service id ex:" + e.getMessage());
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
}
