package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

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
import cn.norvovik.pccn.component.MyToast;

import com.umeng.message.PushAgent;

import java.util.HashMap;

/**
 * Base activity that gives subclasses a share dialog, a login prompt, a progress dialog and a
 * keyboard helper, and notifies the Umeng push agent on creation. Subclasses fill the share*
 * fields through the setters, then call createShareDialog. Each button in that dialog routes back
 * to onClick, which picks a ShareSDK platform method that builds its parameters from those fields.
 * createShareDialog starts ShareSDK, and onDestroy stops it and dismisses every dialog still held.
 * Callbacks from every platform reach MyPlatformActionListener, which gives visible feedback only
 * for Sina Weibo, through the handler.
 */
public class PccnActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = "PccnActivity";

	/**
	 * These are public so subclasses can show or check them; each is built by its create* method
	 * and released in onDestroy.
	 */
	public ProgressDialog loadDialog;
	public Dialog loginDialog;
	public AlertDialog shareDialog;
	private Button btn_shortMsg;
	private Button btn_email;
	private Button btn_sinaweibo;
	private Button btn_qq;
	private Button btn_qzone;
	private Button btn_wechat;
	private Button btn_friendquan;
	private Button btn_renren;
	private Button btn_cancel_dialogshare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation of any subclass, because they all call through to this onCreate.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	/**
	 * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves the other window flags as
	 * they were, then writes the attributes back so the window applies them.
	 */
	@SuppressWarnings("unused")
	private void setTranslucentStatus(boolean b) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (b) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "PCCNActivity destroy is running...");
		// Stops the ShareSDK that createShareDialog started. Each dialog is dismissed and set to
		// null, so no dialog window stays attached after the activity is gone.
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
	public void onClick(View v) {

		// Handles the buttons of both dialogs, since createShareDialog and createLoginDialog
		// register this activity as their listener. A subclass that overrides onClick has to call
		// through here, or these ids stop working.
		switch (v.getId()) {
		case R.id.dialog_share_shortmsg_btn:
			shareMsg();
			break;
		case R.id.dialog_share_email_btn:
			shareEmail();
			break;
		case R.id.dialog_share_sinaweibo_btn:
			shareSina();
			break;
		case R.id.dialog_share_qq_btn:
			shareQQ();
			break;
		case R.id.dialog_share_qzone_btn:
			shareQzone();
			break;
		case R.id.dialog_share_wechat_btn:
			shareWechat();
			break;
		case R.id.dialog_share_friend_btn:
			shareWechatFriend();
			break;
		case R.id.dialog_share_renren_btn:
			shareRenren();
			break;
		case R.id.dialog_share_cancel_btn:
			// Cancel only hides the share dialog; the object is kept until createShareDialog or
			// onDestroy dismisses it.
			if (shareDialog != null)
				shareDialog.hide();
			break;
		case R.id.dialog_login_ok_btn:
			// The login buttons rely on createLoginDialog having run, because loginDialog is used
			// here without a null check.
			loginDialog.hide();
			Intent loginIntent = new Intent(PccnActivity.this,
					LoginNewActivity.class);
			startActivity(loginIntent);

			break;
		case R.id.dialog_login_cancel_btn:
			loginDialog.hide();
			break;
		default:
			break;
		}
	}

	public void createShareDialog() {
		// ShareSDK is initialised on every call; onDestroy pairs this with stopSDK.
		ShareSDK.initSDK(getApplicationContext());
		// 分享提示
		if (shareDialog != null)
			shareDialog.dismiss();
		// The earlier dialog was dismissed just above before this one replaces it, so repeated
		// calls leave a single share dialog on screen.
		shareDialog = new AlertDialog.Builder(this).create();
		View share_view = LayoutInflater.from(this).inflate(
				R.layout.dialog_share, null);
		btn_shortMsg = (Button) share_view
				.findViewById(R.id.dialog_share_shortmsg_btn);
		btn_email = (Button) share_view
				.findViewById(R.id.dialog_share_email_btn);
		btn_sinaweibo = (Button) share_view
				.findViewById(R.id.dialog_share_sinaweibo_btn);
		btn_qq = (Button) share_view.findViewById(R.id.dialog_share_qq_btn);
		btn_qzone = (Button) share_view
				.findViewById(R.id.dialog_share_qzone_btn);
		btn_wechat = (Button) share_view
				.findViewById(R.id.dialog_share_wechat_btn);
		btn_friendquan = (Button) share_view
				.findViewById(R.id.dialog_share_friend_btn);
		btn_renren = (Button) share_view
				.findViewById(R.id.dialog_share_renren_btn);

		btn_cancel_dialogshare = (Button) share_view
				.findViewById(R.id.dialog_share_cancel_btn);

		btn_shortMsg.setOnClickListener(this);
		btn_email.setOnClickListener(this);
		btn_sinaweibo.setOnClickListener(this);
		btn_qq.setOnClickListener(this);
		btn_qzone.setOnClickListener(this);
		btn_wechat.setOnClickListener(this);
		btn_friendquan.setOnClickListener(this);
		btn_renren.setOnClickListener(this);
		btn_cancel_dialogshare.setOnClickListener(this);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		shareDialog.show();

		// The dialog is shown first, then sized and given its view. Its width is eight ninths of
		// the screen in integer pixels: on a 1080-pixel-wide display, 1080 * 8 / 9 = 960. Its
		// height follows the content.
		shareDialog.getWindow().setLayout(outMetrics.widthPixels * 8 / 9,
				WindowManager.LayoutParams.WRAP_CONTENT);
		shareDialog.setContentView(share_view);
	}

	/**
	 * Like the other share* fields, this is set by subclasses through its setter before the dialog
	 * is used; each platform method reads only the fields it needs.
	 */
	private String shareImagePath;

	public String getShareImagePath() {
		return shareImagePath;
	}

	public void setShareImagePath(String shareImagePath) {
		this.shareImagePath = shareImagePath;
	}

	private String shareTitle;

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	private String shareTitleUrl;

	public String getShareTitleUrl() {
		return shareTitleUrl;
	}

	public void setShareTitleUrl(String shareTitleUrl) {
		this.shareTitleUrl = shareTitleUrl;
	}

	private String shareText;

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	private String shareWechatUrl;

	public String getShareWechatUrl() {
		return shareWechatUrl;
	}

	public void setShareWechatUrl(String shareWechatUrl) {
		this.shareWechatUrl = shareWechatUrl;
	}

	private String shareImageUrl;

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}

	/**
	 * Only the short message share reads this. It starts as an empty string rather than null.
	 */
	private String shareTextMsg = "";

	public String getShareTextMsg() {
		return shareTextMsg;
	}

	public void setShareTextMsg(String shareTextMsg) {
		this.shareTextMsg = shareTextMsg;
	}

	// 分享短信发送
	private void shareMsg() {
		ShortMessage.ShareParams sp = new ShortMessage.ShareParams();
		sp.setText(shareTextMsg);
		sp.setImagePath("");
		Platform sm = ShareSDK.getPlatform(this, ShortMessage.NAME);
		sm.setPlatformActionListener(new MyPlatformActionListener()); // 设置分享事件回调
		// 执行图文分享
		sm.share(sp);
	}

	// 分享email
	private void shareEmail() {
		Email.ShareParams sp = new Email.ShareParams();
		// Title, text and link are joined with no separator into one body; the Sina Weibo share
		// builds its text the same way.
		sp.setText(shareTitle + shareText + shareTitleUrl);
		sp.setImagePath("");
		Platform sm = ShareSDK.getPlatform(this, Email.NAME);
		sm.setPlatformActionListener(new MyPlatformActionListener()); // 设置分享事件回调
		// 执行图文分享
		sm.share(sp);
	}

	private void shareQQ() {

		// Works on a copy of shareText. shareText must be set before this runs, because replaceAll
		// is called on it directly.
		String shareTextQQ = shareText;

		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(shareTitle);
		sp.setTitleUrl(shareTitleUrl);

		shareTextQQ = shareTextQQ.replaceAll(" ", "");
		Log.i(TAG, "QQ share = " + shareTextQQ);

		// Spaces were stripped just above. Text longer than shareQQtextNum (40) is then cut to 36
		// characters plus "...", 39 in all; for example, a 50-character text becomes its first 36
		// characters and the ellipsis.
		if (shareTextQQ.length() > shareQQtextNum) {
			shareTextQQ = shareTextQQ.substring(0, shareQQtextNum - 4);
			shareTextQQ += "...";
		}
		sp.setText(shareTextQQ);
		// A remote image URL takes priority; the local image path is used only when no URL is set.
		if (shareImageUrl != null) {
			sp.setImageUrl(shareImageUrl);
		} else {
			sp.setImagePath(shareImagePath);
		}

		Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
		// If the installed QQ check fails, only a toast is shown, and no listener is attached or
		// share sent.
		if (!isValid(PccnActivity.this)) {
			Toast.makeText(PccnActivity.this, "QQ未安装或版本过低", Toast.LENGTH_SHORT).show();
		} else {
			qq.setPlatformActionListener(new MyPlatformActionListener()); // 设置分享事件回调
			qq.share(sp);
		}

	}

	/**
	 * Returns true when the QQ package is installed at version 5 or above, or at 4.x with a second
	 * part of at least 6. If the package lookup throws, the result is false.
	 */
	public boolean isValid(Context context) {
		boolean result = false;
		PackageInfo pi;
		try {
			String packageName = "com.tencent." + "mobileqq";
			pi = context.getPackageManager().getPackageInfo(packageName, 0);
			if (pi == null) {
				return false;
			}
		} catch (Throwable e) {
			return false;
		}
		// The version name is split on dots and each part parsed as an int; a part that is not a
		// number counts as 0. For example, "4.7.1" gives [4, 7, 1] and passes the second test,
		// "4.5" fails both, and "5.0" passes the first.
		String[] ver = pi.versionName.split("\\.");
		int[] verCode = new int[ver.length];
		for (int i = 0; i < verCode.length; i++) {
			try {
				verCode[i] = Integer.parseInt(ver[i]);
			} catch (Throwable e) {
				verCode[i] = 0;
			}
		}
		// Parts are compared as numbers, so "4.10" passes, since 10 >= 6. A version name with no
		// dots gives one part, so only the first test can pass.
		if ((verCode.length > 0 && verCode[0] >= 5)
				|| (verCode.length > 1 && verCode[0] >= 4 && verCode[1] >= 6)) {
			result = true;
		}
		return result;
	}

	private int shareQQtextNum = 40;

	// QZone分享
	private void shareQzone() {

		QZone.ShareParams sp = new QZone.ShareParams();
		sp.setTitle(shareTitle);
		sp.setTitleUrl("http://" + shareTitleUrl); // 标题的超链接
		if (shareImageUrl != null) {
			sp.setImageUrl(shareImageUrl);
		} else {
			sp.setImagePath(shareImagePath);
		}

		sp.setText(shareText + shareTitleUrl);
		sp.setSite(shareTitleUrl);
		sp.setSiteUrl(shareTitleUrl);

		Platform qzone = ShareSDK.getPlatform(this, QZone.NAME);
		qzone.setPlatformActionListener(new MyPlatformActionListener()); // 设置分享事件回调
		// 执行图文分享
		qzone.share(sp);

	}

	// 新浪微博分享
	private void shareSina() {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(shareTitle + shareText + shareTitleUrl);
		Platform sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		sina.setPlatformActionListener(new MyPlatformActionListener());
		sina.share(sp);
	}

	/**
	 * Message code that MyPlatformActionListener sends to handler when a Sina Weibo share
	 * completes.
	 */
	private static final int SINA_SHARE_COMPLETE = 0x21;
	/**
	 * Built while the activity is constructed, so it is bound to that thread's looper, the main
	 * thread. The toast therefore runs there, whatever thread the share callback came in on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SINA_SHARE_COMPLETE:
				MyToast.showShortAtCenter(PccnActivity.this, "新浪分享成功");
				break;
			default:
				break;
			}
		}
	};

	// 微信分享
	private void shareWechat() {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		// Shared as a web page, with url as the link. Unlike the Moments share, there is no
		// fallback to the local image path when shareImageUrl is null.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.title = shareTitle;
		sp.text = shareText;
		sp.url = shareWechatUrl;
		sp.imageUrl = shareImageUrl;
		Log.i(TAG, "title = " + sp.title);
		Log.i(TAG, "text = " + sp.text);
		Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
		wechat.setPlatformActionListener(new MyPlatformActionListener());
		wechat.share(sp);
	}

	// 微信朋友圈分享
	private void shareWechatFriend() {
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		// Moments gets title and text joined as its title, with no separate text.
		sp.title = shareTitle + shareText;
		sp.url = shareWechatUrl;
		if (shareImageUrl != null) {
			sp.imageUrl = shareImageUrl;
		} else {
			sp.imagePath = shareImagePath;
		}

		Log.i(TAG, "title = " + sp.title);
		Platform wechatMoments = ShareSDK.getPlatform(this,
				WechatMoments.NAME);
		wechatMoments.setPlatformActionListener(new MyPlatformActionListener());
		wechatMoments.share(sp);
	}

	// 人人
	private void shareRenren() {
	}

	// 每次取资源时重置为默认配置
	@Override
	public Resources getResources() {
		// Every read of resources resets the shared Resources configuration to defaults first.
		// Values such as font scale therefore go back to 1, whatever the system settings are, for
		// this class and all subclasses.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Builds, shows and stores the login prompt in loginDialog and returns it; its buttons go to
	 * onClick, where OK opens LoginNewActivity. The width is seven eighths of the screen, for
	 * example 1080 * 7 / 8 = 945 pixels.
	 */
	public Dialog createLoginDialog() {
		loginDialog = new Dialog(this);
		loginDialog = new AlertDialog.Builder(this).create();
		View exit_view = LayoutInflater.from(this).inflate(
				R.layout.dialog_login, null);
		Button btn_login = (Button) exit_view
				.findViewById(R.id.dialog_login_ok_btn);
		Button btn_cancel = (Button) exit_view
				.findViewById(R.id.dialog_login_cancel_btn);
		btn_login.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		loginDialog.show();
		loginDialog.getWindow().setLayout(outMetrics.widthPixels * 7 / 8,
				WindowManager.LayoutParams.WRAP_CONTENT);
		loginDialog.setContentView(exit_view);

		return loginDialog;
	}

	/**
	 * Only builds the dialog; callers show and dismiss loadDialog themselves, and touching outside
	 * it does not close it.
	 */
	public void createLoadDialog() {
		loadDialog = new ProgressDialog(this);
		loadDialog.setMessage(getString(R.string.committing));
		loadDialog.setIndeterminate(true);
		loadDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 隐藏软键盘的方法
	 */
	public static void hideSoftKeyboard(Activity activity) {
		// Static, so any activity can use it. With nothing focused there is no window token, so
		// nothing is hidden; any exception is printed rather than thrown.
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(INPUT_METHOD_SERVICE);
			View focus = activity.getCurrentFocus();
			if (focus != null) {
				inputMethodManager.hideSoftInputFromWindow(focus
						.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One instance per share call, for every platform. Cancel and error are only logged, and among
	 * completions only Sina Weibo leads to user feedback.
	 */
	private class MyPlatformActionListener implements PlatformActionListener {
		@Override
		public void onCancel(Platform arg0, int arg1) {
			Log.i(TAG, "onCancel name = = = = " + arg0.getName());
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			Log.i(TAG, "onComplete name = = = = " + arg0.getName());
			Log.i(TAG, "sinaweibo name =  " + SinaWeibo.NAME);
			if (arg0.getName().equals(SinaWeibo.NAME)) {
				Log.i(TAG, "plat is sina..");
				handler.sendEmptyMessage(SINA_SHARE_COMPLETE);
			}
		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			Log.i(TAG, "onError name = = = = " + arg0.getName());
			arg2.printStackTrace();
		}
	}
}
