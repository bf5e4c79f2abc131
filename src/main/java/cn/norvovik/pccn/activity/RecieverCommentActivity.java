/*
 * Shows the comments left for one member, whose uid comes from the launching intent, split into
 * three tabs by rating class, with pull-to-refresh and page-by-page loading at the list end. The
 * fields page, filterType, loading and comments are shared by the tab listener, the list listeners
 * and CommentLoadTask. Each task copies page and filterType when it starts, fetches one page
 * through ApiCaller, and only the most recently started task may apply its result. CommentAdapter
 * renders rows straight from the comments list, so every change there must be followed by
 * notifyDataSetChanged.
 */
package cn.norvovik.pccn.activity;

import android.content.Context;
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

public class RecieverCommentActivity extends BaseActivity {

	private TextView backTv;
	private TextView storeNameTv;

	private LinearLayout container;

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private CommentAdapter adapter;
	private ProgressBar progressBar;
	
	private String uid;
	private String storeName;
	
	/**
	 * Backing list for CommentAdapter; a response for page 1 replaces its contents and any later
	 * page is appended.
	 */
	private ArrayList<Post> comments = new ArrayList<Post>();
	
	private int filterType = 1;  // 0=bad  1=good  2=moderate
	
	/**
	 * Set true when a task starts and false only when the latest task finishes; the load-more and
	 * footer-retry paths check it, while tab switches and pull-to-refresh start a task regardless.
	 */
	boolean loading;
	/**
	 * The last task to start; older tasks that finish later see they are not this one and discard
	 * their results.
	 */
	private CommentLoadTask latestTask;
	private PccnApp app = PccnApp.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recievercomment);
		// uid is sent with every comment request and name is shown in the header.
		uid = getIntent().getStringExtra("uid");
		storeName = getIntent().getStringExtra("name");

		noNetworkText = getString(R.string.no_network);
		noMoreDataText = getString(R.string.no_more_data); 
		backTv = (TextView) findViewById(R.id.store_comment_back_tv);
		storeNameTv = (TextView) findViewById(R.id.store_comment_storename_tv);

		goodLayout = (LinearLayout) findViewById(R.id.store_comment_good_ll);
		midLayout = (LinearLayout) findViewById(R.id.store_comment_mid_ll);
		badLayout = (LinearLayout) findViewById(R.id.store_comment_bad_ll);
		
		goodText = (TextView) findViewById(R.id.store_comment_good_tv);
		midText = (TextView) findViewById(R.id.store_comment_mid_tv);
		badText = (TextView) findViewById(R.id.store_comment_bad_tv);
		
		goodLine = findViewById(R.id.good_view);
		midLine = findViewById(R.id.mid_view);
		badLine = findViewById(R.id.bad_view);
		
		container = (LinearLayout) findViewById(R.id.store_comment_container_ll);
		progressBar = (ProgressBar) findViewById(R.id.recievercomment_pb);

		backTv.setOnClickListener(new TabClickListener());
		goodLayout.setOnClickListener(new TabClickListener());
		midLayout.setOnClickListener(new TabClickListener());
		badLayout.setOnClickListener(new TabClickListener());
		storeNameTv.setText(storeName);

		// The pull-to-refresh list is built in code and added to the container, so its layout
		// params are set here to fill that container.
		refreshListView = new PullToRefreshListView(this, PullToRefreshBase.Mode.BOTH, PullToRefreshBase.AnimationStyle.FLIP);
		LinearLayout.LayoutParams layoutParams =
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		refreshListView.setLayoutParams(layoutParams);
		container.addView(refreshListView);

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refresh resets to page 1 so the result replaces the list, keeping the currently
				// selected filter.
				page = 1;
				new CommentLoadTask().execute();
			}
		});
		
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				Log.i("RecieverCommentActivity", "last item is visible.....");
				footerView.setVisibility(View.VISIBLE);
				if (PccnApp.getInstance().isNetworkConnected()) {
					setFooterLoading(true);
				} else {
					setFooterLoading(false);
				}

				// The page is recomputed from the items already held and then advanced, so the
				// request asks for the page after those; with 20 items this gives 2, then 3.
				if (!loading) {
					updatePageCount();
					page++;
					new CommentLoadTask().execute();
				}
			}
		});

		listView = refreshListView.getRefreshableView();
		listView.setPadding(0, 5, 0, 5);
		listView.setFadingEdgeLength(0);
		listView.setScrollingCacheEnabled(false);
		listView.setScrollbarFadingEnabled(true);
		listView.setVerticalScrollBarEnabled(false);

		footerView = LayoutInflater.from(this).inflate(R.layout.home_bottom, null);
		failText = (TextView) footerView.findViewById(R.id.tv_fail);
		loadingLayout = footerView.findViewById(R.id.ll_loading);
		failLoadingLayout = footerView.findViewById(R.id.ll_loading_fail);
		footerView.setOnClickListener(new View.OnClickListener() {
			
			private final String initialFailText = failText.getText().toString();
			
			@Override
			public void onClick(View v) {
				// A footer tap retries only while the failure row is visible and no load is
				// running.
				if (failLoadingLayout.getVisibility() == View.VISIBLE && !loading) {
					if (PccnApp.getInstance().isNetworkConnected()) {
						setFooterLoading(true);
					} else {
						setFooterLoading(false);
					}
					updatePageCount();
					page++;
					new CommentLoadTask().execute();
				}
			}
		});
		listView.setFooterDividersEnabled(false);
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to appear.
		listView.addFooterView(footerView);        //显示footerView
		footerView.setVisibility(View.VISIBLE);
		
		adapter = new CommentAdapter();
		listView.setAdapter(adapter);
		
		// The first page is requested only when a network is available; otherwise only a toast is
		// shown and the list stays empty.
		if(app.isNetworkConnected()){
			new CommentLoadTask().execute();
		}else{
			Toast.makeText(this, "无法连接到网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles the back text and the three tab layouts, telling them apart by view id.
	 */
	private final class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.store_comment_back_tv:
				RecieverCommentActivity.this.finish();
				break;
			case R.id.store_comment_good_ll:
				// Tab colours change on every tap, but filterType and page change only when
				// connected, so an offline tap highlights the new tab while the old list stays.
				goodText.setTextColor(getResources().getColor(R.color.green_geren));
				goodLine.setBackgroundColor(getResources().getColor(R.color.green_geren));
				midText.setTextColor(getResources().getColor(R.color.black));
				midLine.setBackgroundColor(getResources().getColor(R.color.gray));
				badText.setTextColor(getResources().getColor(R.color.black));
				badLine.setBackgroundColor(getResources().getColor(R.color.gray));
				
				if(app.isNetworkConnected()){
					filterType = 1;
					page = 1;
					new CommentLoadTask().execute();
				}else{
					Toast.makeText(RecieverCommentActivity.this, "无法连接到网络", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.store_comment_mid_ll:
				goodText.setTextColor(getResources().getColor(R.color.black));
				goodLine.setBackgroundColor(getResources().getColor(R.color.gray));
				midText.setTextColor(getResources().getColor(R.color.green_geren));
				midLine.setBackgroundColor(getResources().getColor(R.color.green_geren));
				badText.setTextColor(getResources().getColor(R.color.black));
				badLine.setBackgroundColor(getResources().getColor(R.color.gray));
				if(app.isNetworkConnected()){
					page = 1;
					filterType = 2;
					new CommentLoadTask().execute();
				}else{
					Toast.makeText(RecieverCommentActivity.this, "无法连接到网络", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.store_comment_bad_ll:
				goodText.setTextColor(getResources().getColor(R.color.black));
				goodLine.setBackgroundColor(getResources().getColor(R.color.gray));
				midText.setTextColor(getResources().getColor(R.color.black));
				midLine.setBackgroundColor(getResources().getColor(R.color.gray));
				badText.setTextColor(getResources().getColor(R.color.green_geren));
				badLine.setBackgroundColor(getResources().getColor(R.color.green_geren));
				if(app.isNetworkConnected()){
					filterType = 0;
					page = 1;
					new CommentLoadTask().execute();
				}else{
					Toast.makeText(RecieverCommentActivity.this, "无法连接到网络", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	View footerView;
	View failLoadingLayout;
	TextView failText;
	private View loadingLayout;  // footerView

	/**
	 * One-based page number of the next request; reset to 1 by refresh and tab switches.
	 */
	int page = 1;

	private int pageSize = 10;

	/**
	 * Computes how many pages the held comments fill, rounding up: 20 items give 20/10 = 2, and 25
	 * items give 2 plus 1 for the remainder, so 3.
	 */
	public final void updatePageCount() {
		page = comments.size() / pageSize;
		if (comments.size() % pageSize != 0) {
			page ++;
		}
	}

	private String noNetworkText;
	private String noMoreDataText;
	
	/**
	 * Shows the spinner row when true; otherwise shows the failure row with the no-network text if
	 * offline, or the no-more-data text if online.
	 */
	public final void setFooterLoading(boolean isLoading) {
		if (isLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
			failLoadingLayout.setVisibility(View.GONE);
		} else {
			if (!PccnApp.getInstance().isNetworkConnected()) {
				failText.setText(noNetworkText);
			} else {
				failText.setText(noMoreDataText);
			}
			loadingLayout.setVisibility(View.GONE);
			failLoadingLayout.setVisibility(View.VISIBLE);
		}
	} 
	
	private TextView goodText;
	private TextView midText;
	private TextView badText;
	private View goodLine; 
	private View midLine; 
	private View badLine; 
	
	private LinearLayout goodLayout; 
	private LinearLayout midLayout; 
	private LinearLayout badLayout; 
	/**
	 * Loads one page of comments for the current member and filter, then updates the tab counts
	 * and the list.
	 */
	final class CommentLoadTask extends AsyncTask<Object, Object, Map<String, Object>>{
		private int requestPage;
		private int requestType;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			latestTask = this;
			// Copying page and filterType here keeps this request and its result handling fixed
			// even if a tab or refresh changes them while it runs.
			requestPage = page;
			requestType = filterType;
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Map<String, Object> doInBackground(Object... object) {
			Log.i("RecieverCommentActivity", " comments is loading .....");
			// Page and page size are passed as strings; requestType is the filter code described
			// next to filterType.
			return ApiCaller.getMemberComments(uid, requestPage + "", pageSize + "", requestType);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// A superseded task returns before touching the list, spinner or loading flag, leaving
			// them to the newer task.
			if (this != latestTask)
				return;
			progressBar.setVisibility(View.GONE);
			loading = false;
			refreshListView.onRefreshComplete();
			// The counts arrive as strings and update all three tab labels on every response,
			// whichever filter was requested.
			int positiveNum = Integer.valueOf((String)result.get("positive_num"));
			int moderateNum = Integer.valueOf((String)result.get("moderate_num"));
			int negativeNum = Integer.valueOf((String)result.get("negative_num"));
			
			goodText.setText("好评："+positiveNum);
			midText.setText("中评："+moderateNum);
			badText.setText("差评："+negativeNum);
			
			@SuppressWarnings("unchecked")
			ArrayList<Post> list = (ArrayList<Post>) result.get("list");
			// Page 1 replaces the held comments; any other page is appended after them.
			if (requestPage == 1) {
				comments.clear();
				comments.addAll(list);
			} else {
				comments.addAll(list);
			}
			
			// When comments exist the footer is hidden while the adapter refreshes; the footer is
			// then made visible again showing the failure row with its no-network or no-more-data
			// text.
			if(comments.size()>0){
				footerView.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			setFooterLoading(false);
			footerView.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Wraps the inflated comment_item layout and keeps its child views in fields, so getView fills
	 * a recycled row without looking them up again.
	 */
	final class CommentItemView extends LinearLayout {
		
		ImageView avatar;    // iv_icon
		TextView title;      // tv_title
		TextView content;    // tv_content
		TextView time;       // tv_time
		RatingBar ratingBar; // rt_ratting
		
		public CommentItemView(Context context) {
			super(context);
			final View view =
				LayoutInflater.from(context).inflate(R.layout.comment_item, null);
			addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			avatar = (ImageView) findViewById(R.id.iv_icon);
			title = (TextView) findViewById(R.id.tv_title);
			content = (TextView) findViewById(R.id.tv_content);
			time = (TextView) findViewById(R.id.tv_time);
			ratingBar = (RatingBar) findViewById(R.id.rt_ratting);
		}
		
	}

	public final class CommentAdapter extends BaseAdapter {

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
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only one view type is declared, so any recycled convertView is a CommentItemView and
			// the cast below holds.
			if (convertView == null) {
				convertView = new CommentItemView(RecieverCommentActivity.this);
			}
			Post post = comments.get(position);
			CommentItemView itemView = (CommentItemView)convertView;
			ImageLoader.getInstance(RecieverCommentActivity.this).displayImage(post.icon, itemView.avatar);
			
			itemView.title.setText(post.username);
			itemView.content.setText(post.content);
			// The row carries the comment's rid as its tag.
			itemView.setTag(post.rid);
			// sortKey1 holds the star rating as text; null or empty shows zero stars.
			if(post.sortKey1 != null && !post.sortKey1.equals("")){
				itemView.ratingBar.setRating(Float.valueOf(post.sortKey1));
			}else{
				itemView.ratingBar.setRating(0);
			}
			Log.d("pccn", "getPicturegetPicture" + post.picture);
			String format = "yyyy/M/d";
			// postTime is in seconds and is multiplied by 1000 to milliseconds before formatting,
			// so 1500000000 becomes 1500000000000.
			String timeStr = DateFormatter.formatDate((Long.parseLong(post.postTime) * 1000), format);
			
			itemView.time.setText(timeStr);
			return convertView;
		}

	}

}
