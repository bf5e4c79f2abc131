package cn.norvovik.pccn.web;

import android.text.TextUtils;
import android.util.Log;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.logic.LogicControl;
import cn.norvovik.pccn.modle.CategoryNew;
import cn.norvovik.pccn.modle.OrderAddress;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.person.modle.ItArchives;
import cn.norvovik.pccn.util.JsonUtil;
import cn.norvovik.pccn.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCaller {
	private static final String TAG = ApiCaller.class.getName();

	/* 获取全部分类并保存到本地 */
	public static boolean getAllCategory() {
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
				String status = dataListJson.optInt("status") + "";
				if (status.trim().equals("200")) {
					CategoryNew category = new CategoryNew();
					category.setContent(result);
					PccnApp.getInstance().setTempCategory(category);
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
			String cAreaId, String cMobilePhone, String cName2, String cQq,
			File file) {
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
		String c_name2Temp[] = new String[] {
				"p_truename",
				cName2 == null ? "" : cName2 };
		data.add(c_name2Temp);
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
		String result = null;
		List<StoreParcelable> retList = new ArrayList<StoreParcelable>();
		try {
			Log.i(TAG, "getStoresByKey : URL " + url + " params: " + params.toString());
			result = NetUtil.post(url, params);
			Log.i(TAG, "getStoresByKey:\t" + result);
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.optJSONArray("stores");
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
		String url = "http://www.shop-api.example/app.php?act=edit_user_info";
		String result = null;
		try {
			result = NetUtil.postFile(url, data, "face", file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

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

	public static OrderAddress getDefaultAddr() {
		String url = "http://www.shop-api.example/app.php?act=checkout&op=shipping";
		try {
			NetUtil.Response response = NetUtil.get(url);
			String result = getResult(response);
			Log.i(TAG, "result = " + result);
			JSONObject o = new JSONObject(result);
			String address = o.optString("address");
			OrderAddress orderAddress = JsonUtil.convertOrderAddress(address);
			return orderAddress;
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

	public static String modifyDefaultItarchives(String mid) {
		String url = "http://www.shop-api.example/app.php?act=myproduct";
		String result = null;
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		BasicNameValuePair op = new BasicNameValuePair("op", "edit");
		data.add(op);
		BasicNameValuePair mid1 = new BasicNameValuePair("mid", mid);
		data.add(mid1);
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

}
