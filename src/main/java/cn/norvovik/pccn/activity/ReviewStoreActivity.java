/*
 * Shows one store submitted for review and lets the reviewer approve it, approve it with
 * authorization, or reject it with a reason. onCreate reads a ReviewStore parcel and a list
 * position from the launching Intent and fills the text fields and the two images. onClick sets
 * decision, reason and remark, then starts a SubmitReviewTask. The task sends the decision through
 * ApiCaller.auditStoreSubject in the background. On a "true" result for a store whose uid is
 * usable, it sends that uid a chat text describing the outcome, then returns the position to the
 * caller with RESULT_OK and finishes.
 */
package cn.norvovik.pccn.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.component.LoadingDialog;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.ReviewStore;
import cn.norvovik.pccn.network.ApiCaller;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

public class ReviewStoreActivity extends BaseActivity implements View.OnClickListener{
	static String TAG = "ReviewStoreActivity";
	private ReviewStore store;//店铺
	/**
	 * Defaults to -1 when the extra is absent. It is sent back unchanged in the result Intent so
	 * the caller can locate the reviewed row.
	 */
	private int position;//店铺位置
	
	private TextView companyNameText;
	private TextView companyAddressText;
	private TextView licenceNumberText;
	
	private TextView productText;
	private TextView brandText;
	private TextView storeTypeText;
	private TextView chargerText;
	private TextView mobileText;
	private TextView telephoneText;
	
	private ImageView certificateImage;
	private ImageView licenceImage;
	private LoadingDialog progressDialog;
	private Button agreeButton;
	private Button disagreeButton;
	private Button agreeAuthButton;
	
	private Button backButton;
    
	private ImageLoader imageLoader;
	

	/**
	 * 审核决定： Y: 审核通过； N: 审核不通过； YA:审核通过并授权
	 */
	String decision;
	/**
	 * Each submit replaces this reference. The progress dialog's cancel listener cancels whichever
	 * task it currently holds.
	 */
	SubmitReviewTask submitTask;
	String reason;
	String remark;
	
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		// Tapping either image opens ImageBrowserActivity with that image's URL.
		case R.id.iv_review_store_licence://营业执照
			intent = new Intent(this, ImageBrowserActivity.class);
			intent.putExtra("url", store.licenceImageUrl);
			startActivity(intent);
			
			break;
		case R.id.iv_review_store_certificate://证书
			intent = new Intent(this, ImageBrowserActivity.class);
			intent.putExtra("url", store.certificateImageUrl);
			startActivity(intent);
			break;
		case R.id.btn_review_store_agree:
			// With no network connection this shows a toast and leaves the switch without starting
			// a task.
			if(!PccnApp.getInstance().isNetworkConnected()){
				Toast.makeText(ReviewStoreActivity.this, "无法连接到网络", Toast.LENGTH_SHORT).show();
				break;
			}
			// reason is passed to auditStoreSubject, so it is reset to empty for approvals instead
			// of keeping a previous rejection text.
			decision = "Y";
			reason = "";
			remark = "";
			submitTask = new SubmitReviewTask();
			submitTask.execute();
			break;
		case R.id.btn_review_store_agree_auth:
			if(!PccnApp.getInstance().isNetworkConnected()){
				Toast.makeText(ReviewStoreActivity.this, "无法连接到网络", Toast.LENGTH_SHORT).show();
				break;
			}
			decision = "YA";
			reason = "";
			remark = "";
			submitTask = new SubmitReviewTask();
			submitTask.execute();
			break;
		// A rejection first asks for a reason in a dialog built from the addfriend layout, and
		// nothing is submitted until its OK button is pressed. The dialog's width is the screen
		// width minus 20dp; for example, 1080px at density 3 gives 1020px.
		case R.id.btn_review_store_disagree:
	    	final Dialog dialog = new Dialog(this);
	    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	DisplayMetrics metrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    	LayoutInflater inflater = LayoutInflater.from(this);
	    	View view = inflater.inflate(R.layout.addfriend_dialog, null);
	    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    	dialog.setContentView(view);
	    	WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	    	params.width = (int) (metrics.widthPixels - 20*metrics.density);
			dialog.getWindow().setAttributes(params);
			final EditText editText = (EditText)view.findViewById(R.id.addfriend_edit);
			editText.setBackgroundDrawable(null);
    		TextView textTitle = (TextView)view.findViewById(R.id.title);
    		textTitle.setText("   请编辑原因");
	    	Button okBtn = (Button)view.findViewById(R.id.addfriend_ok);
	    	Button cancelBtn = (Button)view.findViewById(R.id.addfriend_no);
	    	cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			okBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
        			String msg = editText.getText().toString();
        			Log.i("xxxx", "验证消息："+reason);
        			decision = "N";
        			// The reason is trimmed. An empty reason still submits and later produces the
        			// shorter rejection text.
        			reason = msg.trim();
        			remark = "";
        			submitTask = new SubmitReviewTask();
        			submitTask.execute();
        			dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.btn_back://返回
			this.finish();
			break;
		default:
			break;
		}		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_store);
		// The launching Intent must supply this parcel, because every line below dereferences
		// store.
		store = (ReviewStore)getIntent().getParcelableExtra("data");
		position = getIntent().getIntExtra("position", -1);
		imageLoader = ImageLoader.getInstance(this);
		
		backButton = (Button)findViewById(R.id.btn_back);
		companyNameText = (TextView)findViewById(R.id.tv_review_store_companyName);
		companyAddressText = (TextView)findViewById(R.id.tv_review_store_companyAddress);
		licenceNumberText = (TextView)findViewById(R.id.tv_review_store_licenceNumber);
		productText = (TextView)findViewById(R.id.tv_review_store_product);
		brandText = (TextView)findViewById(R.id.tv_review_store_brand);
		storeTypeText = (TextView)findViewById(R.id.tv_review_store_storeType);
		chargerText = (TextView)findViewById(R.id.tv_review_store_charger);
		mobileText = (TextView)findViewById(R.id.tv_review_store_mobile);
		telephoneText = (TextView)findViewById(R.id.tv_review_store_telephone);
		certificateImage = (ImageView)findViewById(R.id.iv_review_store_certificate);
		licenceImage = (ImageView)findViewById(R.id.iv_review_store_licence);
		agreeButton = (Button)findViewById(R.id.btn_review_store_agree);
		agreeAuthButton = (Button)findViewById(R.id.btn_review_store_agree_auth);
		disagreeButton = (Button)findViewById(R.id.btn_review_store_disagree);
		
		
		backButton.setOnClickListener(this);
		certificateImage.setOnClickListener(this);
		licenceImage.setOnClickListener(this);
		agreeButton.setOnClickListener(this);
		agreeAuthButton.setOnClickListener(this);
		disagreeButton.setOnClickListener(this);
		
		companyNameText.setText(store.companyName);
		companyAddressText.setText(store.companyAddress);
		licenceNumberText.setText(store.licenceNumber);
		productText.setText(store.product);
		brandText.setText(store.brand);
		chargerText.setText(store.charger);
		mobileText.setText(store.mobile);
		telephoneText.setText(store.telephone);
		storeTypeText.setText(store.storeType);
		imageLoader.displayImage(store.certificateImageUrl, certificateImage);
		imageLoader.displayImage(store.licenceImageUrl, licenceImage);
	}
	
	/**
	 * doInBackground ignores its params and reads store.id, decision and reason from the activity
	 * when it runs. These fields must therefore be set before execute is called.
	 */
	final class SubmitReviewTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return ApiCaller.auditStoreSubject(store.id, decision,reason);
		}
		

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
     	    //第一步：回复用户
			if("true".equals(result)&&!TextUtils.isEmpty(store.uid)&&!"0".equals(store.uid)){
				String msg = reason;
				String tid = store.uid;
				String d_count = decision;
				
				
				Log.i(TAG, "审核的消息提示：====================================");
				Log.i(TAG, "聊天时所需uid = " +tid);
				if(!TextUtils.isEmpty(tid)){
					EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
					message.setFrom("1");
					message.setReceipt(tid);
					message.setAttribute("icon", PccnApp.getInstance().appPrefs.icon);
					message.setAttribute("nick", PccnApp.getInstance().appPrefs.username);
					String g = "";
					// The text is chosen by decision: N gives a rejection text with or without the
					// reason, Y gives approval, YA gives approval with authorization. Any other
					// value leaves the body empty.
					if("N".equals(d_count)){
						if(!TextUtils.isEmpty(msg)){
							g = "亲，您添加的店铺审核不通过。原因是："+msg+"。详情请与我们的客服联系。020-00000000";
						}else{	
							g = "亲，您添加的店铺审核不通过。详情请与我们的客服联系。020-00000000";
						}
					}else if("Y".equals(d_count)){
						g = "亲，恭喜恭喜！您添加的店铺已经通过审核啦！";
					}else if("YA".equals(d_count)){
						g = "亲，恭喜恭喜！您添加的店铺已经通过审核并授权啦！";
					}
					TextMessageBody txtBody = new TextMessageBody(g);
					message.addBody(txtBody);
					// A failed send is only printed, and the result handling below still runs.
					try {
						EMChatManager.getInstance().sendMessage(message);
						Log.i(TAG, "msgId = "+message.getMsgId());
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(ReviewStoreActivity.this, "拿不到uid，无法执行相关操作", Toast.LENGTH_SHORT).show();			
				}
			}else{
				Log.i(TAG, "聊天时所需uid  store.getUid() = " +store.uid);
			}
			
			// Closes the dialog that onPreExecute created for this run.
			progressDialog.dismiss();
			//返回返回值后要进行的操作
			if(result.equals("true")){//成功
				Toast.makeText(ReviewStoreActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("position", position);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				Toast.makeText(ReviewStoreActivity.this, result, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new LoadingDialog(ReviewStoreActivity.this);
			progressDialog.setTip("正在提交...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if (submitTask != null && !submitTask.isCancelled()) {
						submitTask.cancel(true);
						arg0.dismiss();
					}
				}
			});
			progressDialog.show();
		}
		
	}
}
