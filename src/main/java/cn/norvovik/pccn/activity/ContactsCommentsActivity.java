/*
 * Shows one member's comment page. The header stats come from intent extras, three tabs filter the
 * comments by kind, and a pull-to-refresh list is filled page by page from
 * ApiCaller.getMemberComments inside a CommentsTask. onCreate wires the views and listeners, then
 * starts the first load. Tab clicks and pull-to-refresh reload page 1, while reaching the last row
 * or tapping the footer works out the next page from how many comments are already held. Every
 * task writes into the shared comments list that CommentAdapter reads, and only the most recently
 * started task's result is applied.
 */
package cn.norvovik.pccn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.Post;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;
import cn.norvovik.pccn.util.DateFormatter;

import java.util.ArrayList;
import java.util.Map;

public class ContactsCommentsActivity extends BaseActivity {
	private TextView backView;
	private LinearLayout editView;
	private TextView storeNameView;
	private TextView sortView;
	private TextView sortWordView;
	private TextView browseNumView;
	private TextView likeView;
	private TextView likeNumView;
	private TextView commentNumView;
	private TextView majorView;
	private TextView attitudeView;
	private TextView contactView;
	private TextView contactNumView;
	private RelativeLayout goodLayout;
	private RelativeLayout midLayout;
	private RelativeLayout badLayout;
	private TextView goodText;
	private TextView midText;
	private TextView badText;
	private View goodLine;
	private View midLine;
	private View badLine;
	private LinearLayout containerLayout;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	/**
	 * Shared between CommentsTask, which changes it only in onPostExecute on the UI thread and
	 * then calls notifyDataSetChanged, and CommentAdapter, which reads it for every row.
	 */
	private ArrayList<Post> comments = new ArrayList<Post>();
	/**
	 * Apart from browseValue, these defaults are overwritten from intent extras in onCreate, so
	 * only browseValue keeps its "0".
	 */
	private String levelValue = "0";
	private String serviceValue = "0";
	private String commentValue = "0";
	private String browseValue = "0";
	private String likeValue = "0";
	private String contactValue = "0";
	PccnApp app = PccnApp.getInstance();
	
	private String targetUid;
	private String targetName;
	
	// 1 = good, 2 = moderate, 0 = bad
	private int commentType = 1;
	
	View commentFooter;
	View failLayout;
	TextView failText;
	private View loadingLayout;
	private ProgressBar refreshProgress;

	/**
	 * Set true in onPreExecute and false only when the latest task posts its result. The pull,
	 * last-item and footer handlers check it so they don't start overlapping requests; tab clicks
	 * do not check it.
	 */
	boolean loading;
	/**
	 * The task started most recently; any older task that finishes afterwards is ignored in
	 * onPostExecute.
	 */
	private CommentsTask latestTask;
	/**
	 * pageIndex is 1-based; each request asks for pageSize comments.
	 */
	int pageIndex = 1, pageSize = 10;
	private String noNetworkMsg;
	private String noMoreDataMsg;
	
	String from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storecomment);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle.containsKey("from")){
			from=bundle.getString("from");
		}
		
		personCommentLayout = (LinearLayout) findViewById(R.id.storecomment_person_comment);
		personCommentLayout.setVisibility(View.VISIBLE);
		
		targetUid = getIntent().getStringExtra("uid");
		targetName = getIntent().getStringExtra("name");
		
		levelValue = getIntent().getStringExtra("level");
		serviceValue = getIntent().getStringExtra("service");
		commentValue = getIntent().getStringExtra("comment");
		likeValue = getIntent().getStringExtra("like");
		contactValue = getIntent().getStringExtra("contact");
		
		noNetworkMsg=getString(R.string.no_network);
		noMoreDataMsg=getString(R.string.no_more_data);
		
		refreshProgress = (ProgressBar) findViewById(R.id.pb_refresh);

		majorView = (TextView) findViewById(R.id.store_comment_major_tv);
		attitudeView = (TextView) findViewById(R.id.store_comment_attitude_tv);
		backView = (TextView) findViewById(R.id.store_comment_back_tv);
		editView = (LinearLayout) findViewById(R.id.store_comment_edit_ib);
		storeNameView=(TextView)findViewById(R.id.store_comment_storename_tv);
		likeNumView=(TextView)findViewById(R.id.store_comment_like_num_tv);
		commentNumView=(TextView)findViewById(R.id.store_comment_commentnum_tv);
		contactNumView=(TextView)findViewById(R.id.store_comment_contact_num_tv);
		
		sortView=(TextView)findViewById(R.id.store_comment_sort_tv);
		sortView.setVisibility(View.GONE);
		sortWordView=(TextView)findViewById(R.id.store_comment_sort_word_tv);
		sortWordView.setVisibility(View.GONE);
		browseNumView=(TextView)findViewById(R.id.store_comment_browsenum_tv);
		browseNumView.setVisibility(View.GONE);
		findViewById(R.id.store_comment_browser).setVisibility(View.GONE);
		
		
		likeView=(TextView)findViewById(R.id.store_comment_like_tv);
		likeView.setVisibility(View.VISIBLE);
		contactView=(TextView)findViewById(R.id.store_comment_contact_tv);

		
		
		// With no "from" extra, the write-comment button and the contact label are shown; any
		// "from" value hides both.
		if(from==null){
			editView.setVisibility(View.VISIBLE);
			contactView.setVisibility(View.VISIBLE);
		}else{
			editView.setVisibility(View.GONE);
			contactView.setVisibility(View.GONE);
		}
		
		goodText = (TextView) findViewById(R.id.store_comment_good_tv);
		midText = (TextView) findViewById(R.id.store_comment_mid_tv);
		badText = (TextView) findViewById(R.id.store_comment_bad_tv);
		
		goodLayout=(RelativeLayout)findViewById(R.id.store_comment_good_ll);
		midLayout=(RelativeLayout)findViewById(R.id.store_comment_mid_ll);
		badLayout=(RelativeLayout)findViewById(R.id.store_comment_bad_ll);
		
		goodLine=findViewById(R.id.good_view);
		midLine=findViewById(R.id.mid_view);
		badLine=findViewById(R.id.bad_view);
		containerLayout=(LinearLayout)findViewById(R.id.store_comment_container_ll);

		majorView.setText(levelValue + "");
		attitudeView.setText(serviceValue + "");
		commentNumView.setText(":" + commentValue);
		storeNameView.setText(targetName);
		browseNumView.setText(browseValue);
		likeNumView.setText(likeValue);
		contactNumView.setText(contactValue);
		
		backView.setOnClickListener(new ClickHandler());
		editView.setOnClickListener(new ClickHandler());
		goodLayout.setOnClickListener(new ClickHandler());
		midLayout.setOnClickListener(new ClickHandler());
		badLayout.setOnClickListener(new ClickHandler());
		
		//init comment list
		refreshListView = new PullToRefreshListView(this, PullToRefreshBase.Mode.BOTH,
				PullToRefreshBase.AnimationStyle.FLIP);
		refreshListView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		containerLayout.addView(refreshListView);
		// Mode.BOTH allows pulling from either end; both reload page 1, and the pull is ignored
		// while a request is running or offline.
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(app.isNetworkConnected()){
					if (loading)
						return;
					pageIndex = 1;
					new CommentsTask().execute();
				}else{
					Toast.makeText(ContactsCommentsActivity.this, "无法连接到网络", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Near the end of the list, the footer shows a spinner when online or the no-network text
		// when offline, even if a request is already running; only when idle is the next page
		// requested.
		refreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					public void onLastItemVisible() {
						Log.i("ContactsCommentsActivity","last item is visible.....");
						commentFooter.setVisibility(View.VISIBLE);
						if(PccnApp.getInstance().isNetworkConnected()){
							setLoadingState(true);
						}else{
							setLoadingState(false);
						}
						if (loading)
							return;
						// Recompute the page from what is loaded before incrementing. For example,
						// 23 comments gives ceil(23/10) = 3, so page 4 is requested; with 0
						// comments, page 1 is requested.
						updatePageCount();
						pageIndex++;
						new CommentsTask().execute();
					}
				});
		
		listView = refreshListView.getRefreshableView();
		listView.setPadding(0, 5, 0, 5);
		listView.setFadingEdgeLength(0);
		listView.setScrollingCacheEnabled(false);
		listView.setScrollbarFadingEnabled(true);
		listView.setVerticalScrollBarEnabled(false);
		
		// Inflated without a parent. Its loading and failure sub-layouts are switched by
		// setLoadingState.
		commentFooter = LayoutInflater.from(this).inflate(R.layout.home_bottom, null);
		failText=(TextView)commentFooter.findViewById(R.id.tv_fail);
		loadingLayout=commentFooter.findViewById(R.id.ll_loading);
		failLayout=commentFooter.findViewById(R.id.ll_loading_fail);

		commentFooter.setOnClickListener(new View.OnClickListener() {
			String initialFailText = failText.getText().toString();
			@Override
			public void onClick(View v) {
				// Retrying from the footer only works while the failure panel is visible and
				// nothing is loading, and it follows the same paging rule as the last-item
				// handler.
				if(failLayout.getVisibility()==View.VISIBLE&&!loading){
					if(PccnApp.getInstance().isNetworkConnected()){
						setLoadingState(true);
					}else{
						setLoadingState(false);
					}
					updatePageCount();
					pageIndex++;
					new CommentsTask().execute();
				}
			}
		});

		listView.setFooterDividersEnabled(false);
		// Added before setAdapter, which older Android releases require for footer views.
		listView.addFooterView(commentFooter);
		commentFooter.setVisibility(View.VISIBLE);
		
		adapter = new CommentAdapter();
		listView.setAdapter(adapter);
		
		// When offline at start, the list stays empty until a pull or a tab click loads it.
		if(app.isNetworkConnected()){
			new CommentsTask().execute();
		}else{
			Toast.makeText(this, "无法连接到网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Counts the pages already loaded, rounding up: 20 comments gives 2, 21 gives 3, and 0 gives
	 * 0.
	 */
	public void updatePageCount(){
		int pageCount=comments.size()/pageSize;
		if(comments.size()%pageSize!=0) pageCount++;
		pageIndex=pageCount;
	}
	
	/**
	 * true shows the spinner. false shows the failure panel, whose text is chosen by connectivity:
	 * no-network when offline, otherwise no-more-data. Because every finished load calls this with
	 * false, a visible footer normally reads no-more-data.
	 */
	public void setLoadingState(boolean loading){
		if(loading){
			loadingLayout.setVisibility(View.VISIBLE);
			failLayout.setVisibility(View.GONE);
		}else{
			if(!PccnApp.getInstance().isNetworkConnected()){
				failText.setText(noNetworkMsg);
			}else{
				failText.setText(noMoreDataMsg);
			}
			loadingLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private CommentAdapter adapter;
	private LinearLayout personCommentLayout;
	
	final class CommentsTask extends AsyncTask<Object, Object, Map<String, Object>> {
		private int requestPage;
		private int requestType;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			latestTask = this;
			// Snapshots the page and type when the task starts, so later clicks can't change what
			// this task requests or how its result is merged.
			requestPage = pageIndex;
			requestType = commentType;
			refreshProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Map<String, Object> doInBackground(Object... params) {
			Log.i("ContactsCommentsActivity"," comments is loading .....");
			return ApiCaller.getMemberComments(targetUid, requestPage + "", pageSize + "", requestType);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// A newer task has started since this one, so its result is dropped and loading stays
			// true until the newer task posts.
			if (this != latestTask)
				return;
			refreshProgress.setVisibility(View.GONE);
			loading = false;
			refreshListView.onRefreshComplete();
			
			// The result must hold numeric strings under these keys; Integer.valueOf throws
			// NumberFormatException otherwise.
			int good = Integer.valueOf((String)result.get("positive_num"));	// 好评
			int mid = Integer.valueOf((String)result.get("moderate_num"));	// 中评
			int bad = Integer.valueOf((String)result.get("negative_num"));	// 差评
			goodText.setText("好评：" + good);
			midText.setText("中评：" + mid);
			badText.setText("差评：" + bad);

			
			ArrayList<Post> list = (ArrayList<Post>) result.get("list");
			// Page 1 replaces the list, as after a pull or tab switch; later pages are appended to
			// it.
			if (requestPage == 1) {
				comments.clear();
				comments.addAll(list);
			} else {
				comments.addAll(list);
			}
			// The footer is hidden only when this page returned items. An empty page leaves it
			// visible, showing the no-more-data text set below.
			if (list.size() > 0) {
				commentFooter.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			setLoadingState(false);
			refreshListView.onRefreshComplete();
		}
	}

	/**
	 * Wraps one inflated comment_item row and keeps references to its children, so getView doesn't
	 * look them up again when a row is reused.
	 */
	final class CommentItemView extends LinearLayout {
		ImageView icon;
		TextView title;
		TextView content;
		TextView time;
		RatingBar rating;
		public CommentItemView(Context context) {
			super(context);
			addView(LayoutInflater.from(context).inflate(R.layout.comment_item, null),
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			icon=(ImageView) findViewById(R.id.iv_icon);
			title=(TextView) findViewById(R.id.tv_title);
			content=(TextView) findViewById(R.id.tv_content);
			time=(TextView) findViewById(R.id.tv_time);
			rating=(RatingBar) findViewById(R.id.rt_ratting);
		}
	}
	
	public final class CommentAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = new CommentItemView(ContactsCommentsActivity.this);
			Post p = comments.get(position);
			
			CommentItemView view = (CommentItemView) convertView;
			ImageLoader.getInstance(ContactsCommentsActivity.this).displayImage(p.icon, view.icon);
			view.title.setText(p.title);
			view.content.setText(p.content);
			view.setTag(p.taggroup);

			// sortKey1 carries the star rating as a string; null or empty shows 0 stars, and
			// Float.valueOf throws on other non-numeric text.
			if(p.sortKey1 != null && !p.sortKey1.equals(""))
				view.rating.setRating(Float.valueOf(p.sortKey1));			// 星级
			else
				view.rating.setRating(0);
			
			// 评论发表日期
			String time = DateFormatter.formatDate(Long.parseLong(p.postTime)*1000, "yyyy/M/d");
			// postTime is parsed as seconds and multiplied by 1000 for milliseconds, so
			// "1500000000" becomes 1500000000000. The M and d patterns print month and day without
			// zero padding.
			view.time.setText(time);
			return convertView;
		}

		@Override
		public int getCount() {
			return comments.size();
		}
		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}
		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount();
		}
	}	
	
	/**
	 * One listener class is shared by every header control and dispatches on the clicked view's
	 * id; it holds no state of its own.
	 */
	private final class ClickHandler implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.store_comment_back_tv:
				ContactsCommentsActivity.this.finish();
				break;
			case R.id.store_comment_edit_ib:
				// Opens the comment editor for this member only when logged in, passing the same
				// uid and name this page was opened with.
				if(PccnApp.getInstance().isLoggedIn()){
					Intent intent = new Intent(ContactsCommentsActivity.this,
							EditContactsCommentActivity.class);
					intent.putExtra("uid", targetUid);
					intent.putExtra("name", targetName);
					startActivity(intent);
				}else{
					Toast.makeText(ContactsCommentsActivity.this, "未登录不能写评论", Toast.LENGTH_SHORT).show();
				}
				break;
			// Each tab highlights itself and greys the other two even when offline, so the
			// highlighted tab can differ from the comments still shown.
			case R.id.store_comment_good_ll:
				goodText.setTextColor(getResources().getColor(R.color.green_geren));
				goodLine.setBackgroundColor(getResources().getColor(R.color.green_geren));
				midText.setTextColor(getResources().getColor(R.color.black));
				midLine.setBackgroundColor(getResources().getColor(R.color.gray));
				badText.setTextColor(getResources().getColor(R.color.black));
				badLine.setBackgroundColor(getResources().getColor(R.color.gray));
				if(app.isNetworkConnected()){
					// The type codes are 1 for good, 2 for moderate and 0 for bad. A request
					// already in flight isn't awaited; because latestTask is replaced, only this
					// new request's result will be shown.
					commentType = 1;
					pageIndex = 1;
					new CommentsTask().execute();
				}else
					Toast.makeText(ContactsCommentsActivity.this, "无法连接到网络", Toast.LENGTH_SHORT).show();
				break;
			case R.id.store_comment_mid_ll:
				goodText.setTextColor(getResources().getColor(R.color.black));
				goodLine.setBackgroundColor(getResources().getColor(R.color.gray));
				midText.setTextColor(getResources().getColor(R.color.green_geren));
				midLine.setBackgroundColor(getResources().getColor(R.color.green_geren));
				badText.setTextColor(getResources().getColor(R.color.black));
				badLine.setBackgroundColor(getResources().getColor(R.color.gray));
				if(app.isNetworkConnected()){
					pageIndex = 1;
					commentType = 2;
					new CommentsTask().execute();
				}else
					Toast.makeText(ContactsCommentsActivity.this, "无法连接到网络", Toast.LENGTH_SHORT).show();
				break;
			case R.id.store_comment_bad_ll:
				goodText.setTextColor(getResources().getColor(R.color.black));
				goodLine.setBackgroundColor(getResources().getColor(R.color.gray));
				midText.setTextColor(getResources().getColor(R.color.black));
				midLine.setBackgroundColor(getResources().getColor(R.color.gray));
				badText.setTextColor(getResources().getColor(R.color.green_geren));
				badLine.setBackgroundColor(getResources().getColor(R.color.green_geren));
				if(app.isNetworkConnected()){
					commentType = 0;
					pageIndex = 1;
					new CommentsTask().execute();
				}else
					Toast.makeText(ContactsCommentsActivity.this, "无法连接到网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	
}
