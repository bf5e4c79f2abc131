/*
 * Calls the web services over HTTP for stores, users, comments, requirements, products and
 * settings. Each static method builds a query or form body, sends it through NetUtil as a GET, a
 * form POST or a multipart upload, and compares the reply's status with 200. Many GET readers hand
 * the response to the private getResult, which reads the whole body as UTF-8 and shuts the
 * connection manager down. Failure shows differently per method: null, an empty list or map, a
 * default text or the server's error_msg. login, logout and getUser_info also write PccnApp
 * settings between persistLoad and persistSave, and other methods replace local tables through
 * LogicControl.
 */
package cn.norvovik.pccn.web;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.component.MyJSONObject;
import cn.norvovik.pccn.define.AppSettings;
import cn.norvovik.pccn.define.Define;
import cn.norvovik.pccn.logic.LogicControl;
import cn.norvovik.pccn.modle.Adv;
import cn.norvovik.pccn.modle.Album;
import cn.norvovik.pccn.modle.ApprovePeer;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.CategoryNew;
import cn.norvovik.pccn.modle.City;
import cn.norvovik.pccn.modle.Comment2;
import cn.norvovik.pccn.modle.HotBrand;
import cn.norvovik.pccn.modle.NewCategory;
import cn.norvovik.pccn.modle.OrderAddress;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.modle.Province;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.modle.RequirementReply;
import cn.norvovik.pccn.modle.ReviewStore;
import cn.norvovik.pccn.modle.Store;
import cn.norvovik.pccn.modle.Store2;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.modle.StringTriple;
import cn.norvovik.pccn.modle.User;
import cn.norvovik.pccn.modle.User2;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.modle.UserBrief;
import cn.norvovik.pccn.modle.UserDetail;
import cn.norvovik.pccn.person.modle.ItArchives;
import cn.norvovik.pccn.util.ErrorLogger;
import cn.norvovik.pccn.util.JsonUtil;
import cn.norvovik.pccn.util.NetUtil;
import cn.norvovik.pccn.util.StackTraceUtils;
import cn.norvovik.pccn.util.StringUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.HuanXinUser;
import com.easemob.exceptions.EaseMobException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Builds request URLs for the web service, sends them, and turns the JSON replies into app models.
public class ApiCaller {
	/**
	 * TAG is the class's fully qualified name and serves as the log tag for part of the messages
	 * here. Other calls log under fixed tags such as "pccn", so filtering logcat by TAG alone
	 * misses those lines.
	 */
	private static final String TAG = ApiCaller.class.getName();

	/**
	 * Holds the same text that register_check_mobile compares error_msg against. A caller can
	 * compare that method's return value with this constant to detect a number that is already
	 * bound.
	 */
	public static final String BIND = "您填写的手机号已绑定";
	private static final String NET_ERROR = "无法连接到网络";
	/* 用户名注册更改是否可用 */
	public static final String AVAILABLE = "available";
	
	/**
	 * Fetches advertisement entries. A null response, or an IO or JSON error, returns null. A
	 * non-200 status returns an empty list. A JSON failure partway through the loop also returns
	 * null, because datalist is replaced rather than kept, so the entries already parsed are lost.
	 */
	public static ArrayList<Adv> getAdvList(String width, String type, String cid, boolean is_cat) {
		
		String advurl = "http://www.shop-service.example/app.php?act=get_adv";
		// When Define.DENSITY is at least 1.1, any non-empty width is replaced by 640: a width of
		// "480" on a density 2.0 device is sent as width=640, while on a 1.0 device it goes out
		// unchanged as width=480. A null or empty width adds no width parameter on either branch.
		if (Define.DENSITY>=1.1) {
			if (width != null && !width.equals("")) {
				// 获取固定宽度的640 图片 1136 按照640来取
				width="640";
				advurl = advurl + String.format("&width=%1$s", width);
			}
		} else {
			if (width != null && !width.equals("")) {
				advurl = advurl + String.format("&width=%1$s", width);
			}
		}
		
		// is_cat selects the category form. In that form type is ignored and the request carries
		// type=cat, plus cat_id when cid is non-empty. Otherwise type is sent as given. The same
		// flag decides below how each Adv is tagged.
		if (is_cat) {
			advurl = advurl + "&type=cat";
			//cat 的时候需要 cat_id
			if (cid != null && !cid.equals("")) {
				Log.i(TAG, "catid=" + cid);
				advurl = advurl + String.format("&cat_id=%1$s", cid);
			}
		} else {
			if (type != null && !type.equals("")) {
				advurl = advurl + String.format("&type=%1$s", type);
			}
		}
		Log.d("advurl", "Adv == url" + advurl);
		ArrayList<Adv> datalist = new ArrayList<Adv>();
		try {
			NetUtil.Response response = NetUtil.get(advurl);
			if (response != null) {
				String result = getResult(response);
				Log.i("advresponse", result);
				JSONObject resultob = new JSONObject(result);
				String status = resultob.getString("status");

				if (status.equals("200")) {

					JSONArray adv_list = resultob.getJSONArray("adv_list");
					for(int i=0; i<adv_list.length(); i++){
						MyJSONObject item = new MyJSONObject(adv_list.getJSONObject(i));
						Adv advitem = new Adv();
						advitem.src = item.getString("img_src");
						advitem.height = item.getString("img_height");
						advitem.width = item.getString("img_width");
						advitem.href = item.getString("img_href");
						advitem.title = item.getString("img_title");
						// img_sid is stored in note. The imageType and categoryId set next come
						// from this call's arguments, not from the reply, so every entry of one
						// call carries the same pair.
						advitem.note = item.getString("img_sid");
						if (is_cat) {
							advitem.imageType = "cat";
							advitem.categoryId = cid;
						} else {
							advitem.imageType = type;
							advitem.categoryId = "";
						}
						datalist.add(advitem);
					}
					
				}

			} else {
				datalist = null;
			}
		} catch (IOException e) {
			datalist = null;
		} catch (JSONException e) {
			datalist = null;
		}
		return datalist;
	}

	/**
	 * 根据分类、排序、位置等条件获取商家列表
	 */
	public static ArrayList<StoreParcelable> getSortStoreList(String catid, String orderby, String att, double amap_lat, double amap_lng, String page, String page_count, String aid) {

		// Each filter is appended only when set. att is sent with a "1." prefix, so att "3"
		// becomes att=1.3. A latitude or longitude of exactly 0 counts as unset and is left out.
		// The list returned is never null: a null response, a non-200 status or an IO or JSON
		// error all return it as far as it was filled.
		StringBuilder sortStoreListurl = new StringBuilder("http://www.shop-service.example/app.php?act=list");

		if (catid != null && !catid.equals("")) {
			sortStoreListurl.append(String.format("&catid=%1$s", catid));
		}
		if (orderby != null && !orderby.equals("")) {
			sortStoreListurl.append(String.format("&orderby=%1$s", orderby));
		}
		if (att != null && !att.equals("")) {
			sortStoreListurl.append(String.format("&att=1.%1$s", att));
		}
		// %1$s formats the double with its toString form, so 31.2304 goes out as 31.2304 and 120.0
		// as 120.0, including the trailing ".0".
		if (amap_lat != 0){
			sortStoreListurl.append(String.format("&amap_lat=%1$s", amap_lat));
		}
		if (amap_lng != 0){
			sortStoreListurl.append(String.format("&amap_lng=%1$s", amap_lng));
		}
		if (page != null && !page.equals("")) {
			sortStoreListurl.append(String.format("&page=%1$s", page));
		}
		if (page_count != null && !page_count.equals("")) {
			sortStoreListurl.append(String.format("&page_count=%1$s", page_count));
		}
		if (aid != null && !aid.equals("")) {
			sortStoreListurl.append(String.format("&aid=%1$s", aid));
		}
		
		Log.i(TAG, "商家路径:\t"+sortStoreListurl.toString());
		ArrayList<StoreParcelable> datalist = new ArrayList<StoreParcelable>(0);

		try {
			NetUtil.Response response = NetUtil.get(sortStoreListurl.toString());

			if (response != null) {
				String result = getResult(response);
				Log.d(TAG, "商家结果:"+result);
				JSONObject resultob = new JSONObject(result);

				String status = resultob.getString("status");

				if (status.equals("200")) {
					
					JSONArray stores = resultob.getJSONArray("stores");
					
					for(int i=0; i<stores.length(); i++){
						
						// If a stores element is not an object, getJSONObject throws. The empty
						// JSONException catch then ends the loop and leaves the stores before that
						// element in the list.
						StoreParcelable storeitem = JsonUtil.convertStoreParcelable(stores.getJSONObject(i));
						
						datalist.add(storeitem);
					}
				}
			}
		} catch (IOException e) {
			
		} catch (JSONException e) {
			
		}
		return datalist;
	}

	/**
	 * 根据sid  获的商家信息
	 */
	public static StoreParcelable getStoreParcelableById(String sid) {
		// With a null or empty sid, the request goes out without sid. A null response or a non-200
		// status returns the freshly built StoreParcelable rather than null, so callers cannot
		// tell those cases apart from an empty store by nullness. Only IO and JSON errors return
		// null.
		StringBuilder StoreParcelableurl = new StringBuilder("http://www.shop-service.example/app.php?act=store");
		if (sid != null && !sid.equals("")) {
			StoreParcelableurl.append(String.format("&sid=%1$s", sid));
		}
		System.out.println("url:" + StoreParcelableurl);
		StoreParcelable storeitem = new StoreParcelable();
		
		try {
			NetUtil.Response response = NetUtil
					.get(StoreParcelableurl.toString());

			if (response != null) {
				String result = getResult(response);
				Log.i("OtherAndSetting", result.toString());
				JSONObject resultob = new JSONObject(result);

				String status = resultob.getString("status");

				if (status.equals("200")) {

					JSONObject item = resultob.getJSONObject("stores");
					storeitem = JsonUtil.convertStoreParcelable(item);
						
				}
			}
		} catch (IOException e) {
			storeitem = null;
		} catch (JSONException e) {
			storeitem = null;
		}
		return storeitem;
	}

	
	
 	
	/**
	 * 获取品牌专卖店
	 */
	public static ArrayList<Store> getSearchList(String keyword,
			String brand_id, String page, String page_count, String uid) {
		// The keyword is sent whenever it is non-null, even when empty, after Uri.encode
		// percent-encodes it. The uid argument is sent under the type parameter. Results are read
		// from the data array, not from stores. A null response or an IO or JSON error returns
		// null, and a non-200 status returns an empty list.
		String BrandStoreListurl = "http://www.shop-service.example/app.php?act=connect_search";
		if (keyword != null) {
			BrandStoreListurl = BrandStoreListurl
					+ String.format("&keyword=%1$s", Uri.encode(keyword));
		}
		if (page != null && !page.equals("")) {
			BrandStoreListurl = BrandStoreListurl
					+ String.format("&page=%1$s", page);
		}
		if (page_count != null && !page_count.equals("")) {
			BrandStoreListurl = BrandStoreListurl
					+ String.format("&page_count=%1$s", page_count);
		}
		if (uid != null && !uid.equals("")) {
			BrandStoreListurl = BrandStoreListurl
					+ String.format("&type=%1$s", uid);
		}
		Log.d("pccn", "url" + BrandStoreListurl);
		ArrayList<Store> datalist = new ArrayList<Store>();
		try {
			NetUtil.Response response = NetUtil.get(BrandStoreListurl);

			if (response != null) {
				String result = getResult(response);
				Log.i(TAG, "getSearchList result = "+result);
				JSONObject resultob = new JSONObject(result);
				String status = resultob.getString("status");
				if (status.equals("200")) {
					JSONArray storeListJson = resultob
							.getJSONArray("data");
					for (int i = 0; i < storeListJson.length(); i++) {
						//添加列表
						datalist.add(JsonUtil.convertStoreParcelable(storeListJson.getJSONObject(i)));
					}
				}
			} else {
				datalist = null;
			}
		} catch (IOException e) {
			datalist = null;
		} catch (JSONException e) {
			datalist = null;
		}
		return datalist;
	}

	/**
	 * 获取列表搜索商家2
	 */
	public static ArrayList<StoreParcelable> getSearchList1(String keyword,
			int page, String page_count,String orderby,
			String att, double amap_lat, double amap_lng, String aid) {

		// A null response returns null. An IO or JSON error returns the list as filled so far, and
		// the last catch of Exception prints any other failure and also returns the partial list.
		ArrayList<StoreParcelable> datalist = new ArrayList<StoreParcelable>();
		try {
			StringBuilder searchListurl = new StringBuilder("http://www.shop-service.example/app.php?act=search");
			
			if (keyword != null && !keyword.equals("")) {
				// This is the only store search that encodes the keyword with URLEncoder in UTF-8,
				// which turns a space into "+" where Uri.encode gives "%20".
				searchListurl.append(String.format("&keyword=%1$s", URLEncoder.encode(keyword, "UTF-8")));
			}
			// page is an int here and is sent only when above 0, so page 0 and negative pages
			// leave the server's default in force.
			if (page > 0) {
				searchListurl.append(String.format("&page=%1$s", page));
			}
			if (page_count != null && !page_count.equals("")) {
				searchListurl.append(String.format("&page_count=%1$s", page_count));
			}
			// orderby, amap_lat, amap_lng and aid are appended without checks. A null orderby or
			// aid is therefore sent as the text null, and coordinates of 0.0 go out as 0.0, unlike
			// getSortStoreList, which drops zeros.
			searchListurl.append(String.format("&orderby=%1$s", orderby));
			if (att != null && !att.equals("")) {
				searchListurl.append(String.format("&att=1.%1$s", att));
			}
			searchListurl.append(String.format("&amap_lat=%1$s", amap_lat));
			searchListurl.append(String.format("&amap_lng=%1$s", amap_lng));
			searchListurl.append(String.format("&aid=%1$s", aid));
			Log.d("pccn", "url" + searchListurl.toString());
			NetUtil.Response response = NetUtil.get(searchListurl.toString());
			if (response != null) {
				String result = getResult(response);
				JSONObject resultob = new JSONObject(result);
				String status = resultob.getString("status");
				if (status.equals("200")) {
					JSONArray storeListJson = resultob.getJSONArray("stores");
					Log.d("stores", "stores :" + result);
					for (int i = 0; i < storeListJson.length(); i++) {

						datalist.add(JsonUtil.convertStoreParcelable(storeListJson.getJSONObject(i)));
					}
				}
			} else {
				datalist = null;
			}
		} catch (IOException e) {
			
		} catch (JSONException e) {
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return datalist;
	}
	/**
	 * 搜索商品列表
	 */
	public static Map<String, Object> searchProductList(String keyword, String orderby, String page,
			String page_count) {

		// All four parameters are trimmed for the emptiness check, so whitespace-only values are
		// left out. A non-blank keyword is sent through Uri.encode with its inner and outer
		// whitespace kept.
		StringBuilder searchListurl = new StringBuilder("http://www.shop-service.example/app.php?act=search_product");
		
		if (keyword != null && !keyword.trim().equals("")) {
			searchListurl.append(String.format("&keyword=%1$s", Uri.encode(keyword)));
		}
		if (orderby != null && !orderby.trim().equals("")) {
			searchListurl.append(String.format("&orderby=%1$s", orderby));
		}
		if (page != null && !page.trim().equals("")) {
			searchListurl.append(String.format("&page=%1$s",page));
		}
		if (page_count != null && !page_count.trim().equals("")) {
			searchListurl.append(String.format("&page_count=%1$s", page_count));
		}
		List<Product> datalist = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			NetUtil.Response response = NetUtil.get(searchListurl.toString());
			// The status is copied into the map, not checked, so on any parsable reply the map
			// holds status, error_msg and product, and callers must test status themselves.
			// product is whatever JsonUtil.convertProductList makes of the product text, which
			// optString gives as "" when the field is missing. IO and JSON errors return null.
			String result = getResult(response);
			if (result == null) {
				return null;
			}
			Log.i(TAG, "searchProductList = "+result);
			JSONObject resultob = new JSONObject(result);
			datalist = JsonUtil.convertProductList(resultob.optString("product"));
			String status = resultob.optString("status");
			String error_msg = resultob.optString("error_msg");
			map.put("status", status);
			map.put("error_msg", error_msg);
			map.put("product", datalist);
			return map;
		} catch (IOException e) {
		
			e.printStackTrace();
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设置城市name、aid
	 * */

	public static Boolean getSetCity(String aid) {
		// Returns true only when the reply status is 200. A null response, any other status, or an
		// IO or JSON error all return false. aid is appended as given, without encoding.
		String setcityurl = "http://www.shop-service.example/app.php?act=init_city";
		if (aid != null && !aid.equals("")) {
			setcityurl = setcityurl + String.format("&aid=%1$s", aid);
		}
		Log.d("pccn", "url" + setcityurl);
		Boolean status = false;
		try {
			NetUtil.Response response = NetUtil.get(setcityurl);
			if (response != null) {
				String result = getResult(response);
				JSONObject resultob = new JSONObject(result);
				String succes = resultob.getString("status");
				if (succes.equals("200")) {
					status = true;
				}
			} 
		} catch (IOException e) {
			status = false;
		} catch (JSONException e) {
			status = false;
		}
		return status;
	}

	/**
	 * 一级或二级列表
	 */
	public static ArrayList<Category> getCategoryList(String catid) {
		String categoryurl = "http://www.shop-service.example/app.php?act=category";
		// A catid of "0" or "-1" is treated like an empty one, so the request goes out without
		// catid. Any other value is appended as is. Each category needs catid, name and listorder,
		// and a JSON error anywhere returns null instead of a partial list.
		if (catid != null && !catid.equals("") && !catid.equals("0") && !catid.equals("-1")) {
			categoryurl = categoryurl + String.format("&catid=%1$s", catid);
		} 
		Log.d("pccn", "url" + categoryurl);
		ArrayList<Category> datalist = new ArrayList<Category>();
		try {
			NetUtil.Response response = NetUtil.get(categoryurl);

			if (response != null) {
				String result = getResult(response);
				JSONObject resultob = new JSONObject(result);
				String status = resultob.getString("status");
				if (status.equals("200")) {
					JSONArray category_list = resultob
							.getJSONArray("categories");
					for (int i = 0; i < category_list.length(); i++) {
						MyJSONObject item = new MyJSONObject(
								category_list.getJSONObject(i));
						Category citem = new Category();
						citem.catId = item.getString("catid");
						citem.name = item.getString("name");
						citem.listOrder = item.getString("listorder");
						datalist.add(citem);
					}
				}
			} else {
				datalist = null;
			}
		} catch (IOException e) {
			datalist = null;
		} catch (JSONException e) {
			datalist = null;
		}
		return datalist;
	}

	/**
	 * 品牌分类接口
	 */
	public static ArrayList<Category> getCategoryListBrand(String brand_id) {

		// Uses the brand action with op=get_category. Each entry's to_catid is kept through
		// setTo_catid next to catid and name. Failures follow getCategoryList: null for a null
		// response or an IO or JSON error, and an empty list for a non-200 status.
		String brandlistBrand = "http://www.shop-service.example/app.php?act=get_brand&op=get_category";
		if (brand_id != null && !brand_id.equals("")) {
			brandlistBrand = brandlistBrand
					+ String.format("&brand_id=%1$s", brand_id);
		}
		Log.d("pccn", "url" + brandlistBrand);
		ArrayList<Category> datalist = new ArrayList<Category>();
		try {
			NetUtil.Response response = NetUtil.get(brandlistBrand);

			if (response != null) {
				String result = getResult(response);
				JSONObject resultob = new JSONObject(result);
				String status = resultob.getString("status");
				if (status.equals("200")) {
					JSONArray category_list = resultob
							.getJSONArray("category_list");
					for (int i = 0; i < category_list.length(); i++) {
						MyJSONObject item = new MyJSONObject(
								category_list.getJSONObject(i));
						Category citem = new Category();
						citem.catId = item.getString("catid");
						citem.name = item.getString("name");
						citem.setTo_catid(item.getString("to_catid"));
						datalist.add(citem);
					}
				}
			} else {
				datalist = null;
			}
		} catch (IOException e) {
			datalist = null;
		} catch (JSONException e) {
			datalist = null;
		}
		return datalist;
	}

	/**
	 * 获取店铺图册
	 */
	public static ArrayList<Album> getStoreAlbum(String uid) {
		// The uid argument is sent under the name sid. Each album entry is read with eighteen
		// getString calls, and a JSON failure on any one of them returns null for the whole call,
		// discarding the albums already read.
		String albumurl = "http://www.shop-service.example/app.php?act=album";
		if (uid != null && !uid.equals("")) {
			albumurl = albumurl + String.format("&sid=%1$s", uid);
		}
		Log.d("pccn", "获取店铺图册url:" + albumurl);
		ArrayList<Album> datalist = new ArrayList<Album>();
		try {
			NetUtil.Response response = NetUtil.get(albumurl);
			if (response != null) {
				String result = getResult(response);
 				JSONObject resultob = new JSONObject(result);
				String status = resultob.getString("status");
				if (status.equals("200")) {
					JSONArray album_list = resultob
							.getJSONArray("album_list");
					for (int i = 0; i < album_list.length(); i++) {
						MyJSONObject item = new MyJSONObject(
								album_list.getJSONObject(i));
						Album album = new Album();
						album.userId = item.getString("uid");
						album.storeId = item.getString("sid");
						album.sort = item.getString("sort");
						album.pictureId = item.getString("picid");
						album.status = item.getString("status");
						album.width = item.getString("width");
						album.url = item.getString("url");
						album.size = item.getString("size");
						album.cityId = item.getString("city_id");
						album.addTime = item.getString("addtime");
						album.title = item.getString("title");
						album.username = item.getString("username");
						album.height = item.getString("height");
						album.browseCount = item.getString("browse");
						album.fileName = item.getString("filename");
						album.thumb = item.getString("thumb");
						album.comments = item.getString("comments");
						album.albumId = item.getString("albumid");
						datalist.add(album);
					}
				}
			}else {
				datalist = null;
			}
		} catch (IOException e) {
			datalist = null;
		} catch (JSONException e) {
			datalist = null;
		} 

		return datalist;
	}

	

	
	
	
	/**
	 * 获取品牌列表
	 */
	public static ArrayList<ArrayList<Brand>> getBrandList() {
		// brand_list is an object whose keys each map to an array of brands. Each key becomes one
		// inner list, in the order keys() yields them, and the key itself is not kept. A null
		// response or an IO or JSON error returns null; a non-200 status returns an empty outer
		// list.
		String brandlisturl = "http://www.shop-service.example/app.php?act=get_brand";
		Log.d("pccn", "url" + brandlisturl);
		ArrayList<ArrayList<Brand>> datalist = new ArrayList<ArrayList<Brand>>();
		try {
			NetUtil.Response response = NetUtil.get(brandlisturl);
			if (response != null) {
				String result = getResult(response);
				JSONObject resultob = new JSONObject(result);
				String status = resultob.getString("status");
				if (status.equals("200")) {
					JSONObject brand_list = resultob
							.getJSONObject("brand_list");
					Iterator<?> it = brand_list.keys();
					while (it.hasNext()) {
						JSONArray itemarray = brand_list
								.getJSONArray((String) it.next());
						ArrayList<Brand> itemlist = new ArrayList<Brand>();
						for (int i = 0; i < itemarray.length(); i++) {
							MyJSONObject item = new MyJSONObject(
									itemarray.getJSONObject(i));
							Brand bitem = new Brand();
							bitem.brandId = item.getString("brand_id");
							bitem.setListorder(item.getString("listorder"));
							bitem.setPinyin(item.getString("pinyin"));
							bitem.brandName = item.getString("brand_name");
							itemlist.add(bitem);
						}
						datalist.add(itemlist);
					}
				}
			} else {
				datalist = null;
			}
		} catch (IOException e) {
			datalist = null;
		} catch (JSONException e) {
			datalist = null;
		}
		return datalist;
	}

	/**
	 * 获取城市列表
	 */
	public static ArrayList<City> getCityList(String aid) {
		// Without aid, each city gets a province looked up from its name through
		// Define.getCityProvince and a pid of "-1". With aid, the province is left unset and pid
		// comes from the reply, so the reply must carry pid in that form. Failures return null,
		// and a non-200 status returns an empty list.
		String cityurl = "http://www.shop-service.example/app.php?act=get_city_list";
		if (aid != null && !aid.equals("")) {
			cityurl = cityurl + String.format("&aid=%1$s", aid);
		}
		Log.d("pccn", "url" + cityurl);
		ArrayList<City> datalist = new ArrayList<City>();
		try {
			NetUtil.Response response = NetUtil.get(cityurl);
			if (response != null) {
				String result = getResult(response);

				JSONObject resultob = new JSONObject(result);
				String status = resultob.getString("status");
				if (status.equals("200")) {
					JSONArray city_list = resultob.getJSONArray("cities");
					for (int i = 0; i < city_list.length(); i++) {
						MyJSONObject item = new MyJSONObject(
								city_list.getJSONObject(i));
						City citem = new City();
						citem.setAid(item.getString("aid"));
						citem.setName(item.getString("name"));
						if (aid == null || aid.equals("")) {
							citem.setProvince(Define.getCityProvince(citem
									.getName()));
						}
						if (aid != null && !aid.equals("")) {
							citem.setPid(item.getString("pid"));
						} else {
							citem.setPid("-1");
						}
						datalist.add(citem);
					}
				}
			} else {
				datalist = null;
			}
		} catch (IOException e) {
			datalist = null;
		} catch (JSONException e) {
			datalist = null;
		}
		return datalist;
	}

	
	
	public static Map<String, String> login(String account, String password){
		
		// Posts username and password as form fields. The returned map always holds error_msg.
		// oldUserFlag is added only when the reply has uid and user_product, and is_user_icon only
		// when it also has is_user_icon, because these fields are read in order with getString and
		// the first missing one throws before anything else is stored.
		String login = "http://www.shop-service.example/app.php?act=login";

		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		Map<String, String> resultMap = new HashMap<String,String>();
			postData.add(new BasicNameValuePair("username", account));
		    postData.add(new BasicNameValuePair("password", password));
		
		

		Log.d("pccn", "url" + login);
		String resultStr="登陆失败";
		try {
			String result = NetUtil.post(login, postData);
			
			Log.i(TAG, "login ...result = "+result);
			
			JSONObject resultob = new JSONObject(result);
		    // resultStr takes the server's error_msg before the other fields are read, so a later
		    // JSON failure still reports the server's message. Only an IO error, an unparsable
		    // body or a missing error_msg report the default "登陆失败".
		    resultStr=resultob.getString("error_msg");
			Log.d(TAG, "登陆结果：" + resultStr);
			AppSettings settings =PccnApp.getInstance().appSettings;
		
		String uid = resultob.getString("uid");
		String oldUser = resultob.getString("user_product");
		resultMap.put("oldUserFlag", oldUser);
		String is_user_icon = resultob.getString("is_user_icon");
		resultMap.put("is_user_icon", is_user_icon);
		
			// A non-empty uid marks the user as logged in and stores is_peer, user_name, user_icon
			// and the password given. An empty uid means the login was refused: login, uid,
			// username and icon are cleared, while is_peer and password keep their earlier values.
			// Both branches reload the settings with persistLoad before the change and write them
			// with persistSave after it.
			if (!uid.equals("")) {
				//login()仅仅处理登陆逻辑,并记录登陆结果
				PccnApp.getInstance().persistLoad();
				settings.login = "true";
				settings.uid = uid;
				settings.is_peer = resultob.optInt("is_peer");
				settings.username = resultob.optString("user_name");
				settings.icon = resultob.optString("user_icon");
				settings.password = password;
				PccnApp.getInstance().persistSave();
				resultMap.put("error_msg", resultStr);
				


			}else{
				PccnApp.getInstance().persistLoad();
				settings.login = "";
				settings.uid = "";
				settings.username = "";
				settings.icon = "";
				PccnApp.getInstance().persistSave();
				resultMap.put("error_msg", resultStr);

			}

		} catch (IOException e) {
			e.printStackTrace();
			resultMap.put("error_msg", resultStr);
		} catch (JSONException e) {
			e.printStackTrace();
			resultMap.put("error_msg", resultStr);
		}

		return resultMap;
	}

	public static String reset_password_commit(String phoneNum, String code,
			String passWord) {
		// Returns the server's error_msg for any status, because status is never read. A network
		// failure gives its own text, and a JSON failure or a missing error_msg leaves "". The
		// caller therefore recognises success from the message text.
		String URL = "http://www.mall.example/app.php?act=get_password&op=update_password";
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("mobile", phoneNum));
		postData.add(new BasicNameValuePair("serial", code));
		postData.add(new BasicNameValuePair("password", passWord));
		String error_msg = "";
		try {
			String result = NetUtil.post(URL, postData);
			JSONObject resultObject = new JSONObject(result);
			error_msg = resultObject.getString("error_msg");
			System.out.println("error_msg:" + error_msg);

		} catch (IOException e) {
			error_msg = "网络连接失败";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return error_msg;
	}

	public static String reset_password_getcode(String phoneNum) {
		// Same contract as reset_password_commit: the server's error_msg for any status, "网络错误"
		// after an IOException, and "" after a JSON failure.
		String URL = "http://www.mall.example/app.php?act=get_password&op=send_verify";
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("mobile", phoneNum));
		String error_msg = "";
		try {
			Log.d(TAG, "找回密码: 请求验证码url:\t" + URL);
			String result = NetUtil.post(URL, postData);
			JSONObject resultObject = new JSONObject(result);
			error_msg = resultObject.getString("error_msg");

		} catch (IOException e) {
			error_msg = "网络错误";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return error_msg;
	}

	public static String register_check_mobile(String mobile) {
		String url = "http://www.mall.example/app.php?act=register&op=check_mobile";
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("mobile", mobile));
		Log.d("pccn", "url" + url);
		String error_msg = "";
		String result;
		try {
			result = NetUtil.post(url, postData);
			// An empty reply first sets the timeout message. The JSONObject constructor then
			// throws on the empty text, and the JSONException catch leaves error_msg unchanged, so
			// the timeout message is what is returned.
			if (result.equals("")) {
				error_msg = "网络连接超时";
			}
			JSONObject resultObject = new JSONObject(result);
			error_msg = resultObject.optString("error_msg");
			if (error_msg.equals("您填写的手机号已绑定")) {
				error_msg = "您填写的手机号已绑定";
			}
			// An empty or missing error_msg and the "发送成功!" text both become the AVAILABLE value.
			// A caller compares the result with AVAILABLE for a usable number and with BIND for
			// one already bound; any other text is the server's reason or a network message.
			if (error_msg.equals("") || error_msg.equals("发送成功!")) {
				error_msg = "available";
			}
		} catch (IOException e) {
			error_msg = "网络连接失败";
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return error_msg;
	}

	public static String register_send_verify(String mobile) {
		// Returns "true" on status 200 and the server's error_msg otherwise. The default "发送失败"
		// survives an IO error, an unparsable body, or a reply missing status or error_msg,
		// because both fields are read before the status check.
		String url = "http://www.mall.example/app.php?act=register&op=send_verify";
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("mobile", mobile));
		Log.d("pccn", "url" + url);
		String error_msg = "发送失败";
		try {
			String result = NetUtil.post(url, postData);
			JSONObject object = new JSONObject(result);
			String status = object.getString("status");
			error_msg = object.getString("error_msg");
			if (status.equals("200")) {
				error_msg = "true";
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		return error_msg;
	}

	public static String register_verify(String mobile, String serial) {
		// The serial is posted before mobile, and status 200 turns the result into "true". Every
		// exception is caught, runtime ones included. The error log then records the URL, the
		// posted pairs (which hold the mobile number and serial), the raw reply and the exception
		// message, and the call returns "网络错误".
		String url = "http://www.mall.example/app.php?act=register&op=check_mobile_verify";
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("serial", serial));
		postData.add(new BasicNameValuePair("mobile", mobile));
		Log.d("pccn", "url" + url);
		String error_msg = "";
		String result = "";
		try {
			result = NetUtil.post(url, postData);
			JSONObject object = new JSONObject(result);
			String status = object.getString("status");
			error_msg = object.getString("error_msg");
			if (status.equals("200")) {
				error_msg = "true";
			}
		} catch (Exception e) {
			ErrorLogger.writeErrorLog("注册:url:" + url + "\n参数:" + postData.toString()
					+ "\n结果:" + result + "\n错误信息:" + e.getMessage());
			error_msg = "网络错误";
		}
		return error_msg;
	}

	public static String register(String mobile, String password, String serial) {
		// Returns the server's error_msg whatever the status, so the caller recognises success
		// from its text. "注册失败" is kept when the post or the parse fails, or when error_msg is
		// missing.
		String url = "http://www.mall.example/app.php?act=register";
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("mobile", mobile));
		postData.add(new BasicNameValuePair("password", password));
		postData.add(new BasicNameValuePair("serial", serial));
		Log.d("pccn", "url" + url);
		String error_msg = "注册失败";
		String result;
		try {
			result = NetUtil.post(url, postData);
			Log.d(TAG, "注册结果：" + result);
			JSONObject object = new JSONObject(result);
			error_msg = object.getString("error_msg");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return error_msg;
	}

	/**
	 * 登出
	 */
	public static String logout() {
		// A null response returns "false". A status other than 200 also returns "false" and leaves
		// the stored session untouched. On 200, the saved login, uid and is_peer are cleared
		// between persistLoad and persistSave, while username and icon stay, unlike the refused
		// path in login. IO and JSON errors return "false".
		String result = "false";
		String url = "http://www.mall.example/app.php?act=login&op=logout";
		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response != null) {
				String resultStr = getResult(response);
				JSONObject object = new JSONObject(resultStr);
				String status = object.getString("status");
				if (!status.equals("200")) {
					return result;
				} else {
					PccnApp.getInstance().persistLoad();
					PccnApp.getInstance().appSettings.login = "";
					PccnApp.getInstance().appSettings.uid = "";
					PccnApp.getInstance().appSettings.is_peer = 0;
					PccnApp.getInstance().persistSave();

				}
			}
			return response != null ? "true" : result;
		} catch (IOException e) {
			return result;
		} catch (JSONException e) {
			return result;
		}
	}

	/**
	 * 获取用户信息
	 */
	public static User getUser_info(String uid) {
		// Passes loginUser as true, so the fetched username and icon overwrite the saved settings.
		// Code reading another user's profile needs the two-argument form with false to keep the
		// local settings intact.
		return getUser_info(uid, true);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param loginUser
	 *            是否为登录用户，是则同步到本地设置中
	 */
	public static User getUser_info(String uid, boolean loginUser) {
		// The request is sent without uid when uid is empty. Many fields are read with getString,
		// such as comment_count, icon, username, email, lianxiren_level, gender, signature,
		// member_address, error_msg, stores, price_new and view_count; a missing one throws and
		// the call returns null. A non-200 status or an IO error also returns null, while a null
		// response returns an empty User.
		String url = "http://www.mall.example/app.php?act=get_user_info";
		if (!TextUtils.isEmpty(uid)) {
			url += String.format("&uid=%1$s", uid);
		}
		Log.d("pccn", "userinfo  url = " + url);
		User user = new User();
		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response != null) {
				String resultStr = getResult(response);
				Log.d("pccn", "获取到的个人信息" + resultStr);
				JSONObject object = new JSONObject(resultStr);
				String status = object.getString("status");
				if (!status.equals("200")) {
					user = null;
				} else {
					user.setUser_id(uid);
					user.setComment_count(object.getString("comment_count"));
					user.setIcon(object.getString("icon"));
					user.setUsername(object.getString("username"));
					user.setEmail(object.getString("email"));
					user.setPrice_count(object.getString("price_count"));
					user.setLevel(object.getString("lianxiren_level"));
					user.setService(object.getString("lianxiren_service"));
					user.setGender(object.getString("gender"));
					user.setSignature(object.getString("signature"));
					user.setAid(object.getString("member_address"));
					// 动态图片
					JSONArray dynamicPicArr = object.optJSONArray("pictures");
					List<String> dynamicPics = new ArrayList<String>();
					if (dynamicPicArr != null) {
						String picImg = "";
						for (int i = 0; i < dynamicPicArr.length(); i++) {
							picImg = dynamicPicArr.getString(i);
							if (picImg != null) {
								dynamicPics.add(picImg);
							}
						}
					}
					user.setDynamicPics(dynamicPics);

					// 企业（peer）信息
					if (object.has("peer")
							&& !"".equals(object.getString("peer"))) {
						// peer counts as company data only when present and not the empty string.
						// getString returns an object's JSON text, so an object passes the check
						// and is then read with getJSONObject. A peer that is a non-empty string
						// but not an object makes getJSONObject throw, and the whole call returns
						// null.
						JSONObject peerJsonObject = object
								.getJSONObject("peer");
						user.setCompanyName(peerJsonObject.optString("p_company"));// 企业简称
						user.setDuty(peerJsonObject.optString("p_introduce"));// 职务
						user.setAddress(peerJsonObject.optString("c_address"));// 地址
						user.setTelephone(peerJsonObject
								.optString("c_telephone"));// 电话
						user.setBusiness(peerJsonObject.optString("business"));// 经营项目
						user.setType(peerJsonObject.optString("c_type"));// 类型
						user.setBusinessImgPath(peerJsonObject
								.optString("c_pic1"));// 营业执照路径
						user.setComanyAid(peerJsonObject.optString("aid"));// 企业地区ID
						user.setArea(peerJsonObject.optString("area"));// 企业地区名称
						user.setCategoryName(peerJsonObject.optString("cat_name"));// 经营分类
						user.setBrandName(peerJsonObject.optString("brand"));// 经销品牌
						user.setTypeName(peerJsonObject.optString("c_type_str"));// 企业类型
						// 认证的状态
						if (peerJsonObject != null
								&& peerJsonObject.has("p_status")) {
							user.setPeer(peerJsonObject.getString("p_status"));
						}
						if (peerJsonObject != null
								&& peerJsonObject.has("c_mobile")) {
							user.setCompanyMobile(peerJsonObject
									.getString("c_mobile"));
						}

					}

					user.setRealName(object.optString("real_name"));
					user.setError_msg(object.getString("error_msg"));
					user.setStores(object.getString("stores"));
					String mobile = object.optString("mobile", "");
					user.setMobile(mobile);
					user.setPrice_new(object.getString("price_new"));
					user.setView_count(object.getString("view_count"));
					// 积分
					user.setPoints(object.optInt("point"));
					// likes
					user.setLike(object.optInt("lianxiren_likes_num"));
					// qq
					user.setQq(object.optString("qq"));

					user.setWatch(object.optString("follow", "0"));// 关注数量
					user.setFans(object.optString("fans", "0"));// 粉丝数量

					// 同步
					if (loginUser) {
						// 读取本地数据
						PccnApp.getInstance().persistLoad();
						// Only username and icon are written back, after persistLoad reloads the
						// settings, and persistSave stores them. The other profile fields exist
						// only in the returned User.
						PccnApp.getInstance().appSettings.username = object
								.getString("username");
						PccnApp.getInstance().appSettings.icon = object
								.getString("icon");
						PccnApp.getInstance().persistSave();
					}
				}
			}
		} catch (IOException e) {
			user = null;
		} catch (JSONException e) {
			user = null;
		}
		return user;
	}

	public static User getUser_info1(String uid) {
		// A lighter read of the same endpoint that keeps only uid, icon and username. A non-200
		// status returns null. A null response, an IO error or a JSON error return the User as far
		// as it was filled, which may hold only defaults.
		String url = "http://www.mall.example/app.php?act=get_user_info";
		if (uid != null && uid.equals("") == false) {
			url += String.format("&uid=%1$s", uid);
		}
		User user = new User();
		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response != null) {
				String resultStr = getResult(response);
				JSONObject object = new JSONObject(resultStr);
				String status = object.getString("status");
				if (!status.equals("200")) {
					user = null;
				} else {
					user.setUser_id(uid);
					user.setIcon(object.getString("icon"));
					user.setUsername(object.getString("username"));
				}
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		return user;
	}

	public static String getEditStore(Store store) {
		// Posts the store fields under t_item[...] form keys, together with pid, sid and
		// multi=yes. Returns "true" on status 200. Any other status, an IO error or a JSON error
		// returns "false|". Only those two checked exceptions are caught.
		String url = "http://www.mall.example/app.php?act=add_subject&op=edit";
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		String result = "false|";
		try {
			postData.add(new BasicNameValuePair("pid", store.getProductId()));
			postData.add(new BasicNameValuePair("multi", "yes"));
			postData.add(new BasicNameValuePair("t_item[name]", store.getName()));
			postData.add(new BasicNameValuePair("t_item[aid]", store.getAreaId()));
			postData.add(new BasicNameValuePair("t_item[c_address]", store
					.getAddress()));
			postData.add(new BasicNameValuePair("t_item[c_lianxiren]", store
					.getContactPerson()));
			postData.add(new BasicNameValuePair("t_item[c_mobile]", store
					.getMobile()));
			postData.add(new BasicNameValuePair("t_item[c_qq]", store
					.getQq()));
			postData.add(new BasicNameValuePair("t_item[c_weibo]", store
					.getWeibo()));
			postData.add(new BasicNameValuePair("t_item[c_website]", store
					.getWebsite()));
			postData.add(new BasicNameValuePair("sid", store.getStoreId()));

			// The comma-separated category ids are split: the first becomes t_item[catid] and each
			// of the rest is another t_item[sub_catids][]. For example, "3,7,9" gives catid 3 and
			// sub_catids 7 and 9. An empty string splits to a single "" and sends catid as "".
			// getCategoryId and getType must be non-null, because split is called on them
			// directly.
			String[] catidStrArr = store.getCategoryId().split(",");
			if (catidStrArr != null && catidStrArr.length > 0) {
				postData.add(new BasicNameValuePair("t_item[catid]",
						catidStrArr[0]));
				for (int i = 1; i < catidStrArr.length; i++) {
					postData.add(new BasicNameValuePair("t_item[sub_catids][]",
							catidStrArr[i]));
				}
			}

			// Each comma-separated type is sent as its own t_item[c_type][] entry, so "1,2" adds
			// two values under the same key.
			String[] c_typeStrArr = store.getType().split(",");
			for (int i = 0; i < c_typeStrArr.length; i++) {
				postData.add(new BasicNameValuePair("t_item[c_type][]",
						c_typeStrArr[i]));
			}
			postData.add(new BasicNameValuePair("t_item[content]", store
					.getContent()));
			postData.add(new BasicNameValuePair("t_item[c_weixin]", store
					.getWeixin()));
			String resultStr = NetUtil.post(url, postData);
			JSONObject object = new JSONObject(resultStr);
			Log.d("pccn", "resultresultresult" + resultStr);
			String status = object.getString("status");
			if (!status.equals("200"))
				return "false|";
			else
				return "true";
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		return result;
	}

	public static ArrayList<User> getVisit_user(String storeId) {
		// storeId is required: without it the method returns null and sends nothing. A non-200
		// status or an IO or JSON error also returns null, while a null response returns an empty
		// list, because the list is built before the request.
		String url = "http://www.mall.example/app.php?act=";
		if (storeId != null && storeId.equals("") == false) {
			url = url + String.format("&storeId=%1$s", storeId);
			try {
				ArrayList<User> array = new ArrayList<User>();
				NetUtil.Response response = NetUtil.get(url);
				if (response != null) {
					String resultStr = getResult(response);
					JSONObject object = new JSONObject(resultStr);
					String status = object.getString("status");
					if (!status.equals("200")) {
						return null;
					} else {
						JSONArray listArray = object.getJSONArray("list");
						MyJSONObject jsonObject;
						User user;
						for (int i = 0; i < listArray.length(); i++) {
							jsonObject = new MyJSONObject(
									listArray.getJSONObject(i));
							user = new User();
							user.setUser_id(jsonObject.getString("uid"));
							user.setIcon(jsonObject.getString("icon"));
							user.setUsername(jsonObject.getString("username"));
							user.setIs_core(jsonObject.getString("is_core"));
							array.add(user);
						}
					}
				}
				return array;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static ArrayList<User> getSearch_user(String username, String sid,
			String brand_id, String page, String page_count) {
		// username is required. When it is null or empty the method returns null without a
		// request, and the page, sid and brand filters are added only after it. Results match
		// getVisit_user: null on a non-200 status or an error, and an empty list on a null
		// response.
		String url = "http://www.mall.example/app.php?act=search_user";
		try {
			if (username != null && username.equals("") == false) {
				url += String.format("&username=%1$s", username);
				if (page != null && page.equals("") == false) {
					url += String.format("&page=%1$s", page);
				}
				if (page_count != null && page_count.equals("") == false) {
					url += String.format("&page_count=%1$s", page_count);
				}
				if (sid != null && sid.equals("") == false) {
					url += String.format("&sid=%1$s", sid);
				}
				if (brand_id != null && brand_id.equals("") == false) {
					url += String.format("&brand_id=%1$s", brand_id);
				}
				Log.d("pccn", "url" + url);
				ArrayList<User> array = new ArrayList<User>();
				NetUtil.Response response = NetUtil.get(url);
				if (response != null) {
					String resultStr = getResult(response);
					Log.d("pccn", "resultStrresultStrresultStr " + resultStr);
					JSONObject object = new JSONObject(resultStr);
					String status = object.getString("status");
					if (!status.equals("200")) {
						return null;
					} else {
						JSONArray listArray = object.getJSONArray("list");
						MyJSONObject jsonObject;
						User user;
						for (int i = 0; i < listArray.length(); i++) {
							jsonObject = new MyJSONObject(
									listArray.getJSONObject(i));
							user = new User();
							user.setUser_id(jsonObject.getString("uid"));
							user.setIcon(jsonObject.getString("icon"));
							user.setUsername(jsonObject.getString("username"));
							user.setIs_core(jsonObject.getString("is_core"));
							array.add(user);
						}
					}
				}
				return array;
			} else {
				return null;
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		return null;
	}

	public static ArrayList<User> getSearch_user1(String username, String uid,
			String page) {
		// Unlike getSearch_user, every filter here is optional, and each entry also needs
		// is_friends and pinpai. A non-200 status or an IO or JSON error returns null. A null
		// response returns an empty list, because array is created before the request.
		String url = "http://www.mall.example/app.php?act=search_user";
		if (username != null && username.equals("") == false) {
			url = url + String.format("&username=%1$s", username);
		}
		if (uid != null && uid.equals("") == false) {
			url = url + String.format("&uid=%1$s", uid);
		}
		if (page != null && page.equals("") == false) {
			url = url + String.format("&page=%1$s", page);
		}
		Log.d("pccn", "url" + url);
		ArrayList<User> array = null;
		try {
			array = new ArrayList<User>();
			NetUtil.Response response = NetUtil.get(url);
			if (response != null) {
				String resultStr = getResult(response);
				JSONObject object = new JSONObject(resultStr);
				String status = object.getString("status");
				if (!status.equals("200")) {
					return null;
				} else {
					JSONArray listArray = object.getJSONArray("list");
					MyJSONObject jsonObject;
					User user;
					for (int i = 0; i < listArray.length(); i++) {
						jsonObject = new MyJSONObject(
								listArray.getJSONObject(i));
						user = new User();
						user.setUser_id(jsonObject.getString("uid"));
						user.setIcon(jsonObject.getString("icon"));
						user.setUsername(jsonObject.getString("username"));
						user.setIs_core(jsonObject.getString("is_core"));
						user.setIs_friends(jsonObject.getString("is_friends"));
						user.setPinpai(jsonObject.getString("pinpai"));
						array.add(user);
					}
				}
			}
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
		return array;
	}

	public static String getAdd_product_friend_list(String sid, String uid,
			String brand_id) {
		// Returns "true" only for status 200. Every other case returns null, including a null
		// response, a non-200 status and any error, so the server's message never reaches the
		// caller.
		String url = "http://www.mall.example/app.php?act=core_baojia&op=add";
		if (sid != null && sid.equals("") == false) {
			url += String.format("&sid=%1$s", sid);
		}
		if (uid != null && uid.equals("") == false) {
			url += String.format("&uid=%1$s", uid);
		}
		if (brand_id != null && brand_id.equals("") == false) {
			url += String.format("&brand_id=%1$s", brand_id);
		}
		String result = null;
		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response == null) {
				return result;
			} else {
				String resultStr = getResult(response);
				JSONObject object = new JSONObject(resultStr);
				String status = object.getString("status");
				if (status.equals("200")) {
					return "true";
				}
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		return result;
	}

	public static String getDelete_product_friend_list(String id) {
		// Same contract as getAdd_product_friend_list: "true" on 200 and null otherwise. A null or
		// empty id sends the request without id.
		String url = "http://www.mall.example/app.php?act=core_baojia&op=del";
		if (id != null && id.equals("") == false) {
			url += String.format("&id=%1$s", id);
		}
		String result = null;
		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response == null) {
				return result;
			} else {
				String resultStr = getResult(response);
				JSONObject object = new JSONObject(resultStr);
				String status = object.getString("status");
				if (status.equals("200")) {
					return "true";
				}
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		return result;
	}

	public static HashMap<String, Object> getProductList(String sid,
			String category_id, String brandId, String page, String page_count) {
		// Delegates with isForSeller false, so the request is sent without op=list.
		return getProductListForSeller(sid, category_id, brandId, page,
				page_count, false);
	}

    // 查询商家商品列表
    public static HashMap<String, Object> getProductListForSeller(String sid, String category_id,
            String brandId, String page, String page_count, boolean isForSeller) {
        // A non-200 status returns an empty map. A null response, or an IO or JSON error on any
        // field, returns null, so a partly parsed page is never returned. On success the map holds
        // product_array, last_update, view_count and cat_list. isForSeller only adds op=list to
        // the query.
        String url = "http://www.shop-api.example/app.php" + "?act=get_product_list";
        if (null != sid && !sid.equals("")) {
            url += String.format("&sid=%1$s", sid);
        }

        if (null != category_id && !category_id.equals("")) {
            url += String.format("&catid=%1$s", category_id);
        }
        if (null != page && !page.equals("")) {
            url += String.format("&page=%1$s", page);
        }
        if (null != page_count && !page_count.equals("")) {
            url += String.format("&page_count=%1$s", page_count);
        }
        if (null != brandId && !brandId.equals("")) {
            url += String.format("&brand_id=%1$s", brandId);
        }
        if (isForSeller) {
            url += "&op=list";
        }
        Log.d("pccn", "url" + url);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        ArrayList<Product> list = new ArrayList<Product>();

        try {
            NetUtil.Response response = NetUtil.get(url);
            if (response != null) {
                String resultStr = getResult(response);
                Log.i("price", "resultStr=" + resultStr);
                MyJSONObject jsonResult = new MyJSONObject(new JSONObject(resultStr));
                JSONArray productList;
                String status = jsonResult.getString("status");
                if (!status.equals("200")) {
                    return hashMap;
                } else {
                    productList = jsonResult.getJSONArray("product_array");
                }
                for (int i = 0; i < productList.length(); i++) {
                    MyJSONObject jsonObject = new MyJSONObject(productList.getJSONObject(i));
                    Product product = new Product();
                    product.productId = jsonObject.getString("id");
                    product.storeId = jsonObject.getString("sid");
                    product.isShow = jsonObject.getString("is_show");
                    product.detail = jsonObject.getString("detail");
                    product.updateTime = jsonObject.getString("update_time");
                    product.status = jsonObject.getString("status");
                    product.link = jsonObject.getString("link");
                    product.corePrice = jsonObject.getString("core_price");
                    product.peerPrice = jsonObject.getString("peer_price");
                    product.brandId = jsonObject.getString("brand_id");
                    product.goodsName = jsonObject.getString("goods_name");
                    product.addTime = jsonObject.getString("add_time");
                    product.retailPrice = jsonObject.getString("retail_price");
                    product.showPrice = jsonObject.getString("show_price");
                    product.priceLevel = jsonObject.getString("price_level");
                    // pictures and color must both be arrays on every product, since they are read
                    // with getJSONArray. Each picture keeps only picid and path.
                    JSONArray picArr = jsonObject.getJSONArray("pictures");
                    List<ProductPicture> proPics = new ArrayList<ProductPicture>();
                    for (int j = 0; j < picArr.length(); j++) {
                        JSONObject picObj = picArr.getJSONObject(j);
                        ProductPicture pp = new ProductPicture();
                        pp.pictureId = picObj.getString("picid");
                        pp.url = picObj.getString("path");
                        proPics.add(pp);
                    }
                    product.pictures = proPics;

                    // Colours are joined with commas and the trailing comma is removed. For
                    // example, ["red","blue"] becomes "red,blue", and an empty array gives "".
                    JSONArray colorArr = jsonObject.getJSONArray("color");
                    StringBuilder sb = new StringBuilder();
                    for (int k = 0; k < colorArr.length(); k++) {
                        sb.append(colorArr.getString(k)).append(',');
                    }
                    if (sb.length() > 0) {
                        sb.delete(sb.length() - 1, sb.length());
                    }

                    product.color = sb.toString();
                    product.remark = jsonObject.getString("remark");
                    // Several reply fields are stored in Product members with other names: city
                    // goes to material, is_retail_show to unit, is_peer_show to weight and str_uid
                    // to brandName. getEditProduct sends these members back under the same reply
                    // names, so the two mappings must change together.
                    product.material = jsonObject.getString("city");

                    product.unit = jsonObject.getString("is_retail_show");
                    product.weight = jsonObject.getString("is_peer_show");
                    product.brandName = jsonObject.getString("str_uid");
                    list.add(product);

                }

                hashMap.put("product_array", list);

                String Last_update = jsonResult.getString("last_update");
                String view_count = jsonResult.getString("view_count");
                ArrayList<String> cat_list = new ArrayList<String>();
                JSONArray cat_array = jsonResult.getJSONArray("cat_list");
                for (int i = 0; i < cat_array.length(); i++) {
                    String catItem = cat_array.getString(i);
                    cat_list.add(catItem);
                }
                hashMap.put("last_update", Last_update);
                hashMap.put("view_count", view_count);
                hashMap.put("cat_list", cat_list);
                return hashMap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;

    }

    // 上传商家商品给服务器
    public static String postAddProducts(List<Product> products) {
        // A null or empty list returns a fixed message without making a request. Otherwise the
        // result is "true" for status 200, "false" for any other status, and null after an IO or
        // JSON error.
        String result = null;
        if (null == products || products.size() == 0) {
            result = "products is null or no data!!!";
            return result;
        }
        String url = "http://www.shop-api.example/app.php" + "?act=edit_product";
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        try {
            JSONArray array = new JSONArray();
            JSONObject jsonObject;
            // Each product becomes one JSON object, and the whole array is posted as the single
            // form field arr_baojia. status is always "1", whatever the product holds.
            // JSONObject.put with a null value removes the key, so null product fields are left
            // out of their object rather than sent as null.
            for (Product p : products) {
                jsonObject = new JSONObject();
                jsonObject.put("id", p.productId);
                jsonObject.put("sid", p.storeId);
                jsonObject.put("brand_id", p.brandId);
                jsonObject.put("goods_name", p.goodsName);
                jsonObject.put("detail", p.detail);
                jsonObject.put("retail_price", p.retailPrice);
                jsonObject.put("peer_price", p.peerPrice);
                jsonObject.put("core_price", p.corePrice);
                jsonObject.put("status", "1");
                jsonObject.put("is_show", p.isShow);
                array.put(jsonObject);
            }
            Log.i("devtag", "add products json = " + array.toString());

            postData.add(new BasicNameValuePair("arr_baojia", array.toString()));
            Log.d("pccn", "url" + url);
            String resultStr = NetUtil.post(url, postData);
            Log.d("pccn", "resultresultresult = " + resultStr);
            JSONObject jsonResult = new JSONObject(resultStr);
            String status = jsonResult.getString("status");
            if (status.equals("200")) {
                result = "true";
            } else {
                result = "false";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 编辑商品
     */
    public static String getEditProduct(Product product, ArrayList<File> files) {

        String result = null;
        String url = "http://www.shop-api.example/app.php" + "?act=edit_product";

        // Every field except id is sent as "" when null, and the pairs go to NetUtil.postFiles
        // together with the files. Returns "true" for status 200, "false" for another status, and
        // null after an IO or JSON error. unit, weight and brandName go out as is_retail_show,
        // is_peer_show and str_uid, the reverse of the mapping in getProductListForSeller.
        List<String[]> params = new ArrayList<String[]>();
        String[] p = new String[] {
                "id", product.productId
        };
        params.add(p);

        p = new String[] {
                "sid", product.storeId == null ? "" : product.storeId
        };
        params.add(p);

        p = new String[] {
                "brand_id", product.brandId == null ? "" : product.brandId
        };
        params.add(p);
        
        p = new String[] {
                "goods_name", product.goodsName == null ? "" : product.goodsName
        };
        params.add(p);
        
        p = new String[] {
                "detail", product.detail == null ? "" : product.detail
        };
        params.add(p);
        
        p = new String[] {
                "retail_price", product.retailPrice == null ? "" : product.retailPrice
        };
        params.add(p);
        
        p = new String[] {
                "peer_price", product.peerPrice == null ? "" : product.peerPrice
        };
        params.add(p);
        
        p = new String[] {
                "core_price", product.corePrice == null ? "" : product.corePrice
        };
        params.add(p);
        
        p = new String[] {
                "status", product.status == null ? "" : product.status
        };
        params.add(p);
        
        p = new String[] {
                "is_show", product.isShow == null ? "" : product.isShow
        };
        params.add(p);
        
        p = new String[] {
                "color", product.color == null ? "" : product.color
        };
        params.add(p);
        
        p = new String[] {
                "remark", product.remark == null ? "" : product.remark
        };
        params.add(p);
        
        p = new String[] {
                "is_retail_show", product.unit == null ? "" : product.unit
        };
        params.add(p);
        
        p = new String[] {
                "is_peer_show", product.weight == null ? "" : product.weight
        };
        params.add(p);
        
        p = new String[] {
                "str_uid", product.brandName == null ? "" : product.brandName
        };
        params.add(p);

        Log.d("pccn", "url" + url);

        try {

            String resultStr = NetUtil.postFiles(url, params, files);
            JSONObject jsonResult = new JSONObject(resultStr);
            Log.d("pccn", "resultresultresult" + resultStr);
            String status = jsonResult.getString("status");
            if (status.equals("200")) {
                result = "true";
            } else {
                result = "false";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查看标签是visitor的人员列表
     */
    public static ArrayList<UserBrief> getVisitorList(String sid, String page, String pageSize) {
        // Returns null for a null response or an IO or JSON error, and an empty list for a non-200
        // status. A list value of "" means there are no visitors and skips parsing; any other
        // value must be an array.
        String url = "http://www.shop-api.example/app.php" + "?act=get_visitor";
        if (null != sid && !sid.equals("")) {
            url += String.format("&sid=%1$s", sid);
        }
        if (null != page && !page.equals("")) {
            url += String.format("&page=%1$s", page);
        }
        if (null != pageSize && !pageSize.equals("")) {
            url += String.format("&page_count=%1$s", pageSize);
        }
        System.out.println("url:" + url);
        JSONObject jsonResult = null;
        ArrayList<UserBrief> list = new ArrayList<UserBrief>();
        try {
            NetUtil.Response response;
            String resultStr;
            response = NetUtil.get(url);
            if (response != null) {
                resultStr = getResult(response);
                jsonResult = new JSONObject(resultStr);
                String status = jsonResult.getString("status");
                if (status.equals("200")) {
                    if (!"".equals(jsonResult.getString("list"))) {
                        JSONArray visitorArray = jsonResult.getJSONArray("list");
                        for (int i = 0; i < visitorArray.length(); i++) {
                            MyJSONObject jsonObject = new MyJSONObject(visitorArray.getJSONObject(i));
                            UserBrief visitor = new UserBrief();
                            visitor.uid = jsonObject.getString("uid");
                            visitor.username = jsonObject.getString("username");
                            visitor.face = jsonObject.getString("face");
                            visitor.storeId = jsonObject.getString("sid");
                            // visit_date must be numeric text. Long.valueOf throws
                            // NumberFormatException on anything else, and neither catch handles
                            // it, so it reaches the caller.
                            visitor.timestamp = Long.valueOf(jsonObject.getString("visit_date"));
                            list.add(visitor);

                        }
                        System.out.println("list size is :" + list.size());
                    }
                }
            } else {
                list = null;
            }
        } catch (IOException e) {
            list = null;
        } catch (JSONException e) {
            list = null;
        }
        return list;
    }

    /**
     * 与此用户(联系人)相关的用户评论列表
     * 
     * @param uid 此联系人的uid(非sid)
     */
    public static Map<String, Object> getContactsCommentList(String uid, String page,
            String page_count, int best) {
        // The contact's uid is sent as sid on the idtype=member form of the comment list. best is
        // always appended, so best 0 sends best=0. The map is never null: a null response, a
        // non-200 status or an error leave it empty, and on success it holds the three counts and
        // list.
        String url = "http://www.shop-api.example/app.php" + "?act=get_comment_list&idtype=member";
        if (null != uid && !uid.equals("")) {
            url += String.format("&sid=%1$s", uid);
        }
        if (null != page && !page.equals("")) {
            url += String.format("&page=%1$s", page);
        }
        if (null != page_count && !page_count.equals("")) {
            url += String.format("&page_count=%1$s", page_count);
        }
        url += String.format("&best=%1$s", best);

        Log.d("pccn", "url" + url);
        ArrayList<Comment2> list = new ArrayList<Comment2>();
        Map<String, Object> map = new HashMap<String, Object>();

        try {
            NetUtil.Response response = NetUtil.get(url);
            if (response != null) {
                // The body is read inline rather than through getResult: the stream is drained in
                // 1024-byte chunks and closed, then the connection manager is shut down, and only
                // then are the buffered bytes parsed as UTF-8.
                InputStream is = response.getInputStream();
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream resultStrTmp = new ByteArrayOutputStream();
                int len;
                while ((len = is.read(buffer, 0, 1024)) != -1) {
                    resultStrTmp.write(buffer, 0, len);
                }
                is.close();
                Log.d("pccn", "resultStrresultStr" + resultStrTmp);

                ClientConnectionManager cm = response.getClientConnectionManager();
                cm.shutdown();
                JSONObject jsonResult = new JSONObject(resultStrTmp.toString("UTF-8"));

                String status = jsonResult.getString("status");
                if (!status.equals("200")) {
                    return map;
                }

                // The counts use optString without a fallback, so a missing count is "" here,
                // while getCommentList falls back to "0". pictures is kept as the raw text of that
                // field rather than joined.
                map.put("positive_num", jsonResult.optString("positive_num"));
                map.put("moderate_num", jsonResult.optString("moderate_num"));
                map.put("negative_num", jsonResult.optString("negative_num"));
                JSONArray comment_List = jsonResult.getJSONArray("comment_list");
                for (int i = 0; i < comment_List.length(); i++) {
                    MyJSONObject jsonObject = new MyJSONObject(comment_List.getJSONObject(i));
                    Comment2 comment2 = new Comment2();
                    comment2.setResponds(jsonObject.getString("responds"));
                    comment2.setUid(jsonObject.getString("uid"));
                    comment2.setTaggroup(jsonObject.getString("taggroup"));
                    comment2.setIdtype(jsonObject.getString("idtype"));
                    comment2.setSubject(jsonObject.getString("subject"));
                    comment2.setPosttime(jsonObject.getString("posttime"));
                    comment2.setPictures(jsonObject.getString("pictures"));
                    comment2.setDigest(jsonObject.getString("digest"));
                    comment2.setHavepic(jsonObject.getString("havepic"));
                    comment2.setCity_id(jsonObject.getString("city_id"));
                    comment2.setId(jsonObject.getString("id"));
                    comment2.setTitle(jsonObject.getString("title"));
                    comment2.setUsername(jsonObject.getString("username"));
                    comment2.setBest(jsonObject.getString("best"));
                    comment2.setGroupid(jsonObject.getString("groupid"));
                    comment2.setFlowers(jsonObject.getString("flowers"));
                    comment2.setPoint1(jsonObject.getString("point1"));
                    comment2.setIsupdate(jsonObject.getString("isupdate"));
                    comment2.setIcon(jsonObject.getString("icon"));
                    comment2.setStatus(jsonObject.getString("status"));
                    comment2.setIp(jsonObject.getString("ip"));
                    comment2.setPicture(jsonObject.getString("picture"));
                    comment2.setContent(jsonObject.getString("content"));
                    comment2.setSort3(jsonObject.getString("sort3"));
                    comment2.setPoint(jsonObject.getString("point"));
                    comment2.setSort2(jsonObject.getString("sort2"));
                    comment2.setSort5(jsonObject.getString("sort5"));
                    comment2.setPrice(jsonObject.getString("price"));
                    comment2.setSort4(jsonObject.getString("sort4"));
                    comment2.setRid(jsonObject.getString("rid"));
                    comment2.setSort1(jsonObject.getString("sort1"));
                    comment2.setSort7(jsonObject.getString("sort7"));
                    comment2.setThumb(jsonObject.getString("thumb"));
                    comment2.setSort6(jsonObject.getString("sort6"));
                    comment2.setSort8(jsonObject.getString("sort8"));
                    comment2.setPcatid(jsonObject.getString("pcatid"));
                    list.add(comment2);

                }
                map.put("list", list);
                return map;
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        }

        return map;
    }

    /**
     * 商家商品评论列表
     * 
     * @param sid 商家的sid
     */
    public static Map<String, Object> getCommentList(String sid, String page, String page_count,
            int best) {
        // Unlike getContactsCommentList, a null response returns null. A non-200 status gives an
        // empty map. The counts are stored before the comment loop, so a JSON error inside the
        // loop leaves a map that has counts but no list.
        StringBuilder url = new StringBuilder("http://www.shop-api.example/app.php");
        url.append("?act=get_comment_list");
        if (null != sid && !sid.equals("")) {
            url.append(String.format("&sid=%1$s", sid));
        }
        if (null != page && !page.equals("")) {
            url.append(String.format("&page=%1$s", page));
        }
        if (null != page_count && !page_count.equals("")) {
            url.append(String.format("&page_count=%1$s", page_count));
        }
        url.append(String.format("&best=%1$s", best));
        Log.d("pccn", "url" + url);
        ArrayList<Comment2> list = new ArrayList<Comment2>();
        Map<String, Object> map = new HashMap<String, Object>();

        try {
            NetUtil.Response response = NetUtil.get(url.toString());
            if (response == null) {// 请求异常, 直接返回
                return null;
            }

            InputStream is = response.getInputStream();
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream resultStrTmp = new ByteArrayOutputStream();
            int len;
            while ((len = is.read(buffer, 0, 1024)) != -1) {
                resultStrTmp.write(buffer, 0, len);
            }
            is.close();
            Log.d("pccn", "resultStrresultStr" + resultStrTmp);

            ClientConnectionManager cm = response.getClientConnectionManager();
            cm.shutdown();
            JSONObject jsonResult = new JSONObject(resultStrTmp.toString("UTF-8"));

            // 1,请求失败的情况
            String status = jsonResult.getString("status");
            if (!status.equals("200")) {
                return map;
            }

            // 2,得到(好评|中评|差评)数
            JSONArray comment_List = jsonResult.getJSONArray("comment_list");

            map.put("positive_num", jsonResult.optString("positive_num", "0")); // 好评
            map.put("moderate_num", jsonResult.optString("moderate_num", "0")); // 中评
            map.put("negative_num", jsonResult.optString("negative_num", "0")); // 差评

            // 3，评论列表
            for (int i = 0; i < comment_List.length(); i++) {
                MyJSONObject jsonObject = new MyJSONObject(comment_List.getJSONObject(i));
                Comment2 comment2 = new Comment2();
                comment2.setResponds(jsonObject.getString("responds"));
                comment2.setUid(jsonObject.getString("uid"));
                comment2.setTaggroup(jsonObject.getString("taggroup"));
                comment2.setIdtype(jsonObject.getString("idtype"));
                comment2.setSubject(jsonObject.getString("subject"));
                comment2.setPosttime(jsonObject.getString("posttime"));
                // pictures must be an array here; getJSONArray throws otherwise and ends the whole
                // parse. The picture URL of each element is joined with commas, so two elements
                // a.jpg and b.jpg give "a.jpg,b.jpg".
                JSONArray pictsArray = jsonObject.getJSONArray("pictures");
                if (null != pictsArray) {
                    StringBuilder pictures = new StringBuilder();

                    for (int j = 0; j < pictsArray.length(); j++) {
                        JSONObject picObj = pictsArray.getJSONObject(j);
                        picObj.optString("thumb");
                        pictures.append(picObj.optString("picture")).append(',');
                    }

                    // remove last ','
                    if (pictures.length() > 0) {
                        pictures.delete(pictures.length() - 1, pictures.length());
                    }

                    comment2.setPictures(pictures.toString());
                }

                comment2.setDigest(jsonObject.getString("digest"));
                comment2.setHavepic(jsonObject.getString("havepic"));
                comment2.setCity_id(jsonObject.getString("city_id"));
                comment2.setId(jsonObject.getString("id"));
                comment2.setTitle(jsonObject.getString("title"));
                comment2.setUsername(jsonObject.getString("username"));
                comment2.setBest(jsonObject.getString("best"));
                comment2.setGroupid(jsonObject.getString("groupid"));
                comment2.setFlowers(jsonObject.getString("flowers"));
                comment2.setPoint1(jsonObject.getString("point1"));
                comment2.setIsupdate(jsonObject.getString("isupdate"));
                comment2.setIcon(jsonObject.getString("icon"));
                comment2.setStatus(jsonObject.getString("status"));
                comment2.setIp(jsonObject.getString("ip"));
                comment2.setPicture(jsonObject.getString("picture"));
                comment2.setContent(jsonObject.getString("content"));
                comment2.setSort3(jsonObject.getString("sort3"));
                comment2.setPoint(jsonObject.getString("point"));
                comment2.setSort2(jsonObject.getString("sort2"));
                comment2.setSort5(jsonObject.getString("sort5"));
                comment2.setPrice(jsonObject.getString("price"));
                comment2.setSort4(jsonObject.getString("sort4"));
                comment2.setRid(jsonObject.getString("rid"));
                comment2.setSort1(jsonObject.getString("sort1"));
                comment2.setSort7(jsonObject.getString("sort7"));
                comment2.setThumb(jsonObject.getString("thumb"));
                comment2.setSort6(jsonObject.getString("sort6"));
                comment2.setSort8(jsonObject.getString("sort8"));
                comment2.setPcatid(jsonObject.getString("pcatid"));
                list.add(comment2);

            }
            map.put("list", list);
        } catch (JSONException e) {// 拚装json异常
        } catch (IOException e) {// 请求异常
        }

        return map;
    }

	/**
	 * 我的评论，存取数据
	 * 
	 * @param uid
	 * @param page
	 * @param page_count
	 * @return 评论列表，请求失败时为 null
	 */
	public static ArrayList<Comment2> getCommentListMy(String uid,String page,String page_count){
		ArrayList<Comment2> list = null;
		String url = "http://www.shop.example/app.php?act=get_my_comment_list";
		// Each query parameter is appended only when non-null and non-empty, so the server never
		// receives an empty value for it.
		if (uid != null && !uid.equals("")) {
			url += String.format("&uid=%1$s", uid);
		}
		if (page != null && !page.equals("")) {
			url += String.format("&page=%1$s", page);
		}
		if (page_count != null && !page_count.equals("")){
			url += String.format("&page_count=%1$s", page_count);
		}
		Log.d("pccn","url" +url);
         try {
            NetUtil.Response response = NetUtil.get(url);
            
			if (response != null) {
				String resultStr  = getResult(response);
				// The list is created before the status check. A non-200 status gives an empty
				// list, while a null response or an IO or JSON error gives null.
				list = new ArrayList<Comment2>();
				JSONObject jsonResult = new JSONObject(resultStr);
				// getString turns a numeric status into text, so both 200 and "200" pass the
				// comparison below.
				String status = jsonResult.getString("status");
				
				if (status.equals("200")) {
					JSONArray comment_List = jsonResult.getJSONArray("comment_list");
					MyJSONObject jsonObject;
					for (int i = 0; i < comment_List.length(); i++) {
						jsonObject = new MyJSONObject(comment_List.getJSONObject(i));
						Comment2 comment = new Comment2();
						// Each entry must carry every field read here, including name and
						// subject_thumb, which the store comment lists do not read. A missing one
						// ends the call with null.
						comment.setId(jsonObject.getString("id"));
						comment.setUid(jsonObject.getString("uid"));
						comment.setContent(jsonObject.getString("content"));
						comment.setUsername(jsonObject.getString("username"));
						comment.setTitle(jsonObject.getString("title"));
						comment.setIcon(jsonObject.getString("icon"));
						comment.setRid(jsonObject.getString("rid"));
						comment.setSort1(jsonObject.getString("sort1"));
						comment.setPosttime(jsonObject.getString("posttime"));
						
						comment.setPicture(jsonObject.getString("picture"));
						comment.setName(jsonObject.getString("name"));
						comment.setSubject_thumb(jsonObject.getString("subject_thumb"));
						
						
						list.add(comment);
					}
				}
			} else {
				list = null;
			}
		} catch (IOException e) {
			list = null;
			
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}
	
	/**
	 * 个人中心-》删除我的点评
	 * 
	 * @param rid
	 * @return
	 */
	public static String getDeleteComment(String rid) {
		String error_msg = "删除成功";
		String url = "http://www.shop.example/app.php?act=get_my_comment_list&op=delete";
		if (rid != null && !rid.equals("")) {
			
			url += String.format("&rid=%1$s", rid);
		}
		Log.d("pccn","url" +url);
		try {
			NetUtil.Response response = NetUtil.get(url);
			
			if (response != null) {
				InputStream is = response.getInputStream();

				byte[] buffer = new byte[1024];
				ByteArrayOutputStream resultStr = new ByteArrayOutputStream();
				int count;
				while ((count = is.read(buffer, 0, buffer.length)) != -1) {
					resultStr.write(buffer, 0, count);
				}

				is.close();
				Log.d("pccn","resultStrresultStr" +resultStr);
				// The body is read in full and the stream closed before the connection manager is
				// shut down; parsing then works on the buffered string.
				ClientConnectionManager cm = response.getClientConnectionManager();
				cm.shutdown();

				JSONObject jsonResult = new JSONObject(resultStr.toString("UTF-8"));

				String status = jsonResult.getString("status");
				// error_msg is read before the status check, so a reply without it yields null
				// even when status is 200. The "删除成功" default is returned only when the response
				// is null.
				error_msg = jsonResult.getString("error_msg");

				if (status.equals("200")) {
					error_msg = "true";
				}
			}

		} catch (IOException e) {
			error_msg =null;
		} catch (JSONException e) {
			error_msg =null;
		}

		return error_msg;
	}
	
	// 提交点评图片信息

	/**
	 * @param sid
	 *            商店id
	 * @param imagePath
	 *            图片路径
	 * @return
	 */
	public static String postCommentImage(String sid, String imagePath) {
		// Returns the picid on success. When status is not 200 or picture has no picid, it returns
		// "false|" followed by the server's error_msg, e.g. "false|xxx". Network or parse errors
		// give null.
		String picid = null;
		String url = "http://www.shop.example/app.php?act=add_comment&op=pic_upload";
		Log.d("pccn","url" +url);
		List<String[]> postData = new ArrayList<String[]>();
		postData.add(new String[] { "sid", sid });
		// The image is attached under the field name picture, next to the sid and multi=yes pairs.
		postData.add(new String[] { "multi", "yes" });
		try {
			String resultStr = NetUtil.postFile(url, postData, "picture", new File(imagePath));
			Log.d("pccn","resultresultresult" +resultStr);
			JSONObject jsonResult = new JSONObject(resultStr);

			String status = jsonResult.getString("status");
			String error_msg = jsonResult.getString("error_msg");

			if (status.equals("200")) {//200为成功。
				JSONObject picture = jsonResult.getJSONObject("picture");
				if (picture != null && picture.has("picid"))
					picid = picture.getString("picid");
				else
					picid = "false|" + error_msg;
			} else {
				picid = "false|" + error_msg;
			}
		} catch (IOException e) {// 网络错误
		} catch (JSONException e) {// 解析错误
		}

		return picid;
	}

	/**
	 * @param title
	 *            点评的标题
	 * @param content
	 *            点评的内容
	 * @param rating
	 *            点评的评分
	 * @param sid
	 *            商品的id
	 * @param sname
	 *            点评跳转时需要的
	 * @param best
	 * @return "true" 提交成功，否则为错误信息
	 */
	public static String postComment(String title, String content, float rating,
			String sid, String sname,String best) {
		String error_msg = "网络错误";
		String url = "http://www.shop.example/app.php?act=add_comment";
		Log.d("pccn","url" +url);
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("review[title]", title));
		postData.add(new BasicNameValuePair("review[content]", content));
		// The rating is sent as String.valueOf(float), so 4 stars goes out as "4.0".
		postData.add(new BasicNameValuePair("review[sort1]", String.valueOf(rating)));
		postData.add(new BasicNameValuePair("review[id]", sid));
		// idtype is fixed at item_subject, sname is sent as review[subject], and best is passed
		// through unchanged.
		postData.add(new BasicNameValuePair("review[idtype]", "item_subject"));
		postData.add(new BasicNameValuePair("review[subject]", sname));
		postData.add(new BasicNameValuePair("review[best]", best));
		try {
			String resultStr = NetUtil.post(url, postData);
			Log.d("pccn","resultresultresult" +resultStr);
			JSONObject jsonResult = new JSONObject(resultStr);

			String status = jsonResult.getString("status");
			error_msg = jsonResult.getString("error_msg");

			// "true" needs both status 200 and a non-empty rid; with an empty rid the server's
			// error_msg is returned. Network errors give "网络错误" and parse errors give null.
			if (status.equals("200")) {
				String rid = jsonResult.getString("rid");
				if(!rid.equals("")){
					error_msg = "true";
				}
			}
			

		} catch (IOException e) {
			error_msg = "网络错误";
		} catch (JSONException e) {
			error_msg = null;
		}

		return error_msg;
	}
	
	/**
	 * @return true 服务器返回200,替换评论界面成功
	 */
	public static String postCommentforStore(String title, String content, float ratingProfession,float ratingService,
			String sid, String sname,String best,List<String> keys,ArrayList<File> files) {
		Log.i(TAG,"构建参数开始 time = " + System.currentTimeMillis());
		String errorMsg = null;
		String url = "http://www.shop.example/app.php?act=add_comment";
		Log.d("pccn","url" +url);
		
		List<String[]> postData = new ArrayList<String[]>();//键值对参数数据
		postData.add(new String[] { "review[title]", title });
		postData.add(new String[] { "review[content]", content });
		// This form sends the two ratings as sort2 and sort3 instead of sort1, with the fields as
		// string pairs next to the files.
		postData.add(new String[] { "review[sort2]", String.valueOf(ratingProfession) });
		postData.add(new String[] { "review[sort3]", String.valueOf(ratingService) });
		postData.add(new String[] { "review[id]", sid });
		postData.add(new String[] { "review[idtype]", "item_subject" });
		postData.add(new String[] { "review[subject]", sname });
		postData.add(new String[] { "review[best]", best });
		try {
			// The file field names travel in keys and the files in a separate list.
			// NetUtil.postFileForImg decides how each key is paired with a file.
			String resultStr = NetUtil.postFileForImg(url, postData, keys, files);
			// The GB2312 re-decoding only changes the logged text; the JSON is parsed from the
			// original resultStr. getBytes here uses the platform default charset.
			Log.d("pccn","resultresultresult" +new String(resultStr.getBytes(),"GB2312"));
			JSONObject jsonResult = new JSONObject(resultStr);

			String status = jsonResult.getString("status");
			errorMsg = jsonResult.getString("error_msg");

			if (status.equals("200")) {
				String rid = jsonResult.getString("rid");
				if(!rid.equals("")){
					errorMsg = "true";
				}
			}
			// Returning here means the null at the end is reached only through the two catch
			// blocks.
			return errorMsg;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * @param rid
	 *            点评的id
	 * @param title
	 *            点评的标题
	 * @param content
	 *            点评的内容
	 * @param rating
	 *            点评的评分
	 * @param sid
	 *            商品的id
	 * @param sname
	 *            点评跳转时需要的参数
	 * @param best
	 * @param pictures
	 *            picid 图像的id
	 * @return
	 */
	public static String postComment2(String rid, String title, String content,
			float rating, String sid, String sname, String best,
			String pictures) {
		String error_msg = null;
		String url = "http://www.shop.example/app.php?act=edit_comment";
		Log.d("pccn","url" +url);
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// Editing uses the edit_comment action and identifies the comment by review[rid]. The
		// other fields match postComment, with the single rating in sort1.
		postData.add(new BasicNameValuePair("review[rid]", rid));
		postData.add(new BasicNameValuePair("review[title]", title));
		postData.add(new BasicNameValuePair("review[content]", content));
		postData.add(new BasicNameValuePair("review[sort1]", String
				.valueOf(rating)));
		postData.add(new BasicNameValuePair("review[id]", sid));
		postData.add(new BasicNameValuePair("review[idtype]", "item_subject"));
		postData.add(new BasicNameValuePair("review[subject]", sname));
		postData.add(new BasicNameValuePair("review[best]", best));
		// Pictures are sent only when non-empty, under a key in the [] array form.
		if(pictures!=null&&!pictures.equals("")){
			postData.add(new BasicNameValuePair("review[pictures][]",
					pictures));
		}
		

		try {
			String resultStr = NetUtil.post(url, postData);
			Log.d("pccn","resultresultresult" +resultStr);
			JSONObject jsonResult = new JSONObject(resultStr);

			String status = jsonResult.getString("status");
			error_msg = jsonResult.getString("error_msg");

			if (status.equals("200")) {
				error_msg = "true";
			}

		} catch (IOException e) {

		} catch (JSONException e) {

		}

		// Returns "true" on status 200, the server's error_msg otherwise, and null on network or
		// parse errors.
		return error_msg;
	}

	
	
	
	/**
	 * 根据传入的参数，提交申请信息
	 * @return "true,"+pid  提交成功，返回的是true和同行对应的id
	 * error_msg  提交失败，返回的是错误信息
	 */
	public static String commitApply(List<NameValuePair> data) {
		String error_msg = "网络错误";
		String url = "http://www.shop.example/app.php?act=peernew&op=add_new";
		Log.d("pccn","url" +url);
		try {
			// data is posted unchanged, so the caller supplies every field of the application.
			String resultStr = NetUtil.post(url, data);

			Log.d("pccn","提交申请同行结果:"+resultStr);
			JSONObject jsonResult = new JSONObject(resultStr);

			String status = jsonResult.getString("status");
			
			if(status.equals("200")){
				
				// optString gives "" for a missing pid, so success can return just "true,"; pid 15
				// gives "true,15". A failure status returns the server's error_msg, or "" when it
				// is absent.
				String pid = jsonResult.optString("pid");
				
				return "true,"+pid;
			}else{
				return jsonResult.optString("error_msg");
			}

		} catch (IOException e) {
		} catch (JSONException e) {
			e.printStackTrace();
			ErrorLogger.writeErrorLog(StackTraceUtils.getStackTraceString(e));
			// Parse errors are logged as a crash and return "服务器错误"; network errors fall through
			// to "网络错误".
			return "服务器错误";
		}

		return error_msg;
	}

	/**
	 * 下载图片并保存到本地图片目录
	 * 
	 * @param url
	 * @param callback
	 */
	public static void getPicture(String url, ApiCallback callback) {
		// With a null or empty url nothing is requested and neither callback fires.
		if (url != null && !url.equals("") && !url.matches("")) {
			Log.d("url","url url url"+url);
			NetUtil.Response res = null;
			FileOutputStream out = null;
			InputStream in = null;
			try {
				res = NetUtil.get(url);
				in = res.getInputStream();
				byte buffer[] = new byte[1024];
				int count;
				String path = StringUtil.getPath(url);
				// The file is placed under the app picture directory and named from
				// StringUtil.getPath(url). An existing file with that name is overwritten. Any
				// exception ends in doFail.
				File file = new File(PccnApp.getInstance().picDir + path);
				out = new FileOutputStream(file);
				while ((count = in.read(buffer, 0, buffer.length)) != -1) {
					out.write(buffer, 0, count);
				}
				in.close();
				out.close();
				// The success path closes both streams and shuts the manager down before the
				// callback. The finally block repeats those steps, so they also run when the
				// request, read or write fails.
				res.getClientConnectionManager().shutdown();
				if (callback != null) {
					callback.doSuccess(file);
				}
			} catch (Exception e) {
				if (callback != null) {
					callback.doFail();
				}
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
				}
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
				}
				if (res != null) {
					res.getClientConnectionManager().shutdown();
				}
			}
		}

	}

	/**
	 * 下载网络文件到指定目录
	 * 
	 * @param url
	 * @param parentDir
	 * @param callback
	 * @param dowloadcallback
	 */
	public static void getFile(String url,String parentDir, ApiCallback callback,ApiDownloadCallback dowloadcallback) {
		// A null or empty url does nothing and fires neither callback. On success the streams are
		// closed and the connection manager shut down before doSuccess; the catch only reports
		// doFail.
		if (url != null && !url.equals("") && !url.matches("")) {
			Log.d("url","url url url 11111111"+url);
			NetUtil.Response res = null;
			FileOutputStream out = null;
			InputStream in = null;
			try {
				res = NetUtil.get(url);
				in = res.getInputStream();
				byte buffer[] = new byte[1024];
				int count;
				// getContentLength is read from the response entity before any bytes arrive, and
				// the same value is passed as the total to every progress call.
				long filesize=res.getResEntity().getContentLength();
				long downloadsize=0;
				String path = StringUtil.getPath(url);
				//下载目录文件
				File dir=new File(parentDir);
				// Creates parentDir, with any missing parents, before the file is opened.
				if(!dir.exists()){
					dir.mkdirs();
				}
				//下载文件名
				File file = new File(parentDir + path);
				out = new FileOutputStream(file);
				while ((count = in.read(buffer, 0, buffer.length)) != -1) {
					out.write(buffer, 0, count);
					downloadsize += count;
					// Called after every chunk with the running total and the size reported by the
					// response entity, which is negative when the server sends no length. With
					// full 1024-byte reads, a 2500-byte file reports 1024, 2048 and then 2500.
					// dowloadcallback must not be null: if it is, the first chunk throws and the
					// catch below reports doFail.
					dowloadcallback.download(downloadsize, filesize);
				}
				in.close();
				out.close();
				res.getClientConnectionManager().shutdown();
				if (callback != null) {
					callback.doSuccess(file);
				}
			} catch (Exception e) {
				if (callback != null) {
					callback.doFail();
				}
			}
		}

	}

	/**
	 * 
	 * 增加意见反馈
	 * 
	 * @param email
	 *            反馈人的email
	 * @param content
	 *            反馈的内容
	 * @return
	 *         <ul>
	 *         <li>true:反馈成功
	 *         <li>false:反馈失败
	 *         <li>null:发生异常
	 *         </ul>
	 */
	public static String addFeedback(String email, String content) {
		String errorInf = null;
		String url = "http://www.shop.example/app.php?act=feedback&op=add";
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// email and content are posted as plain form fields without checks, so an empty email is
		// still sent.
		postData.add(new BasicNameValuePair("email", email));
		postData.add(new BasicNameValuePair("content", content));
		Log.d("pccn","url" +url);

		try {
			String resultStr = NetUtil.post(url, postData);
			JSONObject jsonResult = new JSONObject(resultStr);
			Log.d("pccn","resultresultresult" +resultStr);
			String status = jsonResult.getString("status");
			// Returns "true" only for status 200, "false" for any other status, and null on
			// network or parse errors.
			if (status.equals("200")) {
				errorInf = "true";
			} else {
				errorInf = "false";
			}
		} catch (IOException e) {
		} catch (JSONException e) {

		}

		return errorInf;
	}

	/**
	 * 根据分类id
	 * 
	 * @param catId
	 * @param storeType
	 * @return
	 */
	public static ArrayList<Brand> getBrandsByCategory(String catId, String storeType) {
		// Never returns null: a null response, a non-200 status or any IO or JSON error gives an
		// empty list. A missing name or catid becomes "" through optString.
		ArrayList<Brand> list = new ArrayList<Brand>(0);

		String url = "http://www.shop.example/app.php?act=category";
		if (catId != null && !catId.equals("")) {
			url += String.format("&catid=%1$s", catId);
		}
		if (storeType != null && !storeType.equals("")) {
			// storeType is sent with a "1." prefix, so storeType "2" gives att=1.2.
			url += String.format("&att=1.%1$s", storeType);
		}
		Log.i(TAG, "品牌路径:" + url);

		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response != null) {

				InputStream is = response.getInputStream();

				byte[] buffer = new byte[1024];
				ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
				int count;
				while ((count = is.read(buffer, 0, buffer.length)) != -1) {
					resultBytes.write(buffer, 0, count);
				}
				is.close();
				ClientConnectionManager cm = response.getClientConnectionManager();
				cm.shutdown();

				JSONObject jsonResult = new JSONObject(resultBytes.toString("UTF-8"));
				String status = jsonResult.getString("status");
				if (!status.equals("200"))
					return list;
				JSONArray array = jsonResult.getJSONArray("categories");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Brand brand = new Brand();
					brand.brandName = object.optString("name");// 获取品牌名称
					brand.brandId = object.optString("catid");// 获取品牌id
					list.add(brand);
				}
			}
		} catch (IOException e) {
			
		} catch (JSONException e) {
			
		}
		return list;
	}

	/**
	 * 根据分类id,热门品牌专用
	 * 
	 * @param catId
	 * @param storeType
	 * @return
	 */
	public static ArrayList<HotBrand> getHotBrandsByCategory(String catId, String storeType) {
		// Same request and rules as getBrandsByCategory, filling HotBrand instead of Brand.
		ArrayList<HotBrand> list = new ArrayList<HotBrand>(0);

		String url = "http://www.shop.example/app.php?act=category";
		if (catId != null && !catId.equals("")) {
			url += String.format("&catid=%1$s", catId);
		}
		if (storeType != null && !storeType.equals("")) {
			url += String.format("&att=1.%1$s", storeType);
		}
		Log.i(TAG, "品牌路径:" + url);

		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response != null) {

				InputStream is = response.getInputStream();

				byte[] buffer = new byte[1024];
				ByteArrayOutputStream resultStr = new ByteArrayOutputStream();
				int count;
				while ((count = is.read(buffer, 0, buffer.length)) != -1) {
					resultStr.write(buffer, 0, count);
				}
				is.close();
				ClientConnectionManager cm = response.getClientConnectionManager();
				cm.shutdown();

				JSONObject jsonResult = new JSONObject(resultStr.toString("UTF-8"));
				String status = jsonResult.getString("status");
				if (!status.equals("200"))
					return list;
				JSONArray array = jsonResult.getJSONArray("categories");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					HotBrand brand = new HotBrand();
					brand.setBrandName(object.optString("name"));// 获取品牌名称
					brand.setBrandId(object.optString("catid"));// 获取品牌id
					list.add(brand);
				}
			}
		} catch (IOException e) {
			
		} catch (JSONException e) {
			
		}
		return list;
	}

	/**
	 * 
	 * 获取好友列表
	 * 
	 * @param uid
	 * @return
	 */
	public static List<HuanXinUser> getFriendList2(String uid) {
		// The list is returned in every case and is never null: it is empty for a null response, a
		// non-200 status or an early error, and holds the friends collected so far otherwise.
		List<HuanXinUser> list = new ArrayList<HuanXinUser>();
		String url = "http://www.shop.example/app.php?act=friends";
		if (uid != null && !uid.equals("")) {
			url += String.format("&uid=%1$s", uid);
		}
		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response != null) {

				InputStream is = response.getInputStream();

				byte[] buffer = new byte[1024];
				ByteArrayOutputStream resultStr = new ByteArrayOutputStream();
				int count;
				while ((count = is.read(buffer, 0, buffer.length)) != -1) {
					resultStr.write(buffer, 0, count);
				}
				is.close();
				ClientConnectionManager cm = response.getClientConnectionManager();
				cm.shutdown();

				JSONObject jsonResult = new JSONObject(resultStr.toString("UTF-8"));
				String status = jsonResult.getString("status");
				if (!"200".equals(status))
					return list;
				JSONArray array = jsonResult.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					String user_info = object.optString("user_info");
					// Entries with a blank user_info are skipped. user_info holds a JSON object as
					// a string and is parsed a second time. If any field read with getString is
					// missing, the JSONException ends the loop and only the users collected so far
					// are returned.
					if (user_info != null && !user_info.trim().equals("")) {
						JSONObject userInfoJson = new JSONObject(user_info);
						HuanXinUser item = new HuanXinUser();
						item.setFid(object.getString("fid"));//好友邀请id
						item.setIcon(userInfoJson.getString("face"));
						item.setUsername(userInfoJson.getString("uid"));//用户名的uid即环信id
						item.setNick(userInfoJson.getString("username"));//昵称
						list.add(item);
					}

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 联系人点赞
	 * 
	 * @param uid
	 * @param userId
	 */
	public static String laudForPerson(String uid,String userId) {
		 String result = null;
		 
		 String Url = "http://www.shop.example/app.php?act=lianxiren_pl&op=like";
	        // uid and userId are sent as uid and userid. The reply is not parsed, so status checks
	        // are left to the caller.
	        if (uid != null && !uid.equals("")) {
	            Url += String.format("&uid=%1$s", uid);
	        }
		   if (userId != null && !userId.equals("")) {
			   Url += String.format("&userid=%1$s", userId);
	        }
		   NetUtil.Response response = null;
	        try {
	            response = NetUtil.get(Url);
	            // The raw reply is returned unparsed; an IOException gives null.
	            result = getResult(response);
	            Log.i(TAG, "suggest result = " + result);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return result;
	}
	
	/**
	 * 个人步行步数
	 * 
	 * @param userId
	 * @return
	 */
	public static String stepForPerson(String userId) {
		 String result = null;
		 
		 // Returns the raw reply text. It is null when NetUtil.get returns null, because getResult
		 // then gives null, or after an IOException. The user id goes out as id.
		 String url = "http://www.shop.example/app.php?act=step&op=userstep";
	        if (userId != null && !userId.equals("")) {
	            url += String.format("&id=%1$s", userId);
	        }
		   NetUtil.Response response = null;
	        try {
	            response = NetUtil.get(url);
	            result = getResult(response);
	            Log.i(TAG, "stepForPerson result = " + result);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return result;
	}
	
	/**
	 * 商家步行步数
	 * 
	 * @param id
	 * @return
	 */
	public static String stepForStore(String id) {
		 String result = null;
		 
		 String url = "http://www.shop.example/app.php?act=step&op=subject";
	        // A whitespace-only id counts as missing here.
	        if (id != null && !id.trim().equals("")) {
	            url += String.format("&id=%1$s", id);
	        }
		   NetUtil.Response response = null;
	        try {
	            response = NetUtil.get(url);
	            result = getResult(response);
	            Log.i(TAG, "stepForStore result = " + result);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }finally{
	        	// Shut down in finally, so the connection manager is released after an IOException
	        	// too, as long as a response was obtained.
	        	if(response != null){
	        		ClientConnectionManager cm = response.getClientConnectionManager();
	        		cm.shutdown();
	        	}
	        	
	        }
	        return result;
	}
	
	/**
	 * 点赞
	 * 
	 * @param rid
	 * @param uid
	 * @return
	 */
	public static String laudForStore(String rid,String uid) {
		 String result = null;
		 
		 String url = "http://www.shop.example/app.php?act=like";
	        // Only null is checked here, so an empty rid or uid is still appended as "&rid=" or
	        // "&uid=", unlike the other builders.
	        if (rid != null) {
	            url += String.format("&rid=%1$s", rid);
	        }
	        if (uid != null) {
	            url += String.format("&uid=%1$s", uid);
	        }
		   NetUtil.Response response = null;
	        try {
	            response = NetUtil.get(url);
	            result = getResult(response);
	            Log.i(TAG, "laudForStore result = " + result);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return result;
		
	}

	public static Map<String, String> toBecomeFriend(String uid, String fid) {
		// The map is filled only after a full parse. A missing status or error_msg, an IO error or
		// a failed chat acceptance leave it empty. On status 200 the invitation from fid is
		// accepted on the chat side before the map is filled, so an exception from the chat
		// library at that step returns an empty map although the server accepted the request.
		String url = "http://www.shop.example/app.php?act=friends&op=to_friends";
		if (uid != null && !uid.equals("")) {
			url += String.format("&uid=%1$s", uid);
		}
		if (fid != null && !fid.equals("")) {
			url += String.format("&fid=%1$s", fid);
		}
		Map<String, String> map = new HashMap<String, String>();
		JSONObject jsonResult;
		try {
			NetUtil.Response response = NetUtil.get(url);

			if (response != null) {
				InputStream is = response.getInputStream();
				byte buf[] = new byte[1024];
				int readCount = 0;
				ByteArrayOutputStream resultStr = new ByteArrayOutputStream();
				while (true) {
					readCount = is.read(buf, 0, buf.length);
					if (readCount == -1)
						break;
					resultStr.write(buf, 0, readCount);
				}
				is.close();
				ClientConnectionManager cm = response
						.getClientConnectionManager();
				cm.shutdown();
				jsonResult = new JSONObject(resultStr.toString("UTF-8"));
				Log.i("xxxx", "ApiCaller:---->resultStr:" + resultStr.toString());
				String status = jsonResult.getString("status");
				String error_msg = jsonResult.getString("error_msg");
				if ("200".equals(status)) {

					EMChatManager.getInstance().acceptInvitation(fid);
				}
				map.put("status", status);
				map.put("error_msg", error_msg);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 删除好友
	 * 
	 * @param fid
	 *            好友
	 * @return 删除成功返回"1"，否则返回错误信息
	 */
	public static String deleteMyFriend2(String fid) {
		// Returns "1" on status 200, the server's error_msg for another status, and null for a
		// null response or an IO or JSON error.
		String url = "http://www.shop.example/app.php?act=friends&op=del";
		if (fid != null && !fid.equals("")) {
			url += String.format("&fid=%1$s", fid);
		}

		JSONObject jsonResult;
		try {
			NetUtil.Response response = NetUtil.get(url);

			if (response != null) {
				InputStream is = response.getInputStream();
				byte buf[] = new byte[1024];
				int readCount = 0;
				ByteArrayOutputStream resultStr = new ByteArrayOutputStream();
				while (true) {
					readCount = is.read(buf, 0, buf.length);
					if (readCount == -1)
						break;
					resultStr.write(buf, 0, readCount);
				}
				is.close();
				ClientConnectionManager cm = response
						.getClientConnectionManager();
				cm.shutdown();
				jsonResult = new JSONObject(resultStr.toString("UTF-8"));
				String status = jsonResult.getString("status");
				if ("200".equals(status)) {
					return "1";
				} else {
					return jsonResult.getString("error_msg");
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 分页获取需求帖子
	 * 
	 * @param uid
	 *            用户id
	 * @param page
	 *            当前页数
	 * @param pageSize
	 *            每页大小
	 * @return 该页内的需求
	 */
	public static ArrayList<Requirement> getAllRequirementByPage(String uid,
			String cuid, String s_type, String d_type, String brand_id,
			String order_by, int page, int pageSize, String aid,
			String keyword, String myCatid) {
		// Every filter except paging is optional. A non-blank keyword is trimmed only for the
		// check and is sent through Uri.encode. The result is never null: a null response or a
		// non-200 status gives an empty list, and an IO or JSON error returns the requirements
		// parsed so far.
		String url = "http://www.shop.example/app.php?act=get_demand_list";
		if (uid != null && !uid.equals("")) {
			url += String.format("&uid=%1$s", uid);
		}

		if (cuid != null && !cuid.equals("")) {
			url += String.format("&cuid=%1$s", cuid);
		}
		if (s_type != null && !s_type.equals("")) {
			url += String.format("&s_type=%1$s", s_type);
		}
		if (d_type != null && !d_type.equals("")) {
			url += String.format("&d_type=%1$s", d_type);
		}
		if (brand_id != null && !brand_id.equals("")) {
			url += String.format("&brand_id=%1$s", brand_id);
		}
		if (order_by != null && !order_by.equals("")) {
			url += String.format("&order_by=%1$s", order_by);
		}
		if (keyword != null && !keyword.trim().equals("")) {
			url += String.format("&keyword=%1$s", Uri.encode(keyword));
		}
		// String.valueOf on an int is never null or empty, so page and page size are always sent:
		// page 2 with size 10 adds page=2&page_count=10.
		String rPage = String.valueOf(page);
		String rSize = String.valueOf(pageSize);
		if (rPage != null && !rPage.equals("")) {
			url += String.format("&page=%1$s", rPage);
		}
		if (rSize != null && !rSize.equals("")) {
			url += String.format("&page_count=%1$s", rSize);
		}
		if (myCatid != null && !myCatid.trim().equals("")) {
			url += String.format("&catid=%1$s", myCatid);
		}

		Log.i(TAG, url);
		ArrayList<Requirement> reqList = new ArrayList<Requirement>();
		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response != null) {
				String resultStr = getResult(response);
				JSONObject jsonResult = new JSONObject(resultStr);
				String status = jsonResult.getString("status");
				if (status.equals("200")) {
					Log.d("pccn", "resultStrresultStr" + resultStr);
					String num = jsonResult.getString("row_num");
					Log.i(TAG, "num = " + num);
					JSONArray requirementList = jsonResult.getJSONArray("rows");
					Log.i(TAG, "url" + url);
					Log.i(TAG, "page:" + page + "pagesize:" + pageSize);
					// start and end are only logged. For page 2 and size 10 they print 10 and 20;
					// which rows arrive is decided by the reply.
					Log.i(TAG, "start:" + ((page - 1) * pageSize));
					Log.i(TAG, "end:" + (page * pageSize));
					Log.i(TAG, "arrayLength:" + requirementList.length());
					for (int i = 0; i < requirementList.length(); i++) {
						MyJSONObject jsonObject = new MyJSONObject(
								requirementList.getJSONObject(i));
						Requirement requirement = new Requirement();

						// 点赞信息：点赞标志、点赞数量
						JSONObject zanObj = jsonObject
								.getJSONObject("demands_like");
						// demands_like is required on every row. Its like flag and nums count are
						// kept in the address and email members. The liker list, when non-empty,
						// is stored in replies as UserDetail objects holding uid and icon.
						requirement.address = zanObj.optString("like");
						requirement.email = zanObj.optString("nums");
						// 点赞用户信息
						JSONArray zanUserArr = zanObj.optJSONArray("all");
						if (zanUserArr != null && zanUserArr.length() > 0) {
							List<UserDetail> zanUserList = new ArrayList<UserDetail>();
							for (int k = 0; k < zanUserArr.length(); k++) {
								JSONObject userObj = zanUserArr
										.getJSONObject(k);
								UserDetail u = new UserDetail();
								u.uid = userObj.optString("uid");
								u.avatarUrl = userObj.optString("icon");
								zanUserList.add(u);
							}
							requirement.replies = zanUserList;
						}
						// 下面仍然是需求帖子信息
						requirement.reqId = jsonObject.getString("did");
						requirement.sponsorId = jsonObject.getString("uid");
						requirement.userName = jsonObject.getString("d_name");
						requirement.userIcon = jsonObject.getString("icon");
						requirement.reqType = jsonObject.getString("d_type");
						requirement.realname = jsonObject
								.getString("realname");
						// d_time must be numeric text. Long.parseLong throws NumberFormatException
						// otherwise, and neither catch handles it.
						requirement.date = Long.parseLong(jsonObject
								.getString("d_time"));
						Log.i("time", jsonObject.getString("d_time"));
						requirement.brandId = jsonObject.getString("brand_id");
						requirement.catId = jsonObject.getString("catid");
						requirement.description = jsonObject
								.getString("content");
						requirement
								.location = jsonObject.getString("d_address");
						requirement.brandName = jsonObject
								.getString("brand_name");
						// s_type_name is stored in phone and brand_name in brandName. These
						// members hold reply values under names that differ from the keys.
						requirement.phone = jsonObject
								.getString("s_type_name");
						requirement.catName = jsonObject.getString("cat_name");
						// A non-blank subject is read as an object whose name goes to region and
						// whose sid goes to categoryPath. A non-blank subject that is not an
						// object makes getJSONObject throw, which ends the loop.
						String companyStr = jsonObject.getString("subject");
						if (companyStr != null && !companyStr.trim().equals("")) {
							Log.i("xxx", "companyStr =" + companyStr);
							JSONObject companyObj = jsonObject
									.getJSONObject("subject");
							if (companyObj != null) {
								requirement.region = companyObj
										.optString("name");
								requirement.categoryPath = companyObj
										.optString("sid");
							}
						}
						requirement.reqState = jsonObject
								.getString("d_status");
						requirement.commentNum = (jsonObject
								.getString("comment_num"));
						// 评论数据
						String commentDataStr = jsonObject
								.getString("comment_result");
						// comment_result is JSON text of an array held inside a string, so it is
						// parsed a second time. Each comment becomes a map of rid, id, uid,
						// content and the four name fields, and the list is stored in attachments.
						if (commentDataStr != null
								&& !commentDataStr.trim().equals("")) {
							JSONArray commentDataArr = new JSONArray(
									commentDataStr);
							List<Map<String, String>> commentList = new ArrayList<Map<String, String>>();
							// 解析
							for (int j = 0; j < commentDataArr.length(); j++) {
								Map<String, String> commentItem = new HashMap<String, String>();
								JSONObject commentObj = commentDataArr
										.getJSONObject(j);
								if (commentObj != null) {
									commentItem
											.put("rid",
													commentObj
															.optString("rid"));
									commentItem.put("id",
											commentObj.optString("id"));
									commentItem.put("uid",
											commentObj.optString("uid"));
									commentItem
											.put("content",
													commentObj
															.optString("content"));
									// 用户名
									commentItem.put("u_realname",
											commentObj.optString("u_realname"));
									commentItem.put("s_realname",
											commentObj.optString("s_realname"));
									commentItem.put("u_username",
											commentObj.optString("u_username"));
									commentItem.put("s_username",
											commentObj.optString("s_username"));
									commentList.add(commentItem);
								}
							}
							requirement.attachments = commentList;
						}
						requirement.praiseNum = jsonObject
								.getString("like_num");
						requirement.praisedFlag = jsonObject
								.getString("flag_like");
						requirement.pageViewNum = jsonObject
								.getString("pageviews");
						// picUrl is set only when pictures is non-empty; otherwise it keeps the
						// Requirement's default.
						if (!TextUtils.isEmpty(jsonObject
								.getString("pictures"))) {
							requirement.picUrl = jsonObject
									.getString("pictures");
						}
						reqList.add(requirement);
					}
				} else {
					Log.i(TAG, " error");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return reqList;
	}

	public static Requirement getRequirement(String did, String uid,
			String cuid, String s_type, String d_type, String brand_id,
			String order_by) {
		// Fetches the list with the same filters plus did, and keeps the row whose did equals the
		// argument. When no row matches, the fresh Requirement is returned with default fields.
		// Only a non-200 status returns null; IO and JSON errors return the Requirement as filled
		// so far.
		String url = "http://www.shop.example/app.php?act=get_demand_list";
		if (did != null && !did.equals("")) {
			url += String.format("&did=%1$s", did);
		}
		if (uid != null && !uid.equals("")) {
			url += String.format("&uid=%1$s", uid);
		}
		if (cuid != null && !cuid.equals("")) {
			url += String.format("&cuid=%1$s", cuid);
		}
		if (s_type != null && !s_type.equals("")) {
			url += String.format("&s_type=%1$s", s_type);
		}
		if (d_type != null && !d_type.equals("")) {
			url += String.format("&d_type=%1$s", d_type);
		}
		if (brand_id != null && !brand_id.equals("")) {
			url += String.format("&brand_id=%1$s", brand_id);
		}
		if (order_by != null && !order_by.equals("")) {
			url += String.format("&order_by=%1$s", order_by);
		}
		Log.i(TAG, url);
		Requirement requirement = new Requirement();
		Log.i(TAG, "1");
		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response != null) {
				String resultStr = getResult(response);
				Log.i(TAG, "2");
				JSONObject jsonResult = new JSONObject(resultStr);
				Log.i(TAG, "3");
				if (jsonResult.getString("status").equals("200")) {
					Log.d("pccn", "resultStrresultStr" + resultStr);
					String num = jsonResult.getString("row_num");
					Log.i(TAG, "num = " + num);
					JSONArray requirementList = jsonResult.getJSONArray("rows");
					// The loop runs to row_num parsed as an integer, not to rows.length(). row_num
					// "3" with three rows visits all three, while a row_num larger than the array
					// makes getJSONObject throw, which ends the search. A non-numeric row_num
					// throws NumberFormatException, which is not caught.
					for (int i = 0; i < Integer.parseInt(num); i++) {
						MyJSONObject jsonObject = new MyJSONObject(
								requirementList.getJSONObject(i));
						String rid = jsonObject.getString("did");
						if (rid != null && !rid.equals("")) {
							if (rid.equals(did)) {
								Log.i(TAG, "发现了");
								requirement.reqId = jsonObject
										.getString("did");
								requirement.sponsorId = jsonObject
										.getString("uid");
								requirement.userName = jsonObject
										.getString("d_name");
								requirement.userIcon = jsonObject
										.getString("icon");
								requirement.reqType = jsonObject
										.getString("d_type");
								requirement.date = Long.parseLong(jsonObject
										.getString("d_time"));
								requirement.brandId = jsonObject
										.getString("brand_id");
								// This form reads cat_id and pre_cat_name, while
								// getAllRequirementByPage reads catid and brand_name, so the two
								// parsers expect different row shapes.
								requirement.catId = jsonObject
										.getString("cat_id");
								requirement
										.description = jsonObject
												.getString("content");
								requirement.location = jsonObject
										.getString("d_address");
								requirement.brandName = jsonObject
										.getString("pre_cat_name");
								requirement.catName = jsonObject
										.getString("cat_name");
								requirement.reqState = jsonObject
										.getString("d_status");
								requirement.commentNum = (jsonObject
										.getString("comment_num"));
								requirement.praiseNum = jsonObject
										.getString("like_num");
								requirement.praisedFlag = jsonObject
										.getString("flag_like");
								Log.i(TAG, requirement.toString());
								break;
							}
						}
					}
				} else {
					Log.i(TAG, " error");
					return null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (requirement != null) {
			Log.i(TAG, "the result of req:" + requirement.toString());
		}
		return requirement;

	}

	public static ArrayList<Requirement> getAllRequirement(String uid,
			String cuid, String s_type, String d_type, String brand_id,
			String order_by) {
		// Same query and row reading as getRequirement without the did match, collecting every row
		// up to row_num. A non-200 status returns an empty list, and IO or JSON errors return the
		// rows parsed so far.
		String url = "http://www.shop.example/app.php?act=get_demand_list";
		if (uid != null && !uid.equals("")) {
			url += String.format("&uid=%1$s", uid);
		}
		if (cuid != null && !cuid.equals("")) {
			url += String.format("&cuid=%1$s", cuid);

		}
		if (s_type != null && !s_type.equals("")) {
			url += String.format("&s_type=%1$s", s_type);

		}
		if (d_type != null && !d_type.equals("")) {
			url += String.format("&d_type=%1$s", d_type);

		}
		if (brand_id != null && !brand_id.equals("")) {
			url += String.format("&brand_id=%1$s", brand_id);

		}
		if (order_by != null && !order_by.equals("")) {
			url += String.format("&order_by=%1$s", order_by);
		}
		ArrayList<Requirement> reqList = new ArrayList<Requirement>();

		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response != null) {
				String resultStr = getResult(response);
				Log.i(TAG, "2");
				JSONObject jsonResult = new JSONObject(resultStr);
				Log.i(TAG, "3");
				if (jsonResult.getString("status").equals("200")) {
					Log.d("pccn", "resultStrresultStr" + resultStr);
					String num = jsonResult.getString("row_num");
					Log.i(TAG, "num = " + num);
					JSONArray requirementList = jsonResult.getJSONArray("rows");
					for (int i = 0; i < Integer.parseInt(num); i++) {
						MyJSONObject jsonObject = new MyJSONObject(
								requirementList.getJSONObject(i));
						Requirement requirement = new Requirement();
						requirement.reqId = jsonObject.getString("did");
						requirement.sponsorId = jsonObject.getString("uid");
						requirement.userName = jsonObject.getString("d_name");
						requirement.userIcon = jsonObject.getString("icon");
						requirement.reqType = jsonObject.getString("d_type");
						requirement.date = Long.parseLong(jsonObject
								.getString("d_time"));
						requirement.brandId = jsonObject.getString("brand_id");
						requirement.catId = jsonObject.getString("cat_id");
						requirement
								.description = jsonObject.getString("content");
						requirement.location = jsonObject
								.getString("d_address");
						requirement.brandName = jsonObject
								.getString("pre_cat_name");
						requirement.catName = jsonObject.getString("cat_name");
						requirement.reqState = jsonObject.getString("d_status");
						requirement.commentNum = (jsonObject
								.getString("comment_num"));
						requirement
								.praiseNum = jsonObject.getString("like_num");
						requirement.praisedFlag = jsonObject
								.getString("flag_like");
						reqList.add(requirement);
					}
				} else {
					Log.i(TAG, " error");
					return reqList;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "requirement_list :" + reqList.toString());
		return reqList;
	}

	public static String postRequirement(String uid, String s_type,
			String d_type, String catid, String brand_id, String map_lat,
			String map_lng, String d_address, String content,
			List<String> keys, ArrayList<File> files, String aid) {
		String url = "http://www.shop.example/app.php?act=demand&op=add";
		Log.i(TAG, "url" + url);
		JSONObject jsonResult;
		List<String[]> params = new ArrayList<String[]>();
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		Log.i("xxxx", "need_type_number = " + d_type);
		Log.i("xxxx", "categoryId = " + catid);
		Log.i("xxxx", "brand_Id = " + brand_id);
		// files must be non-null. With at least one file, the fields go as string pairs to
		// postFileForImg, with keys naming the file fields. With none, they are posted as a plain
		// form. Both branches send the same ten fields, with aid under city_id.
		if (files.size() != 0) {

			params = new ArrayList<String[]>();
			params.add(new String[] { "uid", uid });
			params.add(new String[] { "s_type", s_type });
			params.add(new String[] { "map_lng", map_lng });
			params.add(new String[] { "map_lat", map_lat });
			params.add(new String[] { "d_address", d_address });
			params.add(new String[] { "d_type", d_type });
			params.add(new String[] { "catid", catid });
			params.add(new String[] { "brand_id", brand_id });
			params.add(new String[] { "city_id", aid });
			params.add(new String[] { "content", content });
		} else {
			postData.add(new BasicNameValuePair("uid", uid));
			postData.add(new BasicNameValuePair("s_type", s_type));
			postData.add(new BasicNameValuePair("map_lng", map_lng));
			postData.add(new BasicNameValuePair("map_lat", map_lat));
			postData.add(new BasicNameValuePair("d_address", d_address));
			postData.add(new BasicNameValuePair("d_type", d_type));
			postData.add(new BasicNameValuePair("catid", catid));
			postData.add(new BasicNameValuePair("brand_id", brand_id));
			postData.add(new BasicNameValuePair("city_id", aid));
			postData.add(new BasicNameValuePair("content", content));
		}
		try {
			String result = "";
			String error_msg = "提交需求失败！";
			if (files.size() != 0) {
				result = NetUtil.postFileForImg(url, params, keys, files);
			} else {
				result = NetUtil.post(url, postData);
			}
			Log.d("pccn", "发布需求" + result);
			jsonResult = new JSONObject(result);
			String status = jsonResult.getString("status");
			// The server's error_msg is returned for any status, so the caller judges success from
			// its text. The default failure text is returned only after an IO or JSON error.
			error_msg = jsonResult.getString("error_msg");
			if (status.equals("200")) {
			}
			return error_msg;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "提交需求失败！";
	}

	/**
	 * 
	 * @param catid
	 *            分类id
	 * @param amap_lng
	 *            用户当前地图位置经度
	 * @param amap_lat
	 *            用户当前地图位置纬度
	 * @param att
	 *            请求类型参数
	 */
	public static ArrayList<StoreParcelable> getShakeStore(String catid,
			String amap_lng, String amap_lat, String att) {
		// Unlike getSortStoreList, att is sent unchanged without the "1." prefix. The coordinates
		// arrive as strings and are appended only when non-empty. The list is never null.
		String url = "http://www.shop.example/app.php?act=yao_list";
		if (catid != null && !catid.equals("")) {
			url += String.format("&catid=%1$s", catid);
		}
		if (amap_lng != null && !amap_lng.equals("")) {
			url += String.format("&amap_lng=%1$s", amap_lng);
		}
		if (amap_lat != null && !amap_lat.equals("")) {
			url += String.format("&amap_lat=%1$s", amap_lat);
		}
		if (att != null && !att.equals("")) {
			url += String.format("&att=%1$s", att);
		}
		System.out.println("url:" + url);
		// 失败时返回空列表
		ArrayList<StoreParcelable> list = new ArrayList<StoreParcelable>(0);
		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response != null) {
				// 解析返回
				String resultStr = getResult(response);
				JSONObject jsonResult = new JSONObject(resultStr);
				String status = jsonResult.getString("status");
				if (status.equals("200")) {
					JSONArray array = jsonResult.getJSONArray("stores");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						StoreParcelable storeParcelable = JsonUtil
								.convertStoreParcelable(jsonObject);
						list.add(storeParcelable);
					}
				}
			}
		} catch (IOException e) {
			// 网络异常
		} catch (JSONException e) {
			// 解析JSON失败
		}
		return list;
	}

	/**
	 * 分页获取历史需求帖子
	 * 
	 * @param uid
	 *            用户id
	 * @param page
	 *            当前页数
	 * @param pageSize
	 *            每页大小
	 * @return 该页内的需求
	 */
	public static ArrayList<Requirement> getHistoryRequirementByPage(
			String uid, String cuid, String s_type, int page, int pageSize) {
		// Delegates with d_type, brand_id, order_by, aid, keyword and catid all empty, so only
		// uid, cuid, s_type and paging reach the query.
		return getAllRequirementByPage(uid, cuid, s_type, "", "", "", page,
				pageSize, "", "", "");
	}

	/**
	 * 获取需求信息详情
	 * 
	 * @param did
	 * @param uid
	 * @param rid
	 * @return
	 */
	public static String getRequirementComment(String did, String uid,
			String rid) {
		// Returns the raw reply text. It is null when NetUtil.get returns null, because getResult
		// then gives null, or after an IOException.
		String url = "http://www.shop-portal.example/app.php?act=demand_comment";
		if (did != null && !did.equals("")) {
			url = url + String.format("&did=%1$s", did);
		}
		if (uid != null && !uid.equals("")) {
			url = url + String.format("&uid=%1$s", uid);
		}
		if (rid != null && !rid.equals("")) {
			url = url + String.format("&rid=%1$s", rid);
		}
		Log.i(TAG, "Comment == url" + url);
		String result = null;
		try {
			NetUtil.Response response = NetUtil.get(url);
			result = getResult(response);
			Log.i(TAG, "getRequirementComment the result is...." + result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 需求回复
	 * 
	 * @param rid
	 * @param did
	 * @param uid
	 * @param content
	 * @param comment_type
	 * @return
	 */
	public static String postRequirementReply(String rid, String did,
			String uid, String content, String comment_type) {
		// rid is posted as demand_id next to did. Returns "ok" for status 200, the server's
		// error_msg for another status, and "error" after an IO or JSON error. The initial "ok" is
		// always replaced once a request is attempted.
		String result = "ok";
		String url = "http://www.shop-portal.example/app.php?act=demand_comment&op=add";
		Log.i(TAG, "url" + url);
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("demand_id", rid));
		postData.add(new BasicNameValuePair("did", did));
		postData.add(new BasicNameValuePair("uid", uid));
		postData.add(new BasicNameValuePair("comment_type", comment_type));
		postData.add(new BasicNameValuePair("content", content));
		Log.i(TAG, "rid:" + rid + " did:" + did + "uid:" + uid + "content:"
				+ content + "comm_type:" + comment_type);
		try {
			String info = NetUtil.post(url, postData);
			Log.i(TAG, "the post result is :" + info);
			Log.d("pccn", "resultresultresult" + info);
			JSONObject jsonResult = new JSONObject(info);
			String status = jsonResult.getString("status");
			result = jsonResult.getString("error_msg");
			if (status.equals("200")) {
				Log.i(TAG, result);
				result = "ok";
			}
		} catch (IOException e) {
			result = "error";
			e.printStackTrace();
		} catch (JSONException e) {
			result = "error";
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 需求赞
	 * 
	 * @param did
	 * @param uid
	 * @return 服务器返回的原始结果，出错时返回错误信息
	 */
	public static String postRequirementPraise(String did, String uid) {
		// On a fully parsed reply this returns the raw reply text, not the message. The failure
		// text is returned only after an IO or JSON error, which includes a missing status,
		// likes_num or error_msg. Callers therefore get JSON on success and plain text on failure.
		String error = "点赞失败！";

		String url = "http://www.shop-portal.example/app.php?act=like&op=like_demand";
		Log.i(TAG, "url" + url);
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("uid", uid));
		postData.add(new BasicNameValuePair("id", did));
		String info;
		try {
			info = NetUtil.post(url, postData);
			Log.i(TAG, "the post result is :" + info);
			Log.d("pccn", "resultresultresult" + info);
			JSONObject jsonResult = new JSONObject(info);
			String status = jsonResult.getString("status");
			jsonResult.getInt("likes_num");
			error = jsonResult.getString("error_msg");
			if (status.equals("200")) {
				Log.i(TAG, error);
			}
		} catch (IOException e) {
			e.printStackTrace();
			info = error;
		} catch (JSONException e) {
			e.printStackTrace();
			info = error;
		}
		return info;
	}

	/**
	 * 删除需求信息
	 * 
	 * @param did
	 * @param uid
	 * @return
	 */
	public static String postDeleteRequirement(String did, String uid) {
		// Returns null when the delete succeeds with status 200, the server's error_msg for
		// another status, and the initial text after an IO or JSON error, so a null result is the
		// success signal.
		String error = "点赞失败！";
		String url = "http://www.shop-portal.example/app.php?act=demand&op=del";
		Log.i(TAG, "url" + url);
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("uid", uid));
		postData.add(new BasicNameValuePair("did", did));
		Log.i(TAG, uid + "\t" + did);
		try {
			String info = NetUtil.post(url, postData);
			JSONObject jsonResult = new JSONObject(info);
			String status = jsonResult.getString("status");
			error = jsonResult.getString("error_msg");
			if (!status.equals("200")) {
				Log.i(TAG, error);
			} else {
				Log.i(TAG, error);
				error = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return error;
	}

	/**
	 * 获取需求消息
	 * 
	 * @param uid
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static ArrayList<RequirementReply> getRequirementMessage(
			String uid, int page, int pagesize) {
		// Only uid is sent. A null response or an IO or JSON error returns null, and a non-200
		// status returns an empty list. Each row must carry the fields read below, or the JSON
		// error discards the whole list.
		String url = "http://www.shop-portal.example/app.php?act=demand&op=list";
		if (uid != null && !uid.equals("")) {
			url = url + String.format("&uid=%1$s", uid);
		}
		Log.i(TAG, url);
		ArrayList<RequirementReply> replyList = new ArrayList<RequirementReply>();
		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response != null) {
				String resultStr = getResult(response);
				JSONObject jsonResult = new JSONObject(resultStr);
				String status = jsonResult.getString("status");
				String error_msg = jsonResult.getString("error_msg");
				if (status.equals("200")) {
					JSONArray adv_list = jsonResult.getJSONArray("row");
					for (int i = 0; i < adv_list.length(); i++) {
						MyJSONObject jsonObject = new MyJSONObject(
								adv_list.getJSONObject(i));
						RequirementReply reply = new RequirementReply();
						reply.reqId = jsonObject.getString("did");
						reply.reqUid = jsonObject.getString("d_uid");
						reply.reqUserIcon = jsonObject
								.getString("d_user_icon");
						reply.reqUserName = jsonObject.getString("d_username");
						reply.reqContent = jsonObject.getString("d_content");
						reply.commId = jsonObject.getString("comment_id");
						reply.commUid = jsonObject.getString("comment_uid");
						reply.commUser = jsonObject.getString("comment_user");
						reply.commUserIcon = jsonObject
								.getString("c_user_icon");
						reply.commToUid = jsonObject
								.getString("comment_touid");
						reply.commToUser = jsonObject
								.getString("comment_touser");
						reply.commContent = jsonObject
								.getString("comment_content");
						reply.replyUid = jsonObject.getString("reply_uid");
						if (jsonObject.getString("comment_time") != null
								&& !jsonObject.getString("comment_time")
										.equals("")) {
							reply.createTime = Long.parseLong(jsonObject
									.getString("comment_time"));
						}
						// When reply_time is empty, replyTime falls back to comment_time, so an
						// unanswered comment carries its own time as replyTime. Both values must
						// be numeric text when used.
						if (jsonObject.getString("reply_time") != null
								&& !jsonObject.getString("reply_time").equals(
										"")) {
							reply.replyTime = Long.parseLong(jsonObject
									.getString("reply_time"));
						} else {
							reply.replyTime = Long.parseLong(jsonObject
									.getString("comment_time"));
						}
						reply.replyContent = jsonObject
								.getString("reply_content");
						reply.replyUserIcon = jsonObject
								.getString("reply_icon");
						reply.replyUserName = jsonObject
								.getString("reply_user");
						// A non-numeric message_type is caught here and leaves replyType at its
						// default, so one bad value does not drop the row.
						try {
							reply.replyType = Integer.parseInt(jsonObject
									.getString("message_type"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						Log.i(TAG, reply.toString());
						replyList.add(reply);
					}
					Log.i(TAG, "apicalller the result is...."
							+ replyList.toString());
				} else {
					Log.i(TAG, "error_msg:" + error_msg);
				}
			} else {
				replyList = null;
			}
		} catch (IOException e) {
			replyList = null;
			e.printStackTrace();
		} catch (JSONException e) {
			replyList = null;
			e.printStackTrace();
		}
		return replyList;
	}

	/**
	 * 获取未读消息数
	 * 
	 * @param uid
	 * @return
	 */
	public static int getUnReadMessage(String uid) {
		int isNewMessage = 0;
		// Returns the rows value of a 200 reply as the unread count. A null response, another
		// status or an error returns 0. getInt accepts both 5 and "5".
		String url = "http://www.shop-portal.example/app.php?act=demand&op=unread";
		Log.i(TAG, "url" + url);
		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response != null) {
				String resultStr = getResult(response);
				JSONObject jsonResult = new JSONObject(resultStr);
				String status = jsonResult.getString("status");
				String error_msg = jsonResult.getString("error_msg");
				if (!status.equals("200")) {
					Log.i(TAG, "error_msg:" + error_msg);
				} else {
					isNewMessage = jsonResult.getInt("rows");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isNewMessage;
	}

	/**
	 * 获取群用户信息
	 * 
	 * @param uid
	 * @return
	 */
	public static HashMap<String, User> getGroupMembersInfo(String uid) {
		// The reply is a JSON array, not an object, and each element carries its own status. Only
		// elements with status 200 are kept, keyed by uid, so a repeated uid keeps the last one.
		// Errors return the map as filled so far.
		String url = "http://www.shop-portal.example/app.php?act=get_user_info&op=group";
		if (uid != null && !uid.equals("")) {
			url = url + String.format("&uid=%1$s", uid);
		}
		HashMap<String, User> map = new HashMap<String, User>();
		NetUtil.Response response;
		try {
			response = NetUtil.get(url);
			if (response != null) {
				InputStream is = response.getInputStream();
				int b;
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream resultStr = new ByteArrayOutputStream();
				while ((b = is.read(buffer, 0, 1024)) != -1) {
					resultStr.write(buffer, 0, b);
				}
				is.close();
				ClientConnectionManager cm = response
						.getClientConnectionManager();
				cm.shutdown();
				JSONArray jsonResult = new JSONArray(resultStr.toString("UTF-8"));
				for (int i = 0; i < jsonResult.length(); i++) {
					User user = new User();
					JSONObject json = (JSONObject) jsonResult.get(i);
					if (json.getInt("status") == 200) {
						user.setUser_id(json.getString("uid"));
						user.setIcon(json.getString("icon"));
						user.setUsername(json.getString("username"));
						map.put(user.getUser_id(), user);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 上传头像
	 * 
	 * @param path
	 * @param names
	 * @param files
	 * @return
	 */
	public static String uploadIcon(String path, ArrayList<String> names,
			ArrayList<File> files) {
		// path is the full upload URL chosen by the caller. Each file goes into the multipart body
		// under the name at the same index in names, so names needs at least as many entries as
		// files. With no network, no request is made.
		String line = "";
		boolean isNetConnected = PccnApp.getInstance().isNetworkConnected();
		if (!isNetConnected) {
			line = "无法连接到网络";
		} else {
			// A new client is created for each call, and its connection manager is shut down in
			// finally, so nothing is shared between uploads. The connect and read timeouts are
			// both 30000 ms.
			HttpClient httpclient = new DefaultHttpClient();
			try {
				Log.d("pccn", "url:\t" + path);
				httpclient.getParams().setParameter(
						CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				HttpPost httppost = new HttpPost(path);
				// 上传的headers 即访问服务器的连接时间的限制
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				// 连接服务器后 读取数据的超时
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 30000);
				MultipartEntity mpEntity = new MultipartEntity();
				FileBody fileBody;
				for (int i = 0; i < files.size(); i++) {
					File file = files.get(i);
					String name = names.get(i);
					fileBody = new FileBody(file);
					mpEntity.addPart(name, fileBody);
				}
				httppost.setEntity(mpEntity);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				InputStream is = resEntity.getContent();
				int b;
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream resultStr = new ByteArrayOutputStream();
				while ((b = is.read(buffer, 0, 1024)) != -1) {
					resultStr.write(buffer, 0, b);
				}
				is.close();
				Log.d(TAG, "上传图片的结果:" + resultStr.toString());
				line = resultStr.toString("UTF-8");
			} catch (SocketTimeoutException ex) {
				// SocketTimeoutException is a subclass of IOException, so this catch has to stay
				// before the IOException one to return the timeout text. Any other IO error leaves
				// line as "".
				ex.printStackTrace();
				line = "连接超时";
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return line;
	}

	/**
	 * 修改用户信息
	 * 
	 * @param type
	 * @param value
	 * @param uid
	 * @return 返回修改结果
	 */
	public static String uploadModify(String type, String value, String uid) {
		String path = "http://www.shop-portal.example/app.php?act=modify_info";
		String msg = "";
		boolean isNetConnected = PccnApp.getInstance().isNetworkConnected();
		if (!isNetConnected) {
			msg = "无法连接到网络";
		} else {
			try {
				List<NameValuePair> param = new ArrayList<NameValuePair>(0);
				param.add(new BasicNameValuePair("op", type));
				// The type both names the op and is the field that carries value, so type "email"
				// with value "x" posts op=email and email=x.
				param.add(new BasicNameValuePair(type, value));
				param.add(new BasicNameValuePair("uid", uid));
				String result = NetUtil.post(path, param);
				Log.i(TAG, "修改类型:" + type + "\t修改结果\t" + result);
				JSONObject object = new JSONObject(result);
				// A 400 status returns the server's error_msg. A 200 status updates the first
				// local User with this uid, and the saved username, and reports success only when
				// LogicControl.updateUser returns true; a user missing from the local store gives
				// "修改失败" even though the server accepted the change. Other statuses and IO or JSON
				// errors return "".
				int status = object.optInt("status");
				if (status == 400) {
					msg = object.optString("error_msg");
				} else if (status == 200) {
					boolean isSuccess = false;
					String email = object.optString("email");
					String real_name = object.optString("real_name");
					String user_name = object.optString("username");
					String icon = object.optString("user_icon");

					List<User> users = LogicControl.getUsersWithId(uid);
					if (users != null && users.size() > 0) {
						User user = users.get(0);
						user.setEmail(email);
						user.setRealName(real_name);
						user.setUsername(user_name);
						user.setIcon(icon);

						isSuccess = LogicControl.updateUser(user);
						PccnApp.getInstance().persistLoad();
						PccnApp.getInstance().appSettings.username = user_name;
						PccnApp.getInstance().persistSave();
					}

					if (isSuccess) {
						msg = "修改成功";
					} else {
						msg = "修改失败";
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param uid
	 * @return
	 */

	public static User getUser_info3(String uid) {
		User user = new User();
		// Reads the same profile endpoint as getUser_info but accepts missing fields through
		// optString. Only error_msg and, inside peer, p_introduce are required. A non-200 status
		// returns null, while a null response or an IO or JSON error returns the User as far as it
		// was filled.
		String url = "http://www.shop-portal.example/app.php?act=get_user_info";
		if (uid != null && !uid.equals("")) {
			url = url + String.format("&uid=%1$s", uid);
		}
		Log.d("pccn", "userinfo  url = " + url);
		NetUtil.Response response;
		try {
			response = NetUtil.get(url);
			if (response != null) {
				String resultStr = ApiCaller.getResult(response);
				Log.d("pccn", " user info" + resultStr);
				JSONObject jsonObject = new JSONObject(resultStr);
				String status = jsonObject.getString("status");
				if (status.equals("200")) {
					user.setUser_id(uid);
					user.setComment_count(jsonObject.optString("comment_count"));
					user.setIcon(jsonObject.optString("icon"));
					user.setUsername(jsonObject.optString("username"));
					user.setEmail(jsonObject.optString("email"));
					user.setPrice_count(jsonObject.optString("price_count"));
					user.setGender(jsonObject.optString("gender"));
					user.setSignature(jsonObject.optString("signature"));
					user.setAid(jsonObject.optString("member_address"));
					if (jsonObject.has("peer")) {
						if (!"".equals(jsonObject.getString("peer"))) {
							ApprovePeer approvePeer = new ApprovePeer();
							JSONObject json = jsonObject
									.getJSONObject("peer");
							approvePeer.setUid(json.optString("uid"));
							approvePeer.setCompanyName(json
									.optString("p_company"));
							approvePeer.setRealName(json
									.optString("p_truename"));
							approvePeer
									.setWork(json.getString("p_introduce"));
							approvePeer.setArea(json.optString("area"));
							approvePeer.setCompany_address(json
									.optString("c_address"));
							approvePeer.setCompany_charger(json
									.optString("c_lianxiren"));
							approvePeer.setLicence_number(json
									.optString("c_license"));
							approvePeer.setLicence_url(json.optString("c_pic1"));
							approvePeer.setCertificate_url(json
									.optString("c_pic2"));
							// product joins category name, brand and c_type with single spaces,
							// and a missing part leaves an empty slot: cat_name "A", no brand and
							// c_type "2" give "A  2".
							String product = json.optString("cat_name") + " "
									+ json.optString("brand") + " "
									+ json.optString("c_type");
							approvePeer.setProduct(product);
							approvePeer.setMobile(json.optString("c_mobile"));
							approvePeer.setTelephone(json
									.optString("c_telephone"));
							approvePeer.setType_name(json
									.optString("c_type_str"));
							approvePeer.setBusiness(json.optString("business"));
							approvePeer.setQq(json.optString("p_qq"));
							user.setApprovePeer(approvePeer);
						}

					}

					// setPeer receives the raw peer text, which for an object is its JSON form,
					// whereas getUser_info stores p_status there.
					user.setPeer(jsonObject.optString("peer"));
					user.setRealName(jsonObject.optString("real_name"));
					user.setError_msg(jsonObject.getString("error_msg"));
					user.setStores(jsonObject.optString("stores"));

					user.setMobile(jsonObject.optString("mobile", ""));
					user.setPrice_new(jsonObject.optString("price_new"));
					user.setView_count(jsonObject.optString("view_count"));
					user.setQq(jsonObject.optString("qq"));
				} else {
					user = null;
				}
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		return user;
	}

	/**
	 * post请求
	 * 
	 * @param url
	 * @param postData
	 * @return
	 */
	public static String postPersonComment(String url,
			ArrayList<NameValuePair> postData) {
		String error_message = "";

		// The network check runs first, and nothing is sent when offline. Otherwise the reply's
		// error_msg is returned; it is "" when missing or after an IO or JSON error.
		boolean isNetConnected = PccnApp.getInstance().isNetworkConnected();
		if (!isNetConnected) {
			error_message = "网络连接不可用";

		} else {
			try {
				String info = NetUtil.post(url, postData);
				JSONObject jsonResult = new JSONObject(info);
				error_message = jsonResult.optString("error_msg");

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return error_message;
	}

	/**
	 * 版本检测
	 * 
	 * @param version
	 * @return
	 */
	public static StringTriple checkVersion(int version) {
		StringTriple updateInfo = null;
		// Sends the current version code with type=2 over HttpURLConnection. Any response code
		// other than 404 is read, and for other error codes getInputStream throws, which ends in
		// the IOException catch with a null result.
		StringBuilder str = new StringBuilder("http://www.shop-portal.example/app.php");
		str.append("?act=check_update&type=2&code=");
		str.append(version);
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			URL url = new URL(str.toString());
			connection = (HttpURLConnection) url.openConnection();
			// Both timeouts are 5000 ms, so an unreachable server makes the check fail within
			// seconds instead of blocking longer.
			connection.setConnectTimeout(5 * 1000);
			connection.setReadTimeout(5 * 1000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
				is = connection.getInputStream();
				int b;
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream resultStr = new ByteArrayOutputStream();
				while ((b = is.read(buffer, 0, 1024)) != -1) {
					resultStr.write(buffer, 0, b);
				}
				is.close();
				JSONObject object = new JSONObject(resultStr.toString("UTF-8"));
				int status = object.optInt("status");

				if (status == 200) {
					// The triple holds update_message in firstValue, version in secondValue and
					// link in thirdValue. It exists only for status 200; otherwise the method
					// returns null.
					updateInfo = new StringTriple();
					updateInfo.thirdValue = object.optString("link");
					updateInfo.secondValue = object.optString("version");
					updateInfo.firstValue = object.optString("update_message");
					updateInfo.thirdValue = object.optString("link");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLogger.writeErrorLog(StackTraceUtils.getStackTraceString(e));
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return updateInfo;
	}

	public static String uploadStore(List<NameValuePair> data, String urlPath){
		// Returns "true," followed by the new sid on status 200, for example "true,42", and the
		// server's error_msg for another status. When offline, or after an IO or JSON error, the
		// default "服务器错误" is returned.
		String msg = "服务器错误";
		if (PccnApp.getInstance().isNetworkConnected()) {
			try {
				String result = NetUtil.post(urlPath, data);
				Log.e(TAG, "上传店铺结果:" + result);
				JSONObject jobj = new JSONObject(result);
				int status = jobj.optInt("status");
				if (status == 200) {
					String sid = jobj.optString("sid", "");
					Log.i(TAG, "资料上传成功:" + jobj.optString("error_msg"));
					msg = "true," + sid;
				} else {
					msg = jobj.optString("error_msg");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
	public static List<StoreParcelable> getMyStore(String uid) {
		
		// Never returns null. A null response, a non-200 status or an error leave the list empty,
		// or as filled so far when a store fails partway.
		List<StoreParcelable> list = new ArrayList<StoreParcelable>(0);
		StringBuilder urlPath = new StringBuilder("http://www.shop-portal.example/app.php");
		urlPath.append("?act=get_user_subject_list");
		if (!TextUtils.isEmpty(uid)) {
			urlPath.append(String.format("&uid=%1$s", uid));
		}
		Log.i(TAG,"我的店铺地址:\t" + urlPath);
		try {
			NetUtil.Response response = NetUtil.get(urlPath.toString());
			if (response != null) {
				String resultStr = getResult(response);
				Log.i(TAG, "getMyStore resultStr = " + resultStr);
				
				JSONObject json = new JSONObject(resultStr);
				int status = json.optInt("status");
				if (status != 200) {
					return list;
				}
				JSONArray array = json.getJSONArray("stores");
				for (int i = 0; i < array.length(); i++) {
					list.add(JsonUtil.convertStoreParcelable(array.getJSONObject(i)));
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Success returns "true," followed by the server's message, so callers must test the prefix
	 * rather than equality. IO errors return "网络异常" and JSON errors "数据异常".
	 */
	public static String modifyMyStore(String urlPath, List<NameValuePair> data) {
		String msg;
		try {
			String result = NetUtil.post(urlPath, data);
			Log.i(TAG, "修改店铺结果:" + result);
			JSONObject jobj = new JSONObject(result);
			if (jobj.optInt("status") == 200) {
				msg = "true," + jobj.optString("error_msg");
			} else {
				msg = jobj.optString("error_msg");
			}
		} catch (IOException e) {
			msg = "网络异常";
			e.printStackTrace();
		} catch (JSONException e) {
			msg = "数据异常";
			e.printStackTrace();
		}
		return msg;
	}
	/**
	 * Reports a page view for uid and sid. The outcome is only logged and nothing is returned, so
	 * failures are silent to the caller.
	 */
	public static void browser(String uid, String sid) {
		StringBuilder urlPath = new StringBuilder("http://www.shop-portal.example/app.php");
		urlPath.append("?act=pageview");
		if (!TextUtils.isEmpty(uid)) {
			urlPath.append(String.format("&uid=%1$s", uid));
		}
		if (!TextUtils.isEmpty(sid)) {
			urlPath.append(String.format("&sid=%1$s", sid));
		}
		Log.d(TAG, "浏览量 url \t" + urlPath.toString());
		try {
			NetUtil.Response response = NetUtil.get(urlPath.toString());
			if (response != null) {
				String resultStr = getResult(response);
				Log.i("CategoryStoreNewActivity", "browser()" + resultStr);
				JSONObject json = new JSONObject(resultStr);
				int status = json.optInt("status");
				if (status == 200) {
					Log.i("CategoryStoreNewActivity", "browser()请求成功");
				} else {
					Log.i("CategoryStoreNewActivity", "" + json.optString("error_msg"));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除相册图片
	 */
	public static boolean deleteStorePicture(String picId) {
		// picId is appended without a check, so null goes out as picid=null. Returns true only for
		// status 200, and false for any other status or after an IO or JSON error.
		boolean result = false;
		StringBuilder urlPath = new StringBuilder(
				"http://www.shop-portal.example/app.php");
		urlPath.append("?act=album&op=delete");
		urlPath.append(String.format("&picid=%1$s", picId));
		Log.d(TAG, "删除相册图片:" + urlPath.toString());
		try {
			NetUtil.Response response = NetUtil.get(urlPath.toString());
			String resultStr = getResult(response);
			Log.i("CategoryStoreNewActivity", "browser()" + resultStr.toString());
			JSONObject json = new JSONObject(resultStr);
			int status = json.optInt("status");
			if (status == 200) {
				Log.i("CategoryStoreNewActivity", "browser()请求成功");
				result = true;
			} else {
				Log.i("CategoryStoreNewActivity", "" + json.optString("error_msg"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	// 取返回结果字符串
	private static String getResult(NetUtil.Response response) throws IOException {
		if (response != null) {
			InputStream is = response.getInputStream();
			int count = -1;
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
			try {
				while ((count = is.read(buffer, 0, 1024)) != -1) {
					resultBytes.write(buffer, 0, count);
				}
			} finally {
				try {
					is.close();
				} finally {
					ClientConnectionManager manager = response
							.getClientConnectionManager();
					manager.shutdown();
				}
			}
			return resultBytes.toString("UTF-8");

		}
		return null;
	}

	/**
	 * 上传店铺图片
	 */
	public static List<Album> uploadStoreImg(String sid, String imagePath) {
		// Uploads one image to the store album with sid, do=item_pictures and multi=yes, and maps
		// the reply's album_list the way getStoreAlbum does. IO and JSON errors go to the error
		// log and return the albums parsed so far. A non-200 status returns an empty list.
		String UPLOAD_FILE_URL = "http://www.shop-portal.example/app.php?act=album&op=upload";
		List<String[]> params = new ArrayList<String[]>();
		List<Album> albums = new ArrayList<Album>(0);
		try {
			params.add(new String[] { "sid", sid });
			params.add(new String[] { "do", "item_pictures" });
			params.add(new String[] { "multi", "yes" });
			String p = NetUtil.postFile(UPLOAD_FILE_URL, params, "picture", new File(imagePath));
			Log.d("pccn", "提交店铺图片结果====" + p);
			JSONObject json = new JSONObject(p);
			String status = json.getString("status");
			if (status.equals("200")) {
				JSONArray album_list = json.getJSONArray("album_list");
				for (int i = 0; i < album_list.length(); i++) {
					MyJSONObject myjson = new MyJSONObject(album_list.getJSONObject(i));
					Album album = new Album();
					album.userId = myjson.getString("uid");
					album.storeId = myjson.getString("sid");
					album.sort = myjson.getString("sort");
					album.pictureId = myjson.getString("picid");
					album.status = myjson.getString("status");
					album.width = myjson.getString("width");
					album.url = myjson.getString("url");
					album.size = myjson.getString("size");
					album.cityId = myjson.getString("city_id");
					album.addTime = myjson.getString("addtime");
					album.title = myjson.getString("title");
					album.username = myjson.getString("username");
					album.height = myjson.getString("height");
					album.browseCount = myjson.getString("browse");
					album.fileName = myjson.getString("filename");
					album.thumb = myjson.getString("thumb");
					album.comments = myjson.getString("comments");
					album.albumId = myjson.getString("albumid");
					albums.add(album);
				}
			}
		} catch (IOException e) {
			ErrorLogger.writeErrorLog(StackTraceUtils.getStackTraceString(e));
		} catch (JSONException e) {
			ErrorLogger.writeErrorLog(StackTraceUtils.getStackTraceString(e));
		}
		return albums;
	}

	public static String countCallNumber(String caller_uid,String listener_sid) {
		// The caller's uid goes out as uid, the other party's id as ruid, and plat is fixed at 1.
		// Returns callcount on status 200, and null for another status or an error; status,
		// error_msg and callcount must all be present. A null response falls through to the
		// initial error_msg text.
		String url = "http://www.shop-portal.example/app.php?act=add_call_count";
		if (caller_uid != null && !caller_uid.equals("")) {
			url = url + String.format("&uid=%1$s", caller_uid);
		}
		if (listener_sid != null && !listener_sid.equals("")) {
			url = url + String.format("&ruid=%1$s", listener_sid);
		}
		url = url + String.format("&plat=%1$s", 1);

		Log.d("pccn" ,"url" + url);
		String status = null;
		String error_msg = "删除成功";
		String callcount =null;

		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response != null) {
				InputStream is = response.getInputStream();
				int count = -1;
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream resultStr = new ByteArrayOutputStream();
				while ((count = is.read(buffer, 0, 1024)) != -1) {
					resultStr.write(buffer, 0, count);
				}
				is.close();
				Log.d("pccn","resultStr = " + resultStr);
				ClientConnectionManager manager = response.getClientConnectionManager();
				manager.shutdown();
				JSONObject jsonResult = new JSONObject(resultStr.toString("UTF-8"));
				status = jsonResult.getString("status");
				error_msg = jsonResult.getString("error_msg");
				callcount = jsonResult.getString("callcount");
				if (status.equals("200")) {
					return callcount;
				}else {
					return null;
				}
			}
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
		return error_msg;
	}
	public static List<ApprovePeer> getApplyMessage(int page){

		// page is always sent. A non-200 status, a null response and errors all return the list as
		// filled so far, never null.
		String url = "http://www.shop-portal.example/app.php?act=peernew&op=list";
		url = url + String.format("&page=%1$s",page);
		List<ApprovePeer> peers = new ArrayList<ApprovePeer>();
		Log.d("pccn", "url" + url);
		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response != null) {
				InputStream is = response.getInputStream();
				int count = -1;
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream resultStr = new ByteArrayOutputStream();
				while ((count = is.read(buffer, 0, 1024)) != -1) {
					resultStr.write(buffer, 0, count);
				}
				is.close();
				Log.d("pccn", "resultStrresultStr" + resultStr);
				ClientConnectionManager manager = response
						.getClientConnectionManager();
				manager.shutdown();
				JSONObject jsonResult = new JSONObject(resultStr.toString("UTF-8"));
				String status = jsonResult.getString("status");
				String error_msg = jsonResult.getString("error_msg");
				if(status.equals("200")){
					// rows is read as text and parsed again, so it works whether the reply holds
					// the array directly or as a string.
					JSONArray rows = new JSONArray(
							jsonResult.getString("rows"));
					for (int i = 0; i < rows.length(); i++) {
						final JSONObject zuopindata = rows.getJSONObject(i);
						ApprovePeer approvePeer = new ApprovePeer();
						approvePeer.setId(zuopindata.optString("id"));
						approvePeer.setUid(zuopindata.optString("uid"));
						approvePeer.setCompanyName(zuopindata.optString("name"));
						approvePeer.setRealName(zuopindata.optString("p_truename"));
						// A missing add_time falls back to the current time in milliseconds. A
						// value from the server is stored as sent.
						approvePeer.setTime(zuopindata.optLong("add_time",System.currentTimeMillis()));
						approvePeer.setUrl(zuopindata.optString("icon"));
						approvePeer.setUsername(zuopindata.optString("username"));
						// p_introduce is the one required field per row, and a missing one ends
						// parsing with the rows read so far. product is joined with spaces as in
						// getUser_info3.
						approvePeer.setWork(zuopindata.getString("p_introduce"));
						approvePeer.setArea(zuopindata.optString("area"));
						approvePeer.setCompany_address(zuopindata.optString("c_address"));
						approvePeer.setCompany_charger(zuopindata.optString("c_lianxiren"));
						approvePeer.setLicence_number(zuopindata.optString("c_license"));
						approvePeer.setLicence_url(zuopindata.optString("c_pic1"));
						approvePeer.setCertificate_url(zuopindata.optString("c_pic2"));
						String product = zuopindata.optString("cat_name") + " " + zuopindata.optString("brand") + " " + zuopindata.optString("c_type");
						approvePeer.setProduct(product);
						approvePeer.setMobile(zuopindata.optString("c_mobile"));
						approvePeer.setTelephone(zuopindata.optString("c_telephone"));
						peers.add(approvePeer);
					}
				}else {
					Log.i("ApprovePeer",error_msg);
					return peers;
				}
			}
		} catch (IOException e) {
			Log.i("ApprovePeer",e.getMessage()+"");
		}catch (JSONException e) {
			Log.i("ApprovePeer",e.getMessage()+"");
		}
		return peers;
	}
	public static String approvePeer(String id,String enabled,String owner){
		// Returns "true" for status 200 and the server's error_msg for another status. A null
		// response or an error returns "异常". owner is sent only when non-empty.
		String url = "http://www.shop-portal.example/app.php?act=peernew&op=audit";
		if(id != null && !id.equals("")){
			url = url + String.format("&id=%1$s",id);
		}
		if(enabled != null && !enabled.equals("")){
			url = url + String.format("&enabled=%1$s",enabled);
		}
		if(!TextUtils.isEmpty(owner)){
			url += String.format("&owner=%1$s", owner);
		}
		Log.d("pccn", "url" + url);
		String status = null;
		String error_msg ="异常";
		try {
			NetUtil.Response response = NetUtil.get(url);
			if (response != null) {
				InputStream is = response.getInputStream();
				int count = -1;
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream resultStr = new ByteArrayOutputStream();
				while ((count = is.read(buffer, 0, 1024)) != -1) {
					resultStr.write(buffer, 0, count);
				}
				is.close();
				Log.d("pccn", "resultStrresultStr" + resultStr);
				ClientConnectionManager manager = response
						.getClientConnectionManager();
				manager.shutdown();
				JSONObject jsonResult = new JSONObject(resultStr.toString("UTF-8"));
				status = jsonResult.getString("status");
				error_msg = jsonResult.getString("error_msg");
				if(status.equals("200")){
					return "true";
				}else {
					return error_msg;
				}
			}
		} catch (IOException e) {

		} catch (JSONException e) {

		}
		return error_msg;
	}
	public static List<ReviewStore> getUnReviewStore(int page) {
		// Never returns null. The reply keys come from the ReviewStore field constants, and every
		// field is read with optString or optLong, so a missing field gives "" or 0 instead of an
		// error.
		List<ReviewStore> list = new ArrayList<ReviewStore>(0);
		StringBuilder urlPath = new StringBuilder("http://www.shop-portal.example/app.php");
		urlPath.append("?act=audit_subject&op=list");
		urlPath.append(String.format("&page=%1$s", page));
		try {
			NetUtil.Response response = NetUtil.get(urlPath.toString());
			String result = getResult(response);
			Log.d(TAG + "-->getUnReviewStore", "未审核的结果" + result + "\t==end");
			JSONObject json = new JSONObject(result);
			int status = json.optInt("status");
			if (status == 200) {
				
				JSONArray array = json.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject stores = array.getJSONObject(i);
					
					ReviewStore store = new ReviewStore();
					store.setSid(stores.optString(ReviewStore.FIELD_SID));
					store.setCompanyName(stores.optString(ReviewStore.FIELD_COMPANY_NAME));
					store.setCompanyAddress(stores.optString(ReviewStore.FIELD_COMPANY_ADDRESS));
					store.setLicenceNumber(stores.optString(ReviewStore.FIELD_LICENCE_NUMBER));
					store.setLicenceImagePath(stores.optString(ReviewStore.FIELD_LICENCE_IMAGEPATH));
					store.setProduct(stores.optString(ReviewStore.FIELD_PRODUCT));
					store.setBrand(stores.optString(ReviewStore.FIELD_BRAND));
					store.setStoreType(stores.optString(ReviewStore.FIELD_STORE_TYPE));
					store.setCharger(stores.optString(ReviewStore.FIELD_CHARGER));
					store.setMobile(stores.optString(ReviewStore.FIELD_MOBILE));
					store.setTelephone(stores.optString(ReviewStore.FIELD_TELTPHONE));
					// add_time is multiplied by 1000 before storing, so 1400000000 becomes
					// 1400000000000.
					store.setAddTime(stores.optLong(ReviewStore.FIELD_ADD_TIME) * 1000);
					store.setUserIconPath(stores.optString(ReviewStore.FIELD_USER_ICON));
					store.setUserName(stores.optString(ReviewStore.FIELD_USER_NAME));
					store.setCertificatePath(stores.optString(ReviewStore.FIELD_CERTIFICATE));
					store.setUid(stores.optString(ReviewStore.FIELD_UID));
					list.add(store);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	/**
	 * pass goes out as enable and reason as audit_discription. Returns "true" for status 200, the
	 * server's error_msg otherwise, and "审核出现错误" after an IO or JSON error.
	 */
	public static String auditStore(String sid, String pass, String reason) {
		StringBuilder urlPath = new StringBuilder("http://www.shop-portal.example/app.php");
		urlPath.append("?act=audit_subject&op=audit");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(0);
			params.add(new BasicNameValuePair("sid", sid));
			params.add(new BasicNameValuePair("enable", pass));
			params.add(new BasicNameValuePair("audit_discription", reason));
			String s = NetUtil.post(urlPath.toString(), params);
			JSONObject json = new JSONObject(s);
			int status = json.optInt("status");
			if (status == 200) {
				return "true";
			} else {
				return json.optString("error_msg");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "审核出现错误";
	}
	
	/**
	 * 删除报价
	 * @param priceId	报价ID
	 * @return	成功返回"true", 失败返回错误信息, 出现异常返回null
	 * 
	 */
	public static String deletePrice(String priceId) {
		String url = "http://www.shop-portal.example/app.php?act=edit_product&op=del";
		if (priceId != null && !priceId.equals("")) {
			url = url + String.format("&id=%1$s", priceId);
		}

		try {
			NetUtil.Response response = NetUtil.get(url);
			String r = getResult(response);
			// getResult returns null only for a null response; that case falls through to the
			// final null.
			if (r != null) {
				JSONObject jsonObject = new JSONObject(r);
				String status = jsonObject.optString("status");
				if (status.equals("200")) {
					return "true";
				}else {
					return jsonObject.optString("error_msg");
				}
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
	public static List<Province> getCities() {
		// Returns whatever JsonUtil.convertCities builds from the full reply, with no status check
		// here. An IO or JSON error returns the empty list.
		StringBuilder urlPath = new StringBuilder("http://www.shop-portal.example/app.php");
		urlPath.append("?act=get_city_list1");
		List<Province> list = new ArrayList<Province>(0);
		try {
			NetUtil.Response response = NetUtil.get(urlPath.toString());
			String result = getResult(response);
			Log.d(TAG + "getCities:\t", result);
			list = JsonUtil.convertCities(result);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static String deleteStores(String id) {
		// id is appended directly after id=. Returns "true," followed by the server's message on
		// status 200, the message alone for another status, and "删除失败" when the request or parse
		// fails.
		String urlPath = "http://www.shop-portal.example/app.php?act=subjectnew&op=del&id=";
		urlPath += id;
		String msg = "删除失败";
		Log.i(TAG, "deleteStores() urlpath = " + urlPath);
		try {
			NetUtil.Response response = NetUtil.get(urlPath);
			String result = getResult(response);
			JSONObject json = new JSONObject(result);
			msg = json.optString("error_msg");
			if (json.optInt("status") == 200) {
				msg = "true," + msg;
			} 
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	public static List<Category> getAllCategory2() {
		// Returns the list JsonUtil.convertCategoryList builds from the categories text on status
		// 200, and null for another status or after an error.
		String urlPath = "http://www.shop-portal.example/app.php?act=category_new&catid=all";
		try {
			NetUtil.Response response = NetUtil.get(urlPath);
			String result = getResult(response);
			Log.i(TAG, "getAllCategory2 ,...result = " + result);
			JSONObject obj = new JSONObject(result);
			String status = obj.optString("status");
			if (status.equals("200")) {
				String categoryArrStr = obj.optString("categories");
				return JsonUtil.convertCategoryList(categoryArrStr);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/* 获取全部分类并保存到本地 */
	public static boolean getAllCategory() {
		// Posts an empty form to fetch every category. On status 200 the whole reply text is kept
		// twice: in a new NewCategory on PccnApp and in the local CategoryNew table. Returns true
		// only then.
		boolean sign = false;
		StringBuilder serverUrl = new StringBuilder("http://www.shop-api.example/app.php");
		serverUrl.append("?act=category&catid=all");
		try {
			List<NameValuePair> data = new ArrayList<NameValuePair>(0);
			Log.i(TAG, "getAllCategory = " + serverUrl.toString());
			String result = NetUtil.post(serverUrl.toString(), data);
			Log.i(TAG, "getAllCategory result = " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject dataListJson = new JSONObject(result);
				// optInt followed by + "" turns status 200 or "200" into the text "200". A missing
				// status gives "0".
				String status = dataListJson.optInt("status") + "";
				if (status.trim().equals("200")) {
					CategoryNew category = new CategoryNew();
					category.setContent(result);
					PccnApp.getInstance().userConfig = new NewCategory();
					PccnApp.getInstance().userConfig.content = result;
					// The old rows are deleted before the insert, so the table ends up holding
					// only this reply.
					LogicControl.deleteAllCategoryNew();
					LogicControl.insertCategoryNew(category);
					sign = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sign;
	}

	public static Map<String, Object> getRecommendStore(String url,
			List<NameValuePair> data) {
		// Posts data to the url the caller passes. On status 200 the map holds stores and, when
		// myproduct is an object, itArchives. For another status or after an error, the map is
		// empty or holds only what was put before the failure.
		Map<String, Object> my_data = new HashMap<String, Object>();
		Log.i(TAG, "商家路径:\t" + url + "\tparams:" + data.toString());
		ArrayList<StoreParcelable> store_list = new ArrayList<StoreParcelable>(0);
		try {
			String result = NetUtil.post(url, data);
			Log.i(TAG, "首页推荐数据:" + result);
			JSONObject dataListJson = new JSONObject(result);
			if (dataListJson.getString("status").equals("200")) {
				JSONObject itObj = dataListJson.optJSONObject("myproduct");
				if (itObj != null) {
					ItArchives itArchives = JsonUtil
							.convertItArchives(itObj);
					my_data.put("itArchives", itArchives);
				}
				JSONArray dataListArr = dataListJson.getJSONArray("stores");
				for (int i = 0; i < dataListArr.length(); i++) {
					JSONObject storesObject = dataListArr.getJSONObject(i);
					StoreParcelable store = JsonUtil
							.convertStoreParcelable(storesObject);
					store_list.add(store);
				}
				my_data.put("stores", store_list);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return my_data;
	}

	// 修改公司信息
	public static String EditCompanyInfo(String uid, String cName,
			String duty, String cAddress, String cPhone, String cBussiness,
			String cAreaId, String cMobilePhone, String trueName, String cQq,
			File file) {
		// Sends the company fields as multipart pairs with op=update_company, and the file under
		// p_c_pic1. aid is included only when cAreaId is non-null. Mobile, qq and true name go out
		// as "" when null. Returns the raw reply, or null after an IO error.
		String url = "http://www.shop-api.example/app.php?act=peernew";
		String result = null;
		List<String[]> data = new ArrayList<String[]>();
		String uidTemp[] = new String[] { "uid", uid };
		data.add(uidTemp);
		String nameTemp[] = new String[] { "name", cName };
		data.add(nameTemp);
		String dutyTemp[] = new String[] { "p_introduce", duty };
		data.add(dutyTemp);
		String addrTemp[] = new String[] { "c_address", cAddress };
		data.add(addrTemp);
		if (cAreaId != null) {
			String areaidTemp[] = new String[] { "aid", cAreaId };
			data.add(areaidTemp);
		}
		String phoneTemp[] = new String[] { "c_telephone", cPhone };
		data.add(phoneTemp);
		String bussinessTemp[] = new String[] { "business", cBussiness };
		data.add(bussinessTemp);
		String registTemp[] = new String[] { "op", "update_company" };
		data.add(registTemp);
		String mobilePhoneTemp[] = new String[] {
				"c_mobile",
				cMobilePhone == null ? "" : cMobilePhone };
		data.add(mobilePhoneTemp);
		String qqTemp[] = new String[] { "p_qq", cQq == null ? "" : cQq };
		data.add(qqTemp);
		String trueNameTemp[] = new String[] {
				"p_truename",
				trueName == null ? "" : trueName };
		data.add(trueNameTemp);
		try {
			result = NetUtil.postFile(url, data, "p_c_pic1", file);
			Log.i(TAG, "edit company info = " + result);
		} catch (IOException e) {
			Log.i(TAG, "if the request is out of the time  or  the request is abort ?");
			e.printStackTrace();
			System.out.println("返回时间: " + System.currentTimeMillis());
		}
		return result;
	}

	/* 使用关键字获取商家 */

	public static List<StoreParcelable> getStoresByKey(String url,
			List<NameValuePair> params) {
		// There is no status check. The stores array must be present, or the JSONException leaves
		// an empty list. The list is never null.
		String result = null;
		List<StoreParcelable> retList = new ArrayList<StoreParcelable>();
		try {
			Log.i(TAG, "getStoresByKey : URL " + url + " params: " + params.toString());
			result = NetUtil.post(url, params);
			Log.i(TAG, "getStoresByKey:\t" + result);
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("stores");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonStore = (JSONObject) jsonArray.get(i);
				StoreParcelable store = JsonUtil
						.convertStoreParcelable(jsonStore);
				retList.add(store);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retList;
	}

	/* 删除商家认证图片 调用 */
	public static String deleteStoreAuthPic(String picId) {
		// picId is appended directly after picid=. Returns "true" for status 200, the server's
		// error_msg otherwise, and "删除失败" after an IO or JSON error.
		String baseUrl = "http://www.shop-api.example/app.php?act=subjectnew&op=del_pic&picid=";
		String serverUrl = baseUrl + picId;
		String result = null;
		String resultMessage = "删除失败";
		try {
			NetUtil.Response response = NetUtil.get(serverUrl);
			result = getResult(response);
			Log.i(TAG, "deleteStoreAuthPic:\t" + result);
			JSONObject jsonObject = new JSONObject(result);
			int statusCode = jsonObject.optInt("status");
			if (statusCode == 200) {
				resultMessage = "true";
			} else {
				resultMessage = jsonObject.optString("error_msg");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMessage;
	}

	// add store request

	public static String addStore(String uid, String catid, String sub_catids,
			String c_other_brand, String c_type, ArrayList<File> pic) {
		// Field pairs are sent with op=add. Returns the raw reply, or null after an IO error. pic
		// must be non-null.
		String url = "http://www.shop-api.example/app.php?act=subjectnew";
		String result = null;
		List<String[]> data = new ArrayList<String[]>();
		String uidTemp[] = new String[] { "uid", uid };
		data.add(uidTemp);
		String nameTemp[] = new String[] { "catid", catid };
		data.add(nameTemp);
		String dutyTemp[] = new String[] { "sub_catids", sub_catids };
		data.add(dutyTemp);
		String addrTemp[] = new String[] { "c_other_brand", c_other_brand };
		data.add(addrTemp);
		String registTemp[] = new String[] { "op", "add" };
		data.add(registTemp);
		String typeTemp[] = new String[] { "c_type", c_type };
		data.add(typeTemp);

		List<String> keys = new ArrayList<String>();
		// A key c_pic2_N is made for each non-null picture, N being its 1-based position. Pictures
		// [first, null, third] give keys c_pic2_1 and c_pic2_3, while the file list passed on
		// still has three entries.
		for (int i = 0; i < pic.size(); i++) {
			if (pic.get(i) != null) {
				keys.add("c_pic2_" + (i + 1));
			}
		}
		try {
			result = NetUtil.postFileForImg(url, data, keys, pic);
			Log.i(TAG, "ADD STORE = " + result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 修改个人信息
	public static String EditPersonalInfo(String uid, String cName, String c_type, File file) {
		// realname and c_type are sent under profile[...] keys only when non-null, and the file
		// goes under face. Returns the raw reply, or null after an IO error.
		String url = "http://www.shop-api.example/app.php?act=edit_user_info";
		String result = null;
		List<String[]> data = new ArrayList<String[]>();
		String uidTemp[] = new String[] { "uid", uid };
		data.add(uidTemp);
		if (cName != null) {
			String nameTemp[] = new String[] { "profile[realname]", cName };
			data.add(nameTemp);
		}
		if(c_type != null){
			String c_typeTemp[] = new String[] { "profile[c_type]", c_type };
			data.add(c_typeTemp);
		}
		
		
		try {
			result = NetUtil.postFile(url, data, "face", file);
			Log.i(TAG, "edit personal info = " + result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 修改个人信息
	 * @param data
	 * @param file
	 * @return
	 */
	public static String EditPersonalInfo(List<String[]> data, File file) {
		// Same endpoint and face field as the other EditPersonalInfo, with the caller supplying
		// every pair.
		String url = "http://www.shop-api.example/app.php?act=edit_user_info";
		String result = null;
		try {
			result = NetUtil.postFile(url, data, "face", file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each address field is posted only when non-null, as uid, name, address and mobile. Returns
	 * the raw reply, or null after an IO error.
	 */
	public static String createNewAddress(OrderAddress orderAddress) {
		String result = null;
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.shop-api.example/app.php?act=checkout&op=address_add");
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		if (orderAddress.getUid() != null) {
			BasicNameValuePair uid = new BasicNameValuePair("uid",
					orderAddress.getUid());
			data.add(uid);
		}
		if (orderAddress.getUserName() != null) {
			BasicNameValuePair userName = new BasicNameValuePair("name",
					orderAddress.getUserName());
			data.add(userName);
		}
		if (orderAddress.getAddress() != null) {
			BasicNameValuePair address = new BasicNameValuePair("address",
					orderAddress.getAddress());
			data.add(address);
		}
		if (orderAddress.getMobile() != null) {
			BasicNameValuePair Mobile = new BasicNameValuePair("mobile",
					orderAddress.getMobile());
			data.add(Mobile);
		}
		Log.i(TAG, "createNewAddress url = " + sb.toString());
		try {
			result = NetUtil.post(sb.toString(), data);
			Log.i(TAG, "createNewAddress result = " + result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the Product that JsonUtil.convertProduct makes from the product text on status 200,
	 * and null for another status or an IO or JSON error.
	 */
	public static Product getProductDetail(String productId) {
		Product product = null;
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.shop-api.example/app.php?act=product");
		if (productId != null && !productId.trim().equals("")) {
			sb.append("&id=").append(productId);
		}
		Log.i(TAG, "getProductDetail url = " + sb.toString());
		String strProduct;
		try {
			Log.i(TAG, "start time" + System.currentTimeMillis());
			NetUtil.Response response = NetUtil.get(sb.toString());
			String result = getResult(response);
			Log.i(TAG, "end time" + System.currentTimeMillis());
			Log.i(TAG, "getProductDetail result = " + result);
			JSONObject jsonObjectResult = new JSONObject(result);
			String status = jsonObjectResult.optString("status");
			if (status.trim().equals("200")) {
				strProduct = jsonObjectResult.optString("product");
				product = JsonUtil.convertProduct(strProduct);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return product;
	}

	/**
	 * ids is appended as a single id value when non-blank, and the raw reply is returned, or null
	 * after an IO error.
	 */
	public static String deleteCartRecord(String ids) {
		String result = null;
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.shop-api.example/app.php?act=shopping_cart&op=del");
		if (ids != null && !ids.trim().equals("")) {
			sb.append("&id=").append(ids);
		}
		try {
			Log.i(TAG, "deleteCartRecord url = " + sb.toString());
			NetUtil.Response response = NetUtil.get(sb.toString());
			result = getResult(response);
			Log.i(TAG, "deleteCartRecord result = " + result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the reply's status text, "" when it has none, and null after an IO or JSON error.
	 * op=add is always sent; product_id and num are sent only when non-blank.
	 */
	public static String add2Cart(String productId, String num) {
		String result = null;
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.shop-api.example/app.php?act=shopping_cart");
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		if (productId != null && !productId.trim().equals("")) {
			BasicNameValuePair pId = new BasicNameValuePair("product_id",
					productId);
			data.add(pId);
		}
		if (num != null && !num.trim().equals("")) {
			BasicNameValuePair n = new BasicNameValuePair("num", num);
			data.add(n);
		}
		BasicNameValuePair o = new BasicNameValuePair("op", "add");
		data.add(o);
		try {
			result = NetUtil.post(sb.toString(), data);
			Log.i(TAG, "add2Cart  result = " + result);
			JSONObject jsonObject = new JSONObject(result);
			return jsonObject.optString("status");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null after an IO or JSON error, and an empty list when cart_array is missing. The
	 * status is not checked.
	 */
	public static List<Product> getCartData(String page, String pageCount) {
		//先去出Cart的数据
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.shop-api.example/app.php?act=shopping_cart&op=list");
		if (page != null && !page.trim().equals("")) {
			sb.append("&page=").append(page);
		}
		if (pageCount != null && !pageCount.trim().equals("")) {
			sb.append("&page_count=").append(pageCount);
		}
		Log.i(TAG, "getCartData url = " + sb.toString());
		try {
			NetUtil.Response response = NetUtil.get(sb.toString());
			String result = getResult(response);
			Log.i(TAG, "getCartData result = " + result);
			JSONObject jsonObjectResult = new JSONObject(result);
			jsonObjectResult.optString("status");
			JSONArray cartDataArr = jsonObjectResult.optJSONArray("cart_array");
			List<Product> list = new ArrayList<Product>();
			if (cartDataArr == null) {
				return list;
			}
			for (int i = 0; i < cartDataArr.length(); i++) {
				// 遍历出item: 品牌名字,品牌id,和品牌包括的item. 在这里只取item的信息
				// 如item数据也有多个:所以需要多次取出 并将结果保存为一个item list
				JSONObject itemObject = cartDataArr.getJSONObject(i);
				// Each cart group carries its own product_array text, which is converted and
				// appended, so the returned list is flat and drops the grouping.
				String arrProduct = itemObject.optString("product_array");
				List<Product> itemProduct = JsonUtil
						.convertProductList2(arrProduct);
				if (itemProduct != null && itemProduct.size() > 0) {
					list.addAll(itemProduct);
				}

			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Passes the address field text to JsonUtil.convertOrderAddress without a status check.
	 * Returns null after an IO or JSON error.
	 */
	public static OrderAddress getDefaultAddr() {
		String url = "http://www.shop-api.example/app.php?act=checkout&op=shipping";
		try {
			NetUtil.Response response = NetUtil.get(url);
			String result = getResult(response);
			Log.i(TAG, "result = " + result);
			JSONObject o = new JSONObject(result);
			String address = o.optString("address");
			return JsonUtil.convertOrderAddress(address);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 返回所有地址
	 * 
	 * @return
	 */
	public static List<OrderAddress> getAllAddress() {
		// Passes the address_list text to JsonUtil.convertOrderAddressList without a status check.
		// Returns null after an IO or JSON error.
		String url = "http://www.shop-api.example/app.php?act=checkout&op=address_list";
		try {
			NetUtil.Response response = NetUtil.get(url);
			String result = getResult(response);
			Log.i(TAG, "getAllAddress result = " + result);
			JSONObject o = new JSONObject(result);
			String address_list = o.optString("address_list");
			List<OrderAddress> orderAddressList = JsonUtil
					.convertOrderAddressList(address_list);
			return orderAddressList;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts data to the checkout action and returns the raw reply, or null after an IO error.
	 */
	public static String createOrder(List<NameValuePair> data) {
		String response = null;
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.shop-api.example/app.php").append("?act=checkout");
		try {
			response = NetUtil.post(sb.toString(), data);
			Log.i(TAG, "createOrder result = " + response);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	public static String uploadItarchives(ItArchives ia, List<File> pics) {
		// Ids are turned into text by concatenation with "", and a null custom brand name or type
		// is sent as "". op=edit is always sent. Returns the raw reply, or null after an IO error.
		String url = "http://www.shop-api.example/app.php?act=myproduct";
		String result = null;
		List<String[]> data = new ArrayList<String[]>();
		String idTemp[] = new String[] { "mid", ia.getId() + "" };
		data.add(idTemp);
		String catidTemp[] = new String[] { "catid", ia.getCategoryId() + "" };
		data.add(catidTemp);
		String brandTemp[] = new String[] { "brand_id", ia.getBrandId() + "" };
		data.add(brandTemp);
		String bName[] = new String[] {
				"c_other_brand",
				ia.getCustomBrandName() == null ? "" : ia.getCustomBrandName() };
		data.add(bName);
		String type[] = new String[] { "goods_name",
				ia.getType() == null ? "" : ia.getType() };
		data.add(type);
		String registTemp[] = new String[] { "op", "edit" };
		data.add(registTemp);
		List<String> keys = new ArrayList<String>();
		// Keys are pic1, pic2 and so on, taken from list positions and made only for non-null
		// pictures; pics must be non-null.
		for (int i = 0; i < pics.size(); i++) {
			if (pics.get(i) != null) {
				keys.add("pic" + (i + 1));
			}
		}
		try {
			result = NetUtil.postFileForImg(url, data, keys, pics);
			Log.i(TAG, "ADD STORE = " + result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * mid is appended when non-blank, and the raw reply is returned, or null after an IO error.
	 */
	public static String deleteItarchives(String itId) {
		String result = null;
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.shop-api.example/app.php").append("?act=myproduct&op=del");
		if (itId != null && !itId.trim().equals("")) {
			sb.append("&mid=").append(itId);
		}
		try {
			Log.i(TAG, "deleteItarchives = url = " + sb.toString());
			NetUtil.Response response = NetUtil.get(sb.toString());
			result = getResult(response);
			Log.i(TAG, "deleteItarchives = result = " + result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Marks mid as the default by posting op=edit and is_default=1 to the same action that
	 * uploadItarchives uses.
	 */
	public static String modifyDefaultItarchives(String mid) {
		String url = "http://www.shop-api.example/app.php?act=myproduct";
		String result = null;
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		BasicNameValuePair op = new BasicNameValuePair("op", "edit");
		data.add(op);
		data.add(new BasicNameValuePair("mid", mid));
		BasicNameValuePair status = new BasicNameValuePair("is_default", "1");
		data.add(status);
		try {
			result = NetUtil.post(url, data);
			Log.i(TAG, "modifyDefaultItarchives result = " + result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * page and page_count are always appended. The raw reply is returned, or null after an IO
	 * error.
	 */
	public static String getItarchives(int page, int page_count) {
		String result = null;
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.shop-api.example/app.php?act=myproduct&op=list");
		sb.append("&page=").append(page);
		sb.append("&page_count=").append(page_count);
		Log.i(TAG, "getItarchives url = " + sb.toString());
		try {
			NetUtil.Response response = NetUtil.get(sb.toString());
			result = getResult(response);
			Log.i(TAG, "getItarchives result = " + result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * 获取个人版首页商家数据
	 */
	public static Map<String, Object> getPersonalEditionHomeStores(String url,
			List<NameValuePair> params) {
		// Returns null for an empty reply, a non-200 status or an error. On 200 the map holds
		// itArchives when myproduct is an object, and stores when the stores array is present.
		Map<String, Object> map = new HashMap<String, Object>();
		String result = null;
		List<StoreParcelable> store_list = new ArrayList<StoreParcelable>();
		try {
			Log.d(TAG + " getPersonalEditionHomeStores ",
					"PersonalEdition url: " + url);
			result = NetUtil.post(url, params);
			Log.i(TAG + " getPersonalEditionHomeStores ",
					"PersonalEdition data: " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.optInt("status");
				if (status == 200) {
					JSONObject itObj = jsonObject.optJSONObject("myproduct");
					if (itObj != null) {
						ItArchives itArchives = JsonUtil
								.convertItArchives(itObj);
						map.put("itArchives", itArchives);
					}
					JSONArray jsonArray = jsonObject.optJSONArray("stores");
					// Without a stores array the map is returned at once, holding at most
					// itArchives and no stores key.
					if (jsonArray == null) {
						return map;
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject storesObject = (JSONObject) jsonArray.get(i);
						StoreParcelable store = JsonUtil
								.convertStoreParcelable(storesObject);
						store_list.add(store);
					}
					map.put("stores", store_list);
					return map;
				}
			}
			return null;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * 获个人版赢取更多人脉 商家数据
	 */
	public static List<StoreParcelable> getPersonalEditionStores(String url,
			List<NameValuePair> params) {
		// Returns the list for status 200. An empty reply, another status or an error return the
		// list as filled, which is empty unless a failure came partway.
		List<StoreParcelable> list = new ArrayList<StoreParcelable>();
		String result = null;

		try {
			Log.i(TAG + " getPersonalEditionStores ",
					"PersonalEdition stores url: " + url + " params:"
							+ params.toString());
			result = NetUtil.post(url, params);
			Log.i(TAG + " getPersonalEditionStores ",
					"PersonalEdition stores data: " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.optInt("status");
				if (status == 200) {
					JSONArray jsonArray = jsonObject.optJSONArray("stores");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject storesObject = (JSONObject) jsonArray.get(i);
						StoreParcelable store = JsonUtil
								.convertStoreParcelable(storesObject);
						list.add(store);
					}
					return list;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	public static String closePush(String url, List<NameValuePair> data) {
		// Returns "true" on status 200, the server's error_msg for another status, and "操作失败"
		// after an IO or JSON error.
		String result = null;
		String resultMessage = "操作失败";
		Log.i(TAG, "closePush url: " + url + "\t params: " + data.toString());
		try {
			result = NetUtil.post(url, data);
			JSONObject jsonObject = new JSONObject(result);
			int statusCode = jsonObject.optInt("status");
			if (statusCode == 200) {
				resultMessage = "true";
			} else {
				resultMessage = jsonObject.optString("error_msg");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMessage;
	}

	/* 提交推送设置 调用 */

	public static String commitPushSetting(String url, List<NameValuePair> params) {
		// Same contract as closePush, with "提交失败" as the default after an IO or JSON error.
		String result = null;
		String resultMessage = "提交失败";
		try {
			Log.i(TAG, "commitPushSetting url:  " + url + "\tparams: "
					+ params.toString());
			result = NetUtil.post(url, params);
			Log.i(TAG, "commitPushSetting result :  " + result);
			JSONObject jsonObject = new JSONObject(result);
			int statusCode = jsonObject.optInt("status");
			if (statusCode == 200) {
				resultMessage = "true";
			} else {
				resultMessage = jsonObject.optString("error_msg");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 获取推送设置信息
	 * @return 状态为200时返回结果，否则返回空串
	 */
	public static String getPushSetting(String URL,List<NameValuePair> params){
		// An IO error leaves the "" start value, because the post throws before the assignment. A
		// non-200 status or an unparsable reply also gives "", so only a 200 reply's raw text is
		// ever returned.
		String settingStr="";
		try {
			Log.i(TAG, "getPushSetting url:  "+URL+"\tparams: "+params.toString());
			settingStr=NetUtil.post(URL, params);
			JSONObject obj=new JSONObject(settingStr);
			int status=obj.optInt("status");
			if(status!=200){
				settingStr="";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
			settingStr="";
		}
		return settingStr;
	}
	/**
	 * 删除关注设置
	 * @param cid
	 * @return true 删除成功
	 */
	public static String deletePushSetting(String cid){
		// Posts cid to the delete action. Returns "true" on status 200, the server's error_msg
		// otherwise, and "删除失败" after an IO or JSON error.
		String URL="http://www.app-api.example/app.php?act=custom_made&op=del";
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cid",cid));
		String errorMsg="删除失败";
		Log.i(TAG, "deletePushSetting url:  "+URL+"\tparams: "+params.toString());
		try{
			String result=NetUtil.post(URL, params);
				Log.i(TAG, "deletePushSetting result = "+result);
				JSONObject obj=new JSONObject(result);
				int status=obj.optInt("status");
				if(status==200){
					errorMsg="true";
				}else{
					errorMsg=obj.optString("error_msg");
				}
		} catch (IOException e) {
			e.printStackTrace();
		}catch (JSONException e){
			e.printStackTrace();
		}
		return errorMsg;
	} 
	/**
	 * 获取修改手机号的验证码
	 * @param bindMobile
	 */
	public static String getBindMobileCode(String bindMobile){
		// The four mobile-change calls share one endpoint and differ only in op: send_verify,
		// check_mobile, send_new_verify and update_mobile. Each returns the raw reply without
		// checking status, or null after an IO error.
		String url="http://www.app-api.example/app.php?act=modify_mobile";
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("op","send_verify"));
		params.add(new BasicNameValuePair("mobile",bindMobile));
		String result = null;
		try {
			result=NetUtil.post(url, params);
			Log.i(TAG, "getBindMobileCode result = "+result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 校验绑定手机号验证码
	 * @param code
	 */
	public static String checkBindMobile(String code){
		// Posts only the serial with op=check_mobile. The number it belongs to is not sent with
		// it.
		String url="http://www.app-api.example/app.php?act=modify_mobile";
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("op","check_mobile"));
		params.add(new BasicNameValuePair("serial",code));
		String result = null;
		try {
			result=NetUtil.post(url, params);
			Log.i(TAG, "checkBindMobile result = "+result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 获取新手机号的验证码
	 * @param newMobile
	 */
	public static String getNewMobileCode(String newMobile){
		// Posts the new number with op=send_new_verify, as opposed to send_verify, which
		// getBindMobileCode uses.
		String url="http://www.app-api.example/app.php?act=modify_mobile";
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("op","send_new_verify"));
		params.add(new BasicNameValuePair("mobile",newMobile));
		String result = null;
		try {
			result=NetUtil.post(url, params);
			Log.i(TAG, "getNewMobileCode result = "+result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 更换手机号
	 * @param newMobile
	 * @param code
	 */
	public static String updateMobile(String newMobile,String code){
		// Posts the new number and serial together with op=update_mobile.
		String url="http://www.app-api.example/app.php?act=modify_mobile";
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("op","update_mobile"));
		params.add(new BasicNameValuePair("mobile",newMobile));
		params.add(new BasicNameValuePair("serial",code));
		String result = null;
		try {
			result=NetUtil.post(url, params);
			Log.i(TAG, "updateMobile result = "+result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 返回未读新闻资讯数量
	 */
	public static String getUnreadItInfoNum(){
		// Returns the raw reply text, or null for a null response or after an IOException.
		String url="http://www.app-api.example/app.php?act=article&op=unread";
		String result=null;
		try {
			NetUtil.Response re=NetUtil.get(url);
			result=getResult(re);
			Log.i(TAG, "getUnreadItInfoNum result = "+result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**获得用户图片列表
	 * @param uid
	 */
	public static List<String> getUserPicture(String uid){
		// Reads only the pictures array of the profile reply, with no status check. Returns the
		// list when pictures is present, and null when it is missing or after an IO or JSON error.
		String url="http://www.app-api.example/app.php?act=get_user_info";
		if(!TextUtils.isEmpty(uid)){
			url+=String.format("&uid=%1$s", uid);
		}
		Log.d("pccn", "userinfo  url = "+url);
		List<String> picList=new ArrayList<String>();
		try {
			NetUtil.Response response=NetUtil.get(url);
			String result=getResult(response);
			JSONObject obj=new JSONObject(result);
			JSONArray arr=obj.optJSONArray("pictures");
			if(arr!=null){
				for(int i=0;i<arr.length();i++){
					String picImg=arr.getString(i);
					if(picImg!=null){
						picList.add(picImg);
					}
				}
				return picList;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}catch (JSONException e){
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	/**
	 * 获取用户类型，成功时替换本地保存的用户类型
	 */
	public static String getUserType(){
		// On status 200 the local user types are replaced: all are deleted, then each parsed
		// UserType is inserted. The raw reply is returned for any parsable reply, and null after
		// an IO or JSON error.
		String url="http://www.app-api.example/app.php?act=c_type";
		try {
			NetUtil.Response response=NetUtil.get(url);
			String result=getResult(response);
			Log.i(TAG, "getUserType = "+result);
			JSONObject obj=new JSONObject(result);
			String status=obj.optString("status");
			if(status.equals("200")){
				String typeArrStr=obj.optString("c_type");
				List<UserType> utList=JsonUtil.convertUserTypeList(typeArrStr);
				LogicControl.deleteAllUserType();
				for (UserType ut:utList) {
					LogicControl.insertUserType(ut);
				}
			}else{
				obj.optString("error_msg");
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}catch (JSONException e){
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 得到关注的产品
	 */
	public static String getWatchProduct(){
		// Returns the raw reply, or null for a null response or after an IOException.
		String url="http://www.app-api.example/app.php?act=attention";
		Log.i(TAG, "getWatchProduct url = "+url);
		String result=null;
		try {
			NetUtil.Response response=NetUtil.get(url);
			result=getResult(response);
			Log.i(TAG, "getWatchProduct result = "+result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取用户首页数据
	 * @param params
	 */
	public static String getHomePageData(List<NameValuePair> params){
		// Posts params and returns the reply unparsed, or null after an IO error.
		String url="http://www.app-api.example/app.php?act=person_list";
		String return_result=null;
		try {
			return_result=NetUtil.post(url, params);
			Log.i(TAG, "getHomePageData ..result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	
	
	/**
	 * 获得用户详情
	 * @param params
	 */
	public static String getUserInfo(List<NameValuePair> params){
		// Returns the reply unparsed, or null after an IO error. getUserInfo2 builds a User2 on
		// top of it.
		String url="http://www.app-api.example/app.php?act=get_userinfo";
		String return_result=null;
		try {
			return_result=NetUtil.post(url, params);
			Log.i(TAG, "getUserInfo ..result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	
	public static User2 getUserInfo2(List<NameValuePair> params){
		// A null text from getUserInfo returns null. So do a non-200 status, a missing userinfo
		// object and a JSON error. The linksubject stores are attached only when that array is
		// present.
		String resultStr=getUserInfo(params);
		if(resultStr!=null){
			try {
				JSONObject obj=new JSONObject(resultStr);
				String status=obj.optString("status");
				if(status.equals("200")){
					JSONObject userJSONObj=obj.optJSONObject("userinfo");
					JSONArray storejsonJSONArr=obj.optJSONArray("linksubject");
					List<Store2> store2List=null;
					if(storejsonJSONArr!=null){
						store2List=JsonUtil.convertStore2List(storejsonJSONArr);
					}
					if(userJSONObj!=null){
						User2 user=JsonUtil.convertUser2(userJSONObj);
						if(store2List!=null){
							user.setLinkStores(store2List);
						}
						return user;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**关注/取消关注
	 * @param params
	 */
	public static String watch(List<NameValuePair> params){
		// Following and unfollowing share this endpoint, so which one happens is decided entirely
		// by params.
		String url="http://www.app-api.example/app.php?act=favorite";
		String return_result=null;
		try {
			return_result=NetUtil.post(url, params);
			Log.i(TAG, "watch ..result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**获取访客数据
	 * @param params
	 */
	public static String getVisitor(List<NameValuePair> params){
		// Posts params and returns the reply unparsed, or null after an IO error.
		String url="http://www.app-api.example/app.php?act=visitor";
		String return_result=null;
		try {
			return_result=NetUtil.post(url, params);
			Log.i(TAG, "getVisitor ..result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**个人信息评论主页
	 * @param params
	 */
	public static String getPersonalComment(List<NameValuePair> params){
		// Posts params and returns the reply unparsed, or null after an IO error.
		String url="http://www.app-api.example/app.php?act=reviews";
		String return_result=null;
		try {
			return_result=NetUtil.post(url, params);
			Log.i(TAG, "getPersonalComment ..result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**返回我的店铺id
	 * @param params
	 */
	public static String getMyStoreId(List<NameValuePair> params){
		// getMyStoreId and associatedStore post to the same user_connect action, and the params
		// alone tell the two requests apart.
		String url="http://www.app-api.example/app.php?act=user_connect";
		String return_result=null;
		try {
			return_result=NetUtil.post(url, params);
			Log.i(TAG, "getMyStoreId ..result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**关联店铺
	 * @param params
	 */
	public static String associatedStore(List<NameValuePair> params){
		// Same action as getMyStoreId, and the same contract: raw reply, or null after an IO
		// error.
		String url="http://www.app-api.example/app.php?act=user_connect";
		String return_result=null;
		try {
			return_result=NetUtil.post(url, params);
			Log.i(TAG, "associatedStore ..result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**获取店铺详情
	 * @param params
	 */
	public static String getStoreDetail(List<NameValuePair> params){
		// Posts params to the subject action and returns the raw reply, or null after an IO error.
		String url="http://www.app-api.example/app.php?act=subject";
		Log.i("getStoreDetailUrl","getStoreDetailUrl="+url);
		String return_result=null;
		try {
			return_result=NetUtil.post(url, params);
			Log.i(TAG, "getStoreDetail ..result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**添加店铺
	 * @param params
	 */
	public static String addStore(List<String[]> params,List<String> fileKeys,ArrayList<File> files){
		// The fields go as string pairs and the files under fileKeys through postFileForImg.
		// Returns the raw reply, or null after an IO error.
		String url="http://www.app-api.example/app.php?act=add_subject";
		String return_result=null;
		try {
			return_result=NetUtil.postFileForImg(url, params, fileKeys, files);
			Log.i(TAG, "addStore ..result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**添加店铺品牌
	 * @param params
	 */
	public static String addStoreBrand(List<String[]> params,List<String> fileKeys,ArrayList<File> files){
		// Posts to the same add_subject action as the list form of addStore, so only the pairs and
		// files tell the two apart.
		String url="http://www.app-api.example/app.php?act=add_subject";
		String return_result=null;
		try {
			return_result=NetUtil.postFileForImg(url, params, fileKeys, files);
			Log.i(TAG, "addStoreBrand ..result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**特赞
	 */
	public static String zan(){
		// Returns null without making any request.
		return null;
	}
	
	/**正常搜索结果
	 * @param params
	 */
	public static String search(List<NameValuePair> params){
		// Posts params to the person search action and returns the raw reply, or null after an IO
		// error.
		String url="http://www.app-api.example/app.php?act=searchperson";
		String return_result=null;
		try {
			return_result=NetUtil.post(url, params);
			Log.i(TAG, "search ..result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**申请关联列表
	 */
	public static String getApplyUsers(){
		// Uses action=getlist on user_connect. agreeAssociate and refuseAssociate use action=check
		// and action=del on the same action, with optional uid and sid.
		String url="http://www.app-api.example/app.php?act=user_connect&action=getlist";
		String return_result=null;
		try {
			NetUtil.Response response=NetUtil.get(url);
			return_result=getResult(response);
			Log.i(TAG, "getApplyUsers result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**同意关联
	 * @param uid
	 * @param sid
	 */
	public static String agreeAssociate(String uid,String sid){
		// uid and sid are each appended only when non-empty. Returns the raw reply, or null after
		// an IO error.
		String url="http://www.app-api.example/app.php?act=user_connect&action=check";
		if(uid!=null&&!uid.equals("")){
			url+=String.format("&uid=%1$s", uid);
		}
		if(sid!=null&&!sid.equals("")){
			url+=String.format("&sid=%1$s", sid);
		}
		String return_result=null;
		try {
			NetUtil.Response response=NetUtil.get(url);
			return_result=getResult(response);
			Log.i(TAG, "agreeAssociate result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**拒绝关联
	 * @param uid
	 * @param sid
	 */
	public static String refuseAssociate(String uid,String sid){
		// Same query as agreeAssociate with action=del. Returns the raw reply, or null after an IO
		// error.
		String url="http://www.app-api.example/app.php?act=user_connect&action=del";
		if(uid!=null&&!uid.equals("")){
			url+=String.format("&uid=%1$s", uid);
		}
		if(sid!=null&&!sid.equals("")){
			url+=String.format("&sid=%1$s", sid);
		}
		String return_result=null;
		try {
			NetUtil.Response response=NetUtil.get(url);
			return_result=getResult(response);
			Log.i(TAG, "refuseAssociate result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**意见反馈
	 */
	public static String suggest(String content){
		// Unlike addFeedback, the content goes in the query string after Uri.encode, so a long
		// message lengthens the URL. Empty content sends no content parameter.
		String url="http://www.app-api.example/app.php?act=feed";
		if(content!=null&&!content.equals("")){
			url+=String.format("&content=%1$s", Uri.encode(content));
		}
		String return_result=null;
		try {
			NetUtil.Response response=NetUtil.get(url);
			return_result=getResult(response);
			Log.i(TAG, "suggest result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**获取公司数据
	 * @param params
	 */
	public static String getCompanyData(List<NameValuePair> params){
		// Posts params to the subject_list action and returns the raw reply, or null after an IO
		// error.
		String url="http://www.app-api.example/app.php?act=subject_list";
		String return_result=null;
		try {
			return_result=NetUtil.post(url, params);
			Log.i(TAG, "getCompanyData ..result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**获取推荐数据
	 */
	public static String getRecommendData(){
		// A parameterless GET whose raw reply is returned, or null after an IO error.
		String url="http://www.app-api.example/app.php?act=fans_top";
		String return_result=null;
		try {
			NetUtil.Response response=NetUtil.get(url);
			return_result=getResult(response);
			Log.i(TAG, "getRecommendData result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**获取关注列表
	 * @param uid
	 */
	public static String getWatchList(String page,String pageSize,String uid,String type){
		// Posts op=list_follow with page, page_count, idtype and id, and all five pairs are added
		// even when their values are null. getFansList sends the same names in a GET query, and
		// only when they are non-empty.
		String url="http://www.app-api.example/app.php?act=favorite";
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("op", "list_follow"));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("page_count", pageSize));
		params.add(new BasicNameValuePair("idtype", type));
		params.add(new BasicNameValuePair("id", uid));
		Log.i(TAG,"URL="+url);
		String result=null;
		try {
			result=NetUtil.post(url, params);
			Log.i(TAG, "getWatchList result = "+result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**获取粉丝
	 * @param uid
	 */
	public static String getFansList(String page,String pageSize,String uid,String type){
		// Each filter is appended only when non-empty. Returns the raw reply, or null after an IO
		// error.
		String url="http://www.app-api.example/app.php?act=favorite&op=list_fans";
		if(page!=null&&!page.equals("")){
			url+=String.format("&page=%1$s", page);
		}
		if(pageSize!=null&&!pageSize.equals("")){
			url+=String.format("&page_count=%1$s", pageSize);
		}
		if(uid!=null&&!uid.equals("")){
			url+=String.format("&id=%1$s", uid);
		}
		if(type!=null&&!type.equals("")){
			url+=String.format("&idtype=%1$s", type);
		}
		String return_result=null;
		try {
			NetUtil.Response response=NetUtil.get(url);
			return_result=getResult(response);
			Log.i(TAG, "getFansList result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**修改店铺信息
	 * @param params
	 */
	public static String modifyStoreInfo(List<NameValuePair> params){
		// Posts params to update_subject and returns the raw reply, or null after an IO error.
		String url="http://www.app-api.example/app.php?act=update_subject";
		String return_result=null;
		try {
			return_result=NetUtil.post(url, params);
			Log.i(TAG, "modifyStoreInfo result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**获取分享数据
	 */
	public static String getShareData(){
		// A parameterless GET whose raw reply is returned, or null after an IO error.
		String url="http://www.app-api.example/app.php?act=app_share";
		String return_result=null;
		try {
			NetUtil.Response response=NetUtil.get(url);
			return_result=getResult(response);
			Log.i(TAG, "getShareData ..result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**获取备案授权图
	 * @param sid
	 * @param catId
	 */
	public static String getAuthPic(String sid,String catId){
		// sid and catId are appended only when non-blank after trimming. The raw reply is
		// returned, or null after an IO error.
		String url="http://www.app-api.example/app.php?act=subject_brand&op=get";
		if(sid!=null&&!sid.trim().equals("")){
			url+=String.format("&sid=%1$s", sid);
		}
		if(catId!=null&&!catId.trim().equals("")){
			url+=String.format("&catid=%1$s", catId);
		}
		String return_result=null;
		try {
			NetUtil.Response response=NetUtil.get(url);
			return_result=getResult(response);
			Log.i(TAG, "getAuthPic...result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	
	/**编辑备案授权图
	 * @param params
	 */
	public static String editAuthPic(List<String[]> params,String file,File fileName){
		// file is the multipart field name and fileName is the File sent under it. Returns the raw
		// reply, or null after an IO error.
		String url="http://www.app-api.example/app.php?act=subject_brand";
		String return_result=null;
		try {
			return_result=NetUtil.postFile(url, params, file, fileName);
			Log.i(TAG, "editAuthPic...result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**自动创建店铺
	 */
	public static String createStoreByAuto(){
		// A parameterless GET to auto_subject. Returns the raw reply, or null after an IO error.
		String url="http://www.app-api.example/app.php?act=auto_subject";
		String return_result=null;
		try {
			NetUtil.Response response=NetUtil.get(url);
			return_result=getResult(response);
			Log.i(TAG, "createStoreByAuto ...result =  "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	
	/**第三方登陆
	 * @param params
	 */
	public static String registByThirdAccout(List<NameValuePair> params){
		// Posts params to api_login and returns the raw reply, or null after an IO error. The
		// saved settings are not touched here, unlike login.
		String url="http://www.app-api.example/app.php?act=api_login";
		String return_result=null;
		try {
			return_result=NetUtil.post(url, params);
			Log.i(TAG, "registByThirdAccout result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	
	/**心动发布
	 * @param params
	 */
	public static String heartDynamic(List<NameValuePair> params){
		// heartDynamic and getDynamicZanUsers post to the same demands action, so only the params
		// decide which request is made.
		String url="http://www.app-api.example/app.php?act=demands";
		String return_result=null;
		try {
			return_result=NetUtil.post(url, params);
			Log.i(TAG, "heartDynamic result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
	
	/**返回某动态赞的用户
	 * @param params
	 */
	public static String getDynamicZanUsers(List<NameValuePair> params){
		// Same action as heartDynamic. Returns the raw reply, or null after an IO error.
		String url="http://www.app-api.example/app.php?act=demands";
		String return_result=null;
		try {
			return_result=NetUtil.post(url, params);
			Log.i(TAG, "getDynamicZanUsers  result = "+return_result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_result;
	}
}
