/*
 * Shows the signed-in user's profile screen and sends each tapped row to another screen or action
 * through one shared onClick switch. onCreate reads the stored settings and starts mThread to
 * fetch the user from the server. The fetched result goes to handler on the main thread, which
 * syncs the local user table and then redraws the header through initData. onResume redraws the
 * header for the current login state and peer flag, and may start another fetch. Update checks and
 * logout run as AsyncTasks that show progress dialogs, and shared flags stop a second fetch or
 * check from starting while one is running. initView must run before setListener and before any
 * handler callback, because both use the view fields it fills.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.CustomProgressDialog;
import cn.norvovik.pccn.component.MyToast;
import cn.norvovik.pccn.logic.LogicControl;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.modle.StringTriple;
import cn.norvovik.pccn.modle.User;
import cn.norvovik.pccn.person.activity.ItArchivesActivity;
import cn.norvovik.pccn.service.DownloadService;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.view.CircleImageView;
import cn.norvovik.pccn.web.ApiCaller;
import cn.norvovik.pccn.zxing.CaptureActivity;

import java.util.ArrayList;

public class PersonalActivity extends PccnActivity implements View.OnClickListener {
	private static final String TAG = PersonalActivity.class.getSimpleName();
	private RelativeLayout layout_checkUpdate;
	private RelativeLayout layout_shopping_car;// 购物车
	private RelativeLayout setting_rl;
	private RelativeLayout layout_myProduct;
	private RelativeLayout rl_companyInfo;// 公司资料
	private RelativeLayout layout_myStore;
	private LinearLayout layout_personal;
	/**
	 * Captured in initView from the layout's own background, so onResume can put it back after a
	 * logged-out pass replaced it with background_not_login.
	 */
	private Drawable personalBackground;
	private Button btn_exit;
	private RelativeLayout layout_feedback;
	private ImageView iv_share;
	private ImageView iv_peer;// 同行标志
	private RelativeLayout rl_apply;// 申请
	private TextView tv_name;// 用户名称
	private TextView tv_points;// 积分
	private LinearLayout layout_points;
	private CircleImageView civ_icon;
	private View v_divider0, v_divider, v_divider2;
	private View v_divider_contact_us;
	private View v_setting;

	/**
	 * Progress dialog for the update check. CheckUpdateTask creates it when null and clears it in
	 * onPostExecute, so each check normally builds a new one.
	 */
	private CustomProgressDialog dialog;
	/**
	 * Last user returned by mThread. It is written on the worker thread and read by handler and by
	 * the "my need" tap, which treats null as still loading.
	 */
	private User result;
	private boolean isLoading;
	/**
	 * True only while mThread waits on the network call. onResume and the header tap check it
	 * before starting another fetch.
	 */
	private boolean isLoadingUserInfo;
	private String uid;
	/**
	 * Values for loadUserInfoState. The field starts at 0, which matches none of them, so a header
	 * tap before any fetch begins shows no toast.
	 */
	private static final int LOAD_USER_INFO_SUCC = 1;
	private static final int LOAD_USER_INFO_FAIL = 2;
	private static final int LOAD_USER_INFO_LOADING = 3;

	private RelativeLayout personal_plan_rl;// 我的方案
	private RelativeLayout personal_approve_rl;// 同行审核
	private TextView tv_updateVersion;// 当前版本
	private StoreParcelable companyStore;// 公司数据
	private RelativeLayout rl_tickling;// 找买家卖家
	private LinearLayout client_page_scan_layout;// 二维码扫描
	// 退出
	private AlertDialog exitDialog;
	private Button btn_exit_dialogexit; // 确定退出
	private Button btn_cancel_dialogexit; // 取消退出
	private ProgressDialog loadDialog;// 退出时加载等待框
	private RelativeLayout layout_push_notification;
	private CardView firstCardView;
	private RelativeLayout personal_approve1_rl;// 申请开店审核
	private LinearLayout approve_ll;// 审核人显示appove
	private TextView tv_myneed;
	/**
	 * 供外类调用，判断是否登陆，没登陆则跳转到登录页
	 */
	private static Activity instance = null;

	/**
	 * Uses the most recently created instance as the context. When the user is logged out it opens
	 * login with request code 1024, which onActivityResult matches to switch the parent's tab.
	 */
	public static void checkIsLogin() {
		if (!PccnApp.getInstance().isLoggedIn()) {
			Intent intent = new Intent(instance, LoginNewActivity.class);
			intent.putExtra("needBack", true);
			instance.startActivityForResult(intent, 1024);
		}
	}

	/**
	 * Message codes that mThread sends to handler. They are kept apart from the LOAD_USER_INFO_*
	 * values, which only record state for the header tap.
	 */
	private final int SUCCESS = 100, FAILURE = 110;
	private PccnApp app = PccnApp.getInstance();
	private ImageLoader imageLoader = ImageLoader.getInstance(this);
	// 用户
	private User user;
	private int loadUserInfoState = 0;

	/**
	 * Created while the activity is being constructed on the main thread, so this callback runs on
	 * the main thread and can touch views after mThread posts its result.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// 更新用户信息
				tv_name.setText(result.getUsername());
				ImageLoader loader = ImageLoader.getInstance(PersonalActivity.this);
				loader.displayImage(result.getIcon(), civ_icon);
				// 从数据库拿出用户信息
				ArrayList<User> oList = (ArrayList<User>) LogicControl.getUsers();
				if (oList != null) {
					for (User user : oList) {
						String oldId = user.getUser_id();
						String newId = result.getUser_id();
						if (!oldId.equals(newId)) {
							LogicControl.deleteUser(user);
						}
					}
				}

				// 数据库中没有用户id，则添加一个用户
				ArrayList<User> list = (ArrayList<User>) LogicControl
						.getUsersWithId(result.getUser_id());
				if (list != null && list.size() > 0) {
					User storedUser = list.get(0);
					User.copy(storedUser, result);
					LogicControl.updateUser(storedUser);
				} else {
					LogicControl.insertUser(result);
				}

				// 数据库中则把服务器中的经营关联上，
				if (result.getStores() != null) {
					for (int i = 0; i < result.getStore2s().size(); i++) {
						LogicControl.insertStore(result.getStore2s().get(i));
					}
				}
				// The header is refreshed from the database row keyed by appSettings.uid rather
				// than from result directly. That is also the only place the points text is set.
				initData();
				break;
			case FAILURE:
				// On failure the header still shows whatever the database already holds for the
				// stored uid.
				initData();
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	/**
	 * Fixed id sent to GetCompanyDataTask to load companyStore.
	 */
	private String storeId = "4063";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);
		instance = this;
		// Settings are loaded before uid is read, so the first fetch uses the stored uid.
		app.persistLoad();
		uid = app.appSettings.uid;

		initView();
		setListener();
		new mThread().start();
		// Shows the cached database user right away while the network fetch is still running.
		initData();
		new GetCompanyDataTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logged in: restore the original background, start a fetch unless one is running, and
		// show points. A non-zero is_peer also shows the peer badge and the My Store row. rl_apply
		// is hidden in both branches.
		if (app.isLoggedIn()) {
			uid = app.appSettings.uid;
			btn_exit.setVisibility(View.VISIBLE);
			layout_personal.setBackgroundDrawable(personalBackground);
			if (!isLoadingUserInfo) {
				new mThread().start();
			}
			layout_points.setVisibility(View.VISIBLE);
			if (app.appSettings.is_peer == 0) {
				rl_apply.setVisibility(View.GONE);
				iv_peer.setVisibility(View.INVISIBLE);
			} else {
				rl_apply.setVisibility(View.GONE);
				layout_myStore.setVisibility(View.VISIBLE);
				iv_peer.setVisibility(View.VISIBLE);
			}
		} else {
			// Logged out: reset the header to the not-logged-in text, background and icon.
			btn_exit.setVisibility(View.GONE);
			layout_points.setVisibility(View.GONE);
			layout_personal.setBackgroundResource(R.drawable.background_not_login);
			tv_name.setText("请登陆");
			rl_apply.setVisibility(View.GONE);
			iv_peer.setVisibility(View.INVISIBLE);
			civ_icon.setImageResource(R.drawable.icon_not_login);
		}
        // The approval rows are shown only when the stored uid is exactly "1". This is checked
        // again here so the rows follow login changes made after initView.
        if(PccnApp.getInstance().appSettings.uid.equals("1")){
            approve_ll.setVisibility(View.VISIBLE);
        }else{
            approve_ll.setVisibility(View.GONE);
        }


	}

	/**
	 * Every row sends taps to this activity's onClick. The exit dialog's two buttons are attached
	 * separately in createExitDialog.
	 */
	private void setListener() {
		layout_push_notification.setOnClickListener(this);
		layout_myProduct.setOnClickListener(this);
		rl_companyInfo.setOnClickListener(this);
		layout_shopping_car.setOnClickListener(this);// 购物车
		layout_feedback.setOnClickListener(this);
		layout_checkUpdate.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		layout_myStore.setOnClickListener(this);
		rl_apply.setOnClickListener(this);
		setting_rl.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		personal_plan_rl.setOnClickListener(this);// 我的方案
		rl_tickling.setOnClickListener(this);
		personal_approve_rl.setOnClickListener(this);// 同行审核
		personal_approve1_rl.setOnClickListener(this);// 申请添加企业资料
		client_page_scan_layout.setOnClickListener(this);
		layout_personal.setOnClickListener(this);
		tv_myneed.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		/**
		 * 从数据库拿出用户信息
		 */
		ArrayList<User> users = (ArrayList<User>) LogicControl
				.getUsersWithId(PccnApp.getInstance().appSettings.uid);
		// When no row matches the current uid, the header keeps whatever it already shows. Points
		// are turned into text by string concatenation.
		if (users != null && users.size() > 0) {
			user = users.get(0);
			tv_name.setText(user.getUsername());
			imageLoader.displayImage(user.getIcon(), civ_icon);
			tv_points.setText(user.getPoints() + "");
		}
	}

	private void initView() {
		firstCardView = (CardView) findViewById(R.id.personal_frist_cardview);
		v_setting = findViewById(R.id.v_setting);
		v_divider0 = findViewById(R.id.divider0);
		v_divider = findViewById(R.id.v_divider);
		v_divider2 = findViewById(R.id.v_divider2);
		v_divider_contact_us = findViewById(R.id.v_divider_contact_us);
		layout_myProduct = (RelativeLayout) findViewById(R.id.layout_my_product);
		rl_companyInfo = (RelativeLayout) findViewById(R.id.layout_company_info_rl);
		tv_points = (TextView) findViewById(R.id.tv_points);
		iv_peer = (ImageView) findViewById(R.id.iv_peer);
		layout_points = (LinearLayout) findViewById(R.id.layout_points);
		layout_personal = (LinearLayout) findViewById(R.id.layout_person_info);
		// Read before onResume can replace the background, so it holds the layout's original
		// drawable.
		personalBackground = layout_personal.getBackground();
		civ_icon = (CircleImageView) findViewById(R.id.civ_icon);

		tv_name = (TextView) findViewById(R.id.tv_userName);
		tv_myneed= (TextView) findViewById(R.id.personal_myneed_tv);
		
		layout_checkUpdate = (RelativeLayout) findViewById(R.id.layout_checkUpdate);
		layout_feedback = (RelativeLayout) findViewById(R.id.layout_feedback);
		client_page_scan_layout = (LinearLayout) findViewById(R.id.client_page_scan_layout);
		iv_share = (ImageView) findViewById(R.id.personal_share_iv);
		layout_myStore = (RelativeLayout) findViewById(R.id.layout_my_store);
		rl_apply = (RelativeLayout) findViewById(R.id.personal_apply_rl);
		setting_rl = (RelativeLayout) findViewById(R.id.personal_setting_rl);
		btn_exit = (Button) findViewById(R.id.personal_exit_btn);
		personal_plan_rl = (RelativeLayout) findViewById(R.id.personal_plan_rl);// 我的方案
		layout_shopping_car = (RelativeLayout) findViewById(R.id.personal_shoppingCar_rl);// 购物车
		rl_tickling = (RelativeLayout) findViewById(R.id.personal_tickling_rl);
		personal_approve_rl = (RelativeLayout) findViewById(R.id.personal_approve_rl);// 同行审核
		personal_approve1_rl = (RelativeLayout) findViewById(R.id.personal_approve1_rl);// 申请添加企业资料
		layout_push_notification = (RelativeLayout) findViewById(R.id.layout_push_notification);
		approve_ll = (LinearLayout) findViewById(R.id.approve_ll);
		// 用户版(PersonalActivity3)的栏目和分享按钮, 本页不处理
		findViewById(R.id.personal_user_ll).setVisibility(View.GONE);
		findViewById(R.id.toolbar_other_btn).setVisibility(View.GONE);
		
        if(PccnApp.getInstance().appSettings.uid.equals("1")){
            approve_ll.setVisibility(View.VISIBLE);
        }else{
            approve_ll.setVisibility(View.GONE);
        }

		tv_updateVersion = (TextView) findViewById(R.id.personal_update_version_tv);// 当前版本
		String version = getResources().getString(R.string.versionName);
		// Builds the label from the versionName resource. For example, "1.2" gives "检查更新 (V1.2)".
		tv_updateVersion.setText("检查更新 (V" + version + ")");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.client_page_scan_layout:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivity(intent);
			break;
		/**
		 * 取消
		 */
		case R.id.dialog_cancel_btn:
			// Cancel only dismisses the dialog. exitDialog keeps its reference until a later exit
			// or onDestroy.
			if (exitDialog != null) {
				exitDialog.dismiss();
			}
			break;
		/**
		 * 退出
		 */
		case R.id.dialog_exit_btn:
			// exitDialog is cleared so a repeated tap does nothing. exitService clears the stored
			// login locally first, then LoginOutTask calls the server and returns to the login
			// screen.
			if (exitDialog != null) {
				exitDialog.dismiss();
				exitDialog = null;
				// 处理退出逻辑
				exitService();
				new LoginOutTask().execute();
			}
			break;
		
		case R.id.btn_notLogin_register:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.personal_share_iv:
			// The first tap fills the share fields and builds the dialog through
			// createShareDialog. Later taps reuse shareDialog with the same content. shareTextMsg
			// is the text followed by shareTitleUrl.
			if (shareDialog == null) {
				String shareTitle = "油菜花app";
				String shareTitleUrl = "app.example";
				String shareText = "Hi, 给您推荐一个IT同行调货的手机APP“油菜花”，可以随时和附近的IT达人交流，很实用哦，下载地址： ";
				String shareWechatUrl = "a.app.qq.com/o/simple.jsp?pkgname=cn.norvovik.pccn";
				String shareImagePath = PccnApp.copyAssetToFile(
						"icon1.png", "icon1.png");
				Log.i(TAG, shareImagePath);
				String shareTextMsg = shareText + shareTitleUrl;
				setShareTitle(shareTitle);
				setShareTitleUrl(shareTitleUrl);
				setShareText(shareText);
				setShareWechatUrl(shareWechatUrl);
				setShareImagePath(shareImagePath);
				setShareTextMsg(shareTextMsg);

				createShareDialog();
			} else {
				shareDialog.show();
			}
			break;

		case R.id.layout_person_info:
			// Logged in with loginUser set: open the profile. loginUser still null: a failed fetch
			// shows a toast and retries, a running fetch only shows a toast, and any other state
			// does nothing. Logged out: open login with request code 0, which onActivityResult
			// ignores.
			if (app.isLoggedIn()) {
				if (app.loginUser != null) {
					Intent infoIntent = new Intent(this,
							PersonalInfoActivity.class);
					startActivity(infoIntent);
				} else {
					if (loadUserInfoState == LOAD_USER_INFO_FAIL) {
						Toast.makeText(this, "获取个人信息失败，正在重新加载...",
								Toast.LENGTH_SHORT).show();
						if (!isLoadingUserInfo) {
							new mThread().start();
						}
					} else if (loadUserInfoState == LOAD_USER_INFO_LOADING) {
						Toast.makeText(this, "正在获取个人资料，请稍后..",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Intent loginIntent = new Intent(this, LoginNewActivity.class);
				startActivityForResult(loginIntent, 0);
			}
			break;
		case R.id.personal_apply_rl:
			Intent i = new Intent(this, ApplyActivity.class);
			// Passes the peer flag as a string extra.
			i.putExtra("peer",
					String.valueOf(PccnApp.getInstance().appSettings.is_peer));
			startActivity(i);
			break;
		case R.id.personal_plan_rl:
			Intent plan = new Intent(this, PlanActivity.class);
			startActivity(plan);
			break;
		case R.id.layout_company_info_rl:
			Intent companyInfo_Intent = new Intent(this, CompanyInfoActivity.class);
			startActivity(companyInfo_Intent);
			break;
		case R.id.layout_my_store:
			if (app.isLoggedIn()) {
				// Only users with is_peer equal to 1 reach their store list. Any other value gets
				// the no-argument prompt to apply as a peer.
				if (app.appSettings.is_peer == 1) {
					Intent myStoresIntent = new Intent(this, MyStoresActivity.class);
					startActivity(myStoresIntent);
				} else {
					showChoiceDialog();
				}
			} else {
				Intent loginIntent = new Intent(this, LoginNewActivity.class);
				startActivityForResult(loginIntent, 0);
			}
			break;
		case R.id.personal_myneed_tv:
					Intent historyIntent = new Intent(this, HistoryNeedActivity.class);
					// The history screen needs the fetched user's icon and name. Until mThread
					// succeeds it shows a toast, and the return leaves onClick entirely.
					if(result==null){
						MyToast.showShortAtCenter(PersonalActivity.this, "请稍等，正在加载个人数据...");
						return;
					}
					historyIntent.putExtra("userIconPath", result.getIcon());
					historyIntent.putExtra("userName", result.getUsername());
					startActivity(historyIntent);
			break;			
		case R.id.layout_my_product:
			Intent productIntent = new Intent(this, ItArchivesActivity.class);
			startActivity(productIntent);
			break;
		/**
		 * 消息推送设置
		 */
		case R.id.layout_push_notification:
			Intent push = new Intent(this, PushSettingActivity.class);
			startActivity(push);
			break;
		case R.id.personal_approve_rl:
			Intent approve = new Intent(this, ApprovePeerActivity.class);
			startActivity(approve);
			break;
		/**
		 * 申请企业开店RL
		 */
		case R.id.personal_approve1_rl:
			startActivity(new Intent(this,UnReviewStoreActivity.class));
			break;
		/**
		 * 购物车
		 */
		case R.id.personal_shoppingCar_rl:
			Intent shoppingCar_Intent = new Intent(this, CartActivity.class);
			startActivity(shoppingCar_Intent);
			break;
		case R.id.personal_tickling_rl:
			// Needs the store loaded by GetCompanyDataTask and its area id. Until then, or when
			// that call returned null, only a toast is shown.
			if (companyStore != null && companyStore.getAreaId() != null) {
				Intent s = new Intent(this, NewSellersActivity.class);
				s.putExtra("data", companyStore);
				startActivity(s);
			} else {
				Toast.makeText(this, "请稍等，正在加载数据...", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.layout_checkUpdate:
			// isLoading is true from the tap until onPostExecute. Taps during that
			// window start no second check.
			if (!isLoading) {
				isLoading = true;
				new CheckUpdateTask().execute();
			}
			break;
		case R.id.layout_feedback:
			startActivity(new Intent(this, SuggestActivity.class));
			break;
		case R.id.personal_setting_rl:
			Intent other_Intent = new Intent(this, OtherAndSettingActivity.class);
			startActivity(other_Intent);
			break;
		case R.id.personal_exit_btn:
			// Only opens the confirmation. Logout itself runs in the dialog_exit_btn case.
			createExitDialog();
			break;

		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so the dialog's window is not left attached once the
		// activity is gone.
		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog = null;
		}
		super.onDestroy();
	}

	private void exitService() {
		// Cookies are cleared first. Settings are then reloaded so the save keeps every other
		// stored value, while uid, password, the peer flag and the login flag are reset.
		PccnApp.getInstance().clearCookies();
		PccnApp.getInstance().persistLoad();
		PccnApp.getInstance().appSettings.uid = "";
		PccnApp.getInstance().appSettings.password = "";
		PccnApp.getInstance().appSettings.is_peer = 0;
		PccnApp.getInstance().appSettings.login = "false";
		PccnApp.getInstance().persistSave();
	}

	private class GetCompanyDataTask extends
			AsyncTask<Object, Object, StoreParcelable> {

		@Override
		protected StoreParcelable doInBackground(Object... params) {
			return ApiCaller.getStoreParcelableById(storeId);
		}

		@Override
		protected void onPostExecute(StoreParcelable result) {
			super.onPostExecute(result);
			// Stores whatever the call returned, including null. The seller-search tap checks for
			// that.
			companyStore = result;
		}

	}

	/**
	 * 弹出退出对话框
	 */
	private void createExitDialog() {
		exitDialog = new AlertDialog.Builder(this).create();
		View exit_view = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);

		btn_exit_dialogexit = (Button) exit_view.findViewById(R.id.dialog_exit_btn);
		btn_cancel_dialogexit = (Button) exit_view.findViewById(R.id.dialog_cancel_btn);

		btn_exit_dialogexit.setOnClickListener(this);
		btn_cancel_dialogexit.setOnClickListener(this);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// The dialog is shown before setLayout and setContentView, because an AlertDialog installs
		// its own content when first shown and would otherwise replace exit_view.
		exitDialog.show();
		// Width is seven eighths of the screen, computed in integers. For example, 1080 px gives
		// 7560 / 8 = 945 px.
		exitDialog.getWindow().setLayout(outMetrics.widthPixels * 7 / 8, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		exitDialog.setContentView(exit_view);
	}

	/**
	 * 等待对话框
	 */
	private void initLoadDialog() {
		loadDialog = new ProgressDialog(this);
		loadDialog.setMessage("正在退出...");
		// Not cancelable, so the user cannot dismiss it while the logout is running.
		loadDialog.setCancelable(false);
	}

	/**
	 * 登出线程
	 *
	 */
	private class LoginOutTask extends AsyncTask<Object, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			initLoadDialog();
			loadDialog.show();
		}

		@Override
		protected String doInBackground(Object... arg0) {
			// App user data is cleared before the server logout call. The returned string is not
			// used by onPostExecute.
			PccnApp.getInstance().logout();// 清空所有user的信息
			return ApiCaller.logout();
		}

		@Override
		protected void onPostExecute(String result) {
			if (loadDialog != null) {
				loadDialog.dismiss();
				loadDialog = null;
			}

			Intent intent = new Intent(PersonalActivity.this, LoginNewActivity.class);
			startActivity(intent);
			// Finishing after starting login removes this screen from the back stack.
			finish();

			super.onPostExecute(result);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1024) {
			((ClientMainTabActivity) getParent()).setCurrentTab();
		}
	}

	private void showChoiceDialog(final StringTriple info) {
		// The update check can finish after the user has left this screen. In that case no dialog
		// is shown.
		if (isFinishing()) {
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(PersonalActivity.this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.custom_update_dialog);
		window.setGravity(Gravity.BOTTOM);
		TextView tv_version = (TextView) window.findViewById(R.id.custom_update_dialog_version_tv);
		// firstValue holds the update notes, secondValue the version, and thirdValue the download
		// URL that the update button passes to DownloadService.
		tv_version.setText("版本号" + info.secondValue);// 版本信息
		TextView tv_updateContent = (TextView) window.findViewById(R.id.custom_update_dialog_content_tv);
		tv_updateContent.setText(info.firstValue);// 更新内容信息

		Button btn_update = (Button) window.findViewById(R.id.btn_update);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_update_cancel);

		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalActivity.this, DownloadService.class);
				intent.putExtra("url", info.thirdValue);
				startService(intent);
				dialog.cancel();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	private void showChoiceDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(PersonalActivity.this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		// Reuses the login alert layout. Its two buttons are relabeled here as apply and not now.
		window.setContentView(R.layout.custom_alert_dialog);

		Button btn_login = (Button) window.findViewById(R.id.btn_alert_login);
		Button btn_forgot = (Button) window.findViewById(R.id.btn_alert_forgot);
		TextView tv_tip = (TextView) window.findViewById(R.id.tv_alert_tip);
		tv_tip.setText("您需要成为同行才能查看并添加店铺,是否申请?");
		btn_login.setText("马上申请");
		btn_forgot.setText("暂不申请");

		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent i = new Intent(PersonalActivity.this, ApplyActivity.class);
				startActivity(i);
			}
		});
		btn_forgot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	private class CheckUpdateTask extends AsyncTask<Integer, StringTriple, StringTriple> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses the dialog when one already exists. onPostExecute normally clears it, so each
			// check builds a fresh one.
			if (dialog == null) {
				dialog = new CustomProgressDialog(PersonalActivity.this);
				dialog.setMessage("正在查询更新...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.cancel();
					}
				});
			}
			dialog.show();
		}

		@Override
		protected StringTriple doInBackground(Integer... params) {
			isLoading = true;
			StringTriple result = null;
			try {
				// Reads the installed versionCode for the package named in resources and sends it
				// to the server. A lookup failure leaves result null, which leads to the same
				// toast as no update.
				int versionCode = getPackageManager().getPackageInfo(getResources().getString(R.string.package_name), 0).versionCode;
				result = ApiCaller.checkVersion(versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(StringTriple result) {
			// Cleared before the outcome is shown, so the next tap can start another check.
			isLoading = false;
			dialog.dismiss();
			dialog = null;
			// A null result is treated as no update being available.
			if (result != null) {
				Log.i(TAG, "检查版本结果:" + "有更新");
				showChoiceDialog(result);
			} else {
				MyToast.showShortAtCenter(PersonalActivity.this, "暂无可用的更新");
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Plain worker thread for the user fetch. result and the app's login user are set before the
	 * message is sent, so handler already sees them when it runs.
	 */
	class mThread extends Thread {
		@Override
		public void run() {
			isLoadingUserInfo = true;
			loadUserInfoState = LOAD_USER_INFO_LOADING;
			// Uses the uid field as it stands when run starts. onResume may have refreshed it.
			User info = ApiCaller.getUser_info(uid);
			// Cleared as soon as the network call returns, before the outcome is recorded, so a
			// header tap can retry after a failure.
			isLoadingUserInfo = false;
			if (info != null) {
				result = info;
				PccnApp.getInstance().setLoginUser(result);
				loadUserInfoState = LOAD_USER_INFO_SUCC;
				handler.sendEmptyMessage(SUCCESS);
			} else {
				loadUserInfoState = LOAD_USER_INFO_FAIL;
				handler.sendEmptyMessage(FAILURE);
			}
		}
	}
}
