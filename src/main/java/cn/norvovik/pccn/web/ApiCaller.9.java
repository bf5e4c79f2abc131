package cn.norvovik.pccn.web;

import android.text.TextUtils;
import android.util.Log;
import cn.norvovik.pccn.logic.LogicControl;
import cn.norvovik.pccn.modle.Store2;
import cn.norvovik.pccn.modle.User2;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.util.JsonUtil;
import cn.norvovik.pccn.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCaller {
	private static final String TAG = ApiCaller.class.getName();
	/**
	 * 获取推送设置信息
	 * @return 状态为200时返回结果，否则返回空串
	 */
	public static String getPushSetting(String URL,List<NameValuePair> params){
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
		String getResult=getUserInfo(params);
		if(getResult!=null){
			try {
				JSONObject obj=new JSONObject(getResult);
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
		return null;
	}
	
	/**正常搜索结果
	 * @param params
	 */
	public static String search(List<NameValuePair> params){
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
		String url="http://www.app-api.example/app.php?act=feed";
		if(content!=null&&!content.equals("")){
			url+=String.format("&content=%1$s", content);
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
