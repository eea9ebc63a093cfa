/*
 * Persists transfer session records in one SQLite table, and each public method opens its own
 * connection through ClientDb and closes it in a finally block, so no handle is kept between
 * calls. insert and insertTransaction build rows through insertSq, and the four-argument query
 * reads rows through querySq. Both helpers take an already-open database, which lets
 * insertTransaction run several inserts inside one transaction. Failures are logged and reported
 * through return values (-1, false or null) instead of being thrown. The table has to exist, via
 * createTb, before inserts or queries can succeed.
 */
package com.zenrivio.anydroid.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenrivio.anydroid.sqlite.model.TransferSessionBean;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;

import java.util.ArrayList;
import java.util.List;

public class TransferSessionTb implements ISqlite<TransferSessionBean> {

	private static final String TAG = TransferSessionTb.class.getName();
	private final String tableName = "sessiontable_1";

	@Override
	public void createTb() {
		SQLiteDatabase database = null;
		try {
			database = ClientDb.openOrCreateDb();
			// The if-not-exists clause lets this run on every start without failing once the table
			// is there.
			database
					.execSQL("create table if not exists "
							+ tableName
							+ "  (_id integer primary key autoincrement,groupId text,name text,count long,size long,time long,deviceId text,taskCategroy text)");
		} catch (Exception e) {
			LogMessagerUtil.logERROR(TAG,
					"crate session table ex:" + e.getMessage());
		} finally {
			if (database != null)
				ClientDb.close(database);
		}
	}

	@Override
	public long insert(TransferSessionBean content) {
		// A null bean gives -1, the same value SQLite's insert returns on failure, so callers test
		// a single sentinel.
		if (content == null)
			return -1L;
		long rowId = -1L;
		SQLiteDatabase database = null;
		try {
			database = ClientDb.openOrCreateDb();
			rowId = insertSq(database, content);
		} catch (Exception e) {
			LogMessagerUtil.logERROR(TAG, "insert transferSession failed");
		} finally {
			if (database != null)
				ClientDb.close(database);
		}
		return rowId;
	}

	@Override
	public boolean insertTransaction(List<TransferSessionBean> lists) {
		if (lists == null || lists.size() == 0)
			return false;
		long rowId = -1L;
		SQLiteDatabase database = null;
		try {
			database = ClientDb.openOrCreateDb();
			database.beginTransaction();// 开始事务
			for (TransferSessionBean sessionBean : lists) {
				rowId = insertSq(database, sessionBean);
				// insertSq catches its own exceptions and returns -1, so a failure shows up here
				// only through the row id; breaking leaves rowId negative.
				if (rowId < 0)
					break;
			}
			// The transaction is marked successful only when every row inserted; otherwise
			// endTransaction rolls all rows back. For three beans where the second fails, rowId is
			// -1, the first row is undone and false is returned.
			if (rowId >= 0)
				database.setTransactionSuccessful(); // 设置事务成功
		} catch (Exception e) {
			LogMessagerUtil.logERROR(TAG, "insert transferHistory failed");
		} finally {
			if (database != null) {
				database.endTransaction(); // 结束事务
				ClientDb.close(database);
			}
		}
		return rowId >= 0;
	}

	@Override
	public List<TransferSessionBean> query(String first,
			String second, String column, String value) {
		List<TransferSessionBean> list = null;
		SQLiteDatabase database = null;
		try {
			database = ClientDb.openOrCreateDb();
			// The result is null both when no rows match and when the read fails.
			list = querySq(database, column, value);
		} catch (Exception e) {
			LogMessagerUtil.logERROR(TAG, "insert transferSession failed");
		} finally {
			if (database != null)
				ClientDb.close(database);
		}
		return list;
	}

	@Override
	public int delete(String column, String value) {
		SQLiteDatabase database = null;
		try {
			database = ClientDb.openOrCreateDb();
			// The value is bound as an argument, and the return is the number of deleted rows; -1
			// below means an exception occurred.
			return database.delete(tableName, column + "=?",
					new String[] { value });
		} catch (Exception e) {
			LogMessagerUtil.logERROR(TAG,
					"delete session table ex:" + e.getMessage());
		} finally {
			if (database != null)
				ClientDb.close(database);
		}
		return -1;
	}

	private long insertSq(SQLiteDatabase sqLiteDatabase,
			TransferSessionBean content) {
		long rowId = -1L;
		try {
			ContentValues values = new ContentValues();
			values.put("count", Long.valueOf(content.getCount()));
			values.put("deviceId", content.getDeviceId());
			// An empty name or category is left out, so that column stays NULL instead of holding
			// an empty string.
			if (!TextUtils.isEmpty(content.getName()))
				values.put("name", content.getName());
			values.put("size", Long.valueOf(content.getSize()));
			values.put("time", Long.valueOf(content.getTime()));
			values.put("groupId", content.getGroupId());
			if (!TextUtils.isEmpty(content.getTaskCategroy()))
				values.put("taskCategroy",
						content.getTaskCategroy());
			rowId = sqLiteDatabase.insert(tableName, null, values);
		} catch (Exception e) {
			LogMessagerUtil.logERROR(TAG,
					"insert session table ex:" + e.getMessage());
		}
		return rowId;
	}

	private List<TransferSessionBean> querySq(SQLiteDatabase sqLiteDatabase,
			String column, String value) {
		List<TransferSessionBean> list = null;
		Cursor cursor = null;
		try {
			// Rows come back newest first, ordered by time.
			cursor = sqLiteDatabase.query(this.tableName, new String[] {
					"_id", "name", "count", "time", "size", "deviceId",
					"groupId", "taskCategroy" }, selection(column,
					value), null, null, null, "time desc");
			// The list is created only once a first row exists, so an empty result returns null,
			// never an empty list.
			if ((cursor != null) && (cursor.moveToFirst())) {
				list = new ArrayList<TransferSessionBean>();
				do {
					TransferSessionBean sessionBean = new TransferSessionBean();
					// Columns are looked up by name, so reordering the projection above does not
					// break these reads.
					sessionBean.setId(cursor.getInt(cursor
							.getColumnIndex("_id")));
					sessionBean.setDeviceId(cursor
							.getString(cursor
									.getColumnIndex("deviceId")));
					sessionBean.setName(cursor
							.getString(cursor.getColumnIndex("name")));
					sessionBean.setCount(cursor
							.getLong(cursor.getColumnIndex("count")));
					sessionBean.setTime(cursor
							.getLong(cursor.getColumnIndex("time")));
					sessionBean.setSize(cursor
							.getLong(cursor.getColumnIndex("size")));
					sessionBean.setGroupId(cursor
							.getString(cursor.getColumnIndex("groupId")));
					sessionBean
							.setTaskCategroy(cursor.getString(cursor
									.getColumnIndex("taskCategroy")));
					list.add(sessionBean);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogMessagerUtil.logERROR(TAG,
					"query session table ex:" + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;

	}

	@Override
	public TransferSessionBean query(String column, String value) {
		return null;
	}

}
