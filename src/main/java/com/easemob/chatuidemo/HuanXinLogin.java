/*
 * Logs a user into the Easemob chat server and then loads that user's contacts. chatLogin hashes
 * the password with MyMD5 and sends that hash to the server. On success it stores the name and
 * hash in PccnApp and starts GetFriendListTask, which fetches groups and the friend list in the
 * background and hands the list to initData on the UI thread. initData gives each contact an index
 * header through setUserHearder, adds two fixed entries, publishes the map to PccnApp.valueZ and
 * saves it through UserDao. save runs the same fetch-and-store on the calling thread.
 */
package com.easemob.chatuidemo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.network.ApiCaller;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.HuanXinUser;
import com.easemob.chatuidemo.utils.MyMD5;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录环信的具体类
 */

public class HuanXinLogin {

	private static final String TAG = "HuanXinLogin";
	private Context context;
	private EMChatManager chatManager;
	
	public HuanXinLogin(Context context) {
		super();
		this.context = context;
		chatManager = EMChatManager.getInstance();
	}
	
	public void chatLogin(final String name,String password){
		// Only the MD5 form of the password reaches the server, and that same hashed value is what
		// gets stored after success.
		final String imPassword = MyMD5.MD5(password);
		
		// With an empty name no login is attempted, so no callback, contact load or broadcast
		// follows.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(imPassword)) {
			chatManager.login(name, imPassword, new EMCallBack() {
				
				@Override
				public void onSuccess() {
					
					Log.i(TAG, "登录环信的服务器=========成功==========");
					//登录成功,保存用户与密码
					PccnApp.getInstance().setUsername(name);
					PccnApp.getInstance().setPassword(imPassword);
					
					//下载该用户的联系人
					new GetFriendListTask().execute(name);
				}
				
				@Override
				public void onProgress(int arg0, String arg1) {
					
				}
				
				@Override
				public void onError(int arg0, String msg) {
					// The capital-letters case is told apart only by the message text; both
					// branches just log, and no broadcast is sent on failure.
					if (msg.indexOf("not support the capital letters")!=-1) {
						Log.i(TAG, "HuanXinLogin:用户名不支持大写字母");
					}else {
						Log.i(TAG, "HuanXinLogin:登录失败:"+msg);
					}
				}
			});
			
		}
	}
	
	/**
	 * Contacts are keyed by username, so a later contact with the same username replaces an
	 * earlier one. The two fixed entries added below replace any fetched contact named
	 * item_new_friends or item_groups.
	 */
	public void initData(List<HuanXinUser> l){
		
		//拿到联系人数据
		Map<String, HuanXinUser> users = new HashMap<String, HuanXinUser>();
		for (int i = 0; i < l.size(); i++) {
			setUserHearder(l.get(i).getUsername(), l.get(i));
			users.put(l.get(i).getUsername(), l.get(i));
			Log.i(TAG, "HuanXin:fid" + l.get(i).getFid());

		}
		
		HuanXinUser newFriends = new HuanXinUser();
		newFriends.setUsername("item_new_friends");
		newFriends.setNick("申请与通知");
		newFriends.setHeader("");
		users.put("item_new_friends", newFriends);
		// 添加"群聊"
		HuanXinUser groupUser = new HuanXinUser();
		groupUser.setUsername("item_groups");
		groupUser.setNick("群聊");
		groupUser.setHeader("");
		users.put("item_groups", groupUser);
		PccnApp.getInstance().valueZ = users;
		
		// 把用户数据存进本地数据库
		new UserDao(context)
			.saveContactList(new ArrayList<HuanXinUser>(users.values()));
	}
	
	
	/**
	 * Runs the friend and group server calls on the calling thread. Any exception is printed, and
	 * the closing log line still runs.
	 */
	public void save(String userid){
		Log.i("xxxx", "HuanXin  save():=====================================");
		 try {
			 initData(ApiCaller.getFriends(userid));
			 
			 EMGroupManager.getInstance().getGroupsFromServer();
			 
			} catch (Exception e) {
				e.printStackTrace();
			}
		 Log.i(TAG, "HuanXinLogin: 获取到通信录资料");
	}
	
	/**
	 * The header comes from the nick, or from the username when the nick is empty, and that name
	 * needs at least one character. A leading digit gives #, so 9lives becomes #. Otherwise the
	 * first letter of the pinyin of the first character is uppercased, and anything outside a to z
	 * after lowercasing falls back to #.
	 */
	protected void setUserHearder(String username, HuanXinUser user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		// The new-friends entry keeps an empty header, matching the fixed entries set in initData.
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target
							.substring(0, 1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}
	
	/**
	 * Fetches the groups and the friend list off the UI thread, then applies the friends on the UI thread.
	 */
	class GetFriendListTask extends AsyncTask<String, Object, List<HuanXinUser>> {

		@Override
		protected List<HuanXinUser> doInBackground(String... params) {
			// A failure fetching groups is only printed; the friend list is still fetched and
			// returned.
			try {
				EMGroupManager.getInstance().getGroupsFromServer();
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			return ApiCaller.getFriends(params[0]);
		}
		
		@Override
		protected void onPostExecute(List<HuanXinUser> result) {
			super.onPostExecute(result);
			initData(result);
			//发广播,登录成功
			Intent intent = new Intent();
			intent.setAction("huanxin.login.success");
			context.sendOrderedBroadcast(intent, null);
		}

	}
}
