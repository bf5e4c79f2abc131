/*
 * Shows another user's profile page, loaded by the uid passed in the intent extras.
 * LoadUserInfoTask fetches the profile in the background, parses the JSON into infoMap, and then
 * fills the header, the linked-store card and the activity thumbnails from that map. Buttons drive
 * follow or unfollow (FollowTask), like (a worker thread whose result reaches the Handler as
 * message 1), chat, share and calling. Calling shows a number picker and registers
 * CallStateReceiver before dialing. When the phone goes idle, the receiver checks the newest
 * call-log entry after a delay and may report the call for the linked store through
 * ReportCallTask. The load task writes the shared fields (uid-derived data, phoneNumbers,
 * linkStoreSid, followFlag, zanFlag) and the click handlers read them, so several actions first
 * check a loading flag or uid.
 */
package cn.norvovik.pccn.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.LogUtil;
import cn.norvovik.pccn.image.ImageLoader;

import com.easemob.chatuidemo.activity.ChatActivity;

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
 * Single activity that acts as its own click listener: every view registered in onCreate and both
 * dialog buttons route through onClick by view id.
 */
public class DispatchInfoActivity extends PccnBaseActivity {
	
	private Button talkBtn;
	private Button callBtn;
	private Button backBtn;
	private Button otherBtn;
	
	//用户信息
	private ImageView avatarIv;
	private TextView nameTv;
	private TextView zanTv;
	private TextView watchTv;
	private TextView fansTv;
	private TextView productTv;
	private TextView professTv;
	private LinearLayout sellerTypeContainer; //经销商类型容器
	private TextView companyNameTv;
	private TextView dutyTv;
	private TextView addressTv;
	private Button watchBtn;
	private TextView cityTv;
	private TextView signTv;
	
	//店面信息
	private RelativeLayout storeInfoLayout;
	private ImageView storeImageView;
	private ImageView storeVerifiedIv;
	private TextView storeNameTv;
	private TextView storeLiulanTv;
	private TextView storeCommentTv;
	private TextView storeDistanceTv;
	private TextView storeProductTv;
	
	//动态信息
	private LinearLayout dynamicLayout;
	private TextView dynamicNumTv;
	private LinearLayout dynamicImgContainer;
	/**
	 * Sid and name of the linked store; the parse loop overwrites them for each linksubject entry,
	 * so the last entry wins.
	 */
	private String storeSid;
	private String storeName;
	
	private LoadUserInfoTask userTask;
	/**
	 * True from the start of the profile request until onPostExecute; the chat button refuses to
	 * open while it is set.
	 */
	private boolean loadingUser;
	/**
	 * Stays null until the profile has been rendered; the share button does nothing while it is
	 * null.
	 */
	private StringBuilder shareText;
	/**
	 * Copied from storeSid only when a non-empty linked store was parsed; ReportCallTask sends no
	 * request while it is null.
	 */
	private String linkStoreSid; //关联的店面id
	
	private LinearLayout mobileNumberLayout;
	/**
	 * Built once on the first call-button press and then reused; cancel only hides it, so its rows
	 * and selection persist.
	 */
	AlertDialog callDialog;
	
	private TextView callTv;
	private TextView cancelTv;
	/**
	 * The check mark of the currently chosen number row, hidden again when another row is picked,
	 * so at most one mark shows.
	 */
	View selectedCheckView;
	private FollowTask followTask;
	/**
	 * Guards against overlapping follow requests; set before the task starts and cleared in
	 * FollowTask.onPostExecute.
	 */
	private boolean following;
	/**
	 * Guards the like request the same way, but it is cleared on the worker thread once the
	 * request returns.
	 */
	boolean loadingPersonal;
	
	String uid;
	private String myUid;
	private ImageLoader imageLoader;
	/**
	 * Raw "mobile" value from the profile, which may hold several numbers separated by commas;
	 * showCallDialog splits it.
	 */
	private String phoneNumbers;
	/**
	 * Number picked in the call dialog; it stays null until a row is tapped, and the call button
	 * refuses to dial while it is null.
	 */
	String selectedPhone;
	private CallStateReceiver callStateReceiver;
	/**
	 * Whether the current user has liked this profile; it picks the red or gray heart and is
	 * flipped on each successful like response.
	 */
	private boolean zanFlag;
	private boolean caiFlag;
	/**
	 * Both hearts get their bounds in onCreate because setCompoundDrawables draws nothing for a
	 * drawable without bounds.
	 */
	private Drawable heartRedDrawable;
	private Drawable heartGrayDrawable;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Messages are dispatched by what. 1 carries a like response under laudActionKey, 2
		// carries a response under stepActionKey, and 3 unregisters the call receiver. A null
		// response is ignored.
		public void handleMessage(Message msg) {
			String response = null;
			switch (msg.what) {
				case 1: {
					response = msg.getData().getString(laudActionKey);
					if (response != null) {
						Log.i("DispatchInfoActivity", response);
						try {
							JSONObject jsonObj = new JSONObject(response);
							String status = jsonObj.optString("status");
							String num = jsonObj.optString("lianxiren_likes_num");
							String errorMsg = jsonObj.optString("error_msg");
							
							// Only a "200" status flips the flag; the count is replaced only when
							// the reply carries a non-blank number.
							if (status.equals("200")) {
								zanFlag = !zanFlag;
								
								if (num != null && !num.trim().equals("")) {
									zanTv.setText(num);
								}
							}
							// The heart is redrawn from zanFlag whatever the status, so on a
							// failed request it simply re-applies the current icon.
							if (zanFlag) {	
								zanTv.setCompoundDrawables(heartRedDrawable, null, null, null);
							} else {
								zanTv.setCompoundDrawables(heartGrayDrawable, null, null, null);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				case 2:{
					response = msg.getData().getString(stepActionKey);
					if (response != null) {
						Log.i("DispatchInfoActivity", response);
						try {
							JSONObject jsonObj = new JSONObject(response);
							String status = jsonObj.optString("status");
							String num = jsonObj.optString("num");
							String errorMsg = jsonObj.optString("msg");
							String flagStep = jsonObj.optString("flag_step");
							// A successful response only toggles caiFlag; no view changes here.
							if (status.equals("200")) {
								caiFlag = !caiFlag;
								if (num != null && !num.trim().equals("")) {
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				case 3:{
					// The receiver queues this message, so unregistering happens after its
					// onReceive returns; later idle broadcasts are not received.
					if (callStateReceiver != null) {
						unregisterReceiver(callStateReceiver);
						callStateReceiver = null;
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Builds a 16dp square icon with a 5dp left margin. The drawable is found by resource name at
	 * runtime, e.g. "sale" resolves to the id of R.drawable.sale; callers only pass names from
	 * addSellerTypeIcons' map.
	 */
	private ImageView createSellerTypeIcon(String iconName) {
		Log.i("DispatchInfoActivity", "drawable name = " + iconName);
		int h = DensityUtil2.dip2px(this, 16);
		LayoutParams layoutParams = new LayoutParams(h, h);
		layoutParams.leftMargin = DensityUtil2.dip2px(this, 5);
		int resId = getResources().getIdentifier(iconName, "drawable", getPackageName());
		Drawable drawable = getResources().getDrawable(resId);
		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(drawable);
		imageView.setLayoutParams(layoutParams);
		return imageView;
	}
	
	/**
	 * Builds the number picker once. Each row stores its number in its content description, and
	 * the click handler reads it back into selectedPhone. The call and cancel labels route to
	 * onClick.
	 */
	private void showCallDialog() {
		callDialog = new AlertDialog.Builder(this).create();
		View callView = LayoutInflater.from(this).inflate(R.layout.dialog_phone, null);
		mobileNumberLayout = (LinearLayout) callView.findViewById(R.id.dialog_mobile_number_ll);
		callTv = (TextView) callView.findViewById(R.id.dialog_phone_call_tv);
		cancelTv = (TextView) callView.findViewById(R.id.dialog_phone_cancel_tv);
		
		List<String> phoneList = new ArrayList<String>();
		// A null or empty phoneNumbers leaves the list empty, giving a dialog with no rows; split
		// on commas turns "a,b" into two rows in that order.
		if (phoneNumbers != null && !phoneNumbers.equals("")) {
			String[] phoneStr = phoneNumbers.split(",");
			for (int i = 0; i < phoneStr.length; i++) {
				phoneList.add(phoneStr[i]);
			}
		}
		
		for (String phoneNum : phoneList) {
			View phoneItemView = LayoutInflater.from(this).inflate(R.layout.dialog_call_item, null);
			TextView phoneTv = (TextView) phoneItemView.findViewById(R.id.dialog_call_phone);
			phoneTv.setText(phoneNum);
			phoneItemView.setContentDescription(phoneNum);
			phoneItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPhone = v.getContentDescription().toString();
					Log.i("DispatchInfoActivity", "selectCallNum = " + selectedPhone);
					// Keeps single selection: the previous row's mark is hidden before this row's
					// mark is shown and remembered.
					TextView checkedTv = (TextView) v.findViewById(R.id.dialog_call_checked);
					if (selectedCheckView != null) {
						selectedCheckView.setVisibility(View.INVISIBLE);
					}
					checkedTv.setVisibility(View.VISIBLE);
					selectedCheckView = checkedTv;
				}
			});
			mobileNumberLayout.addView(phoneItemView);
		}
		
		
		// setContentView comes after show() so the custom layout replaces the default AlertDialog
		// content installed when the dialog is first shown.
		callDialog.show();
		callDialog.setContentView(callView);
		
		callTv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);
	}
	
	/**
	 * Turns seller type codes into icons through the fixed code-to-drawable-name map. "5851,10276"
	 * adds two icons in that order, and codes missing from the map add nothing. A value without a
	 * comma is looked up whole.
	 */
	private void addSellerTypeIcons(String sellerTypes, LinearLayout iconContainer) {
		Log.i("DispatchInfoActivity", "sellertype = " + sellerTypes);
		Map<String, String> sellerTypeMap = new HashMap<String, String>();
		sellerTypeMap.put("5851", "changjia");
		sellerTypeMap.put("5852", "zhongdaili");
		sellerTypeMap.put("5854", "sale");
		sellerTypeMap.put("5855", "lingshou");
		sellerTypeMap.put("5856", "fix_mann");
		sellerTypeMap.put("5857", "official_fix");
		sellerTypeMap.put("10276", "ershou");
		if (sellerTypes.contains(",")) {
			String[] sts = sellerTypes.split(",");
			for (int i = 0; i < sts.length; i++) {
				if (sellerTypeMap.containsKey(sts[i])) {
					ImageView stiv = createSellerTypeIcon(sellerTypeMap.get(sts[i]));
					iconContainer.addView(stiv);
				}
			}
		} else {
			if (sellerTypeMap.containsKey(sellerTypes)) {
				ImageView stiv = createSellerTypeIcon(sellerTypeMap.get(sellerTypes));
				iconContainer.addView(stiv);
			}
		}
	} 
	
	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first; the ids below are handled here.
		super.onClick(v);
		switch (v.getId()) {
	        case R.id.toolbar_back_btn: {
		        finish();
		        break;
	        }
	        case R.id.dialog_phone_call_tv:{
	        	// Dialing needs a chosen number; the toast asks the user to pick one and the
	        	// dialog stays open.
	        	if (selectedPhone == null) {
	        		ToastUtil.showToast(this, "请选择一个号码");
	        		break;
	        	} 
	        	// Any earlier receiver is unregistered before a fresh one replaces it, so only one
	        	// is ever registered. Registering before startActivity lets the state changes of
	        	// this call reach it.
	        	if (callStateReceiver != null) {
	        		unregisterReceiver(callStateReceiver);
	        	}
	        	callStateReceiver = new CallStateReceiver();
	        	IntentFilter intentFilter= new IntentFilter();
	    		intentFilter.addAction(Intent.ACTION_CALL);
	    		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
	    		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
	    		registerReceiver(callStateReceiver, intentFilter);
	    		
	        	Intent intent = new Intent();
	    		intent.setAction(Intent.ACTION_CALL);
	    		intent.setData(Uri.parse("tel:" + selectedPhone));
	    		startActivity(intent);
	    		
	        	Log.i("DispatchInfoActivity", "select call number = " + selectedPhone);
	        	
	        	break;
	        }   
	        // Hides rather than dismisses, so the same dialog and selection come back on the next
	        // call-button press.
	        case R.id.dialog_phone_cancel_tv: {
	        	if (callDialog != null) {
	        		callDialog.hide();
	        	}
	        	break;
	        }
	        case R.id.toolbar_other_btn: {
	        	// Share waits for the profile: shareText is built only after rendering.
	        	if (shareText == null) {
	        		break;
	        	}
	        	// Share fields are set only when the dialog is first created, so later presses
	        	// reuse the text captured then. The title is the display name plus a space, or a
	        	// single space when the name is null.
	        	if (shareDialog == null) {
	        		String title = userDisplayName == null ? " " : userDisplayName + " ";
	        		String titleUrl = "http://m.shop.example/#/person?uid=" + uid;
	        		String text = shareText.toString();
	        		String wechatUrl = "http://m.shop.example/#/person?uid=" + uid;
	        		String imageurl = avatarUrl;
	        		String textmsg = text + titleUrl;
	        		
	        		setShareTitle(title);
	        		setShareTitleUrl(titleUrl);
	        		setShareText(text);
	        		setShareWechatUrl(wechatUrl);
	        		setShareImageUrl(imageurl);
	        		setShareTextMsg(textmsg);
	        		
	        		createShareDialog();
	        	} else {
	        		shareDialog.show();
	        	}
		        break;
	        }
	        case R.id.dispatch_talk_btn: {
	       	 	// Checks run in order: still loading, no uid, own uid (chatting with yourself is
	       	 	// refused), then empty uid. Only a non-empty foreign uid opens the chat with the
	       	 	// avatar and display name.
	       	 	if (loadingUser) {
	       	 		ToastUtil.showToast(this, "正在加载用户数据");
	       	 		break;
	       	 	}  
	       	 	if (uid == null) {
	       	 		ToastUtil.showToast(this, "加载的数据错误");
	       	 		break;
	       	 	}
	       	 	if (uid.equals(PccnApp.getInstance().appPrefs.userId)) {
	       	 		Toast.makeText(DispatchInfoActivity.this, "不能和自己聊天", Toast.LENGTH_SHORT).show();
	       	 		break;
	       	 	}
	       	 	if (uid != null && uid.equals("")) {
	       	 		Toast.makeText(DispatchInfoActivity.this, "没有用户id不能聊天", Toast.LENGTH_SHORT).show();
	       	 	}
	       	 	else{
	       	 		Intent intent = new Intent(this, ChatActivity.class);
		       	 	intent.putExtra("userId", uid);
		       	 	intent.putExtra("url", avatarUrl);
		       	 	intent.putExtra("nick", userDisplayName);
		       	 	startActivity(intent);
	       	 	}
	       	 	break;
	        }
	        case R.id.dispatch_call_btn: {
	       	 	// Without any number the dialog is never built; otherwise it is created on the
	       	 	// first press and shown on every press.
	       	 	if (phoneNumbers == null || phoneNumbers.trim().equals("")) {
	       	 		Toast.makeText(DispatchInfoActivity.this, "没有设置电话号码", Toast.LENGTH_LONG).show();
	       	 		break;
	       	 	}
	       	 	if (callDialog == null) {
	       	 		showCallDialog();
	       	 	}
	       	 	callDialog.show();
	       	 	break;
	        }
	       
	        case R.id.dispatch_personal_zan_tv: {
	       	 	if (uid == null) {
	       	 		ToastUtil.showToast(this, "正在加载个人数据，请稍等");
	       	 		break;
	       	 	}
	       	 	// The flag is set on the main thread before the thread starts, so a quick second
	       	 	// tap cannot start another request.
	       	 	if (!loadingPersonal) {
	       	 		loadingPersonal = true;
	       	 		new Thread(new Runnable(){
	       	 			@Override
	       	 			public void run() {
	       				 	loadingPersonal = true;
	       				 	String requestId = PccnApp.getInstance().appPrefs.userId;
	       					String likeContact = ApiCaller.likeContact(requestId, uid);
	       					loadingPersonal = false;
	       					// The response goes back to the main thread as message 1, because
	       					// views may only be touched there.
	       					Message msg = handler.obtainMessage();
	       					msg.what = 1;
	       					msg.getData().putString(laudActionKey, likeContact);
	       					handler.sendMessage(msg);
	       	 			}
	       	 		}).start();
	       	 	}
	       	 	break;
	        }
	       
	        case R.id.dispatch_personal_watch_btn: {
	       	 	// Follow needs a loaded uid and no request in flight; FollowTask decides between
	       	 	// follow and unfollow from followFlag.
	       	 	if (uid != null && !following) {
	       	 		following = true;
	       	 		followTask = new FollowTask();
	       	 		followTask.execute();
	       	 	}
	       	 	break;
	        }
	        case R.id.dispatch_store_info_rl: {
	        	// Opens the store screen with the last parsed linked store's sid and name;
	        	// CLEAR_TOP removes any activities above an existing instance of that screen.
	        	Intent intent = new Intent();
	        	intent.setClass(DispatchInfoActivity.this, StoreDetailActivity5.class);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	intent.putExtra("sid", storeSid);
	        	intent.putExtra("companyName", storeName);
	        	startActivity(intent);
	        	break;
	        }
	        case R.id.dispatch_dynamic_ll: {
	        	// Passes uid, avatar and display name as extras for the user's history screen.
	        	Intent intent = new Intent(this, HistoryNeedActivity.class);
	        	intent.putExtra("uid", uid);
	        	intent.putExtra("userIconPath", avatarUrl);
	        	intent.putExtra("userName", userDisplayName);
	        	startActivity(intent);
	        	break;
	        }
	        default: {
	        }
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dispatch_info);
		// The image loader and the own user id are fetched before anything else that depends on
		// them.
		imageLoader = ImageLoader.getInstance(this);
		myUid = PccnApp.getInstance().appPrefs.userId;
		
		Bundle dispatchBundle = getIntent().getExtras();
		// uid must be read before the load task starts, because doInBackground sends it as the
		// only request parameter.
		if (dispatchBundle != null && dispatchBundle.containsKey("uid")) {
			uid = dispatchBundle.getString("uid");
		}
		heartRedDrawable = getResources().getDrawable(R.drawable.heart_small_red);
		// Both sides use the intrinsic height, giving a square heart whose size matches the
		// drawable's height.
		heartRedDrawable.setBounds(0, 0, heartRedDrawable.getIntrinsicHeight(), heartRedDrawable.getIntrinsicHeight());
		heartGrayDrawable = getResources().getDrawable(R.drawable.heart_small_gray);
		heartGrayDrawable.setBounds(0, 0, heartGrayDrawable.getIntrinsicHeight(), heartGrayDrawable.getIntrinsicHeight());
		
		talkBtn = (Button) findViewById(R.id.dispatch_talk_btn);
		callBtn = (Button) findViewById(R.id.dispatch_call_btn);
		
		backBtn = (Button) findViewById(R.id.toolbar_back_btn);
		otherBtn = (Button) findViewById(R.id.toolbar_other_btn);
		
		// The share icon keeps its intrinsic size and is drawn to the left of the toolbar button's
		// text.
		Drawable drawable = getResources().getDrawable(R.drawable.share_big);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		otherBtn.setCompoundDrawables(drawable, null, null, null);
		
		avatarIv = (ImageView) findViewById(R.id.dispatch_personal_avatar_iv);
		nameTv = (TextView) findViewById(R.id.dispatch_personal_name_tv);
		zanTv = (TextView) findViewById(R.id.dispatch_personal_zan_tv);
		watchTv = (TextView) findViewById(R.id.dispatch_personal_watch_tv);
		fansTv = (TextView) findViewById(R.id.dispatch_personal_fans_tv);
		productTv = (TextView) findViewById(R.id.dispatch_personal_product_tv);
		professTv = (TextView) findViewById(R.id.dispatch_personal_profess_tv);
		sellerTypeContainer = (LinearLayout) findViewById(R.id.dispatch_personal_sellertype_container);
		companyNameTv = (TextView) findViewById(R.id.dispatch_personal_companyname_tv);
		dutyTv = (TextView) findViewById(R.id.dispatch_personal_duty_tv);
		addressTv = (TextView) findViewById(R.id.dispatch_personal_addr_tv);
		watchBtn = (Button) findViewById(R.id.dispatch_personal_watch_btn);
		cityTv = (TextView) findViewById(R.id.dispatch_personal_city_tv);
		signTv = (TextView) findViewById(R.id.dispatch_personal_sign_tv);
		
		storeInfoLayout = (RelativeLayout) findViewById(R.id.dispatch_store_info_rl);
		storeVerifiedIv = (ImageView) findViewById(R.id.dispatch_store_verified_iv);
		storeImageView = (ImageView) findViewById(R.id.dispatch_store_img_iv);
		storeNameTv = (TextView) findViewById(R.id.dispatch_store_name_tv);
		storeLiulanTv = (TextView) findViewById(R.id.dispatch_store_liulan_tv);
		storeCommentTv = (TextView) findViewById(R.id.dispatch_store_comment_tv);
		storeDistanceTv = (TextView) findViewById(R.id.dispatch_store_distance_tv);
		storeProductTv = (TextView) findViewById(R.id.dispatch_store_product_tv);
		
		dynamicLayout = (LinearLayout) findViewById(R.id.dispatch_dynamic_ll);
		dynamicNumTv = (TextView) findViewById(R.id.dispatch_dynamic_num_tv);
		dynamicImgContainer = (LinearLayout) findViewById(R.id.dispatch_dynamic_img_container_ll);
		
		
		talkBtn.setOnClickListener(this);
		callBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		otherBtn.setOnClickListener(this);
		watchBtn.setOnClickListener(this);
		storeInfoLayout.setOnClickListener(this);
		dynamicLayout.setOnClickListener(this);
		zanTv.setOnClickListener(this);
		
		// The profile request starts last, after every view it fills has been looked up.
		userTask = new LoadUserInfoTask();
		userTask.execute();	
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any running tasks and unregisters the call receiver, so no task or receiver
		// keeps working for a destroyed activity.
		if (userTask != null) {
			userTask.cancel(true);
			userTask = null;
		}
		if (followTask != null) {
			followTask.cancel(true);
			followTask = null;
		}
		if (callStateReceiver != null) {
			unregisterReceiver(callStateReceiver);
			callStateReceiver = null;
		}
	}

	
	/**
	 * Reacts only to phone state changes, and among those only to the idle state after a call
	 * ends.
	 */
	public final class CallStateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("hg", "PhoneCallListener is registe...");
			if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {   
    	        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	        // The state is read from TelephonyManager at delivery time, not from the intent
    	        // extras.
    	        switch (tm.getCallState()) {
    	            case TelephonyManager.CALL_STATE_RINGING:
    	            break;   
    	            case TelephonyManager.CALL_STATE_OFFHOOK:
    	            break;   
    	            case TelephonyManager.CALL_STATE_IDLE:
    	            	   	//用户结束了通话
    	            	LogUtil.log("电话状态……IDLE");
    	            	// The check runs 10 seconds after idle, then on a worker thread that
    	            	// sleeps 2 more seconds, so the call log is read about 12 seconds after
    	            	// the call ends.
    	            	handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								new Thread(new Runnable() {
									@Override
									public void run() {
										// selectedPhone is read inside the worker thread, so it is
										// the number chosen at check time.
										String phoneNO = selectedPhone; 
										try {
											Thread.sleep(2000); //需要休眠几秒钟
										} catch (InterruptedException e) {
											e.printStackTrace();
										} 
										// Sorted by date descending, so moveToFirst lands on the
										// most recent call-log entry.
										Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, 
														new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.DATE },
														null, null, CallLog.Calls.DATE + " DESC"); 
										if(cursor.moveToFirst()) {
											int calledType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));	// 通话类型：主叫或被叫
											long talkTime = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));	// 本次通话的时间长度
											String phoneNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));	//此次通话的电话号码
											
											// A report needs an outgoing entry whose number
											// matches the dialed string exactly and whose duration
											// is above zero. A differently formatted number counts
											// as a mismatch, and an unanswered call (duration 0)
											// is only logged.
											if (calledType == CallLog.Calls.OUTGOING_TYPE) {
												if (phoneNumber.equals(phoneNO)) {
													if (talkTime > 0) {	//通话时长大于0
														Log.i("hg", "通话时长：" + talkTime);
														// The AsyncTask is started from the main thread by
														// posting through the handler, not from this worker
														// thread.
														handler.post(new Runnable() {
															@Override
															public void run() {
																new ReportCallTask().execute();
															}
														});
													} else {
														Log.i("hg", "电话未接通");
													}
												} else {
													Log.i("hg", "通讯录第一条记录不是" + phoneNumber + "这个号码");
												}
											}
											Log.i("hg", "number:" + phoneNumber);
										}
										cursor.close();
									}
								}).start();
							}
						}, 10 * 1000);
    	            	// Sent right after scheduling the check, so the receiver is removed on the
    	            	// first idle state; the delayed check still runs.
    	            	handler.sendEmptyMessage(3);
    	            break;   
    	        }
    	    } 
		}
	}
	
	/**
	 * 报告拨打了电话
	 */
	public final class ReportCallTask extends AsyncTask<String, Object, String> {
		/**
		 * With no linked store this returns null without a request, and onPostExecute logs a
		 * failure.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			if (linkStoreSid != null) {
				return ApiCaller.addCallCount(linkStoreSid);
			} 
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("DispatchInfoActivity", "操作成功！：");
			} else {
				Log.i("DispatchInfoActivity", "网络请求操作失败！");
			}
		}
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * The background step fetches the profile for uid. onPostExecute parses the reply into infoMap
	 * and then renders from the map. Rendering is outside the try, so after a JSON error it uses
	 * whatever was stored before the error, with defaults for the rest.
	 */
	private final class LoadUserInfoTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... arg0) {
			loadingUser = true;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", uid));
			Log.i("DispatchInfoActivity", "uid = " + uid);
			return ApiCaller.getUserInfoByParams(params);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadingUser = false;
			if (result != null) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String status = jsonObj.optString("status");
					// Any other status leaves infoMap empty: counts show "0", texts stay empty,
					// and shareText becomes an empty builder.
					if (status.equals("200")) {
						JSONObject moveObj = jsonObj.optJSONObject("moving");
						if (moveObj != null) {
							String dynamicNum = moveObj.optString("demand_count");
							infoMap.put("dynamicNum", dynamicNum);
							JSONArray pictureArray = moveObj.optJSONArray("pictures");
							if (pictureArray != null && pictureArray.length() > 0) {
								List<String> dynamicImgList = new ArrayList<String>();
								for (int i = 0; i < pictureArray.length(); i++) {
									dynamicImgList.add(pictureArray.optString(i));
								}
								infoMap.put("dynamicImgList", dynamicImgList);
							}
						}
						JSONArray linksubjectArray = jsonObj.optJSONArray("linksubject");
						if (linksubjectArray != null && linksubjectArray.length() > 0) {
							Map<String, String> linkStoreMap = new HashMap<String, String>();
							// Every entry writes into one map and overwrites the same keys and
							// storeSid, so only the last linked store is shown.
							for (int i = 0; i < linksubjectArray.length(); i++) {
								JSONObject linkObj = linksubjectArray.getJSONObject(i);
								if (linkObj != null) {
									storeSid = linkObj.optString("sid");
									storeName = linkObj.optString("name");
									linkStoreMap.put("storeCompanyName", storeName);
									linkStoreMap.put("storeLiuLanNum", linkObj.optString("pageviews"));
									linkStoreMap.put("storeCommentNum", linkObj.optString("reviews"));
									linkStoreMap.put("storeDistance", linkObj.optString("juli"));
									linkStoreMap.put("storeSellerType", linkObj.optString("str_c_type"));
									linkStoreMap.put("storeProduct", linkObj.optString("cat_name"));
									linkStoreMap.put("storeAvatar", linkObj.optString("thumb"));
									linkStoreMap.put("isVerified", linkObj.optString("c_is_verified")); //认证
									JSONArray sBrandsArray = linkObj.optJSONArray("brands");
									// Brand names are joined with a trailing space each, e.g.
									// names A and B give "A B ".
									StringBuilder sb = new StringBuilder();
									if (sBrandsArray != null && sBrandsArray.length() > 0) {
										for (int j = 0; j < sBrandsArray.length(); j++) {
											JSONObject sBrandObj = sBrandsArray.optJSONObject(j);
											if (sBrandObj != null) {
												sb.append(sBrandObj.optString("name")).append(" ");
											}
										}
									}
									linkStoreMap.put("storeBrandsName", sb.toString());
								}
							}
							infoMap.put("linkStore", linkStoreMap);
						}
						JSONObject userinfoObj = jsonObj.optJSONObject("userinfo");
						if (userinfoObj != null) {
							String personalName = userinfoObj.optString("username");
							infoMap.put("personalName", personalName);
							String personalRealName = userinfoObj.optString("realname");
							infoMap.put("personalRealName", personalRealName);
							String personalAvatarPath = userinfoObj.optString("icon");
							infoMap.put("personalAvatarPath", personalAvatarPath);
							String personalWatchNum = userinfoObj.optString("follow");
							infoMap.put("personalWatchNum", personalWatchNum);
							String personalFansNum = userinfoObj.optString("fans");
							infoMap.put("personalFansNum", personalFansNum);
							String personalCaiNum = userinfoObj.optString("step_num");
							infoMap.put("personalCaiNum", personalCaiNum);
							String personalZanNum = userinfoObj.optString("likes_num");
							infoMap.put("personalZanNum", personalZanNum);
							String personalCaiFlag = userinfoObj.optString("likes_step");
							infoMap.put("personalCaiFlag", personalCaiFlag);
							String personalZanFlag = userinfoObj.optString("likes_flag");
							infoMap.put("personalZanFlag", personalZanFlag);
							String personalFollowFlag = userinfoObj.optString("follow_flag");
							// "0" clears and "1" sets the follow flag; any other value leaves
							// followFlag as it was.
							if (personalFollowFlag.equals("0")) {
								followFlag = false;
							}else if (personalFollowFlag.equals("1")) {
								followFlag = true;
							}
							String personalSign = userinfoObj.optString("signature");
							infoMap.put("personalSign", personalSign);
							String personalArea = userinfoObj.optString("area");
							infoMap.put("personalArea", personalArea);
							String personalAddress = userinfoObj.optString("address");
							infoMap.put("personalAddress", personalAddress);
							String personalProductName = userinfoObj.optString("cat_name");
							infoMap.put("personalProductName", personalProductName);
							String personalSellerType = userinfoObj.optString("str_c_type");
							infoMap.put("personalSellerType", personalSellerType);
							String sellerTypeId = userinfoObj.optString("c_type");
							infoMap.put("sellerTypeId", sellerTypeId);
							
							String personalDuty = userinfoObj.optString("job_name");
							infoMap.put("personalDuty", personalDuty);
							// Kept in a field because the call button and showCallDialog read it
							// directly.
							phoneNumbers = userinfoObj.optString("mobile");
							infoMap.put("phone", phoneNumbers);
							String personalGrade = userinfoObj.optString("grade"); 
							infoMap.put("grade", personalGrade);
							
							String personalCompanyName = userinfoObj.optString("company_name");
							infoMap.put("companyName", personalCompanyName);
							
							JSONArray brandsArray = userinfoObj.optJSONArray("brands");
							StringBuilder sb = new StringBuilder();
							if (brandsArray != null && brandsArray.length() > 0) {
								for (int i = 0; i < brandsArray.length(); i++) {
									JSONObject brandObj = brandsArray.optJSONObject(i);
									if (brandObj != null) {
										sb.append(brandObj.optString("name")).append(" ");
									}
								}
							}
							infoMap.put("personalBrandsName", sb.toString());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				// The avatar and avatarUrl change only for a non-empty path; chat and share read
				// avatarUrl.
				String avatarPath = (String) infoMap.get("personalAvatarPath");
				if (avatarPath != null && avatarPath.length() > 0) {
					avatarUrl = avatarPath;
					imageLoader.displayImage(avatarPath, avatarIv);
				}
				String personalName = (String) infoMap.get("personalName");
				String realName = (String) infoMap.get("personalRealName");
				// The real name wins over the username; if both are empty, userDisplayName keeps
				// its previous value ("" at start).
				if (realName != null && realName.length() > 0) {
					userDisplayName = realName;
				} else if (personalName != null && personalName.length() > 0) {
					userDisplayName = personalName;
				} 
				nameTv.setText(userDisplayName);
				
				// 点赞数据
				String personalZanFlag = (String) infoMap.get("personalZanFlag");
				// The flags are only ever set true here, never cleared.
				if (personalZanFlag != null && personalZanFlag.equals("1")) {
					zanFlag = true;
				}
				String personalZanNum = (String) infoMap.get("personalZanNum");
				// optString returns "" for a missing key, so the "0" fallback applies only when
				// the key was never stored, i.e. when userinfo was absent.
				zanTv.setText(personalZanNum == null ? "0" : personalZanNum);				
				if (zanFlag) {
					zanTv.setCompoundDrawables(heartRedDrawable, null, null, null);
				} 
				
				String personalCaiFlag = (String) infoMap.get("personalCaiFlag");
				if (personalCaiFlag != null && personalCaiFlag.equals("1")) {
					caiFlag = true;
				}
				String personalCaiNum = (String) infoMap.get("personalCaiNum");
				
				String personalWatchNum = (String) infoMap.get("personalWatchNum");
				watchTv.setText("关注 " + (personalWatchNum == null ? "0" : personalWatchNum));
				String personalFansNum =  (String) infoMap.get("personalFansNum");
				fansTv.setText("粉丝 " + (personalFansNum == null ? "0" : personalFansNum));
				
				// The share text is product, brands, seller type and address. "P", "A B ", "T" and
				// "X" give "P A B  T X", with a double space after the brands' own trailing space.
				shareText = new StringBuilder();
				String personalProductName = (String) infoMap.get("personalProductName");
				if (personalProductName != null) {
					shareText.append(personalProductName).append(" ");
				}
				
				String personalBrandsName = (String) infoMap.get("personalBrandsName");
				if (personalBrandsName != null) {
					shareText.append(personalBrandsName).append(" ");
				}
				// Displayed as brands, a space, then product; missing parts become empty strings.
				productTv.setText((personalBrandsName == null ? "" : personalBrandsName) + " " + (personalProductName == null ? "" : personalProductName));
			    
				String personalSellerType = (String) infoMap.get("personalSellerType");
				//append to share text
				if (personalSellerType != null) {
					shareText.append(personalSellerType).append(" ");
				}
				professTv.setText(personalSellerType == null ? "" : personalSellerType);
				
				String sellerTypeId = (String) infoMap.get("sellerTypeId");
				// Seller type icons are added first, then the level icon after them in the same
				// container. A seller type id of exactly "6000" also hides the call button.
				if (sellerTypeId != null && !sellerTypeId.equals("")) {
					addSellerTypeIcons(sellerTypeId, sellerTypeContainer);
					if ( sellerTypeId.equals("6000")) {
						callBtn.setVisibility(View.GONE);
					} 
				}
				String grade = (String) infoMap.get("grade");
				if (grade != null && !grade.equals("")) {
					ImageView gradeIv = new ImageView(DispatchInfoActivity.this);
					int hSpace = DensityUtil2.dip2px(DispatchInfoActivity.this, 4);
					LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = hSpace;
					gradeIv.setLayoutParams(layoutParams);
					
					// Grade "3" looks up drawable "level3". If no such resource exists, resId is 0
					// and an empty ImageView is still added.
					int resId = getResources().getIdentifier("level" + grade, "drawable", DispatchInfoActivity.this.getPackageName());
					if (resId != 0) {
						gradeIv.setImageResource(resId);
					}
					sellerTypeContainer.addView(gradeIv);
				}
				String personalCompanyName = (String) infoMap.get("companyName");
				companyNameTv.setText(personalCompanyName == null ? "" : personalCompanyName);
				String personalDuty = (String) infoMap.get("personalDuty");
				dutyTv.setText(personalDuty == null ? "" : personalDuty);
				String personalAddress = (String) infoMap.get("personalAddress");
				//append to share text
				if (personalAddress != null) {
					shareText.append(personalAddress);
				}
				addressTv.setText(personalAddress == null ? "" : personalAddress);
				if (followFlag) {
					watchBtn.setText("取消关注");
				} else {
					watchBtn.setText("关注");
				}
				String personalSign = (String) infoMap.get("personalSign");
				signTv.setText(personalSign == null ? "" : personalSign);
				String personalArea = (String) infoMap.get("personalArea");
				cityTv.setText(personalArea == null ? "" : personalArea);
				
				// The store card becomes visible and call reporting is enabled only when a linked
				// store was parsed. Verified status "2" shows the badge.
				Map<String, String> linkStoreMap = (Map<String, String>) infoMap.get("linkStore");
				if (linkStoreMap != null && !linkStoreMap.isEmpty()) {
					 storeInfoLayout.setVisibility(View.VISIBLE);
					 linkStoreSid = storeSid;
					 String storeCompanyName = linkStoreMap.get("storeCompanyName");
					 storeNameTv.setText(storeCompanyName == null ? "" : storeCompanyName);
					 String storeAvatar = linkStoreMap.get("storeAvatar");
					 if (storeAvatar != null && storeAvatar.length() > 0) {
					     imageLoader.displayImage(storeAvatar, storeImageView);
					 }
					 String storeLiuLanNum = linkStoreMap.get("storeLiuLanNum");
					 storeLiulanTv.setText("浏览 " + (storeLiuLanNum == null ? "0" : storeLiuLanNum));
					 String storeCommentNum = linkStoreMap.get("storeCommentNum");
					 storeCommentTv.setText("评论 " + (storeCommentNum == null ? "0" : storeCommentNum));
					 String storeDistance = linkStoreMap.get("storeDistance");
					 storeDistanceTv.setText("距离 " + (storeDistance == null ? "" : storeDistance));
					 String storeBrandsName = linkStoreMap.get("storeBrandsName");
					 storeProductTv.setText(storeBrandsName == null ? "" : storeBrandsName);
					 
					 String isVerified = linkStoreMap.get("isVerified");
					 if (isVerified != null && isVerified.equals("2")) {
						 storeVerifiedIv.setVisibility(View.VISIBLE);
					 }
				}
				
				String dynamicNum = (String) infoMap.get("dynamicNum");
				dynamicNumTv.setText("个人动态 "  + (dynamicNum == null ? "0" : dynamicNum) + "条");
				List<String> dynamicImgList = (List<String>) infoMap.get("dynamicImgList");
				// Each non-empty picture URL adds a 50dp square thumbnail with a 10dp right
				// margin. The task runs once per onCreate, so thumbnails are not added twice.
				dynamicImgContainer = (LinearLayout) findViewById(R.id.dispatch_dynamic_img_container_ll);
				if (dynamicImgList != null && dynamicImgList.size() > 0) {
					for (int i = 0; i < dynamicImgList.size(); i++) {
						String pictureUrl = dynamicImgList.get(i);
						if (pictureUrl != null && pictureUrl.length() > 0) {
							ImageView dynamicImgIv = new ImageView(DispatchInfoActivity.this);
							int h = DensityUtil2.dip2px(DispatchInfoActivity.this, 50);
							int margin = DensityUtil2.dip2px(DispatchInfoActivity.this, 10);
							LayoutParams lp = new LayoutParams(h, h);
							lp.rightMargin = margin;
							dynamicImgIv.setLayoutParams(lp);
							dynamicImgContainer.addView(dynamicImgIv);
							imageLoader.displayImage(pictureUrl, dynamicImgIv);
						}
					}
				}
			}
		}
	}
	/**
	 * Starts empty; the load task replaces it, and chat and share read it.
	 */
	String userDisplayName = "";
	private String avatarUrl = "";
	boolean followFlag;
	
	/**
	 * Written by the parse step and read by the render step of LoadUserInfoTask. It holds Strings,
	 * a List of picture URLs under "dynamicImgList" and a Map under "linkStore".
	 */
	private Map<String, Object> infoMap = new HashMap<String, Object>();
	/**
	 * Bundle key under which the like thread stores the raw server reply for message 1.
	 */
	String laudActionKey = "click_laud";
	private String stepActionKey = "click_step";
	
	/**
	 * Sends the same request for both follow and unfollow. Only a "200" reply flips followFlag and
	 * the button text, and error_msg is shown as a toast after any parsed reply.
	 */
	private final class FollowTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// 关注
			following = true;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("idtype", "member"));
			params.add(new BasicNameValuePair("id", uid));
			return ApiCaller.addWatch(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared before parsing, so a JSON error still allows the next follow attempt.
			following = false;
			try {
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");
					String errorMessage = jsonObject.optString("error_msg");
					if (status.equals("200")) {
						if (followFlag) {
							watchBtn.setText("关注");
							followFlag = false;
						} else {
							watchBtn.setText("取消关注");
							followFlag = true;
						}
					}
					ToastUtil.showToast(DispatchInfoActivity.this, errorMessage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
