/*
 * Runs the first registration step: phone number, image captcha, SMS code and password. A phone of
 * 11 characters reveals and loads the captcha. The code button sends the phone and the captcha
 * answer through SendCodeTask, and on success a background countdown drives the button text
 * through the handler. Submitting runs RegisterTask, and its success message chains into
 * LoginTask, which signs in, starts the chat login, opens RegisterInfoActivity2 and closes the
 * intro screen. The tasks share the activity fields phoneNumber, password, verifyCode and
 * loadingDialog.
 */
package cn.norvovik.pccn.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.LoadingDialog;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DateUtils;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.image.ImageLoader;

import com.easemob.chatuidemo.HuanXinLogin;
import com.gc.materialdesign.views.CheckBox;

import java.util.Map;

/**
 * 新用户注册(第一步)
 *
 */
public class RegisterActivity extends BaseActivity implements OnClickListener{
    private final String TAG = RegisterActivity.class.getName();
	private Button backButton;
	Button verifyCodeButton;
    ImageButton submitButton;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private EditText codeEdit;
	private TextView agreementText;
	private TextView loginText;

	private PccnApp app;

	/**
	 * Seconds left before the code can be resent. The handler lowers it on each tick and sets it
	 * back to 60 at the end, and CountdownRunnable reads it once as its starting count.
	 */
	private int countdown = 60;
	private String password = "";
	/**
	 * Captured only when the code button is pressed, so registration and login use the number that
	 * received the code, not whatever the field holds at submit time.
	 */
	private String phoneNumber;
	private long timestamp = 0L;

	private boolean sendingCode = false;
	private boolean registering = false;
	private boolean inputValid;
	String verifyCode;
	private CheckBox agreeCheckBox;
	private HuanXinLogin huanXinLogin;
    private LoginTask loginTask;
	private LoadingDialog loadingDialog;
    ImageView imageCodeView;
    private EditText imageCodeEdit;
    private TextView refreshCodeText;
    LinearLayout imageCodeContainer;

	/**
	 * Runs on the main thread. what 1 shows one tick and keeps the button disabled and grey; what
	 * 2 resets the count and re-enables the button in white. With countdown 60, the first tick
	 * shows (59) and the 59th shows (1), then message 2 restores the plain resend label.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				RegisterActivity.this.countdown -= 1;
				RegisterActivity.this.verifyCodeButton.setText("("
						+ RegisterActivity.this.countdown + ")重发验证码");
				RegisterActivity.this.verifyCodeButton.setClickable(false);
				verifyCodeButton.setTextColor(getResources().getColor(R.color.text_grey_shape));
				verifyCodeButton.setBackgroundResource(R.drawable.regist_hqyzm_normer);
				break;
			case 2:
				RegisterActivity.this.countdown = 60;
				RegisterActivity.this.verifyCodeButton.setText("重发验证码");
				RegisterActivity.this.verifyCodeButton.setClickable(true);
                verifyCodeButton.setTextColor(getResources().getColor(R.color.white));
                verifyCodeButton.setBackgroundResource(R.drawable.regist_hqyzm_select);
				break;
			}

			super.handleMessage(msg);
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back_btn://返回
			finish();
			break;
		case R.id.text_change:
			// Clears the old answer, then drops the cached captcha for this phone before
			// displaying it, so a new image is fetched instead of the cached one.
			imageCodeEdit.setText("");
            ImageLoader.getInstance(this).removeFromCache("http://www.shop.example/core/index.php?mobile="+phoneEdit.getText().toString());
            ImageLoader.getInstance(this).displayImage("http://www.shop.example/core/index.php?mobile="+phoneEdit.getText().toString(),imageCodeView);
			break;
		case R.id.btn_verify_code:
			this.phoneNumber = this.phoneEdit.getText().toString();

			boolean isPhoneNumberValid = DateUtils.isValidPhone(this.phoneNumber);
			boolean agreed = this.agreeCheckBox.isCheck();
			// The checks run in the order image code, phone, agreement, and only the first one
			// that fails shows a toast.
			if (TextUtils.isEmpty(imageCodeEdit.getText().toString())) {
				Toast.makeText(this, "请先输入图形验证码", Toast.LENGTH_SHORT).show();
				this.inputValid = false;
			}else if (!isPhoneNumberValid) {
				Toast.makeText(this, "您输入的手机号码不正确", Toast.LENGTH_SHORT)
						.show();
				this.inputValid = false;
			} else if (!agreed) {
				Toast.makeText(this, "您未同意使用协议", Toast.LENGTH_SHORT).show();
				this.inputValid = false;
			} else {
				this.inputValid = true;
			}

			if (this.inputValid) {
				// Arguments are the phone and then the image code, matching params[0] and
				// params[1] in doInBackground.
				new SendCodeTask().execute(phoneNumber,imageCodeEdit.getText().toString());
			}
			break;
		case R.id.register_submit_btn:
			// Only the password is checked here; the phone comes from the last code request and
			// the code from codeEdit's watcher.
			this.password = this.passwordEdit.getText().toString().trim();
            boolean canSubmit = true;
			if (this.password.equals("")) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                canSubmit = false;
			} else if(this.password.length() < 6){
				Toast.makeText(this, "密码长度不能少于6位", Toast.LENGTH_SHORT).show();
                canSubmit = false;
			}
			if (canSubmit){
			    new RegisterTask(phoneNumber, password, this.verifyCode)
                        .execute();
            }
			break;
		case R.id.tv_agreement:
			Intent intent = new Intent(this, AboutActivity.class);
			intent.putExtra("title", "注册协议");
			intent.putExtra("text",getResources().getString(R.string.register));
			startActivity(intent);
			break;
		case R.id.register_login_btn:
			startActivity(new Intent(this,LoginNewActivity.class));
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register2);
		new StatusBarHelper(this).applyStatusBarTint();
		app = PccnApp.getInstance();
		this.backButton = (Button) findViewById(R.id.toolbar_back_btn);
		this.verifyCodeButton = (Button) findViewById(R.id.btn_verify_code);
		this.phoneEdit = ((EditText) findViewById(R.id.et_register_phone));
		this.passwordEdit = ((EditText) findViewById(R.id.register_psw_et));
		this.codeEdit = (EditText) findViewById(R.id.register_code_et);
		this.submitButton = (ImageButton) findViewById(R.id.register_submit_btn);
		this.agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
        // The agreement box starts checked, so the code request passes the agreement test unless
        // the user unticks it.
        agreeCheckBox.setChecked(true);
		this.agreementText = (TextView) findViewById(R.id.tv_agreement);
		this.loginText = (TextView) findViewById(R.id.register_login_btn);
		this.verifyCodeButton.setClickable(false);

        imageCodeView = (ImageView) findViewById(R.id.image_code);
        refreshCodeText = (TextView) findViewById(R.id.text_change);
        imageCodeEdit = (EditText) findViewById(R.id.image_code_edit);
        imageCodeContainer = (LinearLayout) findViewById(R.id.layout_image_code);

		phoneEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phoneString = s.toString().trim();
                // Exactly 11 characters after trimming enables the code button and loads a fresh
                // captcha for that number. Any other length hides the captcha row and disables the
                // button. The full format check happens later in DateUtils.isValidPhone.
                if (phoneString.length() == 11) {
                    verifyCodeButton.setBackgroundResource(R.drawable.regist_hqyzm_select);
                    verifyCodeButton.setTextColor(getResources()
                            .getColor(R.color.white));
                    verifyCodeButton.setClickable(true);
                    imageCodeContainer.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance(RegisterActivity.this).removeFromCache("http://www.shop.example/core/index.php?mobile="+phoneString);
                    ImageLoader.getInstance(RegisterActivity.this).displayImage("http://www.shop.example/core/index.php?mobile="+phoneString,imageCodeView);
                }else{
                    imageCodeContainer.setVisibility(View.GONE);
                    verifyCodeButton.setBackgroundResource(R.drawable.regist_hqyzm_normer);
                    verifyCodeButton.setTextColor(getResources().getColor(R.color.text_grey_shape));
                    verifyCodeButton.setClickable(false);
                }
			}
		});

		codeEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Submit is clickable only while this trimmed code is non-empty; the value is
				// handed to RegisterTask at submit.
				RegisterActivity.this.verifyCode = s.toString().trim();

				if (RegisterActivity.this.verifyCode.length() != 0)
					RegisterActivity.this.submitButton.setClickable(true);
				else
					RegisterActivity.this.submitButton.setClickable(false);
			}
		});


		this.backButton.setOnClickListener(this);
		this.verifyCodeButton.setOnClickListener(this);
		this.agreementText.setOnClickListener(this);
		this.submitButton.setOnClickListener(this);
		this.loginText.setOnClickListener(this);
        refreshCodeText.setOnClickListener(this);
		// Both buttons start disabled, and the watchers above enable them once an 11-character
		// phone and a code have been typed.
		this.submitButton.setClickable(false);
		this.verifyCodeButton.setClickable(false);
	}


	private class SendCodeTask extends AsyncTask<String, String, String> {
		private SendCodeTask() {
		}

		protected String doInBackground(String... params) {
			Log.d(TAG + SendCodeTask.class.getName(), "请求验证码:"+ params[0]);
			// Set on the worker thread and cleared again in onPostExecute.
			RegisterActivity.this.sendingCode = true;
            return ApiCaller.getRegisterCode(params[0], params[1]);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d(RegisterActivity.this.TAG, "发送验证码结果：" + result);
			sendingCode = false;
			// Any result other than true re-enables the button so the user can retry, since
			// onPreExecute disabled it.
			if (!"true".equals(result)) {
				verifyCodeButton.setClickable(true);
			}
			// This reply means the number is already registered. A dialog that ignores outside
			// touches offers login, which closes this screen, or password reset, which opens
			// PassWordResetActivity and keeps this one.
			if (result.equals("您填写的手机号已绑定")) {

				final AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				// 在dialog.show()后面调用，
				// 注意：在Window.setContentView之前调用
				Window window = dialog.getWindow();
				window.setContentView(R.layout.custom_alert_dialog);
				Button indent = (Button) window
						.findViewById(R.id.btn_alert_login);
				Button cart = (Button) window.findViewById(R.id.btn_alert_forgot);
				indent.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						finish();
					}
				});
				cart.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RegisterActivity.this,
								PassWordResetActivity.class);
						startActivity(intent);
						dialog.cancel();
					}
				});
			}else if("true".equals(result)){
                // The countdown sleeps on its own thread and touches the UI only through handler
                // messages, and the button stays unclickable until message 2 arrives.
                new Thread(new CountdownRunnable()).start();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			verifyCodeButton.setClickable(false);
		}
	}

	private final class RegisterTask extends AsyncTask<String, String, String>
			 {
        private String phone;
        private String password;
        private String code;

        private RegisterTask(String phone, String password, String code) {
            this.phone = phone;
            this.password = password;
            this.code = code;
        }

		protected String doInBackground(String... params) {
            RegisterActivity.this.registering = true;
            // Uses the values captured in the constructor; the execute arguments are not read.
            return ApiCaller.register(phone,password,code);
		}

		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
		}

		protected void onPostExecute(String regist_msg) {
			super.onPostExecute(regist_msg);
			// Dismissed and set to null here so that LoginTask can install its own dialog.
			if(loadingDialog != null){
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			RegisterActivity.this.registering = false;

			Log.d(TAG, "注册结果：" + regist_msg);

			Toast.makeText(RegisterActivity.this, regist_msg, Toast.LENGTH_SHORT).show();

            // Only this exact success text triggers the automatic login; any other reply is only
            // shown as a toast.
            if (regist_msg.equals("注册成功")) {
				huanXinLogin = new HuanXinLogin(RegisterActivity.this);
                loginTask = new LoginTask();
                loginTask.execute(new String[] { phone, password });
            }
		}

		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new LoadingDialog(RegisterActivity.this);
            loadingDialog.setTip("注册中...");
			// The user cannot dismiss it, so the screen stays blocked until onPostExecute runs.
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
	}

    private final class LoginTask extends AsyncTask<String, String, Map<String, String>>
            {
        private LoginTask() {
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
            // Reads the activity fields instead of params; they hold the same phone and password
            // that were passed to execute.
            return ApiCaller.login(phoneNumber, password);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new LoadingDialog(RegisterActivity.this);
            loadingDialog.setTip("正在登陆...");
            loadingDialog.setCanceledOnTouchOutside(false);
            // Unlike the registration dialog, this one can be cancelled, and cancelling also
            // cancels the login task.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    loginTask.cancel(true);
                }
            });
            loadingDialog.show();
        }
        protected void onPostExecute(Map<String, String> resultMap) {
            super.onPostExecute(resultMap);
            // A failed login shows its message and stays here. Otherwise the chat login, the move
            // to RegisterInfoActivity2 and closing the intro screen follow.
            if (!"登录成功".equals(resultMap.get("error_msg"))) {
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
                Toast.makeText(RegisterActivity.this, resultMap.get("error_msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            // Relies on huanXinLogin, which RegisterTask.onPostExecute creates just before
            // starting this task.
            huanXinLogin.chatLogin(app.appPrefs.userId, password);
            Intent intent = new Intent(RegisterActivity.this,
                    RegisterInfoActivity2.class);
            intent.putExtra("isAddCompany", true);
            startActivity(intent);
            // Closes the intro screen through its static instance so that going back does not
            // return to it.
            if (null != RegistOrLoginActivity.instance) {
                RegistOrLoginActivity.instance.finish();
            }
            finish();
            if(loadingDialog != null){
                loadingDialog.dismiss();
            }
        }

    }

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onResume() {
		super.onResume();
		// Keeps the code button disabled on return unless the field still holds 11 characters.
		if(phoneEdit.getText().toString().trim().length() != 11){
			verifyCodeButton.setClickable(false);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sends one message per second until the seconds run out. The decrement itself happens on the
	 * main thread in the handler, so the loop keeps its own count of the seconds left.
	 */
	public final class CountdownRunnable implements Runnable {
		public void run() {
			// Read once on this thread; with the default of 60 the loop sends 59 messages with
			// what 1 and then one with what 2, one second apart.
			int remaining = RegisterActivity.this.countdown;
			while (remaining > 0) {
				try {
					Thread.sleep(1000L);
					remaining--;
					Message message = new Message();

					if (remaining > 0) {
						message.what = 1;
					} else {
						message.what = 2;
					}

					RegisterActivity.this.handler.sendMessage(message);
				} catch (InterruptedException interruptedException) {
					interruptedException.printStackTrace();
				}

			}

		}
	}
}
