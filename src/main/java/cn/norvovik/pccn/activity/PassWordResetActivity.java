/*
 * Runs the password-reset screen: the user types an 11-character phone number, solves an image
 * captcha, requests an SMS code, then submits the code with a new password. Typing the phone
 * number updates the phone field, enables the code button and loads a captcha image for that
 * number. Requesting a code runs GetVerifyCodeTask, and a successful reply starts a 60-second
 * countdown thread that posts ticks to countdownHandler on the main thread. SmsObserver watches
 * the SMS provider from onCreate until onDestroy and fills in six-digit codes from the server
 * number. ResetPasswordTask submits the reset and closes the screen on success.
 */
package cn.norvovik.pccn.activity;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.LoadingDialog;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DateUtils;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: PassWordResetActivity
 * @Description: 找回密码
 */
public class PassWordResetActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private Button commitButton;// 重置按钮
	Button getCodeButton; // 获取验证码按钮
	private EditText phoneEdit;// 输入手机号码
	private EditText verifyEdit;// 验证码
	private EditText newPwdEdit;// 新密码
	private ProgressBar progressBar;// 滚动的圆圈

	private LoadingDialog loadingDialog;

	LinearLayout imageCodeLayout;
	ImageView codeImage;
	private TextView changeText;
	private EditText imageCodeEdit;

	private final String tag = PassWordResetActivity.class.getName();

	/**
	 * Set from the trimmed field text on every edit, so it always mirrors the phone box; both the
	 * code request and the reset submit read it.
	 */
	String phone = ""; // 手机号码

	/**
	 * Lowered once per tick by the handler on the main thread and put back to 60 by the final
	 * message, so each countdown starts from 60.
	 */
	private int countdown = 60; // 重发验证码秒数
	/**
	 * Stops a second code request while one is running; set right after the task starts and
	 * cleared in its onPostExecute.
	 */
	private boolean codeRequesting = false; // 获取验证码

	/**
	 * When a permission grant includes permission_sms, the code request goes ahead.
	 */
	private cn.norvovik.pccn.activity.PccnBaseActivity.PermissionCallback permissionCallback = new cn.norvovik.pccn.activity.PccnBaseActivity.PermissionCallback() {
		@Override
		public void onSuccess(List<String> permissionList) {
			if (permissionList.contains(permission_sms)) {
				requestVerifyCode();
			}
		}

		@Override
		public void onDeny(List<String> permissionList) {
		}
	};

	/**
	 * 验证码倒计时Handler
	 */
	final Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 is a countdown tick and what 2 ends the countdown; any other value falls
			// through to the superclass.
			switch (msg.what) {
			// Each tick shows the seconds left and keeps the button grey and unclickable; for
			// example 60 becomes 59 and the label reads "(59)重发验证码".
			case 1:
				countdown--;
				getCodeButton.setText("(" + countdown + ")重发验证码");
				getCodeButton.setClickable(false);
				getCodeButton.setTextColor(getResources().getColor(
						R.color.text_grey_shape));
				getCodeButton.setBackgroundResource(R.drawable.regist_hqyzm_normer);
				break;
			// Restores the counter and re-enables the button so the user can request another code.
			case 2:
				countdown = 60;
				getCodeButton.setText("重发验证码");
				getCodeButton.setClickable(true);
				getCodeButton.setTextColor(getResources().getColor(
						R.color.white));
				getCodeButton.setBackgroundResource(R.drawable.regist_hqyzm_select);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 *
	 * 验证码倒计时线程
	 */
	public final class CountdownRunnable implements Runnable {
		@Override
		public void run() {
			// This thread only sleeps and posts messages. The counter itself is lowered on the
			// handler's thread, so the loop keeps its own count of the seconds left.
			int remaining = countdown;
			// With countdown at 60, the loop sleeps 60 times: the first 59 wakes post what 1 and
			// the last posts what 2, about 60 seconds after the start.
			while (remaining > 0) {
				try {
					Thread.sleep(1000);
					remaining--;
					Message msg = new Message();
					if (remaining > 0) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
					countdownHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 短信数据库监听 收到服务器短信时填入验证码
	 *
	 */
	final class SmsObserver extends ContentObserver {

		private Cursor cursor = null;

		public SmsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Unread inbox messages from the configured server number, newest first, so the first
			// row holds the latest code.
			cursor = managedQuery(Uri
							.parse("content://sms/inbox"), new String[]{"_id",
							"address", "read", "body"}, " address=?"
							+ " and read=?",
					new String[]{getResources().getString(R.string.server_number),
							"0"}, "_id desc");
			if (cursor != null && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("read", "1");
				// A new cursor starts before the first row; this step moves to the newest message.
				cursor.moveToNext();
				int smsbodyColumn = cursor.getColumnIndex("body");
				String smsBody = cursor.getString(smsbodyColumn);
				// Only a standalone six-digit number is filled in; if there is none, the field is
				// set to an empty string.
				verifyEdit.setText(extractCode(smsBody));
				newPwdEdit.requestFocus();
				Log.i(tag, "收到服务器短信:" + extractCode(smsBody));
			}
			// Below Ice Cream Sandwich the cursor is closed here; on later versions a managedQuery
			// cursor is left for the activity to manage.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && cursor != null) {
				cursor.close();
			}
		}
	}

	private SmsObserver smsObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passowrd_forget);

		// Registered with descendants enabled, so a change anywhere under the SMS provider
		// triggers onChange; onDestroy unregisters it.
		smsObserver = new SmsObserver(new Handler());
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsObserver);

		backButton = (Button) findViewById(R.id.btn_back);
		commitButton = (Button) findViewById(R.id.btn_resetPwd_commit);
		getCodeButton = (Button) findViewById(R.id.btn_resetPwd_getCode);
		phoneEdit = (EditText) findViewById(R.id.et_resetPwd_phone);
		verifyEdit = (EditText) findViewById(R.id.et_resetPwd_verify);
		newPwdEdit = (EditText) findViewById(R.id.et_resetPwd_newPwd);
		progressBar = (ProgressBar) findViewById(R.id.pb_refresh);

		codeImage = (ImageView) findViewById(R.id.image_code);
		changeText = (TextView) findViewById(R.id.text_change);
		imageCodeEdit = (EditText) findViewById(R.id.image_code_edit);
		imageCodeLayout = (LinearLayout) findViewById(R.id.layout_image_code);

		backButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				phone = s.toString().trim();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				// Eleven characters counts as a complete number: the code button is enabled and
				// the captcha shows. The cached image is removed first, so a new captcha is
				// fetched for this number.
				if (text.length() == 11) {
					getCodeButton
							.setBackgroundResource(R.drawable.regist_hqyzm_select);
					getCodeButton.setTextColor(getResources().getColor(
							R.color.white));
					getCodeButton.setClickable(true);

					imageCodeLayout.setVisibility(View.VISIBLE);
					ImageLoader
							.getInstance(PassWordResetActivity.this)
							.removeFromCache(
									"http://captcha.example/core/index.php?mobile=" + text);
					ImageLoader
							.getInstance(PassWordResetActivity.this)
							.displayImage(
									"http://captcha.example/core/index.php?mobile=" + text,
									codeImage);
				} else {
					// Any other length hides the captcha and disables the code button; the number
					// is checked again when a code is requested.
					imageCodeLayout.setVisibility(View.GONE);
					getCodeButton
							.setBackgroundResource(R.drawable.regist_hqyzm_normer);
					getCodeButton.setTextColor(getResources().getColor(R.color.text_grey_shape));
					getCodeButton.setClickable(false);
				}
			}
		});

		changeText.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	/**
	 * @Title: extractCode
	 * @Description: 获取信息中验证码
	 */
	public static String extractCode(String str) {
		// Matches six digits with no digit directly before or after. In "code 123456, 5 min" it
		// finds 123456, while "1234567" gives no match. The loop keeps the last match and returns
		// "" when nothing matches.
		Pattern p = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])");
		Matcher m = p.matcher(str);

		String res = "";

		while (m.find()) {
			System.out.print(m.group());
			res = m.group();
		}
		return res;
	}

	/**
	 * @Title: requestVerifyCode
	 * @Description: 获取手机验证码
	 */
	private void requestVerifyCode() {
		// Format check comes first, so a bad number shows a toast even while a request is running.
		if (!DateUtils.isValidPhone(phone)) {
			Toast.makeText(PassWordResetActivity.this, "您输入的手机号码不正确", Toast.LENGTH_SHORT).show();
			return;
		}

		// The image code must be non-empty; the task receives the phone number and the image code
		// in that order.
		if (!codeRequesting) {
			String imageCode = imageCodeEdit.getText().toString();
			if (TextUtils.isEmpty(imageCode)) {
				Toast.makeText(this, "您输入图形验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			new GetVerifyCodeTask().execute(phone, imageCode);
			codeRequesting = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_resetPwd_getCode:
				requestVerifyCode();
				break;
			case R.id.text_change: // 更换图形验证码
				// Removing the cached image before displaying it makes the loader fetch a new
				// captcha for the number in the field.
				ImageLoader
						.getInstance(PassWordResetActivity.this)
						.removeFromCache(
								"http://captcha.example/core/index.php?mobile=" + phoneEdit.getText().toString());
				ImageLoader
						.getInstance(PassWordResetActivity.this)
						.displayImage(
								"http://captcha.example/core/index.php?mobile=" + phoneEdit.getText().toString(),
								codeImage);
				break;
			case R.id.btn_resetPwd_commit:
				// Checks run in order and only the first failure is shown. A five-character
				// password such as "abc12" passes the first three checks and fails the length
				// check.
				boolean isCommit = true;
				if (phone.equals("")) {
					isCommit = false;
					Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				} else if (verifyEdit.getText().toString().trim().equals("")) {
					isCommit = false;
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else if (newPwdEdit.getText().toString().trim().equals("")) {
					isCommit = false;
					Toast.makeText(this, "请设置新密码", Toast.LENGTH_SHORT).show();
				} else if (newPwdEdit.getText().toString().trim().length() < 6) {
					isCommit = false;
					Toast.makeText(this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
				}
				if (isCommit) {
					new ResetPasswordTask().execute(phone, verifyEdit.getText()
							.toString().trim(), newPwdEdit.getText().toString()
							.trim());
				}
				break;
		}
	}

	/**
	 * 获取手机验证码
	 *
	 */
	private final class GetVerifyCodeTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Hidden again in onPostExecute whatever the result is.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... strings) {
			// strings[0] is the phone number and strings[1] is the image captcha text; the
			// returned string is a message shown to the user.
			return ApiCaller.getPasswordCode(strings[0], strings[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.d(tag, "找回密码 获取验证码结果：" + result);

			// Cleared before the result is checked, so a failed request can be retried right away.
			codeRequesting = false;
			progressBar.setVisibility(View.INVISIBLE);

			Toast.makeText(PassWordResetActivity.this, result, Toast.LENGTH_SHORT).show();
			// The countdown and the focus change happen only when the reply exactly equals the
			// success text; any other reply is only shown as a toast.
			if (result.equals("验证码发送成功")) {
				new Thread(new CountdownRunnable()).start();
				verifyEdit.requestFocus();
			}
		}
	}

	/**
	 * 重置密码
	 *
	 */
	private final class ResetPasswordTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Neither touching outside nor back closes the dialog, so the user waits until
			// onPostExecute dismisses it.
			loadingDialog = new LoadingDialog(PassWordResetActivity.this, "请稍后...", (byte) 0);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... strings) {
			// Arguments are phone number, SMS code and new password, in the order execute passed
			// them.
			return ApiCaller.updatePassword(strings[0], strings[1], strings[2]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Toast.makeText(PassWordResetActivity.this, result, Toast.LENGTH_SHORT).show();
			loadingDialog.dismiss();

			// The screen closes only on the exact success text; otherwise it stays open with the
			// entered values for another try.
			if (result.equals("修改成功")) {
				finish();
			}
		}
	}
}
