/*
 * Runs a two-stage flow on one screen for rebinding the account's phone number. First the user
 * requests a code for the currently bound number and enters it. Once the server accepts that code,
 * the same fields are reused to request a code for a new number and submit it. The `verified` flag
 * decides which stage each button click belongs to. Each of the four `AsyncTask` classes calls one
 * `ApiCaller` method, shows and hides the shared `loadDialog`, and treats a JSON "status" of "200"
 * as success. After any successful send, one shared `CountdownTask` disables the code button for
 * about 60 seconds, and a successful submit returns the new number to the caller with `RESULT_OK`.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.network.ApiCaller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改绑定手机号码
 * 
 */
public class ModifyMobileActivity extends PccnBaseActivity implements View.OnClickListener {

	/**
	 * UI
	 */
	private Button backButton;
	private Button otherButton;
	private TextView tipText;
	private EditText mobileInput;
	private EditText codeInput;
	private Button codeButton;
	private Button nextButton;

	/**
	 * The handler is created with the activity on the main thread, so the countdown runnable runs
	 * on the UI thread and may touch views directly.
	 */
	private Handler handler = new Handler();
	/**
	 * One shared runnable instance: both send tasks post it, and `onDestroy` and the next-button
	 * click remove it, which works because it is always the same object.
	 */
	private CountdownTask countdown = new CountdownTask();
	/**
	 * Seconds left on the resend countdown; `CountdownTask` lowers it by one per tick and
	 * `resetCountdown` restores it to 60.
	 */
	private int countdownSeconds = 60;

	private String bindMobile;
	/**
	 * False during the old-number stage and set true only by `VerifyBindCodeTask` on a "200"
	 * response; nothing in this class sets it back to false.
	 */
	private boolean verified;

	/**
	 * 验证原手机
	 */
	private String bindCode;
	/**
	 * 更换绑定手机
	 */
	private String newMobileCode;
	private String newMobile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.modify_mobile);
		// The currently bound number from the launching intent; it is shown in the input, and the
		// first code request uses this value rather than reading the field back.
		bindMobile = getIntent().getStringExtra("bindMobile");

		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops any pending tick so the runnable stops touching views once the activity is
			// gone.
			handler.removeCallbacks(countdown);
		}
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		otherButton = (Button) findViewById(R.id.toolbar_other_btn);
		tipText = (TextView) findViewById(R.id.modify_mobile_tip_tv);
		mobileInput = (EditText) findViewById(R.id.modify_mobile_number_et);
		codeButton = (Button) findViewById(R.id.modify_mobile_getcode_btn);
		codeInput = (EditText) findViewById(R.id.modify_mobile_code_et);
		nextButton = (Button) findViewById(R.id.modify_mobile_next_btn);

		backButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// The toolbar back button text serves as the stage title; `VerifyBindCodeTask` changes it
		// for the second stage.
		backButton.setText("原手机验证");
		mobileInput.setText(bindMobile);
	}

	/**
	 * 重置倒计时
	 */
	private void resetCountdown() {
		// Clears the "(n)" resend label that `CountdownTask` writes into `otherButton`.
		otherButton.setText("");
		codeButton.setClickable(true);
		codeButton.setBackgroundResource(R.drawable.select_button);
		countdownSeconds = 60;
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.toolbar_back_btn: {
			finish();
			break;
		}
		case R.id.modify_mobile_getcode_btn: {
			// In the first stage the code goes to `bindMobile` from the intent, whatever is typed
			// in the field; in the second stage the typed number is captured as `newMobile` before
			// the request.
			if (!verified) {
				new SendBindCodeTask().execute();
			} else {
				newMobile = mobileInput.getText().toString().trim();
				new SendNewCodeTask().execute();
			}
			break;
		}
		case R.id.modify_mobile_next_btn: {
			if (!verified) {
				// Stops the running countdown and re-enables the code button before verifying, so
				// the second stage starts with a usable button and a fresh count of 60.
				handler.removeCallbacks(countdown);
				resetCountdown();
				bindCode = codeInput.getText().toString().trim();
				new VerifyBindCodeTask().execute();
			} else {
				newMobileCode = codeInput.getText().toString().trim();
				// The submitted number is the one captured when the second-stage code was
				// requested, not the field's current text.
				new SubmitNewMobileTask().execute();
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * 
	 * 倒计时
	 */
	private final class CountdownTask implements Runnable {

		/**
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public final void run() {
			// Worked example: starting at 60, ticks show 60, 59, … 1 one second apart, and the
			// 61st run sees 0 and resets, so the button stays disabled for about 60 seconds.
			if (countdownSeconds == 0) {
				resetCountdown();
			} else {
				// Post-decrement: the label shows the current value, then the counter drops by
				// one.
				otherButton.setText("(" + countdownSeconds-- + ")重发验证码");
				// Reposts itself each second; the chain ends only at 0 or when the callbacks are
				// removed.
				handler.postDelayed(this, 1000);
			}
		}

	}

	/**
	 * 
	 * 发送原手机验证码
	 */
	private final class SendBindCodeTask extends AsyncTask<String, Object, String> {

		/**
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected final String doInBackground(String... params) {
			// Runs off the UI thread and returns the raw response body; a null result is skipped
			// in `onPostExecute` without any message.
			return ApiCaller.getBindMobileCode(bindMobile);
		}

		/**
		 * @see android.os.AsyncTask#onPostExecute(Object)
		 */
		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);

			if (loadDialog != null) {
				loadDialog.hide();
			}

			if (result != null) {
				try {
					JSONObject data = new JSONObject(result);
					String status = data.optString("status");
					String msg = data.optString("error_msg");
					// `optString` turns a numeric status into text as well, so both "200" and 200
					// in the JSON count as success; any other value only shows the server's
					// message.
					if (status.trim().equals("200")) {
						// 禁止再次点击
						codeButton.setClickable(false);
						codeButton.setBackgroundResource(R.drawable.button_disabled);
						// 倒计时
						handler.post(countdown);
						ToastUtil.showToast(ModifyMobileActivity.this, msg);
					} else {
						ToastUtil.showToast(ModifyMobileActivity.this, msg);
					}
				} catch (JSONException ex) {
					// Malformed JSON is only logged; the dialog has already been hidden and the
					// user sees no message.
					ex.printStackTrace();
				}
			}
		}

		/**
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			if (loadDialog == null) {
				createLoadDialog();
			}
			// All four tasks share this one dialog: it is created on first use and reused
			// afterwards.
			loadDialog.show();
		}

	}

	/**
	 * 
	 * 验证码是否正确
	 */
	private final class VerifyBindCodeTask extends AsyncTask<String, Object, String> {

		/**
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected final String doInBackground(String... params) {
			return ApiCaller.checkBindMobile(bindCode);
		}

		/**
		 * @see android.os.AsyncTask#onPostExecute(Object)
		 */
		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);

			if (loadDialog != null) {
				loadDialog.hide();
			}

			if (result != null) {
				try {
					JSONObject data = new JSONObject(result);
					String status = data.optString("status");
					String msg = data.optString("error_msg");
					if (status.trim().equals("200")) {
						ToastUtil.showToast(ModifyMobileActivity.this, msg);
						// Switches the screen to the new-number stage: retitles it, shows the tip
						// in red, clears both fields and relabels the next button as submit.
						backButton.setText("新手机验证");
						String tipStr = "小花提示您：新更换的手机将设为安全手机，可以用于接受信息，取回密码~";
						tipText.setText(tipStr);
						tipText.setTextColor(getResources().getColor(R.color.red));
						mobileInput.setText("");
						codeInput.setText("");
						nextButton.setText("提交");
						// From here on, clicks on the code and next buttons take their
						// second-stage branches.
						verified = true;
					} else {
						ToastUtil.showToast(ModifyMobileActivity.this, msg);
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}

		/**
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			if (loadDialog == null) {
				createLoadDialog();
			}
			loadDialog.show();
		}

	}

	/**
	 * 
	 * 发送新号码的验证码
	 */
	private final class SendNewCodeTask extends AsyncTask<String, Object, String> {

		/**
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected final String doInBackground(String... params) {
			// Sends to the `newMobile` value captured in `onClick` at the moment of the click.
			return ApiCaller.getNewMobileCode(newMobile);
		}

		/**
		 * @see android.os.AsyncTask#onPostExecute(Object)
		 */
		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);

			if (loadDialog != null) {
				loadDialog.hide();
			}

			if (result != null) {
				try {
					JSONObject data = new JSONObject(result);
					String status = data.optString("status");
					String msg = data.optString("error_msg");
					if (status.trim().equals("200")) {
						// 禁止再次点击
						codeButton.setClickable(false);
						codeButton.setBackgroundResource(R.drawable.button_disabled);
						// 倒计时
						handler.post(countdown);
						ToastUtil.showToast(ModifyMobileActivity.this, msg);
					} else {
						ToastUtil.showToast(ModifyMobileActivity.this, msg);
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}

		/**
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			if (loadDialog == null) {
				createLoadDialog();
			}
			loadDialog.show();
		}

	}

	/**
	 * 
	 * 提交新的手机号码
	 */
	private final class SubmitNewMobileTask extends AsyncTask<String, Object, String> {

		/**
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected final String doInBackground(String... params) {
			// Sends the number captured at code request together with the code captured at submit.
			return ApiCaller.updateMobile(newMobile, newMobileCode);
		}

		/**
		 * @see android.os.AsyncTask#onPostExecute(Object)
		 */
		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);

			if (loadDialog != null) {
				loadDialog.hide();
			}

			if (result != null) {
				try {
					JSONObject data = new JSONObject(result);
					String status = data.optString("status");
					String msg = data.optString("error_msg");
					if (status.trim().equals("200")) {
						ToastUtil.showToast(ModifyMobileActivity.this, msg);
						Intent intent = new Intent();
						intent.putExtra("newMobile", newMobile);
						// Hands the new number back to the activity that started this one for a
						// result, then closes.
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ToastUtil.showToast(ModifyMobileActivity.this, msg);
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}

		/**
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			if (loadDialog == null) {
				createLoadDialog();
			}
			loadDialog.show();
		}

	}

}
