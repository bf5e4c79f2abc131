/*
 * Android screen that shows a paged, pull-to-refresh list of requirements loaded through
 * ApiCaller.getDemandList, optionally limited to a circle and filtered by the search box.
 * RequirementLoadTask fetches the page named by pageIndex and merges it into the shared
 * requirements list that DynamicAdapter2 displays, while scroll and refresh listeners decide when
 * to fetch. A bottom comment bar with an emoticon pager posts comments through CommentSubmitTask
 * for the row chosen in onCommentClick. Broadcast receivers apply item changes made on other
 * screens to the same list, and onStop hands that list to RequirementSaveTask, which rewrites the
 * local store through LocalDao.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.DynamicAdapter2;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;
import cn.norvovik.pccn.util.LogUtil;

import com.easemob.chatuidemo.adapter.ExpressionAdapter;
import com.easemob.chatuidemo.adapter.ExpressionPagerAdapter;
import com.easemob.chatuidemo.utils.SmileUtils;
import com.easemob.chatuidemo.widget.ExpandGridView;
import com.easemob.chatuidemo.widget.PasteEditText;
import com.easemob.util.DensityUtil;
import com.gc.materialdesign.views.ButtonFloat;
import com.readystatesoftware.viewbadger.BadgeView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 	需求界面。
 */
public class RequirementMainActivity extends PccnBaseActivity {
	
	/**
	 * One-based page number read by RequirementLoadTask; 1 means the loaded page replaces the
	 * list, anything else appends.
	 */
	int pageIndex = 1;
	/**
	 * Checked by the scroll listener and the search button so they do not start another load while
	 * one is pending.
	 */
	boolean isLoading = false;
	/**
	 * This static is shared by all instances of this screen and keeps its value after it is
	 * destroyed.
	 */
	private static boolean isFirstLoad = false;
	/**
	 * Last item opened from the list or replaced by detailChangeReceiver.
	 */
	Requirement selectedRequirement;
	/**
	 * Adapter index of the row whose comment button was tapped; the send button and
	 * CommentSubmitTask both read it to find the target requirement.
	 */
	int selectedPosition;
		
	PullToRefreshListView pullToRefreshList;
	ListView listView;
	Context context;
	InputMethodManager inputMethodManager;
	
	/**
	 * Backing list shared by reference with requirementAdapter, so any change here needs
	 * notifyDataSetChanged to show up.
	 */
	ArrayList<Requirement> requirements = new ArrayList<Requirement>();
	int pageSize = 10;
	boolean noMoreData = false;
	/**
	 * Request code passed to startActivityForResult when a detail screen is opened.
	 */
	int requestCode = 1;
	/**
	 * Adapter built over the same requirements list object; onCommentClick on it opens the comment
	 * bar.
	 */
	DynamicAdapter2 requirementAdapter ;
	LinearLayout bottomLayout;
	private ProgressDialog progressDialog;
	//圈子ID
	private String circleId;
	/**
	 * Value of the "type" extra; "quanzi" switches loading to the circle held by PccnApp and the
	 * value is also sent as the comment category.
	 */
	String requirementType;
	
	//分类
	private LinearLayout secondHandLayout,productConsultLayout,itConsultLayout,promotionLayout;
	//输入查询
	private EditText searchInput;
	LinearLayout searchDeleteLayout;
	private TextView searchSubmitView;//搜索提交
	private String searchKeyword;//搜索文本
	private RelativeLayout searchBarLayout;//搜索view
	
	RelativeLayout loadingLayout;
	ButtonFloat toTopButton;
	/**
	 * Tracks whether the to-top button is shown, so each slide animation starts only when the
	 * state actually changes.
	 */
	boolean isBottomButtonVisible;
	//显示新消息通知
	private BadgeView badgeView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requirement_main_page);
		
		Log.i("jsb", "RequirementMainActivity");
		// A "type" extra of "quanzi" sets circleId, which each RequirementLoadTask then passes to
		// the server as a filter; otherwise circleId stays null.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("type")) {
			requirementType = extras.getString("type");
			if (requirementType != null && requirementType.equals("quanzi")) {
				circleId = PccnApp.getInstance().circleId;
			}
		}
		// One dialog is reused by every CommentSubmitTask, shown in onPreExecute and dismissed in
		// onPostExecute.
		progressDialog = new ProgressDialog(this);
		context = this;
		requirements = new ArrayList<Requirement>();
		toTopButton=(ButtonFloat) findViewById(R.id.btn_toTop);

		// Jumps to the first row and slides the button out; the animation listener clears the flag
		// at start and hides the button at the end.
		toTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
				final Activity a = RequirementMainActivity.this;
				Animation rotate = AnimationUtils.loadAnimation(a, R.anim.slide_out_to_bottom );
				if (isBottomButtonVisible) {
					toTopButton.startAnimation(rotate);
				}
				
				rotate.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						isBottomButtonVisible = false;
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						toTopButton.setVisibility(View.INVISIBLE);
						
					}
				});
			}
		});
		/* 搜索结果初始化 */
		searchBarLayout = (RelativeLayout)findViewById(R.id.requirement_search_bar);
		searchInput = (EditText) findViewById(R.id.search_input_et);
		searchDeleteLayout = (LinearLayout) findViewById(R.id.search_delete_ll);
		searchSubmitView = (TextView)findViewById(R.id.search_submit_tv);
		
		// The clear-search control is visible only while the search box holds text.
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0){
					searchDeleteLayout.setVisibility(View.VISIBLE);
				}else{
					searchDeleteLayout.setVisibility(View.INVISIBLE);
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
		//事件初始化
		searchDeleteLayout.setOnClickListener(this);
		// Both search controls are handled by this activity's onClick.
		searchSubmitView.setOnClickListener(this);
		
		/* 加载列表，下拉刷新 */
		loadingLayout = (RelativeLayout) findViewById(R.id.rq_main_rl);

		LinearLayout layout = (LinearLayout) findViewById(R.id.category_detail_content);
		// Mode BOTH lets the list be pulled from either end; either pull runs the same refresh
		// listener.
		pullToRefreshList = new PullToRefreshListView(this, PullToRefreshBase.Mode.BOTH);

		layout.addView(pullToRefreshList);
		pullToRefreshList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// Every pull reloads from page 1 when online; with no network it only shows a toast.
		pullToRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						noMoreData = false;
						if (!PccnApp.getInstance().isNetworkConnected()) {
							Toast.makeText(context, "无网络链接，请稍后再试", Toast.LENGTH_SHORT)
									.show();
						} else {
							pageIndex = 1;
							loadingLayout.setVisibility(View.VISIBLE);
							new RequirementLoadTask().execute();
						}
						// Ends the pull indicator at once; RequirementLoadTask calls it again when
						// its data arrives.
						pullToRefreshList.onRefreshComplete();
					}
				});

		pullToRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {

			}
		});

		// The inner ListView gets the styling, scroll listener, footers and adapter below.
		listView = pullToRefreshList.getRefreshableView();

		listView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		listView.setBackgroundColor(Color.WHITE);
		listView.setFadingEdgeLength(0);
		listView.setPadding(20, 0, 8, 0);
		listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
		listView.setHeaderDividersEnabled(false);
		listView.setDividerHeight(DensityUtil.dip2px(context, 0.2f));
		listView.setScrollbarFadingEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		listView.setVerticalScrollBarEnabled(true);
		listView.setScrollingCacheEnabled(false);
		// Drives the to-top button and paging as the list scrolls.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastFirstVisible = 0;

			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Index just past the last visible row, footers included; for example
				// firstVisibleItem 3 with 8 visible rows gives 11.
				lastFirstVisible = firstVisibleItem + visibleItemCount;
				// Past the eleventh row the to-top button slides in; at or above it the button
				// slides out.
				if (firstVisibleItem > 10) {
					final Activity a = RequirementMainActivity.this;
					Animation rotate = AnimationUtils.loadAnimation(a, R.anim.slide_in_from_bottom );
					// The animation starts only if the button is hidden, and the listener then
					// sets the flag, so repeated onScroll calls do not restart it.
					if (!isBottomButtonVisible) {
						toTopButton.startAnimation(rotate);
					}
					
					rotate.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							toTopButton.setVisibility(View.VISIBLE);
							isBottomButtonVisible = true;
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							
						}
					});
					
				}else{
					final Activity a = RequirementMainActivity.this;
					Animation rotate = AnimationUtils.loadAnimation(a, R.anim.slide_out_to_bottom );
					if (isBottomButtonVisible) {
						toTopButton.startAnimation(rotate);
					}
					
					rotate.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							isBottomButtonVisible = false;
							
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							toTopButton.setVisibility(View.INVISIBLE);
							
						}
					});
				}
			}

			// Any scroll state change first closes the comment bar with its keyboard and the
			// emoticon panel.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 隐藏键盘
				if ( bottomLayout.getVisibility() == View.VISIBLE ) {
					bottomLayout.setVisibility(View.GONE);
					inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				
				if ( moreLayout.getVisibility() == View.VISIBLE ) {
					moreLayout.setVisibility(View.GONE);
					emoticonsChecked.setVisibility(View.GONE);
					emoticonsNormal.setVisibility(View.VISIBLE);
				}

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// On idle the next page is requested only if the visible range reaches the end
					// of the loaded list; with 10 items and lastFirstVisible 11 it loads.
					if (lastFirstVisible < requirements.size()) {

					} else {
						// isLoading is set in onPreExecute and cleared in onPostExecute, so only
						// one page request runs at a time.
						if (!isLoading) {
							// Page count rounded up, then one more; 20 loaded items give page 2
							// and request page 3, while 25 give 3 and request page 4.
							int pageNum = requirements.size() / pageSize;
							if (requirements.size() % pageSize != 0) {
								pageNum += 1;
							}
							RequirementMainActivity.this.pageIndex = pageNum;
							RequirementMainActivity.this.pageIndex++;
							new RequirementLoadTask().execute();	
						}
					}

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}
		});
		// Lets rows' child views take focus before the row itself.
		listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

		listView.setVerticalScrollBarEnabled(false);


		// Loading/fail footer; it starts hidden and is swapped in and out by RequirementLoadTask.
		bottomFooterView = LayoutInflater.from(this).inflate(
				R.layout.home_bottom, null);
		bottomFooterView.setTag("homeBottom");
		bottomFooterView.setVisibility(View.GONE);

		listView.addFooterView(bottomFooterView);
		// currentFooterView always points at the footer now attached, so it can be removed before
		// another is added.
		currentFooterView = bottomFooterView;


		// This inflated view is only configured here; it is not attached to the list.
		moreFooterView = LayoutInflater.from(this).inflate(
				R.layout.footer_more, null);
		moreFooterView.setClickable(false);
		moreFooterView.setSelected(false);
	
		/* 底部评论，输入框，表情 */		
		bottomLayout = (LinearLayout) findViewById(R.id.rl_bottom);
		// Kept for hiding the keyboard from the scroll listener and after a comment is sent.
		inputMethodManager = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		/*表情*/
		expressionPager = (ViewPager) findViewById(R.id.vPager);
		moreLayout = (LinearLayout) findViewById(R.id.more);
		faceContainer = (LinearLayout) findViewById (R.id.ll_face_container);
		emoticonsNormal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		emoticonsChecked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		messageEditText = (PasteEditText) findViewById(R.id.et_sendmessage);
		sendButton = (Button) findViewById(R.id.btn_send);
		// 35 names split over two pages: page 1 gets the first 20 and page 2 the remaining 15,
		// each followed by a delete key.
		expressionNames = buildExpressionNames();
		List<View> expressionPageList = new ArrayList<View>();
		View expressionViewPage1 = createExpressionPage(1);
		View expressionViewPage2 = createExpressionPage(2);
		expressionPageList.add(expressionViewPage1);
		expressionPageList.add(expressionViewPage2);
		expressionPager.setAdapter(new ExpressionPagerAdapter(expressionPageList));
		
		// Opens the emoticon panel, swaps the two toggle icons and hides the keyboard if a view
		// has focus.
		emoticonsNormal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				moreLayout.setVisibility(View.VISIBLE);
				emoticonsNormal.setVisibility(View.GONE);
				emoticonsChecked.setVisibility(View.VISIBLE);
				faceContainer.setVisibility( View.VISIBLE);
				if (RequirementMainActivity.this.getCurrentFocus() != null)
					inputMethodManager.hideSoftInputFromWindow(RequirementMainActivity.this.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		// Closes the emoticon panel and restores the normal icon.
		emoticonsChecked.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				emoticonsNormal.setVisibility( View.VISIBLE);
				emoticonsChecked.setVisibility( View.GONE);
				faceContainer.setVisibility( View.GONE);
				moreLayout.setVisibility( View.GONE);				
			}
		});
		
		
		//按钮监听事件
		messageEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button appears only when the comment text is non-empty; the normal
				// emoticon icon stays hidden while the checked one is showing.
				if (!TextUtils.isEmpty(s)) {
					if ( emoticonsChecked.getVisibility() == View.VISIBLE) {
						emoticonsNormal.setVisibility( View.GONE );
					}else {
						emoticonsNormal.setVisibility( View.VISIBLE );
					}
					sendButton.setVisibility( View.VISIBLE );
				} else {
					if ( emoticonsChecked.getVisibility() == View.VISIBLE) {
						emoticonsNormal.setVisibility( View.GONE );
					}else {
						emoticonsNormal.setVisibility( View.VISIBLE );
					}
					sendButton.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Online and logged in, the comment is posted for the row at selectedPosition; logged out,
		// the login screen opens; offline, a toast is shown.
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (PccnApp.getInstance().isNetworkConnected()) {
					if (PccnApp.getInstance().isLoggedIn()) {
						/* 如果已经登录，获取界面信息并将信息上传服务器 */
						String content = messageEditText.getText().toString();
						// selectedPosition comes from the last onCommentClick, so the bar must be
						// opened from a row before sending.
						Requirement requirement = requirements.get(selectedPosition);
						new CommentSubmitTask(requirement.reqId
								,requirement.reqId
								,PccnApp.getInstance().appPrefs.userId 
								,content,requirementType).execute();

					} else { /* 如果未登录，跳到登录界面进行登录 */
						Intent loginIntent = new Intent(RequirementMainActivity.this,LoginNewActivity.class);					
						RequirementMainActivity.this.startActivity(loginIntent);
					}
				} else {
					Toast.makeText(RequirementMainActivity.this, "没有网络链接",
						Toast.LENGTH_SHORT).show();
				}
			}
		});
		/* 刷新列表内容 */
		requirementAdapter = new DynamicAdapter2(context,requirements);
		// Remembers the tapped row, shows the comment bar, toggles the soft keyboard and focuses
		// the input.
		requirementAdapter.commentListener = new DynamicAdapter2.OnCommentClickListener() {
			
			@Override
			public void onCommentClick(int position) {
				selectedPosition = position;
				bottomLayout.setVisibility ( View.VISIBLE );
				InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				messageEditText.setFocusable(true);
				messageEditText.setFocusableInTouchMode(true);
				messageEditText.requestFocus();
			}
		};
		listView.setAdapter(requirementAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				// Clicked positions are offset by one from adapter indices, so position - 1 is
				// used to index the adapter; position 1 maps to item 0.
				if (position - 1 < requirementAdapter.getCount()) {
					Intent intent = new Intent(context,
							RequirementDetailActivity2.class);
					Bundle bundle = new Bundle();
					// The requirement, its adapter index and sponsor id are passed to
					// RequirementDetailActivity2; the index lets later broadcasts find the same
					// row.
					selectedRequirement = (Requirement) requirementAdapter.getItem(position-1);
					bundle.putSerializable("requirement", selectedRequirement);
					bundle.putInt("position", position - 1);
					intent.putExtras(bundle);
					intent.putExtra("userId", selectedRequirement.sponsorId);
					Log.i("RequirementMainActivity" ,bundle.toString());
					startActivityForResult(intent, requestCode);			
				}
			}
		});
		// First load runs with pageIndex 1, so it fills the list from scratch.
		new RequirementLoadTask().execute();
		
		Log.i("RequireMainActivity", "RequireMainActivity is onCreate...");
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_detail_change");
		// From API 33 the receiver is registered as not exported, so only this app's broadcasts
		// reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(detailChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(detailChangeReceiver, intentFilter);
		}
	}
	
	//查看需求消息
	public void checkMessage(View v)
	{
		// Logged-out users get the login dialog, created on first use and re-shown afterwards, and
		// nothing else happens.
		if (!PccnApp.getInstance().isLoggedIn()) {
			if (loginDialog == null)
				createLoginDialog();
			else
				loginDialog.show();
			return;
		}
		
		if(badgeView != null)
			badgeView.hide();
		
		// Sends the ordered "action_no_req_msg" broadcast before opening the message list, along
		// with hiding the badge.
		Intent i = new Intent();
		i.setAction("action_no_req_msg");
		sendOrderedBroadcast(i, null);
		
		startActivity(new Intent(context,RequirementMessageActivity.class));
	}
	
	//输入状态
	public void editClick(View v)
	{
		// Tapping the input closes the emoticon panel and resets the toggle icons.
		if(moreLayout.getVisibility() == View.VISIBLE)
		{		
			moreLayout.setVisibility(View.GONE);	
			emoticonsNormal.setVisibility( View.VISIBLE );
			emoticonsChecked.setVisibility( View.GONE );
		}
		
	}
	    
	/**
	 * Binds four category entries inside the given view and routes their clicks to onClick.
	 */
	public void initHeaderView(View v)
	{
		//二手市场
		secondHandLayout = (LinearLayout)v.findViewById(R.id.layout_rq_fenlei_second_ll);
		//产品咨询
		productConsultLayout = (LinearLayout)v.findViewById(R.id.layout_rq_fenlei_product_zixun_ll);
		//IT咨询
		itConsultLayout = (LinearLayout)v.findViewById(R.id.layout_rq_fenlei_it_zixun_ll);
		//宣传推广
		promotionLayout = (LinearLayout)v.findViewById(R.id.layout_rq_fenlei_tuiguang_ll);
		
		secondHandLayout.setOnClickListener(this);
		productConsultLayout.setOnClickListener(this);
		itConsultLayout.setOnClickListener(this);
		promotionLayout.setOnClickListener(this);
	}
	
	// 发布需求
		public void new_requirement(View view)
		{
			// Logged-in users open NewNeedActivity; others get the login dialog.
			if(PccnApp.getInstance().isLoggedIn())
			{
				if(PccnApp.getInstance().appPrefs.isPeer ==0)
				{
					//直接跳转到需求界面
					startActivity(new Intent(context,NewNeedActivity.class));
				}else{
					startActivity(new Intent(context,NewNeedActivity.class));
				}
			}else{
				if (loginDialog == null)
					createLoginDialog();
				else
					loginDialog.show();
			}
		}
	
	
	/**
	 * Base handling runs first; category entries open RequirementFilterActivity with a type code
	 * and title, except the IT entry, which opens ItinfoActivity.
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		Intent intent = null;
		// Built before the switch, but started only by the category cases that use it.
		intent = new Intent(this, RequirementFilterActivity.class);
		switch(v.getId())
		{
		case R.id.layout_rq_fenlei_second_ll:
			intent.putExtra("type", "5856");
			intent.putExtra("title", "二手市场");
			startActivity(intent);
			break;
			
		case R.id.layout_rq_fenlei_product_zixun_ll:
			intent.putExtra("type", "5854");
			intent.putExtra("title", "产品咨询");
			startActivity(intent);
			break;
			
		case R.id.layout_rq_fenlei_it_zixun_ll:
			Intent Itintent = new Intent(this, ItinfoActivity.class);
			startActivity(Itintent);
			break;
			
		case R.id.layout_rq_fenlei_tuiguang_ll:
			//宣传推广
			intent.putExtra("type", "5852");
			intent.putExtra("title", "宣传推广");
			startActivity(intent);
			break;
			
		case R.id.search_delete_ll:
			searchInput.getText().clear();
			break;
		// Search reloads from page 1; RequirementLoadTask reads the keyword from the input in
		// onPreExecute, and the tap is ignored while a load is running.
		case R.id.search_submit_tv:
			if(!isLoading)
			{	
				pageIndex = 1;
				new RequirementLoadTask().execute();
			}
		}
	}

			
	//评论提交
	final class CommentSubmitTask extends AsyncTask<String, String, String> 
	{
		/**
		 * Values captured when the task is created, so later edits to the input do not change what
		 * is sent.
		 */
		private String requirementId;
		private String authorId;
		private String userId;
		private String content;
		private String category;
		
		public CommentSubmitTask(String requirementId, String authorId,
				String userId, String content, String category) 
		{
			this.requirementId = requirementId;
			this.authorId = authorId;
			this.userId = userId;
			this.content = content;
			this.category = category;
		}

		@Override
		protected String doInBackground(String... params) 
		{		
			// Runs off the UI thread; the returned string is compared with "ok" in onPostExecute.
			return ApiCaller.addDemandComment(requirementId, authorId, userId, content, category);
		}

		/* 评论成功，提示用户界面 */
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			// The dialog is closed whether or not the request worked.
			if ( isCommenting && progressDialog != null) {
				progressDialog.dismiss();
				isCommenting = false;
			}
			// Any reply other than "ok", null included, counts as failure and leaves the list and
			// input as they are.
			if (!"ok".equals(result)) {
				Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// The list is read again at selectedPosition, so the count is added to whatever row
			// that index holds now.
			Requirement requirement = requirements.get(selectedPosition);
			try {
				// commentNum is stored as text; "4" becomes "5", and a value that does not parse
				// is left unchanged.
				int commentNum = Integer.parseInt(requirement.commentNum);
				commentNum = commentNum + 1;
				requirement.commentNum = String.valueOf(commentNum);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}		
			
			requirementAdapter.notifyDataSetChanged();
			Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
			// After success the keyboard, text, comment bar and emoticon panel are all cleared.
			if (RequirementMainActivity.this.getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(RequirementMainActivity.this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			messageEditText.setText("");
			if (bottomLayout.getVisibility() == View.VISIBLE) {
			bottomLayout.setVisibility(View.GONE);
			}
			if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
			}
		}
		
		/* 评论操作，显示进度条提示 */
		@Override
		protected void onPreExecute() {
			// Showing the dialog is wrapped so a failure to show it does not stop the request.
			super.onPreExecute();
			try {
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isCommenting = true;

		}
	}

	/**
	 * Loads one page of requirements with the current pageIndex, circleId and searchKeyword, then
	 * replaces or extends the shared list.
	 */
	final class RequirementLoadTask extends AsyncTask<String, String, ArrayList<Requirement>> {
		String tag;

		public RequirementLoadTask() {

		}


		@Override
		protected ArrayList<Requirement> doInBackground(String... params) {
			// An optional first argument is kept as a tag; the new-requirement broadcast passes
			// "123" to make onPostExecute store the newest item locally.
			if (params.length != 0) {
				tag = params[0];
			}
			//将所有需要获取到本地并显示
			Log.i("jsb","=========获取所有需求========");
			// pageIndex is read when the task runs, so whatever value it holds at that moment is
			// the page fetched.
			return ApiCaller.getDemandList("", pageIndex, pageSize,circleId, searchKeyword, "");
		}

		/**
		 * The parameter shadows the outer field, so the activity's list is reached as
		 * RequirementMainActivity.this.requirements and the bare name means this page.
		 */
		@Override
		protected void onPostExecute(ArrayList<Requirement> requirements) {
			
			super.onPostExecute(requirements);
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Page 1 replaces the list contents in place, which keeps the adapter bound to the
			// same object; later pages append.
			if (pageIndex == 1) {
				RequirementMainActivity.this.requirements.clear();
				RequirementMainActivity.this.requirements.addAll(requirements);
			}else{
				RequirementMainActivity.this.requirements.addAll(requirements);
			}	
			// A page shorter than pageSize is treated as the last page: the footer becomes the
			// no-more view and noMoreData is set; for example 7 of 10 items.
			if (requirements.size() < pageSize){
				View view = LayoutInflater.from(context).inflate(
						R.layout.no_more_requirements, null);
				listView.removeFooterView(currentFooterView);
				listView.addFooterView(view);
				currentFooterView = view;
				noMoreData = true;
			}
			else {
				// A full page puts the loading footer back in place of whatever footer is
				// attached.
				listView.removeFooterView(currentFooterView);
				 listView.addFooterView(bottomFooterView);
				 currentFooterView = bottomFooterView;
			}
			isLoading = false;
			
			// The footer always ends in its fail state, with text chosen by current network
			// status.
			View loadingView = bottomFooterView.findViewById(R.id.ll_loading);
			View loadingFailView =  bottomFooterView.findViewById(R.id.ll_loading_fail);
			TextView failText = (TextView)bottomFooterView.findViewById(R.id.tv_fail); 
			if (!PccnApp.getInstance().isNetworkConnected()) {
				failText.setText("网络没有连接,点击重试");
			} 
			else {
				failText.setText("没有更多数据,点击重试");
			}
			loadingView.setVisibility(View.GONE);
			loadingFailView.setVisibility(View.VISIBLE);
			
			// Ends any pull gesture still showing once data has arrived.
			pullToRefreshList.onRefreshComplete();
			/* 发布新需求后，将最新一条保存到本地 */
			if ( "123".equals(tag) )
			{
				// With the "123" tag and a non-empty page, the first returned item is saved
				// through LocalDao.addNotice.
				if(requirements.size() != 0)
				{			
					requirementAdapter.notifyDataSetChanged();
					LocalDao.addNotice(requirements.get(0));
				}
				Log.i("RequireMainActivity", "发布新需求，adapter 更新数据......");
			}
			super.onPostExecute(requirements);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			searchKeyword = searchInput.getText().toString();
			
			isLoading = true;
		}
		
	}
	
	/**
	 * Rewrites the local notice store from a list, off the UI thread; the varargs to execute are
	 * ignored.
	 */
	final class RequirementSaveTask extends AsyncTask<ArrayList<Requirement>, String, String>
	{
		/**
		 * Holds the list object passed in, which in onStop is the activity's own list, not a copy.
		 */
		private ArrayList<Requirement> requirements;
		
		public RequirementSaveTask(ArrayList<Requirement> requirements) {
			this.requirements = requirements;
		}
		
		@Override
		protected String doInBackground(ArrayList<Requirement>... params) {
			// Deletes every stored notice first, then adds each item in list order, so the store
			// mirrors the list.
			LocalDao.deleteAllNotices();
			for ( int i = 0; i < requirements.size(); i++ )
			{
				LocalDao.addNotice(requirements.get(i));
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}	
	}
		
	/**
	 * The login dialog is dismissed and cleared, so a later call creates a new one.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// loginDialog stays null until createLoginDialog has been called.
		if ( loginDialog != null ) {
			loginDialog.dismiss();
			loginDialog = null;
		}
	}
	
	/**
	 * Registers requirementReceiver for the new-requirement, detail-update and detail-delete
	 * actions each time the screen resumes.
	 */
	@Override
	protected void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.infothinker.pccn.activity.requirement.BR");
		intentFilter.addAction("com.norvovik.pccn.activity.requirementDetailActivity");
		intentFilter.addAction("com.norvovik.pccn.activity.requirementDetailActivity.del");
		// From API 33 the receiver is registered as not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(requirementReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(requirementReceiver, intentFilter);
		}
		
		super.onResume();
	}
	
	/**
	 * Each stop saves the current list to local storage before the base class stops.
	 */
	@Override
	protected void onStop ()
	{
		RequirementSaveTask task = new RequirementSaveTask(requirements);
		task.execute();
		
		super.onStop();
	}
	
	/* 广播接收者,跟新通知数据 */
	private BroadcastReceiver requirementReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Each branch ends with abortBroadcast, which stops an ordered broadcast from reaching
			// later receivers.
			String action = intent.getAction();
			/* 新需求广播接收者 */
			if (action.equals("com.infothinker.pccn.activity.requirement.BR"))
			{
				// A new requirement triggers a page-1 reload tagged "123", so the first returned
				// item is stored locally.
				pageIndex = 1;
				new RequirementLoadTask().execute("123");
				
				//拦截该广播，不再向后传递
				abortBroadcast();
			}
			else if (action.equals("com.norvovik.pccn.activity.requirementDetailActivity"))
			{
				// Updates apply only when the given position is inside the list.
				Bundle bundle = intent.getExtras();
				int position = bundle.getInt("position");
				if (position >= 0 && position < requirements.size()) {
					String type = bundle.getString("updateType");
					// "praise" sets the count, with the flag "1" when it is above zero and "0"
					// otherwise; "comm" sets only the comment count.
					if (type.equals("praise")) {
						int praiseNum = bundle.getInt("praiseNum",0);
						if (praiseNum > 0) {
							requirements.get(position).praiseNum = String.valueOf(praiseNum);
							requirements.get(position).praisedFlag = "1";
						}else {
							requirements.get(position).praiseNum = String.valueOf(praiseNum);
							requirements.get(position).praisedFlag = "0";
						}
					}else if (type.equals("comm")) {
						int commentNum = bundle.getInt("commentNum",0);
						requirements.get(position).commentNum = String.valueOf(commentNum);
					}				
					requirementAdapter.notifyDataSetChanged();
				}
				//拦截该广播，不再向后传递
				abortBroadcast();				
			}
			else if (action.equals("com.norvovik.pccn.activity.requirementDetailActivity.del"))
			{
				// The removed item is passed to LocalDao.deleteNotice so the local store drops it
				// as well.
				Requirement requirement = new Requirement();
				Bundle bundle = intent.getExtras();
				int position = bundle.getInt("position");
				if (position < requirements.size() && position >= 0) {
					requirement = requirements.get(position);
					requirements.remove(position);
				}
				LocalDao.deleteNotice(requirement);
				requirementAdapter.notifyDataSetChanged();
				//拦截该广播，不再向后传递
				abortBroadcast();
			}
		}
	};
	
	/**
	 * Replaces the row at the given position with the serialized "item" sent by a detail screen.
	 */
	private BroadcastReceiver detailChangeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			LogUtil.log("界面关闭，接收到广播");
			// A missing position defaults to -1, and out-of-range positions return without
			// changes.
			if (intent != null) {
				int position = intent.getIntExtra("position", -1);
				if (position < 0 || position >= requirements.size()) {
					return;
				}
				// Kept both as the current selection and in the list, followed by an adapter
				// refresh.
				selectedRequirement = (Requirement) intent.getSerializableExtra("item");
				requirements.set(position, selectedRequirement);
				requirementAdapter.notifyDataSetChanged();
			}
			return;
		}
	};
	
	//--------------------表情处理------------------------/
		private boolean isCommenting = false;
		ImageView emoticonsNormal;
	    ImageView emoticonsChecked;
	    PasteEditText messageEditText;
	    LinearLayout moreLayout, faceContainer;
	    Button sendButton;
	    private ViewPager expressionPager;
	    private List<String> expressionNames;
	    private View bottomFooterView;
		private View currentFooterView;
		private View moreFooterView;

		/**
		 * Produces 35 names, ee_1 through ee_35, in order; each must match a public static field
		 * of SmileUtils for the grid lookup to work.
		 */
		private static List<String> buildExpressionNames() {
			List<String> expressionNames = new ArrayList<String>();
			for (int i = 1; i <= 35; i++) {
				String faceName = "ee_" + i;
				expressionNames.add(faceName);
			}
			return expressionNames;
		}
		/**
		 * Builds one grid page: page 1 holds names 0 to 19, page 2 names 20 to 34, and both end
		 * with the delete key, giving 21 and 16 cells.
		 */
		private View createExpressionPage(int page) {
			View denmonsterExpressionView = View.inflate(this,	R.layout.expression_gridview, null);
			ExpandGridView gridview = (ExpandGridView) denmonsterExpressionView.findViewById(R.id.gridview);
			List<String> expressionList = new ArrayList<String>();
			// Any other page number yields a grid holding only the delete key.
			if (page == 1) {
				expressionList.addAll(expressionNames.subList(0, 20));
			}
			else if (page == 2) {
				expressionList.addAll(expressionNames.subList(20, expressionNames.size()));
			}
			// Always the last cell, so the delete key sits at the end of each page.
			expressionList.add("delete_expression");
			final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,	1, expressionList);
			gridview.setAdapter(expressionAdapter);	

			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked name selects either insertion or the delete action.
					String expressionStr = expressionAdapter.getItem(position); // 文字
					try { // 表情
						if (expressionStr != "delete_expression") {
							// Reads the static field of SmileUtils named by the cell and appends
							// its smiled text; any exception during lookup or editing is ignored,
							// so the click then does nothing.
							Class<?> smileUtilClass = Class.forName(SmileUtils.class.getName());
							Field field = smileUtilClass.getField(expressionStr);
							messageEditText.append(SmileUtils.getSmiledText(RequirementMainActivity.this,(String) field.get(null)));
						}
						else { // 删除图片
							// Deletes before the cursor only when there is text and the cursor is
							// past the start.
							if (!TextUtils.isEmpty(messageEditText.getText())) {
								int selectionStart = messageEditText.getSelectionStart();            
								if (selectionStart > 0) {
									String body = messageEditText.getText().toString().substring(0, selectionStart);
									// Looks back for the nearest "[" before the cursor; if the
									// text from it to the cursor is a known SmileUtils key, that
									// whole span is removed, otherwise one character is. For
									// example, with the cursor at 7 and "[" at 3, characters 3 to
									// 6 are checked.
									int lastIndex = body.lastIndexOf("[");
									if (lastIndex != -1) {      
										CharSequence checkmsg = body.substring(lastIndex, selectionStart);
										if(SmileUtils.containsKey(checkmsg.toString()))
											messageEditText.getEditableText().delete(lastIndex, selectionStart);
										else
											messageEditText.getEditableText().delete(selectionStart-1, selectionStart);
							
									}
									else
										messageEditText.getEditableText().delete(selectionStart-1, selectionStart);
								}
							}
						}
					}catch (Exception e){}	
				}
			});
			
			return denmonsterExpressionView;
		}

	//--------------表情效果结束----------------------------/
}
