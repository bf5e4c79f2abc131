/*
 * Shows one Requirement taken from the launching Intent's "requirement" extra, fills its header
 * views, and lists joiner rows through JoinerAdapter. onCreate must call setContentView before the
 * findViewById lookups, and it builds both adapters before the list is bound. It also starts
 * HistoryLoadTask, which fetches a page of stores on a background thread and then, on the main
 * thread, merges them into the shared stores list and tells storeAdapter. Tapping a joiner row
 * checks the login state, and long-pressing moreButton opens a two-item context menu.
 */
package cn.norvovik.pccn.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CounselorAdapter2;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.network.ApiCaller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RequirementHistoryDetailActivity extends BaseActivity {

	
	private Requirement requirement;
	private int requirementId;
	private ImageView iconView;
	private TextView dateText;
	private TextView commentText;
	private TextView shareText;
	private ImageView praiseIcon;
	private TextView stateText;
	private TextView praiseText;
	private TextView contentText;
	private TextView categoryText;
	private TextView locationText;
	private ImageLoader imageLoader;
	
	private ListView joinerList;
	
	private JoinerAdapter joinerAdapter;
	
	private ImageButton moreButton;
	public static String refreshAction = "refresh";
	
	Context context;
	String tag  = "RequirementHistoryDetailActivity";
	/**
	 * Sent as the type argument to ApiCaller.getStoreList through HistoryLoadTask.
	 */
	private final String pageType = "pageviews";
	private String pageTag = "pageviews";
	
	/**
	 * Shared by HistoryLoadTask.onPostExecute, which replaces or extends it, and storeAdapter,
	 * which is built over this same list.
	 */
	ArrayList<StoreParcelable> stores = new ArrayList<StoreParcelable>();
	private CounselorAdapter2 storeAdapter;
	/**
	 * Set to true on the background thread in doInBackground and back to false in onPostExecute.
	 */
	private boolean loading;
	/**
	 * Page numbering starts at 1, so the first request asks for page "1" with size "10".
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private PccnApp app = PccnApp.getInstance();
	/**
	 * Field initializers run when the activity object is built, so these coordinates are read once
	 * and later preference changes are not seen here.
	 */
	private double longitude = app.appPrefs.longitude;
	private double latitude = app.appPrefs.latitude;
	private ArrayList<JoinerItem> joiners = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.requirement_history_detail);
		this.context = this;
		new Bundle();
		// getExtras() must be non-null and hold a Requirement under "requirement", or this line
		// throws.
		requirement = (Requirement) getIntent().getExtras().get("requirement");
		joiners = buildJoiners(); 
		joinerAdapter = new JoinerAdapter(this.context,joiners);
		imageLoader = ImageLoader.getInstance(context);
		storeAdapter = new CounselorAdapter2(this.context, stores);
		this.requirementId = 4792;
		// The id is sent as a string, so the task's url field becomes "4792"; the result only
		// reaches stores and storeAdapter after the load finishes.
		new HistoryLoadTask(""+requirementId,pageType).execute();
		
		joinerList = (ListView)findViewById(R.id.lv_req_detail_joiner_list);
		moreButton = (ImageButton) this.findViewById(R.id.more_operarion_btn);
		// Registering lets a long press on moreButton reach onCreateContextMenu.
		this.registerForContextMenu(moreButton);
		joinerList.setAdapter(joinerAdapter);
		
		categoryText = (TextView)this.findViewById(R.id.tv_cat_tag);
		locationText = (TextView)this.findViewById(R.id.tv_history_location);
		contentText = (TextView)this.findViewById(R.id.tv_history_content);
		praiseText = (TextView)this.findViewById(R.id.tv_history_praise);
		praiseIcon = (ImageView)this.findViewById(R.id.iv_praise);
		commentText  = (TextView)this.findViewById(R.id.tv_history_comment);
		shareText  = (TextView)this.findViewById(R.id.tv_history_share);
		iconView = (ImageView)this.findViewById(R.id.iv_history_icon);
		dateText =(TextView)this.findViewById(R.id.tv_history_date);
		
		Log.i(tag, requirement.toString());
		imageLoader.displayImage(requirement.userIcon, iconView);
		categoryText.setText(requirement.brandName);
		locationText.setText(requirement.location);
		shareText.setText("0");
		contentText.setText(requirement.description);
		praiseText.setText(requirement.praiseNum);
		commentText.setText(requirement.commentNum);
		dateText.setText(requirement.getTimeAgo());
		stateText = (TextView)this.findViewById(R.id.tv_history_state);
		// parseInt throws on a null or non-numeric reqState; numbers other than 1 and 2 fall to
		// default, which shows the same text as 0.
		int state = Integer.parseInt(requirement.reqState);
		switch(state){
		
			case 0:
				stateText.setText(context.getResources().getString(R.string.requirement_status_waiting));
				break;
			case 1:
				stateText.setText(context.getResources().getString(R.string.requirement_status_finished));
				break;
			case 2:
				stateText.setText(context.getResources().getString(R.string.requirement_status_failed));
				break;
				default:
					stateText.setText(context.getResources().getString(R.string.requirement_status_waiting));
					break;
		}
		// Only the exact string "1" selects the large heart, and a null praisedFlag throws here.
		if(requirement.praisedFlag.equals("1")){
			praiseIcon.setImageResource(R.drawable.new_sellers_heart_red);
		}else{
			praiseIcon.setImageResource(R.drawable.new_sellers_heart_red_small);
		}
		
		// The tapped position is ignored; a logged-in user gets only a toast, and anyone else is
		// sent to LoginNewActivity.
		joinerList.setOnItemClickListener(new ListView.OnItemClickListener(){
			@Override
			public final void onItemClick(AdapterView<?> parent, View convertView, int pos, long id) {
				PccnApp app = PccnApp.getInstance();
				if(app.isLoggedIn()){
					Log.i(tag,stores.toString());
					Toast.makeText(context, "联系商家功能还在开发...", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent  = new Intent(context,LoginNewActivity.class);
					startActivity(intent);
				}
				
			}
		});
		
		
	}

	
	// Builds placeholder joiner entries for the list.
	private ArrayList<JoinerItem> buildJoiners() {

		// Each of the five entries has the same name and message and the time of this call.
		ArrayList<JoinerItem> list = new ArrayList<JoinerItem>();
		for(int i = 0 ;i< 5;i++){
			JoinerItem item = new JoinerItem();
			item.date = new Date();
			item.iconUrl = "";
			item.joinerId = "达芬奇";
			item.recentMessage = "你觉得联想yoga平板能否满足你的要求..";
			list.add(item);
		}
		return list;
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenu.ContextMenuInfo menuInfo) {
		 
		// Only moreButton adds entries: group 200, with ids 200 and 201 that double as their
		// order.
		if(v==moreButton){
			menu.setHeaderTitle("这是1");
			menu.add(200, 200, 200,
		                  "Context Menu 1");
			menu.add(200, 201, 201,
		                  "Context Menu 2");
		}
	
		// The superclass is called after the items are added, so their order comes from the values
		// above.
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	
	/**
	 * Takes a View so it can be used as a click handler; it just closes this activity.
	 */
	public void onback(View v){
		this.finish();
	}
	
	
	
	/**
	 * Ignores execute() parameters and works from the url and type given to the constructor.
	 */
	final class HistoryLoadTask extends AsyncTask<String, Integer, ArrayList<StoreParcelable>> {

		private String url;
		private String type;

		public HistoryLoadTask(String url, String type) {
			this.url = url;
			this.type = type;
		}
		
		@Override
		protected final ArrayList<StoreParcelable> doInBackground(String... params) {
			// Reads pageNo, longitude and latitude from the background thread.
			Log.i(tag, "url = "+url+"--"+type+"--"+pageNo);
			loading = true;
			
			
			// Numbers are turned into strings before the call, and the third argument is always
			// empty.
			return ApiCaller.getStoreList(
					""+url,
					type,
					"",
					longitude,
					latitude,
					""+pageNo,
					""+pageSize,
					PccnApp.getInstance().appPrefs.cityId);
		}

		
		@Override
		protected final void onPostExecute(ArrayList<StoreParcelable> result) {
			super.onPostExecute(result);
			loading = false;
			// A null or empty result leaves stores unchanged, and the connectivity check's result
			// is discarded.
			if (result != null && result.size() > 0) {
				
				// Page 1 replaces the list and later pages append; with pageSize 10, page 2 would
				// bring a full list to 20 entries.
				if(pageNo==1){
					stores.clear();
					stores.addAll(result);
				}else{
					stores.addAll(result);
				}
			} else {				
				PccnApp.getInstance().isNetworkConnected();
			}
			// With three or fewer stores, an add-store view is inflated whose click opens
			// AddStoreActivity.
			if(stores!=null&&stores.size()<=3){
				View v = LayoutInflater.from(context).inflate(R.layout.add_store_footview, null);
				v.setOnClickListener(new View.OnClickListener(){

					@Override
					public final void onClick(View v) {
						Intent intent  = new Intent(context,AddStoreActivity.class);
						startActivity(intent);
					}
					
				});
			}
		
			loading = false;
			// Tells storeAdapter that the shared stores list may have changed.
			storeAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected final void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}		
	
	// Data for one row of the joiner list
	private final class JoinerItem{
		/**
		 * The instance initializer below runs before this constructor body, so a new item has
		 * empty strings and the epoch date.
		 */
		protected JoinerItem(){
		};
		String joinerId;
		Date date;
		String recentMessage;
		String iconUrl;
		{
			joinerId = "";
			iconUrl ="";
			recentMessage ="";
			date= new Date(0);
		}
		@Override
		public final String toString(){
			return "jonerId="+joinerId+",iconUrl="+iconUrl+",date=="+date.toString()+",reccentMsg="+recentMessage;
		}
	};
	
	/**
	 * Cached in each row view's tag so recycled rows skip the findViewById lookups.
	 */
	static final class ViewHolder{
		ImageView icon;
		TextView dateText;
		TextView messageText;
		TextView nameText;
	}
	private final class JoinerAdapter extends BaseAdapter{

		private ArrayList<JoinerItem> items;
		private Context context;
		public JoinerAdapter(Context context, ArrayList<JoinerItem> items) {
			this.context = context;
			this.items = items;
			// items must be non-null here because size() is called, even though getCount tolerates
			// null.
			Log.i(tag, "the jlist size is :"+items.size());
			Log.i(tag, "the jList size is :"+this.items.size());
		}

		private JoinerItem getJoinerAt(int position) {
			return items.get(position);
		}

		@Override
		public final int getCount() {
			
			// A null list is reported as zero rows.
			return items==null?0:items.size();
		}

		@Override
		public final Object getItem(int position) {
			return getJoinerAt(position);
		}

		@Override
		public final long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A null convertView means a fresh row, so it is inflated and its views cached;
			// otherwise the holder comes back from the tag.
			if (convertView == null) {
				Log.i(tag, "view is invisiable...");
				holder = new ViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.requirement_detail_joiner_item,null);
				holder.icon = (ImageView) convertView.findViewById(R.id.requirement_detail_joiner_icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.requirement_detail_joiner_name);
				holder.dateText = (TextView) convertView.findViewById(R.id.requirement_detail_joiner_item_date);
				holder.messageText = (TextView) convertView.findViewById(R.id.requirement_detail_joiner_reccent_message);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			JoinerItem item = getJoinerAt(position);
			Log.i(tag, item.toString());

			// Every row shows the same drawable whatever iconUrl holds.
			holder.icon.setImageResource(R.drawable.icon);
			holder.nameText.setText(item.joinerId);
			// Dates print as year-month-day, so the default epoch date shows as 1970-01-01 in a
			// UTC time zone.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			holder.dateText.setText(format.format(item.date));
			holder.messageText.setText(item.recentMessage);
			return convertView;
		}
		
	}

}
