/*
 * Shows a paged grid of recent visitors for the signed-in user's uid and opens a visitor's
 * personal page when an avatar is tapped. onCreate reads the uid, binds the grid to mData through
 * VisitorAdapter, wires listeners, then fetches the first page. GetVisitorTask sends the uid, page
 * and page size in the background and appends the parsed visitors to mData on the UI thread.
 * Stopping a scroll at the end of the grid computes the next page and starts another task, unless
 * isVisitorLoading shows one is already running.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.VisitorAdapter;
import cn.norvovik.pccn.component.MyToast;
import cn.norvovik.pccn.modle.ApplyUser;
import cn.norvovik.pccn.util.JsonUtil;
import cn.norvovik.pccn.util.SystemBarUtil;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btnBack;
	private Button btnDelete;
	private GridView gvAvatar;
	private List<ApplyUser> mData = new ArrayList<ApplyUser>();
	private VisitorAdapter adapter;
	/**
	 * Taken from app settings in init and sent as the id parameter of every visitor request.
	 */
	private String uid ;		
	private GetVisitorTask visitorTask;
	/**
	 * Set to true when a fetch starts in the background and back to false when its result is
	 * handled; the scroll listener checks it before loading more.
	 */
	private boolean isVisitorLoading;
	/**
	 * One-based page number sent with the next request; the scroll listener recomputes it from the
	 * list size before each further fetch.
	 */
	private int page = 1;
	private int pageSize = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitor);
		SystemBarUtil systemBarUtil = new SystemBarUtil(this);
		systemBarUtil.changSystemBar();
		init();
		initView();
		setListener();
		loadNetVisitorData();
	}

	private void init() {
		uid = PccnApp.getInstance().appSettings.uid;
	}

	private void initView() {
		btnBack = (Button)findViewById(R.id.toolbar_back_btn);
		btnDelete = (Button)findViewById(R.id.toolbar_other_btn);
		gvAvatar = (GridView)findViewById(R.id.visitor_gv);
		setTitle("最近访客");
		adapter = new VisitorAdapter(this, mData);
		gvAvatar.setAdapter(adapter);
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		gvAvatar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(VisitorActivity.this, PersonalPageActivity5.class);
				// The grid shows mData through the adapter, so the tapped position indexes the
				// same list.
				intent.putExtra("uid", mData.get(position).getUserId());
				startActivity(intent);
			}
		});
		gvAvatar.setOnScrollListener(new AbsListView.OnScrollListener() {  
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
                //判断是否滚动到底部  
                mLastVisibleItem = firstVisibleItem + visibleItemCount;  
            }
            // Index one past the last visible cell, updated on every scroll callback; reaching
            // mData.size() means the end of the list is on screen.
            int mLastVisibleItem = 0;
            @Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {  
            	switch (scrollState) {  
                case SCROLL_STATE_IDLE://空转状态    
                	
                	// Loads more only once scrolling has stopped at the end and no fetch is
                	// running. Example: with 20 items loaded, countPage sets page to 2 and the
                	// increment makes it 3.
                	if (mLastVisibleItem >= mData.size() && !isVisitorLoading) {//大于等于mData的长度时为底部  
                		countPage();
                		page+=1;
                		loadNetVisitorData();
                	}
                	
                	break;  
                default:  
                    break;  
                }
            }  
        });
		
	}

	private void setTitle(String title){
		btnBack.setText(title);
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

	public void countPage() {
    	// Number of pages the loaded items fill, rounded up: 25 items at 10 per page gives 2, plus
    	// 1 for the remainder, so page becomes 3.
    	int num = mData.size()/pageSize;
    	if(mData.size()%pageSize!=0) num++;  //总页数
    	page = num;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (visitorTask != null) {
			// A cancelled AsyncTask does not run onPostExecute, so no result is applied after the
			// screen is gone.
			visitorTask.cancel(true);
		}
	}
	
	private void loadNetVisitorData(){
		// A new task is made for each load because an AsyncTask instance can run only once; the
		// field keeps the latest so onDestroy can cancel it.
		visitorTask = new GetVisitorTask();
		visitorTask.execute();
	}
	
	private class GetVisitorTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			isVisitorLoading = true;
			List<NameValuePair> netParams = new ArrayList<NameValuePair>();
			netParams.add(new BasicNameValuePair("idtype", "member"));
			netParams.add(new BasicNameValuePair("id", uid));
			netParams.add(new BasicNameValuePair("page", page+""));
			netParams.add(new BasicNameValuePair("page_count", pageSize+""));
			return ApiCaller.getVisitor(netParams);
			
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isVisitorLoading = false;
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					// Only a status of 200 counts as success; any other status shows the server's
					// error_msg as a toast.
					if (obj.optString("status").equals("200")) {
						String visitorsJson = obj.optString("visitors");
						List<ApplyUser> newData = JsonUtil.convertVisitor2List(visitorsJson);
						// A null or empty page leaves mData and the grid unchanged.
						if (newData != null && newData.size()>0) {
							mData.addAll(newData);
							adapter.notifyDataSetChanged();
						}
					}else{
						String msg = obj.optString("error_msg");
						MyToast.showShortAtCenter(VisitorActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

}
