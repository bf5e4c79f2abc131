/*
 * Shows the signed-in user's profile page and routes each of its buttons to another screen, share
 * dialog, camera scan or logout. onCreate reads the login flag and uid, wires the views and starts
 * LoadUserThread, which fetches the user detail off the main thread. It posts the result to the
 * Handler, which fills the header, builds the brand text and sets the isLoading, isInfoLoaded and
 * isLoadFailed flags. onClick reads those flags and userInfo to decide whether a click is acted
 * on, reloads, or sends the user to login. The share data is fetched into PccnApp by
 * FetchShareInfoTask. Logout clears the stored login and runs LogoutTask, which ends on the login
 * screen.
 */
package cn.norvovik.pccn.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.UserDetail;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.view.CircleImageView;
import cn.norvovik.pccn.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * "我的" 页面
 */
public class PersonalActivity3 extends PccnBaseActivity implements
		View.OnClickListener {
	// 标题栏(回退 ， “分享”按钮)
	private TextView tvBack;
	private Button shareButton;
	// 上部信息展示栏(头像，用户名,...)
	private RelativeLayout infoLayout;
	CircleImageView avatarView; // 头像
	TextView nameText; // 用户名
	TextView gradeText; // 等级
	TextView accountText; // 渠道号
	private boolean hasGrade; // 用户是否有等级
	TextView watchNumText; // 关注数目
	TextView fansNumText; // 粉丝数目
	// 下部扩展功能栏
	private TextView tvHome; // 他的主页
	private TextView tvDynamic; // 账户动态
	private TextView tvComment; // 我的评论
	private TextView tvScan; // 扫一扫
	private TextView tvWatch; // 关注列表
	private TextView tvFans; // 粉丝列表
	private TextView tvSetting; // 设置
	private TextView tvExit; // "切换\退出账号"
	// 全局变量
	private int requestCodeSetting = 1; // "设置"页面 跳转时请求码
	private int requestCodeInfo = 2; // 编辑用户信息时请求码(跳转到"用户信息"页面)
	static public int requestCodeRefresh = 3;
	private PccnApp app = PccnApp.getInstance();// app实例
	boolean isLoggedIn; // 是否登陆
	private String uid; // 用户的uid
	AlertDialog exitDialog; // "退出"弹窗
	private Button exitConfirmButton; // "退出"弹窗"确认按钮"
	private Button exitCancelButton; // "退出"弹窗"取消按钮"
	private ProgressDialog exitProgressDialog; // "退出"请求网络时的等待圈
	// 线程
	private LoadUserThread loadUserThread; // 获取用户信息的线程
	// 请求状态变量
	private boolean isInfoLoaded; // 表示请求用户信息是否完成
	private boolean isLoadFailed; // 表示请求用户信息时是否失败
	private boolean isLoading; // 表示是否正在请求用户
	private ImageLoader imageLoader;
	private UserDetail userInfo;
	private StringBuilder brandsText;
	/**
	 * 获取其他用户页面的 ACTIVITY跳到此页面的回调结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A settings result finishes this page and any parent activity and opens login. Both the
		// info and refresh results start a new load, replacing the field reference to any earlier
		// thread.
		super.onActivityResult(requestCode, resultCode, data);
		// 设置设置页面, 返回登录页面
		if (requestCode == requestCodeSetting
				&& resultCode == SettingActivity.resultOk) {
			Log.i("PersonalActivity3", "parent = " + getParent());
			// getParent() is non-null only when this activity is embedded in another one, so that
			// host is closed too.
			if (getParent() != null)
				getParent().finish();
			Intent intent = new Intent(PersonalActivity3.this,
					LoginNewActivity.class);
			startActivity(intent);
		}

		if (requestCode == requestCodeInfo && resultCode == RESULT_OK) {
			loadUserThread = new LoadUserThread(); // 重新加载用户信息
			loadUserThread.start();
		}
		if (requestCode == requestCodeRefresh && resultCode == RESULT_OK){// 刷新页面
			loadUserThread = new LoadUserThread(); // 重新加载用户信息
			loadUserThread.start();
		}
		
	}

	@Override
	public void onClick(View v) {
		// Every branch below first checks login state captured in onCreate, so clicks after logout
		// (isLoggedIn false) only open the login page.
		super.onClick(v);
		// 登陆了的话，才相应点击
		if (isLoggedIn) {
			// Sends the user to login when uid is blank or a load failed, and the click ends here.
			if (uid == null || uid.trim().equals("") || isLoadFailed) {
				ToastUtil.show(this, "获取用户数据失败，需要重新登录");
				// The flag is cleared before leaving, so a later instance reading the same
				// activity state starts from a clean failure flag.
				isLoadFailed = false;
				finish();
				Intent intent = new Intent(PersonalActivity3.this,
						LoginNewActivity.class);
				startActivity(intent);
				return;
			}

			// The uid is valid but no detail has arrived yet: the clicked action is dropped, and a
			// new load starts only if none is already running.
			if (userInfo == null) {
				ToastUtil.show(this, "正在在加载用户数据");
				if (!isLoading) {
					loadUserThread = new LoadUserThread(); // 重新加载用户信息
					loadUserThread.start();
				}
			} else {

				switch (v.getId()) {
				case R.id.personal_recommend_tv: // 推荐
					Intent intent = new Intent(this, RecommendActivity.class);
					startActivity(intent);
					break;
				case R.id.personal_store_tv: // 授权店铺
					Intent authStoreIntent = new Intent(this,
							AuthStoreListActivity.class);
					// brandsText is assigned in the same Handler branch that sets a non-null
					// userInfo, so it exists here; e.g. brands "A","B" give "A B " + category + "
					// " + type.
					authStoreIntent.putExtra("product", brandsText.toString() + " "
							+ userInfo.categoryName + " " + userInfo.typeText);
					if (userInfo != null)
						authStoreIntent.putExtra("avatarPath", userInfo.avatarUrl);
					startActivity(authStoreIntent);
					break;
				case R.id.toolbar_other_btn: // 分享
					PccnApp app = PccnApp.getInstance();
					// The first click only starts the fetch; the dialog is built on a later click,
					// once the task has stored the data and set shareDataLoaded on the shared app
					// object.
					if (!app.shareDataLoaded) {
						// isShareInfoLoading keeps repeated clicks from starting overlapping
						// fetches.
						if (!isShareInfoLoading) {
							// 请求获取分享信息
							shareInfoTask = new FetchShareInfoTask();
							shareInfoTask.execute();
						}
					} else {
						// The share dialog is configured once from the app's stored share fields
						// and reused afterwards.
						if (shareDialog == null) {
							String title = app.shareTitle + " ";
							String content = app.shareContent;
							String imageUrl = app.sharePicture;
							String shareUrl = "app.norvovik.cn";
							// The timeline text is the content immediately followed by the URL,
							// e.g. "Hi" becomes "Hiapp.norvovik.cn".
							String wecthatTimelineText = content + shareUrl;
							setShareTitle(title);
							setShareTitleUrl(shareUrl);
							setShareText(content);
							setShareWechatUrl(shareUrl);
							setShareImageUrl(imageUrl);
							setShareTextMsg(wecthatTimelineText);
							createShareDialog();

						} else {
							shareDialog.show();
						}
					}
					break;
				case R.id.rl_info: // 跳到用户信息页面
					// A finished load that found userInfo opens the info page for a result; its
					// RESULT_OK reaches onActivityResult and reloads the header.
					if (isLoading)
						ToastUtil.show(this, "正在加载个人信息...");
					else if (isInfoLoaded) {
						if (userInfo != null) {
							Intent infoIntent = new Intent(PersonalActivity3.this,
									PersonalInfoActivity2.class);
							startActivityForResult(infoIntent, requestCodeInfo);
						} else {
							loadUserThread = new LoadUserThread(); // 重新加载用户信息
							loadUserThread.start();
						}

					}
					break;
				case R.id.tv_home: // 他的主页
					Intent personalPageIntent = new Intent();
					personalPageIntent.setClass(this,
							PersonalPageActivity5.class);
					personalPageIntent.putExtra("uid", userInfo.uid);
					startActivity(personalPageIntent);
					break;
				case R.id.tv_dynamic: // 账户动态
					Intent historyIntent = new Intent(this,
							HistoryNeedActivity.class);
					historyIntent.putExtra("userIconPath", userInfo.avatarUrl);
					historyIntent.putExtra("userName",
							userInfo.realName == null ? userInfo.username
									: userInfo.realName);
					startActivity(historyIntent);
					break;
				case R.id.tv_comment: // 我的评论
					startActivity(new Intent(this, PersonalCommentActivity.class));
					break;
				case R.id.tv_watch: // 我的关注
					startActivity(new Intent(PersonalActivity3.this,
							WatchListActivity.class));
					break;
				case R.id.tv_fans: // 我的粉丝
					startActivity(new Intent(PersonalActivity3.this,
							FansListActivity.class));
					break;
				case R.id.tv_scan: // 扫一扫
					// 检查摄像头权限
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						List<String> perms_camera = new ArrayList<String>();
						perms_camera.add(permission_camara);
						checkPermission(perms_camera, cameraPermissionCallback);
					} else {
						// 转向扫描界面
						startActivity(new Intent(this, CaptureActivity.class));
					}

					break;
				case R.id.tv_setting: // 设置
					startActivityForResult(new Intent(this,
							SettingActivity.class), requestCodeSetting);
					break;
				case R.id.tv_exit: // "切换\退出账号"
					// The dialog is built once and kept; only the confirm handler discards it, so
					// the next exit click rebuilds it.
					if (exitDialog == null) {
						// 创建提示框
						exitDialog = new AlertDialog.Builder(this).create();
						// 解析提示框布局
						View exitDialogLayout = LayoutInflater.from(this)
								.inflate(R.layout.dialog_exit, null);
						// 设置单击事件
						exitConfirmButton = (Button) exitDialogLayout
								.findViewById(R.id.dialog_exit_btn);
						exitCancelButton = (Button) exitDialogLayout
								.findViewById(R.id.dialog_cancel_btn);
						exitConfirmButton
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// The dialog is set to null first so the later null check
										// skips a second dismiss.
										if (exitDialog != null) {
											// 清除提示框
											exitDialog.dismiss();
											exitDialog = null;
											// ========【 修改应用数据(设置未登陆) 】===========
											PccnApp.getInstance().clearCookies();
											PccnApp.getInstance().loadAppPrefs();
											PccnApp.getInstance().appPrefs.userId = "";
											PccnApp.getInstance().appPrefs.accessToken = "";
											PccnApp.getInstance().appPrefs.loginState = 0;
											PccnApp.getInstance().appPrefs.login = "false";
											PccnApp.getInstance().saveAppPrefs();
											// ui效果
											isLoggedIn = false;
											avatarView
													.setImageResource(R.drawable.default_image_1);
											nameText.setText("油菜花");
											gradeText.setText("Lv0");
											accountText.setText("渠道号:");
											watchNumText.setText("0");
											fansNumText.setText("0");
											// 退出登录状态
											LogoutTask logoutTask = new LogoutTask();
											logoutTask.execute();
										}
										// 清除提示框
										if (exitDialog != null)
											exitDialog.dismiss();
									}
								});
						exitCancelButton
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// 清除提示框
										if (exitDialog != null)
											exitDialog.dismiss();
									}
								});
						// 调整提示框大小
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						// The window is shown before it is sized and given its layout; the width
						// is 7/8 of the screen, e.g. 1080 px gives 945 px.
						exitDialog.show();
						exitDialog.getWindow().setLayout(dm.widthPixels * 7
								/ 8, ViewGroup.LayoutParams.WRAP_CONTENT);
						exitDialog.setContentView(exitDialogLayout);
					}
					exitDialog.show();
					break;
				}
			}
		} else {
			startActivity(new Intent(this, LoginNewActivity.class));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);
		// Login state and uid are read once here; a later login elsewhere is not seen until the
		// activity is recreated.
		isLoggedIn = PccnApp.getInstance().isLoggedIn();
		imageLoader = ImageLoader.getInstance(this);

		app.loadAppPrefs();
		uid = app.appPrefs.userId;

		shareButton = (Button) findViewById(R.id.toolbar_other_btn);
		Drawable img = getResources().getDrawable(R.drawable.share_big);
		img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
		shareButton.setCompoundDrawables(img, null, null, null);
		shareButton.setOnClickListener(this); // 分享

		tvBack = (TextView) findViewById(R.id.tv_back); // [暂时隐藏]标题层
		infoLayout = (RelativeLayout) findViewById(R.id.rl_info);// 用户信息层
		avatarView = (CircleImageView) findViewById(R.id.iv_avatar);// 用户头像
		nameText = (TextView) findViewById(R.id.tv_name); // 用户名
		gradeText = (TextView) findViewById(R.id.tv_grade); // 等级
		accountText = (TextView) findViewById(R.id.tv_account); // 渠道号
		watchNumText = (TextView) findViewById(R.id.tv_watch_num); // 关注数目
		fansNumText = (TextView) findViewById(R.id.tv_fans_num); // 粉丝数目

		tvHome = (TextView) findViewById(R.id.tv_home); // 他的主页
		tvDynamic = (TextView) findViewById(R.id.tv_dynamic); // 账户动态
		tvComment = (TextView) findViewById(R.id.tv_comment);// 我的评论
		tvWatch = (TextView) findViewById(R.id.tv_watch); // 我的关注
		tvFans = (TextView) findViewById(R.id.tv_fans); // 我的粉丝
		tvScan = (TextView) findViewById(R.id.tv_scan); // 扫一扫
		tvSetting = (TextView) findViewById(R.id.tv_setting); // 设置
		tvExit = (TextView) findViewById(R.id.tv_exit); // "切换\退出账号"
		// The peer section of the shared layout is hidden.
		findViewById(R.id.personal_peer_ll).setVisibility(View.GONE); // 同行版的栏目, 本页不处理

		tvBack.setOnClickListener(this); // 返回
		infoLayout.setOnClickListener(this);// [1]用户信息栏(单击跳转到用户信息页面)

		tvHome.setOnClickListener(this); // 他的主页
		tvDynamic.setOnClickListener(this); // 账户动态
		tvComment.setOnClickListener(this); // 我的评论

		tvWatch.setOnClickListener(this); // 我的关注
		tvFans.setOnClickListener(this); // 我的粉丝
		tvScan.setOnClickListener(this); // 扫一扫
		tvSetting.setOnClickListener(this); // 设置
		tvExit.setOnClickListener(this); // "切换\退出账号"

		// 加载用户数据
		loadUserThread = new LoadUserThread();
		loadUserThread.start();

	}

	/**
	 * 请求摄像头权限的回调
	 */
	private PermissionCallback cameraPermissionCallback = new PermissionCallback() {

		@Override
		public void onSuccess(List<String> list) {
			Log.e("PersonalActivity3", "permission_camara ...is allow..");
			// The scanner opens only if the granted list includes the camera permission.
			if (list.contains(permission_camara)) {
				// 转向扫描界面
				Intent intent = new Intent(PersonalActivity3.this,
						CaptureActivity.class);
				startActivity(intent);
			}
		}

		@Override
		public void onDeny(List<String> list) {
			ToastUtil.show(PersonalActivity3.this, "没有摄像头权限");
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the pending share fetch keeps onPostExecute from running after the page is
		// gone.
		if (shareInfoTask != null) {
			shareInfoTask.cancel(true);
			shareInfoTask = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 是否正在请求分享信息
	private boolean isShareInfoLoading;
	private FetchShareInfoTask shareInfoTask;

	private final class FetchShareInfoTask extends
			AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... params) {
			// Set on the worker thread and cleared in onPostExecute on the main thread.
			isShareInfoLoading = true;
			return ApiCaller.getShareData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isShareInfoLoading = false;
			// Only status "200" with a data object stores the share fields; otherwise
			// shareDataLoaded stays false and the next share click fetches again.
			try {
				if (result != null) {
					JSONObject jObject = new JSONObject(result); // 服务器得到的返回结果
					if (jObject.optString("status").equals("200")) {
						JSONObject data = jObject.optJSONObject("data"); // 响应数据
						if (data != null) {
							String title = data.optString("title");// 标题
							String content = data.optString("content");// 内容
							String picture = data.optString("picture");// 图片
							PccnApp app = PccnApp.getInstance();
							app.shareContent = content;
							app.shareTitle = title;
							app.sharePicture = picture;
							app.shareDataLoaded = true; // 表示分享数据已经获取过了
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}// 请求获取分享信息

	/**
	 * 请求”退出账号“的异步任务
	 */
	final class LogoutTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... arg0) {
			// The local app logout runs before the server call, both on the worker thread.
			app.logout();
			return ApiCaller.logout();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The result is ignored; this page always finishes and opens login once the call
			// returns.
			if (exitProgressDialog != null) {
				exitProgressDialog.dismiss();
				exitProgressDialog = null;
			}
			PersonalActivity3.this.finish();
			Intent intent = new Intent(PersonalActivity3.this,
					LoginNewActivity.class);
			startActivity(intent);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user can't act on this page while the logout runs.
			exitProgressDialog = new ProgressDialog(PersonalActivity3.this);
			exitProgressDialog.setMessage("正在退出...");
			exitProgressDialog.setCancelable(false);
			exitProgressDialog.show();
		}
	}

	
	// === 以下尝试用户加载用户信息 === //
	final class LoadUserThread extends Thread {

		@Override
		public void run() {
			// Runs on its own thread and touches no views; results reach the UI only through the
			// Handler.
			isLoading = true;
			loadState = 3;
			List<NameValuePair> reqData = new ArrayList<NameValuePair>();
			reqData.add(new BasicNameValuePair("uid", uid));
			// A null detail is treated as failure.
			UserDetail loadedInfo = ApiCaller.getUserDetail(reqData);
			if (loadedInfo != null) {
				loadState = 1;
				handler.obtainMessage(MSG_USER_LOADED, loadedInfo).sendToTarget();
			} else {
				loadState = 2;
				handler.sendEmptyMessage(MSG_USER_FAILED);
			}
		}
	}

	/** 用户信息加载完成的消息 */
	private final int MSG_USER_LOADED = 100;
	/** 用户信息加载失败的消息 */
	private final int MSG_USER_FAILED = 110;
	/**
	 * Written by LoadUserThread: 3 while the request runs, 1 on success, 2 on failure, 0 before
	 * any load.
	 */
	private int loadState = 0;
	/**
	 * Built in a field initializer while the activity is created, so it binds to the main looper
	 * and its callback may update views.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_USER_LOADED:
				userInfo = (UserDetail) msg.obj;
				if (userInfo != null) {
					imageLoader.displayImage(userInfo.avatarUrl, avatarView);
					// The name shows realName only.
					nameText.setText(userInfo.realName);
					String gradeStr = userInfo.bio;
					// The grade comes from bio; null or "0" means no grade, and gradeText then
					// keeps its earlier text.
					if (gradeStr != null && !gradeStr.equals("0")) {
						gradeText.setText("Lv" + gradeStr);
						hasGrade = true;
					} else {
						hasGrade = false;
					}
					accountText.setText("渠道号:" + userInfo.username); // 渠道号
					watchNumText.setText(userInfo.followCount); // 关注数目
					fansNumText.setText(userInfo.fansCount); // 粉丝数目

					Collection<AuthBrand> brands = userInfo.brands;
					// Rebuilt on each load so brands from an earlier load don't pile up; each name
					// is followed by a space, e.g. "X Y ".
					brandsText = new StringBuilder();
					if (brands != null && brands.size() > 0) {
						for (AuthBrand brand : brands) {
							if (brand != null)
								brandsText.append(brand.name).append(" ");
						}
					}
				}
				// The detail, or null, is also shared through the app object for other screens.
				PccnApp.getInstance().storeDetail = userInfo;
				isLoadFailed = false;
				isLoading = false;
				isInfoLoaded = true;
				break;
			case MSG_USER_FAILED:
				isLoadFailed = true;
				Log.i("PersonalActivity3", "获取用户数据失败");
				isLoading = false;
				// isInfoLoaded is also set on failure, so it means "a load finished", not "a load
				// succeeded". isLoadFailed stays set until the next click takes the re-login
				// branch or a later load succeeds.
				isInfoLoaded = true;
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

}
