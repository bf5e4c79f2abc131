/*
 * Shows another user's profile page. onCreate reads the "uid" extra, binds the views, starts
 * UserInfoTask, registers a phone-state receiver and asks for storage permission. The downloaded
 * JSON is parsed into dataMap by paserUserInfoData and then drawn by renderUIFromData, which also
 * builds the share text. When the window first gains focus, header heights are measured and a
 * three-page ViewPager is built; its list pages report scrolling through onScrollStateChanged2,
 * which slides the header. onClick handles chat, share, follow toggling, the store page and a
 * phone dialog; after a dialled call ends, the newest call-log row decides whether a call report
 * is sent.
 */
package cn.norvovik.pccn.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.fragment.BaseInfoFragment;
import cn.norvovik.pccn.fragment.CommentListFragment;
import cn.norvovik.pccn.fragment.DynamicFragment;
import cn.norvovik.pccn.fragment.OnScrollStateListener;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.LogUtil;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.view.CircleImageView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
@SuppressWarnings("deprecation")
public class PersonalPageActivity5 extends PccnBaseActivity implements OnScrollStateListener {
	/**
	 * Parsed profile values, written by paserUserInfoData and read back by renderUIFromData. Every
	 * value is a String except "hasStore", which is a Boolean and is present only when the
	 * response lists at least one linked store.
	 */
	private Map<String, Object> dataMap = new HashMap<String, Object>();
	private UserInfoTask userInfoTask;

	private ViewPager viewPager;
	private LinearLayout headBgLayout;
	private RelativeLayout headerLayout;
	private ProgressBarCircularIndeterminate loadingProgress;
	private TextView dynamicTabText, commentTabText, watchTabText;
	private ImageView dynamicIndicatorView, commentIndicatorView, watchIndicatorView;
	private ImageView bottomDivider;

	private LinearLayout dynamicTabLayout, commentTabLayout, watchTabLayout;
	private ImageView gradeIcon;//等级图标

	private TextView addWatchStoreText;

	private CircleImageView avatarView; //头像
	private TextView nameView, productView, watchText;//用户名称、主营产品
	String nickName = "";
	private ImageView addWatchIcon;
	private TextView watchNumView, fansNumView;//关注数和粉丝数
	private TextView addressView;//地址
	private TextView companyView;
	private TextView sellerTypeView;//用户类型

	private LinearLayout storeLayout;

	private LinearLayout watchLayout;//关注容器
	private WatchToggleTask watchTask;//关注任务
	/**
	 * isLoadingUser is true while UserInfoTask is running and makes the chat button wait.
	 * isWatchRunning is true while a WatchToggleTask is running and blocks a second follow
	 * request.
	 */
	private boolean isLoadingUser, isWatchRunning;

	//帖子点赞标识，缓存key
	private String clickLaudKey = "click_laud";
	private ImageLoader imageLoader;
	private ProfilePagerAdapter pagerAdapter;

	private String storeName;
	private String storeSid;

	/**
	 * Measured once in onWindowFocusChanged; the zero value marks "not measured yet" and gates the
	 * one-time pager setup there. It is also the largest upward shift onScrollStateChanged2
	 * applies to the header.
	 */
	private int headBgHeight;
	private int headerHeight;
	/**
	 * Screen y of the header as read in onCreate; selecting the first page restores the header to
	 * this translation.
	 */
	private int headerTop;

	private boolean isFollowed = false;//是否已关注
	private boolean isLiked = false;//是否点赞

	private Drawable heartRedDrawable;
	private Drawable heartGrayDrawable;

	/**
	 * Stays null until a profile has been rendered, so the share button does nothing before the
	 * data arrives.
	 */
	private StringBuilder shareBuilder;
	CallReportTask callReportTask; //呼叫上报任务

	private Button backButton;
	private Button shareButton;

	private TextView talkButton;//聊天按钮
	private TextView callActionButton;//电话按钮

	/**
	 * Raw "mobile" value from the profile, which may hold several numbers separated by commas;
	 * showPhoneDialog splits it into one row per number.
	 */
	private String phoneNumbers;
	private LinearLayout optionLayout;

	private LinearLayout tabContainer;
	private ImageView dividerImage;

	private boolean isLoggedIn;

	//默认主页ID
	private String userId;

	/**
	 * The switch takes no action for any message, including the 3 sent by the receiver. The
	 * handler's real job is posting runnables onto the main thread, as the receiver's delayed
	 * check and the call report start do.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			default:
				break;
			}
		}
	};

	private PhoneCallReceiver phoneCallReceiver;
	AlertDialog phoneDialog;
	private LinearLayout phoneListLayout;
	private TextView callButton, cancelButton;

	//选中的电话号码
	String selectedPhone;
	//选取电话号码
	View checkedView;

	/**
	 * 显示电话对话框
	 */
	private void showPhoneDialog() {
		// Built once per activity: onClick only calls this while phoneDialog is null, and after
		// that it shows the same dialog again. Rows and the current selection are therefore kept
		// between openings.
		phoneDialog = new AlertDialog.Builder(this).create();
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_phone, null);

		phoneListLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_mobile_number_ll);
		callButton = (TextView) dialogView.findViewById(R.id.dialog_phone_call_tv);
		cancelButton = (TextView) dialogView.findViewById(R.id.dialog_phone_cancel_tv);

		List<String> phoneNumArr = new ArrayList<String>();

		// Splitting on commas gives one row per entry, e.g. "111,222" gives two rows. A null or
		// empty value gives a dialog with no rows.
		if (phoneNumbers != null && !phoneNumbers.equals("")) {
			String[] tempPhoneNumArr = phoneNumbers.split(",");
			for (int i = 0; i < tempPhoneNumArr.length; i++) {
				phoneNumArr.add(tempPhoneNumArr[i]);
			}
		}

		for (String num : phoneNumArr) {
			View itemView = LayoutInflater.from(this).inflate(R.layout.dialog_call_item, null);
			final TextView phoneView = (TextView) itemView.findViewById(R.id.dialog_call_phone);
			phoneView.setText(num);
			// The number is stored as the row's content description so the shared click listener
			// can read it back from whichever row was tapped.
			itemView.setContentDescription(num);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//记录item选中的电话号码
					selectedPhone = view.getContentDescription().toString();
					Log.i("PersonalPageActivity", "selectCallNum = " + selectedPhone);

					TextView checkView = (TextView) view.findViewById(R.id.dialog_call_checked);
					// Only one check mark is visible at a time: the previously checked marker is
					// hidden before the tapped row's marker is shown and remembered.
					if (checkedView != null) {
						checkedView.setVisibility(View.INVISIBLE);
					}
					checkView.setVisibility(View.VISIBLE);
					checkedView = checkView;
				}
			});

			phoneListLayout.addView(itemView);
		}
		phoneDialog.show();
		//去掉视图之间的间隙
		phoneDialog.setContentView(dialogView);

		// Both buttons are handled in onClick, under the dialog call and cancel ids.
		callButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Page numbers match the ViewPager: 0 is the base-info page, 1 the dynamic list and 2 the
	 * comment list. Each branch shows one indicator and marks one tab's text selected, clearing
	 * the others. Choosing 0 also moves the header back to headerTop, because that page does not
	 * report scrolling. 3 clears every marker, and any other value changes nothing.
	 */
	final void selectTab(int tabNo) {
		if (tabNo == 1) {
			dynamicTabText.setSelected(true);
			dynamicIndicatorView.setVisibility(View.VISIBLE);

			commentIndicatorView.setVisibility(View.INVISIBLE);
			watchIndicatorView.setVisibility(View.INVISIBLE);

			commentTabText.setSelected(false);
			watchNumView.setSelected(false);
			watchTabText.setSelected(false);
		} else if (tabNo == 2) {
			dynamicIndicatorView.setVisibility(View.INVISIBLE);
			commentIndicatorView.setVisibility(View.VISIBLE);
			watchIndicatorView.setVisibility(View.INVISIBLE);

			dynamicTabText.setSelected(false);
			commentTabText.setSelected(true);
			watchNumView.setSelected(false);
			watchTabText.setSelected(false);
		} else if (tabNo == 0) {
			headerLayout.setTranslationY(headerTop);
			dynamicIndicatorView.setVisibility(View.INVISIBLE);
			commentIndicatorView.setVisibility(View.INVISIBLE);
			watchIndicatorView.setVisibility(View.VISIBLE);

			dynamicTabText.setSelected(false);
			commentTabText.setSelected(false);
			watchNumView.setSelected(true);
			watchTabText.setSelected(true);
		} else if (tabNo == 3) {
			dynamicIndicatorView.setVisibility(View.INVISIBLE);
			commentIndicatorView.setVisibility(View.INVISIBLE);
			watchIndicatorView.setVisibility(View.INVISIBLE);

			dynamicTabText.setSelected(false);
			commentTabText.setSelected(false);
			watchNumView.setSelected(false);
			watchTabText.setSelected(false);
		}
	}

	/**
	 * Fills the view from seller-type codes. A comma-separated list appends the name of each known
	 * code followed by a space, e.g. two known codes give "name1 name2 ", and the text goes after
	 * whatever the view already shows. A single code replaces the text instead. Unknown codes are
	 * skipped. The caller passes only non-empty values.
	 */
	private static void setSellerType(String type, TextView contaner) {
		Log.i("PersonalPageActivity", "sellertype = " + type);
		Map<String, String> sellerTypeMap = new HashMap<String, String>();
		sellerTypeMap.put("5851", "厂家");
		sellerTypeMap.put("5852", "总代理");
		sellerTypeMap.put("5854", "分销");
		sellerTypeMap.put("5855", "零售");
		sellerTypeMap.put("5856", "维修");
		sellerTypeMap.put("5857", "官方");
		sellerTypeMap.put("10276", "二手");

		//包含多个经销方式，以逗号分隔
		if (type.contains(",")) {
			String[] sellerTypeArr = type.split(",");
			for (int i = 0; i < sellerTypeArr.length; i++) {
				if (sellerTypeMap.containsKey(sellerTypeArr[i])) {
					String name = sellerTypeMap.get(sellerTypeArr[i]) + " ";
					contaner.append(name);
				}
			}
		} else if (sellerTypeMap.containsKey(type)) {
			String name = sellerTypeMap.get(type);
			contaner.setText(name);
		}
	}

	// 直接拨打电话
	private void callPhone() {
		// Dials the number chosen in the phone dialog directly, with no confirmation screen. On
		// Android M and later, it is reached only after the phone permission is granted through
		// permissionCallback.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + selectedPhone));
		startActivity(intent);
		Log.i("PersonalPageActivity", "select call number = " + selectedPhone);
	}

	/**
	 * 电话监听器
	 */
	public final class PhoneCallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			Log.i("hg", "PhoneCallListener is registe...");
			// The filter also accepts call and outgoing-call actions, but only phone-state changes
			// are acted on here.
			if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				switch (manager.getCallState()) {
				// Idle is reported when a call ends. After 10 seconds a worker thread is started,
				// and it waits another 2 seconds inside checkCallHistory, so the call log is read
				// about 12 seconds after hang-up. Both waits leave time for the log entry to be
				// written before it is read. Pending delayed work is dropped in onDestroy.
				case TelephonyManager.CALL_STATE_IDLE:
					LogUtil.log("电话状态……IDLE");

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new Thread(new Runnable() {
								@Override
								public void run() {
									checkCallHistory(selectedPhone);
								}
							}).start();
						}
					}, 10000);
					handler.sendEmptyMessage(3);
					break;
				default:
					break;
				}
			}

		}

	}

	/** 检查用户呼叫历史 */
	private void checkCallHistory(String callNum) {
		// Runs on a worker thread, so this sleep does not block the UI.
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.TYPE,
				CallLog.Calls.DATE }, null, null, CallLog.Calls.DATE + " DESC");
		startManagingCursor(cursor);
		// The break at the end of the loop body means only the newest row, with rows sorted by
		// date descending, is ever examined. An empty log skips the body entirely.
		while (cursor.moveToFirst()) {
			int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
			long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
			String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));

			// A report is sent only when the newest call was outgoing, its number is exactly equal
			// as a string to the selected number, and its duration is above zero. A null selection
			// never matches.
			if (type == CallLog.Calls.OUTGOING_TYPE) {
				if (number.equals(callNum)) {
					if (duration > 0) {
						Log.i("hg", "通话时长：" + duration);
						// AsyncTask has to be created and started from the main thread, so the
						// report task is posted through the handler rather than started here.
						handler.post(new Runnable() {
							@Override
							public void run() {
								callReportTask = new CallReportTask();
								callReportTask.execute();
							}
						});
					} else {
						Log.i("hg", "电话未接通");
					}
				} else {
					Log.i("hg", "通讯录第一条记录不是" + number + "这个号码的");
				}
			}

			Log.i("hg", "number:" + number);

			break;
		}
	}

	//滚动回调
	@Override
	public final void onScrollStateChanged2(AbsListView view, int position) {
		// Called by the dynamic and comment pages with their own pager position. Scrolls from
		// pages that are not currently shown are ignored, so only the visible list moves the
		// header.
		if (view.getChildAt(0) == null)
			return;
		if (viewPager.getCurrentItem() != position)
			return;
		View top_view = view.getChildAt(0);
		int top = 0, firstVisiablePosition = 0;
		if (top_view != null) {
			firstVisiablePosition = view.getFirstVisiblePosition();
			top = top_view.getTop();
			// top becomes the distance the list has scrolled. Row 0 is treated as a spacer with
			// the height of the head background, and later rows as having equal height. Example:
			// headBgHeight 300, first visible position 2, child top -50, row height 100 gives top
			// = 50 + 300 + 100 = 450.
			if (firstVisiablePosition > 0) {
				top = -top + headBgHeight + (firstVisiablePosition - 1) * top_view.getHeight();
			} else {
				top = -top;
			}

		}
		// The header follows the list up but stops at -headBgHeight. In the example above, -450 is
		// limited to -300; with first position 0 and child top -120, it moves by -120.
		headerLayout.setTranslationY(Math.max(-top, -headBgHeight));
	}

	@Override
	public void onClick(View view) {
		// Built up front so every branch that needs a login can start the login screen.
		Intent loginIntent = new Intent(PersonalPageActivity5.this, LoginNewActivity.class);

		super.onClick(view);

		switch (view.getId()) {
		case R.id.toolbar_back_btn: //返回
			finish();

			break;

		case R.id.toolbar_other_btn: //分享
			// The dialog is built once from the current profile values. Later clicks reuse it, so
			// its content does not change for the life of the activity.
			if (shareBuilder != null) {
				if (shareDialog == null) {
					// A null nickName gives a single space; otherwise the name gets one trailing
					// space.
					String title = nickName == null ? " " : nickName + " ";
					String url = "http://m.sample.example/#/person?uid=" + userId;
					String desc = shareBuilder.toString();
					String wechaUrl = "http://m.sample.example/#/person?uid=" + userId;
					String imageUrl = avatarUrl;
					String textMsg = desc + url;

					setShareTitle(title);
					setShareTitleUrl(url);
					setShareText(desc);
					setShareWechatUrl(wechaUrl);
					setShareImageUrl(imageUrl);
					setShareTextMsg(textMsg);

					createShareDialog();
				} else {
					shareDialog.show();
				}
			}

			break;
		case R.id.dispatch_talk_btn: //聊天
			// The checks run in order: loading in progress, missing id, own id, empty id. Only a
			// loaded profile that belongs to someone else opens the chat.
			if (isLoggedIn) {
				if (isLoadingUser) {
					ToastUtil.show(this, "正在加载用户数据");
				} else if (userId == null) {
					ToastUtil.show(this, "加载的数据错误");
				} else if (userId.equals(PccnApp.getInstance().appPrefs.userId)) {
					Toast.makeText(this, "不能和自己聊天", Toast.LENGTH_SHORT).show();
				} else if (userId != null && userId.equals("")) {
					Toast.makeText(this, "没有用户id不能聊天", Toast.LENGTH_SHORT).show();
				} else {
					Intent talkIntent = new Intent(this, ChatActivity.class);
					talkIntent.putExtra("userId", userId);
					talkIntent.putExtra("url", avatarUrl);
					talkIntent.putExtra("nick", nickName);
					startActivity(talkIntent);
				}
			} else {
				startActivity(loginIntent);
			}

			break;
		case R.id.dispatch_call_btn://电话
			if (isLoggedIn) {
				// A value of only whitespace counts as no phone number.
				if (phoneNumbers == null || phoneNumbers.trim().equals("")) {
					Toast.makeText(this, "没有设置电话号码", Toast.LENGTH_LONG).show();
				} else {
					// showPhoneDialog already shows the dialog the first time, so the extra show()
					// here only matters on later clicks.
					if (phoneDialog == null) {
						showPhoneDialog();
					}
					phoneDialog.show();
				}
			} else {
				startActivity(loginIntent);
			}

			break;
		case R.id.dialog_phone_call_tv://拨打电话
			// A number must be picked in the dialog first; the selection stays set after the
			// dialog is hidden.
			if (selectedPhone == null) {
				ToastUtil.show(this, "请选择一个号码");
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					List<String> pList = new ArrayList<String>();
					pList.add(permission_phone);
					checkPermission(pList, permissionCallback);
				} else {
					callPhone();
				}
			}

			break;
		case R.id.personal_page_watch_ll: //关注
			if (isLoggedIn) {
				// No toggle is started without a user id, or while one is running; isWatchRunning
				// is set when the task is started and cleared in onPostExecute.
				if (userId != null && !isWatchRunning) {
					isWatchRunning = true;
					watchTask = new WatchToggleTask();
					watchTask.execute();
				}
			} else {
				startActivity(loginIntent);
			}
			break;
		case R.id.dialog_phone_cancel_tv://取消拨打电话
			if (phoneDialog != null) {
				// hide() keeps the dialog and its rows so the next click can show them again.
				phoneDialog.hide();
			}
			break;
		case R.id.personal_page_tostore_ll:
			Intent storeIntent = new Intent();
			storeIntent.setClass(PersonalPageActivity5.this, StoreDetailActivity5.class);
			storeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //清空activity
			// storeSid and storeName hold the last entry of the profile's linked-store list. The
			// store section is only made visible when that list was non-empty.
			storeIntent.putExtra("sid", storeSid);
			storeIntent.putExtra("companyName", storeName);
			startActivity(storeIntent);
			break;
		case R.id.personal_page_indicator_watch:
			viewPager.setCurrentItem(0);
			// The base-info page does not report scrolling, so the header is put back here, and
			// again in selectTab(0).
			headerLayout.setTranslationY(headerTop);
			break;
		case R.id.personal_page_indicator_dynamic:
			viewPager.setCurrentItem(1);
			break;
		case R.id.personal_page_indicator_comment:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personal_page);

		StatusBarHelper helper = new StatusBarHelper(this);
		helper.applyStatusBarTint();
		// Read once; logging in later does not update this activity, so chat, call and follow keep
		// sending the user to login until the page is reopened.
		isLoggedIn = PccnApp.getInstance().isLoggedIn();
		//根据传进来的参数来区分查看的是什么
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("uid")) {
				userId = extras.getString("uid");
			}
		}

		optionLayout = (LinearLayout) findViewById(R.id.ll_option);
		// The chat/call/follow option bar is hidden when the page shows the logged-in user's own
		// profile.
		if (userId != null && userId.equals(PccnApp.getInstance().appPrefs.userId)) {
			optionLayout.setVisibility(View.GONE);
		}

		loadingProgress = (ProgressBarCircularIndeterminate) findViewById(R.id.watch_list_pb);
		dynamicIndicatorView = (ImageView) findViewById(R.id.personal_page_indicator_dynamic_view);
		commentIndicatorView = (ImageView) findViewById(R.id.personal_page_indicator_comment_view);
		watchIndicatorView = (ImageView) findViewById(R.id.personal_page_indicator_watch_view);

		bottomDivider = (ImageView) findViewById(R.id.personal_page_bt_dv);

		watchLayout = (LinearLayout) findViewById(R.id.personal_page_watch_ll);
		storeLayout = (LinearLayout) findViewById(R.id.personal_page_tostore_ll);

		imageLoader = ImageLoader.getInstance(this);
		heartRedDrawable = getResources().getDrawable(R.drawable.heart_small_red2);
		heartRedDrawable.setBounds(0, 0, heartRedDrawable.getIntrinsicHeight(), heartRedDrawable.getIntrinsicHeight());
		heartGrayDrawable = getResources().getDrawable(R.drawable.heart_small_gray2);
		heartGrayDrawable.setBounds(0, 0, heartGrayDrawable.getIntrinsicHeight(), heartGrayDrawable.getIntrinsicHeight());

		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		shareButton = (Button) findViewById(R.id.toolbar_other_btn);
		Drawable shareBtnImg = getResources().getDrawable(R.drawable.sharebt_1);
		shareBtnImg.setBounds(0, 0, shareBtnImg.getIntrinsicWidth(), shareBtnImg.getIntrinsicHeight());
		shareButton.setCompoundDrawables(shareBtnImg, null, null, null);

		talkButton = (TextView) findViewById(R.id.dispatch_talk_btn);
		callActionButton = (TextView) findViewById(R.id.dispatch_call_btn);

		avatarView = (CircleImageView) findViewById(R.id.personal_page_avatar);
		nameView = (TextView) findViewById(R.id.personal_page_name_tv);

		watchNumView = (TextView) findViewById(R.id.personal_page_watch_num);
		fansNumView = (TextView) findViewById(R.id.personal_page_fans_num);
		productView = (TextView) findViewById(R.id.tv_product);
		addWatchIcon = (ImageView) findViewById(R.id.iv_add_watch);
		watchText = (TextView) findViewById(R.id.personal_page_watch_tv);
		companyView = (TextView) findViewById(R.id.tv_company_name);

		addressView = (TextView) findViewById(R.id.tv_addr);
		sellerTypeView = (TextView) findViewById(R.id.personal_page_sellertype_container);

		addWatchStoreText = (TextView) findViewById(R.id.personal_page_tostore_tv);

		headerLayout = (RelativeLayout) findViewById(R.id.personal_page_header);
		headBgLayout = (LinearLayout) findViewById(R.id.personal_page_head_bg);

		//动态
		dynamicTabLayout = (LinearLayout) findViewById(R.id.personal_page_indicator_dynamic);
		dynamicTabText = (TextView) findViewById(R.id.personal_page_indicator_dynamic_text);
		//评论
		commentTabLayout = (LinearLayout) findViewById(R.id.personal_page_indicator_comment);
		commentTabText = (TextView) findViewById(R.id.personal_page_indicator_comment_text);
		//关注
		watchTabLayout = (LinearLayout) findViewById(R.id.personal_page_indicator_watch);
		watchTabText = (TextView) findViewById(R.id.personal_page_indicator_watch_text);

		gradeIcon = (ImageView) findViewById(R.id.personal_page_grade_tv);

		/** *************  关于tab的子UI view *********************** */
		tabContainer = (LinearLayout) findViewById(R.id.ll_tab_container);
		dividerImage = (ImageView) findViewById(R.id.iv_divider);

		// Read during onCreate, before the layout pass has run.
		int[] position = new int[2];
		headerLayout.getLocationOnScreen(position);
		int x = position[0];
		int y = position[1];
		System.out.println("x:" + x + "y:" + y);
		headerTop = y;

		/** ************** 监听 ************* */
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		talkButton.setOnClickListener(this);
		callActionButton.setOnClickListener(this);
		watchLayout.setOnClickListener(this);
		storeLayout.setOnClickListener(this);

		dynamicTabLayout.setOnClickListener(this);
		commentTabLayout.setOnClickListener(this);
		watchTabLayout.setOnClickListener(this);

		/** ********** 加载用户数据 ************ */
		userInfoTask = new UserInfoTask();
		userInfoTask.execute();

		// 注册一个监听器
		phoneCallReceiver = new PhoneCallReceiver();
		IntentFilter filter = new IntentFilter();
		// 打电话时要用到的action
		filter.addAction(Intent.ACTION_CALL);
		// 监听电话状态时要用的action
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		//监听电话状态时要用到的action
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		registerReceiver(phoneCallReceiver, filter);

		List<String> pList = new ArrayList<String>();
		pList.add(permission_sdcard);
		checkPermission(pList, permissionCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops the delayed call-history check and any other pending posts, so they cannot run
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);

		if (userInfoTask != null) {
			userInfoTask.cancel(true);
			userInfoTask = null;
		}

		if (watchTask != null) {
			watchTask.cancel(true);
			watchTask = null;
		}

		if (callReportTask != null) {
			callReportTask.cancel(true);
			callReportTask = null;
		}

		if (phoneCallReceiver != null) {
			unregisterReceiver(phoneCallReceiver);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Heights are only known after layout, and window focus is the first point used to read
		// them. The zero check makes the pager setup run once. headerHeight must be set before the
		// adapter exists, because getItem hands it to each fragment.
		if (headBgHeight == 0) {
			headBgHeight = headBgLayout.getHeight();
			headerHeight = headerLayout.getHeight();

			Log.e("PersonalPageActivity", "fragmentHeaderHeight = " + headerHeight);

			viewPager = (ViewPager) findViewById(R.id.personal_page_vp);
			viewPager.setOffscreenPageLimit(3);
			pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager());
			// Set before setAdapter so the list pages receive the listener when getItem creates
			// them.
			pagerAdapter.scrollListener = this;
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageSelected(int position) {
					selectTab(position);
				}
			});

			// Opens on the dynamic page. selectTab is also called directly, since the listener may
			// not fire for the page the pager starts on.
			viewPager.setCurrentItem(1);
			selectTab(1);
		}
	}

	private PermissionCallback permissionCallback = new PermissionCallback() {

		@Override
		public void onDeny(List<String> deniedPermissionList) {
			Log.e("PersonalPageActivity", "permission onDeny ..............");
			if (deniedPermissionList != null) {
				if (deniedPermissionList.contains(permission_sdcard)) {
					ToastUtil.show(PersonalPageActivity5.this, "sdcard权限被拒绝，不能保存图片");
				}
			}
		}

		@Override
		public void onSuccess(List<String> successPermissionList) {
			Log.e("PersonalPageActivity", "permission onSuccess ..............");
			if (successPermissionList != null) {
				// The phone permission is only asked for from the dialog's call button, so
				// granting it finishes that call.
				if (successPermissionList.contains(permission_phone)) {
					callPhone();
				}

				successPermissionList.contains(permission_sdcard);

			}
		}
	};

	/**
	 * 用户信息
	 */
	private final class UserInfoTask extends AsyncTask<String, Object, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the request. The progress view is hidden again in
			// onPostExecute whatever the result.
			loadingProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... args) {
			// Set from the worker thread and cleared on the main thread in onPostExecute. A
			// cancelled task never reaches onPostExecute.
			isLoadingUser = true;

			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("uid", userId));
			Log.i("PersonalPageActivity", "uid = " + userId);
			return ApiCaller.getUserInfoByParams(requestParams);
		}

		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			isLoadingUser = false;

			loadingProgress.setVisibility(View.GONE);

			// A null body shows a failure toast and leaves the page unfilled, so shareBuilder
			// stays null and sharing stays off.
			if (data != null) {
				PersonalPageActivity5.this.paserUserInfoData(data);
				renderUIFromData();
			} else {
				ToastUtil.makeText(PersonalPageActivity5.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private String avatarUrl = "";

	private void paserUserInfoData(String data) {
		Log.e("PersonalPageActivity", "person data = " + data);
		try {
			JSONObject jsonObject = new JSONObject(data);
			String statusCode = jsonObject.optString("status");

			// Any other status stores nothing, and renderUIFromData then works from an empty map
			// and falls back to its defaults.
			if (statusCode.equals("200")) {
				JSONObject activeObj = jsonObject.optJSONObject("moving");
				if (activeObj != null) {
					String dynamicNum = activeObj.optString("demand_count");
					dataMap.put("dynamicNum", dynamicNum);
				}

				JSONArray storeArray = jsonObject.optJSONArray("linksubject");
				if (storeArray != null && storeArray.length() > 0) {
					dataMap.put("hasStore", true);

					// Each entry overwrites storeSid and storeName, so the last store in the array
					// is the one opened and reported.
					for (int i = 0; i < storeArray.length(); i++) {
						JSONObject storeObject = storeArray.getJSONObject(i);
						if (storeObject != null) {
							storeSid = storeObject.optString("sid");
							storeName = storeObject.optString("name");
						}
					}
				}

				JSONObject personalJsonObj = jsonObject.optJSONObject("userinfo");
				if (personalJsonObj != null) {
					String name = personalJsonObj.optString("username");
					dataMap.put("personalName", name);
					String realName = personalJsonObj.optString("realname");
					dataMap.put("personalRealName", realName);
					String iconPath = personalJsonObj.optString("icon");
					dataMap.put("personalAvatarPath", iconPath);
					String watchNum = personalJsonObj.optString("follow");
					dataMap.put("personalWatchNum", watchNum);
					String fansNum = personalJsonObj.optString("fans");
					dataMap.put("personalFansNum", fansNum);

					String zanNum = personalJsonObj.optString("likes_num");
					dataMap.put("personalZanNum", zanNum);
					String isLiked = personalJsonObj.optString("likes_flag");
					dataMap.put("personalZanFlag", isLiked);

					// Only "0" and "1" change the flag; any other value keeps the current state,
					// which starts as not followed.
					String isFollowed = personalJsonObj.optString("follow_flag");
					if (isFollowed.equals("0")) {
						this.isFollowed = false;
					} else if (isFollowed.equals("1")) {
						this.isFollowed = true;
					}

					String address = personalJsonObj.optString("address");
					dataMap.put("personalAddress", address);
					String productName = personalJsonObj.optString("cat_name");
					dataMap.put("personalProductName", productName);
					String sellerType = personalJsonObj.optString("str_c_type");
					dataMap.put("personalSellerType", sellerType);
					String sellerTypeIds = personalJsonObj.optString("c_type");
					dataMap.put("sellerTypeId", sellerTypeIds);
					String phone = personalJsonObj.optString("mobile");
					phoneNumbers = phone;
					dataMap.put("phone", phone);
					String grade = personalJsonObj.optString("grade");
					dataMap.put("grade", grade);
					String companyName = personalJsonObj.optString("company_name");
					dataMap.put("companyName", companyName);

					JSONArray brandsArray = personalJsonObj.optJSONArray("brands");
					// Brand names are joined, each followed by a space; e.g. brands A and B give
					// "A B ". No brands gives an empty string.
					StringBuilder builder = new StringBuilder();
					if (brandsArray != null && brandsArray.length() > 0) {
						for (int i = 0; i < brandsArray.length(); i++) {
							JSONObject brandObject = brandsArray.optJSONObject(i);
							if (brandObject != null) {
								String brandName = brandObject.optString("name");
								builder.append(brandName).append(" ");
							}
						}
					}
					String brandsName = builder.toString();
					dataMap.put("personalBrandsName", brandsName);
				}
			}
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
	}

	private void renderUIFromData() {
		//显示头像
		String url = (String) dataMap.get("personalAvatarPath");
		// avatarUrl is the picture sent to chat and share, and it is only replaced when the
		// profile has a non-empty icon.
		if (url != null && url.length() > 0) {
			avatarUrl = url;
			imageLoader.displayImage(url, avatarView);
		}

		//名称
		String inputName = (String) dataMap.get("personalName");
		String realName = (String) dataMap.get("personalRealName");
		// The real name wins over the user name. If both are empty, nickName keeps its earlier
		// value, which starts as "".
		if (realName != null && realName.length() > 0) {
			nickName = realName;
		} else if (inputName != null && inputName.length() > 0) {
			nickName = inputName;
		}
		nameView.setText(nickName);

		//点赞
		String likeFlag = (String) dataMap.get("personalZanFlag");
		// The flag can only turn isLiked on here, never off.
		if (likeFlag != null && likeFlag.equals("1")) {
			isLiked = true;
		}
		dataMap.get("personalZanNum");

		//关注数
		String watchNum = (String) dataMap.get("personalWatchNum");
		// optString gives "" for a missing JSON field, so the "0" fallback applies only when the
		// whole userinfo object was absent and the key was never stored.
		if (watchNum == null) {
			watchNum = "0";
		}
		watchNumView.setText(watchNum);

		//粉丝数
		String fansNum = (String) dataMap.get("personalFansNum");
		if (fansNum == null) {
			fansNum = "0";
		}

		fansNumView.setText(fansNum);

		//公司名称
		String companyName = (String) dataMap.get("companyName");
		companyView.setText(companyName);

		//地址
		String address = (String) dataMap.get("personalAddress");
		addressView.setText(address);

		//拼接分享的段
		shareBuilder = new StringBuilder();

		//品牌和产品
		String productName = (String) dataMap.get("personalProductName");
		if (productName != null) {
			shareBuilder.append(productName).append(" ");
		}

		String brandName = (String) dataMap.get("personalBrandsName");
		if (brandName != null) {
			shareBuilder.append(brandName).append(" ");
		}

		StringBuilder productBuilder = new StringBuilder();
		// Brands come first on screen. Blank parts are skipped; e.g. brands "A B " and product
		// "Phones" give "A B  Phones".
		if (brandName != null && !brandName.trim().equals("")) {
			productBuilder.append(brandName).append(" ");
		}
		if (productName != null && !productName.trim().equals("")) {
			productBuilder.append(productName);
		}
		productView.setText(productBuilder.toString());

		//经销方式
		String sellerType = (String) dataMap.get("personalSellerType");
		if (sellerType != null) {
			shareBuilder.append(sellerType).append(" ");
		}

		//经销ID,用于匹配经销类型
		String sellerIDs = (String) dataMap.get("sellerTypeId");
		// The numeric codes drive the seller-type view, while the descriptive seller-type text
		// only goes into the share text.
		if (sellerIDs != null && !sellerIDs.equals("")) {
			setSellerType(sellerIDs, sellerTypeView);
		}

		//等级
		String gradeStr = (String) dataMap.get("grade");
		int grade = -1;
		if (gradeStr != null && !gradeStr.equals("")) {
			// Text that is not a plain integer leaves grade at -1. Values
			// outside 1 to 5 leave the icon unchanged.
			try {
				grade = Integer.parseInt(gradeStr);
			} catch (NumberFormatException e) {
				grade = -1;
			}
			switch (grade) {
			case 1:
				gradeIcon.setBackgroundResource(R.drawable.personal_page_grade1_icon_4);
				break;
			case 2:
				gradeIcon.setBackgroundResource(R.drawable.personal_page_grade2_icon_4);
				break;
			case 3:
				gradeIcon.setBackgroundResource(R.drawable.personal_page_grade3_icon_4);
				break;
			case 4:
				gradeIcon.setBackgroundResource(R.drawable.personal_page_grade4_icon_4);
				break;
			case 5:
				gradeIcon.setBackgroundResource(R.drawable.personal_page_grade5_icon_4);
				break;
			default:
				break;
			}
		}

		String shareAddress = (String) dataMap.get("personalAddress");
		if (shareAddress != null) {
			shareBuilder.append(shareAddress);
		}

		//是否关注
		if (isFollowed) {
			addWatchIcon.setVisibility(View.GONE);
			watchText.setText("已关注");
		} else {
			addWatchIcon.setVisibility(View.VISIBLE);
			watchText.setText("关注");
		}

		//是否含有公司店铺
		Boolean hasStore = dataMap.get("hasStore") == null ? false : (Boolean) dataMap.get("hasStore");
		if (hasStore) {
			addWatchStoreText.setVisibility(View.VISIBLE);
			storeLayout.setVisibility(View.VISIBLE);
			//店铺部分显示之后，用于店铺的底部分割线也要显示
			bottomDivider.setVisibility(View.VISIBLE);
		}
	}

	/** 客户呼叫上报任务 */
	public final class CallReportTask extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// Without a linked store there is nothing to report, and the task returns null, which
			// is logged as a failed request.
			if (storeSid == null) {
				return null;
			}
			result = ApiCaller.addCallCount(storeSid);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("PersonalPageActivity", "操作成功！：");
			} else {
				Log.i("PersonalPageActivity", "网络请求操作失败！");
			}
		}
	}

	/** 关注和取消关注 */
	private final class WatchToggleTask extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... params) {
			isWatchRunning = true;

			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			// The same request is sent to follow and to unfollow; the result of a success is taken
			// to be the opposite of the current local state.
			requestParams.add(new BasicNameValuePair("idtype", "member"));
			requestParams.add(new BasicNameValuePair("id", userId));
			return ApiCaller.addWatch(requestParams);
		}

		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			// Cleared before parsing, so a parse error still allows another tap.
			isWatchRunning = false;

			JSONObject jsonObject;
			try {
				if (data != null) {
					jsonObject = new JSONObject(data);
					String status = jsonObject.optString("status");
					String message = jsonObject.optString("error_msg");

					// Only status "200" flips isFollowed and the icon and label together. The
					// server's error_msg is shown as a toast for every parsed reply, including
					// successful ones.
					if (status.equals("200")) {
						//关注和取消关注请求成功后改变图标
						if (isFollowed) {
							addWatchIcon.setVisibility(View.VISIBLE);
							watchText.setText("关注");
							isFollowed = false;
						} else {
							addWatchIcon.setVisibility(View.GONE);
							watchText.setText("已关注");
							isFollowed = true;
						}
					}

					ToastUtil.show(PersonalPageActivity5.this, message);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 个人信息主页面管理三个fragment
	 */
	private final class ProfilePagerAdapter extends FragmentPagerAdapter {
		/**
		 * Handed to the list pages so their scrolling reaches onScrollStateChanged2; it must be
		 * set before getItem runs.
		 */
		OnScrollStateListener scrollListener;
		private android.support.v4.util.SparseArrayCompat<OnScrollStateListener> fragmentCache = new android.support.v4.util.SparseArrayCompat<OnScrollStateListener>();

		public ProfilePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			// Page 0 is the base-info page. It gets the header height as its top margin but no
			// scroll listener. Pages 1 and 2 are lists that get their own position, so
			// onScrollStateChanged2 can ignore them when they are not shown, plus the header
			// height, the user id and the listener. Any other position returns null.
			Fragment fragment = null;
			if (position == 0) {
				fragment = new BaseInfoFragment(PersonalPageActivity5.this, userId);
				((BaseInfoFragment) fragment).topMargin = headerHeight;
			} else if (position == 2) {
				fragment = new CommentListFragment();
				CommentListFragment commentFragment = (CommentListFragment) fragment;
				fragmentCache.put(position, commentFragment);
				commentFragment.position = position;
				commentFragment.headerHeight = headerHeight;
				commentFragment.userId = userId;
				if (scrollListener != null) {
					commentFragment.setScrollListener(scrollListener);
				}
			} else if (position == 1) {
				fragment = new DynamicFragment();
				DynamicFragment dynamicFragment = (DynamicFragment) fragment;
				fragmentCache.put(position, dynamicFragment);
				dynamicFragment.position = position;
				dynamicFragment.headerHeight = headerHeight;
				dynamicFragment.keyword = userId;
				if (scrollListener != null) {
					dynamicFragment.setScrollListener(scrollListener);
				}
			}

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}
}
