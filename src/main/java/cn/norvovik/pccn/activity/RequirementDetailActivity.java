/*
 * Shows one requirement in a list whose header holds its fields and whose rows hold its comments,
 * and lets a logged-in user praise it, comment or reply, open a poster's profile, or delete it
 * from a popup menu. onCreate reads the launching Intent. A serialized Requirement is shown at
 * once and only its comments are fetched. A bare reqId starts DetailLoadTask, which fetches the
 * requirement and then runs showRequirement and CommentLoadTask. Each AsyncTask updates the shared
 * fields requirement, reqId, commentCount and the header views in onPostExecute on the UI thread.
 * Praise changes, comment counts and deletion are announced by broadcasts that carry the launch
 * position.
 */
package cn.norvovik.pccn.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.RequirementDetailAdapter;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.modle.RequirementComment;
import cn.norvovik.pccn.network.ApiCaller;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the more button and for the four popup items. onClick tells
 * them apart by view id.
 */
public class RequirementDetailActivity extends BaseActivity implements
		OnClickListener {
	String reqId; // 需求Id
	Requirement requirement; // 需求
	ArrayList<RequirementComment> replies; // 评论回复
	/**
	 * Inflated from the item layout and added as the list header, so list index 0 is the
	 * requirement and comments start at index 1.
	 */
	private View headerView;
	/**
	 * Stays -1 when the Intent has no "position" extra. It chooses the adapter constructor and is
	 * copied into every broadcast.
	 */
	private int position = -1;
	/**
	 * Per instance, so each screen keeps its own count. It is overwritten whenever a
	 * requirement is loaded, then incremented by one for each comment that returns RESULT_OK.
	 */
	private int commentCount = 0;
	/**
	 * Shares the requirement and replies objects with the activity. DetailLoadTask also swaps
	 * adapter.requirement when a fresh requirement arrives.
	 */
	RequirementDetailAdapter adapter;
	private ListView listView;
	/**
	 * Read from the "location" extra, defaulting to 0, and passed to listView.setSelection.
	 */
	private int initialLocation;

	Context context;
	private ImageLoader imageLoader;

	private ImageView itemImage1;
	private ImageView itemImage2;
	private ImageView itemImage3;
	private LinearLayout itemImageLayout;

	private EditText messageInput;

	TextView dateView;
	TextView locationView;
	TextView statusView;
	TextView contentView;
	TextView shareView;
	TextView commentView;
	TextView catTagView;
	TextView praiseView;
	ImageView historyIconView;
	ImageView commentIconView;
	ImageView praiseIconView;
	private TextView commentButton;
	private TextView praiseButton;

	private boolean loading = false;
	private RelativeLayout processBar;
	/**
	 * Lets only the first CommentLoadTask show the progress bar, so later reloads after a comment
	 * or "load more" run without it.
	 */
	private boolean progressSuppressed = false;

	/**
	 * Stays null until the more button is first tapped. The popup's touch listener resets it to
	 * null after dismissing.
	 */
	PopupWindow popupWindow;
	private ImageButton moreButton;
	private LinearLayout titleLayout;
	WindowManager windowManager;

	/**
	 * 直接跳至需求详情的加载操作
	 */
	private final class DetailLoadTask extends AsyncTask<String, String, Requirement> {

		/**
		 * Reads the outer reqId when the task runs and sends the stored user id. The remaining
		 * arguments are empty strings.
		 */
		@Override
		protected Requirement doInBackground(String... params) {
			return ApiCaller.getDemandDetail(reqId, "", 
					PccnApp.getInstance().appPrefs.userId,
					"", "", "", "");
		}

		/**
		 * A null result only hides the progress bar. Otherwise the result replaces the requirement
		 * in both the activity and the adapter, and reqId takes the server's id.
		 */
		@Override
		protected void onPostExecute(Requirement result) {
			super.onPostExecute(result);
			processBar.setVisibility(View.GONE);
			if(result != null) {
				requirement = result;
				adapter.requirement = result;
				reqId = requirement.reqId;
				// commentNum must be a decimal integer string, since Integer.parseInt throws
				// otherwise. For example "7" makes later comments count from 8.
				commentCount = Integer.parseInt(requirement.commentNum);
				
				if (requirement != null) {
					showRequirement(requirement);
				}
				// 加载评论
				new CommentLoadTask(requirement.reqId).execute();
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			processBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载需求评论
	 */
	final class CommentLoadTask extends
			AsyncTask<String, String, String> {
		/**
		 * Shadows the activity's reqId, so each task keeps the id it was created with even if the
		 * field changes later.
		 */
		private String reqId = "";

		public CommentLoadTask(String reqId) {
			this.reqId = reqId;
		}

		@Override
		protected String doInBackground(String... params) {
			// The returned string is not parsed here. onPostExecute only hides the progress bar.
			return ApiCaller
					.getDemandComments(reqId, "", "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			processBar.setVisibility(View.GONE);
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the bar only on the first run, then sets the flag for every later task.
			if (!progressSuppressed) {
				processBar.setVisibility(View.VISIBLE);
			}
			progressSuppressed = true;
		}
	}
	
	/**
	 * 展示需求信息
	 */
	public void showRequirement(final Requirement requirement) {
		// 发布者头像
		imageLoader.displayImage(requirement.userIcon, historyIconView);

		// 日期
		dateView.setText(requirement.getTimeAgo());
		// 位置
		locationView.setText(requirement.location);

		// 内容
		contentView.setText(requirement.description);

		// 类型
		if (requirement.brandName != null
				&& !requirement.brandName.equals("")) {
			// A non-empty brand name wins over the category name. For example, brandName "" shows
			// catName instead.
			catTagView.setText(requirement.brandName);
		} else {
			catTagView.setText(requirement.catName);
		}

		// 状态
		int statusCode = 0;
		// If reqState is missing or not numeric, statusCode stays 0 and the status reads as
		// waiting.
		try {
			statusCode = Integer.parseInt(requirement.reqState);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 0 gives waiting, 1 finished, 2 failed, and any other value falls back to waiting. For
		// example, "3" shows waiting.
		switch (statusCode) {
		case 0:
			statusView.setText(context
					.getString(R.string.requirement_status_waiting));
			break;
		case 1:
			statusView.setText(context
					.getString(R.string.requirement_status_finished));
			break;
		case 2:
			statusView.setText(context
					.getString(R.string.requirement_status_failed));
			break;
		default:
			statusView.setText(context
					.getString(R.string.requirement_status_waiting));
			break;
		}
		
		// Captures the activity's field at call time. Both callers pass that same object, so the
		// avatar click opens this requirement's sponsor.
		final Requirement copy = this.requirement;
		
		// 点击头像查看发布者信息
		historyIconView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a logged-in user may open the poster's profile. Otherwise a login prompt is
				// shown.
				if(PccnApp.getInstance().isLoggedIn()){
					Intent intent = new Intent(context, OthersInfoActivity.class);
					intent.putExtra("uid", copy.sponsorId);
					intent.putExtra("from", "requirement");
					context.startActivity(intent);
				}else{
					Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 分享、赞、评论
		praiseView.setText(requirement.praiseNum);
		commentView.setText(requirement.commentNum);
		// The share counter shows pageViewNum. All three counts are shown exactly as the server
		// strings.
		shareView.setText(requirement.pageViewNum);
		// praisedFlag must be non-null here. "1" shows the large red heart and any other value the
		// small one.
		if(requirement.praisedFlag.equals("1")) {
			praiseIconView.setImageResource(R.drawable.new_sellers_heart_red);
		} else {
			praiseIconView.setImageResource(R.drawable.new_sellers_heart_red_small);
		}
		
		// 照片
		ArrayList<String> picUrlList = requirement
					.getPicUrlList();
		// An empty list leaves the image row as it was. A list longer than three matches no case,
		// so nothing changes for it either.
		if (picUrlList.size() > 0) {
			switch (picUrlList.size()) {
				case 0:
					itemImageLayout.setVisibility(View.GONE);
					break;
				case 1:
					// INVISIBLE keeps the unused slots' space, so one photo stays at the left
					// position. For example, two URLs fill slots 1 and 2 and hide slot 3.
					itemImageLayout.setVisibility(View.VISIBLE);
					itemImage1.setVisibility(View.VISIBLE);
					itemImage2.setVisibility(View.INVISIBLE);
					itemImage3.setVisibility(View.INVISIBLE);
					imageLoader.displayImage(picUrlList.get(0), itemImage1);
					break;
				case 2:
					itemImageLayout.setVisibility(View.VISIBLE);
					itemImage1.setVisibility(View.VISIBLE);
					itemImage2.setVisibility(View.VISIBLE);
					itemImage3.setVisibility(View.INVISIBLE);
					imageLoader.displayImage(picUrlList.get(0), itemImage1);
					imageLoader.displayImage(picUrlList.get(1), itemImage2);
					break;
				case 3:
					itemImageLayout.setVisibility(View.VISIBLE);
					itemImage1.setVisibility(View.VISIBLE);
					itemImage2.setVisibility(View.VISIBLE);
					itemImage3.setVisibility(View.VISIBLE);
					imageLoader.displayImage(picUrlList.get(0), itemImage1);
					imageLoader.displayImage(picUrlList.get(1), itemImage2);
					imageLoader.displayImage(picUrlList.get(2), itemImage3);
					break;
			}
		}
	}
	
	/**
	 * 删除功能
	 */
	private final class DeleteTask extends AsyncTask<String, String, String> {
		/**
		 * Fixed at construction from the reqId current when the delete item was tapped.
		 */
		private String reqId;
		
		
		public DeleteTask(String reqId) {
			super();
			this.reqId = reqId;
		}

		@Override
		protected String doInBackground(String... params) {
			return ApiCaller.deleteDemand(reqId, 
					PccnApp.getInstance().appPrefs.userId);
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// A null response counts as success. The "del" broadcast carries position, then the
			// activity finishes. Any non-null response shows the failure toast and keeps the
			// screen open.
			if(result == null){
				Intent d_intent = new Intent("com.norvovik.pccn.activity.requirementDetailActivity.del");
				d_intent.putExtra("position", position);
				sendBroadcast(d_intent);
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 点赞操作
	 */
	final class PraiseTask extends AsyncTask<String, String, String> {
		String reqId,userId;
		// Praised flag as it was when the task was created, restored if the request fails.
		String previousFlag = requirement.praisedFlag;

		/**
		 * Built in the praise button handler before praisedFlag is set to "1", so previousFlag
		 * holds the value from before the click.
		 */
		public PraiseTask(String reqId,String userId) {
			this.reqId = reqId;
			this.userId = userId;
		}

		@Override
		protected String doInBackground(String... params) {
			return ApiCaller.likeDemand(reqId,userId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String status = "";
			int likes_num = 0;
			// Keys are read in order. If parsing fails before status is read, status stays "" and
			// the failure branch runs. If error_msg alone is absent, the status already read is
			// kept while likes_num is reset to 0.
			try {
				JSONObject json = new JSONObject(result);
				status = json.getString("status");
				likes_num = json.getInt("likes_num");
				json.getString("error_msg");
			} catch (JSONException e) {
				e.printStackTrace();
				likes_num = 0;
			}
			
			// "200" means praised. The count and flag are stored, the adapter refreshed, and a
			// "praise" broadcast sent with position and the new count. The red heart was already
			// set by the click handler.
			if(status.equals("200")){
				requirement.praiseNum = String.valueOf(likes_num);
				requirement.praisedFlag = "1";
				adapter.notifyDataSetChanged();
				
				Intent intent = new Intent("com.norvovik.pccn.activity.requirementDetailActivity");
				intent.putExtra("updateType", "praise");
	            intent.putExtra("position", position);
	            intent.putExtra("praiseNum", likes_num);
	            praiseView.setText(String.valueOf(likes_num));
	            context.sendBroadcast(intent);
	            
	            Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
	            
			} else if(status.equals("201")){
				// "201" means the praise was withdrawn. The small heart fades in from alpha 0.1 to
				// 1.0 over 3000 ms and the flag becomes "0".
				Animation animation = new AlphaAnimation(0.1f, 1.0f);
				animation.setDuration(3000);
				praiseIconView.setImageResource(R.drawable.new_sellers_heart_red_small);
				praiseIconView.startAnimation(animation);
				requirement.praisedFlag = "0";
				requirement.praiseNum = String.valueOf(likes_num);
			
				adapter.notifyDataSetChanged();
				
				Intent intent = new Intent("com.norvovik.pccn.activity.requirementDetailActivity");
				intent.putExtra("updateType", "praise");
	            intent.putExtra("position", position);
	            intent.putExtra("praiseNum", likes_num);
	            praiseView.setText(String.valueOf(likes_num));
	            context.sendBroadcast(intent);
	            
	            Toast.makeText(context, "取消点赞", Toast.LENGTH_SHORT).show();
			}else{
				// Any other status restores the flag and icon from before the click. The praise
				// count text is left unchanged.
				requirement.praisedFlag = previousFlag;
				praiseIconView.setImageResource("1".equals(previousFlag) ? R.drawable.new_sellers_heart_red : R.drawable.new_sellers_heart_red_small);
				Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

	}
	
	/**
	 * 接受评论界面的返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Every RESULT_OK is counted as one new comment, whatever the request code. Both the
		// comment button and the reply dialog start CommentEditActivity with code 1.
		if (resultCode == RESULT_OK) {
			// For example, commentNum "4" set commentCount to 4, so this result shows 5 and the
			// adapter's floor becomes 5.
			++commentCount;
			requirement.commentNum = String.valueOf(commentCount);
			adapter.setFloor(commentCount);
			commentView.setText(String.valueOf(commentCount));
			// Reloads comments with the activity's reqId, which may have been replaced by
			// DetailLoadTask.
			new CommentLoadTask(reqId).execute();
			Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
				// 通知列表更新评论数
			if (!skipBroadcast) {
				Intent broadCastIntent = new Intent(
						"com.norvovik.pccn.activity.requirementDetailActivity");
				broadCastIntent.putExtra("updateType", "comm");
				broadCastIntent.putExtra("comm", "1");
				broadCastIntent.putExtra("position", position);
				broadCastIntent.putExtra("commentNum", commentCount);
				sendBroadcast(broadCastIntent);
			}
		}
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 更多操作按钮
		case R.id.more_operarion_btn:
			// A second tap on the more button while the popup is showing closes it, and the field
			// keeps the old popup.
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
				break;
			}
			
			View popView = getLayoutInflater().inflate(
					R.layout.req_detail_popview, null, false);
			
			// The width is a fixed 300 pixels and the height wraps the content.
			popupWindow = new PopupWindow(popView,300,LayoutParams.WRAP_CONTENT);
			// A background drawable is set so that touches outside the popup can dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
			popupWindow.setOutsideTouchable(true);
			
			// Touching the popup content dismisses it and clears the field. Returning false leaves
			// the event unconsumed.
			popView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (popupWindow != null
								&& popupWindow.isShowing()) {
							popupWindow.dismiss();
							popupWindow = null;
						}
						return false;
					}
				});
			
			TextView deleteText = (TextView) popView.findViewById(R.id.tv_pop_delete);
			TextView shareText = (TextView) popView.findViewById(R.id.tv_pop_share);
			TextView ignoreText = (TextView) popView.findViewById(R.id.tv_pop_ignore);
			TextView reportText = (TextView) popView.findViewById(R.id.tv_pop_report);
			// Each item routes back into this same onClick, which handles it by view id.
			shareText.setOnClickListener(this);
			deleteText.setOnClickListener(this);
			ignoreText.setOnClickListener(this);
			reportText.setOnClickListener(this);
			
			// The x offset puts the popup's right edge 20 px from the screen's right edge. For
			// example, a 1080 px display and a 300 px popup give an offset of 760 from
			// titleLayout's left.
			Display dis = getWindowManager().getDefaultDisplay();
			int disWidth = dis.getWidth();
			int pWidth = popupWindow.getWidth();
			popupWindow.showAsDropDown(titleLayout, disWidth-pWidth-20, 0);
			break;
			
		// The popup is closed first, then the task runs only when a network connection is
		// reported.
		case R.id.tv_pop_delete:
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			// 执行删除操作
			if(!PccnApp.getInstance().isNetworkConnected()){
				Toast.makeText(context, "网络无链接", Toast.LENGTH_SHORT).show();
				break;
			}
			
			DeleteTask dTask = new DeleteTask(reqId);
			dTask.execute();
			
			break;
			
		case R.id.tv_pop_share:
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			Toast.makeText(context, "功能正在开发...", Toast.LENGTH_SHORT).show();
			break;
				
		// These items show a toast and leave the popup open.
		case R.id.tv_pop_ignore:
			Toast.makeText(context, "功能正在开发...", Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.tv_pop_report:
			Toast.makeText(context, "功能正在开发...", Toast.LENGTH_SHORT).show();
			break;
			
		// Any other id closes the popup if it is showing.
		default:
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requirement_detail_layout);
		// listView 头部
		headerView = LayoutInflater.from(this).inflate(
				R.layout.requirement_item_layout, null);
		// These header views are looked up in headerView, not in the activity layout, because they
		// live in the list header.
		historyIconView = (ImageView) headerView
				.findViewById(R.id.iv_history_icon);
		dateView = (TextView) headerView.findViewById(R.id.tv_history_date);
		locationView = (TextView) headerView
				.findViewById(R.id.tv_history_location);
		contentView = (TextView) headerView
				.findViewById(R.id.tv_history_content);
		catTagView = (TextView) headerView.findViewById(R.id.tv_cat_tag);
		statusView = (TextView) headerView.findViewById(R.id.tv_history_state);

		shareView = (TextView) headerView.findViewById(R.id.tv_history_share);
		praiseView = (TextView) headerView.findViewById(R.id.tv_history_praise);
		commentView = (TextView) headerView
				.findViewById(R.id.tv_history_comment);
		commentIconView = (ImageView) headerView.findViewById(R.id.iv_comment);
		praiseIconView = (ImageView) headerView.findViewById(R.id.iv_praise);

		messageInput = (EditText) findViewById(R.id.chat_editmessage);

		listView = (ListView) findViewById(R.id.lv_requirement_detail);

		titleLayout = (LinearLayout) findViewById(R.id.req_detail_title);
		moreButton = (ImageButton) findViewById(R.id.more_operarion_btn);

		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);

		commentButton = (TextView) findViewById(R.id.bt_comment);
		praiseButton = (TextView) findViewById(R.id.bt_zan);

		// The photo row is looked up in the activity layout, and showRequirement fills it.
		itemImageLayout = (LinearLayout) findViewById(R.id.ll_requirement_item_img);
		itemImage1 = (ImageView) findViewById(R.id.iv_requirement_item_img1);
		itemImage2 = (ImageView) findViewById(R.id.iv_requirement_item_img2);
		itemImage3 = (ImageView) findViewById(R.id.iv_requirement_item_img3);

		context = this;

		processBar = (RelativeLayout) findViewById(R.id.rl_process_bar);
		// Without extras, requirement and reqId stay null, nothing is loaded, and the final
		// showRequirement call is skipped.
		Bundle buldle = getIntent().getExtras();
		if (buldle != null) {
			if (buldle.containsKey("reqId")) {
				reqId = buldle.getString("reqId");
			} 
			// A passed requirement overrides any "reqId" extra and needs no detail request.
			if (buldle.containsKey("requirement")) {
				requirement = (Requirement) buldle.getSerializable("requirement");
				reqId = requirement.reqId;
				commentCount = Integer.parseInt(requirement.commentNum);
				// 加载评论
				if(requirement != null) new CommentLoadTask(requirement.reqId).execute();
			} else {
				// An empty Requirement stands in so the adapter and showRequirement have an object
				// until DetailLoadTask replaces it.
				requirement = new Requirement();
				new DetailLoadTask().execute();
			}

			// getInt returns -1 when the stored value cannot be read as an int.
			if (buldle.containsKey("position")) {
				position = buldle.getInt("position", -1);
			}
		}

		// 列表初始位置
		initialLocation = this.getIntent().getIntExtra("location", 0);

		// 评论信息
		replies = new ArrayList<RequirementComment>();

		windowManager = getWindowManager();
		// A non-negative position selects the constructor that also takes the byte 0.
		if (position >= 0) {
			adapter = new RequirementDetailAdapter(context, requirement,
					replies, (byte) 0);
		} else {
			adapter = new RequirementDetailAdapter(context, requirement,
					replies);
		}
		// Obtained before the showRequirement call at the end of onCreate, which uses it for the
		// avatar and photos.
		imageLoader = ImageLoader.getInstance(context);

		listView.setAdapter(adapter);
		// The list itself does not take focus, so focusable child rows can still receive it.
		listView.setFocusable(false);
		listView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
		
		
		// 设置initialLocation
		listView.setSelection(initialLocation);
		adapter.notifyDataSetInvalidated();

		// 发表评论
		commentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// reqId is sent as both demand_id and did with type "0" as a string. Request code
				// 1 brings the result back to onActivityResult.
				if(PccnApp.getInstance().isLoggedIn()){
					Intent intent = new Intent(context,
					CommentEditActivity.class);
					Bundle buldle = new Bundle();
					buldle.putString("demand_id", reqId);
					buldle.putString("did", reqId);
					buldle.putString("type", "0");
					intent.putExtras(buldle);
					startActivityForResult(intent, 1);
				}else{
					Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		praiseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(PccnApp.getInstance().isLoggedIn()){
					// The UI is updated before the server answers. PraiseTask reverts it on "201" or on failure.
					PraiseTask pTask = new PraiseTask(reqId,PccnApp.getInstance().appPrefs.userId);
					// The heart turns red and fades in from alpha 0.1 to 1.0 over 3000 ms before
					// the server replies. This happens even when the requirement was already
					// praised, and PraiseTask settles the final state.
					Animation animation = new AlphaAnimation(0.1f, 1.0f);
					animation.setDuration(3000);
					praiseIconView.setImageResource(R.drawable.new_sellers_heart_red);
					praiseIconView.startAnimation(animation);
					
					requirement.praisedFlag = "1";
					
					pTask.execute();
				}else{
					Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		moreButton.setOnClickListener(this);
		
		// Tapping the count or the icon only prompts logged-out users. For a logged-in user, these
		// taps do nothing.
		praiseView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!PccnApp.getInstance().isLoggedIn()){
					Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		praiseIconView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!PccnApp.getInstance().isLoggedIn()){
					Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int index, long id) {
				// Index 0 is the header, and index replies.size()+1 is the row after the last
				// comment. For example, with 3 replies, rows 1 to 3 are comments and row 4 reloads
				// the comments.
				if (index == 0 || index == replies.size()+1) {
					
					if (index == replies.size()+1) {
						new CommentLoadTask(adapter.requirement.reqId).execute();
						Toast.makeText(context, "加载更多...", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					final Dialog dialog = new Dialog(context, R.style.SendNeedDialog);

					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View contentView = inflater.inflate(
							R.layout.reply_dialog_layout, null);
					dialog.setContentView(contentView);

					TextView chatText = (TextView) contentView
							.findViewById(R.id.tv_chat);
					TextView replyText = (TextView) contentView
							.findViewById(R.id.tv_reply);
					TextView praiseText = (TextView) contentView
							.findViewById(R.id.tv_praise);

					praiseText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(context, "功能还在开发中...",
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});

					// Opens the profile of the comment's author, found at index - 1 to skip the
					// header.
					chatText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									OthersInfoActivity.class);
							intent.putExtra("uid",
									replies.get(index - 1).commUser);
							intent.putExtra("from", "need");
							context.startActivity(intent);
							dialog.dismiss();
						}
					});
					replyText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Records that a reply was chosen. The dialog closes before the editor
							// starts.
							replyType = 1;
							dialog.dismiss();
							Intent intent = new Intent(context,
							CommentEditActivity.class);
							RequirementComment comment = replies.get(index - 1);
							// Type 0 replies to the comment itself, using commId and commName.
							// Type 1 replies to a reply, using replyId and userName. Any other
							// type starts the editor without these extras. Here "type" is an int,
							// unlike the string "0" sent by the comment button.
							if (comment.commType == 0) {
								intent.putExtra("type", 0);
								intent.putExtra("did", comment.commId);
								intent.putExtra("demand_id", reqId);
								intent.putExtra("name", comment.commName);
							} else if (comment.commType == 1) {
								intent.putExtra("type", 1);
								intent.putExtra("did", comment.replyId);
								intent.putExtra("demand_id", reqId);
								intent.putExtra("name", comment.userName);
							}
							startActivityForResult(intent, 1);
						}
					});

					// The width is applied after show(), at 70% of the display. For example, 1080
					// px gives 756.
					Display display = windowManager.getDefaultDisplay();
					dialog.show();
					Window dialogWindow = dialog.getWindow();
					dialogWindow.setWindowAnimations(R.style.pop_diaolog_style);
					WindowManager.LayoutParams lp = dialogWindow
							.getAttributes();

					lp.width = (int) (display.getWidth() * 0.7);
					dialogWindow.setAttributes(lp);
				}

			}

		});

		// 显示第一条需求的内容
		if(requirement != null){
			// Shows the passed requirement, or the empty placeholder until DetailLoadTask replaces
			// it.
			showRequirement(requirement);
			
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Takes a View so it can serve as a click handler, and simply finishes the activity.
	 */
	public void onback(View v) {
		finish();
	}

	/**
	 * Starts at 0 and is set to 1 when the reply item in the comment dialog is chosen.
	 */
	private int replyType = 0;

	/**
	 * When true, onActivityResult updates the counts locally but sends no comment broadcast. It
	 * starts false.
	 */
	private boolean skipBroadcast = false;
}
