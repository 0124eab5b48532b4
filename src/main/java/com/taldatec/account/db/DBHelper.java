/*
 * Creates the SQLite database with one account table, one row per user name.
 */
package com.taldatec.account.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 账号数据库：一张表保存本机登录过的账号
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "lksdk_account.db";
	private static final int DB_VERSION = 1;

	static final String TABLE = "account";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE user name is what lets DBManager's INSERT OR REPLACE swap an existing
		// account's row for a new one.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userName TEXT UNIQUE, password TEXT,"
				+ " userType INTEGER, bindState INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
