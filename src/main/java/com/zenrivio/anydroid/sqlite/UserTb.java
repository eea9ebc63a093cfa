/*
 * Stores and reads a service id in a small user table, opening and closing a ClientDb connection
 * inside each method that touches the database. insert adds one row holding the bean's serviceId,
 * and the two-argument query reads back the first row the table returns. Errors are logged and
 * turn into -1 or null.
 */
package com.zenrivio.anydroid.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrivio.anydroid.sqlite.model.UserBean;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;

import java.util.List;

public class UserTb implements ISqlite<UserBean> {

	private static final String TAG = UserTb.class.getName();

	@Override
	public void createTb() {
		SQLiteDatabase database = null;
		try {
			database = ClientDb.openOrCreateDb();
			database
					.execSQL("create table if not exists usertable"
							+ "(_id integer primary key autoincrement,serviceId)");
		} catch (Exception e) {
			LogMessagerUtil.logERROR(TAG,
					"crate user table ex:" + e.getMessage());
		} finally {
			if (database != null)
				ClientDb.close(database);
		}
	}

	@Override
	public long insert(UserBean user) {
		long rowId = -1L;
		SQLiteDatabase database = null;
		try {
			database = ClientDb.openOrCreateDb();
			ContentValues values = new ContentValues();
			values.put("serviceId", user.getServiceId());
			// Each call adds another row; the table has no uniqueness constraint, so repeated
			// inserts pile up.
			rowId = database.insert("usertable", null,
					values);
		} catch (Exception e) {
			LogMessagerUtil.logERROR(TAG,
					"insert user table ex:" + e.getMessage());
		} finally {
			if (database != null)
				ClientDb.close(database);
		}
		return rowId;
	}

	@Override
	public List<UserBean> query(String first, String second,
			String column, String value) {
		return null;
	}

	@Override
	public UserBean query(String column, String value) {
		UserBean userBean = null;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = ClientDb.openOrCreateDb();
			// No selection or ordering is passed, so whichever row SQLite returns first decides
			// the result.
			cursor = database.query("usertable", new String[] {
					"_id", "serviceId" }, null, null, null, null, null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				userBean = new UserBean();
				// Index 1 is serviceId in the two-column projection; _id is fetched but not read.
				userBean.setServiceId(cursor.getString(1));
			}
		} catch (Exception e) {
			LogMessagerUtil.logERROR(TAG,
					"query user db ex:" + e.getMessage());
		} finally {
			// The cursor is closed before the database it was read from.
			if (cursor != null)
				cursor.close();
			if (database != null)
				ClientDb.close(database);
		}
		return userBean;
	}

	@Override
	public int delete(String column, String value) {
		return 0;
	}

}
