/*
 * Shows a paged list of users who liked one dynamic item, with pull-to-refresh and loading of the
 * next page when scrolling stops at the bottom. onCreate reads the item id "did" and an optional
 * title from the intent extras and starts the first load only when an id is present. Every load
 * runs one ZanUserLoadTask, which uses the shared page field to fetch 20 users per page. On page 1
 * the task replaces the list; on later pages it appends to it. The loading flag keeps a second
 * request from starting while one is still running.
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

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.UserListAdapter;
import cn.norvovik.pccn.modle.UserDetail;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.util.StatusBarHelper;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞用户列表
 */
public class ZanUserListActivity extends PccnBaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private ProgressBarCircularIndeterminate progressBar;
	private Button backButton;

	private String title;
	private String dynamicId;

	private UserListAdapter adapter;
	/**
	 * The same list object is handed to the adapter, so any change here must be followed by
	 * notifyDataSetChanged.
	 */
	List<UserDetail> users = new ArrayList<UserDetail>();

	/**
	 * Set in onPreExecute when a request starts and cleared in onPostExecute. While it is set,
	 * pull-to-refresh and page advancing are skipped.
	 */
	boolean loading;
	/**
	 * One-based page number. A refresh sets it back to 1, and scrolling to the end adds one to it
	 * before the next load.
	 */
	int page = 1;
	private int pageSize = 20;

	private ZanUserLoadTask loadTask;

	private void loadUsers() {
		loadTask = new ZanUserLoadTask();
		loadTask.execute();
	}

	@Override
	public final void onRefresh() {
		// A pull during a running load is ignored, but the refresh spinner still gets cleared when
		// the running task finishes.
		if (!loading) {
			page = 1;
			loadUsers();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			this.finish();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zan_user);
		new StatusBarHelper(this).applyStatusBarTint();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("did")) {
			dynamicId = bundle.getString("did");
		}
		if (bundle != null && bundle.containsKey("title")) {
			title = bundle.getString("title");
		}

		backButton = (Button) this.findViewById(R.id.toolbar_back_btn);
		refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.zan_user_refreshlayout);
		listView = (ListView) this.findViewById(R.id.zan_user_lv);
		progressBar = (ProgressBarCircularIndeterminate) this.findViewById(R.id.zan_user_pb);
		// The footer progress bar only appears for pages after the first; a page-1 load shows the
		// swipe-refresh spinner instead.
		progressBar.setVisibility(View.GONE);
		// With no "title" extra, the default text "点赞用户" is shown on the back button.
		if (title == null) {
			title = "点赞用户";
		}
		backButton.setText(title);

		adapter = new UserListAdapter(this, users);
		listView.setAdapter(adapter);

		backButton.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastVisibleItem = 0;

			@Override
			public final void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// lastVisibleItem equals users.size() once the last row is on screen. With 20
					// users, first visible 14 and 6 visible gives 20 >= 20. The page number
					// advances and the next page is loaded.
					if (lastVisibleItem >= users.size()) {
						if (!loading) {
							page++;
							loadUsers();
						}
					}
					break;
				default:
					break;
				}
			}

			@Override
			public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Records the position just past the last visible row; the idle-state check
				// compares this with the list size.
				lastVisibleItem = firstVisibleItem + visibleItemCount;
			}
		});

		// With no "did" extra, nothing is requested and the list stays empty.
		if (dynamicId != null) {
			loadUsers();
		}
	}

	private final class ZanUserLoadTask extends AsyncTask<String, Object, String> {
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			loading = true;
			if (page != 1) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected final String doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// The task's params are ignored; page and dynamicId are read from the activity when
			// the background work runs.
			param.add(new BasicNameValuePair("page", page + ""));
			param.add(new BasicNameValuePair("page_count", pageSize + ""));
			param.add(new BasicNameValuePair("did", dynamicId));
			param.add(new BasicNameValuePair("op", "get"));
			return ApiCaller.getDynamicZanUsers(param);
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			loading = false;
			// The old list is cleared only once the page-1 response arrives, so rows stay on
			// screen while the refresh is running; the list is cleared even if the request fails.
			if (page == 1) {
				if (users.size() > 0) {
					users.clear();
					adapter.notifyDataSetChanged();
				}
			}
			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			if (result != null) {
				try {
					JSONObject o = new JSONObject(result);
					// Rows are added only when the status string is exactly "200" and the data
					// array is not empty; any other response leaves the list as it is.
					if (o.optString("status").equals("200")) {
						JSONArray d = o.optJSONArray("data");
						if (d != null && d.length() > 0) {
							List<UserDetail> datas = new ArrayList<UserDetail>();
							for (int i = 0; i < d.length(); i++) {
								datas.add(JsonParser.parseUser(d.getJSONObject(i)));
							}
							// Page 1 was cleared above, so later pages are appended.
							users.addAll(datas);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String uid = users.get(position).uid;
		// Only a non-blank uid opens the personal page, with the uid passed as the "uid" extra.
		if (uid != null && !uid.trim().equals("")) {
			Intent vp = new Intent(this, PersonalPageActivity5.class);
			vp.putExtra("uid", uid);
			startActivity(vp);
		}
	}
}
