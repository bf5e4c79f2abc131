/*
 * Shows a profile's signature, company name and address in three text views. When the fragment has
 * a uid, it fetches the profile with ApiCaller.getUserInfo on a background task. parseJsonData
 * fills the shared mData map from the JSON reply, and setDataToView then copies its entries into
 * the views. Without a uid, the values given to the constructor go straight into the same mData
 * keys and are shown the same way. Constructor values are kept in the argument Bundle and read
 * back in onCreate, so they survive the system recreating the fragment through the empty
 * constructor.
 */
package cn.norvovik.pccn.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷新基本信息
 * @ClassName: BaseInfoFragment 
 */
public class BaseInfoFragment extends Fragment{

	/**
	 * Found in onViewCreated, so setDataToView can only be called after the view exists.
	 */
	private TextView tv_signature,tv_companyName,tv_address;
	private boolean isLoadUserInfo;
	private GetUserInfoTask userInfoTask;
	/**
	 * The shared store between parseJsonData and setDataToView; every value is a String except the
	 * Boolean under "hasStore".
	 */
	private Map<String, Object> mData = new HashMap<String, Object>();
	private Context context;
	private String uid;
	private String signature;
	private String address;
	private String companyName;
	
	
	/**
	 * Used by the system to recreate the fragment; the values of the other constructors come back
	 * from the arguments in onCreate.
	 */
	public BaseInfoFragment()
	{
	}
	
	/**
	 * Only "uid" goes into the arguments, so onCreate reads the other three values as null and
	 * onViewCreated takes the network path.
	 */
	public BaseInfoFragment(Context context, String uid)
	{
		this.context =context;
		this.uid = uid;
		Bundle args = new Bundle();
		args.putString("uid", uid);
		setArguments(args);
	}
	
	//设置传递过来的值
	public BaseInfoFragment(Context context, String signature,String address,String companyName)
	{
		this.context =context;
		this.signature = signature;
		this.address = address;
		this.companyName = companyName;
		// No "uid" key is stored here, so uid is null after onCreate and these values are shown
		// directly.
		Bundle args = new Bundle();
		args.putString("signature", signature);
		args.putString("address", address);
		args.putString("companyName", companyName);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading everything back from the arguments is what restores the values after recreation;
		// context is not in the Bundle and stays null in that case.
		Bundle args = getArguments();
		if(args != null)
		{
			uid = args.getString("uid");
			signature = args.getString("signature");
			address = args.getString("address");
			companyName = args.getString("companyName");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.base_info_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tv_signature = (TextView)view.findViewById(R.id.tv_qm);
		tv_companyName =(TextView)view.findViewById(R.id.tv_gs);
		tv_address = (TextView)view.findViewById(R.id.tv_addr);
		// Without a uid the values handed to the constructor are shown and nothing is requested.
		// Otherwise this runs every time the view is recreated, so each return to this fragment
		// sends a fresh request.
		if(uid == null)
		{
			// The same keys that parseJsonData writes, so setDataToView serves both paths
			// unchanged.
			mData.put("signature", signature);
			mData.put("personalAddress", address);
			mData.put("companyName", companyName);
			setDataToView();
		}
		else
			loadNetUserinfo();
		
	}
	
	/**
	* 
	* @Title: loadNetUserinfo 
	* @Description: 加载用户信息等
	* @return void    
	 */
	private void loadNetUserinfo()
	{
		// A fresh task is built for each load because an AsyncTask instance can be executed only
		// once.
		userInfoTask = new GetUserInfoTask();
		userInfoTask.execute();
	}
	
	/**
	* @ClassName: GetUserInfoTask 
	* @Description: 异步加载用户资料
	 */
	private class GetUserInfoTask extends AsyncTask<String, Object, String>
	{

		@Override
		protected String doInBackground(String... params) {
			
			isLoadUserInfo = true;
			
			List<NameValuePair> netParams = new ArrayList<NameValuePair>();
			// The uid is the only request parameter.
			netParams.add(new BasicNameValuePair("uid", uid));
			return ApiCaller.getUserInfo(netParams);
					
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the views can be updated here; a null result leaves them
			// as they were.
			super.onPostExecute(result);
			isLoadUserInfo = false;
		
			if(result != null)
			{
				
				parseJsonData(result);
				setDataToView();
			}
		}
	}
	/**
	 * 返回json个人资料数据
	 * @param jsonStr
	 */
	private void parseJsonData(String jsonStr)
	{
		try {
			JSONObject object = new JSONObject(jsonStr);
			// optString gives "" for a missing key, so the comparison cannot fail on null; any
			// status other than "200" leaves mData untouched.
			String status = object.optString("status");
			if(status.equals("200"))
			{
				JSONObject dynamicObject = object.optJSONObject("moving");			
			
				if(dynamicObject != null)
				{
					//动态 交易需求
					String dynamicNum = dynamicObject.optString("demand_count");
					mData.put("dynamicNum", dynamicNum);
						
				}
				
				//获取公司名
				JSONArray linkArr = object.optJSONArray("linksubject");
				// "hasStore" is set only for a non-empty array; each element overwrites the
				// companyName field, so the last element's name remains. getJSONObject throws on a
				// non-object element, which ends the whole parse in the catch below.
				if(linkArr != null && linkArr.length() > 0)
				{
					mData.put("hasStore", true);
					for(int i = 0; i < linkArr.length(); i++)
					{
						JSONObject linkObject = linkArr.getJSONObject(i);
						if(linkObject != null)
						{	
							String name = linkObject.optString("name");
							companyName = name;
						}
					}
				}
				
				//获取用户个人数据
				JSONObject userinfoObject = object.optJSONObject("userinfo");
				if(userinfoObject != null)
				{
					//获取用户名
					String userName = userinfoObject.optString("username");
					mData.put("personalName", userName);
					//真实姓名
					String realName = userinfoObject.optString("realname");
					mData.put("personalRealName", realName);
					//头像地址
					String avatarPath = userinfoObject.optString("icon");
					mData.put("personalAvatarPath", avatarPath);
					//关注数量
					String watchNum = userinfoObject.optString("follow");
					mData.put("personalWatchNum", watchNum);
					//获取签名
					String signature = userinfoObject.optString("signature");
					mData.put("signature", signature);
					//获取粉丝数量
					String fansNum = userinfoObject.optString("fans");
					mData.put("personalFansNum", fansNum);
					//赞数量
					String zanNum = userinfoObject.optString("likes_num");
					mData.put("personalZanNum", zanNum);
					//赞状态
					String zanFlag = userinfoObject.optString("likes_flag");
					mData.put("personalZanFlag", zanFlag);
					//地址
					String address = userinfoObject.optString("address");
					mData.put("personalAddress", address);
					//产品名
					String productName = userinfoObject.optString("cat_name");
					mData.put("personalProductName", productName);
					//所属行业
					String sellerType = userinfoObject.optString("str_c_type");
					mData.put("personalSellerType", sellerType);
					
					//行业ID
					String sellerTypeId = userinfoObject.optString("c_type");
					mData.put("sellerTypeId", sellerTypeId);
					
					//身份等级
					String grade = userinfoObject.optString("grade");
					mData.put("grade", grade);
					//取公司名
					String companyName = userinfoObject.optString("company_name");
					mData.put("companyName", companyName);
					//所属品牌
					JSONArray brandsArr = userinfoObject.optJSONArray("brands");
					// Names are joined with a trailing space each, e.g. brands "A" and "B" give "A
					// B "; no brands give "".
					StringBuilder sbBrand= new StringBuilder();
					if(brandsArr != null && brandsArr.length() > 0)
					{
						for(int j=0; j < brandsArr.length(); j++)
						{
							JSONObject brandsObj = brandsArr.optJSONObject(j);
							if(brandsObj != null)
							{
								String brandName = brandsObj.optString("name");
								sbBrand.append(brandName).append(" ");
							}
						}
					}
					mData.put("personalBrandsName", sbBrand.toString());
					
				}
			}
		} catch (JSONException e) {
			// Keys already put before the exception stay in mData, and setDataToView still runs on
			// them.
			e.printStackTrace();
		}

	}
	/**
	 * 将数据显示到view中
	 */
	public void setDataToView()
	{
		//公司名
		
		if(mData.containsKey("companyName"))
		{
					// A null or empty value keeps the earlier text; the company name is shown
					// untrimmed, while signature and address are trimmed.
					String cpName = (String) mData.get("companyName");
			
			if(cpName != null && !"".equals(cpName))
					tv_companyName.setText(cpName);
		}
		
		//签名
		if(mData.containsKey("signature"))
		{
					String s = (String) mData.get("signature");
			
			if(s != null && !"".equals(s))
				tv_signature.setText(s.trim());
		}
		
		//地址
		if(mData.containsKey("personalAddress"))
		{
					String addr = (String) mData.get("personalAddress");
			
			if(addr != null && !"".equals(addr))
				tv_address.setText(addr.trim());
		}
	}
	
	
}
