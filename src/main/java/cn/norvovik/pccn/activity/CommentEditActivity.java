/*
 * Screen for writing a comment on a demand, or a reply when the "type" extra is 1, which retitles
 * the page and puts the "name" extra into the hint. Send rejects empty text, then
 * SubmitCommentTask posts the demand id, did, the current user id, the text and the type through
 * ApiCaller.addDemandComment while a progress dialog shows. The task sets RESULT_OK only when the
 * server answers "ok", and it closes the screen whatever the answer.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;

/**
 * @description 评论编辑界面
 */
public class CommentEditActivity extends BaseActivity {

	Context context;
	EditText contentEdit;
	private Button sendBtn;
	private Button cancelBtn;
	private Dialog progressDialog;
	/**
	 * Stays 0 when the extra is missing; only 1 is handled specially here.
	 */
	int type;
	String demandId;
	private String TAG = "CommentEditActivity";
	private boolean submitting = false;
	String did;
	private TextView titleView;
	private String name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_layout);
		context = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			Log.i(TAG, extras.toString());
			if (extras.containsKey("demand_id")){
				demandId = extras.getString("demand_id");
			}
			if (extras.containsKey("type")){
				type = extras.getInt("type");
			}
			if (extras.containsKey("did")){
				did = extras.getString("did");
			}
			if (extras.containsKey("name")){
                name = extras.getString("name");
            }
		}

		// Built once here and shown or dismissed by the submit task.
		progressDialog = new Dialog(context, R.style.MyCustomDialog);

		progressDialog.setContentView(R.layout.commit_comment_dialog);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentEdit = (EditText) findViewById(R.id.et_comment_content);
		if (type == 1) {
			titleView.setText("回复评论");
			contentEdit.setHint("回复@"+name+":");
		}
		sendBtn = (Button) findViewById(R.id.bt_send);
		cancelBtn = (Button) findViewById(R.id.bt_cancel);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = contentEdit.getText().toString();
				// Only the empty string is rejected, so text of just spaces is still sent.
				if (content == null || content.equals("")) {
					Toast.makeText(context, "评论不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// The int type is sent as text, e.g. 1 becomes "1"; each tap on send starts its
				// own task.
				new SubmitCommentTask(demandId, did, PccnApp.getInstance().appPrefs.userId, content, type+"").execute();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	final class SubmitCommentTask extends AsyncTask<String, String, String> {
		private String demandId;
		private String did;
		private String uid;
		private String content;
		private String type;
		
		public SubmitCommentTask(String demandId, String did, String uid, String content, String type) {
			this.demandId = demandId;
			this.did = did;
			this.uid = uid;
			this.content = content;
			this.type = type;
		}

		@Override
		protected final String doInBackground(String... params) {
			return ApiCaller.addDemandComment(demandId, did, uid, content, type);
		}

		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "result of the task:" + result);
			// Dismisses only if onPreExecute marked a submission, then clears the flag.
			if (submitting && progressDialog != null) {
				progressDialog.dismiss();
				submitting = false;
			}
			// Any answer other than "ok" leaves the activity's default result, which is
			// RESULT_CANCELED unless set elsewhere.
			if (result.equals("ok")){
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
		}

		protected final void onPreExecute() {
			super.onPreExecute();
			// A failure to show the dialog is printed and ignored, and the submission still goes
			// ahead.
			try {
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			submitting = true;
		}
	}

}
