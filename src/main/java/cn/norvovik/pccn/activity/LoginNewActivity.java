/*
 * Signs a user in. onClick checks the network and validates the trimmed username and password,
 * then LoginTask calls ApiCaller.login on a background thread while a cancellable loading dialog
 * is shown. On a success message, the task calls huanXinLogin.chatLogin with the stored user id.
 * It then routes either to RegisterInfoActivity2 (request code 2) or to ClientMainTabActivity. A
 * receiver for "huanxin.login.success", registered in onCreate and removed in onDestroy, closes
 * this activity. RESULT_OK from the register or profile screen also closes it, and setupUI hides
 * the soft keyboard when the user touches anything other than a text field.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.LoadingDialog;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.StatusBarHelper;

import com.easemob.chatuidemo.HuanXinLogin;

import java.util.Map;

/**
 * 登录页面
 */
public class LoginNewActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = LoginNewActivity.class.getName();
	private EditText usernameInput;
	private EditText passwordInput;
	private ImageButton loginButton;
	private ImageButton registerButton;
	private ImageButton forgetPasswordButton;
	private TextView tipView;
	
	private String username;
	private String password;
	private LoadingDialog loadingDialog;
	private LoginTask loginTask;
	private HuanXinLogin huanXinLogin;
	private LoginSuccessReceiver successReceiver;
	/**
	 * Request code for RegisterActivity; onActivityResult matches it, while RegisterInfoActivity2
	 * uses the literal 2.
	 */
	private int registerRequestCode = 1;
	/**
	 * Taken from the "needBack" extra; stays true when the extra is absent.
	 */
	private boolean needBack = true;
	/**
	 * Forwarded as extras to RegisterInfoActivity2.
	 */
	private String qqNickName, qqHeadUrl;
	
	private PccnApp pccnApp = PccnApp.getInstance();

	
	/**
	 * Uses the focused view's window token to close the keyboard; does nothing when no view has
	 * focus, and any exception is printed rather than thrown.
	 */
	public static void hideKeyboard(Activity activity) {
		// Check if no view has focus:
		try {
			InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = activity.getCurrentFocus();		
			if(view != null) {
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either child screen returning RESULT_OK means login is complete, so this screen closes;
		// other results keep it open.
		if (requestCode == registerRequestCode && resultCode == RESULT_OK) {
			finish();
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_login:
			this.tipView.setVisibility(View.GONE);
			// The network is checked before the fields, so no task starts while offline.
			boolean isNetworkConnected = PccnApp.getInstance().isNetworkConnected();
			if (!isNetworkConnected) {
				Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
				return;
			}
			username = usernameInput.getText().toString().trim();
			password = passwordInput.getText().toString().trim();
			boolean isValid = true;
			// The else-if means only the first missing field is reported.
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(this, "请输入用户名或者手机号码", Toast.LENGTH_SHORT).show();
				isValid = false;
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				isValid = false;
			}
			if (isValid) {
				// A new LoginTask is made for each attempt, because an AsyncTask instance can be
				// executed only once.
				huanXinLogin = new HuanXinLogin(this);
				loginTask = new LoginTask();
				loginTask.execute();
			}
			break;
		case R.id.btn_register:
			intent = new Intent(this, RegisterActivity.class);
			startActivityForResult(intent, registerRequestCode);
			break;
		case R.id.tv_password_forget:
			intent = new Intent(this, PassWordResetActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login1);
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.applyStatusBarTint();
		
		this.setupUI(findViewById(R.id.main));
		// 初始化当前布局上的子view
		usernameInput = (EditText) findViewById(R.id.tv_username);
		passwordInput = (EditText) findViewById(R.id.tv_password);
		forgetPasswordButton = (ImageButton) findViewById(R.id.tv_password_forget);
		registerButton = (ImageButton) findViewById(R.id.btn_register);
		loginButton = (ImageButton) findViewById(R.id.btn_login);
		tipView = (TextView) findViewById(R.id.tv_tip);

		Bundle extras = getIntent().getExtras();
		// containsKey keeps the default true when the extra is missing.
		if (extras != null && extras.containsKey("needBack")) {
			needBack = extras.getBoolean("needBack");
		}
		// Prefills the last saved username from app preferences.
		usernameInput.setText(PccnApp.getInstance().appPrefs.username);

		forgetPasswordButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		
		// 监听登录成功广播
		successReceiver = new LoginSuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("huanxin.login.success");
		registerReceiver(successReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in onCreate.
		unregisterReceiver(successReceiver);
		// loadDialog is inherited and is separate from the loadingDialog field that LoginTask
		// uses.
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean enable = false;
		// The back key on ACTION_DOWN closes the screen regardless of needBack.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			finish();
			enable = true;
		} else {
			enable = super.onKeyDown(keyCode, event);
		}
		return enable;
	}


	private final class LoginTask extends AsyncTask<Object, Object, Map<String, String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 提示loading
			loadingDialog = new LoadingDialog(LoginNewActivity.this, "正在登录...", (byte) 0);
			loadingDialog.setCanceledOnTouchOutside(false);
			// 设置取消时的监听事件
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (!loginTask.isCancelled()) {
						loginTask.cancel(true);
					}
				}
			});
			loadingDialog.show();
		}

		@Override
		protected Map<String, String> doInBackground(Object... params) {
			// Runs on a worker thread and reads the username and password fields that onClick set
			// before execute.
			return ApiCaller.login(username, password);
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			// Success is recognised only when error_msg equals the exact success text. Any other
			// value, including null, is shown in tipView.
			String msg = result.get("error_msg");	
			if (msg != null && msg.equals("登录成功")) {
				//环信登录
				String userId = PccnApp.getInstance().appPrefs.userId;
				// The chat login is skipped when no user id is stored.
				if(userId != null) {
					SharedPreferences hxshare = getSharedPreferences("pccn_regist",
							MODE_PRIVATE);
					// The "login" flag is written only if "count" in pccn_regist is above 0;
					// commit writes synchronously.
					if(hxshare.getInt("count", 0) > 0) {
						SharedPreferences.Editor mEditor = hxshare.edit();
						mEditor.putBoolean("login", true);
						mEditor.commit();
					}
					huanXinLogin.chatLogin(userId, password);
				}
				//判断头像
				String isUserIcon = result.get("is_user_icon");
				// "0" sends the user to RegisterInfoActivity2 with request code 2; any other
				// value, or a missing key, goes to the main tabs.
				if(isUserIcon != null && isUserIcon.equals("0")) {
					Intent intent = new Intent(LoginNewActivity.this, RegisterInfoActivity2.class);
					intent.putExtra("isAddCompany", true);
					intent.putExtra("qqNickName", qqNickName);
					intent.putExtra("qqHeadUrl", qqHeadUrl);
					LoginNewActivity.this.startActivityForResult(intent, 2);
				} else {
					// Finishes any existing ClientMainTabActivity first, so only the freshly
					// started one remains.
					if (ClientMainTabActivity.instance != null) {
						ClientMainTabActivity.instance.finish();
					}
					Intent intent = new Intent(LoginNewActivity.this, ClientMainTabActivity.class);
					LoginNewActivity.this.startActivity(intent);
					loadingDialog.dismiss();
					LoginNewActivity.this.finish();
				}
				// Also closes RegistOrLoginActivity if it is still open.
				if(RegistOrLoginActivity.instance != null) {
					RegistOrLoginActivity.instance.finish();
				}
			} else {
				tipView.setVisibility(View.VISIBLE);
				tipView.setText(msg);
				loadingDialog.dismiss();	
			}
		}
	}

	@Override
	public void setupUI(View view) {
		// Recurses through the whole tree. Every non-EditText view gets a listener that hides the
		// keyboard and returns false, so the touch still reaches the view; setOnTouchListener
		// replaces any listener the view already had.
		if (!(view instanceof EditText)) {
			// 的这里来注册touch监听，如果touch的是非输入框控件便进执行hideKeyboard
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(LoginNewActivity.this);
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}	
	}

	
	/**
	 * 环信登录成功的广播接收器
	 * 
	 */
	private final class LoginSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismisses the loading dialog if present and closes this screen. abortBroadcast stops
			// an ordered broadcast from reaching lower-priority receivers.
			Log.i("LoginNewActivity", ""+loadingDialog);
			if(loadingDialog != null) {
				loadingDialog.dismiss();
			}
			//结束自己
			LoginNewActivity.this.finish();
			// 拦截该广播
			abortBroadcast();
		}
	}
}
