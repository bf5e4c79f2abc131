/*
 * Lists pending peer applications in a pull-to-refresh list, loading them page by page from
 * ApiCaller.getPeerList on a background task, and opens the detail screen for a tapped entry.
 * Creating the screen, pulling the list and each return to the foreground load page 1, which
 * replaces the list. Reaching the last item or tapping the footer works out the next page from the
 * number of loaded entries and appends it. The shared isLoading flag stops those paging triggers
 * from starting a load while one is running, and the footer shows either a spinner or a retry
 * message.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.ApprovePeerAdapter;
import cn.norvovik.pccn.modle.ApprovePeer;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ApprovePeerActivity extends BaseActivity {
	PullToRefreshListView refreshListView;
	ListView listView;
	private ProgressBar progressBar;
	private TextView backButton;
	private LinearLayout approveContainer;
	private ApprovePeerAdapter adapter;
	/**
	 * Page number of the latest request; reset to 1 for a full reload and recomputed from
	 * peers.size() before each next-page request.
	 */
	int page = 1;
	View footerView;
	/**
	 * True from a task's onPreExecute to its onPostExecute, both on the main thread; the paging
	 * listeners read it to skip a request while one is in flight.
	 */
	boolean isLoading;
	/**
	 * Backing list handed to the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	List<ApprovePeer> peers = new ArrayList<ApprovePeer>();
	private int pageSize = 10;

	
	/**
	 * Sets page to the number of pages the loaded entries fill, counting a partial page as a whole
	 * one: 23 entries give 23 / 10 = 2 with remainder 3, so page becomes 3; 20 entries give
	 * exactly 2; an empty list gives 0.
	 */
	public final void updatePageCount() {
		int size = peers.size();
		page = size / pageSize;
		int remainder = size % pageSize;
		page = remainder == 0 ? page : page + 1;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approvepeer);
		progressBar = (ProgressBar)findViewById(R.id.approvepeer_pb);
		backButton = (TextView)findViewById(R.id.approvepeer_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		approveContainer = (LinearLayout)findViewById(R.id.approve_peer_container);
		refreshListView = new PullToRefreshListView(this,
				PullToRefreshBase.Mode.BOTH, PullToRefreshBase.AnimationStyle.FLIP);

		approveContainer.addView(refreshListView);

		refreshListView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		// Fires for a pull from either end, since the mode is BOTH, and in each case restarts from
		// page 1 so the result replaces the list.
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						page = 1;							
						new LoadPeerTask().execute(page);
					}
		});
		
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
	  @Override
			public void onLastItemVisible() {
			
			// Paging only starts after a first page has arrived, and never while a load is
			// running.
			if (isLoading||peers==null||peers.size()<=0) {
				return;
			}
			
			// Refreshes the cached connectivity before it is read below, so the footer reflects
			// the current state.
			PccnApp.getInstance().updateNetworkState();
			footerView.setVisibility(View.VISIBLE);
			//无网络
			if (!PccnApp.getInstance().isNetworkConnected()) {
				
				View tv_loading=footerView.findViewById(R.id.ll_loading);
				View tv_loading_fail=footerView.findViewById(R.id.ll_loading_fail);
				TextView tv_fail=(TextView) footerView.findViewById(R.id.tv_fail);
				if (!PccnApp.getInstance().isNetworkConnected()) {
					tv_fail.setText("网络没有连接,点击重试");
				} else {
					tv_fail.setText("没有更多数据,点击重试");
				}
				
				tv_loading.setVisibility(View.GONE);
				tv_loading_fail.setVisibility(View.VISIBLE);
			}else{					
				View tv_loading=footerView.findViewById(R.id.ll_loading);
				View tv_loading_fail=footerView.findViewById(R.id.ll_loading_fail);
				tv_loading.setVisibility(View.VISIBLE);
				tv_loading_fail.setVisibility(View.GONE);
			}
			
			// With 20 entries loaded, updatePageCount sets page to 2 and the increment asks for
			// page 3; the request is sent after either connectivity branch above, and only the
			// footer state differs.
			updatePageCount();
			page++;				
			new LoadPeerTask().execute(page);
			
			
			
			}
		});
		
		listView = refreshListView.getRefreshableView();
		
		listView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		listView.setBackgroundColor(Color.rgb(243, 243, 243));
		// 去除ListView拖动到头或者尾部出现的阴影
		listView.setFadingEdgeLength(0);
		listView.setPadding(5, 0, 5, 0);
		listView.setDivider(getResources().getDrawable(
				R.drawable.list_divider));
		listView.setDividerHeight(1);
		listView.setScrollbarFadingEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		listView.setVerticalScrollBarEnabled(true);
		listView.setScrollingCacheEnabled(false);
		listView.setDivider(getResources().getDrawable(R.drawable.visitor_divider));
		listView.setDividerHeight(30);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Header rows come before the data rows, so this offset maps a list position back
				// to its index in peers.
				position = position - listView.getHeaderViewsCount();// Account for header
				Intent intent = new Intent(ApprovePeerActivity.this,ApprovePeerDetailsActivity.class);
				intent.putExtra("ApprovePeer", peers.get(position));
				startActivity(intent);
				
			}
		});
		
		adapter = new ApprovePeerAdapter(this,peers);
		listView.setAdapter(adapter);
		
		// Inflated without a parent and kept hidden until the last-item listener first shows it.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.home_bottom, null);
		footerView.setTag("homeBottom");
		footerView.setVisibility(View.GONE);
		listView.addFooterView(footerView);
				
		// A tap on the footer retries the next page: the spinner appears at once, and a request is
		// sent only if no load is running and the device is online.
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View loading = footerView.findViewById(R.id.ll_loading);
				View loading_fail = footerView.findViewById(R.id.ll_loading_fail);
				loading.setVisibility(View.VISIBLE);
				loading_fail.setVisibility(View.GONE);
				
				PccnApp.getInstance().updateNetworkState();
				if (isLoading) {
					return;
				}
				updatePageCount();
				page++;
				if (PccnApp.getInstance().isNetworkConnected()) {
					new LoadPeerTask().execute(page);
				} else {
					Toast.makeText(ApprovePeerActivity.this, "无法连接到网络", Toast.LENGTH_SHORT).show();
				}
				refreshListView.setRefreshing(false);
			}
		});
		
		if (PccnApp.getInstance().isNetworkConnected()) {		
			 
			new LoadPeerTask().execute(page);
		} else {
			Toast.makeText(this, "网络链接已断开，请检查网络链接", Toast.LENGTH_SHORT).show();
			
		}
		
	}
	
	/**
	 * Runs after onCreate and on every return to the foreground, such as after the detail screen
	 * finishes, so page 1 is fetched again and replaces the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		page = 1;
		new LoadPeerTask().execute(page);
	}

	/**
	 * Loads one page off the main thread; the list, page field and footer are touched only in
	 * onPreExecute and onPostExecute, which run on the main thread.
	 */
	public final class LoadPeerTask extends AsyncTask<Integer, Object, List<ApprovePeer>> {

		private int fetchedPage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<ApprovePeer> doInBackground(Integer... params) {
			// Fetches the page passed to execute; the answer is placed by that page, not by the
			// field, which a later load may have moved on meanwhile.
			fetchedPage = params[0];
			return ApiCaller.getPeerList(fetchedPage);
		}

		@Override
		protected void onPostExecute(List<ApprovePeer> result) {
			super.onPostExecute(result);
			isLoading = false;
			// Page 1 replaces the whole list, so a refresh drops entries from earlier pages; any
			// other page is appended after them.
			if (fetchedPage == 1) {
				peers.clear();
				peers.addAll(result);
			}else{
				peers.addAll(result);
			}
			adapter.notifyDataSetChanged();
			isLoading = false;
			// After every load, whether or not entries arrived, the footer switches to its retry
			// layout, with the text chosen by current connectivity.
			View loading = footerView.findViewById(R.id.ll_loading);
			View loading_fail = footerView.findViewById(R.id.ll_loading_fail);
			TextView tv_fail=(TextView) footerView.findViewById(R.id.tv_fail);
			if (!PccnApp.getInstance().isNetworkConnected()) {
				tv_fail.setText("网络没有连接,点击重试");
			} else {
				tv_fail.setText("没有更多数据,点击重试");
			}
			loading.setVisibility(View.GONE);
			loading_fail.setVisibility(View.VISIBLE);				
			
			// Ends the pull-to-refresh animation and hides the progress bar, whichever trigger
			// started the load.
			refreshListView.onRefreshComplete();
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

}
