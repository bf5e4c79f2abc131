package cn.norvovik.pccn.web;
import android.util.Log;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.component.MyJSONObject;
import cn.norvovik.pccn.logic.LogicControl;
import cn.norvovik.pccn.modle.ApprovePeer;
import cn.norvovik.pccn.modle.RequirementReply;
import cn.norvovik.pccn.modle.UpdateInfo;
import cn.norvovik.pccn.modle.User;
import cn.norvovik.pccn.util.ExceptionUtil;
import cn.norvovik.pccn.util.FITLog;
import cn.norvovik.pccn.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

/**
 * 封装请求API 返回结果
 * 
 */
public class ApiCaller {
	private static final String TAG = ApiCaller.class.getName();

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
						reply.setReqId(jsonObject.getString("did"));
						reply.setReqUid(jsonObject.getString("d_uid"));
						reply.setReqUserIcon(jsonObject
								.getString("d_user_icon"));
						reply.setReqUserName(jsonObject.getString("d_username"));
						reply.setReqContent(jsonObject.getString("d_content"));
						reply.setCommId(jsonObject.getString("comment_id"));
						reply.setCommUid(jsonObject.getString("comment_uid"));
						reply.setCommUser(jsonObject.getString("comment_user"));
						reply.setCommUserIcon(jsonObject
								.getString("c_user_icon"));
						reply.setCommToUid(jsonObject
								.getString("comment_touid"));
						reply.setCommToUser(jsonObject
								.getString("comment_touser"));
						reply.setCommContent(jsonObject
								.getString("comment_content"));
						reply.setReplyUid(jsonObject.getString("reply_uid"));
						if (jsonObject.getString("comment_time") != null
								&& !jsonObject.getString("comment_time")
										.equals("")) {
							reply.setCommTime(Long.parseLong(jsonObject
									.getString("comment_time")));
						}
						if (jsonObject.getString("reply_time") != null
								&& !jsonObject.getString("reply_time").equals(
										"")) {
							reply.setReplyTime(Long.parseLong(jsonObject
									.getString("reply_time")));
						} else {
							reply.setReplyTime(Long.parseLong(jsonObject
									.getString("comment_time")));
						}
						reply.setReplyContent(jsonObject
								.getString("reply_content"));
						reply.setReplyUserIcon(jsonObject
								.getString("reply_icon"));
						reply.setReplyUserName(jsonObject
								.getString("reply_user"));
						try {
							reply.setReplyType(Integer.parseInt(jsonObject
									.getString("message_type")));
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
				StringBuilder resultStr = new StringBuilder();
				while ((b = is.read(buffer, 0, 1024)) != -1) {
					resultStr.append(new String(buffer, 0, b));
				}
				is.close();
				ClientConnectionManager cm = response
						.getClientConnectionManager();
				cm.shutdown();
				JSONArray jsonResult = new JSONArray(resultStr.toString());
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
		String line = "";
		boolean isNetConnected = PccnApp.getInstance().isConnectNet();
		if (!isNetConnected) {
			line = "无法连接到网络";
		} else {
			try {
				Log.d("pccn", "url:\t" + path);
				HttpClient httpclient = new DefaultHttpClient();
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
				FileBody file1;
				for (int i = 0; i < files.size(); i++) {
					File file = files.get(i);
					String name = names.get(i);
					file1 = new FileBody(file);
					mpEntity.addPart(name, file1);
				}
				httppost.setEntity(mpEntity);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				httpclient.getConnectionManager().shutdown();
				InputStream is = resEntity.getContent();
				int b;
				byte[] buffer = new byte[1024];
				StringBuilder resultStr = new StringBuilder();
				while ((b = is.read(buffer, 0, 1024)) != -1) {
					resultStr.append(new String(buffer, 0, b));
				}
				is.close();
				Log.d(TAG, "上传图片的结果:" + resultStr.toString());
				line = resultStr.toString();
			} catch (SocketTimeoutException ex) {
				ex.printStackTrace();
				line = "连接超时";
			} catch (IOException e) {
				e.printStackTrace();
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
		boolean isNetConnected = PccnApp.getInstance().isConnectNet();
		if (!isNetConnected) {
			msg = "无法连接到网络";
		} else {
			try {
				List<NameValuePair> param = new ArrayList<NameValuePair>(0);
				param.add(new BasicNameValuePair("op", type));
				param.add(new BasicNameValuePair(type, value));
				param.add(new BasicNameValuePair("uid", uid));
				String result = NetUtil.post(path, param);
				Log.i(TAG, "修改类型:" + type + "\t修改结果\t" + result);
				JSONObject object = new JSONObject(result);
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
				JSONObject jsonObject1 = new JSONObject(resultStr);
				String status = jsonObject1.getString("status");
				if (status.equals("200")) {
					user.setUser_id(uid);
					user.setComment_count(jsonObject1.optString("comment_count"));
					user.setIcon(jsonObject1.optString("icon"));
					user.setUsername(jsonObject1.optString("username"));
					user.setEmail(jsonObject1.optString("email"));
					user.setPrice_count(jsonObject1.optString("price_count"));
					user.setGender(jsonObject1.optString("gender"));
					user.setSignature(jsonObject1.optString("signature"));
					user.setAid(jsonObject1.optString("member_address"));
					if (jsonObject1.has("peer")) {
						if (!"".equals(jsonObject1.getString("peer"))) {
							ApprovePeer approvePeer = new ApprovePeer();
							JSONObject json = jsonObject1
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

					user.setPeer(jsonObject1.optString("peer"));
					user.setRealName(jsonObject1.optString("real_name"));
					user.setError_msg(jsonObject1.getString("error_msg"));
					user.setStores(jsonObject1.optString("stores"));

					user.setMobile(jsonObject1.optString("mobile", ""));
					user.setPrice_new(jsonObject1.optString("price_new"));
					user.setView_count(jsonObject1.optString("view_count"));
					user.setQq(jsonObject1.optString("qq"));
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

		boolean isNetConnected = PccnApp.getInstance().isConnectNet();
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
	public static UpdateInfo checkVersion(int version) {
		UpdateInfo updateInfo = null;
		StringBuilder str = new StringBuilder("http://www.shop-portal.example/app.php");
		str.append("?act=check_update&type=2&code=");
		str.append(version);
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			URL url = new URL(str.toString());
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setReadTimeout(5 * 1000);
			if (connection.getResponseCode() != 404) {
				is = connection.getInputStream();
				int b;
				byte[] buffer = new byte[1024];
				StringBuilder resultStr = new StringBuilder();
				while ((b = is.read(buffer, 0, 1024)) != -1) {
					resultStr.append(new String(buffer, 0, b));
				}
				is.close();
				JSONObject object = new JSONObject(resultStr.toString());
				int status = object.optInt("status");

				if (status == 200) {
					updateInfo = new UpdateInfo();
					updateInfo.setUrl(object.optString("link"));
					updateInfo.setVersion(object.optString("version"));
					updateInfo.setDescription(object.optString("update_message"));
					updateInfo.setUrl(object.optString("link"));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			FITLog.logCrash(ExceptionUtil.getCrashInfo(e));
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

}
