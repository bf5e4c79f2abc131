/*
 * Shows one requirement in detail. A list header holds the poster's avatar, text, pictures, liker
 * avatars and counters, and a ListView of comments sits below it. A bottom bar swaps for a comment
 * input with a two-page emoticon pager. Data comes either as a serialized Requirement in the
 * intent, bound at once while its comments load, or as a bare reqId, which LoadDetailTask fetches,
 * binds and then follows with LoadCommentsTask. The AsyncTask inner classes share the activity's
 * fields (requirement, reqId, commentList, commentCount and busy flags), and results reach the
 * caller through broadcasts that carry the list position the page was opened from.
 */
package cn.norvovik.pccn.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.RequirementDetailAdapter;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.modle.RequirementComment;
import cn.norvovik.pccn.modle.UserDetail;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.util.LogUtil;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.view.CircleImageView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.adapter.ExpressionAdapter;
import com.easemob.chatuidemo.adapter.ExpressionPagerAdapter;
import com.easemob.chatuidemo.utils.SmileUtils;
import com.easemob.chatuidemo.widget.ExpandGridView;
import com.easemob.chatuidemo.widget.PasteEditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequirementDetailActivity2 extends PccnBaseActivity implements
		OnClickListener {

	/**
	 * Caps how many liker avatars bindRequirement draws and how many LikeTask adds locally. With 8
	 * likers the header still reads a total of 8, but only 5 avatars are drawn.
	 */
	private int maxZanAvatars = 5;

	PopupWindow popupWindow;

	private LinearLayout titleLayout;
	private ImageButton moreButton;

	/**
	 * Starts as the "reqId" extra and is overwritten by requirement.reqId whenever a Requirement
	 * is passed or loaded. A top-level comment and DeleteTask both use it as their target.
	 */
	String reqId;
	private boolean followed;
	private int screenWidth;
	private int avatarSize;

	/**
	 * LoadCommentsTask clears and refills this same list object instead of replacing it, then
	 * notifies the adapter that received it at construction.
	 */
	ArrayList<RequirementComment> commentList;
	Requirement requirement;
	/**
	 * The row index of this item in the calling list, or -1 when none was passed. It chooses the
	 * adapter constructor and travels in every broadcast so the caller can update that row.
	 */
	int position = -1;

	private LikeTask likeTask;

	private int imageCount;

	/**
	 * Set by ZanClickListener before LikeTask starts and cleared in LikeTask.onPostExecute, so
	 * taps while a like request runs are dropped.
	 */
	private boolean zanInProgress;

	LinearLayout moreLayout;

	private InputMethodManager manager;

	private Dialog progressDialog;

	/**
	 * Set in SendCommentTask.onPreExecute and cleared wherever progressDialog is dismissed.
	 */
	private boolean progressShowing = false;

	/**
	 * Stays null when the requirement has no pictures, and the share action passes it on as the
	 * share image either way.
	 */
	private String firstImageUrl;

	private int location;

	TextView watchView;
	private RelativeLayout loadingLayout;

	LinearLayout bottomLayout;
	LinearLayout bottomInputLayout;

	/**
	 * True from LoadCommentsTask.onPreExecute until its onPostExecute. The loading overlay is only
	 * shown by a load that starts while this is false.
	 */
	private boolean commentLoading = false;

	/**
	 * While false, a successful comment also sends the ordered comment-update broadcast.
	 */
	private boolean suppressBroadcast = false;

	TextView zanCountView;
	TextView contentView;
	TextView viewCountView;
	ImageView heartView;
	TextView commentNumView;
	TextView zanNumView;
	TextView timeView;
	TextView companyNameView;
	TextView sellerTypeView;
	TextView productView;
	TextView usernameView;
	LinearLayout zanAvatarContainer;
	LinearLayout imagesContainer;
	LinearLayout zanLayout;
	private TextView zanTextView;
	private TextView zanButton;
	private Drawable heartRedDrawable;
	private Drawable heartGrayDrawable;

	private TextView commentHeaderText;
	private ViewPager emoticonPager;

	private List<String> emoticonNames;

	private RequirementDetailAdapter adapter;

	private View headerView;

	private Context context;

	PasteEditText inputEditText;

	ImageView emoticonsNormal;

	ImageView emoticonsChecked;

	Button sendButton;

	LinearLayout faceContainer;

	private WindowManager windowManager;

	FollowTask followTask;
	/**
	 * Guards the watch button so only one FollowTask runs at a time; FollowTask.onPostExecute
	 * clears it.
	 */
	boolean followLoading;
	private ImageLoader imageLoader;
	String currentUid;
	CircleImageView avatarView;
	private RelativeLayout notifyLayout;
	ListView listView;
	/**
	 * These four reply fields are filled by the comment button (type "0", target reqId) or by
	 * tapping a comment row (type "1", target that comment). The send button hands them to
	 * SendCommentTask. They stay null until one of those taps happens.
	 */
	String replyTargetId;
	String replyType;
	String replyNick;
	String replyDid;
	private TextView commentButton;
	/**
	 * Reset from commentNum on each load.
	 */
	private int commentCount = 0;
	/**
	 * Read once in onCreate. The watch and like taps use this snapshot, while send, comment and
	 * chat ask PccnApp each time.
	 */
	boolean loggedIn;
	String userId;

	/**
	 * Views are looked up before the extras are read because the tasks started here call their
	 * onPreExecute synchronously and touch loadingLayout. Their onPostExecute runs on the main
	 * thread only after onCreate returns, so commentList and the adapter created further down
	 * already exist by then. bindRequirement at the end needs every header view found first.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requirement_detail_layout2);
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.applyStatusBarTint();
		loggedIn = PccnApp.getInstance().isLoggedIn();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Fits ten avatars across the screen minus an 8dp margin on each side. For example, 1080px
		// wide at density 3 gives (1080 - 2*24) / 10 = 103px.
		avatarSize = (screenWidth - DensityUtil2.dip2px(this, 8) * 2) / 10;
		LogUtil.log("zanUserImgWidth = " + avatarSize);
		heartRedDrawable = getResources().getDrawable(
				R.drawable.heart_small_red);
		heartRedDrawable.setBounds(0, 0,
				heartRedDrawable.getIntrinsicWidth(),
				heartRedDrawable.getIntrinsicHeight());
		heartGrayDrawable = getResources().getDrawable(
				R.drawable.heart_small_gray);
		heartGrayDrawable.setBounds(0, 0,
				heartGrayDrawable.getIntrinsicWidth(),
				heartGrayDrawable.getIntrinsicHeight());
		currentUid = PccnApp.getInstance().appPrefs.userId;
		manager = ((InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		progressDialog = new ProgressDialog(this);
		userId = getIntent().getStringExtra("userId");
		bottomLayout = (LinearLayout) findViewById(R.id.detail_ll_bottom);
		bottomInputLayout = (LinearLayout) findViewById(R.id.rl_bottom);
		emoticonPager = (ViewPager) findViewById(R.id.vPager);
		moreLayout = (LinearLayout) findViewById(R.id.more);
		faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		emoticonsNormal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		emoticonsChecked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		inputEditText = (PasteEditText) findViewById(R.id.et_sendmessage);
		sendButton = (Button) findViewById(R.id.btn_send);
		// Holds 35 names. Page 1 takes the first 20 and page 2 takes the other 15, and
		// createEmoticonPage adds a delete key to each page.
		emoticonNames = buildEmoticonNames();
		List<View> views = new ArrayList<>();
		View page1 = createEmoticonPage(1);
		View page2 = createEmoticonPage(2);
		views.add(page1);
		views.add(page2);
		emoticonPager.setAdapter(new ExpressionPagerAdapter(views));
		emoticonsNormal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				moreLayout.setVisibility(View.VISIBLE);
				emoticonsNormal.setVisibility(View.GONE);
				emoticonsChecked.setVisibility(View.VISIBLE);
				faceContainer.setVisibility(View.VISIBLE);
				hideKeyboard();
			}
		});
		emoticonsChecked.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				emoticonsNormal.setVisibility(View.VISIBLE);
				emoticonsChecked.setVisibility(View.GONE);
				faceContainer.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
			}
		});
		// The send button shows only while the input has text. In both branches the normal
		// emoticon icon is hidden while the checked icon is visible and shown otherwise.
		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					if (emoticonsChecked.getVisibility() == View.VISIBLE) {
						emoticonsNormal.setVisibility(View.GONE);
					} else {
						emoticonsNormal.setVisibility(View.VISIBLE);
					}
					sendButton.setVisibility(View.VISIBLE);
				} else {
					if (emoticonsChecked.getVisibility() == View.VISIBLE) {
						emoticonsNormal.setVisibility(View.GONE);
					} else {
						emoticonsNormal.setVisibility(View.VISIBLE);
					}
					sendButton.setVisibility(View.GONE);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Checks the network, then login, then sends the text with whatever reply fields the last
		// comment-button or row tap set.
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PccnApp.getInstance().isNetworkConnected()) {
					Toast.makeText(RequirementDetailActivity2.this, "没有网络链接",
							Toast.LENGTH_SHORT).show();
				} else if (!PccnApp.getInstance().isLoggedIn()) {
					Intent intent = new Intent(RequirementDetailActivity2.this,
							LoginNewActivity.class);
					startActivity(intent);
				} else {
					String replyContent = inputEditText.getText().toString();
					new SendCommentTask(replyDid, replyTargetId,
							PccnApp.getInstance().appPrefs.userId,
							replyContent, replyType).execute();
				}

			}
		});
		listView = (ListView) findViewById(R.id.lv_requirement_detail);
		titleLayout = (LinearLayout) findViewById(R.id.req_detail_title);
		moreButton = (ImageButton) findViewById(R.id.more_operarion_btn);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.requirement_detail_headview, null);
		avatarView = (CircleImageView) ViewFinder.findViewCached(headerView,
				R.id.dynamic_item_avatar);
		usernameView = (TextView) ViewFinder.findViewCached(headerView,
				R.id.dynamic_item_username);
		productView = (TextView) ViewFinder.findViewCached(headerView,
				R.id.dynamic_item_product);
		sellerTypeView = (TextView) ViewFinder.findViewCached(headerView,
				R.id.dynamic_item_sellertype);
		companyNameView = (TextView) ViewFinder.findViewCached(headerView,
				R.id.dynamic_item_companyname);
		timeView = (TextView) ViewFinder.findViewCached(headerView,
				R.id.dynamic_item_time);
		watchView = (TextView) ViewFinder.findViewCached(headerView,
				R.id.dynamic_item_watch);
		watchView.setVisibility(View.VISIBLE);
		zanLayout = (LinearLayout) ViewFinder.findViewCached(headerView,
				R.id.ll_img_zancount);
		imagesContainer = (LinearLayout) ViewFinder.findViewCached(headerView,
				R.id.ll_img_container);
		zanNumView = (TextView) ViewFinder.findViewCached(headerView,
				R.id.dynamic_item_zannum);
		zanCountView = (TextView) ViewFinder.findViewCached(headerView,
				R.id.tv_zancount);
		commentNumView = (TextView) ViewFinder.findViewCached(headerView,
				R.id.dynamic_item_commentnum);
		heartView = (ImageView) ViewFinder.findViewCached(headerView,
				R.id.dynamic_item_clickheart);
		viewCountView = (TextView) ViewFinder.findViewCached(headerView,
				R.id.dynamic_item_liulannum);
		contentView = (TextView) ViewFinder.findViewCached(headerView,
				R.id.dynamic_item_content);
		zanAvatarContainer = (LinearLayout) ViewFinder.findViewCached(
				headerView, R.id.dynamic_item_imgcontainer);
		commentHeaderText = (TextView) ViewFinder.findViewCached(headerView,
				R.id.detail_headview_comment);
		notifyLayout = (RelativeLayout) ViewFinder.findViewCached(headerView,
				R.id.requirement_detail_headview_notify);
		// Adding the header before setAdapter keeps it valid on older platforms, which reject
		// headers added afterwards. The header takes list position 0, so comment rows are offset
		// by one.
		listView.addHeaderView(headerView);
		commentButton = (TextView) findViewById(R.id.bt_comment);
		zanTextView = (TextView) findViewById(R.id.tv_click_zan);
		zanButton = (TextView) findViewById(R.id.bt_zan);
		context = this;
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_process_bar);
		// A "requirement" extra takes precedence over "reqId". Without it, an empty Requirement
		// with reqId "-1" is created, which makes the check at the end of onCreate skip binding,
		// and LoadDetailTask fetches by the reqId extra. With no extras at all, requirement stays
		// null and no task runs.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("reqId")) {
				reqId = extras.getString("reqId");
				Log.e("RequirementDetailActivity2", "reqId = " + reqId);
			}
			if (extras.containsKey("requirement")) {
				requirement = ((Requirement) extras
						.getSerializable("requirement"));
				Log.e("RequirementDetailActivity2", "requirement = "
						+ requirement.toString());
				reqId = requirement.reqId;
				// commentNum must be a decimal integer string here, or parseInt throws and
				// onCreate fails.
				commentCount = Integer.parseInt(requirement.commentNum);
				if (requirement != null) {
					new LoadCommentsTask(requirement.reqId).execute();
				}
			} else {
				requirement = new Requirement();
				requirement.reqId = "-1";
				new LoadDetailTask().execute();
			}
			if (extras.containsKey("position")) {
				position = extras.getInt("position", -1);
			}
		}
		location = getIntent().getIntExtra("location", 0);
		commentList = new ArrayList<RequirementComment>();
		windowManager = getWindowManager();
		// A non-negative position selects the adapter constructor that takes the extra byte
		// argument.
		if (position >= 0) {
			adapter = new RequirementDetailAdapter(context, requirement,
					commentList, (byte) 0);
		} else {
			adapter = new RequirementDetailAdapter(context, requirement,
					commentList);
		}
		imageLoader = ImageLoader.getInstance(context);
		listView.setAdapter(adapter);
		listView.setFocusable(false);
		listView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
		// Scrolls to the "location" extra, which defaults to the first row, 0.
		listView.setSelection(location);
		adapter.notifyDataSetInvalidated();
		watchView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loggedIn) {
					if (!followLoading && requirement != null) {
						followTask = new FollowTask();
						followLoading = true;
						followTask.execute();
					}
				} else {
					Intent intent = new Intent(RequirementDetailActivity2.this,
							LoginNewActivity.class);
					startActivity(intent);
				}

			}
		});
		// Any scroll-state change collapses the comment input and the emoticon panel and hides the
		// keyboard, restoring the normal bottom bar.
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (bottomInputLayout.getVisibility() == View.VISIBLE) {
					bottomInputLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				if (moreLayout.getVisibility() == View.VISIBLE) {
					moreLayout.setVisibility(View.GONE);
					emoticonsChecked.setVisibility(View.GONE);
					emoticonsNormal.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// Not logged in leads to the login screen. Otherwise this sets up a top-level comment on
		// the requirement itself (type "0") and scrolls to position, which can be -1 when none was
		// passed.
		commentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PccnApp.getInstance().isLoggedIn()) {
					Intent intent = new Intent(RequirementDetailActivity2.this,
							LoginNewActivity.class);
					startActivity(intent);
				} else {
					showCommentInput();
					StringBuilder hint = new StringBuilder();
					hint.append("评论");
					replyDid = reqId;
					replyTargetId = reqId;
					replyType = "0";
					inputEditText.setHint(hint.toString());
					listView.setSelection(position);
				}
			}
		});
		// The listener captures reqId as it is now. A later change to reqId made by LoadDetailTask
		// does not reach it.
		zanTextView.setOnClickListener(new ZanClickListener(position,
				reqId));
		zanButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// userId comes from the intent extra, not from the requirement, and currentUid was
				// read in onCreate. Chatting is refused only when the two are equal.
				if (PccnApp.getInstance().isLoggedIn()
						&& !currentUid.equals(userId)) {
					Intent intent = new Intent(RequirementDetailActivity2.this,
							ChatActivity.class);
					intent.putExtra("userId", userId);
					intent.putExtra("nick", usernameView.getText().toString());
					startActivity(intent);
				} else if (PccnApp.getInstance().isLoggedIn()
						&& currentUid.equals(userId)) {
					ToastUtil.show(RequirementDetailActivity2.this, "不能和自己聊天");
				} else {
					Intent intent = new Intent(RequirementDetailActivity2.this,
							LoginNewActivity.class);
					startActivity(intent);
				}
			}
		});
		moreButton.setOnClickListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header view, which is not a comment.
				if (position == 0) {
					return;
				}
				// 设置评论" 回复的人"
				showCommentInput();
				StringBuilder sb = new StringBuilder();
				// Row position p maps to commentList.get(p - 1): with 3 comments, tapping position
				// 2 answers the second comment. A comment with an empty userName is answered
				// through its commId and commName, and any other through replyId and userName.
				// Positions outside the comment rows leave the reply fields unchanged and set an
				// empty hint.
				if (position != 0 && position != commentList.size() + 1) {
					RequirementComment comment = commentList.get(position - 1);
					if (TextUtils.isEmpty(comment.userName)) {
						replyDid = reqId;
						replyTargetId = comment.commId;
						replyType = "1";
						replyNick = comment.commName;
						sb.append("回复").append(replyNick);
					} else {
						replyDid = reqId;
						replyTargetId = comment.replyId;
						replyType = "1";
						replyNick = comment.userName;
						sb.append("回复").append(replyNick);
					}
				}
				inputEditText.setHint(sb.toString());
				if (moreLayout.getVisibility() == View.VISIBLE) {
					moreLayout.setVisibility(View.GONE);
					emoticonsChecked.setVisibility(View.GONE);
					emoticonsNormal.setVisibility(View.VISIBLE);
				}
			}
		});
		// Skips binding when no Requirement exists yet or only the "-1" one was created.
		// LoadDetailTask binds later in that case.
		if (requirement == null || requirement.reqId.equals("-1")) {
		} else {
			bindRequirement(requirement);
		}
	}

	/**
	 * Fills the header from a Requirement. realname is preferred over userName, phone goes to the
	 * seller-type line and region to the company line, which links to the store page using
	 * categoryPath. email is shown as the like count and address "1" marks the current user as
	 * having liked it. replies is the liker list. The avatar row is cleared before it is redrawn,
	 * but pictures are appended to imagesContainer on each call. zanLayout is only hidden here;
	 * LikeTask is what makes it visible again.
	 */
	private void bindRequirement(Requirement loaded) {
		imageLoader.displayImage(loaded.userIcon, avatarView);
		avatarView.setOnClickListener(new PersonClickListener(
				loaded.sponsorId));
		usernameView.setText(loaded.realname == null ? loaded.userName
				: loaded.realname);
		productView.setText(loaded.catName + loaded.brandName);
		sellerTypeView.setText(loaded.phone);
		if (loaded.region == null
				|| "".equals(loaded.region.trim())) {
			companyNameView.setVisibility(View.GONE);
		} else {
			companyNameView.setVisibility(View.VISIBLE);
			companyNameView.setText(loaded.region);
			companyNameView.setOnClickListener(new StoreClickListener(
					loaded.categoryPath, loaded.region));
		}
		timeView.setText(loaded.getTimeAgo());
		zanNumView.setText(loaded.email);
		String address = loaded.address;
		if (address != null && address.equals("1")) {
			zanNumView.setTextColor(getResources().getColor(
					R.color.new_toolbar_bg));
			heartView.setImageResource(R.drawable.heart_big_red);
			zanTextView.setText("已点赞");
		} else {
			zanNumView.setTextColor(getResources().getColor(R.color.no_zan));
			heartView.setImageResource(R.drawable.heart_big_gray);
			zanTextView.setText("点赞");
		}
		commentNumView.setText(loaded.commentNum);
		viewCountView.setText(loaded.pageViewNum);
		commentHeaderText.setText("评论( " + loaded.commentNum + " )");
		contentView.setText("" + loaded.description);
		zanAvatarContainer.removeAllViews();
		List<UserDetail> zanUserList = loaded.replies;
		if (zanUserList != null && zanUserList.size() > 0) {
			zanCountView.setText("共" + zanUserList.size() + "个赞");
			int count;
			// With 8 likers the count is capped at 5, so avatars for entries 0 through 4 are
			// added.
			if (zanUserList.size() > maxZanAvatars) {
				count = maxZanAvatars;
				zanUserList.size();
			} else {
				count = zanUserList.size();
			}
			for (int i = 0; i < count; i++) {
				addZanAvatar(zanUserList.get(i), zanAvatarContainer,
						requirement.reqId);
			}
		} else {
			zanLayout.setVisibility(View.GONE);
		}
		// The list from getPicUrlList is used without a null check.
		ArrayList<String> imageUrls = loaded.getPicUrlList();
		// firstImageUrl is kept for the share image.
		imageCount = imageUrls.size();
		if (imageCount > 0) {
			firstImageUrl = imageUrls.get(0);
			showImages(imageUrls);
		}
	}

	/**
	 * Tagging the avatar with the user's uid lets LikeTask find and remove the current user's
	 * avatar on unlike. A tap opens the full liker list, using the current count text as its
	 * title.
	 */
	private void addZanAvatar(UserDetail userDetail, LinearLayout container,
			final String did) {
		CircleImageView view = new CircleImageView(this);
		LayoutParams params = new LayoutParams(avatarSize, avatarSize);
		view.setLayoutParams(params);
		imageLoader.displayImage(userDetail.avatarUrl, view);
		view.setTag(userDetail.uid);
		container.addView(view);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RequirementDetailActivity2.this,
						ZanUserListActivity.class);
				intent.putExtra("did", did);
				intent.putExtra("title", zanCountView.getText().toString());
				startActivity(intent);
			}
		});
	}

	/**
	 * Turns off sampling and memory caching on the shared ImageLoader and requests screen-width
	 * decodes for these full-width square pictures, each 10dp apart. onDestroy turns the two flags
	 * back on.
	 */
	private void showImages(List<String> list) {
		imageLoader.sampleEnabled = false;
		imageLoader.memoryCacheEnabled = false;
		imageLoader.setRequiredSize(screenWidth);
		int margin = DensityUtil2.dip2px(this, 10);
		for (String imageUrl : list) {
			ImageView view = new ImageView(context);
			LayoutParams params = new LayoutParams(screenWidth, screenWidth);
			params.bottomMargin = margin;
			view.setLayoutParams(params);
			imageLoader.displayImage(imageUrl, view);
			view.setTag(imageUrl);
			imagesContainer.addView(view);
		}
	}

	/**
	 * 初始化表情grid
	 */
	private View createEmoticonPage(int position) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gridview = (ExpandGridView) view
				.findViewById(R.id.gridview);
		List<String> list = new ArrayList<>();
		if (position == 1) {
			list.addAll(emoticonNames.subList(0, 20));
		} else if (position == 2) {
			list.addAll(emoticonNames.subList(20, emoticonNames.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);
		gridview.setAdapter(expressionAdapter);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class clz = Class
								.forName("com.easemob.chatuidemo.utils.SmileUtils");
						Field field = clz.getField(filename);
						inputEditText.append(SmileUtils.getSmiledText(
								RequirementDetailActivity2.this,
								(String) field.get(null)));
					} else {
						// Delete removes a whole emoticon when the text from the last "[" before
						// the cursor up to the cursor is a known smiley key, and otherwise one
						// character. With the cursor at 6 and "[" at 2, a key match deletes
						// characters 2 to 5, and no match deletes only character 5.
						if (!TextUtils.isEmpty(inputEditText.getText())) {
							int selectionStart = inputEditText
									.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = inputEditText.getText()
										.toString()
										.substring(0, selectionStart);
								int lastIndexOf = body.lastIndexOf("[");// 获取最后一个表情的位置
								if (lastIndexOf != -1) {
									CharSequence substring = body.substring(
											lastIndexOf, selectionStart);
									if (SmileUtils.containsKey(substring
											.toString())) {
										inputEditText
												.getEditableText()
												.delete(lastIndexOf,
														selectionStart);
									} else {
										inputEditText
												.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
									}
								} else {
									inputEditText
											.getEditableText()
											.delete(selectionStart - 1,
													selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
				}

			}
		});
		return view;
	}

	/**
	 * Hides the keyboard only when the window is not already in the hidden soft-input state and
	 * some view has focus, because the focused view supplies the window token.
	 */
	final void hideKeyboard() {
		if ((getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
				&& (getCurrentFocus() != null))
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The order matters because createEmoticonPage splits this list at index 20.
	 */
	private static List<String> buildEmoticonNames() {
		List<String> array = new ArrayList<String>();
		for (int i = 1; i <= 35; ++i) {
			array.add("ee_" + i);

		}
		return array;
	}

	/**
	 * 显示软键盘
	 * **/
	public final void showCommentInput() {
		bottomLayout.setVisibility(View.GONE);
		bottomInputLayout.setVisibility(View.VISIBLE);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		inputEditText.setFocusable(true);
		inputEditText.setFocusableInTouchMode(true);
		inputEditText.requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the ImageLoader flags that showImages turned off, since the loader is a shared
		// instance.
		if (imageLoader != null) {
			imageLoader.sampleEnabled = true;
			imageLoader.memoryCacheEnabled = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Collapses the emoticon panel and restores the normal icon if the panel is open, and does
	 * nothing otherwise.
	 */
	public void editClick(View v) {
		if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
			emoticonsNormal.setVisibility(View.VISIBLE);
			emoticonsChecked.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
			emoticonsChecked.setVisibility(View.GONE);
			emoticonsNormal.setVisibility(View.VISIBLE);
		} else {
			LogUtil.log("界面关闭 发送广播");
			hideKeyboard();
			Intent intent = new Intent();
			intent.setAction("action_detail_change");
			intent.putExtra("position", position);
			intent.putExtra("item", requirement);
			sendBroadcast(intent);
			super.onBackPressed();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Routes to onBackPressed so the same panel-closing and broadcast rules apply.
	 */
	public void onback(View v) {
		onBackPressed();
	}

	/**
	 * Fetches the comment list for one reqId, passing empty strings for the other two arguments,
	 * and replaces commentList with the result.
	 */
	final class LoadCommentsTask extends AsyncTask<String, String, String> {
		private String reqId = "";

		public LoadCommentsTask(String reqId) {
			this.reqId = reqId;
		}

		@Override
		protected String doInBackground(String... arg0) {
			return ApiCaller.getDemandComments(this.reqId, "", "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			commentLoading = false;
			loadingLayout.setVisibility(View.GONE);
			if (result != null) {
				JSONObject data;
				try {
					data = new JSONObject(result);
					String status = data.optString("status");
					// Only status "200" updates anything. A missing "comment" object throws inside
					// the try and is caught, leaving the list unchanged.
					if (status.equals("200")) {
						JSONObject jsonComment = data.optJSONObject("comment");
						String followFlag = jsonComment
								.optString("follow_flag");
						if (followFlag.equals("1")) {
							watchView
									.setBackgroundResource(R.drawable.dynamic_item_watched);
						} else {
							watchView
									.setBackgroundResource(R.drawable.dynamic_item_watch);
						}
						String comments = data.optString("list");
						List<RequirementComment> list = JsonParser
								.parseReplies(comments);
						commentList.clear();
						commentList.addAll(list);
						adapter.notifyDataSetInvalidated();
						// An empty list leaves the notify area and the comment number as they
						// were. A non-empty one hides the notify area and shows the list's size.
						if (commentList.size() == 0) {
						} else {
							notifyLayout.setVisibility(View.GONE);
							commentNumView.setText(commentList.size() + "");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This branch only runs if the progress dialog is still up when the comments
				// arrive.
				if (progressShowing) {
					progressDialog.dismiss();
					progressShowing = false;
					Toast.makeText(context, "获取评论成功", Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the overlay only when no load is already marked as running, so overlapping
			// loads do not show it twice.
			if (!commentLoading) {
				loadingLayout.setVisibility(View.VISIBLE);
			}
			commentLoading = true;
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.more_operarion_btn:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				View contentView = getLayoutInflater().inflate(
						R.layout.req_detail_popview, null, false);
				popupWindow = new PopupWindow(contentView, 300,
						LayoutParams.WRAP_CONTENT);
				// A non-null background drawable is set so that touches outside the popup can
				// dismiss it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable(
						getResources(), (Bitmap) null));
				popupWindow.setOutsideTouchable(true);
				contentView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							popupWindow = null;
						}
						// Returning false leaves the touch unconsumed after the popup is dismissed
						// and cleared.
						return false;
					}
				});
				TextView delete = (TextView) contentView
						.findViewById(R.id.tv_pop_delete);
				TextView share = (TextView) contentView
						.findViewById(R.id.tv_pop_share);
				TextView ignore = (TextView) contentView
						.findViewById(R.id.tv_pop_ignore);
				TextView report = (TextView) contentView
						.findViewById(R.id.tv_pop_report);
				share.setOnClickListener(this);
				delete.setOnClickListener(this);
				ignore.setOnClickListener(this);
				report.setOnClickListener(this);
				WindowManager windowManager = getWindowManager();
				Display defaultDisplay = windowManager.getDefaultDisplay();
				int width = defaultDisplay.getWidth();
				int offsetX = width - popupWindow.getWidth() - 20;
				int offsetY = -DensityUtil2.dip2px(this, 20);
				popupWindow.showAsDropDown(titleLayout, offsetX, offsetY);
			}
			break;
		case R.id.tv_pop_share:
			if (requirement != null) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// The share fields are built once, from the poster's name, the description, a link
				// made of sponsorId and reqId, and the first picture. Later taps reuse
				// shareDialog.
				if (shareDialog == null) {
					String shareTitle = requirement.realname == null ? requirement.userName
							: requirement.realname;
					String shareTitleUrl = "http://m.demand.example/#/person_reply?uid="
							+ requirement.sponsorId
							+ "!!did="
							+ requirement.reqId;
					String shareText = requirement.description;
					String shareWechatUrl = "http://m.demand.example/#/person_reply?uid="
							+ requirement.sponsorId
							+ "!!did="
							+ requirement.reqId;
					String shareImageUrl = firstImageUrl;
					String shareTextMsg = shareText + shareTitleUrl;
					setShareTitle(shareTitle);
					setShareTitleUrl(shareTitleUrl);
					setShareText(shareText);
					setShareWechatUrl(shareWechatUrl);
					setShareImageUrl(shareImageUrl);
					setShareTextMsg(shareTextMsg);
					createShareDialog();
				} else {
					shareDialog.show();
				}
			}
			break;
		case R.id.tv_pop_delete:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (!PccnApp.getInstance().isNetworkConnected()) {
				Toast.makeText(context, "网络无链接", Toast.LENGTH_SHORT).show();
			} else {
				// Deletes by the activity's current reqId, and only after the network check
				// passes.
				DeleteTask deleteTask = new DeleteTask(reqId);
				deleteTask.execute();
			}
			break;
		case R.id.tv_pop_ignore:
			Toast.makeText(context, "功能正在开发...", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_pop_report:
			Toast.makeText(context, "功能正在开发...", Toast.LENGTH_SHORT).show();
			break;
		default:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		}
	}

	/**
	 * Copies the reply fields when it is created, so a later row tap that changes the activity's
	 * fields cannot alter a request already sent.
	 */
	final class SendCommentTask extends AsyncTask<String, String, String> {
		private String replyDid;
		private String replyTargetId;
		private String userId;
		private String content;
		private String replyType;

		public SendCommentTask(String replyDid, String replyTargetId,
				String userId, String content, String replyType) {
			this.replyDid = replyDid;
			this.replyTargetId = replyTargetId;
			this.userId = userId;
			this.content = content;
			this.replyType = replyType;
		}

		@Override
		protected String doInBackground(String... arg0) {
			return ApiCaller.addDemandComment(replyDid, replyTargetId, userId,
					content, replyType);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressShowing && progressDialog != null) {
				progressDialog.dismiss();
				progressShowing = false;
			}
			// Only a result equal to "ok" counts as success. Anything else, including null, shows
			// the failure toast and leaves every count unchanged.
			if (!"ok".equals(result)) {
				Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// The count goes up once the server accepts the comment. The list is then reloaded
			// from the server, and the header, the requirement and the adapter floor take the new
			// count.
			commentCount++;
			requirement.commentNum = String.valueOf(commentCount);
			adapter.setFloor(commentCount);
			new LoadCommentsTask(reqId).execute();
			Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
			if (!suppressBroadcast) {
				Intent intent = new Intent(
						"com.norvovik.pccn.activity.requirementDetailActivity");
				intent.putExtra("updateType", "comm");
				intent.putExtra("comm", "1");
				intent.putExtra("position", position);
				intent.putExtra("commentNum", commentCount);
				// An ordered broadcast carries the new count and the original position so the list
				// that opened this page can update its row.
				sendOrderedBroadcast(intent, null);
			}
			inputEditText.setText("");
			commentHeaderText.setText("评论( " + commentCount + " )");
			if (bottomInputLayout.getVisibility() == View.VISIBLE) {
				bottomInputLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
			}
			if (moreLayout.getVisibility() == View.VISIBLE) {
				moreLayout.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// progressShowing is set even if show throws, so the later dismiss logic still runs.
			try {
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			progressShowing = true;
		}
	}

	/**
	 * Loads the full requirement when only a reqId was passed, reading the reqId field at run
	 * time.
	 */
	private final class LoadDetailTask extends
			AsyncTask<String, String, Requirement> {

		@Override
		protected Requirement doInBackground(String... arg0) {
			Log.e("RequirementDetailActivity2", "doInBackground reqId ="
					+ reqId);
			return ApiCaller.getDemandDetail(reqId, "", "", "", "", "", "");
		}

		@Override
		protected void onPostExecute(Requirement result) {
			super.onPostExecute(result);
			// A null result only hides the overlay. On success this replaces requirement and
			// reqId, resets commentCount, binds the header and chains LoadCommentsTask, whose
			// onPostExecute hides the overlay.
			if (result != null) {
				requirement = result;
				reqId = requirement.reqId;
				// Same rule as in onCreate: commentNum must parse as an integer. commentCount is
				// reset from the freshly loaded requirement.
				commentCount = Integer.parseInt(requirement.commentNum);
				if (requirement != null) {
					bindRequirement(requirement);
				}
				new LoadCommentsTask(requirement.reqId).execute();
			} else {
				loadingLayout.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Sends a watch request for the poster (idtype "member", id sponsorId).
	 */
	private final class FollowTask extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... arg0) {
			followLoading = true;
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("idtype", "member"));
			params.add(new BasicNameValuePair("id", requirement.sponsorId));
			return ApiCaller.addWatch(params);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			followLoading = false;
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					String statusStr = json.optString("status");
					String msg = json.optString("error_msg");
					// On status "200" the background follows the server's message text rather than
					// the followed flag, which simply flips on each success.
					if (statusStr.equals("200")) {
						followed = !followed;
						if (msg.equals("您已成功关注TA")) {
							watchView
									.setBackgroundResource(R.drawable.dynamic_item_watched);
						} else {
							watchView
									.setBackgroundResource(R.drawable.dynamic_item_watch);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends did and the current uid to a single endpoint. The server's message then tells whether
	 * the tap liked or unliked the requirement.
	 */
	private final class LikeTask extends AsyncTask<String, Object, String> {

		private int position;
		private String did;

		private LikeTask(int position, String did) {
			this.position = position;
			this.did = did;
		}

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("did", did));
			params.add(new BasicNameValuePair("uid", currentUid));
			return ApiCaller.getDynamicData(params);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			zanInProgress = false;
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					String status = json.optString("status");
					String msg = json.optString("error_msg");
					JSONObject data = json.optJSONObject("data");
					String nums = data == null ? null : data.optString("nums");
					// A missing "data" object means nothing changes. Otherwise nums, for example
					// "3", is written to requirement.email and to both count views.
					if (status.equals("200") && data != null) {
						requirement.email = nums;
						zanNumView.setText(nums);
						zanCountView.setText("共" + nums + "个赞");
						if (msg.equals("点赞成功")) {
							requirement.address = "1";
							zanTextView.setText("已点赞");
							// After a like, the current user's avatar is added to replies and the
							// row only while fewer than maxZanAvatars entries exist, so with 5 or
							// more only the counts change.
							if (requirement.replies == null
									|| requirement.replies.size() < maxZanAvatars) {
								zanLayout.setVisibility(View.VISIBLE);
								List<UserDetail> zanUserList = requirement.replies;
								if (zanUserList == null) {
									zanUserList = new ArrayList<UserDetail>();
									UserDetail userDetail = new UserDetail();
									userDetail.uid = currentUid;
									userDetail.avatarUrl = PccnApp.getInstance().appPrefs.icon;
									zanUserList.add(userDetail);
									requirement.replies = zanUserList;
									addZanAvatar(userDetail, zanAvatarContainer,
											requirement.reqId);
								} else if (zanUserList != null
										&& zanUserList.size() < maxZanAvatars) {
									UserDetail userDetail = new UserDetail();
									userDetail.uid = currentUid;
									userDetail.avatarUrl = PccnApp.getInstance().appPrefs.icon;
									zanUserList.add(userDetail);
									addZanAvatar(userDetail, zanAvatarContainer,
											requirement.reqId);
								}
							}
						} else {
							// An unlike removes the first replies entry with the current uid and
							// the avatar view tagged with that uid, then hides the row if no
							// avatars remain.
							requirement.address = "0";
							List<UserDetail> list = requirement.replies;
							if (list != null) {
								for (int i = 0; i < list.size(); i++) {
									UserDetail userDetail = list.get(i);
									if (userDetail.uid.equals(currentUid)) {
										list.remove(i);
										for (int j = 0; j < zanAvatarContainer
												.getChildCount(); j++) {
											View view = zanAvatarContainer
													.getChildAt(j);
											if (view.getTag().equals(
													userDetail.uid)) {
												zanAvatarContainer
														.removeView(view);
												break;
											}
										}
										break;
									}
								}
								if (zanAvatarContainer.getChildCount() == 0) {
									zanLayout.setVisibility(View.GONE);
								}
							}
							zanTextView.setText("点赞");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the delete for a given reqId on behalf of the logged-in user.
	 */
	private final class DeleteTask extends AsyncTask<String, String, String> {

		private String reqId;

		public DeleteTask(String reqId) {
			this.reqId = reqId;
		}

		@Override
		protected String doInBackground(String... arg0) {
			return ApiCaller.deleteDemand(reqId,
					PccnApp.getInstance().appPrefs.userId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result is handled as success: it broadcasts the position on the ".del"
			// action, returns RESULT_OK and closes the page. Any non-null string shows the failure
			// toast.
			if (result == null) {
				Intent intent = new Intent(
						"com.norvovik.pccn.activity.requirementDetailActivity.del");
				intent.putExtra("position", position);
				sendOrderedBroadcast(intent, null);
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens the personal page for the uid given at construction, which bindRequirement supplies as
	 * sponsorId.
	 */
	private class PersonClickListener implements OnClickListener {

		private String personUid;

		PersonClickListener(String personUid) {
			this.personUid = personUid;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(RequirementDetailActivity2.this,
					PersonalPageActivity5.class);
			intent.putExtra("uid", personUid);
			startActivity(intent);
		}
	}

	/**
	 * Opens the store page, with the requirement's categoryPath passed as "sid" and its region as
	 * the company name.
	 */
	private class StoreClickListener implements OnClickListener {

		private String storeId;
		private String companyName;

		StoreClickListener(String storeId, String companyName) {
			this.storeId = storeId;
			this.companyName = companyName;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(RequirementDetailActivity2.this,
					StoreDetailActivity5.class);
			intent.putExtra("sid", storeId);
			intent.putExtra("companyName", companyName);
			startActivity(intent);
		}
	}

	/**
	 * Starts LikeTask only when the loggedIn snapshot is true and no like request is running.
	 * Otherwise, if not logged in, it opens the login screen.
	 */
	private class ZanClickListener implements OnClickListener {

		private String did;
		private int position;

		ZanClickListener(int position, String did) {
			this.did = did;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (loggedIn) {
				if (!zanInProgress) {
					zanInProgress = true;
					likeTask = new LikeTask(position, did);
					likeTask.execute();
				}
			} else {
				startActivity(new Intent(RequirementDetailActivity2.this,
						LoginNewActivity.class));
			}
		}
	}
}
