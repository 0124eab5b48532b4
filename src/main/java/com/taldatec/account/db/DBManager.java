/*
 * Reads and writes the account table through one writable database opened in the constructor.
 * Callers create a DBManager, use it, then call closeDB.
 */
package com.taldatec.account.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 账号数据库的读写
 */
public class DBManager {

	private final DBHelper helper;
	private final SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * 保存账号，同名账号被替换为最新的一条
	 */
	public void add(List<UserInfo> users) {
		// Wraps the batch in one transaction, so either all accounts are saved or, if a statement
		// throws, none are.
		db.beginTransaction();
		try {
			for (UserInfo user : users) {
				// A clashing name makes SQLite delete the old row and insert a new one. With
				// AUTOINCREMENT the new row gets a higher _id, e.g. 3 after rows 1 and 2.
				db.execSQL("INSERT OR REPLACE INTO " + DBHelper.TABLE
						+ " (userName, password, userType, bindState) VALUES (?, ?, ?, ?)",
						new Object[] {user.getUserName(), user.getPassword(), user.getUserType(), user.getBindState()});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 最后保存的账号，没有时返回null
	 */
	public UserInfo getLastUser() {
		// The highest _id is the most recently inserted or replaced row.
		Cursor c = db.rawQuery("SELECT userName, password, userType, bindState FROM " + DBHelper.TABLE
				+ " ORDER BY _id DESC LIMIT 1", null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			UserInfo user = new UserInfo();
			user.setUserName(c.getString(0));
			user.setPassword(c.getString(1));
			user.setUserType(c.getInt(2));
			user.setBindState(c.getInt(3));
			return user;
		} finally {
			c.close();
		}
	}

	public void closeDB() {
		db.close();
	}
}
