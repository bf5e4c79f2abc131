/*
 * Builds the shared DatabaseOpenHelper once, when the class is first initialised, and patches
 * older table schemas by adding columns they lack. For each of the tables category, city and
 * store, it reads the stored CREATE statement from sqlite_master. If the named column's text is
 * absent, it runs ALTER TABLE ADD COLUMN. The first raw query opens the database, so any onCreate
 * or onUpgrade of the helper runs before these checks. One SQLException ends the whole block
 * silently, skipping any later checks.
 */
package cn.norvovik.pccn.data;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.db.DatabaseOpenHelper;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

import java.io.File;
import java.sql.SQLException;

public class SchemaMigrator {
	/**
	 * Set only by the static block below and then shared, through inheritance, by every LocalDao
	 * method.
	 */
	protected static DatabaseOpenHelper helper;

	static {
		// The path is built from the same directory and file name the helper passes to its
		// superclass; the helper is constructed the same way whether or not the file exists.
		File dbFile = new File(DatabaseOpenHelper.databasePath + "pccn.sqlite");
		if (!dbFile.exists()) {
			helper = new DatabaseOpenHelper(PccnApp.getInstance());
		} else {
			helper = new DatabaseOpenHelper(PccnApp.getInstance());
		}

		try {
			// Add columns missing from older table definitions
			StringBuilder sBuilder = new StringBuilder();
			// sqlite_master stores each table's CREATE text, so reading it shows which columns the
			// table was built with.
			sBuilder.append("SELECT SQL FROM SQLITE_MASTER WHERE TBL_NAME='category'");
			GenericRawResults<Object[]> categoryResultSet = helper.getSettingDao().queryRaw(sBuilder.toString(), new DataType[] { DataType.STRING });
			if (null != categoryResultSet) {
				Object[] objects = categoryResultSet.getFirstResult();
				// A plain substring test on the CREATE text: a table built without listorder gets
				// the column on this launch, and on later launches the text contains it, so the
				// ALTER is skipped.
				if (objects != null && objects[0] != null && !((String) objects[0]).contains("listorder")) {
					// SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is
					// given, which fills the new column on existing rows.
					String alterSql = "ALTER TABLE `category` ADD COLUMN `listorder` VARCHAR(50) NOT NULL DEFAULT \"\";";
					helper.getSettingDao().executeRaw(alterSql);
				}
			}
			categoryResultSet.close();

			sBuilder = new StringBuilder();
			sBuilder.append("SELECT SQL FROM SQLITE_MASTER WHERE TBL_NAME='city'");
			categoryResultSet = helper.getCategoryDao().queryRaw(sBuilder.toString(), new DataType[] { DataType.STRING });
			if (null != categoryResultSet) {
				Object[] objects = categoryResultSet.getFirstResult();
				if (objects != null && objects[0] != null && !((String) objects[0]).contains("province")) {
					String alterSql = "ALTER TABLE `city` ADD COLUMN `province` VARCHAR(100) NOT NULL DEFAULT \"\";";
					helper.getCategoryDao().executeRaw(alterSql);
				}
			}
			categoryResultSet.close();
			
			sBuilder = new StringBuilder();
			sBuilder.append("SELECT SQL FROM SQLITE_MASTER WHERE TBL_NAME='store'");
			categoryResultSet = helper.getStoreDao().queryRaw(sBuilder.toString(), new DataType[] { DataType.STRING });
			if (null != categoryResultSet) {
				Object[] objects = categoryResultSet.getFirstResult();
				if (objects != null && objects[0] != null && !((String) objects[0]).contains("cat_name")) {
					String alterSql = "ALTER TABLE `store` ADD COLUMN `cat_name` VARCHAR(200) NOT NULL DEFAULT \"\";";
					helper.getStoreDao().executeRaw(alterSql);
				}
			}
			categoryResultSet.close();

		} catch (SQLException e) {

		} finally {
			DatabaseOpenHelper.release();
		}
	}

	/**
	 * Protected so that LocalDao can extend this class.
	 */
	protected SchemaMigrator() {

	}
}
