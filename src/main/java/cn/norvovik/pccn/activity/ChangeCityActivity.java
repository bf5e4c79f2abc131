/*
 * Lets the user pick a city and hands it back to the calling screen through setResult, with the
 * extras "id", "cName" and "pName". There are three ways to pick: a built-in grid of hot cities
 * shown as the list header, the full city list from app.groupList grouped into province sections,
 * and a located-city label. The label is filled by reverse-geocoding the first valid Baidu
 * location fix. Typing in the search box filters allCities and regrouping the result rewrites
 * provinceNames and sectionStarts in place. The geocoder callback writes cityName, which the
 * label's click handler later matches against allCities.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CityListAdapter;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.modle.Province;
import cn.norvovik.pccn.sortlistview.CharacterParser;
import cn.norvovik.pccn.sortlistview.ClearEditText;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.view.MyGridView;
import cn.norvovik.pccn.view.PinnedHeaderListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own click listener (back button and located-city label) and its own
 * TextWatcher for the search box.
 */
public class ChangeCityActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	private ChangeCityActivity.HotCityAdapter hotCityAdapter;
	private LinearLayout locationLayout;
	/**
	 * Result code sent with hot-city picks; the located-city path in onClick passes the literal 1,
	 * so the two only agree while this stays 1.
	 */
	int resultCode = 1;
	private Button backButton;

	/**
	 * Read at construction; onCreate only uses its groupList, which may be null, in which case the
	 * city list stays empty.
	 */
	private PccnApp app = PccnApp.getInstance();

	// 快速选择城市控件
	private PinnedHeaderListView cityListView;
	// 城市列表适配器
	private CityListAdapter cityAdapter;
	// 刷新控件
	private SwipeRefreshLayout refreshLayout;

	// 所有城市数据
	private List<City2> allCities = new ArrayList<City2>();
	// 省份名称列表（分组标题）
	private List<String> provinceNames = new ArrayList<String>();
	// 省份分组起始索引(key:省份名，value:起始索引)
	private Map<String, Integer> provinceIndexMap = new HashMap<String, Integer>();
	// 每个省份分组在列表中的起始位置
	private List<Integer> sectionStarts = new ArrayList<Integer>();
	// 拼音辅助类
	private CharacterParser pinyinHelper = new CharacterParser();
	// 分组起始偏移
	int sectionOffset = 0;
	// 热门城市
	List<City2> hotCities;
	// 热门城市样式
	private View hotCityHeader;

	// 按城市名搜索
	private ClearEditText searchEditText;

	/**
	 * 选择城市
	 */
	private String selectedId, selectedProvinceName, selectedCityName;

	private MyGridView hotCityGrid;
	TextView fastLocationView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initializes the Baidu map SDK with the application context before the layout is inflated
		// and before any GeoCoder is created in the location callback.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.change_city);
		// The hot-city grid shows entries in this order, and onItemClick indexes this list by grid
		// position, so id, name and province of each entry must stay together in one City2.
		hotCities = new ArrayList<City2>();
		// The variable is reused, but each entry is a fresh City2, so later assignments never
		// overwrite earlier entries.
		City2 city = new City2();
		city.id = "1";
		city.name = "广州";
		city.provinceName = "广东";
		hotCities.add(city);
		city = new City2();
		city.id = "395";
		city.name = "深圳";
		city.provinceName = "广东";
		hotCities.add(city);
		city = new City2();
		city.id = "72";
		city.name = "珠海";
		city.provinceName = "广东";
		hotCities.add(city);
		city = new City2();
		city.id = "36";
		city.name = "东莞";
		city.provinceName = "广东";
		hotCities.add(city);
		city = new City2();
		city.id = "35";
		city.name = "惠州";
		city.provinceName = "广东";
		hotCities.add(city);
		city = new City2();
		city.id = "399";
		city.name = "北京";
		city.provinceName = "北京";
		hotCities.add(city);
		city = new City2();
		city.id = "1035";
		city.name = "上海";
		city.provinceName = "上海";
		hotCities.add(city);
		city = new City2();
		city.id = "89";
		city.name = "中山";
		city.provinceName = "广东";
		hotCities.add(city);

		city = new City2();
		city.id = "496";
		city.name = "合肥";
		city.provinceName = "安徽";
		hotCities.add(city);

		city = new City2();
		city.id = "681";
		city.name = "天津";
		city.provinceName = "天津";
		hotCities.add(city);

		city = new City2();
		city.id = "513";
		city.name = "济南";
		city.provinceName = "山东";
		hotCities.add(city);

		city = new City2();
		city.id = "402";
		city.name = "石家庄";
		city.provinceName = "河北";
		hotCities.add(city);

		city = new City2();
		city.id = "424";
		city.name = "呼和浩特";
		city.provinceName = "内蒙古";
		hotCities.add(city);

		city = new City2();
		city.id = "277";
		city.name = "福州";
		city.provinceName = "福建";
		hotCities.add(city);

		city = new City2();
		city.id = "140";
		city.name = "南宁";
		city.provinceName = "广西";
		hotCities.add(city);

		city = new City2();
		city.id = "147";
		city.name = "海口";
		city.provinceName = "海南";
		hotCities.add(city);

		city = new City2();
		city.id = "330";
		city.name = "长沙";
		city.provinceName = "湖南";
		hotCities.add(city);

		city = new City2();
		city.id = "226";
		city.name = "南昌";
		city.provinceName = "江西";
		hotCities.add(city);

		city = new City2();
		city.id = "485";
		city.name = "杭州";
		city.provinceName = "浙江";
		hotCities.add(city);

		city = new City2();
		city.id = "472";
		city.name = "南京";
		city.provinceName = "江苏";
		hotCities.add(city);

		city = new City2();
		city.id = "548";
		city.name = "武汉";
		city.provinceName = "湖北";
		hotCities.add(city);

		city = new City2();
		city.id = "530";
		city.name = "郑州";
		city.provinceName = "河南";
		hotCities.add(city);

		city = new City2();
		city.id = "625";
		city.name = "西安";
		city.provinceName = "陕西";
		hotCities.add(city);

		city = new City2();
		city.id = "459";
		city.name = "哈尔滨";
		city.provinceName = "黑龙江";
		hotCities.add(city);

		city = new City2();
		city.id = "450";
		city.name = "长春";
		city.provinceName = "吉林";
		hotCities.add(city);

		city = new City2();
		city.id = "436";
		city.name = "沈阳";
		city.provinceName = "辽宁";
		hotCities.add(city);

		city = new City2();
		city.id = "413";
		city.name = "太原";
		city.provinceName = "山西";
		hotCities.add(city);

		city = new City2();
		city.id = "635";
		city.name = "兰州";
		city.provinceName = "甘肃";
		hotCities.add(city);

		city = new City2();
		city.id = "649";
		city.name = "西宁";
		city.provinceName = "青海";
		hotCities.add(city);

		city = new City2();
		city.id = "657";
		city.name = "银川";
		city.provinceName = "宁夏";
		hotCities.add(city);

		city = new City2();
		city.id = "916";
		city.name = "乌鲁木齐";
		city.provinceName = "新疆";
		hotCities.add(city);

		city = new City2();
		city.id = "400";
		city.name = "成都";
		city.provinceName = "四川";
		hotCities.add(city);

		city = new City2();
		city.id = "682";
		city.name = "重庆";
		city.provinceName = "重庆";
		hotCities.add(city);

		city = new City2();
		city.id = "602";
		city.name = "昆明";
		city.provinceName = "云南";
		hotCities.add(city);

		city = new City2();
		city.id = "206";
		city.name = "贵阳";
		city.provinceName = "贵州";
		hotCities.add(city);

		city = new City2();
		city.id = "618";
		city.name = "拉萨";
		city.provinceName = "西藏";
		hotCities.add(city);

		// Inflated without a parent because it becomes a ListView header; the grid, location
		// layout and located-city label are looked up inside this header, not in the activity
		// layout.
		hotCityHeader = LayoutInflater.from(this)
				.inflate(R.layout.hot_city, null);

		hotCityGrid = (MyGridView) hotCityHeader.findViewById(R.id.hot_city_gv);

		backButton = (Button) findViewById(R.id.btn_back);
		locationLayout = (LinearLayout) hotCityHeader
				.findViewById(R.id.change_city_location_ll);
		fastLocationView = (TextView) hotCityHeader
				.findViewById(R.id.change_city_fastlocation_tv);

		searchEditText = (ClearEditText) findViewById(R.id.change_city_search_et);
		searchEditText.clearFocus();

		// 初始化城市列表
		cityListView = (PinnedHeaderListView) findViewById(R.id.lv_cities);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srf_refresh);
		// 设置刷新不可用
		refreshLayout.setEnabled(false);
		hotCityAdapter = new HotCityAdapter();
		hotCityGrid.setAdapter(hotCityAdapter);

		// 城市列表: 启动时缓存的省份城市
		if (app.groupList != null) {
			for (Province p : app.groupList) {
				allCities.addAll(p.cities);
			}
			groupAndIndexCities(allCities);
		}
		// The adapter receives the provinceNames and sectionStarts list objects themselves, so
		// later regrouping changes what it reads.
		cityAdapter = new CityListAdapter(this, allCities, provinceNames,
				sectionStarts);

		// 设置城市列表监听
		cityListView.setOnScrollListener(cityAdapter);
		// The header is added before setAdapter; on older Android releases adding a header after
		// the adapter is set throws.
		cityListView.addHeaderView(hotCityHeader, null, true);// 添加header到ListView的头部
		cityListView.setAdapter(cityAdapter);
		backButton.setOnClickListener(this);

		fastLocationView.setOnClickListener(this);
		searchEditText.addTextChangedListener(this);

		// 设置刷新颜色
		refreshLayout.setColorSchemeResources(R.color.holo_red_light,
				R.color.holo_purple_light, R.color.holo_orange_light,
				R.color.holo_blue_light);

		hotCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid has no header, so position maps directly to an index in hotCities.
				City2 city = hotCities.get(position);
				Intent intent = new Intent();
				intent.putExtra("id", city.id);
				intent.putExtra("cName", city.name);
				intent.putExtra("pName", city.provinceName);
				Log.i("ChangeCityActivity", "cName = " + city.name
						+ " pName = " + city.provinceName);
				setResult(resultCode, intent);
				finish();
				// Called after finish, as the hot-city path does; the located-city path in onClick
				// finishes without it.
				BaseActivity.afterFinish(ChangeCityActivity.this);
			}
		});
		// The listener is registered before start so the first fix is not missed; options ask for
		// bd09ll coordinates, a request every 1000 ms, and GPS enabled.
		locationClient = new LocationClient(getApplicationContext());
		Log.i("ChangeCityActivity", "-----");
		locationListener = new LocationReceiver();
		locationClient.registerLocationListener(locationListener);
		locationOption = new LocationClientOption();
		locationOption.setCoorType("bd09ll");// 返回百度经纬度坐标
		locationOption.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		locationOption.setOpenGps(true);
		locationClient.setLocOption(locationOption);
		locationClient.start();
	}

	/**
	 * Grid adapter backed directly by hotCities: the count and items come from that list, the item
	 * id is just the position, and getView reuses convertView when given one, fetching its
	 * TextView through ViewFinder.findViewCached before setting the city name.
	 */
	final class HotCityAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			return hotCities.size();
		}

		@Override
		public final Object getItem(int position) {
			return hotCities.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				final ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChangeCityActivity.this)
						.inflate(R.layout.hot_city_item, null);
			}
			TextView name = (TextView) ViewFinder.findViewCached(convertView,
					R.id.hot_city_tv);
			name.setText(hotCities.get(position).name);
			Log.i("ChangeCityActivity", hotCities.get(position).name);
			return convertView;
		}

	}

	/**
	 * 按省份分组城市并计算各分组的起始索引
	 */

	private List<City2> groupAndIndexCities(List<City2> cities) {
		// Collects each province's cities only to count them; section order comes from
		// provinceNames, which records provinces in order of first appearance.
		Map<String, List<City2>> provinceMap = new HashMap<String, List<City2>>();
		City2 city;
		String cityName;
		List<City2> newCities = new ArrayList<City2>();
		// provinceNames and sectionStarts are the same list objects handed to every CityListAdapter,
		// so they are cleared and refilled in place rather than replaced.
		sectionOffset = 0;
		provinceNames.clear();
		sectionStarts.clear();
		provinceIndexMap.clear();
		for (int i = 0; i < cities.size(); i++) {
			city = cities.get(i);
			// 按省分组
			String provinceName = city.provinceName;

			if (provinceNames.contains(provinceName)) {
				provinceMap.get(provinceName).add(city);
			} else {
				provinceNames.add(provinceName);
				List<City2> c = new ArrayList<City2>();
				c.add(city);
				provinceMap.put(provinceName, c);
			}

			cityName = city.name;
			city.name = cityName;
			// 获取城市名称的拼音
			String pinyin = pinyinHelper.toPinyin(cityName);

			// 截取拼音的首字母
			String sortString = pinyin.substring(0, 1).toUpperCase(
					Locale.CHINA);

			// 如果拼音首字母为字母则不做改变，否则设置为#
			if (sortString.matches("[A-Z]")) {
				city.sortLetters = sortString.toUpperCase(Locale.CHINA);
			} else {
				city.sortLetters = "#";
			}
			newCities.add(city);
		}

		// 每个省份的索引项（key：省份名，value：该分组开始位置）
		for (int i = 0; i < provinceNames.size(); i++) {
			// Each section starts where the previous one ended. Example: provinces 广东 with 5
			// cities then 北京 with 1 give sectionStarts [0, 5], and sectionOffset ends at 6, the
			// total count.
			provinceIndexMap.put(provinceNames.get(i), sectionOffset);
			sectionStarts.add(sectionOffset);
			sectionOffset = sectionOffset
					+ provinceMap.get(provinceNames.get(i)).size();
		}
		// Returns the same City2 objects in input order; both callers ignore the return value and
		// use the lists filled above.
		return newCities;
	}

	public void onClick(View v) {

		switch (v.getId()) {
		// Back finishes without setResult, so the caller gets no city.
		case R.id.btn_back:
			finish();
			break;
		case R.id.change_city_fastlocation_tv:
			// Matching needs cityName from the reverse-geocode callback; until it arrives, or if
			// allCities is empty, a tap does nothing.
			if (selectedId == null) {
				Log.i("ChangeCityActivity", ".....");
				if (cityName != null && !cityName.trim().equals("")
						&& allCities != null && allCities.size() > 0) {
					// The first city whose name contains the located name, or is contained in it,
					// wins. Example: a located "广州市" matches the list entry "广州" because
					// "广州市".contains("广州").
					for (City2 city : allCities) {
						// selectedCityName doubles as the loop variable, so after a failed search
						// it holds the last city's name while selectedId stays null.
						selectedCityName = city.name;
						if (selectedCityName != null
								&& !selectedCityName.equals("")) {
							if (selectedCityName.contains(cityName)
									|| cityName.contains(selectedCityName)) {
								selectedId = city.id;
								selectedProvinceName = city.provinceName;
								Intent intent = new Intent();
								intent.putExtra("id", selectedId);
								intent.putExtra("pName", selectedProvinceName);
								intent.putExtra("cName", selectedCityName);
								setResult(1, intent);
								finish();
								return;
							}
						}
					}
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("id", selectedId);
				intent.putExtra("pName", selectedProvinceName);
				intent.putExtra("cName", selectedCityName);
				setResult(1, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * 搜索框输入变化时过滤城市列表
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// An empty query shows allCities itself; otherwise a city is kept when its Chinese name
		// contains the raw text or its pinyin starts with the trimmed text, compared
		// case-sensitively.
		String searchText = s.toString();
		List<City2> tmpCities = new ArrayList<City2>();
		if (TextUtils.isEmpty(searchText)) {
			// 控件清空显示所有城市
			tmpCities = allCities;
		} else {
			tmpCities.clear();
			for (City2 city : allCities) {

				// 中文以及拼音都要进行比对
				// 拼音用startsWith的方式过滤
				String cityName = city.name;
				if (cityName.indexOf(searchText.toString()) != -1
						|| pinyinHelper.toPinyin(cityName).startsWith(
								searchText.trim().toString())) {
					tmpCities.add(city);
				}
			}

		}
		// The filtered list is regrouped, which rewrites the shared section lists, and a new
		// adapter is set for every text change.
		groupAndIndexCities(tmpCities);
		cityAdapter = new CityListAdapter(this, tmpCities, provinceNames,
				sectionStarts);
		cityListView.setAdapter(cityAdapter);
	}

	/**
	 * Gates handling to the first valid fix; later callbacks are ignored even though the client
	 * keeps polling.
	 */
	private boolean firstLocation = true;
	String cityName;
	String address;
	private LocationClient locationClient;
	private LocationClientOption locationOption;
	private BDLocationListener locationListener;
	/**
	 * Static, so the count carries across instances of the activity; it is only used in the log
	 * line.
	 */
	private static int locationCount = 0;
	private LatLng currentLatLng;
	private GeoCoder geoCoder;

	/**
	 * Accepts only GPS, network, offline and cache fix types; a null location or any other type,
	 * such as an error code, is rejected.
	 */
	private static boolean isValidFix(BDLocation location) {
		if (location == null) {
			return false;
		}
		int type = location.getLocType();
		return type == BDLocation.TypeGpsLocation
				|| type == BDLocation.TypeNetWorkLocation
				|| type == BDLocation.TypeOffLineLocation
				|| type == BDLocation.TypeCacheLocation;
	}

	private final class LocationReceiver implements BDLocationListener {
		@Override
		public final void onReceiveLocation(BDLocation location) {
			// Post-increment logs the count before it is raised, so the first callback logs 0.
			Log.i("ChangeCityActivityonReceiveLocation\t", "定位第:"
					+ locationCount++ + "次");
			// Only the first successful fix is handled, even though the client asks for one every 1000 ms.
			if (firstLocation && isValidFix(location)) {
				// Cleared before the slow geocode work so a callback arriving meanwhile is
				// skipped.
				firstLocation = false;
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				Log.i("ChangeCityActivity", "latitude = "
						+ location.getLatitude() + "......longitude = "
						+ location.getLongitude());
				currentLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				PccnApp app = PccnApp.getInstance();
				// The fix is saved to app preferences even if the reverse geocode below later
				// fails.
				app.appPrefs.latitude = location.getLatitude();
				app.appPrefs.longitude = location.getLongitude();
				app.saveAppPrefs();
				// 根据当前经纬度反查城市
				geoCoder = GeoCoder.newInstance();
				geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

					@Override
					public void onGetGeoCodeResult(GeoCodeResult result) {
						// No forward geocode is requested here, so this callback only reports a
						// failure if one arrives.
						if (result == null
								|| result.error != SearchResult.ERRORNO.NO_ERROR) {
							Toast.makeText(ChangeCityActivity.this,
									"抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onGetReverseGeoCodeResult(
							ReverseGeoCodeResult result) {
						if (result == null
								|| result.error != SearchResult.ERRORNO.NO_ERROR) {
							Toast.makeText(ChangeCityActivity.this,
									"抱歉，未能这个地址", Toast.LENGTH_LONG).show();
							return;
						}
						address = result.getAddress();
						// This cityName is what onClick compares against allCities when the label
						// is tapped.
						cityName = result.getAddressDetail().city;
						fastLocationView.setText(cityName);
						Log.i("ChangeCityActivity", "addr = " + address);
						Log.i("ChangeCityActivity", "city = " + cityName);
					}
				});
				if (currentLatLng != null)
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
							.location(currentLatLng));
				// Only this listener is removed; the client keeps running until onDestroy stops
				// it.
				locationClient.unRegisterLocationListener(this);
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
			Log.d("ChangeCityActivity", "sfsfsd");
		}
	}

	/**
	 * Turns GPS off in the option object, stops the client, unregisters the listener even if it
	 * already removed itself, and destroys the geocoder so no callback touches the finished
	 * activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationOption != null) {
			locationOption.setOpenGps(false);
			locationOption = null;
		}
		if (locationClient != null) {
			locationClient.stop();
			locationClient.unRegisterLocationListener(locationListener);
		}
		if (geoCoder != null) {
			geoCoder.destroy();
			geoCoder = null;
		}
	}

}
