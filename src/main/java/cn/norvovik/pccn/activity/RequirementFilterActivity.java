/*
 * Shows a paged, pull-to-refresh list of Requirement items filtered by the "type" extra, under the
 * "title" extra. onCreate builds the list, its footers and its listeners, then starts the first
 * load. RequirementsTask fetches one page using the shared page and pageSize fields. The shared
 * loading flag keeps the listeners from starting a second fetch while one is running. A pull
 * resets page to 1, which replaces the data, while reaching the last item moves page forward,
 * which appends. After each load the footer is swapped depending on whether a full page came back.
 */
package cn.norvovik.pccn.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.RequirementAdapter;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;

import com.easemob.util.DensityUtil;

import java.util.ArrayList;

public class RequirementFilterActivity extends PccnBaseActivity {

	private View footerView;
	Context context;
	private View moreFooter;
	private TextView backButton;
	private String type;
	
	View homeBottomView;
	PullToRefreshListView refreshListView;
	private ListView listView;
	RequirementAdapter adapter;
	RelativeLayout loadingLayout;
	ArrayList<Requirement> requirements;
	private TextView titleView;
	private String title;
	
	boolean loading=false;
	boolean hasMore = false;
	/**
	 * The 1-based page number that the next RequirementsTask requests. The listeners set it before
	 * each task starts.
	 */
	int page = 1;
	int pageSize = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rq_filter_activity);
		
		Intent intent = this.getIntent();
		title = intent.getStringExtra("title");
		type = intent.getStringExtra("type");
		
		context = this;
		requirements = new ArrayList<Requirement>();
		
		backButton = (TextView)findViewById(R.id.rq_filter_back);
		titleView = (TextView)findViewById(R.id.rq_filter_title);
		titleView.setText(title);
		
		loadingLayout = (RelativeLayout)findViewById(R.id.rq_main_rl);
		
		LinearLayout contentView = (LinearLayout)findViewById(R.id.category_detail_content);
		// The refresh list is created in code and added to the layout container, and the inner
		// ListView is configured through getRefreshableView.
		refreshListView = new PullToRefreshListView(this,PullToRefreshBase.Mode.BOTH,PullToRefreshBase.AnimationStyle.FLIP);
		contentView.addView(refreshListView);
		refreshListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		listView = refreshListView.getRefreshableView();

		listView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		listView.setBackgroundColor(Color.rgb(243, 243, 243));
		listView.setFadingEdgeLength(0);
		listView.setDivider(getResources().getDrawable(R.drawable.requirement_boder_bg));
		listView.setHeaderDividersEnabled(false);
		listView.setDividerHeight(DensityUtil.dip2px(context, 15.0F));
		listView.setScrollbarFadingEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		listView.setVerticalScrollBarEnabled(true);
		listView.setScrollingCacheEnabled(false);
		listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		listView.setVerticalScrollBarEnabled(false);

		
		// This footer starts hidden. footerView always tracks whichever footer is currently
		// attached, so that onPostExecute can remove it before adding the replacement.
		homeBottomView = LayoutInflater.from(this).inflate(
				R.layout.home_bottom, null);
		homeBottomView.setTag("homeBottom");

		homeBottomView.setVisibility(View.GONE);
		listView.addFooterView(homeBottomView);
		footerView = homeBottomView;

		moreFooter = LayoutInflater.from(this).inflate(R.layout.footer_more,
				null);
		moreFooter.setClickable(false);
		moreFooter.setSelected(false);
		
		adapter = new RequirementAdapter(context, requirements);
		listView.setAdapter(adapter);
		
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// With no network, this only shows a toast. While a load is running, nothing new is
			// started. onRefreshComplete is called right away in every case, so the pull indicator
			// closes before the task ends; onPostExecute calls it again.
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// refresh
				if (!PccnApp.getInstance().isNetworkConnected() && !loading) {
					Toast.makeText(context, "无网络链接，请稍后再试",
							Toast.LENGTH_SHORT).show();
				} else if (!loading) {
					page = 1;
					loadingLayout.setVisibility(View.VISIBLE);
					new RequirementsTask().execute();
				}
				refreshListView.onRefreshComplete();
				}
		});
		refreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					public void onLastItemVisible() {
						// This runs only when no load is in progress and some items are already
						// shown. The footer then shows either its loading view or its failure
						// view, depending on the refreshed network state.
						if (!loading && requirements !=null && requirements.size() > 0){
							PccnApp.getInstance().updateNetworkState();
							homeBottomView.setVisibility(View.VISIBLE);

							if (PccnApp.getInstance().isNetworkConnected()) {
								homeBottomView.findViewById(R.id.ll_loading)
										.setVisibility(View.VISIBLE);
								homeBottomView.findViewById(R.id.ll_loading_fail)
										.setVisibility(View.GONE);

							} else {
								View loading = homeBottomView
										.findViewById(R.id.ll_loading);
								View fail = homeBottomView
										.findViewById(R.id.ll_loading_fail);
								TextView failText = (TextView) homeBottomView
										.findViewById(R.id.tv_fail);
								if (!PccnApp.getInstance().isNetworkConnected()) {
									failText.setText("网络没有连接,点击重试");
								} else {
									failText.setText("没有更多数据,点击重试");
								}
								loading.setVisibility(View.GONE);
								fail.setVisibility(View.VISIBLE);
							}

							// The next page is derived from the item count. For example, with 20
							// items and a pageSize of 10: 20/10 = 2, the remainder is 0, and the
							// increment makes it 3.
							page = requirements.size()/pageSize;
							if(requirements.size()%pageSize != 0){
								page ++;
							}
							page ++; //获取更多数据
							// The task is started only when the network is connected. Otherwise
							// the footer's failure text is left showing.
							if (PccnApp.getInstance().isNetworkConnected()) {
								if (loading == false) {
									new RequirementsTask().execute();
								}
							}
						}
					}
				});

		// back listener
		backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is shifted down by one before indexing the adapter, so
				// position 1 maps to the first requirement. The detail screen receives the
				// requirement as a Serializable extra, plus its sponsorId as "userId".
				if((position-1)<adapter.getCount()){
					Intent intent = new Intent(context, RequirementDetailActivity2.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("requirement", adapter.getRequirement(position-1));
					intent.putExtras(bundle);
					intent.putExtra("userId", adapter.getRequirement(position-1).sponsorId);
					startActivity(intent);
				}
			}

		});
		// The initial load runs with page still at 1, so its results replace the empty list.
		new RequirementsTask().execute();
	}
	
	
	/**
	 * Every execute call in this class passes no arguments, so keyword stays null and the request
	 * filters only by type.
	 */
	final class RequirementsTask  extends
	AsyncTask<String, String, ArrayList<Requirement>> {
		
		String keyword;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// loading is set on the UI thread before the background call starts and is cleared in
			// onPostExecute. Both listeners check it.
			loading = true;
		}

		@Override
		protected ArrayList<Requirement> doInBackground(String... params) {
			if(params.length != 0){
				this.keyword = params[0];
			}
			// page is read when the background call runs, so the value the listener set just
			// before execute is the one requested.
			return ApiCaller.getDemandList("", page, pageSize,"", keyword, type);
		}

		@Override
		protected void onPostExecute(ArrayList<Requirement> result) {
			super.onPostExecute(result);
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			loading = false;
			
			// Page 1 replaces all shown items, as after a pull or the first load. Any other page
			// is appended to the end.
			if (page == 1) {
				requirements.clear();
				requirements.addAll(result);
			} else {
				requirements.addAll(result);
			}
			
			adapter.notifyDataSetChanged();
			
			// A short page marks the end of the data. For example, 7 results with a pageSize of 10
			// switches to the no-more footer. A full page of 10 puts homeBottomView back so that
			// more can be loaded.
			if (result.size() < pageSize) {
				//添加底部
				View moreView = LayoutInflater.from(context).inflate(R.layout.no_more_requirements, null);
				listView.removeFooterView(footerView);
				listView.addFooterView(moreView);
				footerView = moreView;
			}else{
				listView.removeFooterView(footerView);
				listView.addFooterView(homeBottomView);
				footerView = homeBottomView;
			}
			
			// The loading view in homeBottomView is hidden and its failure view is shown, with
			// text chosen by the current network state.
			View loading = homeBottomView
					.findViewById(R.id.ll_loading);
			View fail = homeBottomView
					.findViewById(R.id.ll_loading_fail);
			TextView failText = (TextView) homeBottomView
					.findViewById(R.id.tv_fail);
			if (!PccnApp.getInstance().isNetworkConnected()) {
				failText.setText("网络没有连接,点击重试");
			} else {
				failText.setText("没有更多数据,点击重试");
			}
			loading.setVisibility(View.GONE);
			fail.setVisibility(View.VISIBLE);
			
			refreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}
}
