/*
 * Lets the user pick a city from a list grouped by province, with the current group's title pinned
 * at the top while scrolling. Provinces come from ApiCaller.getCities and are cached in
 * app.groupList, and later instances rebuild from that cache. Their cities are flattened into
 * allCities; sortCities then derives section titles and start positions, and CityAdapter reads
 * those same list instances for inline group headers, the pinned header and section lookups. Text
 * typed in the search box filters cities by name or pinyin and rebuilds sections and adapter.
 * Tapping a city name calls cityListener; onStop cancels a running load and onStart restarts it
 * when nothing was cached.
 */
package cn.norvovik.pccn.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.sortlistview.CharacterParser;
import cn.norvovik.pccn.sortlistview.ClearEditText;
import cn.norvovik.pccn.sortlistview.SortItem;
import cn.norvovik.pccn.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 切换城市Fragment
 * 
 */
public final class ChangeCityFragment extends Fragment implements
																													TextWatcher,
																													View.OnClickListener,
																													AdapterView.OnItemClickListener {
	public CityPickListener	cityListener;
	private Context					context;
	private View										rootView;
	private PccnApp					app	=	PccnApp.getInstance();
	private CharacterParser	pinyinHelper	=	new CharacterParser();			// 根据汉字返回其拼音的帮助类
	private List<City2>			allCities	=	new ArrayList<City2>();		// 所有的城市
	private List<String>				sectionNames	=	new ArrayList<String>(0);		// 包含所有分组的名字
	/**
	 * Section title to its start position, rebuilt together with sectionStarts by sortCities.
	 */
	private Map<String, Integer>			sectionPositions	=	new HashMap<String, Integer>();
	/**
	 * Start position of each section in the flat city list, in section order and ascending, which
	 * the adapter's binary search relies on.
	 */
	private List<Integer>						sectionStarts	=	new ArrayList<Integer>();
	private PinnedHeaderListView		cityList;
	private boolean									loading;
	private TextView								tipText;
	private ProgressBar							progressBar;
	private LinearLayout						loadingTip;
	private ClearEditText						searchEdit;
	private CityLoadTask						loadTask;
	private CityAdapter							adapter;
	/**
	 * Running total used by sortCities; after a pass it equals the number of cities grouped.
	 */
	private int											positionCount	=	0;
	
	/**
	 * 自定义的适配器，用于实现城市列表的分组显示
	 */
	private final class CityAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
																												SectionIndexer,
																												PinnedHeaderListView.PinnedHeaderListener {
		private LayoutInflater	inflater;
		private List<City2>				cities;
		/**
		 * These are the fragment's own sectionNames and sectionStarts lists, not copies, so every
		 * sortCities call changes what the adapter reports.
		 */
		private List<String>					sectionNames;
		private List<Integer>					sectionStarts;
		private int										lastPinnedPosition	=	-1;
		
		public CityAdapter(Context context, List<City2> citys, List<String> sectionNames,
				List<Integer> sectionIndexs) {

			inflater = LayoutInflater.from(context);
			this.cities = citys;
			this.sectionNames = sectionNames;
			this.sectionStarts = sectionIndexs;
		}
		
		@Override
		public int getPinnedHeaderState(int position) {
			// Returns 2 when position is the last row of its section, so the pinned header can be
			// pushed off by the next title, 1 for any other row, and 0 only for a negative
			// position, since lastPinnedPosition is never set to anything but -1. With starts [0,
			// 3], position 2 is in section 0, the next section starts at 3 and 2 == 3 - 1 gives 2;
			// in the last section the next start is -1, giving 1.
			if (position >= 0 && (lastPinnedPosition == -1 || lastPinnedPosition != position)) {
				lastPinnedPosition = -1;
				int section = getSectionForPosition(position);
				int nextSectionPosition = getPositionForSection(section + 1);
				// 此节需要特别注意的就是参数position，要求传进来的是全局ListView中的说有数据中的位置，但是之前我们要的是排除PinnedListVIew头部的数据，也就是列表中不存在空白部分的数据
				// 所以我们需要知道PinnedHeaderListView头部占了几个view，根据需要对position进行相应的处理。
				int realPosition = position;
				if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
					// 如果出现下一个“标题”和传递进来的position的时候，则表示我们应该只悬浮当前的分组
					return 2;
				} else {
					// 悬浮头可见
					return 1;
				}
			}
			Log.i("ChangeCityAdapter","realPosition = " + position + " position = " + position);
			// 不显示悬浮头
			return 0;
		}

		@Override
		public void configurePinnedHeader(View header, int position) {
			// With no sections, for example after a search that matched nothing, the header text
			// is left as it was.
			if (sectionNames.size()>0) {
				int section = getSectionForPosition(position);
				String title =	(String)getSections()[section];
				TextView textView = (TextView) header.findViewById(R.id.list_header_tv);
				textView.setText(title);
			}
		}
		
		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// The inline title row is shown only on the first row of a section; recycled rows must
			// be set back to GONE otherwise, or a stale title would remain.
			int section = getSectionForPosition(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pinnedheadlistview_item, null);
			}
			LinearLayout headerParentLinearLayout = (LinearLayout)convertView
					.findViewById(R.id.pinnedhead_item_header_parent_ll);
			TextView headerTextView = (TextView)convertView.findViewById(R.id.pinnedhead_item_header_tv);
			if (getPositionForSection(section) == position) {
				headerParentLinearLayout.setVisibility(View.VISIBLE);
				headerTextView.setText(sectionNames.get(section));
			} else {
				headerParentLinearLayout.setVisibility(View.GONE);
			}
			TextView textView = (TextView)convertView.findViewById(R.id.pinnedhead_item_tv);
			textView.setText(cities.get(position).name);
			// The listener is replaced on every bind, so a recycled row always reports the city at
			// its current position.
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					City2 city = cities.get(position);
					if (cityListener != null) {
						cityListener.onCitySelected(city);
					}
				}
			});
			return convertView;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// 此处一定要把view转换成PinnedHeaderListView，要不然我们无法定位到特定的position，
			// 也不会实现滚动悬停了
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView)view).updatePinnedHeader(firstVisibleItem);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public int getPositionForSection(int sectionIndex) {
			if ((sectionIndex < 0) || (sectionIndex >= sectionNames.size())) {
				// 如果给定的项目索引越界，则返回-1
				return -1;
			}
			return sectionStarts.get(sectionIndex);
		}
		
		@Override
		public int getSectionForPosition(int position) {
			if ((position < 0) || (position >= getCount())) {
				// 如果给定的项目索引越界，则返回-1
				return -1;
			}
			// With starts [0, 3, 7], position 5 misses with insertion point 2, so index is -3 and
			// -(-3) - 2 = 1; position 3 hits index 1 directly.
			int index = Arrays.binarySearch(sectionStarts.toArray(), position);
			// 当部分项目换在插入点的时候，返回的具体分组负2（因为没找到所以返回的是-(插入点)-1,此处结果应该是-(插入点-1))-1=-插入点-2
			return index >= 0 ? index : -index - 2;
		}
		
		@Override
		public Object[] getSections() {
			return sectionNames.toArray();
		}
	}
	
	/**
	 * 按分组标题对城市进行分组，并计算每个分组的起始位置
	 */
	private List<City2> sortCities(List<City2> citys) {
		// Cities are grouped by provinceName in the order each name first appears;
		// sectionNames.contains is a linear scan, so this costs sections times cities.
		Map<String, List<City2>> cityMap = new HashMap<String, List<City2>>();// 根据分组标题得到该分组下的城市集合
		// All section fields are reset, so the sections always describe only the list passed in
		// this time.
		positionCount = 0;
		sectionNames.clear();
		sectionStarts.clear();
		sectionPositions.clear();
		List<City2> all = new ArrayList<City2>();
		for (int i = 0, size = citys.size(); i < size; i++) {
			City2 city = citys.get(i);
			String title = city.provinceName;
			List<City2> valList = null;
			if (sectionNames.contains(title)) {
				valList = cityMap.get(title);
				valList.add(city);
			} else {
				sectionNames.add(title);
				valList = new ArrayList<City2>();
				valList.add(city);
				cityMap.put(title, valList);
			}
			// 保存城市名用于搜索
			String pinyinName = city.name;
			city.name = pinyinName;
			
			// 取拼音的首字母
			String sortString = pinyinHelper.toPinyin(city.name).substring(0, 1).toUpperCase(
					Locale.CHINA);
			// The sort letter is the first pinyin letter in upper case, or "#" when that character
			// is not A to Z, such as a digit.
			if (sortString.matches("[A-Z]")) {
				city.sortLetters = sortString.toUpperCase(Locale.CHINA);
			} else {
				city.sortLetters = "#";
			}
			// The returned list keeps the input order, so the start positions below match the
			// input only when cities of one province already lie together, as they do when built
			// province by province.
			all.add(city);
		}
		// With province A holding 3 cities and B holding 2, sectionStarts becomes [0, 3] and
		// positionCount ends at 5.
		for (int i = 0; i < sectionNames.size(); i++) {
			// 同步索引位置
			sectionPositions.put(sectionNames.get(i), positionCount);
			sectionStarts.add(positionCount);
			positionCount += cityMap.get(sectionNames.get(i)).size();
		}
		return all;
	}
	
	/** 根据app中的加载数据设置适配器 */
	private void setupAdapter() {
		// Handing over the fragment's lists keeps this adapter in step with later sortCities
		// calls.
		adapter = new CityAdapter(context, allCities, sectionNames, sectionStarts);
		cityList.setAdapter(adapter);
		// The adapter is the scroll listener, so each scroll moves the pinned header to the
		// section of the first visible row.
		cityList.setOnScrollListener(adapter);
		// header
		View header = LayoutInflater.from(context).inflate(R.layout.pinnedheadlistview_head,
				cityList, false);
		// The header was inflated against cityList without attaching, so it gets list layout
		// params but is added only as the pinned header.
		cityList.setPinnedHeaderView(header);
	}
	
	/** 加载城市的异步任务 */
	private final class CityLoadTask extends AsyncTask<String, Void, List<Province>> {
		private long	startTime;
		
		@Override
		protected List<Province> doInBackground(String... params) {
			startTime = System.currentTimeMillis();
			// loading is set here on the background thread and cleared in onPostExecute or in
			// onStop.
			loading = true;
			List<Province> provinces = ApiCaller.getCities();
			return provinces;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(List<Province> result) {
			super.onPostExecute(result);
			loading = false;
			long endTime = System.currentTimeMillis();
			System.out.println("获取数据完毕,耗时:" + (endTime - startTime) + "毫秒");
			if (result == null || result.size() <= 0) {
				tipText.setText("获取数据失败,点击重试");
				progressBar.setVisibility(View.GONE);
				// The retry tap first removes its own listener so repeated taps cannot start
				// parallel loads, then shows progress again and runs a new task, since a finished
				// AsyncTask cannot be run again.
				loadingTip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadingTip.setOnClickListener(null);
						progressBar.setVisibility(View.VISIBLE);
						tipText.setText("正在加载...");
						loadTask = new CityLoadTask();
						loadTask.execute();
					}
				});
			} else {
				loadingTip.setVisibility(View.GONE);
				// Caching the provinces in the app lets a later fragment instance skip the network
				// and rebuild from the cache in onActivityCreated.
				app.groupList = result;
				for (Province province : result) {
					if (province.cities != null) {
						allCities.addAll(province.cities);
					}
				}
				// 对数据进行重新组织
				sortCities(allCities);
				
				// 给城市列表适配数据源
				setupAdapter();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingTip.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化城市列表视图
		searchEdit = (ClearEditText)rootView.findViewById(R.id.change_city_search_et);
		searchEdit.clearFocus();
		cityList = (PinnedHeaderListView)rootView.findViewById(R.id.lv_cities);
		tipText = (TextView)rootView.findViewById(R.id.tv_tip);
		progressBar = (ProgressBar)rootView.findViewById(R.id.pb_refresh);
		loadingTip = (LinearLayout)rootView.findViewById(R.id.layout_fragment_area_tip);
		searchEdit.addTextChangedListener(this);
		// 判断app中是否已经存在城市列表
		if (!loading && app.groupList == null) {
			// A fetch starts only when no load is running and nothing is cached; without a
			// connection only a toast is shown and the list stays empty.
			if (app.isNetworkConnected()) {
				loadTask = new CityLoadTask();
				loadTask.execute();
			} else {
				Toast.makeText(context, R.string.netError, Toast.LENGTH_LONG).show();
			}
		} else {
			// Rebuilds from the cached provinces; allCities is cleared first so repeated calls do
			// not duplicate cities.
			positionCount = 0;
			allCities.clear();
			for (Province province : app.groupList) {
				if (province.cities != null) {
					allCities.addAll(province.cities);
				}
			}
			sortCities(allCities);
			setupAdapter();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The activity is kept as the context for inflating rows and the header and for the
		// network toast.
		this.context = activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.change_city_fragment, null);
		return rootView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onStop() {
		if (loadTask != null && !loadTask.isCancelled()) {
			// A cancelled AsyncTask does not run onPostExecute, so loading is cleared here
			// instead.
			loadTask.cancel(true);
			loading = false;
		}
		super.onStop();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Restarts only a load that was cancelled, and only while nothing is cached, the view
		// exists and the network is up.
		if (loadTask != null && loadTask.isCancelled() && app.groupList == null && rootView != null
				&& app.isNetworkConnected()) {
			// A failed load may have left the retry tip armed; disarm it so a tap cannot start a
			// second load alongside this one.
			loadingTip.setOnClickListener(null);
			progressBar.setVisibility(View.VISIBLE);
			tipText.setText("正在加载...");
			loadTask = new CityLoadTask();
			loadTask.execute();
		}
	}
	
	/**
	 * 当搜索框中的文字改变时回调，按城市名或拼音过滤城市列表。
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String filterStr = s.toString();
		List<City2> cities = new ArrayList<City2>();
		// An empty query shows allCities itself; otherwise a city matches when its name contains
		// the text or its pinyin starts with the trimmed text.
		if (TextUtils.isEmpty(filterStr)) {
			cities = allCities;
		} else {
			cities.clear();
			for (City2 city : allCities) {
				SortItem siCity = city;
				// 城市名
				String name = siCity.name;
				if (name.contains(filterStr) || pinyinHelper.toPinyin(name).startsWith(filterStr.trim())) {
					cities.add(city);
				}
			}
		}
		// sortCities rebuilds the shared section lists for the filtered cities before the new
		// adapter is set, so titles and positions match the rows shown.
		sortCities(cities);
		adapter = new CityAdapter(context, cities, sectionNames, sectionStarts);
		cityList.setAdapter(adapter);
	}
	
	/**
	 * 城市选择回调
	 */
	public interface CityPickListener {
		/**
		 * 当有城市被选中的时候
		 * 
		 * @param city 被选中的城市
		 */
		public void onCitySelected(City2 city);
	}
}
