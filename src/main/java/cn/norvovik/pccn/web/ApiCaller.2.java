package cn.norvovik.pccn.web;

import android.text.TextUtils;
import android.util.Log;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.component.MyJSONObject;
import cn.norvovik.pccn.modle.Store;
import cn.norvovik.pccn.modle.User;
import cn.norvovik.pccn.util.FITLog;
import cn.norvovik.pccn.util.NetUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装网络请求方法
 */
public class ApiCaller {
	private static final String TAG = ApiCaller.class.getName();

	public static String reset_password_commit(String phoneNum, String code,
			String passWord) {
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
			if (result.equals("")) {
				error_msg = "网络连接超时";
			}
			JSONObject resultObject = new JSONObject(result);
			error_msg = resultObject.optString("error_msg");
			if (error_msg.equals("您填写的手机号已绑定")) {
				error_msg = "您填写的手机号已绑定";
			}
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
			FITLog.logCrash("注册:url:" + url + "\n参数:" + postData.toString()
					+ "\n结果:" + result + "\n错误信息:" + e.getMessage());
			error_msg = "网络错误";
		}
		return error_msg;
	}

	public static String register(String mobile, String password, String serial) {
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
			return "true";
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
		return getUser_info(uid, true);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param loginUser
	 *            是否为登录用户，是则同步到本地设置中
	 */
	public static User getUser_info(String uid, boolean loginUser) {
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
		}
		return user;
	}

	public static User getUser_info1(String uid) {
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
		String url = "http://www.mall.example/app.php?act=add_subject&op=edit";
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		String result = "false|";
		try {
			postData.add(new BasicNameValuePair("pid", store.getPid()));
			postData.add(new BasicNameValuePair("multi", "yes"));
			postData.add(new BasicNameValuePair("t_item[name]", store.getName()));
			postData.add(new BasicNameValuePair("t_item[aid]", store.getAid()));
			postData.add(new BasicNameValuePair("t_item[c_address]", store
					.getC_address()));
			postData.add(new BasicNameValuePair("t_item[c_lianxiren]", store
					.getC_lianxiren()));
			postData.add(new BasicNameValuePair("t_item[c_mobile]", store
					.getC_mobile()));
			postData.add(new BasicNameValuePair("t_item[c_qq]", store
					.getC_qq()));
			postData.add(new BasicNameValuePair("t_item[c_weibo]", store
					.getC_weibo()));
			postData.add(new BasicNameValuePair("t_item[c_website]", store
					.getC_website()));
			postData.add(new BasicNameValuePair("sid", store.getSid()));

			String[] catidStrArr = store.getCatid().split(",");
			if (catidStrArr != null && catidStrArr.length > 0) {
				postData.add(new BasicNameValuePair("t_item[catid]",
						catidStrArr[0]));
				for (int i = 1; i < catidStrArr.length; i++) {
					postData.add(new BasicNameValuePair("t_item[sub_catids][]",
							catidStrArr[i]));
				}
			}

			String[] c_typeStrArr = store.getC_type().split(",");
			for (int i = 0; i < c_typeStrArr.length; i++) {
				postData.add(new BasicNameValuePair("t_item[c_type][]",
						c_typeStrArr[i]));
			}
			postData.add(new BasicNameValuePair("t_item[content]", store
					.getContent()));
			postData.add(new BasicNameValuePair("t_item[c_weixin]", store
					.getC_weixin()));
			String string = NetUtil.post(url, postData);
			JSONObject object = new JSONObject(string);
			Log.d("pccn", "resultresultresult" + string);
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
		return getProductListForSeller(sid, category_id, brandId, page,
				page_count, false);
	}
}
