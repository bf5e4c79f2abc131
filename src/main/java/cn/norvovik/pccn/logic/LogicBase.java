/*
 * Base for logic classes, holding one database helper shared by all of them and created when the
 * class first loads, after which older tables are patched with any missing columns. The patch
 * reads each table's stored CREATE statement from sqlite_master and issues ALTER TABLE when a
 * column name is absent from that text. Failures are logged instead of thrown, and
 * DatabaseOpenHelper.release is called whether the patch succeeds or not.
 */
package cn.norvovik.pccn.logic;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.db.DatabaseOpenHelper;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

import android.util.Log;

import java.io.File;
import java.sql.SQLException;

public class LogicBase{

	/**
	 * Shared by every subclass and set in the static block before any other use of the class.
	 */
	protected static DatabaseOpenHelper dbHelper;
	
	protected LogicBase()
	{
		
	}
	
	static
	{
		File sqliteFile = new File(DatabaseOpenHelper.databasePath + "pccn.sqlite");
		if (!sqliteFile.exists()) 
		{
			dbHelper = new DatabaseOpenHelper(PccnApp.getInstance());
		} 
		else 
		{
			dbHelper = new DatabaseOpenHelper(PccnApp.getInstance());
		}
		// Runs here once on class load, and stays public so it can be called again later.
		updateDatabase();
	}
	
	/**
	 * Adds columns missing from tables created by older versions.
	 */
	public static void updateDatabase() {
		try {
			StringBuilder sbSql = null;
			GenericRawResults<Object[]> res = null;
			Object[] fields = null;
			sbSql = new StringBuilder();
			sbSql.append("SELECT SQL FROM SQLITE_MASTER WHERE TBL_NAME='category'");
			// The DAO only supplies the connection; the query names its own table, so which DAO
			// runs it does not matter.
			res = dbHelper.getSettingDao().queryRaw(sbSql.toString(), new DataType[]{DataType.STRING});
			if (null!=res) {
				fields = res.getFirstResult();
				// A substring test on the whole CREATE text: a statement already containing
				// listorder skips the ALTER, and so does a missing row or a null column value.
				if (null!=fields && null!=fields[0] && !((String)fields[0]).contains("listorder")) {
					// The empty default lets rows that already exist satisfy the NOT NULL
					// constraint when the column is added.
					dbHelper.getSettingDao().executeRaw("ALTER TABLE `category` ADD COLUMN `listorder` VARCHAR(50) NOT NULL DEFAULT \"\";");
				}
			}
			res.close();
			
			sbSql = new StringBuilder();
			sbSql.append("SELECT SQL FROM SQLITE_MASTER WHERE TBL_NAME='city'");
			res = dbHelper.getCategoryDao().queryRaw(sbSql.toString(), new DataType[]{DataType.STRING});
			if (null!=res) {
				fields = res.getFirstResult();
				if (null!=fields && null!=fields[0] && !((String)fields[0]).contains("province")) {
					dbHelper.getCategoryDao().executeRaw("ALTER TABLE `city` ADD COLUMN `province` VARCHAR(100) NOT NULL DEFAULT \"\";");
				}
			}
			res.close();
			
			sbSql = new StringBuilder();
			sbSql.append("SELECT SQL FROM SQLITE_MASTER WHERE TBL_NAME='store'");
			res = dbHelper.getStoreDao().queryRaw(sbSql.toString(), new DataType[]{DataType.STRING});
			if (null!=res) {
				fields = res.getFirstResult();
				if (null!=fields && null!=fields[0] && !((String)fields[0]).contains("cat_name")) {
					dbHelper.getStoreDao().executeRaw("ALTER TABLE `store` ADD COLUMN `cat_name` VARCHAR(200) NOT NULL DEFAULT \"\";");
				}
			}
			res.close();
		} catch(SQLException e) {
			Log.e("LogicBase", "Database schema upgrade failed", e);
		} finally {
			DatabaseOpenHelper.release();
		}
	}
}
