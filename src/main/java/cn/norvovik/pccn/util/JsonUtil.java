/*
 * Turns JSON text returned by a server into the app's model objects: chat messages, stores,
 * brands, categories, regions, products, addresses, comments and users. Each converter that takes
 * a string parses it with org.json and either builds the model itself or hands the parsed object
 * to a per-item converter. List converters loop over an array and call those per-item methods, and
 * nested data is built by chaining converters: store brands build product lists, and categories
 * recurse into their own children. All methods are static and share no state, so they can be
 * called in any order. Failure handling differs between methods: some return null, some return an
 * empty or partly filled list, and a few throw JSONException to the caller.
 */
package cn.norvovik.pccn.util;

import android.util.Log;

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
import cn.norvovik.pccn.modle.User2;
import cn.norvovik.pccn.modle.UserMsg;
import cn.norvovik.pccn.modle.UserParcelable;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.modle.ApplyUser;
import cn.norvovik.pccn.person.modle.ItArchives;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json convert util class
 */
public class JsonUtil {

    /**
     * convert json string to List<UserMsg> object
     * @param json_usermsgList
     * @return list chat conversation object
     */
    public static List<UserMsg> convertUserMsg4List(String json_usermsgList){
        // Stays null unless the outer text parses as an array, so a caller gets null only for a
        // bad array. A bad element does not cause a null result.
        List<UserMsg> userMsgList = null;
        try {
            JSONArray userMsgJsonArr = new JSONArray(json_usermsgList);
            userMsgList = new ArrayList<UserMsg>();
            for (int i = 0;i < userMsgJsonArr.length();i++){
            	// optString turns each element back into JSON text for convertUserMsg to parse
            	// again. An element that is not an object makes convertUserMsg return null, and
            	// that null is still added, so the list can hold null entries.
            	String json_usermsg = userMsgJsonArr.optString(i);
                userMsgList.add(convertUserMsg(json_usermsg));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userMsgList;
    }

    /**
     * convert json string to UserMsg object
     * @param json_usermsg
     * @return chat conversation object
     */
    public  static  UserMsg convertUserMsg(String json_usermsg){
        UserMsg usermsg = null;
        try {
            JSONObject  usermsgObject = new JSONObject(json_usermsg);
            // optString returns an empty string for a missing key, so name, content and icon are
            // never null once the object parses.
            usermsg = new UserMsg();
            usermsg.setName(usermsgObject.optString("username"));
            String rawPosttime = usermsgObject.optString("posttime");
            // posttime is Unix seconds. A missing or non-numeric value leaves the time empty.
            try {
                long pos = Long.parseLong(rawPosttime);
                // Locale.CHINA affects only locale symbols; the date is formatted in the device's
                // default time zone. For example, posttime "86400" becomes 86400000 ms, which is
                // "1970-01-02" in UTC but may be a different day in another zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
                Date date = new Date(pos*1000);
                String posttime = formatter.format(date);
                System.out.println(posttime);
                usermsg.setTime(posttime);
            } catch (NumberFormatException e) {
                usermsg.setTime("");
            }
            usermsg.setContent(usermsgObject.optString("content"));
            usermsg.setIcon(usermsgObject.optString("icon"));
        } catch (JSONException e) {
            // Text that is not a JSON object gives null rather than a half-filled message.
            usermsg = null;
        }
        return usermsg;
    }

    /**
     * The warning is suppressed because the list is created with a raw ArrayList constructor.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<StoreParcelable> parseJsonStore(String jsonData) {
		JSONObject jo;
		// Items are added as they are parsed, so a JSONException partway through the array returns
		// the stores built so far rather than null.
		ArrayList<StoreParcelable> list=new ArrayList(0);
		try {
			jo = new JSONObject(jsonData);
			JSONArray ja = null;
			ja=jo.getJSONArray("stores");
			int len=ja.length();
			for(int i=0;i<len;i++){
				JSONObject sto=ja.getJSONObject(i);
				String name = sto.optString("name");
				StoreParcelable store=new StoreParcelable();
				store.setName(name);
			
				String c_mobile = sto.optString("c_mobile");
				String c_qq = sto.optString("c_qq");
				// A value of "0" for mobile or QQ is treated as "no number" and replaced with a
				// fixed placeholder text before it is stored.
				if(c_mobile.equals("0"))
					c_mobile="暂无";
				if(c_qq.equals("0"))
					c_qq="暂无";
				store.setMobile(c_mobile);
				store.setQq(c_qq);
				store.setAddress(sto.optString("c_address"));
				// A missing icon is stored as the four-character text "null", not as an empty
				// string or a Java null.
				String icon = sto.optString("icon","null");
				store.setThumb(sto.optString("thumb"));
				store.setIcon(icon);
				store.setLevel(sto.optString("level"));
				store.setReviews(sto.optString("reviews"));
				store.setPageViews(sto.optString("pageviews"));
				// A missing qualification flag defaults to "0", and a missing sort1 defaults to
				// "0", so those fields are never empty strings.
				String isQulify = sto.optString("is_qulify", "0");
				
				store.setQualified(isQulify);
				store.setContactPerson(sto.optString("c_lianxiren"));
				store.setTelephone(sto.optString("c_telephone"));
				store.setType(sto.optString("c_type"));
				store.setStoreId(sto.optString("sid"));
				store.setSortOrder(sto.optString("sort1","0"));
				store.setComment(sto.optString("comment"));
				list.add(store);
			}
			return list;
		} catch (JSONException e) {
			return list;
		}
			
	}
    /**
     * Analysis brand information
     * @param jsonData
     * @return
     */
    @SuppressWarnings("unchecked")
	public static ArrayList<Map<String, String>> parseJsonBrand(String jsonData) {
		JSONObject jo;
		// Like parseJsonStore, this list is returned partly filled if a later element fails, and
		// it is empty when "list" is missing.
		ArrayList<Map<String, String>> list=new ArrayList(0);
		try {
			jo = new JSONObject(jsonData);
			JSONArray ja = null;
			ja=jo.getJSONArray("list");
			int len=ja.length();
			for(int i=0;i<len;i++){
				JSONObject sto=ja.getJSONObject(i);
				// Each brand becomes a two-entry map: the JSON "name" is stored under "name", and
				// "catid" is stored under "id".
				Map<String, String> map=new HashMap<String, String>(0);
				String name = sto.optString("name");
				String id = sto.optString("catid");
				map.put("name", name);
				map.put("id", id);
				list.add(map);
			}
			return list;
		} catch (JSONException e) {
			return list;
		}
			
	}

	/**
	 * Unlike most converters here, this one lets JSONException reach the caller. That happens when
	 * an element of c_pic1, c_pic2 or brands is not an object.
	 */
	public static StoreParcelable convertStoreParcelable(JSONObject jo) throws JSONException {
		StoreParcelable storeParcelable = new StoreParcelable();
		storeParcelable.setStoreId(jo.optString("sid"));
		storeParcelable.setProductId(jo.optString("pid"));
		storeParcelable.setCategoryId(jo.optString("catid"));
		storeParcelable.setDomain(jo.optString("domain"));
		storeParcelable.setName(jo.optString("name"));
		storeParcelable.setBest(jo.optString("best"));
		storeParcelable.setFiner(jo.optString("finer"));
		// status and the optInt fields below become numbers; a missing or non-numeric value takes
		// the default given, or 0 when none is given.
		storeParcelable.status = jo.optInt("status",0);
		storeParcelable.setPageViews(jo.optString("pageviews"));
		storeParcelable.setReviews(jo.optString("reviews"));
		storeParcelable.setSubCategoryIds(jo.optString("sub_catids"));
		storeParcelable.setPictures(jo.optString("pictures"));
		storeParcelable.setFavorites(jo.optString("favorites"));
		storeParcelable.setThumb(jo.optString("thumb"));
		storeParcelable.setLevel(jo.optString("level"));
		storeParcelable.setQualified(jo.optString("c_is_qualify"));
		storeParcelable.setType(jo.optString("c_type"));
		storeParcelable.setQq(jo.optString("c_qq"));
		storeParcelable.setAreaId(jo.optString("aid"));
		storeParcelable.setMapLat(jo.optString("map_lat"));
		storeParcelable.setMapLng(jo.optString("map_lng"));
		storeParcelable.setAddress(jo.optString("c_address"));
		storeParcelable.setContactPerson(jo.optString("c_lianxiren"));
		storeParcelable.setMobile(jo.optString("c_mobile"));
		storeParcelable.setTelephone(jo.optString("c_telephone"));
		storeParcelable.setWeibo(jo.optString("c_weibo"));
		storeParcelable.setWebsite(jo.optString("c_website"));
		storeParcelable.setProductCount(jo.optString("product_count"));
		storeParcelable.setComment(jo.optString("comment"));
		storeParcelable.setGoodComment(jo.optString("good_comment"));
		storeParcelable.setSortOrder(jo.optString("sort1"));
		storeParcelable.setCategoryName(jo.optString("cat_name"));
		storeParcelable.storeName = jo.optString("c_store");
		storeParcelable.setIcon(jo.optString("icon"));
		storeParcelable.setWeixin(jo.optString("c_weixin"));
		storeParcelable.setContent(jo.optString("content"));
		storeParcelable.distance = jo.optString("juli");
		// This overwrites the address set from c_address a few lines up. "address" wins when
		// present, and c_address is the fallback; for example, {"c_address":"A"} stores "A", while
		// {"address":"B","c_address":"A"} stores "B".
		storeParcelable.setAddress(jo.optString("address", jo.optString("c_address")));
		storeParcelable.license = jo.optString("c_license");
		JSONArray c_pic1 = jo
				.optJSONArray("c_pic1");
		// pictureList and thumbnailList are always assigned, even when the source array is
		// missing, so callers get an empty list rather than null.
		List<ProductPicture> businessProductPictures = new ArrayList<ProductPicture>();
		if (c_pic1 != null) {
			for (int j = 0; j < c_pic1.length(); j++) {
				ProductPicture proPic = new ProductPicture();
				JSONObject busiPic = c_pic1.getJSONObject(j);
				proPic.url = busiPic.optString("path");
				proPic.pictureId = busiPic.optString("picid");
				businessProductPictures.add(proPic);
			}
		}
		storeParcelable.pictureList = businessProductPictures;
		JSONArray c_pic2 = jo.optJSONArray("c_pic2");
		ArrayList<ProductPicture> authorProductPictures = new ArrayList<ProductPicture>();
		if (c_pic2 != null) {
			for (int j = 0; j < c_pic2.length(); j++) {
				ProductPicture proPic = new ProductPicture();
				JSONObject authorPic = c_pic2.getJSONObject(j);
				proPic.url = authorPic.optString("path");
				proPic.pictureId = authorPic.optString("picid");
				authorProductPictures.add(proPic);
			}
		}
		storeParcelable.thumbnailList = authorProductPictures;
		// callCount, mapZoom and mapType default to "0" when absent; likesNum has no default and
		// becomes an empty string.
		storeParcelable.callCount = jo.optString("callcount","0");
		storeParcelable.likesNum = jo.optString("likes_num");
		storeParcelable.mapZoom = jo.optString("sort2","0");
		storeParcelable.mapType = jo.optString("sort3","0");
		storeParcelable.score = jo.optInt("step_num",0);
		// rank and priority default to -1, so a missing flag_like or flag_step can be told apart
		// from an explicit 0.
		storeParcelable.rank = jo.optInt("flag_like",-1);
		storeParcelable.priority = jo.optInt("flag_step",-1);
		storeParcelable.isAudited = jo.optInt("auth_status");
		storeParcelable.isVerified = jo.optInt("is_auth");
		JSONArray brands_j = jo.optJSONArray("brands");
		// brandList is always assigned; a missing "brands" array leaves it empty.
		ArrayList<Brand> brandList = new ArrayList<Brand>(0);
		if(brands_j != null){
			for(int i=0;i<brands_j.length();i++){
				Brand brand = new Brand();
				JSONObject brandsJSONObject = brands_j.getJSONObject(i);
				brand.brandId = brandsJSONObject.optString("catid");
				brand.brandName = brandsJSONObject.optString("name");
				brandList.add(brand);
			}
		}
		storeParcelable.brandList = brandList;
		
		// Only an object in mysubject sets the user. When it is absent or holds anything else,
		// storeParcelable.user is not set.
		if(jo.optJSONObject("mysubject") != null){
			JSONObject  user = jo
					.getJSONObject("mysubject");
			if(user != null){
				UserParcelable userParcelable = new UserParcelable();
				userParcelable.setUid(user.optString("uid"));
				userParcelable.setUserName(user.optString("username"));
				userParcelable.setEmail(user.optString("email"));
				userParcelable.setLoginCount(user.optString("logincount"));
				userParcelable.setLoginTime(user.optString("logintime"));
				userParcelable.setMobile(user.optString("mobile"));
				userParcelable.setRealName(user.optString("realname"));
				userParcelable.setFace(user.optString("face"));
				userParcelable.setReview(user.optString("reviews"));
				userParcelable.setLaud(user.optString("lianxiren_likes_num"));
				userParcelable.setLevel(user.optString("lianxiren_level"));
				userParcelable.setService(user.optString("lianxiren_service"));
				userParcelable.setComment(user.optString("lianxiren_comment_nums"));
				userParcelable.setCallcount(user.optString("callcount"));
				userParcelable.setChatcount(user.optString("dialogue"));
				storeParcelable.user = userParcelable;
			}
		}
		
		return storeParcelable;
	}

    /**
     * Parse the provinces with their cities and areas
     * @param result
     * @return list of provinces
     * @throws JSONException
     */
    
	public static List<Province> convertCities(String result) throws JSONException {
		// Returned empty when status is anything other than 200. Text that is not an object, or a
		// missing "cities" array under status 200, throws to the caller instead.
		List<Province> list = new ArrayList<Province>(0);
		JSONObject jo = new JSONObject(result);
		int status = jo.optInt("status");
		if (status == 200) {
			JSONArray ja = jo.getJSONArray("cities");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo_p = ja.getJSONObject(i);
				Province province = new Province();
				province.pid = jo_p.optString("province_id");
				province.pname = jo_p.optString("name");
				JSONArray ja_c = jo_p.optJSONArray("city");
				List<City2> c_list = new ArrayList<City2>(0);
				if (ja_c !=null && ja_c.length()>0) {
					for (int j = 0; j < ja_c.length(); j++) {
						JSONObject jo_c = ja_c.getJSONObject(j);
						City2 city = new City2();
						// Every city copies its province's name, so a City2 can be shown without
						// walking back to its Province.
						city.setPname(jo_p.optString("name"));
						city.setCid(jo_c.optString("aid"));
						city.setCname(jo_c.optString("name"));
						city.setDomain(jo_c.optString("domain"));
						// A city with no "area" array still gets an empty list, never null.
						List<Area> a_list = new ArrayList<Area>(0);
						JSONArray ja_a = jo_c.optJSONArray("area");
						if (ja_a!=null && ja_a.length() > 0) {
							for (int k = 0; k < ja_a.length(); k++) {
								JSONObject jo_a = ja_a.getJSONObject(k);
								Area area = new Area();
								area.setAid(jo_a.optString("aid"));
								area.setName(jo_a.optString("name"));
								a_list.add(area);
							}
						}
						city.setAreas(a_list);
						c_list.add(city);
					}
				}
				// A province with no cities also gets an empty list.
				province.cities = c_list;
				list.add(province);
			}
			return list;
		}
		return list;
		
		
	}

	/**
	 * Keeps only categories whose pid is exactly "0". A padded value such as " 0" is not kept
	 * here, although convertAllSecondLevelCategory trims before comparing.
	 */
	public static List<Category> convertFirstLevelCategory(String result) {
		List<Category> list = new ArrayList<Category>(0);
		try {
			JSONObject jo;
			jo = new JSONObject(result);
			JSONArray ja = jo.getJSONArray("categories");
			for(int i=0;i<ja.length();i++){
				Category category = new Category();
				JSONObject jo_cat=ja.getJSONObject(i);
				String pid = jo_cat.optString("pid");
				if(pid.equals("0")){
					category.catId = jo_cat.optString("catid");
					category.name = jo_cat.optString("name");
					category.parentId = jo_cat.optString("pid");
					category.listOrder = jo_cat.optString("listorder");
					list.add(category);
				}
				}
				// On a JSONException the categories already added are returned, so the result may
				// be a prefix of the full list.
				return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Only first-level categories whose type contains storeType are kept
	 * @param result --json data
	 * @param storeType 
	 * @return list of first-level categories
	 */
	public static List<Category> convertFirstLevelCategory(String result,String storeType) {
		// storeType must not be null, because String.contains throws on null. An empty storeType
		// matches every first-level category.
		List<Category> list = new ArrayList<Category>(0);
		try {
			JSONObject jo;
			jo = new JSONObject(result);
			JSONArray ja = jo.getJSONArray("categories");
			for(int i=0;i<ja.length();i++){
				Category category = new Category();
				JSONObject jo_cat = ja.getJSONObject(i);
				String pid = jo_cat.optString("pid");
				String cat_type = jo_cat.optString("cat_type");
				// contains is a substring test. storeType "1" keeps cat_type "1,3", but it also
				// keeps "12" and "21".
				if(pid.equals("0") && (cat_type.contains(storeType) )){
					category.catId = jo_cat.optString("catid");
					category.name = jo_cat.optString("name");
					category.parentId = jo_cat.optString("pid");
					category.listOrder = jo_cat.optString("listorder");
					// Unlike the one-argument overload, this one also records catType on each kept
					// category.
					category.catType = jo_cat.optString("cat_type");
					list.add(category);
				}
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * convert json string to a list of all categories
	 * @param jsonStr
	 */
	public static List<Category> convertCategoryAll(String jsonStr) {
		// Returns every category with no pid filter. listOrder is not set here, unlike the
		// first-level converters.
		List<Category> list = new ArrayList<Category>(0);
		try {
			JSONObject json;
			json = new JSONObject(jsonStr);
			JSONArray ja = json.getJSONArray("categories");
			for (int i = 0; i < ja.length(); i++) {
				Category category = new Category();
				JSONObject jo_cat = ja.getJSONObject(i);
				category.catId = jo_cat.optString("catid");
				category.name = jo_cat.optString("name");
				category.parentId = jo_cat.optString("pid");
				category.catType = jo_cat.optString("cat_type");
				list.add(category);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

    /**
     * Convert JSON strings for Category list
     * @param categoryArrStr
     * @return
     */
    public static List<Category> convertCategoryList(String categoryArrStr){

        try {
            JSONArray categoryArr = new JSONArray(categoryArrStr);
            // If any element fails, the partial list is dropped and null is returned, unlike the
            // category converters above that return what they have.
            List<Category> list = new ArrayList<Category>();
            for (int i=0;i<categoryArr.length();i++){
                JSONObject categoryObj = categoryArr.getJSONObject(i);
                list.add(ConvertCategory(categoryObj));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * convert Category object for json
     * @param categoryStr
     * @return
     */
    public static Category convertCategory(String categoryStr){
        Category category = null;
        try {
            JSONObject categoryObj = new JSONObject(categoryStr);
            // Returns null when the text is not a JSON object.
            category = ConvertCategory(categoryObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return category;
    }

    /**
     * Shared by convertCategory and convertCategoryList. It reads both "cid" and "catid" into
     * separate fields.
     */
    private static Category ConvertCategory(JSONObject categoryObj){
        Category c = new Category();

        c.cid = categoryObj.optString("cid");
        c.catId = categoryObj.optString("catid");
        c.name = categoryObj.optString("name");
        c.parentId = categoryObj.optString("pid");
        c.listOrder = categoryObj.optString("listorder");
        c.catType = categoryObj.optString("cat_type");

        Log.i("Category", "sub_categories = " + categoryObj.optString("sub_categories"));
        // sub_categories is read back as JSON text and parsed with convertCategoryList, which
        // calls this method again, so nesting depth follows the JSON. Text that is not an array
        // yields null, and an empty array yields an empty list; both leave children unset.
        String subCategoriesStr = categoryObj.optString("sub_categories");
        // A missing key gives an empty string, which skips the recursion. children is then left at
        // whatever a new Category holds.
        if (subCategoriesStr != null && !subCategoriesStr.equals("")){
            List<Category> subCategories = convertCategoryList(subCategoriesStr);
            if (subCategories != null && subCategories.size() > 0){
                c.children = subCategories;
            }
        }
        return c;
    }

    /**
     * Any JSONException from a picture or color element discards the whole product and returns
     * null.
     */
    public static Product convertProduct(JSONObject productObj) {

        try {
            Product product = new Product();
            product.productId = productObj.optString("id");
            product.storeId = productObj.optString("sid");
            product.isShow = productObj.optString("is_show");
            product.detail = productObj.optString("detail");
            product.updateTime = productObj.optString("update_time");
            product.status = productObj.optString("status");
            product.link = productObj.optString("link");
            product.corePrice = productObj.optString("core_price");
            product.peerPrice = productObj.optString("peer_price");
            product.brandId = productObj.optString("brand_id");
            product.goodsName = productObj.optString("goods_name");
            product.addTime = productObj.optString("add_time");
            product.retailPrice = productObj.optString("retail_price");
            product.showPrice = productObj.optString("show_price");

            product.priceLevel = productObj.optString("price_level");
            JSONArray picArr = productObj.optJSONArray("pictures");
            // pictures is assigned only when the array exists, so a product without one keeps the
            // field's initial value.
            if (picArr != null) {
                List<ProductPicture> proPics = new ArrayList<ProductPicture>();
                for (int j = 0; j < picArr.length(); j++) {
                    JSONObject picObj = picArr.getJSONObject(j);
                    ProductPicture pp = new ProductPicture();
                    pp.pictureId = picObj.optString("picid");
                    pp.url = picObj.optString("path");
                    proPics.add(pp);
                }
                product.pictures = proPics;
            }

            JSONArray colorArr = productObj.optJSONArray("color");
            if (colorArr != null) {
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < colorArr.length(); j++) {
                    // Colors are joined with commas and the trailing comma is cut off.
                    // ["red","blue"] becomes "red,blue", and an empty array becomes "".
                    sb.append(colorArr.getString(j)).append(',');
                }
                if (sb.length() > 0){
                    sb.delete(sb.length() - 1, sb.length());
                }
                product.color = sb.toString();
            }

            product.remark = productObj.optString("remark");
            // Each field from here on takes the key shown, even where the field and key names
            // differ, so the server keys must stay in step with these lines.
            product.material = productObj.optString("city");
            product.unit = productObj.optString("is_retail_show");
            product.weight = productObj.optString("is_peer_show");
            product.brandName = productObj.optString("str_uid");
            product.category = productObj.optString("subject_name");

            product.origin = productObj.optString("num");
            product.packing = productObj.optString("total_price");

            return product;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null both when the text is not an object and when convertProduct itself fails.
     */
    public static Product convertProduct(String productJson){

        Product product = null;
        try {
            JSONObject jsonObject = new JSONObject(productJson);
            product = convertProduct(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * Elements that convertProduct rejects are added as null, while a bad array or a non-object
     * element makes the whole result null.
     */
    public static List<Product> convertProductList(String productJsonArr){
        try {
            JSONArray jsonArray = new JSONArray(productJsonArr);
            List<Product> list = new ArrayList<Product>();
            for (int i = 0;i < jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(convertProduct(jsonObject));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as convertProductList, but each element goes through convertProduct2, which reads the
     * id keys differently.
     */
    public static List<Product> convertProductList2(String productJsonArr){
        try {
            JSONArray jsonArray = new JSONArray(productJsonArr);
            List<Product> list = new ArrayList<>();
            for (int i = 0;i < jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(convertProduct2(jsonObject));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static OrderAddress convertOrderAddress(String addrJson){

        try {
            // Returns null for text that is not a JSON object.
            JSONObject obj = new JSONObject(addrJson);
            OrderAddress address = new OrderAddress();

            String id = obj.optString("id");
            String uid = obj.optString("uid");
            String name = obj.optString("name");
            String addressText = obj.optString("address");
            String mobile = obj.optString("mobile");
            String companyName = obj.optString("company");
            String telephone = obj.optString("telephone");
            String status = obj.optString("status");

            address.setUid(uid);
            address.setId(id);
            address.setUserName(name);
            address.setAddress(addressText);
            address.setMobile(mobile);
            address.setCompanyName(companyName);
            address.setTelephone(telephone);
            address.setStatus(status);
            // Only a status of exactly "1" marks the address as selected; "0", "" or any other
            // value leaves it unselected.
            if (status.equals("1")){
                address.setSelect(true);
            } else {
                address.setSelect(false);
            }

            return address;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static List<OrderAddress> convertOrderAddressList(String jsonArr){

        try {
            JSONArray arr = new JSONArray(jsonArr);
            List<OrderAddress> list = new ArrayList<>();
            for (int i = 0;i < arr.length();i++){
                // Each element is turned back into text and parsed again by convertOrderAddress. A
                // non-object element gives a null entry rather than failing the list.
                String item = arr.optString(i);
                list.add(convertOrderAddress(item));
            }

            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取所有二级品牌目录
     */
    public static List<Category> convertAllSecondLevelCategory(String jsonStr) {
        List<Category> list = new ArrayList<Category>(0);
        try {
            JSONObject json;
            json = new JSONObject(jsonStr);
            JSONArray ja = json.getJSONArray("categories");
            for (int i = 0; i < ja.length(); i++) {
                Category category = new Category();
                JSONObject jo_cat = ja.getJSONObject(i);
                String parentId = jo_cat.optString("pid");
                // The parent id is trimmed before comparing, so " 0" counts as first level and is
                // skipped. A missing pid becomes "", which is not "0", so that category is kept as
                // second level.
                if (!parentId.trim().equals("0")) {
                    category.parentId = parentId;
                    category.catId = jo_cat.optString("catid");
                    category.name = jo_cat.optString("name");
                    category.catType = jo_cat.optString("cat_type");
                    list.add(category);
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static Product convertProduct2(JSONObject productObj) {

        try {
            Product product = new Product();
            // Here productId comes from "product_id" and barcode from "id". convertProduct instead
            // puts "id" into productId.
            product.productId = productObj.optString("product_id");
            product.barcode = productObj.optString("id");

            product.storeId = productObj.optString("sid");
            product.isShow = productObj.optString("is_show");
            product.detail = productObj.optString("detail");
            product.updateTime = productObj.optString("update_time");
            product.status = productObj.optString("status");
            product.link = productObj.optString("link");
            product.corePrice = productObj.optString("core_price");
            product.peerPrice = productObj.optString("peer_price");
            product.brandId = productObj.optString("brand_id");
            product.goodsName = productObj.optString("goods_name");
            product.addTime = productObj.optString("add_time");
            product.retailPrice = productObj.optString("retail_price");
            product.showPrice = productObj.optString("show_price");

            product.priceLevel = productObj.optString("price_level");
            JSONArray picArr = productObj.optJSONArray("pictures");
            if (picArr != null) {
                List<ProductPicture> proPics = new ArrayList<ProductPicture>();
                for (int j = 0; j < picArr.length(); j++) {
                    JSONObject picObj = picArr.getJSONObject(j);
                    ProductPicture pp = new ProductPicture();
                    pp.pictureId = picObj.optString("picid");
                    pp.url = picObj.optString("path");
                    proPics.add(pp);
                }
                product.pictures = proPics;
            }

            JSONArray colorArr = productObj.optJSONArray("color");
            if (colorArr != null) {
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < colorArr.length(); j++) {
                    sb.append(colorArr.getString(j)).append(',');
                }
                if (sb.length() > 0){
                    sb.delete(sb.length() - 1, sb.length());
                }
                product.color = sb.toString();
            }

            product.remark = productObj.optString("remark");
            product.material = productObj.optString("city");
            product.unit = productObj.optString("is_retail_show");
            product.weight = productObj.optString("is_peer_show");
            product.brandName = productObj.optString("str_uid");
            product.category = productObj.optString("subject_name");

            product.origin = productObj.optString("num");
            product.packing = productObj.optString("total_price");

            return product;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<ItArchives> convertItArchivesList(JSONArray iaArr){

        // Returns null for a null or empty array, never an empty list. Elements that are not
        // objects are skipped.
        if (iaArr != null && iaArr.length() > 0){
            List<ItArchives> list = new ArrayList<ItArchives>();
            for (int i = 0;i < iaArr.length();i++){
                JSONObject item = iaArr.optJSONObject(i);
                if (item != null){
                    list.add(convertItArchives(item));
                }
            }
            return list;
        }

        return null;
    }

    public static ItArchives convertItArchives(JSONObject iaObj){

        ItArchives ia = new ItArchives();
        // optInt turns a missing or non-numeric mid into 0, so the id is then "0". A numeric
        // string such as "15" becomes "15".
        ia.setId(new StringBuilder(String.valueOf(iaObj.optInt("mid"))).toString());
        ia.setCategoryId(new StringBuilder(String.valueOf(iaObj.optString("catid"))).toString());
        ia.setCategoryName(iaObj.optString("cat_name"));

        ia.setBrandId(iaObj.optString("brand_id"));
        ia.setBrandName(iaObj.optString("brand_name"));

        ia.setCustomBrandName(iaObj.optString("c_other_brand"));

        ia.setType(iaObj.optString("goods_name"));

        // optInt also accepts the string "1", so is_default given as 1 or "1" selects the item;
        // any other value does not.
        ia.setSelect(iaObj.optInt("is_default") == 1);

        JSONArray picArr = iaObj.optJSONArray("picture");
        // Receives null when "picture" is missing or empty, because convertProductPictureList
        // returns null in that case.
        ia.setInvoiceImgPath(convertProductPictureList(picArr));

        return ia;
    }

    public static List<ProductPicture> convertProductPictureList(JSONArray ppArr){
        // Same contract as convertItArchivesList: null for a missing or empty array, and
        // non-object elements skipped.
        if (ppArr != null && ppArr.length() > 0){
            List<ProductPicture> list = new ArrayList<ProductPicture>();
            for (int i = 0;i < ppArr.length();i++){
                JSONObject item = ppArr.optJSONObject(i);
                if (item != null){
                    list.add(convertProductPicture(item));
                }
            }
            return list;
        }
        return null;
    }

    public static ProductPicture convertProductPicture(JSONObject ppObj){
        ProductPicture pp = new ProductPicture();
        pp.pictureId = ppObj.optString("picid");
        // The model fields are filled from keys with different names: url from filename, thumbUrl
        // from albumid, and title from thumb.
        pp.url = ppObj.optString("filename");
        pp.thumbUrl = ppObj.optString("albumid");
        pp.title = ppObj.optString("thumb");
        Log.i("storeImage","picid="+ppObj.optString("picid")+"filename="+ppObj.optString("filename")+"albumid="+ppObj.optString("albumid")+"thumb="+ppObj.optString("thumb"));
        return pp;
    }

    public static UserType convertUserType(JSONObject userTypeObject){
        UserType ut = new UserType();
        ut.setServerId(userTypeObject.optString("typeid"));
        ut.setName(userTypeObject.optString("typename"));
        return ut;
    }

    /**
     * Returns null if the text is not an array or any element is not an object.
     */
    public static ArrayList<UserType> convertUserTypeList(String userTypeArrStr){
        try {
            JSONArray userTypeArr = new JSONArray(userTypeArrStr);
            ArrayList<UserType> list = new ArrayList<UserType>();

            for (int i = 0;i < userTypeArr.length();i++){
                JSONObject userTypeObject = userTypeArr.getJSONObject(i);
                list.add(convertUserType(userTypeObject));
            }

            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * All-or-nothing like convertUserTypeList: one non-object element makes the whole result null.
     */
    public static List<ApplyUser> convertVisitor2List(String visitor2ArrStr){

        try {

            JSONArray arr = new JSONArray(visitor2ArrStr);
            List<ApplyUser> list = new ArrayList<ApplyUser>();

            for (int i = 0;i < arr.length();i++){
                JSONObject obj = arr.getJSONObject(i);
                list.add(convertVisitor2(obj));
            }

            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ApplyUser convertVisitor2(JSONObject obj){
        ApplyUser v = new ApplyUser();
        v.setUid(obj.optString("uid"));
        v.setUserId(obj.optString("userid"));
        v.setUserName(obj.optString("username"));
        v.setRealName(obj.optString("realname"));
        v.setIcon(obj.optString("icon"));
        v.setLastTime(obj.optString("lasttime"));
        v.setEmail(obj.optString("email"));
        v.setMobile(obj.optString("mobile"));
        v.setAddr(obj.optString("address"));
        v.setApplyStoreId(obj.optString("sid"));

        return v;
    }

    /**
     * Returns null when the text is not an array or an element is not an object.
     */
    public static List<PersonalComment> convertPersonalCommentList(String jsonArrStr){
        try {
            JSONArray jsonArr = new JSONArray(jsonArrStr);
            List<PersonalComment> list = new ArrayList<PersonalComment>();

            for (int i = 0;i < jsonArr.length();i++){
                JSONObject obj = jsonArr.getJSONObject(i);
                list.add(convertPersonalComment(obj));
            }

            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static PersonalComment convertPersonalComment(JSONObject obj){
        PersonalComment pc = new PersonalComment();
        pc.setRid(obj.optString("rid"));
        pc.setUid(obj.optString("uid"));
        pc.setTime(obj.optString("posttime"));
        pc.setCompanyName(obj.optString("name"));
        pc.setContent(obj.optString("content"));
        pc.setReplyNum(obj.optString("responds"));

        JSONArray picArr = obj.optJSONArray("pictures");

        // Left null when the comment has no pictures or an empty array.
        pc.setPictures(convertProductPictureList(picArr));

        return pc;
    }

    /**
     * store2Arr must not be null. A non-object element is skipped with a stack trace, and the
     * other stores are still returned.
     */
    public static List<Store2> convertStore2List(JSONArray store2Arr){

        List<Store2> storeList = new ArrayList<Store2>();
        for (int i = 0;i < store2Arr.length();i++){
            try {
                JSONObject obj = store2Arr.getJSONObject(i);
                Store2 s = convertStore2(obj);
                if (s != null) {
                    storeList.add(s);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return storeList;
    }

    /**
     * Returns null only when the text is not a JSON object.
     */
    public static Store2 convertStore2(String jsonStr){

        Store2 store = null;
        try {
            JSONObject obj = new JSONObject(jsonStr);
            store = convertStore2(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return store;
    }

    public static Store2 convertStore2(JSONObject obj){
        Store2 store = new Store2();
        store.setAvatarPath(obj.optString("thumb"));
        store.setSid(obj.optString("sid"));
        store.setCatid(obj.optString("catid"));
        store.setName(obj.optString("name"));
        store.setLiulanNum(obj.optString("pageviews"));
        store.setPhoneNum(obj.optString("callcount"));
        store.setZanNum(obj.optString("likes_num"));
        store.setCaiNum(obj.optString("step_num"));
        store.setSortNum(obj.optString("sort1"));
        store.setCommentNum(obj.optString("reviews"));

        store.setAddr(obj.optString("c_address"));
        store.setArea(obj.optString("area"));
        store.setPhone(obj.optString("c_telephone"));
        store.setMobile(obj.optString("c_mobile"));

        store.setSellerType(obj.optString("str_c_type"));
        store.setSellerTypeId(obj.optString("c_type"));
        store.setCategoryName(obj.optString("cat_name"));

        store.setWebSite(obj.optString("c_website"));
        String isManager = obj.optString("is_manage");
        String isVerified=obj.optString("c_is_verified");
        store.setIsVerified(isVerified);
        // An empty or "0" is_manage means not a manager, and "1" means a manager. Any other value
        // leaves the manager flag at its initial value.
        if (isManager.equals("")){
            store.setManager(false);
        } else if (isManager.equals("0")){
            store.setManager(false);
        } else if (isManager.equals("1")){
            store.setManager(true);
        }

        JSONArray ppArr = obj.optJSONArray("album_list");
        if (ppArr != null){
            store.setStorePictures(convertProductPictureList(ppArr));
        }

        // link_user is read as text and parsed again. When it is missing, the empty string fails
        // to parse, the exception is caught, and authUsers is left unset.
        String authUserArrStr = obj.optString("link_user");
        try {
            JSONArray userArr = new JSONArray(authUserArrStr);
            if (userArr != null && userArr.length() > 0){
                List<User2> users = new ArrayList<User2>();

                for (int i = 0;i < userArr.length();i++){
                    JSONObject userObj = userArr.getJSONObject(i);
                    if (userObj != null) {
                        User2 u = new User2();
                        u.setUid(userObj.optString("uid"));
                        u.setRealName(userObj.optString("realname"));
                        u.setAvatarPath(userObj.optString("face"));
                        u.setUserName(userObj.optString("username"));
                        u.setPinpai(userObj.optString("pinpai"));
                        u.setSellerTypeId(userObj.optString("c_type"));
                        u.setGrade(userObj.optString("grade"));
                        u.setFansNum(userObj.optString("fans"));
                        users.add(u);
                    }
                }

                // Users are stored only after the whole loop finishes. If one element is not an
                // object, the exception skips this call and no users are set at all.
                store.setAuthUsers(users);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray brandArr = obj.optJSONArray("brands");
        // setAuthBrands is skipped when "brands" is absent. A present array always gives a
        // non-null list.
        if (brandArr != null){
            store.setAuthBrands(convertAuthBrandList(brandArr));
        }

        return store;
    }

    public static ArrayList<AuthBrand> convertAuthBrandList(JSONArray brandArr){

        // Never returns null. Elements that are not objects are skipped one by one with a stack
        // trace.
        ArrayList<AuthBrand> list = new ArrayList<AuthBrand>();

        for (int i = 0;i < brandArr.length();i++){
            try {
                JSONObject obj = brandArr.getJSONObject(i);
                list.add(convertAuthBrand(obj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    public static AuthBrand convertAuthBrand(JSONObject obj){
        AuthBrand ab = new AuthBrand();
        ab.categoryId = obj.optString("catid");
        ab.parentId = obj.optString("pid");
        ab.name = obj.optString("name");
        ab.parentName = obj.optString("pname");
        ab.type = obj.optString("str_c_type");
        ab.pictureId = obj.optString("picid");
        ab.thumb = obj.optString("thumb");
        ab.fileName = obj.optString("filename");

        // brand_all is nested JSON read back as text. When it is present, convertProductList may
        // still give null for text that is not an array, and may give null entries for products it
        // cannot parse.
        String productArr = obj.optString("brand_all");
        if (!productArr.equals("")){
            ab.products = convertProductList(productArr);
        }

        return ab;
    }

    public static User2 convertUser2(JSONObject obj){
        User2 u = new User2();
        u.setUid(obj.optString("uid"));
        u.setUserName(obj.optString("username"));
        u.setRealName(obj.optString("realname"));
        u.setAvatarPath(obj.optString("icon"));
        u.setMobile(obj.optString("mobile"));
        u.setCommentNum(obj.optString("reviews"));
        u.setWatchNum(obj.optString("follow"));
        u.setFansNum(obj.optString("fans"));
        u.setGender(obj.optString("gender"));
        u.setAddr(obj.optString("member_address"));
        u.setSign(obj.optString("signature"));
        u.setLiuLanNum(obj.optString("pageviews"));
        u.setCatId(obj.optString("catid"));
        u.setCatName(obj.optString("cat_name"));

        // Brands are set only when "brands" is an array; otherwise the field keeps its initial
        // value.
        JSONArray brandsArr = obj.optJSONArray("brands");
        if (brandsArr != null) {
            u.setBrands(convertAuthBrandList(brandsArr));
        }

        u.setCompanyName(obj.optString("company_name"));
        u.setCompanySubName(obj.optString("subname"));
        u.setSellerTypeId(obj.optString("c_type"));
        u.setSellerTypeName(obj.optString("str_c_type"));
        u.setCompanyAddr(obj.optString("address"));

        u.setZanFlag(obj.optString("likes_flag"));
        u.setCaiFlag(obj.optString("likes_step"));
        u.setWatchFlag(obj.optString("follow_flag"));

        u.setCaiNum(obj.optString("step_num"));
        u.setZanNum(obj.optString("likes_num"));

        u.setDutyId(obj.optString("job_id"));
        u.setDuty(obj.optString("job_name"));
        u.setGrade(obj.optString("grade"));

        return u;
    }

    public static List<RequirementComment> convertRequirementCommentList(String requirementCommentArr){
        // Built before parsing, but a failure returns null rather than this list, so callers must
        // handle null.
        List<RequirementComment> list = new ArrayList<RequirementComment>();
        try {
            JSONArray commentArr = new JSONArray(requirementCommentArr);
            for (int i = 0;i < commentArr.length();i++){
                // The array index is passed in so each comment can be numbered by its position.
                list.add(convertRequirementComment(commentArr.getJSONObject(i), i));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static RequirementComment convertRequirementComment(JSONObject jsonObject, int i){
        RequirementComment reqComment = new RequirementComment();
        // Floors count from 1, so the element at index 0 becomes floor 1 and index 4 becomes floor
        // 5.
        reqComment.commFloor = i+1;
        reqComment.commId = jsonObject.optString("rid");
        reqComment.content = jsonObject.optString("content");
        reqComment.commUser = jsonObject.optString("uid");
        reqComment.userName = jsonObject.optString("reply_realname");
        reqComment.commName = jsonObject.optString("realname");
        reqComment.commIcon = jsonObject.optString("icon");
        reqComment.replyId = jsonObject.optString("replyid");
        reqComment.replyUid = jsonObject.optString("reply_uid");
        reqComment.commToIcon = jsonObject.optString("reply_icon");
        reqComment.commToUser = jsonObject.optString("reply_tourealname");
        reqComment.replyContent = jsonObject.optString("reply_content");
        reqComment.commName = jsonObject.optString("realname");
        // The parses run in order, and the first non-numeric value stops the rest. For example, a
        // missing posttime leaves createTime, lastReplyTime and commType at the values a new
        // RequirementComment holds.
        try {
            reqComment.createTime = Long.parseLong(jsonObject.optString("posttime"));

            // An empty reply_time means "no reply" and is stored as 0 instead of throwing on
            // Long.parseLong("").
            if (!"".equals(jsonObject.optString("reply_time"))) {
                reqComment.lastReplyTime = Long.parseLong(jsonObject.optString("reply_time"));
            } else {
                reqComment.lastReplyTime = 0L;
            }
            reqComment.commType = Integer.parseInt(jsonObject.optString("message_type"));
            // For message_type 0, lastReplyTime is replaced with the post time. With posttime
            // "1000", reply_time "" and message_type "0", createTime becomes 1000 and
            // lastReplyTime goes from 0 to 1000.
            if (reqComment.commType == 0){
                reqComment.lastReplyTime = Long.parseLong(jsonObject.optString("posttime"));
            }
        } catch (NumberFormatException e) {
            // The comment is still returned after a bad number, with only the fields parsed before
            // the failure set.
            e.printStackTrace();
        }
        return reqComment;
    }
}
