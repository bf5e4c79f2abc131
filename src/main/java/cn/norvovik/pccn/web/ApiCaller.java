package cn.norvovik.pccn.web;
import android.util.Log;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.component.MyJSONObject;
import cn.norvovik.pccn.define.AppSettings;
import cn.norvovik.pccn.define.Define;
import cn.norvovik.pccn.modle.Adv;
import cn.norvovik.pccn.modle.Album;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.City;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.Store;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.util.JsonUtil;
import cn.norvovik.pccn.util.NetUtil;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Builds request URLs for the web service, sends them, and turns the JSON replies into app models.
public class ApiCaller {
	private static final String TAG = ApiCaller.class.getName();

	public static final String BIND = "您填写的手机号已绑定";
	private static final String NET_ERROR = "无法连接到网络";
	/* 用户名注册更改是否可用 */
	public static final String AVAILABLE = "available";
	
	public static ArrayList<Adv> getAdvList(String width, String type, String cid, boolean is_cat) {
		
		String advurl = "http://www.shop-service.example/app.php?act=get_adv";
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
						advitem.setImg_src(item.getString("img_src"));
						advitem.setImg_height(item.getString("img_height"));
						advitem.setImg_width(item.getString("img_width"));
						advitem.setImg_href(item.getString("img_href"));
						advitem.setImg_title(item.getString("img_title"));
						advitem.setCompanySid(item.getString("img_sid"));
						if (is_cat) {
							advitem.setImg_Type("cat");
							advitem.setImg_catid(cid);
						} else {
							advitem.setImg_Type(type);
							advitem.setImg_catid("");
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
		if (amap_lat != 0){
			sortStoreListurl.append(String.format("&amap_lat=%1$s", amap_lat));
		}
		if (amap_lat != 0){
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
		String BrandStoreListurl = "http://www.shop-service.example/app.php?act=connect_search";
		if (keyword != null) {
			BrandStoreListurl = BrandStoreListurl
					+ String.format("&keyword=%1$s", keyword);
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

		ArrayList<StoreParcelable> datalist = new ArrayList<StoreParcelable>();
		try {
			StringBuilder searchListurl = new StringBuilder("http://www.shop-service.example/app.php?act=search");
			
			if (keyword != null && !keyword.equals("")) {
				searchListurl.append(String.format("&keyword=%1$s", URLEncoder.encode(keyword, "UTF-8")));
			}
			if (page > 0) {
				searchListurl.append(String.format("&page=%1$s", page));
			}
			if (page_count != null && !page_count.equals("")) {
				searchListurl.append(String.format("&page_count=%1$s", page_count));
			}
			searchListurl.append(String.format("&orderby=%1$s", orderby));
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

		StringBuilder searchListurl = new StringBuilder("http://www.shop-service.example/app.php?act=search_product");
		
		if (keyword != null && !keyword.trim().equals("")) {
			searchListurl.append(String.format("&keyword=%1$s", keyword));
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
			String result = getResult(response);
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
						citem.setCatid(item.getString("catid"));
						citem.setName(item.getString("name"));
						citem.setListorder(item.getString("listorder"));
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
						citem.setCatid(item.getString("catid"));
						citem.setName(item.getString("name"));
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
					JSONArray category_list = resultob
							.getJSONArray("album_list");
					for (int i = 0; i < category_list.length(); i++) {
						MyJSONObject item = new MyJSONObject(
								category_list.getJSONObject(i));
						Album ablum = new Album();
						ablum.setUid(item.getString("uid"));
						ablum.setSid(item.getString("sid"));
						ablum.setSort(item.getString("sort"));
						ablum.setPicid(item.getString("picid"));
						ablum.setStatus(item.getString("status"));
						ablum.setWidth(item.getString("width"));
						ablum.setUrl(item.getString("url"));
						ablum.setSize(item.getString("size"));
						ablum.setCity_id(item.getString("city_id"));
						ablum.setAddtime(item.getString("addtime"));
						ablum.setTitle(item.getString("title"));
						ablum.setUsername(item.getString("username"));
						ablum.setHeight(item.getString("height"));
						ablum.setBrowse(item.getString("browse"));
						ablum.setFilename(item.getString("filename"));
						ablum.setThumb(item.getString("thumb"));
						ablum.setComments(item.getString("comments"));
						ablum.setAlbumid(item.getString("albumid"));
						datalist.add(ablum);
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
							bitem.setBrand_id(item.getString("brand_id"));
							bitem.setListorder(item.getString("listorder"));
							bitem.setPinyin(item.getString("pinyin"));
							bitem.setBrand_name(item.getString("brand_name"));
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
		String categoryurl = "http://www.shop-service.example/app.php?act=get_city_list";
		if (aid != null && !aid.equals("")) {
			categoryurl = categoryurl + String.format("&aid=%1$s", aid);
		}
		Log.d("pccn", "url" + categoryurl);
		ArrayList<City> datalist = new ArrayList<City>();
		try {
			NetUtil.Response response = NetUtil.get(categoryurl);
			if (response != null) {
				String result = getResult(response);

				JSONObject resultob = new JSONObject(result);
				String status = resultob.getString("status");
				if (status.equals("200")) {
					JSONArray category_list = resultob.getJSONArray("cities");
					for (int i = 0; i < category_list.length(); i++) {
						MyJSONObject item = new MyJSONObject(
								category_list.getJSONObject(i));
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
		    resultStr=resultob.getString("error_msg");
			Log.d(TAG, "登陆结果：" + resultStr);
			AppSettings settings =PccnApp.getInstance().appSettings;
		
		String uid = resultob.getString("uid");
		String oldUser = resultob.getString("user_product");
		resultMap.put("oldUserFlag", oldUser);
		String is_user_icon = resultob.getString("is_user_icon");
		resultMap.put("is_user_icon", is_user_icon);
		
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
}
