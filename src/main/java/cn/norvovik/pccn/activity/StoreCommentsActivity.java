/*
 * Shows a store's comments in good, moderate and bad tabs, each backed by its own cached list that
 * a single adapter is switched between. Every fetch goes through LoadCommentsTask, which captures
 * the selected type and pageNumber when created, calls ApiCaller off the main thread, then
 * replaces the list on page 1 or appends later pages and refreshes the tab counts. Pull-to-refresh
 * sets pageNumber to 1, while reaching the last row or tapping the failed footer first recomputes
 * pageNumber from the cached list size and then adds one. The shared isLoading flag keeps those
 * three paths from starting a second request while one is running.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CommentsAdapter;
import cn.norvovik.pccn.modle.Post;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

public class StoreCommentsActivity extends BaseActivity {
	private TextView backView;
	private LinearLayout editLayout;
	private Button goodBtn;
	private Button midBtn;
	private Button badBtn;
	private LinearLayout container;
	private PullToRefreshListView pullRefreshView;
	private ListView listView;
	private View loadingView;
	private CommentsAdapter adapter;
	private ArrayList<Post> allComments = new ArrayList<Post>();
	/**
	 * Per-tab caches kept across tab switches, so returning to a tab that already has rows shows
	 * them without a new request; the adapter is pointed at one of these lists directly.
	 */
	private ArrayList<Post> goodComments = new ArrayList<Post>();
	private ArrayList<Post> midComments = new ArrayList<Post>();
	private ArrayList<Post> badComments = new ArrayList<Post>();
	/**
	 * Tab identifiers passed to ApiCaller.getComments as the comment type and used as switch
	 * labels, so they must stay compile-time constants; note the bad tab uses 0.
	 */
	private final int typeGood = 1;
	private final int typeMid = 2;
	private final int typeBad = 0;

	private String noNetworkText;
	private String noMoreDataText;

	private String storeId;
	private String storeName;
	private int positiveNum;
	private int moderateNum;
	private int negativeNum;

	private int commentType;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storecomment2);
		// Starts on the good tab to match the pre-selected good button and the adapter's initial
		// goodComments list.
		commentType = typeGood;

		storeId = getIntent().getStringExtra("sid");
		storeName = getIntent().getStringExtra("name");

		noNetworkText = getString(R.string.no_network);
		noMoreDataText = getString(R.string.no_more_data);


		// title 总头布局，backView标题回退TextView
		View title = LayoutInflater.from(this).inflate(
				R.layout.storecomment_head, null);
		progressBar = (ProgressBar) findViewById(R.id.pb_refresh);

		backView = (TextView) findViewById(R.id.store_comment_back_tv);
		editLayout = (LinearLayout) findViewById(R.id.store_comment_edit_ll);

		// The header row is inflated without a parent and added later as a list header, so the tab
		// buttons are looked up in it, while the back and edit controls come from the activity
		// layout.
		goodBtn = (Button) title.findViewById(R.id.store_comment_good_btn);
		goodBtn.setSelected(true);
		midBtn = (Button) title.findViewById(R.id.store_comment_mid_btn);
		badBtn = (Button) title.findViewById(R.id.store_comment_bad_btn);
		container = (LinearLayout) findViewById(R.id.store_comment_container_ll);

		ButtonClickListener btnClickListener = new ButtonClickListener();
		backView.setOnClickListener(btnClickListener);
		editLayout.setOnClickListener(btnClickListener);
		goodBtn.setOnClickListener(btnClickListener);
		midBtn.setOnClickListener(btnClickListener);
		badBtn.setOnClickListener(btnClickListener);

		
		String viewNumberText = getString(R.string.browse_number);
		String commentNumberText = getString(R.string.comment_number);

		// The pull-to-refresh list is built in code with both pull directions enabled and added to
		// the container.
		pullRefreshView = new PullToRefreshListView(this,
				PullToRefreshBase.Mode.BOTH, PullToRefreshBase.AnimationStyle.FLIP);
		pullRefreshView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		container.addView(pullRefreshView);

		pullRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Refresh reloads from page 1, whose result replaces the selected tab's
						// list; offline, the refresh must still be completed or its spinner stays
						// shown.
						if (PccnApp.getInstance().isNetworkConnected()) {
							if (!isLoading) {
								pageNumber = 1;
								new LoadCommentsTask().execute();
							}
						} else {
							Toast.makeText(StoreCommentsActivity.this, "无法连接到网络",
									Toast.LENGTH_SHORT).show();
							pullRefreshView.onRefreshComplete();
						}
					}
				});
			
		pullRefreshView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						Log.i("StoreCommentsActivity", "last item is visible.....");
						// A non-empty page hides the footer, so it is shown again here; the next
						// page number comes from the cached list size rather than the last
						// requested page.
						footerView.setVisibility(View.VISIBLE);
						if (PccnApp.getInstance().isNetworkConnected()) {
							setLoadingState(true);
						} else {
							setLoadingState(false);
						}
						if (!isLoading) {
							updatePageCount();
							pageNumber = pageNumber + 1;
							new LoadCommentsTask().execute();

						}
					}
				});

		listView = pullRefreshView.getRefreshableView();
		listView.setBackgroundColor(Color.rgb(243, 243, 243));
		listView.setFadingEdgeLength(0);
		listView.setScrollbarFadingEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		listView.setVerticalScrollBarEnabled(true);
		listView.setScrollingCacheEnabled(false);

		// 底部正在加载布局,失败
		footerView = LayoutInflater.from(this)
				.inflate(R.layout.home_bottom, null);
		failText = (TextView) footerView.findViewById(R.id.tv_fail);
		loadingView = footerView.findViewById(R.id.ll_loading);
		loadingFailView = footerView.findViewById(R.id.ll_loading_fail);
		// Retries only when the failure panel is showing and no request is running, using the same
		// page computation as reaching the last item.
		footerView.setOnClickListener(new View.OnClickListener() {
			String initialText = failText.getText().toString();

			@Override
			public void onClick(View v) {
				if (loadingFailView.getVisibility() == View.VISIBLE
						&& !isLoading) {
					if (PccnApp.getInstance().isNetworkConnected()) {
						setLoadingState(true);
					} else {
						setLoadingState(false);
					}
					updatePageCount();

					pageNumber = pageNumber + 1;
					new LoadCommentsTask().execute();
				}
			}
		});

		listView.setFooterDividersEnabled(false);
		listView.setDivider(getResources().getDrawable(R.color.divider));
		listView.setDividerHeight(1);
		listView.setHeaderDividersEnabled(false);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.addHeaderView(title);
		listView.addFooterView(footerView);
		footerView.setVisibility(View.VISIBLE);

		// The first task below fills goodComments with page 1, which this adapter already shows.
		adapter = new CommentsAdapter(this, goodComments);

		listView.setAdapter(adapter);

		// 在listview加载初始化数据
		new LoadCommentsTask().execute();

	}

	/**
	 * Sets pageNumber to the pages already held for the selected tab, rounding up: 23 cached rows
	 * with pageSize 10 give 23/10 = 2 plus 1 for the remainder, so 3, and callers then add one to
	 * request page 4. With 20 rows the next request is page 3; an empty list gives 0, so the next
	 * request is page 1 and replaces the list.
	 */
	public final void updatePageCount() {
		ArrayList<Post> mList = new ArrayList<Post>();
		switch (commentType) {
		case typeGood:
			mList = goodComments;
			break;
		case typeMid:
			mList = midComments;
			break;
		case typeBad:
			mList = badComments;
			break;

		}
		pageNumber = mList.size() / pageSize;
		if (mList.size() % pageSize != 0) {
			pageNumber++;
		}
	}

	/**
	 * True shows the spinner panel; false shows the failure panel, reading no network when offline
	 * and otherwise no more data. onPostExecute calls it with false after every response, so a
	 * visible footer rests on the failure panel.
	 */
	public final void setLoadingState(boolean isLoading) {
		if (isLoading) {
			loadingView.setVisibility(View.VISIBLE);
			loadingFailView.setVisibility(View.GONE);
		} else {
			if (!PccnApp.getInstance().isNetworkConnected()) {
				failText.setText(noNetworkText);
			} else {
				failText.setText(noMoreDataText);
			}
			loadingView.setVisibility(View.GONE);
			loadingFailView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Page the next task will request; the task copies it at construction, so callers must set it
	 * before creating the task.
	 */
	int pageNumber = 1;
	private int pageSize = 10;
	/**
	 * True from onPreExecute to onPostExecute; execute runs onPreExecute on the calling thread
	 * before returning, so a check right after a launch already sees true.
	 */
	boolean isLoading;

	/**
	 * Runs one page request for the commentType and pageNumber current when the task is created;
	 * the page decides whether the result replaces or extends that type's list.
	 */
	final class LoadCommentsTask extends AsyncTask<Object, Object, Map<String, Object>> {
		/**
		 * Captured when the task is constructed on the main thread, so a later tab switch or page
		 * change cannot alter what this task requests or which cache its rows go to.
		 */
		private final int type = commentType;
		private final int page = pageNumber;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			progressBar.setVisibility(View.VISIBLE);
		};

		@Override
		protected Map<String, Object> doInBackground(Object... params) {
			Log.i("StoreCommentsActivity", " comments is loading .....");
			return ApiCaller.getComments(
					storeId, page + "", pageSize + "", type);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);

			isLoading = false;
			// A page of 1 replaces the cached list for the type, and any later page is appended to
			// it. The adapter is pointed back at that list only while its tab is still selected.
			ArrayList<Post> list = (ArrayList<Post>) result.get("list");
			// A missing list leaves every cache and the footer untouched, but the counts below are
			// still applied.
			if (list != null) {
				if (type == typeGood) {
					if (page == 1) {
						goodComments.clear();
						goodComments.addAll(list);
					} else {
						goodComments.addAll(list);
					}
					// If the user switched tabs meanwhile, the rows still land in this type's
					// cache for later, but the adapter stays on the newly selected tab.
					if (type == commentType)
						adapter.comments = goodComments;

				} else if (type == typeMid) {
					if (page == 1) {
						midComments.clear();
						midComments.addAll(list);
					} else {
						midComments.addAll(list);
					}
					if (type == commentType)
						adapter.comments = midComments;

				} else if (type == typeBad) {
					if (page == 1) {
						badComments.clear();
						badComments.addAll(list);
					} else {
						badComments.addAll(list);
					}
					if (type == commentType)
						adapter.comments = badComments;
				}

				adapter.notifyDataSetChanged();

				// An empty page leaves the footer visible, where setLoadingState(false) below
				// shows the no-more-data or no-network text.
				if (list.size() > 0) {
					footerView.setVisibility(View.GONE);
				}
			}
			// Counts arrive as strings and are parsed with Integer.valueOf; a count the response
			// omits keeps its earlier value, starting at 0.
			if (result.get("positive_num") != null)
				positiveNum = Integer.valueOf((String) result.get("positive_num"));
			if (result.get("moderate_num") != null)
				moderateNum = Integer.valueOf((String) result.get("moderate_num"));
			if (result.get("negative_num") != null)
				negativeNum = Integer.valueOf((String) result.get("negative_num"));
			goodBtn.setText("好评：" + positiveNum);
			midBtn.setText("中评：" + moderateNum);
			badBtn.setText("差评：" + negativeNum);

			setLoadingState(false);
			// Completes the pull-to-refresh for every load, including ones started by scrolling,
			// tab taps or the footer.
			pullRefreshView.onRefreshComplete();

		}
	}

	View footerView;

	TextView failText;

	View loadingFailView;

	/**
	 * Handles back, the write-comment row and the three tab buttons by view id.
	 */
	private final class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.store_comment_back_tv:
				StoreCommentsActivity.this.finish();
				break;
			case R.id.store_comment_edit_ll:
				// Writing a comment needs a login; the editor receives the same sid and name
				// extras this activity was started with, while the login screen gets none.
				if (PccnApp.getInstance().isLoggedIn()) {
					Intent intent = new Intent(StoreCommentsActivity.this,
							EditStoreCommentActivity.class);
					intent.putExtra("sid", storeId);
					intent.putExtra("name", storeName);
					startActivity(intent);
				} else {
					Intent intent = new Intent(StoreCommentsActivity.this,
							LoginNewActivity.class);
					startActivity(intent);
				}

				break;
			case R.id.store_comment_good_btn:
				// The selection changes even offline, but commentType and the adapter switch only
				// when connected, so offline the previous tab's rows stay shown. A request starts
				// only when this tab's cache is empty, from page 1, and these buttons do not check
				// isLoading.
				goodBtn.setSelected(true);
				midBtn.setSelected(false);
				badBtn.setSelected(false);
				if (PccnApp.getInstance().isNetworkConnected()) {
					commentType = typeGood;
					adapter.comments = goodComments;
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(StoreCommentsActivity.this, "无法连接到网络",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (goodComments.size() == 0) {
					pageNumber = 1;
					new LoadCommentsTask().execute();
				}
				break;
			case R.id.store_comment_mid_btn:
				// Same flow as the good tab, for the moderate list.
				goodBtn.setSelected(false);
				midBtn.setSelected(true);
				badBtn.setSelected(false);
				if (PccnApp.getInstance().isNetworkConnected()) {

					commentType = typeMid;
					adapter.comments = midComments;
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(StoreCommentsActivity.this, "无法连接到网络",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (midComments.size() == 0) {
					pageNumber = 1;
					new LoadCommentsTask().execute();
				}
				break;
			case R.id.store_comment_bad_btn:
				// Same flow as the good tab, for the bad list.
				goodBtn.setSelected(false);
				midBtn.setSelected(false);
				badBtn.setSelected(true);
				if (PccnApp.getInstance().isNetworkConnected()) {

					commentType = typeBad;
					adapter.comments = badComments;
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(StoreCommentsActivity.this, "无法连接到网络",
							Toast.LENGTH_SHORT).show();
					break;
				}
				
				if (badComments.size() == 0) {
					pageNumber = 1;
					new LoadCommentsTask().execute();
				}

				break;
			}
		}

	}
}
