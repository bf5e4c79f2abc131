/*
 * Collects a feedback text and posts it through ApiCaller.submitFeedback. Tapping the toolbar's
 * other button reads the text, rejects blank input with a toast, and starts a SubmitSuggestTask
 * only when the submitting flag shows none pending. A "200" status closes the screen, and other
 * outcomes toast a retry message.
 */
package cn.norvovik.pccn.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.network.ApiCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	private Button submitButton;
	private EditText contentEdit;
	
	private String content;
	
	/**
	 * Set on the main thread before the task starts and cleared in onPostExecute, so taps while a
	 * request is pending start no second task.
	 */
	private boolean submitting;
	private SubmitSuggestTask submitTask;
	
	private final class SubmitSuggestTask extends AsyncTask<String, Object, String>{

		@Override
		protected String doInBackground(String... params) {
			submitting=true;
			
			return ApiCaller.submitFeedback(content);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			submitting=false;
			
			if(result!=null){
				try {
					JSONObject object=new JSONObject(result);
					String status=object.optString("status");
					
					if(status.equals("200")){
						ToastUtil.show(SuggestActivity.this, "发表成功，感谢您的建议");
						finish();
					}else{
						ToastUtil.show(SuggestActivity.this, "发表失败，请重试");
					}
				} catch (JSONException e) {
					// A body that is not valid JSON is only logged; no toast is shown and the
					// screen stays open.
					e.printStackTrace();
				}
			}else{
				ToastUtil.show(SuggestActivity.this, "发表失败，请重试");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			finish();
			break;
		case R.id.toolbar_other_btn:
			content=contentEdit.getText().toString();
			
			// Whitespace-only input counts as empty, e.g. "   " trims to "" and gets the fill-in
			// toast instead of a request.
			if(content.trim().equals("")){
				ToastUtil.show(SuggestActivity.this, "请填写您的建议");
				break;
			}
			
			if(!submitting){
				submitting=true;
				submitTask=new SubmitSuggestTask();
				submitTask.execute();
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);
		
		backButton=(Button)findViewById(R.id.toolbar_back_btn);
		submitButton=(Button)findViewById(R.id.toolbar_other_btn);
		contentEdit=(EditText)findViewById(R.id.suggest_content_et);
		backButton.setText("反馈意见");
		submitButton.setText("确定");
		
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
}
