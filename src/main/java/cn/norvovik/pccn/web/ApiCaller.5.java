package cn.norvovik.pccn.web;

import android.text.TextUtils;
import android.util.Log;
import cn.norvovik.pccn.component.MyJSONObject;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.modle.User2;
import cn.norvovik.pccn.util.JsonUtil;
import cn.norvovik.pccn.util.NetUtil;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类封装API调用过程
 */
public class ApiCaller {

	private static final String TAG = ApiCaller.class.getName();

	public static Map<String, String> toBecomeFriend(String uid, String fid) {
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
				StringBuilder resultStr = new StringBuilder();
				while (true) {
					readCount = is.read(buf, 0, buf.length);
					if (readCount == -1)
						break;
					resultStr.append(new String(buf, 0, readCount));
				}
				is.close();
				ClientConnectionManager cm = response
						.getClientConnectionManager();
				cm.shutdown();
				jsonResult = new JSONObject(resultStr.toString());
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
				StringBuilder resultStr = new StringBuilder();
				while (true) {
					readCount = is.read(buf, 0, buf.length);
					if (readCount == -1)
						break;
					resultStr.append(new String(buf, 0, readCount));
				}
				is.close();
				ClientConnectionManager cm = response
						.getClientConnectionManager();
				cm.shutdown();
				jsonResult = new JSONObject(resultStr.toString());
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
		String url = "http://www.shop.example/app.php?act=get_demand_list";
		if (uid != null && !uid.equals("")) {
			url += String.format("&uid=%1$s", uid);
		}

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
						requirement.setZanFlag(zanObj.optString("like"));
						requirement.setZanNum(zanObj.optString("nums"));
						// 点赞用户信息
						JSONArray zanUserArr = zanObj.optJSONArray("all");
						if (zanUserArr != null && zanUserArr.length() > 0) {
							List<User2> zanUserList = new ArrayList<User2>();
							for (int k = 0; k < zanUserArr.length(); k++) {
								JSONObject userObj = zanUserArr
										.getJSONObject(k);
								User2 u = new User2();
								u.setUid(userObj.optString("uid"));
								u.setAvatarPath(userObj.optString("icon"));
								zanUserList.add(u);
							}
							requirement.setZanUsers(zanUserList);
						}
						// 下面仍然是需求帖子信息
						requirement.setReqId(jsonObject.getString("did"));
						requirement.setSponsorId(jsonObject.getString("uid"));
						requirement.setUserName(jsonObject.getString("d_name"));
						requirement.setUserIcon(jsonObject.getString("icon"));
						requirement.setReqType(jsonObject.getString("d_type"));
						requirement.setRealName(jsonObject
								.getString("realname"));
						requirement.setDate(Long.parseLong(jsonObject
								.getString("d_time")));
						Log.i("time", jsonObject.getString("d_time"));
						requirement.setBrandId(jsonObject.getString("brand_id"));
						requirement.setCatId(jsonObject.getString("catid"));
						requirement.setDescription(jsonObject
								.getString("content"));
						requirement
								.setLocation(jsonObject.getString("d_address"));
						requirement.setBrandName(jsonObject
								.getString("brand_name"));
						requirement.setTypeName(jsonObject
								.getString("s_type_name"));
						requirement.setCatName(jsonObject.getString("cat_name"));
						String companyStr = jsonObject.getString("subject");
						if (companyStr != null && !companyStr.trim().equals("")) {
							Log.i("xxx", "companyStr =" + companyStr);
							JSONObject companyObj = jsonObject
									.getJSONObject("subject");
							if (companyObj != null) {
								requirement.setCompanyName(companyObj
										.optString("name"));
								requirement.setCompanyId(companyObj
										.optString("sid"));
							}
						}
						requirement.setReqState(jsonObject
								.getString("d_status"));
						requirement.setCommentNum((jsonObject
								.getString("comment_num")));
						// 评论数据
						String commentDataStr = jsonObject
								.getString("comment_result");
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
							requirement.setCommentData(commentList);
						}
						requirement.setPraiseNum(jsonObject
								.getString("like_num"));
						requirement.setPraisedFlag(jsonObject
								.getString("flag_like"));
						requirement.setPageViewNum(jsonObject
								.getString("pageviews"));
						if (!TextUtils.isEmpty(jsonObject
								.getString("pictures"))) {
							requirement.setPicURL(jsonObject
									.getString("pictures"));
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
					for (int i = 0; i < Integer.parseInt(num); i++) {
						MyJSONObject jsonObject = new MyJSONObject(
								requirementList.getJSONObject(i));
						String rid = jsonObject.getString("did");
						if (rid != null && !rid.equals("")) {
							if (rid.equals(did)) {
								Log.i(TAG, "发现了");
								requirement.setReqId(jsonObject
										.getString("did"));
								requirement.setSponsorId(jsonObject
										.getString("uid"));
								requirement.setUserName(jsonObject
										.getString("d_name"));
								requirement.setUserIcon(jsonObject
										.getString("icon"));
								requirement.setReqType(jsonObject
										.getString("d_type"));
								requirement.setDate(Long.parseLong(jsonObject
										.getString("d_time")));
								requirement.setBrandId(jsonObject
										.getString("brand_id"));
								requirement.setCatId(jsonObject
										.getString("cat_id"));
								requirement
										.setDescription(jsonObject
												.getString("content"));
								requirement.setLocation(jsonObject
										.getString("d_address"));
								requirement.setBrandName(jsonObject
										.getString("pre_cat_name"));
								requirement.setCatName(jsonObject
										.getString("cat_name"));
								requirement.setReqState(jsonObject
										.getString("d_status"));
								requirement.setCommentNum((jsonObject
										.getString("comment_num")));
								requirement.setPraiseNum(jsonObject
										.getString("like_num"));
								requirement.setPraisedFlag(jsonObject
										.getString("flag_like"));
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
						requirement.setReqId(jsonObject.getString("did"));
						requirement.setSponsorId(jsonObject.getString("uid"));
						requirement.setUserName(jsonObject.getString("d_name"));
						requirement.setUserIcon(jsonObject.getString("icon"));
						requirement.setReqType(jsonObject.getString("d_type"));
						requirement.setDate(Long.parseLong(jsonObject
								.getString("d_time")));
						requirement.setBrandId(jsonObject.getString("brand_id"));
						requirement.setCatId(jsonObject.getString("cat_id"));
						requirement
								.setDescription(jsonObject.getString("content"));
						requirement.setLocation(jsonObject
								.getString("d_address"));
						requirement.setBrandName(jsonObject
								.getString("pre_cat_name"));
						requirement.setCatName(jsonObject.getString("cat_name"));
						requirement.setReqState(jsonObject.getString("d_status"));
						requirement.setCommentNum((jsonObject
								.getString("comment_num")));
						requirement
								.setPraiseNum(jsonObject.getString("like_num"));
						requirement.setPraisedFlag(jsonObject
								.getString("flag_like"));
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
		return getAllRequirementByPage(uid, cuid, s_type, "", "", "", page,
				pageSize, "", "", "");
	}
}
