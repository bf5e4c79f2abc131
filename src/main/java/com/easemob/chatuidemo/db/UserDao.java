/*
 * Stores and loads chat contacts in the contacts table, with each row tagged by the logged-in
 * user's id as owner. saveContactList replaces the current user's whole set, and getContactList
 * reads one owner's rows back as a map keyed by username. Both go through the shared DbOpenHelper.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.norvovik.pccn.PccnApp;

import com.easemob.chatuidemo.domain.HuanXinUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人的本地存取, 按登录用户分开保存
 */
public class UserDao {

	public static final String TABLE_NAME = "contacts";
	public static final String COLUMN_OWNER = "owner";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_FID = "fid";
	public static final String COLUMN_NAME_ICON = "icon";

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	public void saveContactList(List<HuanXinUser> contactList) {
		String owner = PccnApp.getInstance().appPrefs.userId;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All of this owner's rows are deleted first, so contacts missing from the new list do not
		// survive; other owners' rows stay.
		db.delete(TABLE_NAME, COLUMN_OWNER + " = ?", new String[] { owner });
		for (HuanXinUser user : contactList) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_OWNER, owner);
			values.put(COLUMN_NAME_ID, user.getUsername());
			values.put(COLUMN_NAME_NICK, user.getNick());
			values.put(COLUMN_NAME_FID, user.getFid());
			values.put(COLUMN_NAME_ICON, user.getIcon());
			// replace overwrites on a duplicate (owner, username) key, so a username repeated in
			// the list keeps its last entry.
			db.replace(TABLE_NAME, null, values);
		}
	}

	public Map<String, HuanXinUser> getContactList(String uid) {
		Map<String, HuanXinUser> users = new HashMap<String, HuanXinUser>();
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, COLUMN_OWNER + " = ?",
				new String[] { uid }, null, null, null);
		while (cursor.moveToNext()) {
			HuanXinUser user = new HuanXinUser();
			user.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
			user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
			user.setFid(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FID)));
			user.setIcon(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ICON)));
			// Rows are keyed by username; an owner with no rows gives an empty map, not null.
			users.put(user.getUsername(), user);
		}
		cursor.close();
		return users;
	}
}
