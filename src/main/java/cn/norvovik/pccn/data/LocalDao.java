/*
 * Static methods that store, look up and remove local records (albums, the login record, shops,
 * notices, user types, pages and user profiles) through the DAOs of the helper inherited from
 * SchemaMigrator. Each public method makes one ORMLite call or a short chain of them. An
 * SQLException becomes a false or null result rather than being thrown, and every try block ends
 * by calling DatabaseOpenHelper.release. Some methods chain into private ones here: addShop looks
 * up and deletes shops with the same name before it inserts. The first call to any method runs
 * SchemaMigrator's static setup, because a superclass is initialised before its subclass.
 */
package cn.norvovik.pccn.data;

import android.util.Log;

import cn.norvovik.pccn.db.DatabaseOpenHelper;
import cn.norvovik.pccn.util.ErrorLogger;
import cn.norvovik.pccn.modle.Album;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.modle.NewCategory;
import cn.norvovik.pccn.modle.Cookie2;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.modle.UserProfile;
import cn.norvovik.pccn.modle.UserBrief;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地操作类
 */
public class LocalDao extends SchemaMigrator{

	private static final String tag = LocalDao.class.getName();

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private LocalDao() {

	}

	/**
	 * Returns true only when create reports exactly one inserted row; a null album skips the
	 * database entirely, and a failed insert is swallowed, giving false.
	 */
	public static boolean addAlbum(Album album) {
		boolean flag = false;
		if (album != null) {
			try {
				if (1 == helper.getAlbumDao().create(album)) {
					flag = true;
				}
			} catch (SQLException e) {
			} finally {
				DatabaseOpenHelper.release();
			}
		}
		return flag;
	}

	/**
	 * Returns every album whose sid column equals sid, possibly an empty list, or null if the
	 * query throws.
	 */
	public static List<Album> findAllAlbumsBySid(String sid) {
		try {
			QueryBuilder<Album, String> qb = helper.getAlbumDao().queryBuilder();
			qb.where().eq("sid", sid);
			return helper.getAlbumDao().query(qb.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}
	}

	/**
	 * Same filter as findAllAlbumsBySid, but limit 1 caps the result: with three matching albums
	 * the list holds just one, and which one is up to the database's row order.
	 */
	public static List<Album> findAlbumsBySid(String sid) {
		try {
			QueryBuilder<Album, String> qb = helper.getAlbumDao().queryBuilder();
			qb.where().eq("sid", sid);
			qb.limit((long) 1);
			return helper.getAlbumDao().query(qb.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}
	}

	/**
	 * Deletes the row that has this album's id; true only when exactly one row went away.
	 */
	public static boolean deleteAlbum(Album album) {
		boolean flag = false;
		if (album != null) {
			try {
				if (1 == helper.getAlbumDao().delete(album)) {
					flag = true;
				}
			} catch (SQLException e) {
			} finally {
				DatabaseOpenHelper.release();
			}
		}
		return flag;
	}

	/**
	 * Keeps the login table at one row by clearing before inserting; true only when create inserts
	 * exactly one row.
	 */
	public static boolean saveLogin(NewCategory login) {
		boolean flag = false;
		try {
			// getLogin opens and releases its own query; a non-null result means some row exists,
			// and deleteLogin then removes the stored row with the same id as the login passed in.
			if (getLogin() != null) {
				deleteLogin(login);
			}
			if (1 == helper.getLoginDao().create(login)) {
				flag = true;
			}
		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}
		return flag;
	}

	/**
	 * Returns the first row the database yields, with no ordering, or null when the table is empty
	 * or the query fails; failures are written through ErrorLogger.
	 */
	public static NewCategory getLogin() {
		try {
			QueryBuilder<NewCategory, String> qb = helper.getLoginDao().queryBuilder();
			return helper.getLoginDao().queryForFirst(qb.prepare());
		} catch (SQLException e) {
			ErrorLogger.writeErrorLog(e.getMessage());
		} finally {
			DatabaseOpenHelper.release();
		}
		// Reached only after an SQLException; a normal query returns inside the try.
		return null;
	}

	private static boolean deleteLogin(NewCategory login) {
		boolean flag = false;
		if (login != null) {
			try {
				if (1 == helper.getLoginDao().delete(login)) {
					flag = true;
				}
			} catch (SQLException e) {
			} finally {
				DatabaseOpenHelper.release();
			}
		}
		return flag;
	}

	/**
	 * A DeleteBuilder with no where clause deletes every row; true even when the table was already
	 * empty.
	 */
	public static boolean deleteAllLogins() {
		try {
			DeleteBuilder<NewCategory, String> db = helper.getLoginDao().deleteBuilder();
			helper.getLoginDao().delete(db.prepare());
		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}
		return true;
	}

	/**
	 * Replaces shops by name, so at most one row per name comes from this path; shop must be
	 * non-null because shop.name is read first. With two stored rows named "x", both are deleted
	 * and the new one inserted, leaving one.
	 */
	public static boolean addShop(Cookie2 shop) {
		try {
			ArrayList<Cookie2> shoplist = (ArrayList<Cookie2>) findShopsByName(shop.name);
			// If findShopsByName returned null after an error, the loop is skipped and the insert
			// still goes ahead.
			for (int i = 0; shoplist != null && i < shoplist.size(); i++) {
				deleteShop(shoplist.get(i));
			}
			return helper.getShopDao().create(shop) == 1 ? true : false;
		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}
	}

	public static boolean deleteAllShops() {
		try {
			DeleteBuilder<Cookie2, String> deleteBuilder = helper.getShopDao().deleteBuilder();
			helper.getShopDao().delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}
		return true;
	}

	/**
	 * Every shop row, or null if the query throws.
	 */
	public static List<Cookie2> getAllShops() {
		try {
			QueryBuilder<Cookie2, String> qb = helper.getShopDao().queryBuilder();
			return helper.getShopDao().query(qb.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}
	}

	/**
	 * Exact match on the name column; an empty list means no such shop, and null means the query
	 * failed.
	 */
	private static List<Cookie2> findShopsByName(String name) {
		try {
			QueryBuilder<Cookie2, String> qb = helper.getShopDao().queryBuilder();
			qb.where().eq("name", name);
			return helper.getShopDao().query(qb.prepare());
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}
	}

	private static boolean deleteShop(Cookie2 shop) {
		boolean flag = false;
		if (shop != null) {
			try {
				if (1 == helper.getShopDao().delete(shop)) {
					flag = true;
				}
			} catch (SQLException e) {
			} finally {
				DatabaseOpenHelper.release();
			}
		}
		return flag;
	}

	/**
	 * Unlike the album methods, a failed insert is logged and its stack trace printed before false
	 * is returned.
	 */
	public static boolean addNotice(final Requirement notice) {
		boolean flag = false;
		if (notice != null) {
			try {
				if (1 == helper.getNoticeDao().create(notice)) {
					flag = true;
				}
			} catch (SQLException e) {
				Log.i("LogicControl", "there is exception exist..." + e.toString());
				e.printStackTrace();
			} finally {
				DatabaseOpenHelper.release();
			}
		}
		return flag;
	}

	public static boolean deleteNotice(final Requirement notice) {
		boolean flag = false;
		if (notice != null) {
			try {
				if (1 == helper.getNoticeDao().delete(notice)) {
					flag = true;
				}
			} catch (SQLException e) {
				Log.i("LogicControl", "there is exception exist..." + e.toString());
			} finally {
				DatabaseOpenHelper.release();
			}
		}
		return flag;
	}

	public static boolean deleteAllNotices() {
		try {
			DeleteBuilder<Requirement, String> deleteBuilder = helper.getNoticeDao().deleteBuilder();
			helper.getNoticeDao().delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}
		return true;
	}

	/**
	 * True only for a single inserted row; a null userType skips the database.
	 */
	public static boolean addUserType(UserType userType) {
		boolean flag = false;
		if (null != userType) {
			try {
				if (helper.getUserTypeDao().create(userType) == 1) {
					flag = true;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DatabaseOpenHelper.release();
			}
		}
		return flag;
	}

	/**
	 * Returns null only after an exception; an empty table gives an empty list.
	 */
	public static List<UserType> getAllUserTypes() {
		try {
			return helper.getUserTypeDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DatabaseOpenHelper.release();
		}
		return null;
	}

	public static boolean deleteAllUserTypes() {
		try {
			DeleteBuilder<UserType, String> deleteBuilder = helper.getUserTypeDao().deleteBuilder();
			helper.getUserTypeDao().delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}
		return true;
	}

	public static boolean addPage(UserBrief page) {
		boolean flag = false;
		if (page != null) {
			try {
				if (1 == helper.getPageDao().create(page)) {
					flag = true;
				}
			} catch (SQLException e) {
			} finally {
				DatabaseOpenHelper.release();
			}
		}
		return flag;
	}

	/**
	 * Loads every page for sid and removes entries from the end of the list until at most max
	 * remain, deleting each one from the database. With 5 rows and max 3, the entries at indexes 4
	 * and 3 are deleted and 3 are returned. Which rows survive depends on the order the query
	 * yields, since no ordering is set.
	 */
	public static List<UserBrief> trimPages(String sid, int max) {
		List<UserBrief> allList = null;
		try {
			QueryBuilder<UserBrief, String> qb = helper.getPageDao().queryBuilder();
			qb.where().eq("sid", sid);
			allList = helper.getPageDao().query(qb.prepare());
			if (allList != null && allList.size() > max) {
				while (allList.size() > max) {
					// The list entry is dropped on the next line whatever deletePage returns, so
					// the returned list always ends up at most max long.
					deletePage(allList.get(allList.size() - 1));
					allList.remove(allList.size() - 1);
				}
			}
			return allList;
		} catch (SQLException e) {
			return null;
		} finally {
			DatabaseOpenHelper.release();
		}
	}

	public static boolean deleteAllPages() {
		try {
			DeleteBuilder<UserBrief, String> deleteBuilder = helper.getPageDao().deleteBuilder();
			helper.getPageDao().delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			return false;
		} finally {
			DatabaseOpenHelper.release();
		}
		return true;
	}

	private static boolean deletePage(UserBrief page) {
		boolean flag = false;
		if (page != null) {
			try {
				if (1 == helper.getPageDao().delete(page)) {
					flag = true;
				}
			} catch (SQLException e) {
			} finally {
				DatabaseOpenHelper.release();
			}
		}
		return flag;
	}

	/**
	 * Matches the user_id column and caps the result at one element; null means the lookup failed,
	 * and the error is logged.
	 */
	public static List<UserProfile> findUserById(String userId) {
		try {
			QueryBuilder<UserProfile, String> qb = helper.getUserInfoDao().queryBuilder();
			qb.where().eq("user_id", userId);
			qb.limit((long) 1);
			return helper.getUserInfoDao().query(qb.prepare());
		} catch (SQLException e) {
			Log.e("LogicControl-->getUserWithId:", "获取本地数据库保存的信息出现错误,错误信息" + e.getMessage());
			e.printStackTrace();
		} finally {
			DatabaseOpenHelper.release();
		}
		return null;
	}




}
