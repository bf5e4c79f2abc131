/*
 * Shows three linked wheels for province, city and district. They are filled from the province
 * list cached on the app, or from ApiCaller.getCities, whose result is then cached. Turning the
 * province wheel rebuilds the city wheel, which in turn rebuilds the district wheel, each starting
 * at its first item. OK writes the chosen names and area id into PccnApp and finishes with
 * RESULT_CHOSEN. When there is nothing to choose, OK retries the load if none is running.
 */
package cn.norvovik.pccn.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CityWheelAdapter;
import cn.norvovik.pccn.adapter.ProvinceWheelAdapter;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.Area;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.modle.Province;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

/**
 * 省/市/区三级选择. The choice is stored in PccnApp (provinceName, cityName, districtName, areaId)
 * and the screen ends with resultCode 1 and no data.
 */
public class ProvinceChoiceActivity extends PccnBaseActivity implements View.OnClickListener, OnWheelChangedListener {

	public static final int RESULT_CHOSEN = 1;

	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;
	private List<Province> provinces = new ArrayList<Province>();
	private List<City2> cities = new ArrayList<City2>();
	private List<Area> areas = new ArrayList<Area>();
	/**
	 * True while LoadProvincesTask runs, so the OK button does not start a second load.
	 */
	private boolean loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province_choice);

		Button backButton = (Button) findViewById(R.id.toolbar_back_btn);
		backButton.setText("选择地区");
		backButton.setOnClickListener(this);
		findViewById(R.id.province_choice_ok_btn).setOnClickListener(this);

		provinceWheel = (WheelView) findViewById(R.id.province_choice_province_wv);
		cityWheel = (WheelView) findViewById(R.id.province_choice_city_wv);
		districtWheel = (WheelView) findViewById(R.id.province_choice_district_wv);
		provinceWheel.setVisibleItems(7);
		cityWheel.setVisibleItems(7);
		districtWheel.setVisibleItems(7);
		provinceWheel.addChangingListener(this);
		// The district wheel needs no listener, because its item is only read when OK is pressed.
		cityWheel.addChangingListener(this);

		PccnApp app = PccnApp.getInstance();
		// The province list cached on the app is reused; otherwise it is fetched once.
		if (app.groupList != null && app.groupList.size() > 0) {
			showProvinces(app.groupList);
		} else {
			new LoadProvincesTask().execute();
		}
	}

	private void showProvinces(List<Province> list) {
		// The list is kept by reference, so it is the same object as the app cache.
		provinces = list;
		provinceWheel.setViewAdapter(new ProvinceWheelAdapter(provinces, this));
		provinceWheel.setCurrentItem(0);
		updateCities();
	}

	private void updateCities() {
		cities = new ArrayList<City2>();
		// The index is range-checked, so an empty province list gives an empty city wheel instead
		// of an error.
		int index = provinceWheel.getCurrentItem();
		if (index >= 0 && index < provinces.size() && provinces.get(index).cities != null) {
			cities = provinces.get(index).cities;
		}
		cityWheel.setViewAdapter(new CityWheelAdapter(cities, this));
		// Resetting to the first city before updateAreas keeps the districts in step with the
		// city. Example: moving from a province whose city wheel stood at index 3 to a province
		// with 2 cities starts at city 0 and shows that city's districts.
		cityWheel.setCurrentItem(0);
		updateAreas();
	}

	private void updateAreas() {
		areas = new ArrayList<Area>();
		int index = cityWheel.getCurrentItem();
		// A city with null areas gets an empty list, which leaves the district wheel blank.
		if (index >= 0 && index < cities.size() && cities.get(index).areas != null) {
			areas = cities.get(index).areas;
		}
		districtWheel.setViewAdapter(new AreaWheelAdapter(areas, this));
		districtWheel.setCurrentItem(0);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == provinceWheel) {
			updateCities();
		} else if (wheel == cityWheel) {
			updateAreas();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			finish();
			break;
		case R.id.province_choice_ok_btn:
			int p = provinceWheel.getCurrentItem();
			int c = cityWheel.getCurrentItem();
			int d = districtWheel.getCurrentItem();
			// Only the province and city must be valid; an empty district wheel is allowed and
			// handled below.
			if (p < 0 || p >= provinces.size() || c < 0 || c >= cities.size()) {
				// While no provinces are loaded, OK also serves as a retry for a failed fetch.
				if (!loading && provinces.size() == 0) {
					new LoadProvincesTask().execute();
				}
				ToastUtil.show(this, "请选择地区");
				break;
			}
			PccnApp app = PccnApp.getInstance();
			City2 city = cities.get(c);
			app.provinceName = provinces.get(p).pname;
			app.cityName = city.name;
			// A city without districts is chosen as a whole: its own id is the area id.
			if (d >= 0 && d < areas.size()) {
				app.districtName = areas.get(d).name;
				app.areaId = areas.get(d).areaId;
			} else {
				app.districtName = "";
				app.areaId = city.id;
			}
			// No data Intent is sent back; the choice travels only through the PccnApp fields set
			// above.
			setResult(RESULT_CHOSEN);
			finish();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private final class LoadProvincesTask extends AsyncTask<String, Void, List<Province>> {

		@Override
		protected void onPreExecute() {
			loading = true;
			if (loadDialog == null) {
				createLoadDialog();
			}
			loadDialog.show();
		}

		@Override
		protected List<Province> doInBackground(String... params) {
			return ApiCaller.getCities();
		}

		@Override
		protected void onPostExecute(List<Province> result) {
			loading = false;
			loadDialog.hide();
			// A null or empty list counts as failure and is not cached, so the next opening of the
			// screen fetches again.
			if (result != null && result.size() > 0) {
				PccnApp.getInstance().groupList = result;
				showProvinces(result);
			} else {
				ToastUtil.show(ProvinceChoiceActivity.this, "地区获取失败");
			}
		}
	}

	/**
	 * One district name per item, styled like the province and city wheels.
	 */
	private static final class AreaWheelAdapter extends AbstractWheelAdapter {
		private List<Area> areas;
		private Context context;

		AreaWheelAdapter(List<Area> areas, Context context) {
			this.areas = areas;
			this.context = context;
		}

		@Override
		public int getItemsCount() {
			// An empty list gives the wheel no items to show.
			return areas.size();
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// Only new TextViews get styled, because a recycled view keeps its styling; the text
			// is set for every item.
			if (convertView == null) {
				int padding = DensityUtil2.dip2px(context, 10);
				TextView tv = new TextView(context);
				tv.setTextSize(14);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, padding, 0, padding);
				tv.setLines(1);
				tv.setTextColor(context.getResources().getColor(R.color.text_grey_shape));
				tv.setEllipsize(TextUtils.TruncateAt.END);
				convertView = tv;
			}
			((TextView) convertView).setText(areas.get(index).name);
			return convertView;
		}
	}
}
