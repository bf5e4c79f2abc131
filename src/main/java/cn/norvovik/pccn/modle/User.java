/*
 * Maps one user row for ORMLite: the annotated fields are stored columns named by the FIELD_ and
 * FILED_ constants, and several of the same constants serve as keys in toJson. Most stored text
 * columns start as "" and the counters watch and fans start as "0", so a new instance has no nulls
 * in them. The stores column holds JSON array text, which getStore2s parses when needed into Store
 * objects kept in the unstored store2s list; setStores empties that list so that new text is
 * parsed again. copy moves a chosen subset of values from one instance to another, and toJson
 * writes a subset out as a JSON object string. Fields without a DatabaseField annotation exist
 * only in memory.
 */
package cn.norvovik.pccn.modle;

import cn.norvovik.pccn.component.MyJSONObject;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The table name comes from DB_NAME, so the constant and the annotation cannot drift apart.
 */
@DatabaseTable(tableName = User.DB_NAME)
public class User extends BaseModel {

	public static final String DB_NAME = "user";
	public static final String FIELD_USER_ID 		= "user_id";
	public static final String FIELD_FRIEND_ID 		= "friend_id";
	public static final String FIELD_ICON 			= "icon";
	public static final String FIELD_USERNAME 		= "username";
	public static final String FIELD_EMAIL 			= "email";
	public static final String FIELD_PRICE_COUNT 	= "price_count";
	public static final String FIELD_STORES 		= "stores";
	public static final String FIELD_ERROR_MSG 		= "error_msg";
	public static final String FIELD_PRICE_NEW 		= "price_new";
	public static final String FIELD_COMMENT_COUNT 	= "comment_count";
	public static final String FIELD_VIEW_COUNT 	= "view_count";
	public static final String FIELD_IS_CORE 		= "is_core";
	public static final String FIELD_PEER	 		= "peer";
	public static final String FIELD_QQ	 			= "qq";
	
	public static final String FIELD_MOBILE	 		= "mobile";
	public static final String FIELD_REAL_NAME	 	= "realName";
	public static final String FIELD_POINTS	 		= "point";
	
	public static final String FIELD_LEVEL	 		= "lianxiren_level";
	public static final String FIELD_SERVICE	 	= "lianxiren_service";
	
	/**
	 * FILED_ADDRESS ("member_address") is the column of the aid field, while FIELD_ADDRESS
	 * ("c_address") below is the column of the company address field; the two constants differ by
	 * one letter but name different columns.
	 */
	public static final String FILED_ADDRESS	 	= "member_address";
	public static final String FILED_GENDER	 		= "gender";
	public static final String FILED_SIGNATURE	 	= "signature";
	public static final String FILED_LIKE	 		= "lianxiren_likes_num";
	
	public static final String FIELD_WATCH_COUNT 	= "follow";
	public static final String FIELD_FANS_COUNT 	= "fans";
	
	/**
	 * The constants from here down name company columns; FIELD_TYPE ("c_type") is also the key
	 * getStore2s reads for a store's type.
	 */
	public static final String FIELD_BRAND_NAME 	= "brand";        //品牌
	public static final String FIELD_TYPE_NAME 		= "c_type_str";        //服务类型名称
	public static final String FIELD_CATEGORY_NAME 	= "cat_name";        //分类名称
	public static final String FIELD_AREA 			= "area";      //区域名称
	public static final String FIELD_BUSINESS 		= "business";      //主营行业
	public static final String FIELD_COMPANYNAME 	= "p_company";      //公司名称
	public static final String FIELD_COMPANY_MOBILE 	= "c_mobile";      //公司手机
	public static final String FIELD_DUTY 			= "p_introduce";      //工作职务
	public static final String FIELD_TYPE 			= "c_type";      //服务类型
	public static final String FIELD_ADDRESS 		= "c_address";      //商家地址
	public static final String FIELD_TELEPHONE 		= "c_telephone";      //商家座机
	public static final String FIELD_LICENSE 		= "c_license";      //营业执照
	/**
	 * FIELD_PINPAI has no matching stored column; the pinpai field below carries no DatabaseField
	 * annotation.
	 */
	public static final String FIELD_PINPAI 		= "pinpai";      //品牌ID
	public static final String FIELD_DYNAMIC_PICS 		= "pictures";      //动态图片
	/**
	 * FIELD_AID ("aid") is the column of comanyAid, not of the aid field, which is stored under
	 * FILED_ADDRESS.
	 */
	public static final String FIELD_AID 		= "aid";      //所在地区
	
	public static final String FIELD_IS_FRIENDS = "is_friends";    //是否是好友
	
	public static final String FIELD_STATUS = "status";		//用户状态
	
	/**
	 * canBeNull=false makes ORMLite declare these columns NOT NULL, so the "" defaults let a fresh
	 * instance be stored; a setter given null takes that guarantee away for its column.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_COMMENT_COUNT)
	private String comment_count = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_ICON)
	private String icon = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_USERNAME)
	private String username = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_EMAIL)
	private String email = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_PRICE_COUNT)
	private String price_count = "";
	/**
	 * store2s is not stored; it only holds what getStore2s parsed from the stores text, and an
	 * empty list means the text has not been parsed yet.
	 */
	private ArrayList<Store> store2s = new ArrayList<Store>();
	@DatabaseField(canBeNull = false, columnName = FIELD_STORES)
	private String stores = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_ERROR_MSG)
	private String error_msg = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_PRICE_NEW)
	private String price_new = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_USER_ID)
	private String user_id = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_FRIEND_ID)
	private String friend_id = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_VIEW_COUNT)
	private String view_count = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_IS_CORE)
	private String is_core = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_PEER)
	private String peer = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_MOBILE)
	private String mobile = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_REAL_NAME)
	private String realName = "";
	/**
	 * points and like are ints, so their defaults are 0 rather than "", and toJson writes them as
	 * JSON numbers instead of strings.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_POINTS)
	private int points = 0;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_LEVEL)
	private String level = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_SERVICE)
	private String service = "";
	/**
	 * aid is stored in the "member_address" column and written to JSON under that key as well.
	 */
	@DatabaseField(canBeNull = false, columnName = FILED_ADDRESS)
	private String aid = "";
	@DatabaseField(canBeNull = false, columnName = FILED_GENDER)
	private String gender = "";
	@DatabaseField(canBeNull = false, columnName = FILED_SIGNATURE)
	private String signature = "";
	@DatabaseField(canBeNull = false, columnName = FILED_LIKE)
	private int like = 0;
	
	/**
	 * watch and fans hold counts as text, starting at "0" so a display shows zero rather than an
	 * empty string.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_WATCH_COUNT)
	private String watch = "0";
	@DatabaseField(canBeNull = false, columnName = FIELD_FANS_COUNT)
	private String fans = "0";
	
	@DatabaseField(canBeNull = false, columnName = FIELD_CATEGORY_NAME)
	private String categoryName = "";
	/**
	 * From here down the company columns start empty like those above: get_user_info fills them
	 * only from a "peer" answer, and a user without one must still be stored.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_BRAND_NAME)
	private String brandName = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_BUSINESS)  //主营行业
	private String business = ""; 
	@DatabaseField(canBeNull = false, columnName = FIELD_AREA)
	private String area = "";        
	@DatabaseField(canBeNull = false, columnName = FIELD_COMPANY_MOBILE) //公司手机
	private String companyMobile = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_COMPANYNAME) //公司名称
	private String companyName = "";	
	@DatabaseField(canBeNull = false, columnName = FIELD_DUTY)  //工作职务
	private String duty = "";        
	@DatabaseField(canBeNull = false, columnName = FIELD_TYPE) //服务类型
	private String type = "";        
	@DatabaseField(canBeNull = false, columnName = FIELD_ADDRESS) //商家地址
	private String address = "";        
	@DatabaseField(canBeNull = false, columnName = FIELD_TELEPHONE) //商家座机
	private String telephone = "";     
	@DatabaseField(canBeNull = false, columnName = FIELD_LICENSE) //营业执照
	private String businessImgPath = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_AID)    //所在地区
	private String comanyAid = "";
	@DatabaseField(canBeNull = false, columnName = FIELD_TYPE_NAME)     //服务类型名称
	private String typeName = "";      

	/**
	 * None of the fields from here to DynamicPics is stored; they start as null
	 * (isSendMsg4AddFriend as false) and keep only what a setter gives them.
	 */
	private ApprovePeer approvePeer;	//被保荐的人
	private String qq;
	private boolean isSendMsg4AddFriend;	//添加好友的时候是否给好友留言
	private String is_friends;    //是否是好友
	private String p_company;
	private String p_introduce;
	private String p_picture;
	private String pinpai;   //品牌ID
	
	/**
	 * DynamicPics stays null until setDynamicPics is called, and the getter hands back the same
	 * list object it was given.
	 */
	private List<String> DynamicPics;	//用户的动态图片
	
	public String getPinpai() {
		return pinpai;
	}
	public void setPinpai(String pinpai) {
		this.pinpai = pinpai;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getWatch() {
		return watch;
	}
	public void setWatch(String watch) {
		this.watch = watch;
	}
	public String getFans() {
		return fans;
	}
	public void setFans(String fans) {
		this.fans = fans;
	}
	
	public List<String> getDynamicPics() {
		return DynamicPics;
	}
	public void setDynamicPics(List<String> dynamicPics) {
		DynamicPics = dynamicPics;
	}
	
	public String getCompanyMobile() {
		return companyMobile;
	}
	public void setCompanyMobile(String companyMobile) {
		this.companyMobile = companyMobile;
	}
	public String getCompanyName() {
		return companyName;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getComanyAid() {
		return comanyAid;
	}
	public void setComanyAid(String comanyAid) {
		this.comanyAid = comanyAid;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getDuty() {
		return duty;
	}
	public void setDuty(String duty) {
		this.duty = duty;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getBusiness() {
		return business;
	}
	public void setBusiness(String business) {
		this.business = business;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getBusinessImgPath() {
		return businessImgPath;
	}
	public void setBusinessImgPath(String businessImgPath) {
		this.businessImgPath = businessImgPath;
	}
	public ApprovePeer getApprovePeer() {
		return approvePeer;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public boolean isSendMsg4AddFriend() {
		return isSendMsg4AddFriend;
	}
	public void setSendMsg4AddFriend(boolean isSendMsg4AddFriend) {
		this.isSendMsg4AddFriend = isSendMsg4AddFriend;
	}
	/**
	 * approvePeer is not stored and is not copied by copy, so it is lost when the user is read
	 * back from the database.
	 */
	public void setApprovePeer(ApprovePeer approvePeer) {
		this.approvePeer = approvePeer;
	}
	public String getP_company() {
		return p_company;
	}
	public void setP_company(String p_company) {
		this.p_company = p_company;
	}
	
	public String getP_introduce() {
		return p_introduce;
	}
	public void setP_introduce(String p_introduce) {
		this.p_introduce = p_introduce;
	}
	public String getP_picture() {
		return p_picture;
	}
	public void setP_picture(String p_picture) {
		this.p_picture = p_picture;
	}
	public String getLevel() {
		return level;
	}
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public void setLevel (String level) {
		this.level = level;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	/**
	 * is_friends is kept as text and is not stored in the database.
	 */
	public String getIs_friends() {
		return is_friends;
	}
	public void setIs_friends(String is_friends) {
		this.is_friends = is_friends;
	}
	/**
	 * ORMLite assigns row when the object is created in the table; it is the only key column, and
	 * neither copy nor toJson touches it.
	 */
	@DatabaseField(generatedId = true)
	int row;
	
	/**
	 * ORMLite builds instances through this no-argument constructor when it reads rows. version is
	 * set to 0 here and is not declared in this class; the other assignments give the same values
	 * as the field initializers.
	 */
	public User() {
		version = 0;
		level = "";
		service = "";
		aid = "";
		gender = "";
		signature = "";
		like = 0;
		watch = "0";
		fans = "0";
		categoryName = "";
	};
	
	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}
	public String getComment_count() {
		return comment_count;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getIcon() {
		return icon;
	}
	
	public void setIs_core(String is_core) {
		this.is_core = is_core;
	}
	public String getIs_core() {
		return is_core;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return username;
	}
	
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_id() {
		return user_id;
	}
	
	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}
	public String getFriend_id() {
		return friend_id;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	public String getEmail() {
		return email;
	}
	
	public void setPrice_count(String price_count) {
		this.price_count = price_count;
	}
	public String getPrice_count() {
		return price_count;
	}
	
	/**
	 * Passing an empty list makes the next getStore2s parse the stores text again. Passing null
	 * does the same, and if that parse fails, getStore2s returns null.
	 */
	public void setStore2s(ArrayList<Store> store2s) {
		this.store2s = store2s;
	}
	/**
	 * Returns the cached list itself, not a copy. A caller that clears it makes the next call
	 * parse the stores text again.
	 */
	public ArrayList<Store> getStore2s() {
		// An empty list counts as not yet parsed, so a user whose stores text has no entries is
		// parsed again on every call. A non-empty list is returned as is; setStores empties it so
		// that new stores text is parsed again.
		if (this.store2s != null && this.store2s.size() > 0) {
		} else {
			// parse the cached stores JSON into Store objects
			ArrayList<Store> list = new ArrayList<Store>();
			// With stores holding "" or other text that is not a JSON array, the JSONArray
			// constructor throws, the trace is printed, and the empty cache is returned unchanged.
			// With text such as [{"sid":"1",...},{"sid":"2",...}] the loop builds two Store
			// objects.
			try {
				JSONArray storeList = new JSONArray(stores);
				for(int i=0; i<storeList.length(); i++) {
					// A single element that is not a JSON object makes getJSONObject throw and
					// abandons the whole parse, so stores parsed earlier in the loop are dropped
					// as well.
					MyJSONObject jsonObject = new MyJSONObject(storeList.getJSONObject(i));
					Store store = new Store();
					
					// Each key read here is a store field name from the server; several Store
					// setters use other names, for example sort1 goes to setSortOrder,
					// c_is_qualify to setQualified and c_lianxiren to setContactPerson.
					store.setStoreId(jsonObject.getString("sid"));
					store.setReviews(jsonObject.getString("reviews"));
					store.setTelephone(jsonObject.getString("c_telephone"));
					store.setFiner(jsonObject.getString("finer"));
					store.setPictures(jsonObject.getString("pictures"));
					store.setProductId(jsonObject.getString("pid"));
					store.setAreaId(jsonObject.getString("aid"));
					store.setFavorites(jsonObject.getString("favorites"));
					store.setContactPerson(jsonObject.getString("c_lianxiren"));
					store.setWebsite(jsonObject.getString("c_website"));
					store.setAddress(jsonObject.getString("c_address"));
					store.setLevel(jsonObject.getString("level"));
					store.setProductCount(jsonObject.getString("product_count"));
					store.setMobile(jsonObject.getString("c_mobile"));
					store.setName(jsonObject.getString("name"));
					store.setMapLat(jsonObject.getString("map_lat"));
					store.setDomain(jsonObject.getString("domain"));
					store.setBest(jsonObject.getString("best"));
					store.setMapLng(jsonObject.getString("map_lng"));
					store.setComment(jsonObject.getString("comment"));
					store.setSortOrder(jsonObject.getString("sort1"));
					store.setQualified(jsonObject.getString("c_is_qualify"));
					store.setIcon(jsonObject.getString("icon"));
					store.setBrands(jsonObject.getString("brands"));
					store.setStoreName(jsonObject.getString("c_store"));
					store.setPageViews(jsonObject.getString("pageviews"));
					store.setThumb(jsonObject.getString("thumb"));
					store.setCategoryId(jsonObject.getString("catid"));
					store.setWeibo(jsonObject.getString("c_weibo"));
					store.setQq(jsonObject.getString("c_qq"));
					store.setType(jsonObject.getString("c_type"));
					store.setContent(jsonObject.getString("content"));
					store.setGoodComment(jsonObject.getString("good_comment"));
					
					list.add(store);
				} 
				// The cache is replaced only after every element has been parsed, so a failure
				// part way leaves the previous value in place.
				this.setStore2s(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return this.store2s;
	}
	
	/**
	 * Emptying store2s here keeps the parsed list from going stale: without it, getStore2s would
	 * go on returning stores parsed from the old text.
	 */
	public void setStores(String stores) {
		this.stores = stores;
		this.store2s = new ArrayList<Store>();
	}
	public String getStores() {
		return stores;
	}
	
	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}
	public String getError_msg() {
		return error_msg;
	}
	
	public void setPrice_new(String price_new) {
		this.price_new = price_new;
	}
	public String getPrice_new() {
		return price_new;
	}
	
	public void setPeer(String peer) {
		this.peer = peer;
	}
	public String getPeer() {
		return peer;
	}
	
	public void setView_count(String view_count) {
		this.view_count = view_count;
	}
	public String getView_count() {
		return view_count;
	}
	
	/**
	 * Copies only the values listed here. user_id, is_core, peer, row, categoryName, brandName and
	 * the company fields other than companyMobile stay as they were on the target. setStores
	 * empties the target's parsed store list, so getStore2s parses the copied stores text.
	 */
	public static void copy(User to, User from) {
		to.setComment_count(from.getComment_count());
		to.setIcon(from.getIcon());
		to.setUsername(from.getUsername());
		to.setEmail(from.getEmail());
		to.setPrice_count(from.getPrice_count());
		to.setStores(from.getStores());
		to.setError_msg(from.getError_msg());
		to.setPrice_new(from.getPrice_new());
		to.setFriend_id(from.getFriend_id());
		to.setView_count(from.getView_count());
		to.setMobile(from.getMobile());
		to.setRealName(from.getRealName());
		// points and like are ints, so they are copied by value; the text fields share the same
		// String objects, which cannot be changed.
		to.setPoints(from.getPoints());
		to.setLevel(from.getLevel());
		to.setService(from.getService());
		to.setAid(from.getAid());
		to.setGender(from.getGender());
		to.setSignature(from.getSignature());
		to.setLike(from.getLike());
		to.setCompanyMobile(from.getCompanyMobile());
		
		to.setWatch(from.getWatch());
		to.setFans(from.getFans());
	}
	
	/**
	 * Writes 23 keys: the stored user columns except is_core, peer and the company columns. stores
	 * goes out as its raw JSON text inside a string, not as a nested array.
	 */
	public String toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			// With org.json, put with a null value removes the key, so a field that a setter set
			// to null is left out of the result instead of written as null.
			jsonObject.put(FIELD_USER_ID, this.user_id);
			jsonObject.put(FIELD_COMMENT_COUNT, this.comment_count);
			jsonObject.put(FIELD_ICON, this.icon);
			jsonObject.put(FIELD_USERNAME, this.username);
			jsonObject.put(FIELD_EMAIL, this.email);
			jsonObject.put(FIELD_PRICE_NEW, this.price_new);
			jsonObject.put(FIELD_PRICE_COUNT, this.price_count);
			jsonObject.put(FIELD_STORES, this.stores);
			jsonObject.put(FIELD_FRIEND_ID, this.friend_id);
			jsonObject.put(FIELD_ERROR_MSG, this.error_msg);
			jsonObject.put(FIELD_VIEW_COUNT, this.view_count);
			jsonObject.put(FIELD_MOBILE, this.mobile);
			jsonObject.put(FIELD_REAL_NAME, this.realName);
			// points and like are written as numbers, unlike the count fields watch, fans and
			// view_count, which go out as strings.
			jsonObject.put(FIELD_POINTS, this.points);
			jsonObject.put(FIELD_LEVEL, this.level);
			jsonObject.put(FIELD_SERVICE, this.service);
			
			jsonObject.put(FILED_ADDRESS, this.aid);
			jsonObject.put(FILED_GENDER, this.gender);
			jsonObject.put(FILED_SIGNATURE, this.signature);
			jsonObject.put(FILED_LIKE, this.like);
			
			jsonObject.put(FIELD_WATCH_COUNT, this.watch);
			jsonObject.put(FIELD_FANS_COUNT, this.fans);
			
			jsonObject.put(FIELD_CATEGORY_NAME, this.categoryName);
		} catch(JSONException e) {
			e.printStackTrace();
			// On a JSONException the caller receives "" instead of a JSON object, so code that
			// parses the result must cope with an empty string.
			return "";
		}
		return jsonObject.toString();
		
	}
	
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	/**
	 * points comes from the "point" column; only the getter and setter use the plural name.
	 */
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	/**
	 * like is stored and written to JSON under "lianxiren_likes_num".
	 */
	public int getLike() {
		return like;
	}
	public void setLike(int like) {
		this.like = like;
	}
}
