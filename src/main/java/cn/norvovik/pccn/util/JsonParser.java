/*
 * Converts JSON text and org.json objects from the server into the app's model objects: users,
 * comments, addresses, messages, categories, regions, stores, products, replies, archives,
 * pictures and brands. Public entry points parse a string or array and hand each element to a
 * private per-item builder, which copies fields one by one with optString/optInt. Nested data is
 * often re-read as text, so a builder can call back into a list parser, as brands into products or
 * categories into their own subtrees. Malformed input is handled per method: most print the
 * exception and return null, some return a partial or empty list, and parseCities and parseStore
 * let the failure propagate.
 */
package cn.norvovik.pccn.util;

import android.util.Log;

import cn.norvovik.pccn.modle.ApplyUser;
import cn.norvovik.pccn.modle.Area;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.modle.OrderAddress;
import cn.norvovik.pccn.modle.PersonalComment;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.modle.Province;
import cn.norvovik.pccn.modle.RequirementComment;
import cn.norvovik.pccn.modle.Store2;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.modle.UserDetail;
import cn.norvovik.pccn.modle.UserMsg;
import cn.norvovik.pccn.modle.UserParcelable;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.person.modle.ItArchives;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static parse methods; nothing is cached or shared between calls, so each
 * method can be called from any thread without setup.
 */
public final class JsonParser {

	/**
	 * 解析用户信息
	 * 
	 * @param json
	 * @return
	 */
	public static UserDetail parseUser(JSONObject json) {
		UserDetail user = new UserDetail();

		user.uid = json.optString("uid"); // uid
		user.username = json.optString("username"); // username
		user.realName = json.optString("realname"); // realname
		user.avatarUrl = json.optString("icon"); // icon
		user.mobile = json.optString("mobile"); // mobile
		user.reviewCount = json.optString("reviews"); // reviews
		user.followCount = json.optString("follow"); // follow
		user.fansCount = json.optString("fans"); // fans
		user.gender = json.optString("gender"); // gender
		user.memberAddress = json.optString("member_address"); // member_address
		user.signature = json.optString("signature"); // signature
		user.pageViews = json.optString("pageviews"); // pageviews
		user.categoryId = json.optString("catid"); // catid
		user.categoryName = json.optString("cat_name"); // cat_name

		// Brands are only assigned when "brands" holds an array; otherwise user.brands keeps
		// whatever default UserDetail gives it.
		JSONArray jsonArray = json.optJSONArray("brands");
		if (jsonArray != null) {
			user.brands = parseAuthBrands(jsonArray);
		}

		user.companyName = json.optString("company_name");// company_name
		user.subname = json.optString("subname");// subname
		user.type = json.optString("c_type");// c_type
		user.typeText = json.optString("str_c_type");
		user.address = json.optString("address");
		user.likesFlag = json.optString("likes_flag"); // 是否已经喜欢店铺
		user.likesStep = json.optString("likes_step");
		user.followFlag = json.optString("follow_flag"); // 是否已经关注了这个人
		user.stepNum = json.optString("step_num"); // 踩的数量
		user.likesNum = json.optString("likes_num"); // 顶的数量
		user.jobId = json.optString("job_id"); // job_id
		user.jobName = json.optString("job_name"); // job_name
		
		// The server's "grade" value is stored in the bio field, the same mapping parseStoreItem
		// uses for its staff users.
		user.bio = json.optString("grade");//等级
		return user;
	}

	/**
	 * 解析个人评论列表
	 * 
	 * @param arg
	 * @return
	 */
	public static List<PersonalComment> parseComments(String arg) {
		JSONArray array;
		try {
			array = new JSONArray(arg);
			List<PersonalComment> items = new ArrayList<PersonalComment>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				PersonalComment comment = new PersonalComment();
				comment.commentId = json.optString("rid"); // rid
				comment.uid = json.optString("uid"); // uid
				comment.time = json.optString("posttime"); // timestamp
				comment.companyName = json.optString("name"); // name
				comment.content = json.optString("content"); // content
				comment.replyNum = json.optString("responds"); // responds

				// Parse the pictures
				comment.pictures = parsePictures(json.optJSONArray("pictures"));
				items.add(comment);
			}
			return items;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same pattern as parseComments for applicant records: one ApplyUser per array element, null
	 * on any JSON error, and absent keys read as empty strings.
	 */
	public static List<ApplyUser> parseUserInfos(String arg) {
		JSONArray array;
		try {
			array = new JSONArray(arg);
			List<ApplyUser> items = new ArrayList<ApplyUser>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				ApplyUser user = new ApplyUser();
				user.uid = json.optString("uid");
				user.userId = json.optString("userid");
				user.name = json.optString("username");
				user.realName = json.optString("realname");
				user.avatarUrl = json.optString("icon");
				user.lastTime = json.optString("lasttime");
				user.email = json.optString("email");
				user.mobile = json.optString("mobile");
				user.address = json.optString("address");
				user.storeId = json.optString("sid");
				items.add(user);
			}
			return items;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析用户类型
	 * 
	 * @param arg
	 * @return
	 */
	public static ArrayList<UserType> parseUserTypes(String arg) {
		JSONArray array;
		try {
			array = new JSONArray(arg);
			ArrayList<UserType> items = new ArrayList<UserType>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				UserType type = new UserType();
				type.id = json.optString("typeid");
				type.name = json.optString("typename");
				items.add(type);
			}
			return items;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析订单地址
	 * 
	 * @param arg
	 * @return
	 */
	public static List<OrderAddress> parseOrderAddresses(String arg) {
		JSONArray array;
		try {
			array = new JSONArray(arg);
			List<OrderAddress> items = new ArrayList<OrderAddress>();
			for (int i = 0; i < array.length(); i++) {
				items.add(parseOrderAddress(array.optString(i)));
			}
			return items;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析订单地址
	 * 
	 * @param arg
	 * @return
	 */
	public static OrderAddress parseOrderAddress(String arg) {
		try {
			JSONObject json = new JSONObject(arg);

			String id = json.optString("id");
			String uid = json.optString("uid");
			String name = json.optString("name");
			String address = json.optString("address");
			String phone = json.optString("mobile");
			String company = json.optString("company");
			String tel = json.optString("telephone");
			String status = json.optString("status");

			OrderAddress oa = new OrderAddress();
			oa.uid = uid;
			oa.addressId = id;
			oa.name = name;
			oa.address = address;
			oa.mobile = phone;
			oa.company = company;
			oa.telephone = tel;
			oa.status = status;
			// Only a status of exactly "1" marks the address as selected; "0", an empty string or
			// any other value leaves it unselected.
			if (status.equals("1")) {
				oa.selected = true;
			} else {
				oa.selected = false;
			}

			return oa;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;

		}
	}

	/**
	 * 解析用户消息列表
	 * 
	 * @param arg
	 * @return
	 */
	public static List<UserMsg> parseUserMsgs(String arg) {
		JSONArray array;
		try {
			array = new JSONArray(arg);
			List<UserMsg> items = new ArrayList<UserMsg>();
			for (int i = 0; i < array.length(); i++) {
				items.add(parseUserMsg(array.optString(i)));
			}
			return items;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析用户消息
	 * 
	 * @param json
	 * @return
	 */
	private static UserMsg parseUserMsg(String json) {
		try {
			JSONObject o = new JSONObject(json);
			UserMsg u = new UserMsg();

			u.userName = o.optString("username");
			String posttime = o.optString("posttime");
			// posttime is in seconds and is widened to milliseconds for Date, e.g. 86400 becomes
			// 86400000, one day after the epoch. An empty or non-numeric posttime leaves time
			// empty; the message is still returned.
			try {
				long time = Long.parseLong(posttime);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
						Locale.CHINA);
				String date = sdf.format(new Date(time * 1000));
				System.out.println(date);
				u.time = date;
			} catch (NumberFormatException e) {
				u.time = "";
			}
			u.content = o.optString("content");
			u.icon = o.optString("icon");

			return u;

		} catch (JSONException e) {

			return null;
		}
	}

	/**
	 * 解析顶级类目[一级类目]
	 * 
	 * @param jsonStr
	 * @return List<Category> 顶级类目列表
	 */
	public static List<Category> parseTopCategories(String jsonStr) {
		List<Category> categories = new ArrayList<Category>(0);

		JSONObject json;
		try {
			json = new JSONObject(jsonStr);
			// getJSONArray throws when "categories" is missing or not an array, which lands in the
			// catch and yields an empty list.
			JSONArray categoryArray = json.getJSONArray("categories");

			for (int i = 0; i < categoryArray.length(); i++) {
				Category cp = new Category();
				JSONObject s = categoryArray.getJSONObject(i);

				String pid = s.optString("pid");
				if (pid.equals("0")) {
					cp.catId = s.optString("catid");
					cp.name = s.optString("name");
					cp.parentId = s.optString("pid");
					cp.listOrder = s.optString("listorder");

					categories.add(cp);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return categories;
	}

	/**
	 * 解析子类目[二级类目]
	 * 
	 * @param jsonStr
	 * @return List<Category> 子类或者分类[二级类目]
	 */
	public static List<Category> parseSubCategories(String jsonStr) {
		List<Category> categories = new ArrayList<Category>(0);

		JSONObject json;
		try {
			json = new JSONObject(jsonStr);
			JSONArray categoryArray = json.getJSONArray("categories");

			for (int i = 0; i < categoryArray.length(); i++) {
				Category cp = new Category();
				JSONObject s = categoryArray.getJSONObject(i);

				String pid = s.optString("pid"); // pid
				// pid is trimmed before the comparison, so a value such as " 0" still counts as
				// root here and is skipped.
				if (!pid.trim().equals("0")) {
					cp.parentId = pid;
					cp.catId = s.optString("catid");
					cp.name = s.optString("name");
					cp.catType = s.optString("cat_type");
					cp.imgUrl = s.optString("imgurl");
					categories.add(cp);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return categories;
	}

	/**
	 * 解析指定类型的顶级类目
	 * 
	 * @param categoryJson
	 * @param type
	 * @return List<Category> 主营类目
	 */
	public static List<Category> parseCategoriesByType(String categoryJson,
			String type) {
		List<Category> categories = new ArrayList<Category>(0);

		JSONObject json;
		try {
			json = new JSONObject(categoryJson);
			JSONArray categoryArray = json.getJSONArray("categories");

			for (int i = 0; i < categoryArray.length(); i++) {

				Category c = new Category();
				JSONObject s = categoryArray.getJSONObject(i);

				String pid = s.optString("pid"); // pid

				String ctype = s.optString("cat_type");
				if (pid.equals("0") && ctype.contains(type)) {
					c.catId = s.optString("catid");
					c.name = s.optString("name");
					c.parentId = s.optString("pid");
					c.listOrder = s.optString("listorder");
					c.catType = s.optString("cat_type");

					categories.add(c);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return categories;
	}

	/**
	 * 解析类目列表
	 * 
	 * @param categoryJson
	 * @return List<Category> 所有类目
	 */
	public static List<Category> parseCategories(String categoryJson) {
		List<Category> categories = new ArrayList<Category>(0);

		JSONObject json;
		try {
			json = new JSONObject(categoryJson);
			JSONArray categoryArray = json.getJSONArray("categories");

			for (int i = 0; i < categoryArray.length(); i++) {
				Category c = new Category();
				JSONObject s = categoryArray.getJSONObject(i);

				c.catId = s.optString("catid");
				c.name = s.optString("name");
				c.parentId = s.optString("pid");

				c.catType = s.optString("cat_type");
				c.imgUrl = s.optString("imgurl");

				categories.add(c);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return categories;
	}

	/**
	 * 递归解析类目树
	 * 
	 * @param categoryJson
	 * @return List<Category> 类目列表，解析失败时为null
	 */
	public static List<Category> parseCategoryTree(String categoryJson) {
		List<Category> categories = null;

		try {
			JSONArray o = new JSONArray(categoryJson);
			categories = new ArrayList<Category>();

			for (int i = 0; i < o.length(); i++) {
				JSONObject s = o.getJSONObject(i);
				Category c = new Category();
				c.cid = s.optString("cid"); // cid
				c.catId = s.optString("catid"); // catid
				c.name = s.optString("name"); // name
				c.parentId = s.optString("pid"); // pid
				c.listOrder = s.optString("listorder"); // listorder
				c.catType = s.optString("cat_type"); // cat_type

				// optString returns an array's JSON text, which lets the recursive call parse it;
				// a missing key gives an empty string and stops the recursion for that node.
				String sc = s.optString("sub_categories");

				Log.i("Category", "sub_categories = " + s.optString("sub_categories"));

				if (sc != null && !sc.equals("")) {
					List<Category> scs = parseCategoryTree(sc);
					// children is only set for a non-empty subtree; when the nested text fails to
					// parse, the recursive call returns null, the child list is dropped and the
					// parent is still added.
					if (scs != null && scs.size()>0) {
						c.children = scs;
					}
				}

				categories.add(c);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any error at this level discards the partial list so callers see null rather than an
			// incomplete tree.
			categories = null;
		}

		return categories;
	}

	/**
	 * 解析省份及其城市、区域列表
	 * 
	 * @param jsonStr
	 * @return List<Province> 省份列表
	 */
	public static List<Province> parseCities(String jsonStr)
			throws JSONException {
		List<Province> citylist = new ArrayList<Province>(0);

		JSONObject json = new JSONObject(jsonStr);
		int status = json.optInt("status");
		// optInt returns 0 when "status" is missing, so anything other than 200 yields an empty
		// list, never null.
		if (status == 200) {

			JSONArray cityArray = json.getJSONArray("cities");
			for (int i = 0; i < cityArray.length(); i++) {
				JSONObject s = cityArray.getJSONObject(i);
				Province p = new Province();
				p.pid = s.optString("province_id"); // province_id
				p.pname = s.optString("name"); // name

				JSONArray provinceCities = s.optJSONArray("city");
				List<City2> cities = new ArrayList<City2>(0);
				// A province without a "city" array still gets an empty city list, so p.cities is
				// never null.
				if (provinceCities != null && provinceCities.length() > 0) {
					for (int j = 0; j < provinceCities.length(); j++) {
						JSONObject o = provinceCities.getJSONObject(j);
						City2 city2 = new City2();
						// The province name is copied onto each city so a city can be shown
						// without its Province.
						city2.provinceName = s.optString("name"); // name 隶属于哪个省

						city2.id = o.optString("aid");
						city2.name = o.optString("name");
						city2.domain = o.optString("domain");

						List<Area> areas = new ArrayList<Area>(0);
						JSONArray areaArray = o.optJSONArray("area");
						// As with cities, a missing "area" array leaves an empty list rather than
						// null.
						if (areaArray != null && areaArray.length() > 0) {
							for (int k = 0; k < areaArray.length(); k++) {
								JSONObject areaJson = areaArray.getJSONObject(k);
								Area a = new Area();
								a.areaId = areaJson.optString("aid");
								a.name = areaJson.optString("name");
								areas.add(a);
							}
						}
						city2.areas = areas;

						cities.add(city2);
					}
				}
				p.cities = cities;

				citylist.add(p);
			}
		}
		return citylist;
	}

	/**
	 * 解析店铺列表
	 * 
	 * @param stores
	 * @return List<Store2>
	 */
	public static List<Store2> parseStoreArray(
			JSONArray stores) {
		List<Store2> stList = new ArrayList<Store2>();
		for (int j = 0; j < stores.length(); j++) {
			try {
				stList.add(parseStoreItem(stores
						.getJSONObject(j)));

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}

		return stList;
	}

	/**
	 * 解析店铺
	 * 
	 * @param jsonStr
	 * @return Store2
	 */
	public static Store2 parseStoreJson(String jsonStr) {
		JSONObject json;
		try {
			json = new JSONObject(jsonStr);

			return parseStoreItem(json);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * 解析店铺详情
	 * 
	 * @param json
	 * @return StoreParcelable
	 */
	public static StoreParcelable parseStore(JSONObject json) {
		try {

			StoreParcelable sp = new StoreParcelable();

			sp.storeId = json.optString("sid");

			sp.parentId = json.optString("pid"); // pid

			sp.categoryId = json.optString("catid"); // catid

			sp.domain = json.optString("domain");
			sp.name = json.optString("name"); // name
			sp.best = json.optString("best"); // best
			sp.finer = json.optString("finer"); // finer
			// optInt with a fallback uses that fallback when the key is missing or cannot be read
			// as a number, so status is 0 in that case.
			sp.status = json.optInt("status", 0); // status

			sp.pageViews = json.optString("pageviews"); // pageviews
			sp.reviews = json.optString("reviews"); // reviews
			sp.subCategoryIds2 = json.optString("sub_catids"); // sub_catids
			sp.pictures = json.optString("pictures");
			sp.favorites = json.optString("favorites"); // favorites

			sp.thumb = json.optString("thumb"); // thumb
			sp.level = json.optString("level"); // level
			sp.qualified = json.optString("c_is_qualify"); // c_is_qualify
			sp.storeType = json.optString("c_type");
			sp.qq = json.optString("c_qq"); // c_qq
			sp.areaId = json.optString("aid");
			sp.mapLat = json.optString("map_lat"); // map_lat

			sp.mapLng = json.optString("map_lng");

			sp.address = json.optString("c_address");

			sp.contactName = json.optString("c_lianxiren"); // c_lianxiren
			sp.mobile = json.optString("c_mobile"); // c_mobile
			sp.telephone = json.optString("c_telephone"); // c_telephone
			sp.weibo = json.optString("c_weibo"); // c_weibo
			sp.website = json.optString("c_website"); // c_website

			sp.productCount = json.optString("product_count");
			sp.comment = json.optString("comment"); // comment
			sp.goodComment = json.optString("good_comment"); // good_comment
			sp.sort = json.optString("sort1"); // sort1
			sp.categoryName2 = json.optString("cat_name"); // cat_name

			sp.storeName = json.optString("c_store");
			sp.icon = json.optString("icon"); // icon

			sp.weixin = json.optString("c_weixin"); // c_weixin

			sp.content = json.optString("content"); // content

			sp.distance = json.optString("juli"); // juli
			sp.addressDetail = json.optString("address"); // address

			sp.license = json.optString("c_license"); // c_license
			JSONArray c_pic1JsonArray = json.optJSONArray("c_pic1");
			// The list is created before the null check, so pictureList is an empty list, never
			// null, when "c_pic1" is absent.
			List<ProductPicture> pictureList = new ArrayList<ProductPicture>();
			if (c_pic1JsonArray != null) {
				for (int j = 0; j < c_pic1JsonArray.length(); j++) {

					ProductPicture productPicture = new ProductPicture();
					// getJSONObject throws when an element is not an object; the exception leaves
					// the method through the catch below.
					JSONObject t = c_pic1JsonArray.getJSONObject(j);

					productPicture.url = t.optString("path");
					productPicture.pictureId = t.optString("picid");

					pictureList.add(productPicture);

				}
			}
			sp.pictureList = pictureList;

			JSONArray c_pic2JsonArray = json.optJSONArray("c_pic2");
			ArrayList<ProductPicture> thumbnailList = new ArrayList<ProductPicture>();
			if (c_pic2JsonArray != null) {
				for (int j = 0; j < c_pic2JsonArray.length(); j++) {

					ProductPicture productPicture = new ProductPicture();
					JSONObject t = c_pic2JsonArray.getJSONObject(j);

					productPicture.url = t.optString("path");
					productPicture.pictureId = t.optString("picid");

					thumbnailList.add(productPicture);

				}
			}
			sp.thumbnailList = thumbnailList;

			// Missing counts default to "0" here instead of the usual empty string, so these
			// fields read as zero in the UI.
			sp.callCount = json.optString("callcount", "0"); // callcount
			sp.likesNum = json.optString("likes_num");
			sp.mapZoom = json.optString("sort2", "0");
			sp.mapType = json.optString("sort3", "0");

			// Missing step_num gives 0 while missing flag_like and flag_step give -1, letting the
			// latter two tell an absent flag apart from a zero.
			sp.score = json.optInt("step_num", 0);
			sp.rank = json.optInt("flag_like", -1);
			sp.priority = json.optInt("flag_step", -1);
			// 授权状态
			sp.isAudited = json.optInt("auth_status");

			// 是否通过认证
			sp.isVerified = json.optInt("is_auth");

			JSONArray brandArray = json.optJSONArray("brands");
			// Store brands are kept as Brand objects carrying only catid and name, unlike the
			// AuthBrand records that parseAuthBrands builds for users and list items.
			ArrayList<Brand> brandList = new ArrayList<Brand>(0);
			if (brandArray != null) {

				for (int i = 0; i < brandArray.length(); i++) {
					Brand b = new Brand();
					JSONObject j = brandArray.getJSONObject(i);
					b.brandId = j.optString("catid");
					b.brandName = j.optString("name");
					brandList.add(b);
				}
			}
			sp.brandList = brandList;

			// This checks that "mysubject" holds an object. When the key is absent or holds
			// anything else, sp.user is not set.
			if (json.optJSONObject("mysubject") != null) {
				JSONObject userJSON = json.getJSONObject("mysubject");
				if (userJSON != null) {
					UserParcelable user = new UserParcelable();
					user.uid = userJSON.optString("uid"); // uid
					user.userName = userJSON.optString("username"); // username
					user.email = userJSON.optString("email"); // email
					user.loginCount = userJSON.optString("logincount"); // logincount
					user.loginTime = userJSON.optString("logintime"); // logintime
					user.mobile = userJSON.optString("mobile"); // mobile
					user.realName = userJSON.optString("realname"); // realname
					user.avatarUrl = userJSON.optString("face"); // face
					user.reviews = userJSON.optString("reviews"); // reviews
					user.likesNum = userJSON.optString("lianxiren_likes_num"); // lianxiren_likes_num
					user.level = userJSON.optString("lianxiren_level"); // lianxiren_level
					user.service = userJSON.optString("lianxiren_service"); // lianxiren_service
					user.commentNums = userJSON.optString("lianxiren_comment_nums"); // lianxiren_comment_nums
					user.callCount = userJSON.optString("callcount"); // callcount
					user.dialogue = userJSON.optString("dialogue"); // dialogue
					sp.user = user;

				}
			}
			return sp;
		} catch (JSONException e) {
			// 不声明受检异常，原样抛出
			throw JsonParser.<RuntimeException>sneakyThrow(e);
		}

	}

	/**
	 * Builds one store list item; every read is an opt call and the nested staff parsing catches
	 * its own error, so this method never throws and always returns an object.
	 */
	private static Store2 parseStoreItem(JSONObject json) {
		Store2 store2 = new Store2();

		store2.followStatus = json.optString("is_guanzhu"); // is_guanzhu添加关注状态
		store2.avatarPath = json.optString("thumb");
		store2.sid = json.optString("sid");
		store2.catid = json.optString("catid");
		store2.name = json.optString("name");
		store2.viewCount = json.optString("pageviews");
		store2.callCount = json.optString("callcount"); // 接活量
		store2.likeCount = json.optString("likes_num"); // 店铺顶
		store2.stepCount = json.optString("step_num"); // 店铺踩
		store2.sortNum = json.optString("sort1"); // sort1
		store2.commentCount = json.optString("reviews"); // 评论数

		store2.address = json.optString("c_address");
		store2.area = json.optString("area");
		store2.phone = json.optString("c_telephone");
		store2.mobile = json.optString("c_mobile");
		store2.sellerType = json.optString("str_c_type"); // str_c_type
		store2.sellerTypeId = json.optString("c_type"); // c_type
		store2.categoryName = json.optString("cat_name");
		store2.website = json.optString("c_website");
		String isManage = json.optString("is_manage");
		// 认证情况
		store2.isVerified = json.optString("c_is_verified"); // c_is_verified

		// Values other than "", "0" and "1" match no branch, so isManager keeps the default Store2
		// gives it.
		if (isManage.equals("")) {
			store2.isManager = false;
		} else if (isManage.equals("0")) {
			store2.isManager = false;
		} else if (isManage.equals("1")) {
			store2.isManager = true;
		}

		JSONArray albumListJSONArray = json.optJSONArray("album_list");
		if (albumListJSONArray != null) {
			store2.pictures = parsePictures(albumListJSONArray);
		}

		// 联系人
		String linkUserJson = json.optString("link_user");
		try {
			JSONArray linkUserArray = new JSONArray(linkUserJson);
			// staffUsers is left unset for an empty array, so callers see its default rather than
			// an empty list.
			if (linkUserArray.length() > 0) {
				List<UserDetail> users = new ArrayList<UserDetail>();
				for (int i = 0; i < linkUserArray.length(); i++) {
					JSONObject luJSON = linkUserArray.getJSONObject(i);
					if (luJSON != null) {
						UserDetail user = new UserDetail();
						user.uid = luJSON.optString("uid");
						user.realName = luJSON.optString("realname");
						user.avatarUrl = luJSON.optString("face");
						user.username = luJSON.optString("username");
						user.tagline = luJSON.optString("pinpai");
						user.type = luJSON.optString("c_type");
						user.bio = luJSON.optString("grade");//等级
						
						user.fansCount = luJSON.optString("fans"); // fans
						users.add(user);
					}
				}
				store2.staffUsers = users;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		JSONArray brandJSONArray = json.optJSONArray("brands");
		if (brandJSONArray != null) {
			store2.authBrands = parseAuthBrands(brandJSONArray);
		}
		return store2;
	}

	/**
	 * 解析Product对象
	 * 
	 * @param json
	 * @return Product，解析失败时为null
	 */
	private static Product parseProduct(JSONObject json) {

		try {
			Product item = new Product();
			item.productId = json.optString("id"); // 产品编号
			item.storeId = json.optString("sid"); // 商铺编号[商家ID]
			item.isShow = json.optString("is_show"); // 是否显示
			item.detail = json.optString("detail"); // 商品详细介绍
			item.updateTime = json.optString("update_time"); // 最后修改时间
			item.status = json.optString("status"); // status
			item.link = json.optString("link"); // 相关链接
			item.corePrice = json.optString("core_price"); // 核心价格
			item.peerPrice = json.optString("peer_price"); // 同行价
			item.brandId = json.optString("brand_id"); // 品牌ID
			item.goodsName = json.optString("goods_name"); // 产品名字
			item.addTime = json.optString("add_time"); // 添加时间
			item.retailPrice = json.optString("retail_price"); // 零售价格
			item.showPrice = json.optString("show_price"); // 显示价格

			item.priceLevel = json.optString("price_level"); // price_level

			JSONArray pictures = json.optJSONArray("pictures"); // 产品图片
			if (pictures != null) {
				List<ProductPicture> picList = new ArrayList<ProductPicture>();
				for (int k = 0; k < pictures.length(); k++) {
					// A non-object picture element throws and, through the catch, makes the whole
					// product null, not just the picture.
					JSONObject pObj = pictures.getJSONObject(k);
					ProductPicture picture = new ProductPicture();
					picture.pictureId = pObj.optString("picid");
					picture.url = pObj.optString("path");
					picList.add(picture);
				}
				item.pictures = picList;
			}

			JSONArray colorJSONArray = json.optJSONArray("color"); // 颜色
			if (colorJSONArray != null) {
				// Joins the colours with commas and strips the trailing one; for example
				// ["red","blue"] becomes "red,blue," then "red,blue". An empty array leaves an
				// empty string.
				StringBuilder sbColor = new StringBuilder();
				for (int k = 0; k < colorJSONArray.length(); k++) {
					sbColor.append(colorJSONArray.getString(k)).append(',');
				}
				if (sbColor.length() > 0) {
					sbColor.delete(sbColor.length() - 1, sbColor.length());
				}
				item.color = sbColor.toString();
			}

			item.remark = json.optString("remark"); // 备注
			// These fields are filled from differently named keys, exactly as listed; keep the
			// key-to-field mapping in step with parseProductWithId, which repeats it.
			item.material = json.optString("city");
			item.unit = json.optString("is_retail_show");
			item.weight = json.optString("is_peer_show");
			item.brandName = json.optString("str_uid");
			item.category = json.optString("subject_name");
			item.origin = json.optString("num");
			item.packing = json.optString("total_price");

			return item;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析Product对象
	 * 
	 * @param productJson
	 * @return Product
	 */

	public static Product parseProductJson(String productJson) {
		Product product;

		try {
			JSONObject json = new JSONObject(productJson);
			product = parseProduct(json);
			return product;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * 解析Product对象列表
	 * 
	 * @param productsJson
	 * @return List<Product>
	 */
	public static List<Product> parseProducts(String productsJson) {
		JSONArray productArray;
		try {
			productArray = new JSONArray(productsJson);
			List<Product> items = new ArrayList<Product>();
			for (int i = 0; i < productArray.length(); i++) {
				JSONObject json = productArray.getJSONObject(i);
				items.add(parseProduct(json));
			}
			return items;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析Product对象列表
	 * 
	 * @param productsJson
	 * @return List<Product>
	 */
	public static List<Product> parseProductsAlt(String productsJson) {
		JSONArray productArray;
		try {
			productArray = new JSONArray(productsJson);
			List<Product> items = new ArrayList<Product>();
			for (int i = 0; i < productArray.length(); i++) {
				JSONObject json = productArray.getJSONObject(i);
				items.add(parseProductWithId(json));
			}
			return items;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析Product对象
	 * 
	 * @param json
	 * @return Product
	 */
	private static Product parseProductWithId(JSONObject json) {
		Product item;
		try {
			item = new Product();
			// The two id keys are read the other way round from parseProduct; the rest of the
			// mapping is the same.
			item.productId = json.optString("product_id"); // 产品编号
			item.barcode = json.optString("id"); // id
			item.storeId = json.optString("sid"); // 商铺编号
			item.isShow = json.optString("is_show"); // 是否显示
			item.detail = json.optString("detail"); // 商品详细介绍
			item.updateTime = json.optString("update_time"); // 最后修改时间
			item.status = json.optString("status"); // status
			item.link = json.optString("link"); // 相关链接
			item.corePrice = json.optString("core_price"); // 核心价格
			item.peerPrice = json.optString("peer_price"); // 同行价
			item.brandId = json.optString("brand_id"); // 品牌ID
			item.goodsName = json.optString("goods_name"); // 产品名字
			item.addTime = json.optString("add_time"); // 添加时间
			item.retailPrice = json.optString("retail_price"); // 零售价格
			item.showPrice = json.optString("show_price"); // 显示价格
			item.priceLevel = json.optString("price_level"); // price_level

			JSONArray pictures = json.optJSONArray("pictures"); // 产品图片
			if (pictures != null) {
				List<ProductPicture> picList = new ArrayList<ProductPicture>();

				for (int k = 0; k < pictures.length(); k++) {
					JSONObject pObj = pictures.getJSONObject(k);
					ProductPicture picture = new ProductPicture();
					picture.pictureId = pObj.optString("picid");
					picture.url = pObj.optString("path");
					picList.add(picture);

				}
				item.pictures = picList;
			}

			JSONArray colorJSONArray = json.optJSONArray("color"); // 颜色
			if (colorJSONArray != null) {
				StringBuilder sbColor = new StringBuilder();
				for (int k = 0; k < colorJSONArray.length(); k++) {
					sbColor.append(colorJSONArray.getString(k)).append(',');
				}
				if (sbColor.length() > 0) {
					sbColor.delete(sbColor.length() - 1, sbColor.length());
				}
				item.color = sbColor.toString();
			}

			item.remark = json.optString("remark"); // 备注
			item.material = json.optString("city");
			item.unit = json.optString("is_retail_show");
			item.weight = json.optString("is_peer_show");
			item.brandName = json.optString("str_uid");
			item.category = json.optString("subject_name");
			item.origin = json.optString("num");
			item.packing = json.optString("total_price");

			return item;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * index is the element's position in the reply array, and commFloor numbers floors from 1, so
	 * the first reply is floor 1.
	 */
	private static RequirementComment parseReply(JSONObject json, int index) {
		RequirementComment reply = new RequirementComment();
		reply.commFloor = index + 1;
		reply.commId = json.optString("rid"); // rid
		reply.content = json.optString("content"); // 原来的评论
		reply.commUser = json.optString("uid"); // 原来的uid
		reply.userName = json.optString("reply_realname"); // reply_realname
		reply.commName = json.optString("realname"); // 原来的realname
		reply.commIcon = json.optString("icon"); // 原来的icon
		reply.replyId = json.optString("replyid"); // 回复的ID 或 当前评论ID
		reply.replyUid = json.optString("reply_uid"); // 回复的uid
		reply.commToIcon = json.optString("reply_icon"); // 回复的icon
		reply.commToUser = json.optString("reply_tourealname"); // reply_tourealname
		reply.replyContent = json.optString("reply_content"); // 回复的评论
		reply.commName = json.optString("realname"); // realname

		// Numbers are parsed in order posttime, reply_time, message_type; the first bad value
		// skips the rest, leaving their fields at defaults while the reply is still returned.
		try {
			reply.createTime = Long.parseLong(json.optString("posttime")); // 原来的posttime
			// An empty reply_time means no reply yet and is stored as 0 instead of being parsed.
			if (!"".equals(json.optString("reply_time"))) {
				reply.lastReplyTime = Long.parseLong(json.optString("reply_time")); // 回复的time
			} else {
				reply.lastReplyTime = 0;
			}
			reply.commType = Integer.parseInt(json.optString("message_type")); // 消息类型

			// 类型为0时回复时间取原始发布时间
			if (reply.commType == 0) {
				reply.lastReplyTime = Long.parseLong(json.optString("posttime"));
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return reply;
	}

	/**
	 * 解析回复列表
	 * 
	 * @param replyJsonArray
	 * @return
	 */
	public static List<RequirementComment> parseReplies(String replyJsonArray) {
		List<RequirementComment> commentList = new ArrayList<RequirementComment>();
		try {
			JSONArray o = new JSONArray(replyJsonArray);
			for (int i = 0; i < o.length(); i++) {
				JSONObject json = o.getJSONObject(i);

				commentList.add(parseReply(json, i));

			}
			return commentList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Returns null, not an empty list, when the array is null or empty; elements that are not
	 * objects are skipped.
	 */
	public static List<ItArchives> parseItArchives(JSONArray itArchiveJsonArray) {
		List<ItArchives> items = null;
		if (itArchiveJsonArray != null && itArchiveJsonArray.length() > 0) {
			items = new ArrayList<ItArchives>();
			for (int i = 0; i < itArchiveJsonArray.length(); i++) {
				JSONObject itArchiveJSON = itArchiveJsonArray.optJSONObject(i);
				if (itArchiveJSON != null) {
					items.add(parseItArchive(itArchiveJSON));
				}
			}
		}

		return items;
	}

	public static ItArchives parseItArchive(JSONObject json) {
		ItArchives ia = new ItArchives();
		// 档案管理的Id
		String mid = json.optInt("mid") + "";
		ia.id = mid;

		// 类目ID categoryId
		String cat_id = json.optString("catid");
		ia.categoryId = cat_id + "";
		ia.categoryName = json.optString("cat_name");
		ia.brandId = json.optString("brand_id");
		ia.brandName = json.optString("brand_name");
		ia.customBrand = json.optString("c_other_brand");
		ia.model = json.optString("goods_name");
		// 设置默认与否
		int isDefalut = json.optInt("is_default");
		// Only an is_default of 1 marks the archive as default; a missing key reads as 0 and
		// leaves it false.
		if (isDefalut == 1) {
			ia.isDefault = true;
		} else {
			ia.isDefault = false;
		}
		// Archive pictures come from the "picture" key, not "pictures", and are null when absent
		// or empty.
		ia.pictures = parsePictures(json.optJSONArray("picture"));
		return ia;
	}

	/**
	 * 解析图片列表
	 * 
	 * @param pictures
	 * @return List<ProductPicture>，数组为空时为null
	 */
	private static List<ProductPicture> parsePictures(JSONArray pictures) {
		List<ProductPicture> items = null;
		if (pictures != null && pictures.length() > 0) {
			items = new ArrayList<ProductPicture>();
			for (int i = 0; i < pictures.length(); i++) {
				JSONObject picture = pictures.optJSONObject(i);
				// optJSONObject returns null for non-object elements, which are skipped, so the
				// list can be shorter than the array.
				if (picture != null) {
					ProductPicture pic = new ProductPicture();
					// 图片id
					pic.pictureId = picture.optString("picid");
					// filename
					pic.url = picture.optString("filename");
					// albumid
					pic.thumbUrl = picture.optString("albumid");
					// thumb
					pic.title = picture.optString("thumb");
					Log.i("storeImage", "picid=" + picture.optString("picid")
							+ "filename=" + picture.optString("filename")
							+ "albumid=" + picture.optString("albumid")
							+ "thumb=" + picture.optString("thumb"));
					items.add(pic);
				}
			}
		}

		return items;
	}

	/**
	 * 解析授权品牌
	 * 
	 * @param brands
	 */
	private static ArrayList<AuthBrand> parseAuthBrands(JSONArray brands) {
		ArrayList<AuthBrand> items = new ArrayList<AuthBrand>();
		for (int i = 0; i < brands.length(); i++) {
			try {
				JSONObject pObj = brands.getJSONObject(i);
				AuthBrand item = new AuthBrand();

				item.categoryId = pObj.optString("catid");
				item.parentId = pObj.optString("pid");
				item.name = pObj.optString("name");
				item.parentName = pObj.optString("pname");
				item.type = pObj.optString("str_c_type");
				item.pictureId = pObj.optString("picid");
				item.thumb = pObj.optString("thumb");
				item.fileName = pObj.optString("filename");

				// brand_all is read as text and parsed as a product array; an empty value leaves
				// products unset, and malformed text makes parseProducts return null.
				String brandAll = pObj.optString("brand_all");
				if (!brandAll.equals("")) {
					item.products = parseProducts(brandAll);
				}
				items.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return items;
	}

	/**
	 * The unchecked cast to T does nothing at run time, and T is chosen as RuntimeException at the
	 * call site, so a checked exception can leave a method that does not declare it; the return
	 * type only lets callers write throw in front of the call.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
