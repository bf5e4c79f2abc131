/*
 * An ORMLite open helper for the file pccn.sqlite at schema version 23. It creates the tables on a
 * fresh install and hands out DAOs per entity class. The first group of getters builds each DAO on
 * first call and caches it in a field; the second group calls getDao every time. onUpgrade drops
 * tables and then calls onCreate. Raising the version number passed to the superclass therefore
 * throws away whatever rows those dropped tables held.
 */
package cn.norvovik.pccn.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.modle.Album;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.modle.Adv;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.NewCategory;
import cn.norvovik.pccn.modle.City;
import cn.norvovik.pccn.modle.Comment;
import cn.norvovik.pccn.modle.Post;
import cn.norvovik.pccn.modle.Cookie2;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.modle.Store;
import cn.norvovik.pccn.modle.UserProfile;
import cn.norvovik.pccn.modle.User2;
import cn.norvovik.pccn.modle.UserBrief;
import cn.norvovik.pccn.modle.CategoryNew;
import cn.norvovik.pccn.modle.Comment2;
import cn.norvovik.pccn.modle.MyCookie;
import cn.norvovik.pccn.modle.User;
import cn.norvovik.pccn.modle.User2;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseOpenHelper extends OrmLiteSqliteOpenHelper {

	@SuppressLint("SdCardPath")
	public static final String databasePath = "/data/data/" + PccnApp.getInstance().getPackageName() + "/databases/";
	private final Context context;
	/**
	 * settingDao serves Category rows and categoryDao serves City rows; SchemaMigrator uses them
	 * only as carriers for raw SQL.
	 */
	private Dao<Category, String> settingDao;
	private Dao<City, String> categoryDao;
	private Dao<NewCategory, String> loginDao;
	private Dao<UserType, String> userTypeDao;
	private Dao<Store, String> storeDao;
	private Dao<UserProfile, String> userInfoDao;
	private Dao<UserBrief, String> pageDao;
	private Dao<Album, String> albumDao;
	private Dao<Cookie2, String> shopDao;
	private Dao<Requirement, String> noticeDao;
	private SQLiteDatabase database;
	private final String tag = DatabaseOpenHelper.class.getName();

	public DatabaseOpenHelper(Context context) {
		// The version number is what Android compares with the one stored in the file to decide
		// whether onCreate or onUpgrade runs.
		super(context, "pccn.sqlite", null, 23);
		this.context = context;
	}

	/**
	 * Every data method calls this in its finally block, so the helper and its DAOs stay open
	 * across calls.
	 */
	public static void release() {
		// Intentionally empty: the helper is not closed here.
	}

	/**
	 * Lazily creates and caches the DAO; the getters below up to getUserTypeDao follow the same
	 * pattern, and none of them is synchronized.
	 */
	public final Dao<Category, String> getSettingDao() throws SQLException {
		if (null == settingDao) {
			settingDao = getDao(Category.class);
		}
		return settingDao;
	}

	public final Dao<City, String> getCategoryDao() throws SQLException {
		if (null == categoryDao) {
			categoryDao = getDao(City.class);
		}
		return categoryDao;
	}

	/**
	 * Closes the database field if it is set before letting the superclass close its own
	 * connection.
	 */
	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
		}
		super.close();
	}

	public final Dao<Store, String> getStoreDao() throws SQLException {
		if (null == storeDao) {
			storeDao = getDao(Store.class);
		}
		return storeDao;
	}

	public final Dao<UserProfile, String> getUserInfoDao() throws SQLException {
		if (null == userInfoDao) {
			userInfoDao = getDao(UserProfile.class);
		}
		return userInfoDao;
	}

	public final Dao<UserBrief, String> getPageDao() throws SQLException {
		if (null == pageDao) {
			pageDao = getDao(UserBrief.class);
		}
		return pageDao;
	}

	public final Dao<Album, String> getAlbumDao() throws SQLException {
		if (null == albumDao) {
			albumDao = getDao(Album.class);
		}
		return albumDao;
	}

	public final Dao<Cookie2, String> getShopDao() throws SQLException {
		if (null == shopDao) {
			shopDao = getDao(Cookie2.class);
		}
		return shopDao;
	}

	public final Dao<Requirement, String> getNoticeDao() throws SQLException {
		if (null == noticeDao) {
			noticeDao = getDao(Requirement.class);
		}
		return noticeDao;
	}

	public final Dao<NewCategory, String> getLoginDao() throws SQLException {
		if (null == loginDao) {
			loginDao = getDao(NewCategory.class);
		}
		return loginDao;
	}

	public final Dao<UserType, String> getUserTypeDao() throws SQLException {
		if (null == userTypeDao) {
			userTypeDao = getDao(UserType.class);
		}
		return userTypeDao;
	}

	// DAOs used by logic.LogicControl (older model classes share the tables above)
	public final Dao<Brand, String> getBrandDao() throws SQLException {
		// Not cached in a field, so each call goes back to getDao.
		return getDao(Brand.class);
	}

	public final Dao<Product, String> getProductDao() throws SQLException {
		return getDao(Product.class);
	}

	public final Dao<Comment, String> getCommentDao() throws SQLException {
		return getDao(Comment.class);
	}

	public final Dao<Adv, String> getAdvDao() throws SQLException {
		return getDao(Adv.class);
	}

	public final Dao<AuthBrand, String> getAuthBrandDao() throws SQLException {
		return getDao(AuthBrand.class);
	}

	public final Dao<CategoryNew, String> getCategoryNewDao() throws SQLException {
		return getDao(CategoryNew.class);
	}

	public final Dao<Comment2, String> getComment2Dao() throws SQLException {
		return getDao(Comment2.class);
	}

	public final Dao<MyCookie, String> getMyCookieDao() throws SQLException {
		return getDao(MyCookie.class);
	}

	public final Dao<User, String> getUserDao() throws SQLException {
		return getDao(User.class);
	}

	public final Dao<User2, String> getUser2Dao() throws SQLException {
		return getDao(User2.class);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.d("DatabaseOpenHelper", "创建数据库.");
			TableUtils.createTable(connectionSource, Category.class);
			TableUtils.createTable(connectionSource, City.class);
			TableUtils.createTable(connectionSource, Brand.class);
			TableUtils.createTable(connectionSource, Store.class);
			// "user" is written through User (LogicControl) and read through UserProfile (LocalDao): User's columns hold both
			TableUtils.createTable(connectionSource, User.class);
			// NewCategory and CategoryNew share the table "categoryNew"; CategoryNew's columns hold both
			TableUtils.createTable(connectionSource, CategoryNew.class);
			TableUtils.createTableIfNotExists(connectionSource, UserType.class);
			TableUtils.createTable(connectionSource, Product.class);
			TableUtils.createTable(connectionSource, Comment.class);
			TableUtils.createTable(connectionSource, Post.class);
			TableUtils.createTable(connectionSource, Cookie2.class);
			TableUtils.createTable(connectionSource, Album.class);
			TableUtils.createTable(connectionSource, Adv.class);
			TableUtils.createTable(connectionSource, UserBrief.class);
			TableUtils.createTable(connectionSource, Requirement.class);
			TableUtils.createTable(connectionSource, User2.class);
			TableUtils.createTable(connectionSource, AuthBrand.class);
		} catch (SQLException e1) {
			e1.printStackTrace();
			Log.d("db", "创建数据库失败", e1);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Log.i(tag, "正在更新数据库结构");
		try {
			// The true argument tells ORMLite to ignore errors, so a table that does not exist
			// does not stop the other drops.
			TableUtils.dropTable(connectionSource, Category.class, true);
			TableUtils.dropTable(connectionSource, City.class, true);
			TableUtils.dropTable(connectionSource, Brand.class, true);
			TableUtils.dropTable(connectionSource, Store.class, true);
			TableUtils.dropTable(connectionSource, UserProfile.class, true);
			TableUtils.dropTable(connectionSource, Product.class, true);
			TableUtils.dropTable(connectionSource, Comment.class, true);
			TableUtils.dropTable(connectionSource, Post.class, true);
			TableUtils.dropTable(connectionSource, Cookie2.class, true);
			TableUtils.dropTable(connectionSource, Album.class, true);
			TableUtils.dropTable(connectionSource, Adv.class, true);
			TableUtils.dropTable(connectionSource, UserBrief.class, true);
			TableUtils.dropTable(connectionSource, NewCategory.class, true);
			TableUtils.dropTable(connectionSource, UserType.class, true);
			TableUtils.dropTable(connectionSource, Requirement.class, true);
			TableUtils.dropTable(connectionSource, User2.class, true);
			TableUtils.dropTable(connectionSource, AuthBrand.class, true);
			// Rebuilds the schema after the drops; onCreate catches its own SQLException, so
			// create failures are logged there and never reach this catch.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
