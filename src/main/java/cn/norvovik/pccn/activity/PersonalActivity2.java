/*
 * Shows the signed-in user's personal centre. onCreate reads the saved uid and starts a background
 * thread that fetches the profile. The thread then posts SUCCESS or FAILURE to a main-thread
 * Handler, which fills the header views and stores the user on the app singleton. Every registered
 * click goes through onClick: it returns to login when no uid is stored or loading failed,
 * restarts the load while no user is held, and otherwise opens the matching screen. The share
 * button first fetches share text with an AsyncTask that saves it on the singleton, and a later
 * tap builds or re-shows the share dialog from it.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.MyToast;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.User2;
import cn.norvovik.pccn.person.activity.ItArchivesActivity;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.view.CircleImageView;
import cn.norvovik.pccn.web.ApiCaller;
import cn.norvovik.pccn.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity2 extends PccnActivity implements
		View.OnClickListener {
	
	private final static String TAG = "PersonalActivity2";
	/**
	 * The load thread writes these codes into loadUserInfoState, while the handler reacts only to
	 * SUCCESS and FAILURE.
	 */
	private final static int LOAD_USER_INFO_SUCC = 1;// 获取个人信息成功
	private final static int LOAD_USER_INFO_FAIL = 2;// 获取个人信息失败
	private final static int LOAD_USER_INFO_LOADING = 3;// 获取个人信息中
	
	private PccnApp app = PccnApp.getInstance(); 
	
	private Button btnBack, btnShare;
	private RelativeLayout rlInfo;// 个人信息Rl
	private CircleImageView ivAvatar;// 用户头像
	private TextView tvName, tvGrade, tvAccount, tvWatch, tvFans, tvProduct,
			tvProfess, tvVisitor, tvDynamic, tvRecommend, tvComment,
			tvMyWatch, tvMyFans, tvItproduct, tvStore, tvScan, tvSetting;

	private ImageLoader imgLoader;
	/**
	 * These request codes tell onActivityResult which of the two screens started for a result has
	 * returned.
	 */
	private int request_code_setting = 1;// 左上角设置的请求代码
	private int request_code_personal_info = 2;// 点击个人信息跳转请求代码
	
	/**
	 * The load thread, the handler and onClick all write or read these flags to decide whether to
	 * wait, reload or navigate.
	 */
	private boolean isLoadingUserInfo;//是否加载用户信息
	private boolean isLoadUseinfoError;//是否加载用户信息出错
	private boolean isLoadingUserInfoDone;//是否加载完成
	
	/**
	 * This is read from persisted settings in onCreate, and a null or blank value makes any click
	 * go back to login.
	 */
	private String uid;
	/**
	 * Only the load thread sets this, and only on a non-null result; while it is null, clicks
	 * restart loading instead of navigating.
	 */
	private User2 user;
	private LoadUserInfoThread userThread;
	
	private GetShareDataTask shareDataTask;
	private boolean isLoadingShareData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal2);
		
		// persistLoad runs before the uid read so that appSettings holds the stored values.
		imgLoader = ImageLoader.getInstance(this);
		app.persistLoad();
		uid = app.appSettings.uid;
		
		// 获取界面组件与初始化界面
		initView();
		// 设置监听
		setListener();
		// 初始化数据
		initData();
		
		// The thread starts after the views are bound, because its SUCCESS message fills them
		// through initDataToView.
		userThread = new LoadUserInfoThread();
		userThread.start();
		isLoadingUserInfo = true;
	}

	/** 初始化界面 */
	private void initView() {
		btnBack = (Button) findViewById(R.id.toolbar_back_btn);
		// Clearing the drawables and setting text makes this button show the page title;
		// setListener does not register it.
		btnBack.setCompoundDrawables(null, null, null, null);
		btnBack.setText("个人中心");

		btnShare = (Button) this.findViewById(R.id.toolbar_other_btn);
		
		Drawable drawable= getResources().getDrawable(R.drawable.share_big);
		//一定要调用，否则无效果
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		btnShare.setCompoundDrawables(drawable, null, null, null);
		
		rlInfo = (RelativeLayout) this.findViewById(R.id.personal_info_rl);
		ivAvatar = (CircleImageView) this.findViewById(R.id.personal_avatar_iv);
		tvName = (TextView) this.findViewById(R.id.personal_name_tv);
		tvGrade = (TextView) this.findViewById(R.id.personal_grade_tv);
		tvAccount = (TextView) this.findViewById(R.id.personal_account_tv);
		tvWatch = (TextView) this.findViewById(R.id.personal_watch_tv);
		tvFans = (TextView) this.findViewById(R.id.personal_fans_tv);
		tvProduct = (TextView) this.findViewById(R.id.personal_product_tv);
		tvProfess = (TextView) this.findViewById(R.id.personal_profess_tv);
		tvVisitor = (TextView) this.findViewById(R.id.personal_visitor_tv);
		tvDynamic = (TextView) this.findViewById(R.id.personal_dynamic_tv);
		tvRecommend = (TextView) this.findViewById(R.id.personal_recommend_tv);
		tvComment = (TextView) this.findViewById(R.id.personal_comment_tv);
		tvMyWatch = (TextView) this.findViewById(R.id.personal_mywatch_tv);
		tvMyFans = (TextView) this.findViewById(R.id.personal_myfans_tv);
		tvItproduct = (TextView) this.findViewById(R.id.personal_itproduct_tv);
		tvStore = (TextView) this.findViewById(R.id.personal_store_tv);
		tvScan = (TextView) this.findViewById(R.id.personal_scan_tv);
		tvSetting = (TextView) this.findViewById(R.id.personal_setting_tv);
	}

	/** 设置监听器 */
	private void setListener() {
		// The share button and every row route to this activity's onClick.
		btnShare.setOnClickListener(this);
		rlInfo.setOnClickListener(this);
		tvVisitor.setOnClickListener(this);
		tvDynamic.setOnClickListener(this);
		tvRecommend.setOnClickListener(this);
		tvComment.setOnClickListener(this);
		tvMyWatch.setOnClickListener(this);
		tvMyFans.setOnClickListener(this);
		tvItproduct.setOnClickListener(this);
		tvStore.setOnClickListener(this);
		tvScan.setOnClickListener(this);
		tvSetting.setOnClickListener(this);
	}

	private void initData() {
	}
	
	/**
	 * The load thread sends these message codes to the handler.
	 */
	private final int SUCCESS = 100;
	private final int FAILURE = 110;
	private int loadUserInfoState = 0;
	
	/**
	 * The handler is built while the activity is constructed on the main thread, so handleMessage
	 * may touch views.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// onDestroy nulls userThread, so a message that still arrives is dropped instead of
			// touching a destroyed screen.
			if(userThread == null) {
				return false;
			}
			switch (msg.what) {
			case SUCCESS:
				initDataToView();
				// Storing the loaded profile on the app singleton makes it reachable from other
				// screens.
				PccnApp.getInstance().loginUser2 = user;
				isLoadingUserInfo = false;
				isLoadingUserInfoDone = true;
				break;
			case FAILURE:
				isLoadUseinfoError = true;
				Log.i(TAG, "获取用户数据失败");
				isLoadingUserInfo = false;
				isLoadingUserInfoDone = true;
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * 从网络加载用户数据
	 *
	 */
	class LoadUserInfoThread extends Thread {
		
		@Override
		public void run() {
			// The flag is set again here because onActivityResult and the info row start the
			// thread without setting it.
			isLoadingUserInfo = true;
			loadUserInfoState = LOAD_USER_INFO_LOADING;
			
			List<NameValuePair> netParams = new ArrayList<NameValuePair>();
			netParams.add(new BasicNameValuePair("uid", uid));
			// This call runs off the main thread, and a null result counts as failure.
			User2 info = ApiCaller.getUserInfo2(netParams);
			if(info != null) {
				// user is assigned before the message is sent, so the handler sees the new
				// profile.
				user = info;
				loadUserInfoState = LOAD_USER_INFO_SUCC;
				handler.sendEmptyMessage(SUCCESS);
			} else {
				loadUserInfoState = LOAD_USER_INFO_FAIL;
				handler.sendEmptyMessage(FAILURE);
			}
		}
	}

	/**
	 * Each header view is filled from user, and nothing happens while user is null.
	 */
	private void initDataToView() {
		if(user != null) {
			imgLoader.displayImage(user.getAvatarPath(), ivAvatar);
			tvName.setText(user.getRealName());
			tvGrade.setText(user.getGrade() + "级达人");
			tvAccount.setText("油菜号:" + user.getUserName());
			tvWatch.setText("关注 " + user.getWatchNum());
			tvFans.setText("粉丝 " + user.getFansNum());
			
			// Non-null brand names are joined with a trailing space, then a space and catName are
			// added; brands A and B with catName Phone give "A B  Phone", and no brands give "
			// Phone".
			Collection<AuthBrand> brands = user.getBrands();
			StringBuilder sbBrandsName = new StringBuilder();
			if(brands != null && brands.size() > 0) {
				Iterator<AuthBrand> iterator = brands.iterator();
				while(iterator.hasNext()) {
					AuthBrand ab = iterator.next();
					if(ab != null) {
						sbBrandsName.append(ab.name).append(" ");
					}
				}
			}
			tvProduct.setText(sbBrandsName.toString() + " " + user.getCatName());
			tvProfess.setText(user.getSellerTypeName());
		}
	}

	public void onClick(View v) {
		// The login check comes first, so a load error or missing uid closes this screen for any
		// click, even share.
		if(uid == null || uid.trim().equals("") || isLoadUseinfoError) {
			MyToast.showShortAtCenter(this, "获取用户数据失败，需要重新登录");
			this.finish();
			Intent intent = new Intent(this, RegistOrLoginActivity.class);
			startActivity(intent);
			return;
		}
		
		// While no profile is held, each tap shows a toast and starts a new load only if none is
		// running.
		if(user == null) {
			MyToast.showShortAtCenter(this, "正在在加载用户数据");
			if(isLoadingUserInfo == false) {
				isLoadingUserInfo = true;
				userThread = new LoadUserInfoThread();
				userThread.start();
			}
		} else {
			super.onClick(v);// 必须要先继承父类的
			switch (v.getId()) {
			case R.id.toolbar_other_btn:
				PccnApp app = PccnApp.getInstance();
				
				// The first share tap without data only starts the fetch, and the dialog appears
				// on a later tap once onPostExecute sets shareDataLoaded.
				if(app.shareDataLoaded == false) {
					if(isLoadingShareData == false) {
						getShareData();
					}
				} else {
					// The dialog is built once from the singleton's share fields through the
					// inherited setters, and later taps call show on it.
					if(shareDialog == null) {
						String shareTitle = app.shareTitle +  " ";
						String shareTitleUrl = "app.share-host.example";
						String shareText = app.shareContent;
						String shareWechatUrl = "app.share-host.example";
						String shareImageUrl = app.sharePicture;
						// The message text is the share text followed directly by the title URL,
						// with no separator.
						String shareTextMsg = shareText + shareTitleUrl;
	
						setShareTitle(shareTitle);
						setShareTitleUrl(shareTitleUrl);
						setShareText(shareText);
						setShareWechatUrl(shareWechatUrl);
						setShareImageUrl(shareImageUrl);
						setShareTextMsg(shareTextMsg);
	
						createShareDialog();
					} else {
						shareDialog.show();
					}
				}
				break;
			case R.id.personal_info_rl:
				// While a load runs this only shows a toast. When loading is done, it opens the
				// profile screen for a result, or reloads if user is still null.
				if(isLoadingUserInfo) {
					MyToast.showShortAtCenter(this, "正在加载个人信息...");
				} else {
					if(isLoadingUserInfoDone) {
						if(user != null) {
							Intent intent = new Intent(this, PersonalInfoActivity2.class);
							startActivityForResult(intent, request_code_personal_info);
						} else {
							userThread = new LoadUserInfoThread();
							userThread.start();
						}
					}
				}
				break;
			case R.id.personal_visitor_tv:// 最近访客
				Intent intent = new Intent(this, VisitorActivity.class);				
				startActivity(intent);
				break;
			case R.id.personal_dynamic_tv:// 个人动态
				intent = new Intent(this, HistoryNeedActivity.class);
				// user is non-null in this branch, so both extras are read from the loaded
				// profile.
				intent.putExtra("userIconPath", user.getAvatarPath());
				intent.putExtra("userName", user.getUserName());
				startActivity(intent);
				break;
			case R.id.personal_recommend_tv:// 我的推荐
				intent = new Intent(this, RecommendActivity.class);
				startActivity(intent);
				break;
			case R.id.personal_comment_tv:// 我的评论
				intent = new Intent(this, PersonalCommentActivity.class);
				startActivity(intent);
				break;
			case R.id.personal_mywatch_tv:// 我的关注
				intent = new Intent(this, WatchListActivity.class);
				startActivity(intent);
				break;
			case R.id.personal_myfans_tv:// 我的粉丝
				intent = new Intent(this, FansListActivity.class);
				startActivity(intent);
				break;
			case R.id.personal_itproduct_tv:// IT产品库	
				intent = new Intent(this, ItArchivesActivity.class);
				startActivity(intent);
				break;
			case R.id.personal_store_tv:// 实体店查询
				intent = new Intent(this, AuthStoreListActivity.class);
				// The store search receives the product and profession text exactly as shown,
				// joined by a space.
				intent.putExtra("product", tvProduct.getText().toString() + " " + tvProfess.getText().toString());
				startActivity(intent);
				break;
			case R.id.personal_scan_tv:// 扫一扫
				intent = new Intent(this, CaptureActivity.class);
				startActivity(intent);
				break;
			case R.id.personal_setting_tv:// 设置
				intent = new Intent(this, SettingActivity.class);
				// Settings is started for a result so that a logout there can be detected.
				startActivityForResult(intent, request_code_setting);
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a logout from settings, the hosting parent activity is finished if there is one,
		// and login opens.
		if (requestCode == request_code_setting
				&& resultCode == SettingActivity.resultOk) {// 从设置页退出登录后返回
			Log.i(TAG, "parent = " + getParent());
			if(getParent() != null) {
				getParent().finish();
			}

			Intent intent = new Intent(this, RegistOrLoginActivity.class);
			startActivity(intent);
		}
		
		// A RESULT_OK from the profile screen reloads the user so that edits appear in the header.
		if(requestCode == request_code_personal_info 
				&& resultCode == RESULT_OK) {
			// 从个人信息页返回后重新加载用户数据
			userThread = new LoadUserInfoThread();
			userThread.start();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The pending share fetch is cancelled, late handler messages are dropped through the null
		// userThread, and queued ones are removed.
		if(shareDataTask != null) {
			shareDataTask.cancel(true);
			shareDataTask = null;
		}
		
		userThread = null;
		handler.removeCallbacksAndMessages(null);
	}
	
	private void getShareData() {
		shareDataTask = new GetShareDataTask();
		// An empty argument array is passed because doInBackground ignores its params.
		shareDataTask.execute(new String[0]);
	}
	
	private class GetShareDataTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			// This flag is set on the worker thread and cleared in onPostExecute; onClick checks
			// it so taps do not start a second fetch.
			isLoadingShareData = true;
			return ApiCaller.getShareData();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			isLoadingShareData = false;
			
			// Only a status of "200" with a data object updates the singleton. Any other response
			// leaves shareDataLoaded false, so the next tap fetches again, and JSON errors are
			// only printed.
			if(result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					
					if(obj.optString("status").equals("200")) {
						JSONObject dataObj = obj.optJSONObject("data");
						
						if(dataObj != null) {
							String shareTitle = dataObj.optString("title");
							String shareContent = dataObj.optString("content");
							String sharePicUrl = dataObj.optString("picture");
							
							PccnApp app = PccnApp.getInstance();
							app.shareContent = shareContent;
							app.shareTitle = shareTitle;
							app.sharePicture = sharePicUrl;
							// shareDataLoaded is set after the three fields, and onClick uses it
							// to choose between fetching and showing the dialog.
							app.shareDataLoaded = true;
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
