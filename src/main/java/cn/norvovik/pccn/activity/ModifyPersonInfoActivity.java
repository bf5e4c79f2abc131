/*
 * Edits a single profile value on a generic screen. The caller passes a request type, a tip and
 * the current value, and receives the edited value as the "result" extra with `RESULT_OK`. When
 * the type is "gender", the text field and submit button are hidden, and two tappable rows set the
 * result to "0" or "1" and close immediately. For every other type, text is edited and submitted,
 * and touches outside text fields hide the keyboard through a recursive listener setup. `onClick`
 * decides per button whether to set a result and whether to finish.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.R;

/**
 * 修改个人资料界面
 * 
 */
public class ModifyPersonInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 用户输入的内容/返回结果
	 */
	private EditText valueInput;
	/**
	 * 请求参数
	 */
	private String type;
	/**
	 * 界面的提示语
	 */
	private String tip;
	/**
	 * 当前的值
	 */
	private String originalValue;

	/**
	 * UI
	 */
	private Button backButton;
	private Button submitButton;
	/**
	 * 性别控件
	 */
	private RelativeLayout manLayout;
	private RelativeLayout womanLayout;
	private LinearLayout sexChoiceLayout;
	private ImageView manIcon;
	private ImageView womanIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_person_info);

		// `type` chooses gender mode or text mode; `originalValue` picks the checked icon in
		// gender mode and serves as the "unchanged" test in text mode.
		type = getIntent().getStringExtra("type");
		tip = getIntent().getStringExtra("tip");
		originalValue = getIntent().getStringExtra("value");

		// Gender mode uses no text field, so the keyboard-hiding touch listeners are not
		// installed.
		if ("gender".equals(type)) {
			// 不添加点击键盘隐藏的监听
		} else {
			// 点击屏幕键盘隐藏
			setupUI(findViewById(R.id.main));
		}

		// 提示tip
		TextView tipTv = (TextView) findViewById(R.id.tv_modify_personInfo_tip);
		tipTv.setText(tip);

		backButton = (Button) findViewById(R.id.btn_modify_personInfo_back);
		if (!"gender".equals(type)) {
			valueInput = (EditText) findViewById(R.id.et_modify);
			valueInput.setText(originalValue);
			submitButton = (Button) findViewById(R.id.btn_modify_personInfo_submit);
		} else {
			valueInput = (EditText) findViewById(R.id.et_modify);
			// In gender mode the field is still looked up but hidden, and submit is made invisible
			// while keeping its click listener.
			valueInput.setVisibility(View.GONE);

			submitButton = (Button) findViewById(R.id.btn_modify_personInfo_submit);
			submitButton.setVisibility(View.INVISIBLE);

			sexChoiceLayout = (LinearLayout) findViewById(R.id.ll_sex_choice);
			sexChoiceLayout.setVisibility(View.VISIBLE);
			manLayout = (RelativeLayout) findViewById(R.id.rl_sex_man);
			womanLayout = (RelativeLayout) findViewById(R.id.rl_sex_woman);
			manIcon = (ImageView) findViewById(R.id.iv_man);
			womanIcon = (ImageView) findViewById(R.id.iv_woman);
		}

		// 显示选择的图标
		if ("gender".equals(type) && "男".equals(originalValue)) {
			manIcon.setVisibility(View.VISIBLE);
		} else if ("gender".equals(type) && "女".equals(originalValue)) {
			womanIcon.setVisibility(View.VISIBLE);
		}

		// 添加事件
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		if ("gender".equals(type)) {
			manLayout.setOnClickListener(this);
			womanLayout.setOnClickListener(this);
		}
	}

	/**
	 * @see cn.norvovik.pccn.activity.BaseActivity#setupUI(android.view.View)
	 */
	@Override
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public final boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(ModifyPersonInfoActivity.this);
					// Returning false leaves the event unconsumed, so buttons and rows still get
					// their clicks.
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			// Recurses depth-first through the whole hierarchy below `R.id.main`, covering nested
			// layouts.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * 隐藏键盘输入法
	 * 
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity) {
		try {
			// Any failure here is caught and logged, so hiding the keyboard never aborts the click
			// that called it.
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			View view = activity.getCurrentFocus();
			// With no focused view there is no window token to use, and nothing is done.
			if (view != null) {
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Back, submit and the two gender rows close the screen after the switch; an unknown id
		// leaves it open.
		boolean shouldClose = true;
		switch (v.getId()) {
		// Back finishes without `setResult`, so the caller receives the default cancelled result.
		case R.id.btn_modify_personInfo_back: {
			break;
		}
		case R.id.btn_modify_personInfo_submit: {
			String result = valueInput.getText().toString().trim();
			// Unchanged text closes without setting a result, the same outcome as back.
			if (result.equals(originalValue)) {
				hideKeyboard(this);
				finish();
				return;
			} else {
				// The text is already trimmed, so input of only spaces counts as empty; the screen
				// stays open and a toast is shown.
				if (result.equals("") || result.length() == 0) {
					Toast.makeText(ModifyPersonInfoActivity.this, "您还没有输入修改内容哦", Toast.LENGTH_SHORT).show();
					return;
				} else {
					hideKeyboard(this);
					Intent intent = new Intent();
					intent.putExtra("result", result);
					setResult(RESULT_OK, intent);
				}
			}
			break;
		}
		case R.id.rl_sex_man: {
			womanIcon.setVisibility(View.INVISIBLE);
			manIcon.setVisibility(View.VISIBLE);
			Intent intent = new Intent();
			// Gender is returned as the code "0" for man and "1" for woman, not as the label; the
			// icons switch just before the screen closes.
			intent.putExtra("result", "0");
			setResult(RESULT_OK, intent);
			break;
		}
		case R.id.rl_sex_woman: {
			manIcon.setVisibility(View.INVISIBLE);
			womanIcon.setVisibility(View.VISIBLE);
			Intent intent = new Intent();
			intent.putExtra("result", "1");
			setResult(RESULT_OK, intent);
			break;
		}
		default: {
			shouldClose = false;
			break;
		}
		}
		if (shouldClose) {
			finish();
		}
	}
}
