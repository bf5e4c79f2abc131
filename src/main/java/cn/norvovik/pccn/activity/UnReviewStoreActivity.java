/*
 * Lists stores awaiting review in a pull-to-refresh list and pages through them with
 * LoadUnReviewStoresTask. Pulling down sets page to 1 so the result replaces the list, while
 * reaching the last row computes the next page from the current count and appends. The loading
 * flag keeps the last-row handler from starting a second load while one runs. Tapping a row opens
 * ReviewStoreActivity for result with its index, and an OK result carrying that index removes the
 * row locally instead of reloading.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.ReviewStoreAdapter;
import cn.norvovik.pccn.modle.ReviewStore;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class UnReviewStoreActivity extends BaseActivity implements View.OnClickListener{
	private PullToRefreshListView pullToRefreshList;
	private ListView listView;
	private Button backButton;
	private ProgressBar progressBar;
	/**
	 * Loading/failed-state footer added below the list; it starts hidden and is first shown when
	 * the last row becomes visible with data present.
	 */
	View footerView;
	
	private View moreFooter;
	boolean loading;	
	int page=1;
	ArrayList<ReviewStore> reviewStores;
	ReviewStoreAdapter adapter;
	/**
	 * Request code for the review screen; onActivityResult acts only on results carrying this
	 * code.
	 */
	private final int requestCode=100;
	/**
	 * 加载审核店铺
	 *
	 */
	final class LoadUnReviewStoresTask extends AsyncTask<String, Void, List<ReviewStore>>{

		@Override
		protected List<ReviewStore> doInBackground(String... params) {
			loading=true;
			
			return ApiCaller.getUnReviewStores(page);
		}

		@Override
		protected void onPostExecute(List<ReviewStore> result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);
			loading=false;
			
			// Page 1 means a fresh load, so existing rows are dropped before the result is added;
			// any other page appends.
			if(page==1){
				reviewStores.clear();
				reviewStores.addAll(result);
			}else{
				reviewStores.addAll(result);
			}
			
			pullToRefreshList.onRefreshComplete();
			
			View loadingFooter=footerView.findViewById(R.id.ll_loading);
			View loadingFailFooter=footerView.findViewById(R.id.ll_loading_fail);
			TextView failText=(TextView)footerView.findViewById(R.id.tv_fail);
			
			
			// After every load the footer is switched to its failed state, with text chosen by the
			// network check: a disconnect message or a no-more-data message.
			if(!PccnApp.getInstance().isNetworkConnected()){
				failText.setText("网络没有连接,点击重试");
			}else{
				failText.setText("没有更多数据,点击重试");
			}

			loadingFooter.setVisibility(View.GONE);
			loadingFailFooter.setVisibility(View.VISIBLE);
			
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading=true;
			progressBar.setVisibility(View.VISIBLE);
		}		
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		
		if(request==requestCode&&result==RESULT_OK&&data!=null){
			//审核成功，则刷新界面
			int position=data.getIntExtra("position", -1);
			
			// The default of -1 covers a result without a position extra, in which case no row is
			// removed.
			if(position>=0){
				reviewStores.remove(position);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unreview_store);
		
		LinearLayout layout=(LinearLayout)findViewById(R.id.store_unreview);
		pullToRefreshList = new PullToRefreshListView(this,
				PullToRefreshBase.Mode.PULL_FROM_START, PullToRefreshBase.Orientation.VERTICAL);
		layout.addView(pullToRefreshList);

		LinearLayout.LayoutParams mPullRefreshListParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pullToRefreshList.setLayoutParams(mPullRefreshListParams);
		
		listView=pullToRefreshList.getRefreshableView();
		backButton=(Button)findViewById(R.id.btn_back);
		progressBar=(ProgressBar)findViewById(R.id.pb_refresh);
		
		footerView=LayoutInflater.from(this).inflate(R.layout.home_bottom, null);
		footerView.setTag("homeBottom");
		footerView.setVisibility(View.GONE);
		
		listView.addFooterView(footerView);
		
		moreFooter=LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		moreFooter.setClickable(false);
		moreFooter.setSelected(false);
		
		if(reviewStores==null){
			reviewStores=new ArrayList<ReviewStore>(0);
		}
		
		backButton.setOnClickListener(this);
		
		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page=1;
				
				new LoadUnReviewStoresTask().execute();
			}
		});
		
		pullToRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
				
				// Skips the request while a load is running or before the first page has produced
				// any rows.
				if(!loading&&reviewStores!=null&&reviewStores.size()>0){
					PccnApp.getInstance().updateNetworkState();
					
					footerView.setVisibility(View.VISIBLE);

					if(PccnApp.getInstance().isNetworkConnected()){
						View loadingFooter=footerView.findViewById(R.id.ll_loading);
						View loadingFailFooter=footerView.findViewById(R.id.ll_loading_fail);
						
						loadingFooter.setVisibility(View.VISIBLE);
						loadingFailFooter.setVisibility(View.GONE);
						
					}else{	
						View loadingFooter=footerView.findViewById(R.id.ll_loading);
						View loadingFailFooter=footerView.findViewById(R.id.ll_loading_fail);
						TextView failText=(TextView)footerView.findViewById(R.id.tv_fail);
						
						if(!PccnApp.getInstance().isNetworkConnected()){
							failText.setText("网络没有连接,点击重试");
						}else{
							failText.setText("没有更多数据,点击重试");
						}

						loadingFooter.setVisibility(View.GONE);
						loadingFailFooter.setVisibility(View.VISIBLE);
					}

					// Derives the page to request from the row count, treating ten rows as one
					// page: 20 rows give p=2 and page 2, then 3 after the increment; 25 rows give
					// p=2, page 3, then 4.
					int p=reviewStores.size()/10;
					
					page=(reviewStores.size()%10)==0?p:p+1;
					page++;
					
					new LoadUnReviewStoresTask().execute();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Row positions are shifted down by one to index reviewStores; a position at or
				// past the list size, such as the footer row, is ignored.
				if(position-1>=reviewStores.size()){
					return;
				}
				Intent intent=new Intent(UnReviewStoreActivity.this, ReviewStoreActivity.class);
				intent.putExtra("data", adapter.getStore(position-1));
				// The same shifted index comes back in the result's "position" extra, and
				// onActivityResult uses it to remove that row.
				intent.putExtra("position", position-1);
				startActivityForResult(intent, requestCode);				
			}
		});
		
		adapter=new ReviewStoreAdapter(this, reviewStores);
		listView.setAdapter(adapter);
		// The first load runs only when the app reports a connection; otherwise a toast is shown
		// and the list stays empty until the user pulls to refresh.
		if(PccnApp.getInstance().isNetworkConnected()){
			new LoadUnReviewStoresTask().execute();
		}else{
			Toast.makeText(UnReviewStoreActivity.this, "无法连接到网络", Toast.LENGTH_LONG).show();
		}
	}
}
