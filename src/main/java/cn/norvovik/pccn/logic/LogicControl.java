/*
 * Wraps the ORMLite DAOs reached through the inherited dbHelper in static insert, update, delete,
 * delete-all and query methods, one group per locally cached model type. Each method that touches
 * a DAO runs one statement, turns the row count into a boolean or returns the query list, and
 * calls DatabaseOpenHelper.release() in a finally block. Single-row writes return true only when
 * exactly one row changed. SQLException is caught inside each method and mapped to false, null or
 * an empty list, so callers must check those values. Several inserts first look up and delete rows
 * with the same key, and some reads delete rows beyond a requested count. Because of these nested
 * calls, release runs more than once per outer call.
 */
package cn.norvovik.pccn.logic;

import android.util.Log;

import cn.norvovik.pccn.db.DatabaseOpenHelper;
import cn.norvovik.pccn.modle.Adv;
import cn.norvovik.pccn.modle.Album;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.CategoryNew;
import cn.norvovik.pccn.modle.City;
import cn.norvovik.pccn.modle.Comment;
import cn.norvovik.pccn.modle.Comment2;
import cn.norvovik.pccn.modle.MyCookie;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.modle.Store;
import cn.norvovik.pccn.modle.User;
import cn.norvovik.pccn.modle.User2;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.modle.UserBrief;
import cn.norvovik.pccn.util.ErrorLogger;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 所有数据库操作
 * 
 */
public class LogicControl extends LogicBase {

	/**
	 * Fully qualified class name. The log calls below append a method name with no separator, so
	 * TAG + "insertUser" yields "cn.norvovik.pccn.logic.LogicControlinsertUser".
	 */
	private static final String TAG = LogicControl.class.getName();

	/**
	 * Private, so no instance is created outside this class; every operation here is static and
	 * uses the dbHelper field inherited from LogicBase.
	 */
	private LogicControl() {
		super();
	}

	// 关闭dbHelper连接
	public static void close() {
		// Closes the shared helper directly, without the release call the data methods make. Call
		// it only once the data methods are done, since each of them reaches the database through
		// this same dbHelper.
		dbHelper.close();
	}

	/**
	 * insert category to db
	 * 
	 * @param category
	 *            category object
	 * @return boolean need be used
	 */

	// insert category
	public static boolean insertCategory(Category category) {

		// Stays false for a null category, in which case no lookup, delete, create or release
		// happens; it becomes true only when create reports exactly one new row.
		boolean isInsert = false;

		if (category != null) {

			try {

				// Replace-by-key: a stored row with the same catId is removed before create.
				// getCategorysWithId limits its query to one row, so this loop runs at most once
				// and element 0 is that single row. The lookup and the delete each run their own
				// release as well as the one in this method's finally.
				List<Category> list = getCategorysWithId(category.catId);
				if (null != list && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						deleteCategory(list.get(0));

					}

				}
				// Category rows are written through getSettingDao, the DAO every Category method
				// here uses. ORMLite's create returns the number of rows inserted, so 1 means
				// success.
				int ret = dbHelper.getSettingDao().create(category);

				if (ret == 1) {
					isInsert = true;
				}
			} catch (SQLException e) {
				// Only create can throw here, because the lookup and delete helpers catch their
				// own SQLException; the finally block still runs before false is returned.
				return false;
			} finally {

				DatabaseOpenHelper.release();
			}

		}

		return isInsert;

	}

	// update category
	public static boolean updateCategory(Category category) {

		boolean isUpdate = false;

		if (category != null) {

			try {

				// ORMLite update matches the stored row by the entity's id field and returns the
				// rows changed. A row that is not stored gives 0 and false; unlike updateCity,
				// there is no fallback insert.
				int ret = dbHelper.getSettingDao().update(category);

				if (ret == 1) {
					isUpdate = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}
		}

		return isUpdate;

	}

	// delete category
	public static boolean deleteCategory(Category category) {

		boolean isDelete = false;

		if (category != null) {

			try {

				// Deletes by the object's id and returns true only if exactly one row went away,
				// so deleting a row that is already gone gives false.
				int ret = dbHelper.getSettingDao().delete(category);

				if (ret == 1) {
					isDelete = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isDelete;

	}

	// delete all category
	public static boolean deleteAllCategory() {

		try {
			// A DeleteBuilder with no where clause prepares a delete over the whole table. Success
			// is assumed whenever no SQLException is thrown, so an already empty table also
			// returns true.
			DeleteBuilder<Category, String> deleteBuilder = dbHelper
					.getSettingDao().deleteBuilder();
			dbHelper.getSettingDao().delete(deleteBuilder.prepare());

		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}

		return true;

	}

	// QUERY category with catid
	public static List<Category> getCategorysWithId(String catid) {

		try {
			QueryBuilder<Category, String> queryBuilder = dbHelper
					.getSettingDao().queryBuilder();
			// Exact match on the catid column. The limit caps the result at one row, so the list
			// has size 0 or 1, and null means the query failed.
			queryBuilder.where().eq("catid", catid);
			queryBuilder.limit((long) 1);
			return dbHelper.getSettingDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY category
	public static List<Category> getCategorys() {

		try {
			QueryBuilder<Category, String> queryBuilder = dbHelper
					.getSettingDao().queryBuilder();

			// Unfiltered query with no orderBy, so the list holds every Category row in whatever
			// order the database returns.
			return dbHelper.getSettingDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	/**
	 * Same as getCategorys but capped at count rows through limit; with no orderBy, which rows
	 * come back is left to the database.
	 */
	public static List<Category> getCategorys(int count) {

		try {
			QueryBuilder<Category, String> queryBuilder = dbHelper
					.getSettingDao().queryBuilder();
			queryBuilder.limit((long) count);
			return dbHelper.getSettingDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// GET hot CATEGORY

	public static List<Category> getHotCategorys() {

		try {
			QueryBuilder<Category, String> queryBuilder = dbHelper
					.getSettingDao().queryBuilder();
			// is_hot is compared with the string "1"; rows storing any other value are excluded.
			queryBuilder.where().eq("is_hot", "1");
			return dbHelper.getSettingDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY CATEGORY WITH PID
	public static List<Category> getCategorysWithPid(String pid) {
		try {
			QueryBuilder<Category, String> queryBuilder = dbHelper
					.getSettingDao().queryBuilder();
			// Returns the rows whose pid equals the argument. An empty list means no such rows,
			// while null signals a SQLException.
			queryBuilder.where().eq("pid", pid);
			return dbHelper.getSettingDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY CATEGORY WITHNAME
	public static List<Category> getCategoriesByName(String name) {
		try {
			QueryBuilder<Category, String> queryBuilder = dbHelper
					.getSettingDao().queryBuilder();
			// The name is wrapped in % wildcards for a substring LIKE match, e.g. "ab" becomes
			// "%ab%". Any % or _ inside name also acts as a wildcard, and a null name becomes the
			// text "%null%" through string concatenation.
			queryBuilder.where().like("name", "%" + name + "%");
			return dbHelper.getSettingDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// GET ALL TWO LEVEL categorys
	public static List<Category> getAllTowlevelCategorys() {
		try {
			QueryBuilder<Category, String> queryBuilder = dbHelper
					.getSettingDao().queryBuilder();
			// between includes both bounds. The three ne clauses then remove pid "-9", "-10" and
			// "-11", the exact values getAllTowlevelFixCategorys selects, so no row is returned by
			// both methods.
			queryBuilder.where().between("pid", "-1", "-9")
					.and().ne("pid", "-9").and()
					.ne("pid", "-10").and()
					.ne("pid", "-11");
			return dbHelper.getSettingDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}
	}

	// GET ALL TWO LEVEL FIX CATEGORYS
	public static List<Category> getAllTowlevelFixCategorys() {
		try {
			QueryBuilder<Category, String> queryBuilder = dbHelper
					.getSettingDao().queryBuilder();
			// OR of three equality tests: a row matches when its pid is "-9", "-10" or "-11".
			queryBuilder.where().eq("pid", "-9").or()
					.eq("pid", "-10").or()
					.eq("pid", "-11");
			return dbHelper.getSettingDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}
	}

	// ===================City 表操作Start ====================

	/**
	 * insert city to db
	 * 
	 * @param city
	 *            city object
	 * @return boolean need be used
	 */

	// insert city
	public static boolean insertCity(City city) {

		boolean isInsert = false;

		if (city != null) {

			try {

				// getCitysWithId sets no limit, so every stored row with this aid is deleted by
				// index before the new row is created. After a successful insert, this city is the
				// only row with its aid.
				List<City> list = getCitysWithId(city.getAid());
				if (null != list && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						deleteCity(list.get(i));
					}
				}
				// City rows are stored through getCategoryDao, and every City method here uses
				// that DAO.
				int ret = dbHelper.getCategoryDao().create(city);
				if (ret == 1) {
					isInsert = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}
		}

		return isInsert;

	}

	// update city, inserts it when it is not stored yet

	public static boolean updateCity(City city) {

		boolean isUpdate = false;

		if (city != null) {

			try {

				// A null list (failed query) or an empty list means the city is not stored, so it
				// is inserted instead and insertCity's result is returned. The finally block still
				// runs release after that early return, on top of the releases inside insertCity.
				List<City> list = getCitysWithId(city.getAid());
				if (null == list || (null != list && list.size() == 0)) {
					isUpdate = insertCity(city);
					return isUpdate;
				}
				// Reached only when at least one row with this aid exists. update matches by the
				// entity id, so true still requires exactly one changed row.
				int ret = dbHelper.getCategoryDao().update(city);

				if (ret == 1) {
					isUpdate = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isUpdate;

	}

	// delete city
	public static boolean deleteCity(City city) {

		boolean isDelete = false;

		if (city != null) {

			try {

				// True only when exactly one row was removed; insertCity calls this for each row
				// sharing the aid and ignores the result.
				int ret = dbHelper.getCategoryDao().delete(city);

				if (ret == 1) {
					isDelete = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isDelete;

	}

	// delete all city
	public static boolean deleteAllCity() {

		try {
			// Clears the whole City table; the result is true whenever no SQLException occurs,
			// including when the table was already empty.
			DeleteBuilder<City, String> deleteBuilder = dbHelper.getCategoryDao()
					.deleteBuilder();
			dbHelper.getCategoryDao().delete(deleteBuilder.prepare());

		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}

		return true;

	}

	// QUERY city with aid
	public static List<City> getCitysWithId(String aid) {

		try {
			QueryBuilder<City, String> queryBuilder = dbHelper.getCategoryDao()
					.queryBuilder();
			// No limit is set, so every row with this aid is returned. insertCity and updateCity
			// rely on this to find the existing rows.
			queryBuilder.where().eq("aid", aid);
			return dbHelper.getCategoryDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// GET HOT city
	public static List<City> getHotCitys() {

		try {
			QueryBuilder<City, String> queryBuilder = dbHelper.getCategoryDao()
					.queryBuilder();
			// Same hot filter as the categories: only rows whose is_hot equals "1".
			queryBuilder.where().eq("is_hot", "1");
			return dbHelper.getCategoryDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY ALL CITYS WITH NAME
	public static List<City> getCitysWithName(String name) {

		try {
			QueryBuilder<City, String> queryBuilder = dbHelper.getCategoryDao()
					.queryBuilder();
			// Substring LIKE on name, with the same % wrapping and wildcard behaviour as
			// getCategoriesByName.
			queryBuilder.where().like("name", "%" + name + "%");
			return dbHelper.getCategoryDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY ALL CITYS WITH PID
	public static List<City> getCitysWithPid(String pid) {

		try {
			QueryBuilder<City, String> queryBuilder = dbHelper.getCategoryDao()
					.queryBuilder();
			// All cities whose pid equals the argument, unordered and unlimited.
			queryBuilder.where().eq("pid", pid);
			return dbHelper.getCategoryDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY ALL CITYS
	public static List<City> getCitys() {

		try {
			QueryBuilder<City, String> queryBuilder = dbHelper.getCategoryDao()
					.queryBuilder();
			return dbHelper.getCategoryDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// -----------------store-------------
	/**
	 * insert store to db
	 * 
	 * @param store
	 *            store object
	 * @return boolean need be used
	 */

	// insert store
	public static boolean insertStore(Store store) {

		boolean isInsert = false;

		if (store != null) {

			try {
				// getStoresWithId caps its query at one row, so at most one existing row with this
				// store id is removed before create.
				List<Store> list = getStoresWithId(store.getStoreId());
				if (null != list && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						deleteStore(list.get(i));
					}
				}

				// The create row count alone decides the result; 1 means the new store was
				// written.
				int ret = dbHelper.getStoreDao().create(store);

				if (ret == 1) {
					isInsert = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}
		}

		return isInsert;

	}

	// update store

	public static boolean updateStore(Store store) {

		boolean isUpdate = false;

		if (store != null) {

			try {

				// No fallback insert: a store that is not yet in the table gives ret 0 and false.
				int ret = dbHelper.getStoreDao().update(store);

				if (ret == 1) {
					isUpdate = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}
		}

		return isUpdate;

	}

	// delete store
	public static boolean deleteStore(Store store) {

		boolean isDelete = false;

		if (store != null) {

			try {

				// Removes by the store's id; the result is ignored when insertStore calls it to
				// clear an older row.
				int ret = dbHelper.getStoreDao().delete(store);

				if (ret == 1) {
					isDelete = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}
		}

		return isDelete;

	}

	// delete all store
	public static boolean deleteAllStore() {

		try {
			DeleteBuilder<Store, String> deleteBuilder = dbHelper
					.getStoreDao().deleteBuilder();
			// Deletes every Store row; true unless a SQLException is raised.
			dbHelper.getStoreDao().delete(deleteBuilder.prepare());

		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}

		return true;

	}

	// QUERY store with sid
	public static List<Store> getStoresWithId(String sid) {

		try {
			QueryBuilder<Store, String> queryBuilder = dbHelper.getStoreDao()
					.queryBuilder();
			// Looks up by the sid column with limit 1. The result is a list of size 0 or 1, or
			// null after a SQLException.
			queryBuilder.where().eq("sid", sid);
			queryBuilder.limit((long) 1);
			return dbHelper.getStoreDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	/**
	 * Every store whose catid column equals the argument, with no limit or ordering.
	 */
	public static List<Store> getStoresWithCatId(String catid) {

		try {
			QueryBuilder<Store, String> queryBuilder = dbHelper.getStoreDao()
					.queryBuilder();
			queryBuilder.where().eq("catid", catid);
			return dbHelper.getStoreDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// an empty catid or aid is left out of the filter
	public static List<Store> getStoresWithCatIdAid(String catid, String aid) {

		try {
			QueryBuilder<Store, String> queryBuilder = dbHelper.getStoreDao()
					.queryBuilder();
			// Picks the filter from the non-empty arguments. Both set gives catid AND aid, one set
			// filters on that column alone, and both empty adds no where clause, so every store is
			// returned. For example, ("5", "") filters on catid = "5" only. A null argument throws
			// NullPointerException from equals, which this catch does not handle; the finally
			// block still runs.
			if (!catid.equals("") && !aid.equals("")) {
				queryBuilder.where().eq("catid", catid).and()
						.eq("aid", aid);
			} else if (!catid.equals("")) {
				queryBuilder.where().eq("catid", catid);
			} else if (!aid.equals("")) {
				queryBuilder.where().eq("aid", aid);
			}

			return dbHelper.getStoreDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	public static List<Store> getStoresWithUserId(String user_id) {

		try {
			QueryBuilder<Store, String> queryBuilder = dbHelper.getStoreDao()
					.queryBuilder();
			// The user id argument is matched against the cuid column.
			queryBuilder.where().eq("cuid", user_id);
			return dbHelper.getStoreDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	public static List<Store> getStoresWithFriendId(String friend_id) {

		try {
			QueryBuilder<Store, String> queryBuilder = dbHelper.getStoreDao()
					.queryBuilder();
			// All stores whose friend_id column equals the argument.
			queryBuilder.where().eq("friend_id", friend_id);
			return dbHelper.getStoreDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY ALL stores
	public static List<Store> getStores() {

		try {
			QueryBuilder<Store, String> queryBuilder = dbHelper.getStoreDao()
					.queryBuilder();
			return dbHelper.getStoreDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// ===================ALBUM Start ====================

	/**
	 * insert album to db
	 * 
	 * @param album
	 *            album object
	 * @return boolean need be used
	 */
	public static boolean insertAlbum(Album album) {

		boolean isInsert = false;

		if (album != null) {

			try {

				// Plain create: unlike insertStore, no rows with the same key are looked up or
				// deleted first.
				int flag = dbHelper.getAlbumDao().create(album);

				if (flag == 1) {
					isInsert = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isInsert;

	}

	// update album

	public static boolean updateAlbum(Album album) {

		boolean isUpdate = false;

		if (album != null) {

			try {

				// Matches by the album's id; true only when exactly one row changed.
				int ret = dbHelper.getAlbumDao().update(album);

				if (ret == 1) {
					isUpdate = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}
		}

		return isUpdate;

	}

	// delete album
	public static boolean deleteAlbum(Album album) {

		boolean isDelete = false;

		if (album != null) {

			try {

				int ret = dbHelper.getAlbumDao().delete(album);

				if (ret == 1) {
					isDelete = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}
		}

		return isDelete;

	}

	// delete all albums
	public static boolean deleteAllAlbum() {

		try {
			DeleteBuilder<Album, String> deleteBuilder = dbHelper.getAlbumDao()
					.deleteBuilder();
			dbHelper.getAlbumDao().delete(deleteBuilder.prepare());

		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}

		return true;

	}

	// QUERY album with sid
	public static List<Album> getAlbumsWithId(String sid) {
		try {
			QueryBuilder<Album, String> queryBuilder = dbHelper.getAlbumDao()
					.queryBuilder();
			// Same sid filter as getAlbumsWithSid, but capped at one row, so at most the first
			// matching album is returned.
			queryBuilder.where().eq("sid", sid);
			queryBuilder.limit((long) 1);
			return dbHelper.getAlbumDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY ALL albums with sid
	public static List<Album> getAlbumsWithSid(String sid) {

		try {
			QueryBuilder<Album, String> queryBuilder = dbHelper.getAlbumDao()
					.queryBuilder();
			// No limit, so every album with this sid is returned.
			queryBuilder.where().eq("sid", sid);
			return dbHelper.getAlbumDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY ALL albums
	public static List<Album> getAlbums() {

		try {
			QueryBuilder<Album, String> queryBuilder = dbHelper.getAlbumDao()
					.queryBuilder();
			return dbHelper.getAlbumDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// ===================ALBUM End ====================

	/**
	 * insert user to db
	 * 
	 * @param user
	 *            user object
	 * @return boolean need be used
	 */
	public static boolean insertUser(User user) {

		boolean isInsert = false;

		if (user != null) {

			try {

				// On failure, the exception message goes to Log.e under TAG + "insertUser" and the
				// stack trace is printed before false is returned.
				int flag = dbHelper.getUserDao().create(user);

				if (flag == 1) {
					isInsert = true;
				}
			} catch (SQLException e) {
				Log.e(TAG + "insertUser", "插入用户发生异常:\t" + e.getMessage());
				e.printStackTrace();
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isInsert;

	}

	// update user

	public static boolean updateUser(User user) {

		boolean isUpdate = false;

		if (user != null) {

			try {

				// Matches by the user's id; 0 changed rows gives false.
				int ret = dbHelper.getUserDao().update(user);

				if (ret == 1) {
					isUpdate = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isUpdate;

	}

	// delete user
	public static boolean deleteUser(User user) {

		boolean isDelete = false;

		if (user != null) {

			try {

				int ret = dbHelper.getUserDao().delete(user);

				if (ret == 1) {
					isDelete = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isDelete;

	}

	// delete all user
	public static boolean deleteAllUser() {

		try {
			DeleteBuilder<User, String> deleteBuilder = dbHelper.getUserDao()
					.deleteBuilder();
			dbHelper.getUserDao().delete(deleteBuilder.prepare());

		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}

		return true;

	}

	// QUERY user with user_id
	public static List<User> getUsersWithId(String uid) {
		try {
			QueryBuilder<User, String> queryBuilder = dbHelper.getUserDao()
					.queryBuilder();
			// Filters on user_id with limit 1. On SQLException the catch only logs, and control
			// falls through to the return null after the finally block.
			queryBuilder.where().eq("user_id", uid);
			queryBuilder.limit((long) 1);
			return dbHelper.getUserDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			Log.e("LogicControl-->getUserWithId:", "获取本地数据库保存的信息出现错误,"
					+ "错误信息" + e.getMessage());
			e.printStackTrace();
		} finally {
			DatabaseOpenHelper.release();
		}
		// Reached only after a caught SQLException, since the try returns the query result
		// directly.
		return null;

	}

	public static List<User> getUserWithFriendId(String uid, String friend_id) {

		try {
			QueryBuilder<User, String> queryBuilder = dbHelper.getUserDao()
					.queryBuilder();
			// Both friend_id and user_id must match; limit 1 yields at most one row.
			queryBuilder.where().eq("friend_id", friend_id).and()
					.eq("user_id", uid);
			queryBuilder.limit((long) 1);
			return dbHelper.getUserDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	public static List<User> getUsersWithFriendId(String friend_id) {

		try {
			QueryBuilder<User, String> queryBuilder = dbHelper.getUserDao()
					.queryBuilder();
			// Every user row whose friend_id matches, with no limit.
			queryBuilder.where().eq("friend_id", friend_id);
			return dbHelper.getUserDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY the first stored user
	public static List<User> getUsers() {

		try {
			QueryBuilder<User, String> queryBuilder = dbHelper.getUserDao()
					.queryBuilder();
			// No filter and limit 1, so the list holds at most one User, whichever row the
			// database returns first.
			queryBuilder.limit((long) 1);
			return dbHelper.getUserDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// ===================user End ====================

	/**
	 * insert comment to db
	 * 
	 * @param comment
	 *            comment object
	 * @return boolean need be used
	 */

	// insert comment
	public static boolean insertComment(Comment comment) {

		boolean isInsert = false;

		if (comment != null) {
			try {
				// Written with no lookup of existing rows; true only when exactly one row was
				// created.
				int flag = dbHelper.getCommentDao().create(comment);

				if (flag == 1) {
					isInsert = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isInsert;

	}

	// update comment

	public static boolean updateComment(Comment comment) {

		boolean isUpdate = false;

		if (comment != null) {

			try {

				int ret = dbHelper.getCommentDao().update(comment);

				if (ret == 1) {
					isUpdate = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isUpdate;

	}

	// delete comment
	public static boolean deleteComment(Comment comment) {

		boolean isDelete = false;

		if (comment != null) {

			try {

				int ret = dbHelper.getCommentDao().delete(comment);

				if (ret == 1) {
					isDelete = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isDelete;

	}

	// delete all comment
	public static boolean deleteAllComment() {

		try {
			DeleteBuilder<Comment, String> deleteBuilder = dbHelper
					.getCommentDao().deleteBuilder();
			// Deletes every Comment row; true unless a SQLException is raised.
			dbHelper.getCommentDao().delete(deleteBuilder.prepare());

		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}

		return true;

	}

	// QUERY comment with comment id
	public static List<Comment> getCommentsWithId(String commentId) {
		try {
			QueryBuilder<Comment, String> queryBuilder = dbHelper
					.getCommentDao().queryBuilder();
			// Filters on the id column with limit 1, giving zero or one row.
			queryBuilder.where().eq("id", commentId);
			queryBuilder.limit((long) 1);
			return dbHelper.getCommentDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY comments with uid, deleting those beyond count
	public static List<Comment> getCommentsWithUid(String uid, int count) {

		try {
			QueryBuilder<Comment, String> queryBuilder = dbHelper
					.getCommentDao().queryBuilder();
			queryBuilder.where().eq("uid", uid);

			List<Comment> list = dbHelper.getCommentDao().query(
					queryBuilder.prepare());
			// Trims both the table and the list to count entries by removing from the end of the
			// list, in query order, since no orderBy is set. For example, with 5 rows and count 3,
			// the rows at index 4 and then 3 are deleted and dropped, leaving 3. Each
			// deleteComment result is ignored, so a row that fails to delete is still dropped from
			// the returned list. A count of 0 deletes every matching row.
			if (null != list && list.size() > count) {

				while (list.size() > count) {
					// Deleting before removing keeps list.get(size - 1) pointing at the row being
					// deleted.
					deleteComment(list.get(list.size() - 1));
					list.remove(list.size() - 1);
				}
			}
			return list;
		} catch (SQLException e) {
			// Only the initial query can throw here, because deleteComment catches its own
			// SQLException.
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY ALL comments
	public static List<Comment> getComments() {

		try {
			QueryBuilder<Comment, String> queryBuilder = dbHelper
					.getCommentDao().queryBuilder();
			return dbHelper.getCommentDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	/**
	 * insert comment2 to db
	 * 
	 * @param comment2
	 *            comment2 object
	 * @return boolean need be used
	 */

	// insert comment2
	public static boolean insertComment2(Comment2 comment2) {

		boolean isInsert = false;

		if (comment2 != null) {
			try {

				// Comment2 rows go through getComment2Dao; no existing rows are removed first.
				int flag = dbHelper.getComment2Dao().create(comment2);

				if (flag == 1) {
					isInsert = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isInsert;

	}

	// update comment2

	public static boolean updateComment2(Comment2 comment2) {

		boolean isUpdate = false;

		if (comment2 != null) {

			try {

				int ret = dbHelper.getComment2Dao().update(comment2);

				if (ret == 1) {
					isUpdate = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isUpdate;

	}

	// delete comment2
	public static boolean deleteComment2(Comment2 comment2) {

		boolean isDelete = false;

		if (comment2 != null) {

			try {

				int ret = dbHelper.getComment2Dao().delete(comment2);

				if (ret == 1) {
					isDelete = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isDelete;

	}

	// delete all comment2
	public static boolean deleteAllComment2() {

		try {
			DeleteBuilder<Comment2, String> deleteBuilder = dbHelper
					.getComment2Dao().deleteBuilder();
			// Deletes every Comment2 row; true unless a SQLException is raised.
			dbHelper.getComment2Dao().delete(deleteBuilder.prepare());

		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}

		return true;

	}

	// QUERY comment2 with rid
	public static List<Comment2> getComment2sWithRid(String rid) {
		try {
			QueryBuilder<Comment2, String> queryBuilder = dbHelper
					.getComment2Dao().queryBuilder();
			// Matches the rid column, limited to one row.
			queryBuilder.where().eq("rid", rid);
			queryBuilder.limit((long) 1);
			return dbHelper.getComment2Dao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY comment2s with uid
	public static List<Comment2> getComment2sWithUserId(String userId) {
		try {
			QueryBuilder<Comment2, String> queryBuilder = dbHelper
					.getComment2Dao().queryBuilder();
			// The userId argument is matched against the uid column, with no limit and no
			// trimming.
			queryBuilder.where().eq("uid", userId);
			return dbHelper.getComment2Dao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}
	}

	// QUERY ALL comment2s
	public static List<Comment2> getComment2s() {

		try {
			QueryBuilder<Comment2, String> queryBuilder = dbHelper
					.getComment2Dao().queryBuilder();
			return dbHelper.getComment2Dao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY comment2s with id, deleting those beyond count
	public static List<Comment2> getComment2sWithSid(String sid, int count) {

		try {
			QueryBuilder<Comment2, String> queryBuilder = dbHelper
					.getComment2Dao().queryBuilder();
			// The sid argument is matched against the id column. Rows beyond count are then
			// deleted from the end of the result, as in getCommentsWithUid.
			queryBuilder.where().eq("id", sid);

			List<Comment2> list = dbHelper.getComment2Dao().query(
					queryBuilder.prepare());

			if (null != list && list.size() > count) {

				while (list.size() > count) {
					deleteComment2(list.get(list.size() - 1));
					list.remove(list.size() - 1);
				}
			}
			return list;
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	/**
	 * insert visitor to db
	 * 
	 * @param visitor
	 *            visitor object
	 * @return boolean need be used
	 */

	public static boolean insertVisitor(UserBrief visitor) {

		boolean isInsert = false;

		if (visitor != null) {
			try {

				// Visitors are UserBrief rows stored through getPageDao, the DAO every visitor
				// method here uses. No existing rows are removed first.
				int flag = dbHelper.getPageDao().create(visitor);

				if (flag == 1) {
					isInsert = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isInsert;

	}

	// delete visitor
	public static boolean deleteVisitor(UserBrief visitor) {

		boolean isDelete = false;

		if (visitor != null) {

			try {

				int ret = dbHelper.getPageDao().delete(visitor);

				if (ret == 1) {
					isDelete = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isDelete;

	}

	// delete all visitor
	public static boolean deleteAllVisitor() {

		try {
			DeleteBuilder<UserBrief, String> deleteBuilder = dbHelper
					.getPageDao().deleteBuilder();
			dbHelper.getPageDao().delete(deleteBuilder.prepare());

		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}

		return true;

	}

	// QUERY visitors with sid, deleting those beyond count
	public static List<UserBrief> getVisitorsWithSid(String sid, int count) {

		try {
			QueryBuilder<UserBrief, String> queryBuilder = dbHelper
					.getPageDao().queryBuilder();
			queryBuilder.where().eq("sid", sid);

			List<UserBrief> list = dbHelper.getPageDao().query(
					queryBuilder.prepare());

			// Rows past count, taken from the end of the query order, are deleted one by one and
			// removed from the list. For example, 4 visitors and count 1 deletes indexes 3, 2 and
			// 1.
			if (null != list && list.size() > count) {

				while (list.size() > count) {
					deleteVisitor(list.get(list.size() - 1));
					list.remove(list.size() - 1);
				}
			}
			return list;
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// 根据用户id查询评论
	public static List<Comment2> getComment2sWithUid(String uid, int count) {

		try {
			QueryBuilder<Comment2, String> queryBuilder = dbHelper
					.getComment2Dao().queryBuilder();
			// Unlike getComment2sWithUserId, this variant also trims: matching rows beyond count
			// are deleted from both the table and the list, starting at the end.
			queryBuilder.where().eq("uid", uid);

			List<Comment2> list = dbHelper.getComment2Dao().query(
					queryBuilder.prepare());

			if (null != list && list.size() > count) {

				while (list.size() > count) {
					deleteComment2(list.get(list.size() - 1));
					list.remove(list.size() - 1);
				}
			}

			return list;

		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	/**
	 * insert product to db
	 * 
	 * @param product
	 *            product object
	 * @return boolean need be used
	 */

	// insert product
	public static boolean insertProduct(Product product) {

		boolean isInsert = false;

		if (product != null) {
			try {

				// Written with no lookup of existing rows; true only when create reports one row.
				int flag = dbHelper.getProductDao().create(product);

				if (flag == 1) {
					isInsert = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isInsert;

	}

	// update product

	public static boolean updateProduct(Product product) {

		boolean isUpdate = false;

		if (product != null) {

			try {

				// Matches by the product's id; a product that is not stored gives false.
				int ret = dbHelper.getProductDao().update(product);

				if (ret == 1) {
					isUpdate = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isUpdate;

	}

	// delete product
	public static boolean deleteProduct(Product product) {

		boolean isDelete = false;

		if (product != null) {

			try {

				int ret = dbHelper.getProductDao().delete(product);

				if (ret == 1) {
					isDelete = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isDelete;

	}

	// delete all product
	public static boolean deleteAllProduct() {

		try {
			DeleteBuilder<Product, String> deleteBuilder = dbHelper
					.getProductDao().deleteBuilder();
			dbHelper.getProductDao().delete(deleteBuilder.prepare());

		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}

		return true;

	}

	// QUERY products with sid
	public static List<Product> getProductsWithSid(String sid) {

		try {
			QueryBuilder<Product, String> queryBuilder = dbHelper
					.getProductDao().queryBuilder();
			// Every product with this sid, unordered and unlimited.
			queryBuilder.where().eq("sid", sid);
			return dbHelper.getProductDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY products with sid and brand_id
	public static List<Product> getProductsWithSidAndBrandId(String sid,
			String brand_id) {

		try {
			QueryBuilder<Product, String> queryBuilder = dbHelper
					.getProductDao().queryBuilder();
			// Both sid and brand_id must match; no limit.
			queryBuilder.where().eq("sid", sid).and()
					.eq("brand_id", brand_id);
			return dbHelper.getProductDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY product with id
	public static List<Product> getProductsWithId(String id) {

		try {
			QueryBuilder<Product, String> queryBuilder = dbHelper
					.getProductDao().queryBuilder();
			// Filters on id with limit 1, giving zero or one product.
			queryBuilder.where().eq("id", id);
			queryBuilder.limit((long) 1);
			return dbHelper.getProductDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	// QUERY ALL products
	public static List<Product> getProducts() {

		try {
			QueryBuilder<Product, String> queryBuilder = dbHelper
					.getProductDao().queryBuilder();
			return dbHelper.getProductDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	/**
	 * insert Adv to db
	 * 
	 * @param adv
	 *            adv object
	 * @return boolean need be used
	 */

	// insert adv
	public static boolean insertAdv(Adv adv) {

		boolean isInsert = false;

		if (adv != null) {
			try {

				// Adv rows go through getAdvDao; no existing rows are removed first.
				int flag = dbHelper.getAdvDao().create(adv);

				if (flag == 1) {
					isInsert = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isInsert;

	}

	/**
	 * True only when update changed exactly one row; a null adv returns false without touching the
	 * database.
	 */
	public static boolean updateAdv(Adv adv) {
		boolean isSuccess = false;

		if (adv != null) {

			try {

				int flag = dbHelper.getAdvDao().update(adv);

				if (flag == 1) {
					isSuccess = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isSuccess;

	}

	/**
	 * Removes by the adv's id; deleteAdvsWithTypeAndcatId calls it per matching row and ignores
	 * the result.
	 */
	public static boolean deleteAdv(Adv adv) {

		boolean isDelete = false;

		if (adv != null) {

			try {

				int flag = dbHelper.getAdvDao().delete(adv);

				if (flag == 1) {
					isDelete = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isDelete;

	}

	public static boolean deleteAllAdv() {
		try {
			DeleteBuilder<Adv, String> deleteBuilder = dbHelper.getAdvDao()
					.deleteBuilder();
			dbHelper.getAdvDao().delete(deleteBuilder.prepare());

		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}

		return true;
	}

	/**
	 * Deletes each ad whose img_type and img_catid match, one row at a time through deleteAdv.
	 * Nothing is returned: a failed lookup (null list) deletes nothing, and individual delete
	 * results are ignored. The lookup and each delete run their own release.
	 */
	public static void deleteAdvsWithTypeAndcatId(String type, String catid) {

		List<Adv> list = getAdvsWithTypeAndcatId(type, catid);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				deleteAdv(list.get(i));
			}
		}

	}

	public static List<Adv> getAdvs() {

		try {
			QueryBuilder<Adv, String> queryBuilder = dbHelper.getAdvDao()
					.queryBuilder();
			return dbHelper.getAdvDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	/**
	 * type is matched against img_type and catId against img_catid; both must match.
	 */
	public static List<Adv> getAdvsWithTypeAndcatId(String type, String catId) {
		try {
			QueryBuilder<Adv, String> queryBuilder = dbHelper.getAdvDao()
					.queryBuilder();
			queryBuilder.where().eq("img_type", type).and()
					.eq("img_catid", catId);
			return dbHelper.getAdvDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}
	}

	/**
	 * insert brand to db
	 * 
	 * @param brand
	 *            brand object
	 * @return boolean need be used
	 */
	public static boolean insertBrand(Brand brand) {

		boolean isInsert = false;

		if (brand != null) {

			try {

				// Brand rows go through getBrandDao; no existing rows are removed first.
				int flag = dbHelper.getBrandDao().create(brand);

				if (flag == 1) {
					isInsert = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isInsert;

	}

	// update brand

	public static boolean updateBrand(Brand brand) {

		boolean isUpdate = false;

		if (brand != null) {

			try {

				int ret = dbHelper.getBrandDao().update(brand);

				if (ret == 1) {
					isUpdate = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}
		}

		return isUpdate;

	}

	// delete brand
	public static boolean deleteBrand(Brand brand) {

		boolean isDelete = false;

		if (brand != null) {

			try {

				int ret = dbHelper.getBrandDao().delete(brand);

				if (ret == 1) {
					isDelete = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}
		}

		return isDelete;

	}

	// delete all brands
	public static boolean deleteAllBrand() {

		try {
			DeleteBuilder<Brand, String> deleteBuilder = dbHelper.getBrandDao()
					.deleteBuilder();
			dbHelper.getBrandDao().delete(deleteBuilder.prepare());

		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}

		return true;

	}

	// QUERY ALL brands ordered by pinyin
	public static List<Brand> getBrands() {

		try {
			QueryBuilder<Brand, String> queryBuilder = dbHelper.getBrandDao()
					.queryBuilder();
			// orderBy with true sorts ascending by the pinyin column.
			queryBuilder.orderBy("pinyin", true);
			return dbHelper.getBrandDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	public static List<Brand> getBrands(int count) {

		try {
			QueryBuilder<Brand, String> queryBuilder = dbHelper.getBrandDao()
					.queryBuilder();
			// Sorted by pinyin ascending, then capped at count rows, so this returns the first
			// count brands in pinyin order.
			queryBuilder.orderBy("pinyin", true).limit(count);
			return dbHelper.getBrandDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	public static List<Brand> getBrandsWithBrand_id(String brand_id) {

		try {
			QueryBuilder<Brand, String> queryBuilder = dbHelper.getBrandDao()
					.queryBuilder();
			// brand_id filter with pinyin ordering and no limit, so every row with this brand_id
			// is returned.
			queryBuilder.where().eq("brand_id", brand_id);
			queryBuilder.orderBy("pinyin", true);
			return dbHelper.getBrandDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	public static List<Brand> getBrandsByName(String name) {

		try {
			QueryBuilder<Brand, String> queryBuilder = dbHelper.getBrandDao()
					.queryBuilder();
			// Substring LIKE on brand_name, wrapped in % the same way as the other name searches.
			// groupBy brand_name then gives one result row per distinct name, so two rows named
			// "abc" come back as one.
			queryBuilder.where()
					.like("brand_name", "%" + name + "%");
			queryBuilder.groupBy("brand_name");
			return dbHelper.getBrandDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	public static List<Brand> getHotBrands() {

		try {
			QueryBuilder<Brand, String> queryBuilder = dbHelper.getBrandDao()
					.queryBuilder();
			// Only rows whose is_hot equals "1", sorted by pinyin ascending.
			queryBuilder.where().eq("is_hot", "1");
			queryBuilder.orderBy("pinyin", true);
			return dbHelper.getBrandDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}

	}

	/**
	 * 插入用户操作信息(cookie)
	 * 
	 * @param myCookie
	 * @return
	 */
	// insert myCookie, replacing cookies with the same name
	public static boolean insertMyCookie(MyCookie myCookie) {

		boolean flag = false;
		if (myCookie != null) {
			try {
				// Every stored cookie with the same name is deleted first, so after a successful
				// insert the name maps to this single row. The null check sits in the loop
				// condition, so a failed lookup skips deletion and still goes on to create.
				List<MyCookie> list = getMyCookiesWithName(myCookie.getName());

				for (int i = 0; null != list && i < list.size(); i++) {
					MyCookie cookie = list.get(i);
					deleteMyCookie(cookie);
				}
				int flagInsert = dbHelper.getMyCookieDao().create(myCookie);
				if (flagInsert == 1) {
					flag = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}
		}
		return flag;
	}

	/**
	 * 更新
	 * 
	 * @param myCookie
	 * @return
	 */
	public static boolean updateMyCookie(MyCookie myCookie) {
		boolean flag = false;
		if (myCookie != null) {
			try {
				// Matches by the cookie's id; true only when exactly one row changed.
				int flagInsert = dbHelper.getMyCookieDao().update(myCookie);
				if (flagInsert == 1) {
					flag = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}
		}
		return flag;

	}

	/**
	 * 删除
	 * 
	 * @param myCookie
	 * @return
	 */
	public static boolean deleteMyCookie(MyCookie myCookie) {
		boolean flag = false;
		if (myCookie != null) {
			try {
				// Removes by the cookie's id; insertMyCookie calls this for each cookie sharing
				// the name.
				int ret = dbHelper.getMyCookieDao().delete(myCookie);
				if (ret == 1) {
					flag = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();

			}
		}

		return flag;
	}

	/**
	 * 删除
	 * 
	 * @return
	 */
	public static boolean deleteAllMyCookie() {
		try {
			DeleteBuilder<MyCookie, String> deleteBuilder = dbHelper
					.getMyCookieDao().deleteBuilder();
			dbHelper.getMyCookieDao().delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}
		return true;
	}

	/**
	 * 通过name查询本地cookie
	 */
	public static List<MyCookie> getMyCookiesWithName(String name) {
		try {
			QueryBuilder<MyCookie, String> queryBuilder = dbHelper
					.getMyCookieDao().queryBuilder();
			// Exact match on the name column, with no limit.
			queryBuilder.where().eq("name", name);
			return dbHelper.getMyCookieDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}
	}

	/**
	 * 获取全部cookie
	 * 
	 * @return
	 */
	public static List<MyCookie> getMyCookies() {
		try {
			QueryBuilder<MyCookie, String> queryBuilder = dbHelper
					.getMyCookieDao().queryBuilder();
			return dbHelper.getMyCookieDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}
	}

	/**
	 * insert Requirement requirement to db
	 * 
	 * @param requirement
	 *            requirement object
	 * @return boolean need be used
	 */
	public static boolean insertRequirement(Requirement requirement) {
		boolean isInsert = false;
		if (requirement != null) {
			try {

				// Requirement rows go through getNoticeDao, and every Requirement method here uses
				// it. On failure, the message is logged at info level under the tag "LogicControl"
				// and the stack trace is printed before false is returned.
				int flag = dbHelper.getNoticeDao().create(requirement);

				if (flag == 1) {
					isInsert = true;
				}
			} catch (SQLException e) {

				Log.i("LogicControl", "there is exception exist..."
						+ e.toString());
				e.printStackTrace();
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isInsert;

	}

	/**
	 * update requirement
	 * 
	 * @param requirement
	 * @return
	 */
	public static boolean updateRequirement(Requirement requirement) {
		boolean isUpdate = false;

		if (requirement != null) {

			try {

				// On SQLException the catch only logs and does not return, so isUpdate stays false
				// and is returned after release.
				int ret = dbHelper.getNoticeDao().update(requirement);

				if (ret == 1) {
					isUpdate = true;
				}
			} catch (SQLException e) {

				Log.i("LogicControl", "there is exception exist..."
						+ e.toString());

			} finally {
				DatabaseOpenHelper.release();
			}
		}

		return isUpdate;

	}

	/**
	 * delete requirement
	 * 
	 * @param requirement
	 * @return
	 */
	public static boolean deleteRequirement(Requirement requirement) {
		boolean isDelete = false;

		if (requirement != null) {

			try {

				// As in updateRequirement, a SQLException is logged and the method falls through
				// with isDelete still false.
				int ret = dbHelper.getNoticeDao().delete(requirement);

				if (ret == 1) {
					isDelete = true;
				}
			} catch (SQLException e) {

				Log.i("LogicControl", "there is exception exist..."
						+ e.toString());

			} finally {
				DatabaseOpenHelper.release();
			}
		}

		return isDelete;

	}

	/**
	 * get All requirement
	 * 
	 * @return List requirement isEmpty not null
	 */
	public static List<Requirement> getRequirement() {
		// Starts as an empty list, so a SQLException returns an empty list; on success it is
		// replaced by the query result.
		List<Requirement> requirementList = new ArrayList<Requirement>();
		try {
			QueryBuilder<Requirement, String> queryBuilder = dbHelper
					.getNoticeDao().queryBuilder();
			// false in orderBy means descending, so rows with the largest date value come first.
			queryBuilder.orderBy("date", false);
			requirementList = dbHelper.getNoticeDao().query(
					queryBuilder.prepare());

		} catch (SQLException e) {
			return requirementList;
		} finally {
			DatabaseOpenHelper.release();
		}

		return requirementList;

	}

	/**
	 * delete All requirement
	 * 
	 * @return boolean need be used
	 */
	public static boolean deleteAllRequirement() {

		try {
			DeleteBuilder<Requirement, String> deleteBuilder = dbHelper
					.getNoticeDao().deleteBuilder();
			// Deletes every Requirement row; true unless a SQLException is raised.
			dbHelper.getNoticeDao().delete(deleteBuilder.prepare());

		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}
		return true;
	}

	// 添加新分类数据
	public static boolean insertCategoryNew(CategoryNew category) {
		boolean isInsert = false;

		if (category != null) {

			try {
				// Only the presence of some stored row is checked here. The delete below is keyed
				// on the stored row that was found.
				CategoryNew categoryNew = getCategoryNew();
				if (categoryNew != null) {
					deleteCategoryNew(categoryNew);
				}

				// The new row is written after the old one is removed, so a successful call leaves
				// one row in the table if it held at most one before.
				int ret = dbHelper.getCategoryNewDao().create(category);

				if (ret == 1) {
					isInsert = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return isInsert;

	}

	/**
	 * queryForFirst returns the first row of the unfiltered query, or null when the table is
	 * empty. On SQLException the message goes to ErrorLogger.writeErrorLog and null is also
	 * returned, so callers cannot tell an empty table from a failure.
	 */
	public static CategoryNew getCategoryNew() {
		CategoryNew categoryNew = null;
		try {
			QueryBuilder<CategoryNew, String> queryBuilder = dbHelper
					.getCategoryNewDao().queryBuilder();
			categoryNew = dbHelper.getCategoryNewDao().queryForFirst(
					queryBuilder.prepare());
			return categoryNew;
		} catch (SQLException e) {
			ErrorLogger.writeErrorLog(e.getMessage());

		} finally {
			DatabaseOpenHelper.release();
		}
		return null;
	}

	/**
	 * Removes by the entity's id; insertCategoryNew uses it to clear the row found by
	 * getCategoryNew.
	 */
	public static boolean deleteCategoryNew(CategoryNew category) {
		boolean isDelete = false;

		if (category != null) {
			try {
				int ret = dbHelper.getCategoryNewDao().delete(category);
				if (ret == 1) {
					isDelete = true;
				}
			} catch (SQLException e) {
				return false;
			} finally {
				DatabaseOpenHelper.release();
			}
		}

		return isDelete;

	}

	public static boolean deleteAllCategoryNew() {
		try {
			DeleteBuilder<CategoryNew, String> deleteBuilder = dbHelper
					.getCategoryNewDao().deleteBuilder();
			// Deletes every CategoryNew row; true unless a SQLException is raised.
			dbHelper.getCategoryNewDao().delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}

		return true;

	}

	/*
	 * new table user type 用户类型
	 */

	/**
	 * 添加一个类型
	 * 
	 * @param userType
	 * @return
	 */
	public static boolean insertUserType(UserType userType) {
		boolean flag = false;
		if (userType != null) {
			try {
				// The comparison with 1 sets the flag directly; on SQLException the stack trace is
				// printed and the flag keeps its false value.
				flag = dbHelper.getUserTypeDao().create(userType) == 1;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DatabaseOpenHelper.release();
			}

		}

		return flag;
	}

	/**
	 * queryForAll returns every UserType row; null is returned only after a SQLException, whose
	 * stack trace is printed.
	 */
	public static List<UserType> queryAllUserType() {
		try {
			return dbHelper.getUserTypeDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DatabaseOpenHelper.release();
		}
		return null;
	}

	public static boolean deleteAllUserType() {
		try {
			// Deletes every UserType row; on SQLException it prints the trace and returns false.
			DeleteBuilder<UserType, String> deleteBuilder = dbHelper.getUserTypeDao().deleteBuilder();
			dbHelper.getUserTypeDao().delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}
		return true;
	}
	
	/**
	 * insert user2 and its auth brands to db
	 * 
	 * @param user
	 *            user2 object
	 * @return boolean need be used
	 */
	public static boolean insertUser2(User2 user) {
		boolean flag = false;
		if (user != null) {
			try {

				// The user row is created first, and only then are its brands written, each with
				// setUser pointing back at this user object. If create throws, the catch skips the
				// brand loop entirely.
				int ret = dbHelper.getUser2Dao().create(user);
				Collection<AuthBrand> list = user.getBrands();
				if (list != null && list.size() > 0) {
					// Null entries are skipped. insertAuthBrand's result is ignored, so a failed
					// brand insert neither stops the loop nor changes the return value.
					for (AuthBrand authBrand : list) {
						if (null != authBrand) {
							authBrand.setUser(user);
							insertAuthBrand(authBrand);
						}
					}
				}
				// flag depends only on ret and is set after the brand loop, so a create that
				// returns 0 without throwing still triggers the brand inserts but yields false.
				flag = ret == 1;
			} catch (SQLException e) {
				Log.e(TAG + "insertUser2", "插入用户发生异常:\t" + e.getMessage());
				e.printStackTrace();
			} finally {
				DatabaseOpenHelper.release();
			}

		}
		return flag;
	}

	/**
	 * The catch is empty, so a SQLException is swallowed without logging and false is returned.
	 */
	public static boolean updateUser2(User2 user) {
		boolean flag = false;
		if (user != null) {
			try {
				int ret = dbHelper.getUser2Dao().update(user);
				flag = ret == 1;
			} catch (SQLException e) {
			} finally {
				DatabaseOpenHelper.release();
			}
		}
		return flag;
	}
	
	/**
	 * 查询User2资料
	 * 
	 * @param uid
	 * @return
	 */
	public static List<User2> getUser2sWithId(String uid) {
		try {
			QueryBuilder<User2, String> queryBuilder = dbHelper.getUser2Dao()
					.queryBuilder();
			// Filters on uid with limit 1. On SQLException the message is logged, the stack trace
			// printed, and null returned after release.
			queryBuilder.where().eq("uid", uid);
			queryBuilder.limit((long) 1);
			return dbHelper.getUser2Dao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			Log.e("LogicControl-->getUser2sWithId:", "获取本地数据库保存的信息出现错误," + "错误信息"
					+ e.getMessage());
			e.printStackTrace();
		} finally {
			DatabaseOpenHelper.release();
		}
		return null;
	}
	
	/**
	 * 插入关联对象
	 * 
	 * @param ab
	 *            auth brand object
	 * @return boolean need be used
	 */
	public static boolean insertAuthBrand(AuthBrand ab) {

		boolean flag = false;
		if (ab != null) {

			try {
				// The Log.i line reports whether create wrote exactly one row, e.g.
				// "insertAuthBrand = true". On SQLException the message is logged under TAG +
				// "insertAuthBrand" and false is returned.
				int ret = dbHelper.getAuthBrandDao().create(ab);
				Log.i(TAG, "insertAuthBrand = " + (ret == 1));
				flag = ret == 1;
			} catch (SQLException e) {
				Log.e(TAG + "insertAuthBrand", "插入用户发生异常:\t" + e.getMessage());
				e.printStackTrace();
			} finally {
				DatabaseOpenHelper.release();
			}
		}

		return flag;
	}
	
}
