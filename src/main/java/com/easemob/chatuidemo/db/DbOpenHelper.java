/*
 * Opens one process-wide SQLite database for chat contacts and creates its contacts table on first
 * open. getInstance hands out a single helper bound to the application context; closeDB closes it
 * and clears the instance, so the next getInstance builds a new one.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天本地数据库 (联系人表)
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static DbOpenHelper instance;

	private DbOpenHelper(Context context) {
		super(context, "huanxin_users.db", null, DATABASE_VERSION);
	}

	public static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the shared helper holds no activity.
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Owner and username together form the key, so each logged-in user keeps a separate row
		// per contact username.
		db.execSQL("CREATE TABLE " + UserDao.TABLE_NAME + " (" + UserDao.COLUMN_OWNER + " TEXT, "
				+ UserDao.COLUMN_NAME_ID + " TEXT, " + UserDao.COLUMN_NAME_NICK + " TEXT, "
				+ UserDao.COLUMN_NAME_FID + " TEXT, " + UserDao.COLUMN_NAME_ICON + " TEXT, "
				+ "PRIMARY KEY (" + UserDao.COLUMN_OWNER + ", " + UserDao.COLUMN_NAME_ID + "))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void closeDB() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}
}
