/*
 * Shows a city list grouped under province headers, with the current province pinned at the top
 * and a search box that filters the rows as the user types. Province data comes from the app-wide
 * groupList when it is already present. Otherwise a GetCitiesTask calls ApiCaller.getCities off
 * the main thread and caches the result in groupList. filledData must run before each adapter is
 * built: it refills provinceNames and positions, which adapters share by reference, so rows,
 * sections and the pinned header agree. onStop cancels an unfinished load, onStart restarts it,
 * and a tapped city is reported through OnAreaChangedListener.
 */
package cn.norvovik.pccn.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.modle.Province;
import cn.norvovik.pccn.sortlistview.CharacterParser;
import cn.norvovik.pccn.sortlistview.ClearEditText;
import cn.norvovik.pccn.view.PinnedHeaderListView;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 选择地区Fragment
 */
public class FragmentArea extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener,TextWatcher{
	/**
	 * Root inflated in onCreateView; initView finds every child in it, so onCreateView must have
	 * run before onActivityCreated uses it.
	 */
	private View view;
	private PinnedHeaderListView lv_cities;
	private ClearEditText et_search;//搜索
	private ChangeCityAdapter adapter;
	/**
	 * Current load; onStop cancels it and onStart checks isCancelled on it to decide whether to
	 * start a new one.
	 */
	private GetCitiesTask task;
	private LinearLayout layout_tip;
	private TextView tv_tip;
	private ProgressBar pb_refresh;
	//加载中辨识,true表示正在加载中,防止重复加载
	private boolean isLoading;
	//计算省份在列表中位置时使用的计数
	private int position=0;
	/**
	 * Set in onAttach; later used for the offline toast and for every adapter and header
	 * inflation.
	 */
	private Context context;
	private PccnApp app = PccnApp.getInstance();
	/**
	 * All cities in province order; setAdapter shows it directly and filterData reads from it on
	 * every keystroke.
	 */
	private List<City2> data = new ArrayList<City2>();
	/** 汉字转换成拼音的类*/
	private CharacterParser characterParser = new CharacterParser();
	/**
	 * Province names in first-seen order, refilled by filledData; each adapter keeps this same
	 * list as its sections.
	 */
	private List<String> provinceNames = new ArrayList<String>(0);
	/**
	 * Province name to first row index, filled by filledData alongside positions.
	 */
	private Map<String,Integer> indexs = new HashMap<String, Integer>();
	/**
	 * First row of each province, parallel to provinceNames and ascending, which the adapter's
	 * binary search depends on.
	 */
	private List<Integer> positions = new ArrayList<Integer>();
	/*初始化ui*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.change_city_fragment, null);
		return view;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be looked up before the text listener is attached and before loadData touches
		// the tip, list or adapter.
		initView();
		setListener();
		loadData();
	}
	private void initView() {
		//去搜索
		et_search = (ClearEditText) view.findViewById(R.id.change_city_search_et);
		et_search.clearFocus();
		lv_cities = (PinnedHeaderListView) view.findViewById(R.id.lv_cities);
		//tip
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		//进度条
		pb_refresh = (ProgressBar) view.findViewById(R.id.pb_refresh);
		//加载中布局
		layout_tip = (LinearLayout) view.findViewById(R.id.layout_fragment_area_tip);
		
	}
	private void setListener() {
		et_search.addTextChangedListener(this);
	}
	//加载数据,先判断是不是已经获取过,如果是,则无需去网络加载,否则加载数据
	private void loadData(){
		//正在加载或已获取过数据时,从本地加载
		if(isLoading||app.groupList!=null){
			position = 0;
			// Cleared before refilling from the cache so a repeated local load does not duplicate
			// rows.
			data.clear();
			for(Province p:app.groupList){
				// Provinces with a null city list contribute no rows.
				if(p.cities!=null)
					data.addAll(p.cities);
			}
			filledData(data);
			setAdapter();			
		}else{
			// Without a connection no task is created, so onStart has nothing cancelled to restart
			// and only the toast is shown.
			if(app.isNetworkConnected()){
				task = new GetCitiesTask();
				task.execute();
			}else{
				Toast.makeText(context, R.string.netError, Toast.LENGTH_LONG).show();
			}			
		}
	}
	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onStop() {
		// Cancels only a task that exists and is not already cancelled; cancel(true) also
		// interrupts the worker thread.
		if(!(task==null)&&!task.isCancelled()){
			task.cancel(true);
			// onCancelled runs only once doInBackground returns, so the flag is cleared here too.
			isLoading = false;
		}
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A load cancelled by onStop is started again when the fragment comes back with its view.
		if (task != null && task.isCancelled() && app.groupList == null && view != null
				&& app.isNetworkConnected()) {
			// A failed load may have left the retry tip armed; disarm it so a tap cannot start a
			// second load alongside this one.
			layout_tip.setOnClickListener(null);
			pb_refresh.setVisibility(View.VISIBLE);
			tv_tip.setText("正在加载...");
			task = new GetCitiesTask();
			task.execute();
		}
	}
	/*-------------加载城市数据-------------*/
	private class GetCitiesTask extends AsyncTask<String, Void, List<Province>>{
		private long start;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The tip stays visible until a non-empty result arrives.
			layout_tip.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			isLoading = false;
		}
		@Override
		protected List<Province> doInBackground(String... params) {
			// Read in onPostExecute to log the elapsed milliseconds.
			start = System.currentTimeMillis();
			// Set on the worker thread and cleared in onPostExecute or onCancelled.
			isLoading = true;
			return ApiCaller.getCities();
		}
		@Override
		protected void onPostExecute(List<Province> result) {
			super.onPostExecute(result);
			isLoading = false;
			long end = System.currentTimeMillis();
			System.out.println("获取数据完毕,耗时:"+(end-start)+"毫秒");
			// A null or empty list counts as failure.
			if(result!=null&&result.size()>0){
				layout_tip.setVisibility(View.GONE);
				// Cached on the app so later loadData calls build the list locally without a
				// network call.
				app.groupList = result;				
				// Cities are appended province by province, keeping each province contiguous as
				// filledData's position counting requires.
				for(Province p:result){
					if(p.cities!=null)
						data.addAll(p.cities);
				}
				filledData(data);
				setAdapter();
			}else{
				tv_tip.setText("获取数据失败,点击重试");
				pb_refresh.setVisibility(View.GONE);
				// Tapping retries: the listener removes itself first so repeated taps cannot start
				// parallel loads, and a new task is built because an AsyncTask instance can
				// execute only once.
				layout_tip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						layout_tip.setOnClickListener(null);
						pb_refresh.setVisibility(View.VISIBLE);
						tv_tip.setText("正在加载...");
						task = new GetCitiesTask();
						task.execute();
					}
				});
			}
		}		
	}
	
	/*-------------选择地区监听-------------*/
	public interface OnAreaChangedListener{
		public void onAreaChanged(City2 city);
	}
	
	private OnAreaChangedListener listener;
	/**
	 * Called from row clicks with the chosen city; while it is null, clicks do nothing.
	 */
	public void setOnAreaChangedListener(OnAreaChangedListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//根据输入框输入值过滤城市
		filterData(s.toString());
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	/**
	 * 根据输入框输入的值过滤数据
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		List<City2> filterDateList = new ArrayList<City2>();
		if(TextUtils.isEmpty(filterStr)){
			// An empty filter shows the full data list itself, not a copy.
			filterDateList = data;
		}else{
			filterDateList.clear();
			for (City2 c : data) {
				String name = c.getName();
				// A city matches when its name contains the text or its pinyin spelling starts
				// with the trimmed text; name is the field filledData copies from cname.
				if (name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr.trim())) {
					filterDateList.add(c);
				}
			}
		}
		// Recomputes provinceNames and positions for the filtered rows so headers and sections
		// follow them.
		filledData(filterDateList);
		adapter = new ChangeCityAdapter(context,filterDateList,provinceNames,positions);
		lv_cities.setAdapter(adapter);
	}
	
	private void setAdapter() {
		adapter = new ChangeCityAdapter(context,data,provinceNames,positions);
		lv_cities.setAdapter(adapter);
		// The adapter is also the scroll listener, so each scroll repositions the pinned header.
		lv_cities.setOnScrollListener(adapter);
		// Inflated against the list only for layout parameters; the third argument keeps it
		// unattached.
		lv_cities.setPinnedHeaderView(LayoutInflater.from(context).inflate(R.layout.pinnedheadlistview_head, lv_cities, false));
	}	
	
	/**
	 * 为ListView填充数据,并获取省份名称和其在listview中的位置
	 * @param citys
	 */
	private List<City2> filledData(List<City2> citys){
		Map<String, List<City2>> mapData = new HashMap<String,List<City2>>();
		// Counting restarts at row zero on every call.
		position = 0;
		provinceNames.clear();
		positions.clear();
		indexs.clear();
		List<City2> mSortList = new ArrayList<City2>();
		//1.先获取
		for(int i=0; i<citys.size(); i++){
			City2 c = citys.get(i);
			String pName = c.getPname();
			//获取省份Name
			if(provinceNames.contains(pName)){
				mapData.get(pName).add(c);
			}else{
				provinceNames.add(pName);
				List<City2> l = new ArrayList<City2>();
				l.add(c);
				mapData.put(pName, l);	
			}
			//转换汉字为name
			c.setName(c.getCname());
			//汉字转换成拼音,判断首字母是否是英文字母
			String sortString = characterParser.getSelling(c.getCname()).substring(0, 1).toUpperCase(Locale.CHINA);
			if(sortString.matches("[A-Z]")){
				c.setSortLetters(sortString.toUpperCase(Locale.CHINA));
			}else{
				c.setSortLetters("#");
			}
			mSortList.add(c);
		}
		//获取省份在listview中的位置
		for(int i = 0; i < provinceNames.size(); i++){
			indexs.put(provinceNames.get(i), position);
			positions.add(position);
			position += mapData.get(provinceNames.get(i)).size();
		}
		
		return mSortList;		
	}

	/**
	 * Renders cities as rows, treats each province as a section for SectionIndexer and the pinned
	 * header, and forwards scroll events to the list so it can redraw that header.
	 */
	private class ChangeCityAdapter extends BaseAdapter implements SectionIndexer,PinnedHeaderListView.PinnedHeaderAdapter,AbsListView.OnScrollListener{
		private final String TAG = "ChangeCityAdapter";
		private LayoutInflater inflater;
		private List<City2> mData;
		private List<String> provinceNames;
		private List<Integer> provincePositions;
		private int mLocationPosition = -1;
		public ChangeCityAdapter(Context context, List<City2> data, List<String> provinceNames,List<Integer> provincePositions) {
			inflater = LayoutInflater.from(context);
			mData = data;
			this.provinceNames = provinceNames;
			this.provincePositions = provincePositions;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int section = getSectionForPosition(position);
			if(convertView == null){
				convertView = inflater.inflate(R.layout.pinnedheadlistview_item, null);
			}
			LinearLayout mHeaderParent = (LinearLayout) convertView.findViewById(R.id.pinnedhead_item_header_parent_ll);
			TextView mHeaderText = (TextView)convertView.findViewById(R.id.pinnedhead_item_header_tv);
			// A row shows the inline province header only when it is the first row of its section;
			// the view may be recycled, so the other branch must hide the header again.
			if(getPositionForSection(section) == position){
				mHeaderParent.setVisibility(View.VISIBLE);
				mHeaderText.setText(provinceNames.get(section));
			}else{
				mHeaderParent.setVisibility(View.GONE);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.pinnedhead_item_tv);
			textView.setText(mData.get(position).getCname());
			// A new listener is set on every bind and captures this position, so a recycled view
			// reports the city it currently shows.
			textView.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					City2 c = mData.get(position);
					if(listener!=null){
						listener.onAreaChanged(c);
					}
				}
			});
			return convertView;
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(view instanceof PinnedHeaderListView){
				((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);
			}
		}
		
		@Override
		public int getPinnedHeaderState(int position) {
			int realPosition = position;
			// A negative position yields state 0.
			if(realPosition < 0 || (mLocationPosition!=-1&&mLocationPosition==realPosition)){
				Log.i(TAG, "realPosition = "+realPosition+" position = "+position);
				return 0;
			}
			mLocationPosition = -1;
			int section = getSectionForPosition(realPosition);
			// State 2 marks the last row before the next section starts: with starts 0, 3, 5, row
			// 2 gives 2. Rows in the last section get -1 as the next start and so return 1.
			int nextSectionPosition = getPositionForSection(section + 1);
			if(nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
				return 2;
			}
			return 1;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			// Skipped while there are no provinces to title the header with.
			if(provinceNames.size()>0){
				int realPosition = position;
				int section = getSectionForPosition(realPosition);
				String title = (String) getSections()[section];
				((TextView)header.findViewById(R.id.list_header_tv)).setText(title);
			}
		}

		@Override
		public Object[] getSections() {
			return provinceNames.toArray();
		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections give -1, which getPinnedHeaderState reads as no following
			// section.
			if(section < 0 || section >= provinceNames.size()){
				return -1;
			}
			return provincePositions.get(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			if(position < 0 || position >= getCount()){
				return -1;
			}
			// An exact hit is the section starting at this row; otherwise binarySearch returns
			// minus the insertion point minus one, and -index-2 gives the section that began
			// earlier. With starts 0, 3, 5, row 4 gives -3, then 1.
			int index = Arrays.binarySearch(provincePositions.toArray(), position);
			return index >= 0 ? index : -index - 2;
		}		
	}
}
