package cn.norvovik.pccn.web;

import android.util.Log;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.component.MyJSONObject;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.Comment2;
import cn.norvovik.pccn.modle.HotBrand;
import cn.norvovik.pccn.util.ExceptionUtil;
import cn.norvovik.pccn.util.FITLog;
import cn.norvovik.pccn.util.NetUtil;
import cn.norvovik.pccn.util.StringUtil;
import com.easemob.chatuidemo.domain.HuanXinUser;

import java.io.File;
import java.io.FileOutputStream;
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

/**
 * Static helpers that each make one HTTP call to app.php, select the action through act/op, and
 * turn the JSON reply into a return value. A status of "200" means success. Failures come back as
 * null, empty lists or message strings rather than exceptions. Each call returns only after the
 * reply is read, so it must run off the Android main thread.
 */
public class ApiCaller {

	private final static String TAG = ApiCaller.class.getName();
	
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
				StringBuilder resultStr = new StringBuilder();
				int count;
				while ((count = is.read(buffer, 0, buffer.length)) != -1) {
					resultStr.append(new String(buffer, 0, count));
				}

				is.close();
				Log.d("pccn","resultStrresultStr" +resultStr);
				// The body is read in full and the stream closed before the connection manager is
				// shut down; parsing then works on the buffered string.
				ClientConnectionManager cm = response.getClientConnectionManager();
				cm.shutdown();

				JSONObject jsonResult = new JSONObject(resultStr.toString());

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
			String resultStr = NetUtil.postFileForImg(url, postData, keys, files);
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
	 * @param rid1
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
	public static String postComment2(String rid1, String title, String content,
			float rating, String sid, String sname, String best,
			String pictures) {
		String error_msg = null;
		String url = "http://www.shop.example/app.php?act=edit_comment";
		Log.d("pccn","url" +url);
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("review[rid]", rid1));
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
			FITLog.logCrash(ExceptionUtil.getCrashInfo(e));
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
				File file = new File(PccnApp.getInstance().getPicPath() + path);
				out = new FileOutputStream(file);
				while ((count = in.read(buffer, 0, buffer.length)) != -1) {
					out.write(buffer, 0, count);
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
	 * 下载网络文件到指定目录
	 * 
	 * @param url
	 * @param parentDir
	 * @param callback
	 * @param dowloadcallback
	 */
	public static void getFile(String url,String parentDir, ApiCallback callback,ApiDownloadCallback dowloadcallback) {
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
				StringBuilder resultStr = new StringBuilder();
				int count;
				while ((count = is.read(buffer, 0, buffer.length)) != -1) {
					resultStr.append(new String(buffer, 0, count));
				}
				is.close();
				ClientConnectionManager cm = response.getClientConnectionManager();
				cm.shutdown();

				JSONObject jsonResult = new JSONObject(resultStr.toString());
				String status = jsonResult.getString("status");
				if (!status.equals("200"))
					return list;
				JSONArray array = jsonResult.getJSONArray("categories");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Brand brand = new Brand();
					brand.setBrand_name(object.optString("name"));// 获取品牌名称
					brand.setBrand_id(object.optString("catid"));// 获取品牌id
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
				StringBuilder resultStr = new StringBuilder();
				int count;
				while ((count = is.read(buffer, 0, buffer.length)) != -1) {
					resultStr.append(new String(buffer, 0, count));
				}
				is.close();
				ClientConnectionManager cm = response.getClientConnectionManager();
				cm.shutdown();

				JSONObject jsonResult = new JSONObject(resultStr.toString());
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
				StringBuilder resultStr = new StringBuilder();
				int count;
				while ((count = is.read(buffer, 0, buffer.length)) != -1) {
					resultStr.append(new String(buffer, 0, count));
				}
				is.close();
				ClientConnectionManager cm = response.getClientConnectionManager();
				cm.shutdown();

				JSONObject jsonResult = new JSONObject(resultStr.toString());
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
						JSONObject josonObject = new JSONObject(user_info);
						HuanXinUser item = new HuanXinUser();
						item.setFid(object.getString("fid"));//好友邀请id
						item.setIcon(josonObject.getString("face"));
						item.setUsername(josonObject.getString("uid"));//用户名的uid即环信id
						item.setNick(josonObject.getString("username"));//昵称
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
	
}
