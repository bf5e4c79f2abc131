/*
 * Lets the user pick a city and returns it to the calling activity as "id", "pName" and "cName"
 * extras. A fixed list of hot cities fills a grid, and typing in the search box narrows that grid
 * by name. The full city list comes from the application's cached provinces or from a background
 * CityLoadTask. The Baidu location client takes one position fix, and on older platforms it
 * reverse-geocodes that fix into a city name for the quick-location label. Tapping the label
 * matches that name against the loaded cities.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.modle.Province;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.sortlistview.CharacterParser;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.view.MyGridView;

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
import java.util.Map;

public class ChangeHotCityActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
	private Button backButton;
	private MyGridView hotCityGrid;

	/**
	 * Result code sent back when a grid item is picked; the quick-location path passes 1 directly.
	 */
	int resultCode = 1;
	TextView fastLocationView; 
	/**
	 * Set by the quick-location click when a loaded city matches; while selectedId is null, each
	 * click searches again.
	 */
	private String selectedId, selectedProvinceName, selectedCityName;
	private CityGridAdapter hotCityAdapter;
	private List<City2> hotCities;
	private LinearLayout locationLayout;
	private EditText searchEdit;
	private SwipeRefreshLayout refreshLayout;
	private PccnApp app = PccnApp.getInstance();

	/** 所有的城市 */
	private List<City2> cityList = new ArrayList<City2>();
	
	
	private List<String> nameList = new ArrayList<String>();

	private Map<String, Integer> indexMap = new HashMap<String, Integer>();

	private List<Integer> indexList = new ArrayList<Integer>();

	private CharacterParser sorter = new CharacterParser();

	/**
	 * Only ever reset to zero in loadHotCities.
	 */
	int pendingCount = 0;

	/**
	 * Set to true inside CityLoadTask.doInBackground and cleared in onPostExecute, so a
	 * pull-to-refresh during a load does not start a second task.
	 */
	boolean loading;

	/**
	 * Uses the provinces cached on the application object when present; otherwise it starts a
	 * network load. After cities are loaded, pull-to-refresh is disabled, so only an empty list
	 * can be refreshed again.
	 */
	private void loadHotCities() {
		if (!loading && app.groupList == null) {
			if (app.isNetworkConnected()) {
				refreshLayout.setRefreshing(true);
				new CityLoadTask().execute();
			} else {
				Toast.makeText(this, R.string.netError, Toast.LENGTH_LONG).show();
			}
		} else {
			pendingCount = 0;
			// Flattens every province's cities into cityList; a province with null cities is
			// skipped.
			for (Province p : app.groupList) {
				if (p.cities != null) {
					cityList.addAll(p.cities);
				}
			}

			// The quick-location row stays hidden until city data exists, because the click
			// handler needs cityList to match against.
			locationLayout.setVisibility(View.VISIBLE);
			if (cityList.size() > 0) {
				refreshLayout.setEnabled(false);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 2 is handled only on API 23 and later, and only once the write-settings
		// permission has been granted; then the phone, storage and location permissions are
		// requested together.
		if ((requestCode == 2) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Settings.System.canWrite(this))) {
			Log.i("ChangeCityActivity", "onActivityResult write settings granted");
			List<String> permissionNeeded = new ArrayList<>();
			permissionNeeded.add(permission_phone);
			permissionNeeded.add(permission_sdcard);
			permissionNeeded.add(permission_location);
			checkPermission(permissionNeeded, permissionCallback);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Without a previous match, this compares the located city name with every loaded city by
		// substring in both directions and returns the first hit. For example, a located "广州市"
		// contains "广州", so that city's id and province are returned.
		case R.id.change_city_fastlocation_tv:
			if (selectedId != null) {
				Intent intent = new Intent();
				intent.putExtra("id", selectedId);
				intent.putExtra("pName", selectedProvinceName);
				intent.putExtra("cName", selectedCityName);
				setResult(1, intent);
				finish();
			} else {
				Log.i("ChangeCityActivity", ".....");
				if (currentCity != null && !currentCity.trim().equals("")) {
					if (this.cityList != null && this.cityList.size() > 0) {
						for (City2 city : this.cityList) {
							// The field is overwritten on every pass, so after a failed search it
							// holds the last city's name while selectedId stays null.
							this.selectedCityName = city.name;
							if (this.selectedCityName != null && !this.selectedCityName.equals("")
									&& (this.selectedCityName.contains(this.currentCity) || this.currentCity.contains(this.selectedCityName))) {
								this.selectedId = city.id;
								this.selectedProvinceName = city.provinceName;
								Intent intent = new Intent();
								intent.putExtra("id", this.selectedId);
								intent.putExtra("pName", this.selectedProvinceName);
								intent.putExtra("cName", this.selectedCityName);
								setResult(1, intent);
								finish();
								// The break leaves the loop only, so no later city can replace the
								// first match.
								break;
							}
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Baidu map SDK is initialised with the application context before the layout is
		// inflated and before any GeoCoder is created.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.chang_hot_city);
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.applyStatusBarTint();
		// Thirty-six fixed cities, each with an id, name and province. The id is returned
		// unchanged as the "id" extra, so it must agree with the ids in the downloaded city data.
		hotCities = new ArrayList<City2>();

		City2 c = new City2();
		c.id = "1";
		c.name = "广州";
		c.provinceName = "广东";
		hotCities.add(c);

		c = new City2();
		c.id = "395";
		c.name = "深圳";
		c.provinceName = "广东";
		hotCities.add(c);

		c = new City2();
		c.id = "72";
		c.name = "珠海";
		c.provinceName = "广东";
		hotCities.add(c);

		c = new City2();
		c.id = "36";
		c.name = "东莞";
		c.provinceName = "广东";
		hotCities.add(c);

		c = new City2();
		c.id = "35";
		c.name = "惠州";
		c.provinceName = "广东";
		hotCities.add(c);

		c = new City2();
		c.id = "399";
		c.name = "北京";
		c.provinceName = "北京";
		hotCities.add(c);

		c = new City2();
		c.id = "1035";
		c.name = "上海";
		c.provinceName = "上海";
		hotCities.add(c);

		c = new City2();
		c.id = "89";
		c.name = "中山";
		c.provinceName = "广东";
		hotCities.add(c);

		c = new City2();
		c.id = "496";
		c.name = "合肥";
		c.provinceName = "安徽";
		hotCities.add(c);

		c = new City2();
		c.id = "681";
		c.name = "天津";
		c.provinceName = "天津";
		hotCities.add(c);
		c = new City2();
		c.id = "513";
		c.name = "济南";
		c.provinceName = "山东";
		hotCities.add(c);

		c = new City2();
		c.id = "402";
		c.name = "石家庄";
		c.provinceName = "河北";
		hotCities.add(c);

		c = new City2();
		c.id = "424";
		c.name = "呼和浩特";
		c.provinceName = "内蒙古";
		hotCities.add(c);
		c = new City2();
		c.id = "277";
		c.name = "福州";
		c.provinceName = "福建";
		hotCities.add(c);

		c = new City2();
		c.id = "140";
		c.name = "南宁";
		c.provinceName = "广西";
		hotCities.add(c);

		c = new City2();
		c.id = "147";
		c.name = "海口";
		c.provinceName = "海南";
		hotCities.add(c);

		c = new City2();
		c.id = "330";
		c.name = "长沙";
		c.provinceName = "湖南";
		hotCities.add(c);

		c = new City2();
		c.id = "226";
		c.name = "南昌";
		c.provinceName = "江西";
		hotCities.add(c);

		c = new City2();
		c.id = "485";
		c.name = "杭州";
		c.provinceName = "浙江";
		hotCities.add(c);

		c = new City2();
		c.id = "472";
		c.name = "南京";
		c.provinceName = "江苏";
		hotCities.add(c);

		c = new City2();
		c.id = "548";
		c.name = "武汉";
		c.provinceName = "湖北";
		hotCities.add(c);

		c = new City2();
		c.id = "530";
		c.name = "郑州";
		c.provinceName = "河南";
		hotCities.add(c);

		c = new City2();
		c.id = "625";
		c.name = "西安";
		c.provinceName = "陕西";
		hotCities.add(c);

		c = new City2();
		c.id = "459";
		c.name = "哈尔滨";
		c.provinceName = "黑龙江";
		hotCities.add(c);

		c = new City2();
		c.id = "450";
		c.name = "长春";
		c.provinceName = "吉林";
		hotCities.add(c);

		c = new City2();
		c.id = "436";
		c.name = "沈阳";
		c.provinceName = "辽宁";
		hotCities.add(c);

		c = new City2();
		c.id = "413";
		c.name = "太原";
		c.provinceName = "山西";
		hotCities.add(c);

		c = new City2();
		c.id = "635";
		c.name = "兰州";
		c.provinceName = "甘肃";
		hotCities.add(c);

		c = new City2();
		c.id = "649";
		c.name = "西宁";
		c.provinceName = "青海";
		hotCities.add(c);

		c = new City2();
		c.id = "657";
		c.name = "银川";
		c.provinceName = "宁夏";
		hotCities.add(c);

		c = new City2();
		c.id = "916";
		c.name = "乌鲁木齐";
		c.provinceName = "新疆";
		hotCities.add(c);

		c = new City2();
		c.id = "400";
		c.name = "成都";
		c.provinceName = "四川";
		hotCities.add(c);

		c = new City2();
		c.id = "682";
		c.name = "重庆";
		c.provinceName = "重庆";
		hotCities.add(c);

		c = new City2();
		c.id = "602";
		c.name = "昆明";
		c.provinceName = "云南";
		hotCities.add(c);

		c = new City2();
		c.id = "206";
		c.name = "贵阳";
		c.provinceName = "贵州";
		hotCities.add(c);

		c = new City2();
		c.id = "618";
		c.name = "拉萨";
		c.provinceName = "西藏";
		hotCities.add(c);

		hotCityGrid = (MyGridView) findViewById(R.id.hot_city_gv);
		backButton = (Button) findViewById(R.id.btn_back);
		locationLayout = (LinearLayout) findViewById(R.id.change_city_location_ll);
		fastLocationView = (TextView) findViewById(R.id.change_city_fastlocation_tv);
		searchEdit = (EditText) findViewById(R.id.change_city_search_et);
		// Clears focus so the search box does not start focused when the screen opens.
		searchEdit.clearFocus();

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srf_refresh);

		hotCityAdapter = new CityGridAdapter(hotCities);
		hotCityGrid.setAdapter(hotCityAdapter);
		backButton.setOnClickListener(this);
		fastLocationView.setOnClickListener(this);
		searchEdit.addTextChangedListener(this);

		refreshLayout.setColorSchemeResources(R.color.holo_red_light, R.color.holo_purple_light, R.color.holo_orange_light, R.color.holo_blue_light);
		// A manual pull reloads cities only when no load is running; loadHotCities turns the
		// gesture off once cities are present.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!loading) {
						new CityLoadTask().execute();
				}
			}
		});

		hotCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the grid's current adapter, which may be a filtered one, so
				// the position maps to the filtered list rather than to hotCities.
				City2 info = (City2) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.putExtra("id", info.id);
				intent.putExtra("cName", info.name);
				intent.putExtra("pName", info.provinceName);
				Log.i("ChangeCityActivity", "cName = " + info.name + " pName = " + info.provinceName);
				setResult(resultCode, intent);
				finish();
				// Called after finish() so the helper from the base activity runs while the
				// activity is closing.
				afterFinish(ChangeHotCityActivity.this);
			}
		});

		// Loads city data before location starts, so cityList may already be filled when the first
		// fix arrives.
		loadHotCities();

		locationClient = new LocationClient(getApplicationContext()); // 实例化LocationClient类
		Log.i("ChangeCityActivity", "-----");

		locationListener = new CityLocationListener();
		locationClient.registerLocationListener(locationListener); // 注册监听函数

		locationOption = new LocationClientOption();
		locationOption.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms with GPS enabled. The listener keeps only the first usable
		// one.
		locationOption.setScanSpan(1000);
		locationOption.setOpenGps(true);
		locationClient.setLocOption(locationOption);

		locationClient.start();
	}

	/**
	 * Releases location resources in reverse order of setup: it turns off GPS in the option, stops
	 * the client and unregisters the listener, then destroys the geocoder if one was created.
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
			locationClient.unRegisterLocationListener(locationListener); // 注销掉监听
		}

		if (geoCoder != null) {
			geoCoder.destroy();
			geoCoder = null;
		}

	}

	/**
	 * Handles the result of the permission request made in onActivityResult. A grant that includes
	 * the phone permission is only logged, and a denial is ignored.
	 */
	private PccnBaseActivity.PermissionCallback permissionCallback = new PccnBaseActivity.PermissionCallback() {
		@Override
		public void onSuccess(List<String> permissions)
		{
			if (permissions.contains(permission_phone)) {
				Log.e("ChangeCityActivity", "location phone permission");
			}
		}

		@Override
		public void onDeny(List<String> permissions) {
		}
	};

	/**
	 * Filters only the hot-city list, not the full cityList, by substring match on the name.
	 * Typing "南" leaves 南宁, 南昌 and 南京. Empty input restores all hot cities. Each change installs a
	 * new adapter on the grid.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 获取输入框的内容
		String editStr = s.toString();

		List<City2> filterDateList = new ArrayList<City2>();

		// 判读输入框的内容是否为空
		if (TextUtils.isEmpty(editStr)) {
			filterDateList = hotCities;
		} else {
			filterDateList.clear();
			for (City2 city : hotCities) {
				if (city.name.contains(editStr)) {
					filterDateList.add(city);
					Log.i("ChangeCityActivity", "filterDateList.size=" + filterDateList.size());
				}
			}
		}

		hotCityGrid.setAdapter(new CityGridAdapter(filterDateList));
	}

	@Override
	public void afterTextChanged(Editable filterStr) {
	}

	private BDLocationListener locationListener;

	private LocationClient locationClient;

	private LocationClientOption locationOption;

	/**
	 * Static, so the count carries across instances of this activity for the life of the process.
	 */
	private static int locateCount = 0;

	private LatLng currentLatLng;

	private GeoCoder geoCoder;

	/**
	 * Cleared by the first fix of an accepted type; every later report returns early.
	 */
	private boolean firstLocate = true;

	/**
	 * Filled only by a successful reverse-geocode result. Until then the quick-location click has
	 * nothing to match.
	 */
	String currentCity;

	String address;

	private final class CityLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.i("ChangeCityActivity", "onReceiveLocation\t定位第:" + locateCount++ + "次");
			// With a 1000 ms scan span the client keeps reporting; only the first successful fix is
			// used and later calls return at once.
			int locType = location.getLocType();
			if (firstLocate && (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
					|| locType == BDLocation.TypeOffLineLocation || locType == BDLocation.TypeCacheLocation)) {
				firstLocate = false;
			}
			else {
				return;
			}
			location.getLatitude();
			location.getLongitude();
			Log.i("ChangeCityActivity", "latitude = " + location.getLatitude() + "......" + "longitude = " + location.getLongitude());

			// The fix is stored in the app preferences and saved before any geocoding, so other
			// screens can read the coordinates even if the reverse lookup fails.
			currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			PccnApp.getInstance().appPrefs.latitude = location.getLatitude();
			PccnApp.getInstance().appPrefs.longitude = location.getLongitude();
			PccnApp.getInstance().saveAppPrefs();

			// The reverse-geocode lookup is made only below API 23. On newer versions currentCity
			// is not set here, so the label text and the match on click stay unset.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				// Geo搜索查询神器，正向地理编码，反向地理编码
				GeoCoder geo = GeoCoder.newInstance();
				// Kept in a field so that onDestroy can destroy this GeoCoder.
				geoCoder = geo;
				geo.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

					@Override
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
						if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
							Toast.makeText(ChangeHotCityActivity.this, "抱歉，未能这个地址", Toast.LENGTH_LONG).show();
						} else {
							// Both values are set from the same successful result; the city name
							// also becomes the quick-location label text.
							address = result.getAddress();
							currentCity = result.getAddressDetail().city;
							fastLocationView.setText(currentCity);
							Log.i("ChangeCityActivity", "addr = " + address);
							Log.i("ChangeCityActivity", "city = " + currentCity);
						}

					}

					@Override
					public void onGetGeoCodeResult(GeoCodeResult result) {
						if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
							Toast.makeText(ChangeHotCityActivity.this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
						}

					}
				});

				if (currentLatLng != null) {
					geo.reverseGeoCode(new ReverseGeoCodeOption().location(currentLatLng));
				}
			}

			// 注销掉监听
			locationClient.unRegisterLocationListener(this);
		}

		@Override
		public void onReceivePoi(BDLocation location) {
			Log.d("ChangeCityActivity", "sfsfsd");
		}
	}

	/**
	 * Fetches provinces with their cities in the background and, on the UI thread, caches them on
	 * the application and rebuilds cityList.
	 */
	final class CityLoadTask extends AsyncTask<String, Void, List<Province>> {
		private long startTime;

		@Override
		protected void onPostExecute(List<Province> data) {
			super.onPostExecute(data);
			loading = false;
			refreshLayout.setRefreshing(false);
			// The returned time is discarded.
			System.currentTimeMillis();
			// A null or empty result keeps the previous cityList and app.groupList. The location
			// row then stays as it was, and refresh stays enabled if no cities were loaded.
			if (data != null && data.size() > 0) {
				// Clears the list before adding, so repeated loads do not duplicate cities.
				cityList.clear();
				app.groupList = data;
				for (Province p : data) {
					if (p.cities != null) {
						cityList.addAll(p.cities);
					}
				}
				locationLayout.setVisibility(View.VISIBLE);
			}

			if (cityList.size() > 0) {
				refreshLayout.setEnabled(false);
			}
		}

		@Override
		protected void onPreExecute() {
			refreshLayout.setRefreshing(true);
			super.onPreExecute();
		}

		@Override
		protected List<Province> doInBackground(String... params) {
			startTime = System.currentTimeMillis();
			loading = true;
			return ApiCaller.getCities();
		}
	}
	
	/**
	 * Grid adapter over a list of cities. It keeps a reference to the list passed in, so hotCities
	 * itself is shown when the search box is empty.
	 */
	final class CityGridAdapter extends BaseAdapter {
		
		private List<City2> items;
		
		public CityGridAdapter(List<City2> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable when a filtered adapter
			// replaces the previous one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the grid supplies one and inflates a new row only when
			// convertView is null.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChangeHotCityActivity.this).inflate(R.layout.hot_city_item, null);
			}
			((TextView) ViewFinder.findViewCached(convertView, R.id.hot_city_tv)).setText(items.get(position).name);
			Log.i("ChangeCityActivity", items.get(position).name);
			return convertView;
		}
		
	}
}
