/*
 * Shows one peer application, received as a parcelable extra from the list screen, and sends the
 * reviewer's decision. A tapped image with a URL opens in ImageBrowserActivity, and approve,
 * approve with access, and reject (after a reason dialog) all feed one shared SendResultTask. That
 * task records the decision in the background through ApiCaller.auditPeer, reading the accessFlag
 * set by the click handler just before execute. On a "true" answer it sends the applicant a chat
 * text message through sendTipMsg, then closes the screen; messageSent keeps that message from
 * going out twice.
 */
package cn.norvovik.pccn.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.ApprovePeer;
import cn.norvovik.pccn.network.ApiCaller;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

public class ApprovePeerDetailsActivity extends BaseActivity{
	
	static String TAG = ApprovePeerDetailsActivity.class.getSimpleName();

	private ApprovePeer peer;
	private TextView backButton;
	private TextView titleText;
	private TextView realNameText;
	private TextView companyText;
	private TextView companyChargerText;
	private TextView companyAddressText;
	private TextView areaText;
	private TextView productText;
	private TextView mobileText;
	private TextView telephoneText;
	private TextView licenceNumberText;
	private TextView workText;
	private ImageView licenceImage;
	private ImageView certificateImage;
	private Button agreeButton;
	private Button disagreeButton;
	private Button agreeAccessButton;
	private ProgressDialog progressDialog;
	private ImageLoader imageLoader;
	/**
	 * Assigned on the main thread right before sendTask.execute and read in doInBackground; the
	 * reject path never assigns it, so it is still null when that request is built.
	 */
	private String accessFlag;//Y 赋权限  "" 空 不操作
	SendResultTask sendTask;
	/**
	 * Set only after sendMessage returns without an exception; sendTipMsg returns early once it is
	 * true.
	 */
	boolean messageSent = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approve_peer_details);	
		peer = (ApprovePeer)this.getIntent().getParcelableExtra("ApprovePeer");
		
		backButton = (TextView)findViewById(R.id.peer_details_back);
		workText = (TextView)findViewById(R.id.peer_details_tv_work);
		titleText = (TextView)findViewById(R.id.peer_details_title);
		realNameText = (TextView)findViewById(R.id.peer_details_tv_realname);
		companyText = (TextView)findViewById(R.id.peer_details_tv_company);
		companyAddressText = (TextView)findViewById(R.id.peer_details_tv_company_address);
		companyChargerText = (TextView)findViewById(R.id.peer_details_tv_companyCharger);
		areaText = (TextView)findViewById(R.id.peer_details_tv_area);
		productText = (TextView)findViewById(R.id.peer_details_tv_product);
		mobileText = (TextView)findViewById(R.id.peer_details_tv_moblie);
		telephoneText = (TextView)findViewById(R.id.peer_details_tv_telephone);
		licenceNumberText = (TextView)findViewById(R.id.peer_details_tv_licence_number);
		licenceImage = (ImageView)findViewById(R.id.peer_details_iv_licence);
		certificateImage = (ImageView)findViewById(R.id.peer_details_iv_certificate);
		agreeButton = (Button)findViewById(R.id.approve_peer_details_btn_agree);
		disagreeButton = (Button)findViewById(R.id.approve_peer_details_btn_disagree);
		agreeAccessButton = (Button)findViewById(R.id.approve_peer_details_btn_agree_access);
		
		// Appending an empty string turns each field into text, so a null field is displayed as
		// the word null.
		titleText.setText("来自" + peer.userName + "的申请");
		realNameText.setText(peer.realName+"");
		companyText.setText(peer.companyName+"");
		workText.setText(peer.work+"");
		companyAddressText.setText(peer.companyAddress+"");
		companyChargerText.setText(peer.companyCharger+"");
		areaText.setText(peer.area+"");
		productText.setText(peer.product + "");
		mobileText.setText(peer.mobile + "");
		telephoneText.setText(peer.telephone + "");
		licenceNumberText.setText(peer.licenceNumber+"");
		
		// Both images load through the shared ImageLoader instance; a tap on either opens the full
		// image only if its URL is non-empty.
		imageLoader = ImageLoader.getInstance(this);
		imageLoader.displayImage(peer.licenceUrl, licenceImage);
		imageLoader.displayImage(peer.certificateUrl, certificateImage);

		ClickListener listener = new ClickListener();
		
		backButton.setOnClickListener(listener);
		agreeButton.setOnClickListener(listener);
		disagreeButton.setOnClickListener(listener);
		licenceImage.setOnClickListener(listener);
		certificateImage.setOnClickListener(listener);
		agreeButton.setOnClickListener(listener);
		agreeAccessButton.setOnClickListener(listener);
		
		// A single task instance is shared by all three decision buttons. An AsyncTask can execute
		// only once, so the buttons send one decision a screen and ignore later taps.
		sendTask = new SendResultTask();

	}
	
	public final class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.peer_details_back:
				finish();
				break;
				
			case R.id.peer_details_iv_licence:
				String licenceUrl = peer.licenceUrl;
				if (TextUtils.isEmpty(licenceUrl)) {
					Toast.makeText(ApprovePeerDetailsActivity.this, "您尚未添加图片", Toast.LENGTH_SHORT).show();
				} else {
					final Intent intent = new Intent(ApprovePeerDetailsActivity.this, ImageBrowserActivity.class);
					intent.putExtra("url", licenceUrl);
					startActivity(intent);
				}
				break;
				
			case R.id.peer_details_iv_certificate:
				String certificateUrl = peer.certificateUrl;
				if (TextUtils.isEmpty(certificateUrl)) {
					Toast.makeText(ApprovePeerDetailsActivity.this, "您尚未添加图片", Toast.LENGTH_SHORT).show();
				} else {
					final Intent intent = new Intent(ApprovePeerDetailsActivity.this, ImageBrowserActivity.class);
					intent.putExtra("url", certificateUrl);
					startActivity(intent);
				}
				break;
				
			case R.id.approve_peer_details_btn_agree:
				// Checking the status before assigning accessFlag means a late tap cannot change
				// the flag a running request reads; executing a task that is not PENDING would
				// throw IllegalStateException.
				if (sendTask.getStatus() != AsyncTask.Status.PENDING) break;
				accessFlag = "";
				// The cast passes an explicit null second element, so doInBackground always
				// receives two arguments; an approval carries no reason.
				sendTask.execute("Y", (String)null);
				break;
				
			case R.id.approve_peer_details_btn_disagree:
				Context context = ApprovePeerDetailsActivity.this;
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				DisplayMetrics metrics = new DisplayMetrics();
				ApprovePeerDetailsActivity.this.getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);

				LayoutInflater inflater = LayoutInflater.from(context);
				View dialogView = inflater.inflate(R.layout.addfriend_dialog, null);
				// A transparent background lets the inflated layout draw its own frame instead of
				// the window's default background.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialog.setContentView(dialogView);
				android.view.WindowManager.LayoutParams layoutParams = dialog
						.getWindow().getAttributes();
				// Dialog width is the screen width less 20 dp: on a 1080 px screen with density 3
				// that is 1080 - 60 = 1020 px; the result is a float, so the cast truncates.
				layoutParams.width = (int) (metrics.widthPixels - 20
						* metrics.density);
				dialog.getWindow().setAttributes(layoutParams);
				final EditText edit = (EditText) dialogView
						.findViewById(R.id.addfriend_edit);
				edit.setBackgroundDrawable(null);
				TextView dialog_titile = (TextView) dialogView.findViewById(R.id.title);
				dialog_titile.setText("   请编辑原因");

				Button okbtn = (Button) dialogView.findViewById(R.id.addfriend_ok);
				Button button = (Button) dialogView.findViewById(R.id.addfriend_no);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});
				okbtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {					
						// The reason may be empty; it is used only in the chat message, since
						// auditPeer is given just the decision and accessFlag.
						String reason = edit.getText().toString();
						Log.i("xxxx", "验证消息："+reason);
						// The status is checked again because the reject button opens this dialog
						// even after a decision has started; the dialog closes either way.
						if (sendTask.getStatus() == AsyncTask.Status.PENDING) sendTask.execute("N", reason);
						dialog.dismiss();
					}
				});
				dialog.show();
				
				break;
				
			case R.id.approve_peer_details_btn_agree_access:
				if (sendTask.getStatus() != AsyncTask.Status.PENDING) break;
				accessFlag = "Y";
				sendTask.execute("Y", (String)null);
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Runs once per screen: sends the decision in the background, then on the main thread reports
	 * a failure or messages the applicant, and finishes the activity.
	 */
	public final class SendResultTask extends AsyncTask<String, Object, String> {

		String decision;
		String reason;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The null check means the dialog is created and shown at most once; onPostExecute
			// dismisses it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(ApprovePeerDetailsActivity.this);
				progressDialog.setMessage("正在请求...");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}
		@Override
		protected String doInBackground(String... args) {
			// Decision and reason are kept in fields so onPostExecute, which receives only the
			// server's answer, can build the chat message.
			decision = args[0];
			reason = args[1];
			return ApiCaller.auditPeer(peer.id, args[0], accessFlag);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 发送提示消息给客户端
			if (!"true".equals(result)) {
				// Only the exact string "true" counts as success; any other answer is shown to the
				// user as the toast text.
				Toast.makeText(ApprovePeerDetailsActivity.this, result, Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.isEmpty(peer.uid)) {
				sendTipMsg(reason, peer.uid, decision);
			} else {
				Log.i(TAG, "approvePeer.getUid() = " + peer.uid);
			}
			// 关闭进度条
			progressDialog.dismiss();
			// The screen closes after any answer, success or failure, and the list's onResume then
			// reloads page 1 so its contents reflect the audit.
			Log.i(TAG, result);

			// 返回上层
			
			finish();
		}

	}
	
	/**
	 * Builds one text message to the applicant's uid, carrying this user's icon and nickname from
	 * the app prefs as message attributes; it is called from onPostExecute, so the send runs on
	 * the main thread.
	 */
	void sendTipMsg(String reason, String uid, String decision) {
		if (messageSent) {
			Log.i(TAG, "重复发送消息++++++++++++++++");
			return;
		}
		Log.i(TAG, "准备发送提示消息============");
		EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
		emMessage.setFrom("1");
		emMessage.setReceipt(uid);
		emMessage.setAttribute("icon", PccnApp.getInstance().appPrefs.icon);
		emMessage.setAttribute("nick", PccnApp.getInstance().appPrefs.username);
		emMessage.setAttribute("flag", true);
		String msg = "";
		// Only "Y" yields the approval text; any other decision gets the rejection text, which
		// includes the reason when one was typed.
		if ("Y".equals(decision)) {
			msg = "亲，您的同行申请已经通过啦！请重新登录获取权限。成为同行，开启店铺模块，同时可查看其它同行给出的产品报价哟。";
		} else {
			if (!TextUtils.isEmpty(reason)) {
				msg = "亲，您申请成为同行失败了。原因是："+reason+"。详情请与我们的客服联系。020-12345678";
			} else {
				msg = "亲，您申请成为同行失败了。详情请与我们的客服联系。020-12345678";
			}
		}
		TextMessageBody txtBody = new TextMessageBody(msg); 
		emMessage.addBody(txtBody);
		// If sendMessage throws, the exception is only printed and messageSent stays false, so a
		// later call would try again.
		try {
			EMChatManager.getInstance().sendMessage(emMessage);
			Log.i(TAG, "msgId = " + emMessage.getMsgId());
			messageSent = true;
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}
	
	
}
