/*
 * Rates a person on two rating bars and posts a comment about them. The submit listener checks for
 * a running submission, then the network, the text and both ratings, and copies the inputs into
 * fields. The background task then reads those fields. The task sets submitting and disables the
 * button before the request, and restores both when the reply comes.
 */
package cn.norvovik.pccn.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;

import java.io.File;
import java.util.ArrayList;

/**
 * 联系人评论编辑页面: rates a person (profession and attitude) and writes a comment about them.
 * Extras "uid" (the person) and "name".
 */
public class EditContactsCommentActivity extends BaseActivity {

	private TextView backTextView;
	private TextView nameTextView;
	private RatingBar professionRatingBar;
	private RatingBar serviceRatingBar;
	private EditText contentEditText;
	private Button submitButton;

	private String targetUid;
	private String targetName;
	private float professionScore;
	private float serviceScore;
	private String commentContent;
	/**
	 * True from onPreExecute to onPostExecute; taps made in between are ignored.
	 */
	private boolean submitting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_contacts_comment);

		// Both values are null when the extras are missing; the name is shown and sent exactly as
		// given.
		targetUid = getIntent().getStringExtra("uid");
		targetName = getIntent().getStringExtra("name");

		backTextView = (TextView) findViewById(R.id.edit_contactscomment_back_tv);
		nameTextView = (TextView) findViewById(R.id.edit_contactscomment_name_tv);
		professionRatingBar = (RatingBar) findViewById(R.id.edit_contactscomment_profession_rb);
		serviceRatingBar = (RatingBar) findViewById(R.id.edit_contactscomment_service_rb);
		contentEditText = (EditText) findViewById(R.id.edit_contactscomment_content_et);
		submitButton = (Button) findViewById(R.id.edit_contactscomment_submit_btn);

		nameTextView.setText(targetName);
		backTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same checks and order as the store comment: network, text, then both ratings.
				if (submitting) {
					return;
				}
				if (!PccnApp.getInstance().isNetworkConnected()) {
					Toast.makeText(EditContactsCommentActivity.this, "网络没连接", Toast.LENGTH_SHORT).show();
					return;
				}
				// Read here on the UI thread, so the background task only uses these copies.
				commentContent = contentEditText.getText().toString().trim();
				professionScore = professionRatingBar.getRating();
				serviceScore = serviceRatingBar.getRating();
				if (TextUtils.isEmpty(commentContent)) {
					Toast.makeText(EditContactsCommentActivity.this, "没有填写评论内容", Toast.LENGTH_SHORT).show();
				} else if (professionScore <= 0) {
					Toast.makeText(EditContactsCommentActivity.this, "请设置一个专业评分", Toast.LENGTH_SHORT).show();
				} else if (serviceScore <= 0) {
					Toast.makeText(EditContactsCommentActivity.this, "请设置一个态度评分", Toast.LENGTH_SHORT).show();
				} else {
					new SubmitCommentTask().execute();
				}
			}
		});
	}

	private final class SubmitCommentTask extends AsyncTask<Object, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			submitting = true;
			submitButton.setEnabled(false);
		}

		@Override
		protected String doInBackground(Object... params) {
			// 1 好评  2 中评  0 差评, from the two scores as for a store
			String best;
			// Worked example: profession 4 and service 5 give "1"; 2.5 and 3 give "2"; 4 and 2
			// fall in different bands and give "0", as does any score below 2.
			if (professionScore > 3 && serviceScore > 3) {
				best = "1";
			} else if (2 <= professionScore && professionScore <= 3
					&& 2 <= serviceScore && serviceScore <= 3) {
				best = "2";
			} else {
				best = "0";
			}
			// Sends a fixed title and the target type "member"; the two empty lists mean no files
			// are attached.
			return ApiCaller.addComment("来自手机App的点评", commentContent, professionScore,
					serviceScore, targetUid, "member", targetName, best,
					new ArrayList<String>(), new ArrayList<File>());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Restored on every outcome so that a failed attempt can be retried.
			submitting = false;
			submitButton.setEnabled(true);
			if ("true".equals(result)) {
				Toast.makeText(EditContactsCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				finish();
			} else if (result == null || result.equals("")) {
				Toast.makeText(EditContactsCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(EditContactsCommentActivity.this, result, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
