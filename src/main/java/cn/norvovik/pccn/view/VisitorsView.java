/*
 * Shows a paged list of visitors for the session id passed in the Intent, using a pull-to-refresh
 * list built inside the inflated layout. The first rows come from LocalDao's stored pages, so
 * something is visible before any network call. Pulling, reload, reaching the last row and tapping
 * the footer all start a LoadVisitorsTask. The task fills the ArrayList that the adapter also
 * holds, so the list is changed in place and then notifyDataSetChanged redraws it. The shared page
 * and loading fields set what each task fetches and block new fetches while one is running.
 */
package cn.norvovik.pccn.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.OthersInfoActivity;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.modle.UserBrief;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;
import cn.norvovik.pccn.util.DateUtils;

import java.util.ArrayList;

public final class VisitorsView extends BaseLayout {
	
	PullToRefreshListView refreshList;
	private ListView listView;
	Context context;
	ProgressBar progressBar;
	private Button backButton;
	View footerView;
	VisitorAdapter adapter;
	ArrayList<UserBrief> visitors;
	String sid;
	private boolean noTitle;

	/**
	 * Page numbers start at 1; a task run with page 1 replaces the list and the stored pages, and
	 * any higher page is appended.
	 */
	int page=1;
	private int pageSize=10;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, both on the UI thread; the pull, last-row
	 * and footer handlers check it before starting a task.
	 */
	boolean loading =false;
	
    public VisitorsView(Context context) {
		super(context);


		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(this.context);
		View ps = inflater.inflate(R.layout.visitors, null);
		addView(ps, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		initViews();
	}

	public VisitorsView(Context context, Intent i) {
		super(context, (byte) 0);

		this.context = context;

		// The extras must be read before initViews, which hides the toolbar for "notitle" and
		// loads cached rows only when sid is non-empty.
		if(i!=null){
			Bundle b=i.getExtras();
			if(b!=null){
				if(b.containsKey("sid")){
					sid = b.getString("sid");
					System.out.println("visitor sid is:"+sid);
				}
				if(b!=null&&b.containsKey("notitle")){
					noTitle = b.getBoolean("notitle",false);
				}
			}
		}

		LayoutInflater inflater = LayoutInflater.from(this.context);
		View ps = inflater.inflate(R.layout.visitors, null);
		addView(ps, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		initViews();
	}

	private void initViews(){
		
		View title = this.findViewById(R.id.rl_toolbar);
		if(noTitle){
			title.setVisibility(View.GONE);
		}

		progressBar = (ProgressBar)this.findViewById(R.id.visitor_pb_refresh);
		LinearLayout container = (LinearLayout)this.findViewById(R.id.ll_list_container);
		// Mode.BOTH lets the list be pulled from either end, and both directions reach the same
		// onRefresh handler.
		refreshList = new PullToRefreshListView(context,PullToRefreshBase.Mode.BOTH,PullToRefreshBase.AnimationStyle.FLIP);

		container.addView(refreshList);
		LayoutParams listViewParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		refreshList.setLayoutParams(listViewParams);

		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a usable sid, or while a task runs, the pull is ended at once so the
				// indicator does not keep spinning.
				if(!loading&&sid!=null&&!sid.equals("")){
					page=1;
					progressBar.setVisibility(View.VISIBLE);
					LoadVisitorsTask task = new LoadVisitorsTask();
					task.execute(sid);
				}else{
					refreshList.onRefreshComplete();
				}
			}

		});

		refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {


			@Override
			public void onLastItemVisible() {
				// An empty list does not page forward; the first page has to come from a pull or
				// reload.
				if(!loading && visitors!=null && visitors.size()>0){

					PccnApp.getInstance().updateNetworkState();
					footerView.setVisibility(View.VISIBLE);
					// Whatever the footer shows, the code below still starts a fetch whenever sid
					// is non-empty.
					if(PccnApp.getInstance().isNetworkConnected()){

						View loadingView = footerView.findViewById(R.id.ll_loading);
						View loadingFailView = footerView.findViewById(R.id.ll_loading_fail);

						loadingView.setVisibility(View.VISIBLE);
						loadingFailView.setVisibility(View.GONE);

					}else{//没网络或者到底了

						View loadingView = footerView.findViewById(R.id.ll_loading);
						View loadingFailView = footerView.findViewById(R.id.ll_loading_fail);
						TextView failView = (TextView)footerView.findViewById(R.id.tv_fail);

						if(!PccnApp.getInstance().isNetworkConnected()){
							failView.setText("网络没有连接,点击重试");
						}else{
							failView.setText("没有更多数据,点击重试");
						}
						loadingView.setVisibility(View.GONE);
						loadingFailView.setVisibility(View.VISIBLE);

					}

					// The next page is derived from the rows already held, not from the previous
					// page value: with 20 visitors updatePageCount gives 2 and page becomes 3.
					updatePageCount();
					page++;

					if(sid!=null&&!sid.equals("")){
						progressBar.setVisibility(View.VISIBLE);
						LoadVisitorsTask task = new LoadVisitorsTask();
						task.execute(sid);
					}
				}
			}

		});

		// The inner ListView gets the divider, colours, click handler and footer, while the
		// wrapper handles pulling.
		listView = refreshList.getRefreshableView();
		FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		listView.setLayoutParams(listParams);
		listView.setDivider(this.getResources().getDrawable(R.drawable.visitor_divider));
		listView.setDividerHeight(30);
		listView.setBackgroundColor(getResources().getColor(R.color.tab_background));
		listView.setFadingEdgeLength(0);
		listView.setScrollbarFadingEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		listView.setVerticalScrollBarEnabled(true);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, OthersInfoActivity.class);  
				// The clicked position is lowered by one before the adapter is indexed, so list
				// position 1 opens visitor 0.
				intent.putExtra("uid", adapter.getVisitor(position-1).uid);
				intent.putExtra("from", "visitor");
				context.startActivity(intent);


			}

		});

		// The footer holds a loading row and a failure row, and only one of them is shown at a
		// time; it starts invisible and the task shows it again after an empty or failed load.
		footerView = LayoutInflater.from(context).inflate(R.layout.home_bottom,null);
		footerView.setTag("homeBottom");
		footerView.setVisibility(View.INVISIBLE);
		listView.addFooterView(footerView);
		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap while a page is loading would fetch the same page again.
				if(loading){
					return;
				}
				View loadingView = footerView.findViewById(R.id.ll_loading);
				View loadingFailView = footerView.findViewById(R.id.ll_loading_fail);

				loadingView.setVisibility(View.VISIBLE);
				loadingFailView.setVisibility(View.GONE);

				PccnApp.getInstance().updateNetworkState();
				updatePageCount();
				page++;

				if(sid!=null&&!sid.equals("")){
					progressBar.setVisibility(View.VISIBLE);
					LoadVisitorsTask task = new LoadVisitorsTask();
					task.execute(sid);
				}
				refreshList.setRefreshing(false);
			}

		});

		backButton = (Button) this.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {				
				((Activity)VisitorsView.this.context).finish();
			}
		});

		if(sid!=null&&!sid.equals("")){
			// The cached rows are what the list shows first; a null from LocalDao falls back to an
			// empty list so the adapter and updatePageCount never see null.
			visitors = (ArrayList<UserBrief>)LocalDao.trimPages(sid,pageSize);
		}
		if(visitors==null){
			visitors = new ArrayList<UserBrief>();
		}

		// The adapter keeps this same list object, which is why the task changes visitors in place
		// instead of assigning a new list.
		adapter = new VisitorAdapter(context,visitors);
		listView.setAdapter(adapter);

		if(!PccnApp.getInstance().isNetworkConnected()){
			Toast.makeText(context, "网络没连接", Toast.LENGTH_SHORT).show();
		}


	}

	@Override
	public void reload() {
		super.reload();
		page = 1;
		if(sid!=null&&!sid.equals("")){
			progressBar.setVisibility(View.VISIBLE);
			LoadVisitorsTask task = new LoadVisitorsTask();
			task.execute(sid);
		}

		refreshList.setRefreshing(false);
	}

	/**
	 * Rounds up: 25 visitors with pageSize 10 give 2 full pages plus a remainder, so page is 3; 0
	 * visitors give 0.
	 */
	public void updatePageCount(){
		int newPage = visitors.size()/pageSize;
		if(visitors.size()%pageSize!=0){
			newPage++;
		}
		page = newPage;
	}


	@Override
	public final boolean onKeyDown(int keyCoder, KeyEvent keyEvent) {
		return super.onKeyDown(keyCoder, keyEvent);
	}

	class VisitorAdapter extends BaseAdapter{

		LayoutInflater inflater;
		Context context;
		ArrayList<UserBrief> visitors;

		public VisitorAdapter(Context context, ArrayList<UserBrief> infos){
			this.context = context;
			this.visitors = infos;
			inflater = LayoutInflater.from(context);
		}

		public UserBrief getVisitor(int index){
			return visitors.get(index);
		}

		@Override
		public int getCount() {
			return visitors.size();
		}

		@Override
		public Object getItem(int position) {
			return getVisitor(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			RelativeLayout rowView = null;
			VisitorViewHolder holder = null;
			if(convertView==null){

				rowView = (RelativeLayout) inflater.inflate(R.layout.visitors_item,null);
				holder = new VisitorViewHolder();
				holder.photo = (ImageView)rowView.findViewById(R.id.visitor_item_photo_img);
				holder.name = (TextView)rowView.findViewById(R.id.visitor_item_name_text);
				holder.time=(TextView)rowView.findViewById(R.id.visitor_item_time_text);

				rowView.setTag(holder);

			}else{

				rowView = (RelativeLayout)convertView;
				holder = (VisitorViewHolder)convertView.getTag();

			}


			ImageLoader.getInstance(context).displayImage(visitors.get(position).face, holder.photo);
			holder.name.setText(visitors.get(position).username);

			// The long literal makes the product long before it reaches DateUtils, so a large int
			// timestamp cannot overflow.
			String time = DateUtils.formatVisitTime(visitors.get(position).timestamp*1000L);
			holder.time.setText(time);

			return rowView;
		}


		final class VisitorViewHolder {

			ImageView photo;
			TextView name;
			TextView time;

		}
	}

	/**
	 * params[0] is the sid. page is copied in onPreExecute, so it must be set before execute.
	 */
	class LoadVisitorsTask  extends AsyncTask<Object, Object, ArrayList<UserBrief>>{
		/**
		 * Set from params in the background and read again in onPostExecute to reload the stored
		 * pages.
		 */
		String sid;
		int page;
		@Override
		protected void onPreExecute() {
			loading = true;
			page = VisitorsView.this.page;
		}
		@Override
		protected ArrayList<UserBrief> doInBackground(Object... params) {
			sid = (String)params[0];
			return ApiCaller.getVisitors(sid,page+"", pageSize+"");
		}

		@Override
		protected void onPostExecute(ArrayList<UserBrief> result) {
			System.out.println("onPostExecute");
			progressBar.setVisibility(View.INVISIBLE);
			// Only a non-empty result changes the list; null and empty results both go to the
			// failure branch and leave the rows as they are.
			if(result!=null&&result.size()>0){

				if(page==1){
					// The stored pages are deleted first, so trimPages normally comes back empty
					// and each row of the new first page is written to the store.
					LocalDao.deleteAllPages();
					ArrayList<UserBrief> oldInfos = (ArrayList<UserBrief>)LocalDao.trimPages(sid,pageSize);
					for(int i=0;i<result.size();i++){
						UserBrief vinfo= result.get(i);
						if(oldInfos==null||oldInfos.size()<=0){
							LocalDao.addPage(vinfo);
						}

					}
					// Clearing and refilling the shared list keeps the adapter pointing at the
					// same object.
					visitors.clear();
					visitors.addAll(result);
				}else{
					visitors.addAll(result);
				}
				footerView.setVisibility(View.INVISIBLE);
			}else{

				// The failure row shows the no-connection message when the network is down and the
				// no-more-data message otherwise; tapping it starts the next fetch.
				boolean connected = PccnApp.getInstance().isNetworkConnected();
				View loadingView = footerView.findViewById(R.id.ll_loading);
				View loadingFailView = footerView.findViewById(R.id.ll_loading_fail);
				TextView failView = (TextView)footerView.findViewById(R.id.tv_fail);
				if(!connected||true){
					if(!PccnApp.getInstance().isNetworkConnected()){
						failView.setText("网络没有连接,点击重试");
					}else{
						failView.setText("没有更多数据,点击重试");
					}
					loadingView.setVisibility(View.GONE);
					loadingFailView.setVisibility(View.VISIBLE);

				}
				footerView.setVisibility(View.VISIBLE);
			}
			// The flag is cleared before the redraw and the end of the pull, so a scroll to the
			// last row or a footer tap after this point can start the next page.
			loading = false;
			adapter.notifyDataSetChanged();
			System.out.println("after notify");			
			refreshList.onRefreshComplete();

			super.onPostExecute(result);
		}

	}

}
