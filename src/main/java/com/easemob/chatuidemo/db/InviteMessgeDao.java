package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 好友/加群申请消息的本地表 (in the chat database)
 */
public class InviteMessgeDao {

	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_GROUP_ID = "groupid";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_TIME = "time";

	private Context context;

	// Activities make this in a field initializer, before their context is ready, so the
	// database is opened only when used.
	public InviteMessgeDao(Context context) {
		this.context = context;
	}

	/** Sets the given columns (e.g. "status") of message msgId. */
	public void updateMessage(int msgId, ContentValues values) {
		SQLiteDatabase db = DbOpenHelper.getInstance(context).getWritableDatabase();
		// The table lives beside the contacts table and is made on first use.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_NAME_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_NAME_FROM + " TEXT, "
				+ COLUMN_NAME_GROUP_ID + " TEXT, " + COLUMN_NAME_REASON + " TEXT, "
				+ COLUMN_NAME_STATUS + " INTEGER, " + COLUMN_NAME_TIME + " INTEGER)");
		db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(msgId) });
	}
}
