/*
 * Shows a user's published requirements as a paged list under a header with that user's avatar and
 * name. HistoryLoadTask fetches one page from ApiCaller in the background for the current
 * pageNumber and appends it to the shared requirements list, which the adapter displays. A pull to
 * refresh resets to page 1 so the result replaces the list, and scrolling to the end works out and
 * loads the next page. Tapping a row opens its detail screen for a result, and a RESULT_OK reply
 * removes that row using the remembered selectedPosition.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.RequirementAdapter;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.modle.UserProfile;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.view.CircleImageView;

import java.util.ArrayList;

public class HistoryNeedActivity extends BaseActivity implements View.OnClickListener {
	
	private boolean paused=false;
	
	private TextView footerView;
	private UserProfile currentUser;
	private String userIconPath;
	private String userName;
	/**
	 * Index into requirements, not the list row, of the item last opened, which onActivityResult
	 * removes.
	 */
	int selectedPosition;
	
	// flag
	private int requestFlag;
	private String defaultText="";
	/**
	 * True from onPreExecute until onPostExecute, so the scroll listener does not start a second
	 * load while one is running.
	 */
	boolean isLoading;
	
	
	Context context;
	private ImageLoader imageLoader;
	
	/**
	 * Whose requirements are listed: the "uid" extra if given, else the logged-in user.
	 */
	private String userId; 
	//View
	private View headerView;
	private Button backButton;
	private Button otherButton;
	private CircleImageView avatarView;
	private TextView usernameView;
	private TextView cardPreviewView;
	SwipeRefreshLayout refreshLayout;
	ListView listView;
	RequirementAdapter adapter;
	
	//Data
	ArrayList<Requirement> requirements=new ArrayList<Requirement>();
	int pageNumber=1;// 当前是第几页
	int pageSize=10;// 一页返回10个
	/**
	 * Kept so a refresh or onDestroy can cancel a request still running.
	 */
	HistoryLoadTask loadTask;
	final class HistoryLoadTask extends AsyncTask<String, String, ArrayList<Requirement>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading=true;
		}
		@Override
		protected ArrayList<Requirement> doInBackground(String... params) {
			// Reads pageNumber at run time, so callers must set it before execute.
			return ApiCaller.getDemandList(userId, pageNumber, pageSize);
		}
		@Override
		protected void onPostExecute(ArrayList<Requirement> result) {
			super.onPostExecute(result);
			isLoading=false;
			if(refreshLayout!=null)
				refreshLayout.setRefreshing(false);
			// Page 1 means a fresh load or refresh, so earlier rows are dropped rather than
			// duplicated.
			if(pageNumber==1)
				requirements.clear();
			Log.i("HistoryNeedActivity", "result = "+result.toString());
			// An empty page only changes the footer text; the list is left as it was.
			if(result.size()>0){
				requirements.addAll(result);
				footerView.setText("加载更多数据");
			}
			else{
				footerView.setText("没有更多数据");
			}
			
			adapter.notifyDataSetChanged();
			
		}
	}
	
	/**
	 * A new task each time, since an AsyncTask instance can run only once.
	 */
	final void loadHistory(){
		loadTask=new HistoryLoadTask();
		loadTask.execute(new String[]{});
	}
	
	public final String receiveAction="ReceiveNewRequirement";
	private final String tag="HistoryNeedActivity";
	
	private boolean initialized=false;
	
	

	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requirement_history);
		new StatusBarHelper(this).applyStatusBarTint();
		
		if(PccnApp.getInstance().isLoggedIn()){
			String uid=PccnApp.getInstance().appPrefs.userId;
			ArrayList<UserProfile> users=(ArrayList<UserProfile>) LocalDao.findUserById(uid);
			if(users!=null&&users.size()>0){
				currentUser=users.get(0);
			}
		}
		
		if(getIntent().hasExtra("uid"))
			userId=getIntent().getStringExtra("uid");
		else
			userId=PccnApp.getInstance().appPrefs.userId;
		
		if(getIntent().hasExtra("userIconPath"))
			userIconPath=getIntent().getStringExtra("userIconPath");
		if(getIntent().hasExtra("userName"))
			userName=getIntent().getStringExtra("userName");
			
		
		requestFlag=4792;
		context=this;
		requirements=new ArrayList<Requirement>();
		imageLoader=ImageLoader.getInstance(context);
		backButton=(Button) findViewById(R.id.toolbar_back_btn);
		otherButton=(Button) findViewById(R.id.toolbar_other_btn);
		backButton.setText("我的动态");
		
		// Viewing someone else's list, or no id at all, relabels the toolbar and hides the button
		// that starts a new requirement.
		if(userId==null||!userId.trim().equals(PccnApp.getInstance().appPrefs.userId)){
			backButton.setText("动态");
			otherButton.setVisibility(View.GONE);
		}else{
			Drawable topDrawable=getResources().getDrawable(R.drawable.dynamic_newneed_icon);
			// setCompoundDrawables draws nothing unless the drawable's bounds are set, so they are
			// taken from its intrinsic size.
			topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
			otherButton.setCompoundDrawables(topDrawable, null, null, null);
		}
			
		
		listView=(ListView) findViewById(R.id.requirement_history_lv);
		// Rows' child views get the first chance at focus, and the list takes it only when none of
		// them does.
		listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		headerView=LayoutInflater.from(this).inflate(R.layout.requirement_history_lv_header, null);
		avatarView=(CircleImageView) headerView.findViewById(R.id.requirement_history_lv_header_avatar);
		usernameView=(TextView) headerView.findViewById(R.id.requirement_history_lv_header_username_tv);
		cardPreviewView=(TextView) headerView.findViewById(R.id.requirement_history_lv_header_card_preview_tv);
		
		usernameView.setText(userName);
		ImageLoader.getInstance(HistoryNeedActivity.this).displayImage(userIconPath, avatarView);
		
		// The header takes list position 0, which the item click listener skips and subtracts.
		listView.addHeaderView(headerView);
		//设置footer样式
		TextView tv=new TextView(this);
		tv.setGravity(Gravity.CENTER);
		int padding=DensityUtil2.dpToPx(this, 10.0F);
		tv.setPadding(padding, padding, padding, padding);
		tv.setOnClickListener(null);
		footerView=tv;
		listView.addFooterView(footerView);
		
		refreshLayout=(SwipeRefreshLayout) findViewById(R.id.requirement_history_refreshlayout);
		
		adapter=new RequirementAdapter(context, requirements);
		
		listView.setAdapter(adapter);
		backButton.setOnClickListener(this);
		otherButton.setOnClickListener(this);
		
		cardPreviewView.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// Cancelling the old task means its onPostExecute will not run, so a late reply
				// cannot overwrite the page 1 result.
				refreshLayout.setRefreshing(true);
				if(loadTask!=null){
					loadTask.cancel(true);
				}
				pageNumber=1;
				loadHistory();
			}});
		
		listView.setOnScrollListener(new OnScrollListener() {
            // Count of the first row past the visible ones, header and footer rows included,
            // updated on every scroll.
            int scrollEnd=0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {  
                case OnScrollListener.SCROLL_STATE_IDLE:  
                    // A load starts only when scrolling stops at or past the last data row and no
                    // request is running.
                    if (scrollEnd >= requirements.size()&&isLoading==false){
                    	// 计算需要获取的页码
                    	pageNumber=(requirements.size()/pageSize)+(requirements.size()%pageSize==0?0:1);
                    	pageNumber++;//下一页
                    	loadHistory();
                    }
                    break;  
            }  
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				scrollEnd=firstVisibleItem+visibleItemCount;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// position 0 is the header view
				if(position != 0){
					//the real position
					int reqSeletcedPosition=position-listView.getHeaderViewsCount();
					selectedPosition=reqSeletcedPosition;
					
					Intent i=new Intent(context,RequirementDetailActivity2.class);
					Bundle b=new Bundle();
					b.putSerializable("requirement", adapter.getRequirement(reqSeletcedPosition));
					i.putExtras(b);
					// The sponsor id is sent beside the serialized requirement so the detail
					// screen knows whose it is.
					i.putExtra("userId", adapter.getRequirement(reqSeletcedPosition).sponsorId);
					Log.i("HistoryNeedActivity", b.toString());
					// Request code 1 is what onActivityResult checks before removing the row.
					HistoryNeedActivity.this.startActivityForResult(i,1);
				}
				
			}
		});
		if(!PccnApp.getInstance().isNetworkConnected()){
			Toast.makeText(context, "无网络链接，请稍后再试", Toast.LENGTH_SHORT).show();
		}else{
			// Nothing loads when there is no network or no user id, leaving the list empty.
			if(userId!=null)
				loadHistory();
		}
	}
	
	/**
	 * Opens a different requirement chooser when isPeer is 0 than for any other value.
	 */
	public void new_requirement(View v) {
		if(PccnApp.getInstance().appPrefs.isPeer == 0){//普通用户
			Intent intent = new Intent(context,RequirementChoiceActivity.class);
			startActivity(intent);
		}else{//商铺
			Intent intent = new Intent(context,RequirementStoreChoiceActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen answering RESULT_OK is taken to mean the requirement is gone, so it is
		// removed locally without reloading.
		if(requestCode==1&&resultCode==Activity.RESULT_OK){
			//删除需求 刷新ListView
			requirements.remove(selectedPosition);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Cancelling here keeps the task from posting results to views of a destroyed activity.
		if(loadTask!=null){
			loadTask.cancel(true);
			loadTask=null;
		}
	}
	@Override
	public void onClick(View v) {
		// The card preview also uses this listener but matches no case, so its clicks fall to
		// default.
		switch (v.getId()) {
		//回退
		case R.id.toolbar_back_btn:
			finish();
			break;
		//发布新需求
		case R.id.toolbar_other_btn:
			startActivity(new Intent(HistoryNeedActivity.this, NewNeedActivity.class));
			break;
		default:
			break;
		}
	}
}
