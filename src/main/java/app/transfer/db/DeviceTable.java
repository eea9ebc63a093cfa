package app.transfer.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrivio.protocol.DeviceData;

import java.util.ArrayList;
import java.util.List;

import log.Logger;

/**
 * Devices that took part in a transfer: deviceId, platform, deviceName and modifytime (the time of
 * the latest session, written through update).
 */
public class DeviceTable implements Table<DeviceData> {
    private static final String TAG = "DeviceTable";
    private final String tableName = "devicetable" + "_" + 1;

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public long insert(DeviceData deviceData) {
        if (deviceData == null) {
            return -1;
        }
        SQLiteDatabase database = null;
        try {
            database = DatabaseProvider.getDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("deviceId", deviceData.getDeviceId());
            contentValues.put("platform", deviceData.getPlatform());
            contentValues.put("deviceName", deviceData.getDeviceName());
            return database.insert(tableName, null, contentValues);
        } catch (Exception e) {
            Logger.e(TAG, "insert device table ex:" + e.getMessage());
            return -1;
        } finally {
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
        }
    }

    /**
     * Newest session first. Returns null when nothing matches or the query fails. firstId and
     * count are not used.
     */
    @Override
    public List<DeviceData> query(String firstId, String count, String column, String value) {
        List<DeviceData> devices = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = DatabaseProvider.getDatabase();
            cursor = database.query(tableName, new String[]{"deviceId", "platform", "deviceName"},
                    buildSelection(column, value), null, null, null, "modifytime desc");
            if (cursor.moveToFirst()) {
                devices = new ArrayList<DeviceData>();
                do {
                    DeviceData deviceData = new DeviceData();
                    deviceData.setDeviceId(cursor.getString(0));
                    deviceData.setPlatform(cursor.getString(1));
                    deviceData.setDeviceName(cursor.getString(2));
                    devices.add(deviceData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e(TAG, "query device table ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                DatabaseProvider.releaseDatabase(database);
            }
        }
        return devices;
    }
}
