/*
 * Shows another user's profile, fetched from the server by the id passed as the "uid" extra, and
 * offers actions on it: chat, call, send a friend request, enlarge the avatar, clear chat history,
 * and accept or refuse a pending friend or group request. onCreate binds the views and starts
 * UserInfoTask, whose onPostExecute fills the views and keeps the UserProfile in userInfo, which
 * the call dialog reads later. One onClick dispatches every action by view id. Accept, refuse and
 * add-friend requests run on plain threads that post back through runOnUiThread; on success they
 * store the new status in the invite message row named by the msgId extra and close the screen.
 */
package cn.norvovik.pccn.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.image.DiskCache;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.ApprovePeer;
import cn.norvovik.pccn.modle.UserProfile;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.view.CircleImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.exceptions.EaseMobException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/** 个人信息展示
 * */
public class OthersInfoActivity extends BaseActivity implements OnClickListener {

	private LinearLayout chatLayout, callLayout;
	private Button backButton;
	private ImageButton addButton;
	CircleImageView avatarView;

	TextView userNameView;
	TextView jobView;
	TextView companyNameView;
	TextView mobileView;
	TextView telephoneView;
	TextView qqView;
	TextView addressView;
	TextView businessView;
	TextView pointsView;
	/**
	 * Icon URL of the last loaded profile; while it is empty, tapping the avatar does nothing.
	 */
	String avatarUrl;
	private DiskCache imageFileCache;

	ImageLoader imageLoader;
	/**
	 * Id of the user shown; the profile fetch, the friend request and the chat intent all use it.
	 * It stays "" when the intent has no "uid" extra.
	 */
	String userId = "";

	/**
	 * Default text for a failed friend acceptance; a non-empty error_msg from the server
	 * overwrites it, and that message stays for later failures.
	 */
	String errorMessage = "操作失败";
	private SwipeRefreshLayout refreshLayout;
	private Dialog addFriendDialog;
	private ProgressDialog progressDialog;
	private final String TAG = OthersInfoActivity.class.getSimpleName();
	/**
	 * Stores the status of the invite message identified by the msgId extra after an accept or
	 * refuse succeeds.
	 */
	InviteMessgeDao inviteDao = new InviteMessgeDao(this);

	/**
	 * The image loader is taken with this activity as context when the object is built, before
	 * onCreate runs.
	 */
	public OthersInfoActivity() {
		imageLoader = ImageLoader.getInstance(this);
	}
	/**
	 * Set in doInBackground and cleared in onPostExecute; the refresh listener skips a new fetch
	 * while it is set.
	 */
	boolean loading;
	
	/**
	 * Resets the selection and counter, then builds a dialog listing the mobile number and each
	 * landline number. The call button needs a selected number and only opens the dialer.
	 */
	private void showCallDialog() {
		callCount = 0;
		selectedPhone = null;
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window w = dialog.getWindow();
		// Rebuilt for each dialog so that check-mark indexes start at 0, in step with callCount.
		callCheckViews = new ArrayList<View>();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_call,
				null);
		w.setContentView(view);
		TextView calltv = (TextView) view
				.findViewById(R.id.dialog_phone_call_tv);
		TextView canceltv = (TextView) view
				.findViewById(R.id.dialog_phone_cancel_tv);

		calltv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (TextUtils.isEmpty(selectedPhone)) {
					ToastUtil.show(OthersInfoActivity.this, "请选择一个号码");
					return;
				}
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call there.
				intent.setData(Uri.parse("tel:"+selectedPhone));
				startActivity(intent);
			}
		});
		canceltv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		callContainer = (LinearLayout) view
				.findViewById(R.id.dialog_call_container);
		ApprovePeer approve = userInfo.approvePeer;
		if (approve == null) {
			return;
		}
		if (!TextUtils.isEmpty(approve.mobile)) {
			addCallNumber(approve.mobile);
			// The counter goes up after each addCallNumber because that method uses the current
			// value as the new row's index.
			callCount++;
		}

		// 座机号码可能以逗号分隔多个
		String tel = approve.telephone;
		if (!TextUtils.isEmpty(tel)) {
			if (tel.contains(",")) {
				// For example, "0101234, 0105678" yields two rows after trimming. With a mobile
				// number also present, these rows get indexes 1 and 2.
				String[] tn = tel.split(",");
				for (int i = 0; i < tn.length; i++) {
					addCallNumber(tn[i].trim());
					callCount++;
				}
			} else {
				addCallNumber(tel);
				callCount++;
			}

		}
	}

	/**
	 * Check-mark views of the dialog's number rows, at the same indexes as the rows.
	 */
	private ArrayList<View> callCheckViews;
	/**
	 * Container in the current call dialog that holds the number rows.
	 */
	private LinearLayout callContainer;
	/**
	 * Number the user picked in the call dialog; null until a row is tapped.
	 */
	private String selectedPhone;
	/**
	 * Index that the next number row will get.
	 */
	private int callCount;

	/**
	 * Inflates one number row, stores its index in the content description, and saves its
	 * check-mark view at that index so one click handler can find it.
	 */
	private void addCallNumber(final String number) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_call_item,
				null);
		view.setContentDescription("" + callCount);
		((TextView) view.findViewById(R.id.dialog_call_phone)).setText(number);
		View checkedView = view.findViewById(R.id.dialog_call_checked);
		// Inserting at callCount works because callCount always equals the list size at this
		// point, so the insert is really an append.
		callCheckViews.add(callCount, checkedView);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the row's own index back from its content description to know which check
				// mark to show.
				int position = Integer
						.parseInt(v.getContentDescription() == null ? "" : v
								.getContentDescription().toString());
				selectedPhone = number;
				// Shows only the tapped row's check mark, so exactly one number looks selected.
				for (int i = 0; i < callCheckViews.size(); i++) {
					if (i == position) {
						callCheckViews.get(i).setVisibility(View.VISIBLE);
					} else {
						callCheckViews.get(i).setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		callContainer.addView(view);
	}

	/**
	 * A null groupId refuses a friend invitation; otherwise the group application is declined with
	 * the reason. On success the invite row is marked REFUSED and the screen closes; on failure a
	 * toast shows and the screen stays.
	 */
	private void refuseRequest(final String username, final String groupId,
			final int msgId, final String reason) {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在发送...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		new Thread(new Runnable() {
			public void run() {
				try {
					// 拒绝请求
					if (groupId == null)
						EMChatManager.getInstance().refuseInvitation(username);
					else
						EMGroupManager.getInstance().declineApplication(
								username, groupId, reason);
					runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();
							ContentValues values = new ContentValues();
							// The status is stored as the enum ordinal, so the order of
							// InviteMesageStatus values decides what stored rows mean.
							values.put(
									"status",
									InviteMessage.InviteMesageStatus.REFUSED
											.ordinal());
							inviteDao.updateMessage(msgId, values);
							OthersInfoActivity.this.finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();
							ToastUtil.show(
									OthersInfoActivity.this,
									"拒绝失败: "
											+ e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Request code 10 is the clear-history confirmation started from the delete button. When it
	 * returns OK, RESULT_OK is passed on to whoever started this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Log.i("xxxx", "onActivityResult");
			if (requestCode == 10) {
				Log.i("xxxx", "onActivityResult:开始删除");
				setResult(RESULT_OK);

			}
		}
	}

	private UserProfile userInfo;

	/**
	 * Each click reads the request extras again; msgId falls back to -1 when the intent has none.
	 */
	public void onClick(View v) {
		Intent intent = getIntent();
		final String username = intent.getStringExtra("username");
		final String groupId = intent.getStringExtra("groupId");
		final int msgId = intent.getIntExtra("msgId", -1);
		switch (v.getId()) {
		case R.id.btn_no: {
			if (!PccnApp.getInstance().isNetworkConnected()) {
				Toast.makeText(OthersInfoActivity.this, "没有链接到网络",
						Toast.LENGTH_LONG).show();
				break;
			}
			// 拒绝好友请求
			if (groupId == null) {
				refuseRequest(username, groupId, msgId, null);
				// The result code 10 is set right away, not after the refusal succeeds, so the
				// caller gets it whatever the outcome.
				setResult(10);
				break;
			}
			// Refusing a group application first asks for a reason in the remark dialog.
			addFriendDialog = new Dialog(OthersInfoActivity.this);
			addFriendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			DisplayMetrics d = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(d);
			View addfriendview = LayoutInflater.from(OthersInfoActivity.this)
					.inflate(R.layout.addfriend_dialog, null);
			addFriendDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0));
			addFriendDialog.setContentView(addfriendview);
			WindowManager.LayoutParams layoutParams = addFriendDialog
					.getWindow().getAttributes();
			// The dialog is the screen width minus 20dp. For example, 1080px at density 3 gives
			// 1080 − 60 = 1020px.
			layoutParams.width = (int) (d.widthPixels - 20 * d.density);
			addFriendDialog.getWindow().setAttributes(layoutParams);
			final EditText remarkname = (EditText) addfriendview
					.findViewById(R.id.addfriend_edit);
			remarkname.setBackgroundDrawable(null);
			Button ok = (Button) addfriendview.findViewById(R.id.addfriend_ok);
			Button no = (Button) addfriendview.findViewById(R.id.addfriend_no);
			no.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					addFriendDialog.dismiss();
				}

			});
			ok.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String verifyMessage = remarkname.getText().toString();
					Log.i("xxxx", "验证消息：" + verifyMessage);
					refuseRequest(username, groupId, msgId, verifyMessage);
					setResult(10);
					addFriendDialog.dismiss();
				}

			});
			addFriendDialog.show();
			break;
		}
		case R.id.btn_yes:
			if (!PccnApp.getInstance().isNetworkConnected()) {
				Toast.makeText(OthersInfoActivity.this, "没有链接到网络",
						Toast.LENGTH_LONG).show();
				break;
			}
			// 调用sdk的同意方法
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("正在同意...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						boolean success = true;
						// 同意好友请求
						if (groupId == null) {
							Map response = ApiCaller.addFriend(PccnApp
									.getInstance().appPrefs.userId, username);
							Log.i("xxxx", "成为好友：status=" + response.get("status"));
							Log.i("xxxx","成为好友：error_msg=" + response.get("error_msg"));
							// Acceptance counts as successful only when status equals the string
							// "200"; any other value, or a missing one, takes the error path.
							if(!"200".equals(response.get("status"))){
								success = false;
								String msg = (String) response.get("error_msg");
								if (!TextUtils.isEmpty(msg)) {
									errorMessage = msg;
								}
							}
						} else
							// 同意加群申请
							EMGroupManager.getInstance().acceptApplication(
									username, groupId);
						// The result is copied to a final local so the UI-thread runnable can read
						// it.
						final boolean succeeded = success;
						runOnUiThread(new Runnable() {
							public void run() {
								dialog.dismiss();
								if (succeeded) {
									ContentValues values = new ContentValues();
									values.put(
											"status",
											InviteMessage.InviteMesageStatus.AGREED
													.ordinal());
									inviteDao.updateMessage(msgId, values);
									OthersInfoActivity.this.finish();
								} else {
									Toast.makeText(OthersInfoActivity.this,
											errorMessage, Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
					} catch (final Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								dialog.dismiss();
								ToastUtil.show(
										OthersInfoActivity.this,
										"同意失败: "
												+ e.getMessage());
							}
						});
					}
				}
			}).start();
			// As with refusing, code 10 is set at once, before the background acceptance finishes.
			setResult(10);
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.ib_other_info_add: {// 加好友
			if (!PccnApp.getInstance().isNetworkConnected()) {
				ToastUtil.show(OthersInfoActivity.this, getResources().getString(R.string.netError));
				break;
			}
			// Rejects adding yourself, and users already in the contact list, before any dialog
			// opens.
			if(userId.equals(PccnApp.getInstance().appPrefs.userId)){
				ToastUtil.show(OthersInfoActivity.this, "不能添加自己为好友");
				break;
			}
			if(PccnApp.getInstance().getContactList2().containsKey(userId)){
				ToastUtil.show(OthersInfoActivity.this, "你们已经是好友了");
				break;
			}
			// 调用sdk加好友方法

			addFriendDialog = new Dialog(OthersInfoActivity.this);
			addFriendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			DisplayMetrics d = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(d);
			View addfriendview = LayoutInflater.from(OthersInfoActivity.this)
					.inflate(R.layout.addfriend_dialog, null);
			addFriendDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0));
			addFriendDialog.setContentView(addfriendview);
			WindowManager.LayoutParams layoutParams = addFriendDialog
					.getWindow().getAttributes();
			layoutParams.width = (int) (d.widthPixels - 20 * d.density);
			addFriendDialog.getWindow().setAttributes(layoutParams);
			final EditText remarkname = (EditText) addfriendview
					.findViewById(R.id.addfriend_edit);
			remarkname.setBackgroundDrawable(null);
			Button ok = (Button) addfriendview.findViewById(R.id.addfriend_ok);
			Button no = (Button) addfriendview.findViewById(R.id.addfriend_no);
			no.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					addFriendDialog.dismiss();
				}

			});
			ok.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					progressDialog = new ProgressDialog(OthersInfoActivity.this);
					progressDialog.setMessage("正在发送请求...");
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					final String verifyMessage = remarkname.getText().toString();
					Log.i("xxxx", "验证消息：" + verifyMessage);
					new Thread(new Runnable() {
						public void run() {

							try {
								// This only sends the request with the verification text; the
								// other user still has to accept it.
								EMContactManager.getInstance().addContact(
										userId, verifyMessage);
								Log.i(TAG, "请求添加" + userId + "为好友");
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.dismiss();
										ToastUtil.show(OthersInfoActivity.this,
												"发送请求成功,等待对方验证");
									}
								});
							} catch (final EaseMobException e) {
								e.printStackTrace();
								Log.i(TAG, "请求好友失败" + e.getMessage());
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.dismiss();
										ToastUtil.show(OthersInfoActivity.this,
												"请求添加好友失败"+e.getMessage());
									}
								});
							}
						}
					}).start();
					// The input dialog closes as soon as the thread starts; the progress dialog
					// stays until the result comes back.
					addFriendDialog.dismiss();
				}

			});
			addFriendDialog.show();
			break;
		}
		case R.id.layout_chat:
			if (!PccnApp.getInstance().isNetworkConnected()) {
				ToastUtil.show(OthersInfoActivity.this, getResources().getString(R.string.netError));
				break;
			}
			Intent intent2chat = new Intent(this, ChatActivity.class);
			intent2chat.putExtra("userId", userId);
			// Passes the name currently shown, which is the real name whenever the profile had
			// approvePeer data.
			intent2chat.putExtra("nick", userNameView.getText());
			startActivity(intent2chat);
			// Closing this screen means Back from the chat does not come back here.
			finish();
			break;
		case R.id.layout_call:
			// The dialog opens only when a profile is loaded and it has at least one mobile or
			// landline number.
			if (userInfo == null || userInfo.approvePeer == null
					|| (TextUtils.isEmpty(userInfo.approvePeer.mobile) && TextUtils
							.isEmpty(userInfo.approvePeer.telephone))) {
				ToastUtil.show(OthersInfoActivity.this, "对方未设置联系方式");
				break;
			}
			showCallDialog();

			break;

		case R.id.civ_other_info_icon:// 点击头像放大头像
			if (TextUtils.isEmpty(avatarUrl)) {
				return;
			}
			Intent intent2bigicon = new Intent(OthersInfoActivity.this,
					BigIconActivity.class);
			// Decodes the cached avatar file for avatarUrl, re-encodes it as JPEG at quality 100,
			// and passes the bytes as the "bitmap" extra.
			imageFileCache = new DiskCache(this);
			File file = imageFileCache.getFile(avatarUrl);
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			intent2bigicon.putExtra("bitmap", bos.toByteArray());
			startActivity(intent2bigicon);
			// The bitmap can be recycled here because its bytes were already copied into the
			// intent.
			bitmap.recycle();
			break;
		// 清除聊天记录
		case R.id.personinfo4_btn_delete:
			// Opens a confirmation dialog with request code 10; onActivityResult handles its
			// answer.
			startActivityForResult(new Intent(OthersInfoActivity.this,
					com.easemob.chatuidemo.activity.AlertDialog.class).putExtra("titleIsCancel", true)
					.putExtra("msg", "是否清空所有聊天记录").putExtra("cancel", true),
					10);
			break;

		default:
			break;
		}

	}

	/**
	 * Loads the profile for userId and ignores the execute arguments. The refresh indicator turns
	 * on before the load and off afterwards, whether it succeeds or fails.
	 */
	public final class UserInfoTask extends
			AsyncTask<String, Object, UserProfile> {

		@Override
		protected UserProfile doInBackground(String... params) {
			loading = true;
			return ApiCaller.getUserInfoDetail(userId);
		}

		@Override
		protected void onPostExecute(UserProfile result) {
			super.onPostExecute(result);
			refreshLayout.setRefreshing(false);
			loading = false;
			// The plain username is shown first and replaced by the real name when approvePeer
			// exists. The QQ number and the other detail fields are set only in that branch.
			if (result != null) {
				userInfo = result;
				imageLoader.displayImage(result.icon, avatarView);
				pointsView.setText(result.point + "");
				avatarUrl = result.icon;
				userNameView.setText(result.username);
				if (result.approvePeer != null) {
					userNameView.setText(result.approvePeer.realName);
					jobView.setText(result.approvePeer.work);
					companyNameView.setText(result.approvePeer.companyName);
					mobileView.setText(result.approvePeer.mobile);
					telephoneView.setText(result.approvePeer.telephone);
					qqView.setText(result.qq);
					addressView.setText(result.approvePeer.companyAddress);
					businessView.setText(result.approvePeer.business);
				}
			} else {
				ToastUtil.show(OthersInfoActivity.this, "获取用户信息失败");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			refreshLayout.setRefreshing(true);
		}

	}

	/**
	 * Binds every view, reads the target id, and wires the back button. Refresh, chat, call and
	 * add are wired only when the id is not null, and the first fetch starts after that.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.others_info);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srf_refresh);
		refreshLayout.setColorSchemeResources(R.color.holo_red_light,
				R.color.holo_purple_light, R.color.holo_orange_light,
				R.color.holo_blue_light);
		chatLayout = (LinearLayout) findViewById(R.id.layout_chat);
		callLayout = (LinearLayout) findViewById(R.id.layout_call);
		avatarView = (CircleImageView) findViewById(R.id.civ_other_info_icon);
		backButton = (Button) findViewById(R.id.btn_back);
		addButton = (ImageButton) findViewById(R.id.ib_other_info_add);
		userNameView = (TextView) findViewById(R.id.tv_other_info_userName);
		jobView = (TextView) findViewById(R.id.tv_other_info_job);
		pointsView = (TextView) findViewById(R.id.tv_other_info_points);
		companyNameView = (TextView) findViewById(R.id.tv_other_info_companyName);
		mobileView = (TextView) findViewById(R.id.tv_other_info_mobile);
		telephoneView = (TextView) findViewById(R.id.tv_other_info_telephone);
		qqView = (TextView) findViewById(R.id.tv_other_info_qq);
		addressView = (TextView) findViewById(R.id.tv_other_info_address);
		businessView = (TextView) findViewById(R.id.tv_other_info_business);
		Bundle bundle = getIntent().getExtras();
		// Without a "uid" key, userId stays "" rather than null, so the listeners are still wired
		// and a fetch still runs with an empty id.
		if (bundle.containsKey("uid")) {
			userId = bundle.getString("uid");
		}
		backButton.setOnClickListener(this);
		if (userId != null) {
			refreshLayout.setOnRefreshListener(new OnRefreshListener() {

				@Override
				public void onRefresh() {
					if (!loading && userId != null) {
						new UserInfoTask().execute();
					}
				}
			});
			chatLayout.setOnClickListener(this);
			callLayout.setOnClickListener(this);
			addButton.setOnClickListener(this);
		}
		if (userId == null) {
			// With no id there is nothing to load, so the refresh indicator is turned off and
			// setup ends here.
			refreshLayout.setRefreshing(false);
			return;
		} else {
			new UserInfoTask().execute();
		}
	}

	/**
	 * Only calls the superclass; this class does no extra cleanup.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
