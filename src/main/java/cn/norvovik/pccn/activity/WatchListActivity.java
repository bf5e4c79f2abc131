/*
 * Shows the signed-in user's followed members as a paged list with pull-to-refresh, and opens a
 * member's personal page on tap. loadFollows starts a FollowLoadTask: onPreExecute sets loading,
 * doInBackground fetches the current page through ApiCaller.getFollowList, and onPostExecute
 * clears loading, empties the list when page is 1, and appends the parsed rows. onRefresh resets
 * page to 1, while the scroll listener raises page when the list rests at its end. page is read on
 * the worker thread; the other state changes happen in UI-thread callbacks.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.FansAdapter;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.StatusBarHelper;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button backButton;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private FansAdapter adapter;
	private ProgressBarCircularIndeterminate progressBar;
	/**
	 * Holds the latest task; each loadFollows call replaces it.
	 */
	private FollowLoadTask loadTask;

	/**
	 * Read once in onCreate from the app preferences and sent with every request.
	 */
	private String userId;
	boolean loading;
	// False once a page comes back shorter than pageSize; a refresh sets it again.
	boolean hasMore = true;
	/**
	 * The same list instance is handed to FansAdapter. Each map has the keys uid, avatarPath,
	 * name, grade, sellerType and sellerTypeId.
	 */
	List<Map<String, String>> follows = new ArrayList<Map<String, String>>();
	/**
	 * 1-based page number; 1 means the whole list is reloaded.
	 */
	int page = 1;
	private int pageSize = 20;

	/**
	 * Has no guard of its own; onRefresh and the scroll listener check loading first.
	 */
	final void loadFollows() {
		loadTask = new FollowLoadTask();
		loadTask.execute();
	}

	private final class FollowLoadTask extends AsyncTask<String, Object, String> {

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the worker starts and cleared in onPostExecute. onRefresh
			// and the scroll listener read it to skip overlapping loads.
			loading = true;
			// Only later pages show the progress bar; a page-1 load relies on the refresh
			// indicator.
			if (page != 1) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected final String doInBackground(String... params) {
			return ApiCaller.getFollowList("" + page, "" + pageSize, userId,
					"member");
		}

		@Override
		protected final void onPostExecute(String respString) {
			super.onPostExecute(respString);
			loading = false;
			// Old rows are dropped only when the response arrives, so the list stays filled during
			// a refresh. This runs before the response is checked, so a page-1 response that is
			// null or not valid JSON ends with an empty list.
			if (page == 1 && follows.size() > 0) {
				follows.clear();
				adapter.notifyDataSetChanged();
			}
			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			if (respString != null) {
				try {
					JSONObject respJo = new JSONObject(respString);
					// Any status other than "200" leaves the rows and hasMore unchanged.
					if (respJo.optString("status").equals("200")) {
						JSONArray rootArray = respJo
								.optJSONArray("follow_member");
						// With pageSize 20, a page of 20 rows keeps paging on. A page of 7 rows,
						// or a response with no array, stops it.
						hasMore = rootArray != null && rootArray.length() >= pageSize;
						if (rootArray != null && rootArray.length() > 0) {
							List<Map<String, String>> items = new ArrayList<Map<String, String>>();
							for (int i = 0; i < rootArray.length(); i++) {
								Map<String, String> item = new HashMap<String, String>();
								JSONObject jo = rootArray.getJSONObject(i);
								item.put("uid", jo.optString("uid"));
								item.put("avatarPath", jo.optString("face"));
								String name = jo.optString("realname");
								// optString returns "" for a missing key, so username is also used
								// when realname is absent.
								if ("".equals(name)) {
									name = jo.optString("username");
								}
								item.put("name", name);
								item.put("grade", jo.optString("grade"));
								item.put("sellerType", jo.optString("c_str"));
								item.put("sellerTypeId", jo.optString("c_type"));
								items.add(item);
							}
							// Rows are appended in one step, so the adapter is notified once per
							// page.
							follows.addAll(items);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public final void onRefresh() {
		// A pull during a load starts nothing; the spinner runs until the current task's
		// onPostExecute stops it.
		if (!loading) {
			page = 1;
			hasMore = true;
			loadFollows();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_list);
		new StatusBarHelper(this).applyStatusBarTint();
		userId = PccnApp.getInstance().appPrefs.userId;
		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.watch_list_refreshlayout);
		listView = (ListView) findViewById(R.id.watch_list_lv);
		progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.watch_list_pb);
		progressBar.setVisibility(View.GONE);
		// The back button's text serves as the screen title.
		backButton.setText("我的关注");

		adapter = new FansAdapter(this, follows);
		listView.setAdapter(adapter);
		backButton.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Count of rows up to and including the last visible one.
			int scrollSum = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 拉到底部
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Example: with 20 follows, firstVisibleItem 12 and visibleItemCount 8 give 20
					// >= 20. If nothing is loading and hasMore is true, page 2 is requested.
					if (scrollSum >= follows.size() && !loading && hasMore) {
						page++;
						loadFollows();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				scrollSum = firstVisibleItem + visibleItemCount;
			}

		});
		loadFollows();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, PersonalPageActivity5.class);
		// position indexes follows directly; no header views are added to this list, so the two
		// line up.
		intent.putExtra("uid", follows.get(position).get("uid"));
		startActivity(intent);
	}
}
