/*
 * Base activity that the app's screens extend: it shares content through a dialog of ShareSDK
 * platform buttons, asks for runtime permissions with a callback, shows login and loading dialogs,
 * and hides the keyboard when the user touches outside a text field. Callers set the share fields
 * through the setters and then call createShareDialog; each button press runs the matching share
 * method, which reads those fields at that moment. checkPermission stores the callback and the
 * already-granted list, and onRequestPermissionsResult adds to that same list before reporting.
 * onDestroy stops ShareSDK and dismisses and clears all three dialogs.
 */
package cn.norvovik.pccn.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.util.LogUtil;

import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 基本公共页面
 */
public class PccnBaseActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = "PccnActivity";
	/**
	 * Public so that subclasses can show or hide them; onDestroy dismisses each one that is
	 * non-null and sets it to null.
	 */
	public Dialog loginDialog;
	public AlertDialog shareDialog;
	public ProgressDialog loadDialog;
	/**
	 * Assigned and wired to onClick only inside createShareDialog, so they stay null until the
	 * share dialog has been built once.
	 */
	private Button btn_shortMsg, btn_email, // 类型一： 短信，email，微信
			btn_qq, btn_sinaweibo, // 类型二腾讯，新浪微博
			btn_qzone, // 类型三：QZONE
			btn_wechat, btn_friendquan, // 类型四：微信，朋友圈
			btn_renren, // 类型五：人人
			btn_cancel_dialogshare; // 取消，

	private String shareText; // 分享内容
	private String shareTitle; // 分享标题
	private String shareTitleUrl; // 分享的链接
	private String shareWechatUrl; // 分享微信的链接
	private String shareImagePath; // 分享的本地地址
	private String shareImageUrl; // 分享的网络地址
	/**
	 * Used only by the SMS share; it starts as "" and is not built from the title, text or link
	 * fields.
	 */
	private String shareTextMsg = ""; // 短信分享内容

	/**
	 * Message code that the handler below answers with a success toast.
	 */
	private final static int SINA_SHARE_COMPLETE = 0x21;

	/*
	 * 隐藏键盘
	 */
	public static void hideSoftKeyboard(Activity activity) {
		// Does nothing when no view has focus, because there is then no window token to close the
		// keyboard on.
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			View currentFocusedView = activity.getCurrentFocus();
			if (currentFocusedView != null) {
				inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置透明
	 * @param on
	 */
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// were; the window takes the change when the attributes are written back.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Request code sent with every permission request; onRequestPermissionsResult handles a result
	 * only when its code matches.
	 */
	private int request_code_permission = 111;
	protected String permission_sdcard = Manifest.permission.READ_EXTERNAL_STORAGE;
	protected String permission_phone = Manifest.permission.CALL_PHONE;
	protected String permission_sms = Manifest.permission.SEND_SMS;
	protected String permission_contacts = Manifest.permission.READ_CONTACTS;
	protected String permission_location = Manifest.permission.ACCESS_FINE_LOCATION;
	protected String permission_camara = Manifest.permission.CAMERA;
	protected String permission_audio = Manifest.permission.RECORD_AUDIO;
	/**
	 * Set by checkPermission to the permissions already granted; onRequestPermissionsResult adds
	 * newly granted ones to the same list before reporting them.
	 */
	private List<String> allowPermissions;

	/**
	 * Replaced on each checkPermission call, so only the most recent caller receives the result.
	 */
	private PermissionCallback mPermissionCallback;

	private void shareRenren() {

	}

	// 分享短信发送
	private void shareMsg() {
		// Sends shareTextMsg with an empty image path through the ShortMessage platform; the
		// listener only logs the outcome.
		ShortMessage.ShareParams sp = new ShortMessage.ShareParams();
		sp.setText(shareTextMsg);
		sp.setImagePath("");
		Platform sm = ShareSDK.getPlatform(this, ShortMessage.NAME);
		sm.setPlatformActionListener(new SharePlatformListener());
		sm.share(sp);
	}

	// 分享email
	private void shareEmail() {
		Email.ShareParams sp = new Email.ShareParams();
		// Title, text and link are joined with no separator between them to form the email body.
		sp.setText(shareTitle + shareText + shareTitleUrl);
		sp.setImagePath("");
		Platform sm = ShareSDK.getPlatform(this, Email.NAME);
		sm.setPlatformActionListener(new SharePlatformListener());
		sm.share(sp);
	}

	private void shareQQ() {
		// Spaces are removed before the length check, so they do not count toward the QQ limit.
		String shareTextQQ = shareText.replaceAll(" ", "");
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(shareTitle);
		sp.setTitleUrl(shareTitleUrl);
		// With the limit of 40, a 50-character text keeps its first 36 characters and gets "...",
		// giving 39 characters in total.
		if (shareTextQQ.length() > shareQQtextNum) {
			shareTextQQ = shareTextQQ.substring(0, shareQQtextNum - 4) + "...";
		}
		sp.setText(shareTextQQ);
		// A network image URL is used when one is set; otherwise the local image path is used.
		if (shareImageUrl != null) {
			sp.setImageUrl(shareImageUrl);
		} else {
			sp.setImagePath(shareImagePath);
		}
		Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
		// Sharing goes ahead only if the QQ app is installed and new enough; otherwise a toast is
		// shown and nothing is sent.
		if (!isValid(this)) {
			ToastUtil.show(this, "QQ未安装或版本过低");
		} else {
			qq.setPlatformActionListener(new SharePlatformListener());
			qq.share(sp);
		}
	}

	// QZone分享
	private void shareQzone() {
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.setTitle(shareTitle);
		sp.setTitleUrl(shareTitleUrl != null && shareTitleUrl.startsWith("http") ? shareTitleUrl : "http://" + shareTitleUrl); // 标题的超链接
		if (shareImageUrl != null) {
			sp.setImageUrl(shareImageUrl);
		} else {
			sp.setImagePath(shareImagePath);
		}
		sp.setText(shareText + shareTitleUrl);
		sp.setSite(shareTitleUrl);
		sp.setSiteUrl(shareTitleUrl);
		Platform qzone = ShareSDK.getPlatform(this, QZone.NAME);
		qzone.setPlatformActionListener(new SharePlatformListener());
		qzone.share(sp);
	}

	// 新浪微博分享
	private void shareSina() {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		// Weibo gets one text made from title, text and link joined together, and no image.
		sp.setText(shareTitle + shareText + shareTitleUrl);
		Platform sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		sina.setPlatformActionListener(new SharePlatformListener());
		sina.share(sp);
	}
	
    private void shareWechat() {
    	Wechat.ShareParams sp = new Wechat.ShareParams();
		// Sent as a web page card; the WeChat link comes from shareWechatUrl, not shareTitleUrl,
		// and only an image URL is passed.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.title = shareTitle;
		sp.text = shareText;
		sp.url = shareWechatUrl;
		sp.imageUrl = shareImageUrl;
		LogUtil.log("title = " + sp.title);
		LogUtil.log("text = " + sp.text);
		Platform sinaWeibo = ShareSDK.getPlatform(this, Wechat.NAME);
		sinaWeibo.setPlatformActionListener(new SharePlatformListener());
		sinaWeibo.share(sp);
    }
	
    private void shareWechatFriend() {
    	WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		// The text is joined onto the title and no separate text field is set.
		sp.title = shareTitle + shareText;
		sp.url = shareWechatUrl;
		if (shareImageUrl != null) {
			sp.imageUrl = shareImageUrl;
		} else {
			sp.imagePath = shareImagePath;
		}
		LogUtil.log("title = " + sp.title);
		Platform sinaWeibo = ShareSDK.getPlatform(this, WechatMoments.NAME);
		sinaWeibo.setPlatformActionListener(new SharePlatformListener());
		sinaWeibo.share(sp);
    }
    
    /**
     * Only logs the platform name for each outcome and prints the stack trace on error; the user
     * is not told the result.
     */
    private final class SharePlatformListener implements PlatformActionListener {
		@Override
		public void onCancel(Platform platform, int arg1) {
			LogUtil.log("onCancel name = = = = " + platform.getName());
		}
		@Override
		public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {		
			LogUtil.log("onComplete name = = = = " + platform.getName());
		}
		@Override
		public void onError(Platform platform, int arg1, Throwable arg2) {
			LogUtil.log("onError name = = = = " + platform.getName());
			arg2.printStackTrace();
		}
	}

	/**
	 * Answers SINA_SHARE_COMPLETE messages on the main thread with a toast and ignores any other
	 * code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SINA_SHARE_COMPLETE:
				ToastUtil.show(PccnBaseActivity.this, "新浪分享成功");
				break;
			} 
		}
	};
	
	/**
	 * Sorts each permission by ContextCompat.checkSelfPermission into a "noPermissions" or an
	 * "allowPermissions" list and returns both lists under those keys.
	 */
	private Map<String, List<String>> validPermission(List<String> permissions) {
		List<String> noPermissions = new ArrayList<String>();
		List<String> allowPermissions = new ArrayList<String>();
		for (String pName : permissions) {
			int permissionState = android.support.v4.content.ContextCompat.checkSelfPermission(this, pName);
			if (permissionState != PackageManager.PERMISSION_GRANTED) {
				noPermissions.add(pName);
			} else {
				allowPermissions.add(pName);
			}
		}
		Map<String, List<String>> results = new HashMap<String, List<String>>();
		results.put("noPermissions", noPermissions);
		results.put("allowPermissions", allowPermissions);
		return results;
	}
	
	/**
	 * 检查权限
	 */
	protected void checkPermission(List<String> permissions, PermissionCallback cb) {
		// A null or empty list returns at once, and the callback is never called.
		if (permissions == null || permissions.size() == 0) {
			return;
		}
		this.mPermissionCallback = cb;
		Map<String, List<String>> perR = validPermission(permissions);
		List<String> noPermissions = perR.get("noPermissions");
		allowPermissions = perR.get("allowPermissions");
		// Only the missing permissions are requested. If none are missing, onSuccess gets the full
		// list passed in, with no system prompt.
		if (noPermissions != null && noPermissions.size() > 0) {
			android.support.v4.app.ActivityCompat.requestPermissions(this, noPermissions.toArray(new String[noPermissions.size()]), request_code_permission);
		} else {
			if (mPermissionCallback != null) {
				mPermissionCallback.onSuccess(permissions);
			}
		}
	}

	/**
	 * Only builds the dialog and does not show it; the caller shows and dismisses it through the
	 * loadDialog field.
	 */
	public void createLoadDialog() {
		loadDialog = new ProgressDialog(this);
		loadDialog.setMessage(getString(R.string.committing));
		loadDialog.setIndeterminate(true);
		loadDialog.setCanceledOnTouchOutside(false);
	}

	public Dialog createLoginDialog() {
		// Any earlier login dialog is dismissed first so that two copies are never on screen.
		if (loginDialog != null) {
			loginDialog.dismiss();
		}
		loginDialog = new Dialog(this);
		loginDialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.dialog_login, null);

		Button dialog_login_ok_btn = (Button) layout.findViewById(R.id.dialog_login_ok_btn);
		Button dialog_login_cancel_btn = (Button) layout.findViewById(R.id.dialog_login_cancel_btn);

		dialog_login_ok_btn.setOnClickListener(this);
		dialog_login_cancel_btn.setOnClickListener(this);

		// 显示对话框
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width and the custom layout are applied after show(), once the dialog window exists.
		loginDialog.show();
		// The width is 7/8 of the screen: 1080 px becomes 945 px, with height wrapping the
		// content.
		loginDialog.getWindow().setLayout((dm.widthPixels * 7) / 8, ViewGroup.LayoutParams.WRAP_CONTENT);
		loginDialog.setContentView(layout);
		return loginDialog;
	}

	public void createShareDialog() {
		// ShareSDK is initialised again each time the dialog is built, so the share methods work
		// even if no subclass did it earlier.
		ShareSDK.initSDK(getApplicationContext());
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
		shareDialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.dialog_share, null);
		btn_shortMsg = (Button) layout.findViewById(R.id.dialog_share_shortmsg_btn);
		btn_email = (Button) layout.findViewById(R.id.dialog_share_email_btn);
		btn_sinaweibo = (Button) layout.findViewById(R.id.dialog_share_sinaweibo_btn);
		btn_qq = (Button) layout.findViewById(R.id.dialog_share_qq_btn);
		btn_qzone = (Button) layout.findViewById(R.id.dialog_share_qzone_btn);
		btn_wechat = (Button) layout.findViewById(R.id.dialog_share_wechat_btn);
		btn_friendquan = (Button) layout.findViewById(R.id.dialog_share_friend_btn);
		btn_renren = (Button) layout.findViewById(R.id.dialog_share_renren_btn);
		btn_cancel_dialogshare = (Button) layout.findViewById(R.id.dialog_share_cancel_btn);

		btn_shortMsg.setOnClickListener(this);
		btn_email.setOnClickListener(this);
		btn_sinaweibo.setOnClickListener(this);
		btn_qq.setOnClickListener(this);
		btn_qzone.setOnClickListener(this);
		btn_wechat.setOnClickListener(this);
		btn_friendquan.setOnClickListener(this);
		btn_renren.setOnClickListener(this);
		btn_cancel_dialogshare.setOnClickListener(this);

		// 显示对话框
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		LogUtil.log("(outMetrics.widthPixels * 8) / 9 = " + (dm.widthPixels * 8) / 9);
		shareDialog.show();
		// The width is 8/9 of the screen: 1080 px becomes 960 px.
		shareDialog.getWindow().setLayout((dm.widthPixels * 8) / 9, ViewGroup.LayoutParams.WRAP_CONTENT);
		shareDialog.setContentView(layout);
	}

	@Override
	public Resources getResources() {
		// Each time resources are fetched, the font scale is reset to 1.0, so the system font-size
		// setting does not change text size in these screens.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.fontScale = 1.0f;
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	public String getShareImagePath() {
		return shareImagePath;
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public String getShareText() {
		return shareText;
	}

	public String getShareTextMsg() {
		return shareTextMsg;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareTitleUrl() {
		return shareTitleUrl;
	}

	public String getShareWechatUrl() {
		return shareWechatUrl;
	}

	private int shareQQtextNum = 40; // qq分享文字的最大长度

	/**
	 * Reads the installed QQ package's version name; a missing package or any lookup error returns
	 * false.
	 */
	public boolean isValid(Context context) {
		boolean valid = false;
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			if (pi == null) {
				return valid;
			}
		} catch (Throwable e) {
			return valid;
		}
		// Each dot-separated part that is not a number counts as 0.
		String[] split = pi.versionName.split("\\.");
		int[] version = new int[split.length];
		for (int i = 0; i < version.length; i++) {
			try {
				version[i] = Integer.parseInt(split[i]);
			} catch (Throwable e) {
				version[i] = 0;
			}
		}
		// "5.0" passes on the first test and "4.7" on the second, while "4.5" fails both. The
		// second test also needs version[0] >= 4, so "3.8" fails too.
		if ((version.length > 0 && version[0] >= 5) || (version.length > 1 && version[0] >= 4 && version[1] >= 6)) {
			valid = true;
		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		// Handles both the login and the share dialog buttons. Share buttons leave the dialog
		// open; only the login buttons and the share cancel button hide their dialog.
		switch (v.getId()) {
		case R.id.dialog_login_ok_btn: // 确定按钮
			loginDialog.hide();
			startActivity(new Intent(this, LoginNewActivity.class));
			break;
		case R.id.dialog_login_cancel_btn: // 取消按钮
			loginDialog.hide();
			break;
		case R.id.dialog_share_shortmsg_btn: // 短信
			shareMsg();
			break;
		case R.id.dialog_share_email_btn: // 邮件
			shareEmail();
			break;
		case R.id.dialog_share_sinaweibo_btn: // 新浪微博
			shareSina();
			break;
		case R.id.dialog_share_qq_btn: // QQ
			shareQQ();
			break;
		case R.id.dialog_share_qzone_btn: // QQ空间
			shareQzone();
			break;
		case R.id.dialog_share_wechat_btn: // 微信按钮
			shareWechat();
			break;
		case R.id.dialog_share_friend_btn: // 朋友圈
			shareWechatFriend();
			break;
		case R.id.dialog_share_renren_btn: // 人人网分享
			shareRenren();
			break;
		case R.id.dialog_share_cancel_btn: // 取消按钮
			if (shareDialog != null) shareDialog.hide();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports the app start to the Umeng push agent for every activity that extends this
		// class.
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "PCCNActivity destroy is running...");
		ShareSDK.stopSDK(getApplicationContext());
		if (shareDialog != null) {
			shareDialog.dismiss();
			shareDialog = null;
		}
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog = null;
		}
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results with any other request code go straight to the superclass.
		if (requestCode == request_code_permission) {
			List<String> noPermissions = new ArrayList<String>();
			// grantResults and permissions are read by the same index, so the two arrays must
			// match in length.
			if (grantResults.length > 0 && permissions.length > 0) {
				for (int i = 0; i < grantResults.length; i++) {
					int result = grantResults[i];
					if (result == PackageManager.PERMISSION_DENIED) {
						noPermissions.add(permissions[i]);
					} else if (result == PackageManager.PERMISSION_GRANTED) {
						// The list may still be null if no earlier checkPermission call set it.
						if (allowPermissions == null) {
							allowPermissions = new ArrayList<String>();
						}
						allowPermissions.add(permissions[i]);
					}
				}
			}
			// Both callbacks may run for one request. For example, with camera already granted and
			// audio denied, onSuccess gets [camera] and then onDeny gets [audio].
			if (mPermissionCallback != null) {
				if (allowPermissions != null && allowPermissions.size() > 0) {
					mPermissionCallback.onSuccess(allowPermissions);
				}
				if (noPermissions.size() > 0) {
					mPermissionCallback.onDeny(noPermissions);
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void setShareImagePath(String shareImagePath) {
		this.shareImagePath = shareImagePath;
	}

	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public void setShareTextMsg(String shareTextMsg) {
		this.shareTextMsg = shareTextMsg;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public void setShareTitleUrl(String shareTitleUrl) {
		this.shareTitleUrl = shareTitleUrl;
	}

	public void setShareWechatUrl(String shareWechatUrl) {
		this.shareWechatUrl = shareWechatUrl;
	}

	/**
	 * 触摸非输入框的控件时隐藏键盘
	 */
	public void setupUI(View view) {
		// Every view except text fields gets a listener that hides the keyboard on touch.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(PccnBaseActivity.this);
					// Returning false leaves the touch unconsumed, so clicks and scrolling on the
					// view still work.
					return false;
				}
			});
		}
		// Walks down through every child view, so calling this once on the root view covers the
		// whole layout.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}
	
	/**
	 * onSuccess receives the granted permissions and onDeny the denied ones; one request can
	 * trigger both.
	 */
	public interface PermissionCallback {
		void onSuccess(List<String> permissions);
		void onDeny(List<String> permissions);
	}

}
