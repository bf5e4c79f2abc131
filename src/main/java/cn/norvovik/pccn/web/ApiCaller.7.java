package cn.norvovik.pccn.web;

import android.text.TextUtils;
import android.util.Log;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.component.MyJSONObject;
import cn.norvovik.pccn.modle.Album;
import cn.norvovik.pccn.modle.ApprovePeer;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.Province;
import cn.norvovik.pccn.modle.ReviewStore;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.util.ExceptionUtil;
import cn.norvovik.pccn.util.FITLog;
import cn.norvovik.pccn.util.JsonUtil;
import cn.norvovik.pccn.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCaller {
	private static final String TAG = ApiCaller.class.getName();
	
	public static String uploadStore(List<NameValuePair> data, String urlPath){
		String msg = "服务器错误";
		if (PccnApp.getInstance().isConnectNet()) {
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
			StringBuilder resultStr = new StringBuilder();
			while ((count = is.read(buffer, 0, 1024)) != -1) {
				resultStr.append(new String(buffer, 0, count));
			}
			is.close();
			ClientConnectionManager manager = response
					.getClientConnectionManager();
			manager.shutdown();
			return resultStr.toString();

		}
		return null;
	}

	/**
	 * 上传店铺图片
	 */
	public static List<Album> uploadStoreImg(String sid, String imagePath) {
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
					album.setUid(myjson.getString("uid"));
					album.setSid(myjson.getString("sid"));
					album.setSort(myjson.getString("sort"));
					album.setPicid(myjson.getString("picid"));
					album.setStatus(myjson.getString("status"));
					album.setWidth(myjson.getString("width"));
					album.setUrl(myjson.getString("url"));
					album.setSize(myjson.getString("size"));
					album.setCity_id(myjson.getString("city_id"));
					album.setAddtime(myjson.getString("addtime"));
					album.setTitle(myjson.getString("title"));
					album.setUsername(myjson.getString("username"));
					album.setHeight(myjson.getString("height"));
					album.setBrowse(myjson.getString("browse"));
					album.setFilename(myjson.getString("filename"));
					album.setThumb(myjson.getString("thumb"));
					album.setComments(myjson.getString("comments"));
					album.setAlbumid(myjson.getString("albumid"));
					albums.add(album);
				}
			}
		} catch (IOException e) {
			FITLog.logCrash(ExceptionUtil.getCrashInfo(e));
		} catch (JSONException e) {
			FITLog.logCrash(ExceptionUtil.getCrashInfo(e));
		}
		return albums;
	}

	public static String countCallNumber(String caller_uid,String listener_sid) {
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
				StringBuilder resultStr = new StringBuilder();
				while ((count = is.read(buffer, 0, 1024)) != -1) {
					resultStr.append(new String(buffer, 0, count));
				}
				is.close();
				Log.d("pccn","resultStr = " + resultStr);
				ClientConnectionManager manager = response.getClientConnectionManager();
				manager.shutdown();
				JSONObject jsonResult = new JSONObject(resultStr.toString());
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
				StringBuilder resultStr = new StringBuilder();
				while ((count = is.read(buffer, 0, 1024)) != -1) {
					resultStr.append(new String(buffer, 0, count));
				}
				is.close();
				Log.d("pccn", "resultStrresultStr" + resultStr);
				ClientConnectionManager manager = response
						.getClientConnectionManager();
				manager.shutdown();
				JSONObject jsonResult = new JSONObject(resultStr.toString());
				String status = jsonResult.getString("status");
				String error_msg = jsonResult.getString("error_msg");
				if(status.equals("200")){
					JSONArray rows = new JSONArray(
							jsonResult.getString("rows"));
					for (int i = 0; i < rows.length(); i++) {
						final JSONObject zuopindata = rows.getJSONObject(i);
						ApprovePeer approvePeer = new ApprovePeer();
						approvePeer.setId(zuopindata.optString("id"));
						approvePeer.setUid(zuopindata.optString("uid"));
						approvePeer.setCompanyName(zuopindata.optString("name"));
						approvePeer.setRealName(zuopindata.optString("p_truename"));
						approvePeer.setTime(zuopindata.optLong("add_time",System.currentTimeMillis()));
						approvePeer.setUrl(zuopindata.optString("icon"));
						approvePeer.setUsername(zuopindata.optString("username"));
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
				StringBuilder resultStr = new StringBuilder();
				while ((count = is.read(buffer, 0, 1024)) != -1) {
					resultStr.append(new String(buffer, 0, count));
				}
				is.close();
				Log.d("pccn", "resultStrresultStr" + resultStr);
				ClientConnectionManager manager = response
						.getClientConnectionManager();
				manager.shutdown();
				JSONObject jsonResult = new JSONObject(resultStr.toString());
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
}
