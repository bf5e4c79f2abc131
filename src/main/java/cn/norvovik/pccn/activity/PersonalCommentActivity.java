/*
 * Shows the signed-in user's own comments in a paged list that supports pull-to-refresh and
 * loading more on scroll. onCreate binds the adapter to the shared comments list and loads page 1.
 * A refresh resets page to 1, and scrolling to the end works out the next page from how many
 * comments are held. Each LoadCommentsTask records the page in onPreExecute, sends uid, page and
 * page size, and in onPostExecute replaces the list for page 1 or appends for later pages. The
 * isLoading flag keeps scroll-triggered requests from overlapping.
 */
package cn.norvovik.pccn.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.PersonalCommentAdapter;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.modle.PersonalComment;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCommentActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private Button backButton;
	private TextView commentCountText;
	private SwipeRefreshLayout refreshLayout; // 列表下拉刷新控件
	private ListView commentListView;
	private ProgressBarCircularIndeterminate progressBar; // 加载时的等待圈

	private PersonalCommentAdapter commentAdapter;
	private String uid;
	boolean isLoading;

	/**
	 * The adapter holds this same list, so changes to it appear after notifyDataSetChanged.
	 */
	List<PersonalComment> comments = new ArrayList<PersonalComment>();
	int page = 1;
	int pageCount = 10;

	final void loadComments() {
		LoadCommentsTask loadCommentsTask = new LoadCommentsTask();
		loadCommentsTask.execute();
	}

	/**
	 * 获取评论数据的异步任务
	 */
	private final class LoadCommentsTask extends
			AsyncTask<String, Object, String> {
		/**
		 * A copy of page taken in onPreExecute, so a refresh or scroll that changes page while
		 * this task runs doesn't change what it sends or how it merges.
		 */
		private int requestPage;

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> reqData = new ArrayList<NameValuePair>();
			reqData.add(new BasicNameValuePair("uid", uid));
			reqData.add(new BasicNameValuePair("page", requestPage + ""));
			reqData.add(new BasicNameValuePair("page_count", pageCount + ""));
			Log.i("PersonalCommentActivity", "uid = " + uid);
			Log.i("PersonalCommentActivity", "page = " + page);
			Log.i("PersonalCommentActivity", "page_count = " + pageCount);
			return ApiCaller.getPersonalComments(reqData);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isLoading = false;
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);

			if (refreshLayout != null) // 重置刷新状态
				refreshLayout.setRefreshing(false);

			if (result != null) {
				try {
					JSONObject jObject = new JSONObject(result);
					if (jObject.optString("status").equals("200")) {
						// This local list hides the field, so the activity's list is reached
						// through PersonalCommentActivity.this.
						List<PersonalComment> comments = JsonParser
								.parseComments(jObject.optString("myreview")); // 对应服务器key
						if (comments != null && comments.size() > 0) {
							// Page 1 replaces the list and later pages append. An empty later page
							// only shows a toast, and an empty page 1 also clears the list.
							if (requestPage == 1) // 首次加载
								PersonalCommentActivity.this.comments.clear();
							PersonalCommentActivity.this.comments
									.addAll(comments);
							commentAdapter.notifyDataSetChanged();
							commentCountText
									.setText("共" + PersonalCommentActivity.this.comments.size() + "条评论");
						} else {
							if (requestPage == 1) {
								PersonalCommentActivity.this.comments.clear();
								commentAdapter.notifyDataSetChanged();
								commentCountText.setText("共0条评论");
							}
							ToastUtil.show(PersonalCommentActivity.this,
									"没有查询到评论数据");
						}
					} else {
						// A non-200 status shows the server's error_msg as a toast, and the list
						// is left unchanged.
						String msg = jObject.optString("error_msg");
						ToastUtil.show(PersonalCommentActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set here and cleared in onPostExecute. The scroll listener checks it so
			// page requests don't stack.
			isLoading = true;
			requestPage = page;
			if (page == 1) {
				refreshLayout.setRefreshing(true);
			} else {
				if (progressBar != null)
					progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void onRefresh() {
		// Page 1 makes onPreExecute show the swipe spinner rather than the bottom progress bar.
		page = 1;
		loadComments();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_comment);
		StatusBarHelper statusBarHelper = new StatusBarHelper(this); 
		statusBarHelper.applyStatusBarTint();
		
		// uid is taken from prefs already held by the app object.
		uid = PccnApp.getInstance().appPrefs.userId;

		backButton = (Button) this.findViewById(R.id.toolbar_back_btn);
		commentCountText = (TextView) this
				.findViewById(R.id.personal_comment_number_tv);

		refreshLayout = (SwipeRefreshLayout) this
				.findViewById(R.id.personal_comment_refreshlayout);
		commentListView = (ListView) this
				.findViewById(R.id.personal_comment_lv);
		progressBar = (ProgressBarCircularIndeterminate) this
				.findViewById(R.id.personal_comment_progressbar);
		backButton.setText("所有评论");
		commentAdapter = new PersonalCommentAdapter(this, comments);
		commentListView.setAdapter(commentAdapter);
		backButton.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			int lastVisibleItem = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The count of items up to the last visible one, e.g. first 5 plus 6 visible gives
				// 11.
				this.lastVisibleItem = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 滑动停止，并且lastVisibleItem到达了最低端
					// More is requested only when scrolling stops with the last item reached and
					// no request running.
					if (this.lastVisibleItem >= comments.size() && !isLoading) { // 有更多数据可供加载
						// 计算当前数据的页码
						int currentPage = comments.size() / pageCount;
						if (comments.size() % pageCount != 0)
							currentPage = currentPage + 1;
						page = currentPage;
						page++;
						// 重新请求数据
						loadComments();
					}
					break;
				}
			}
		});
		// The first load uses page 1, so it clears the list and shows the swipe spinner.
		loadComments();
	}
}
