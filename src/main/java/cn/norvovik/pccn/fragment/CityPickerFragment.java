/*
 * Two-wheel province and city picker: the province list comes from the app-wide groupList when it
 * has entries, and every move of the province wheel swaps in a new city adapter built from the
 * chosen province's cities, resetting the city wheel to its first row. The public cities field
 * points at the list of the province last shown, for callers that read it together with
 * cityWheel's current item.
 */
package cn.norvovik.pccn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CityWheelAdapter;
import cn.norvovik.pccn.adapter.TextWheelAdapter;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.modle.Province;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * 地区选择Fragment
 *
 */
public final class CityPickerFragment extends Fragment implements OnWheelChangedListener {

	/**
	 * 省轮盘
	 */
	private WheelView provinceWheel;

	/**
	 * 市轮盘
	 */
	public WheelView cityWheel;
	
	/**
	 * 省
	 */
	private List<Province> provinces;
	/**
	 * 市
	 */
	public List<City2> cities;
	
	PccnApp app;
	
	private TextWheelAdapter provinceAdapter;
	private CityWheelAdapter cityAdapter;

	/**
	 * 构造方法
	 */
	public CityPickerFragment() {
		this.provinces = new ArrayList<Province>();
		this.cities = new ArrayList<City2>();
	}
	
	/**
	 * 更新二级菜单
	 */
    private void updateCities() {
    	// With no provinces the city wheel gets no adapter at all and cities stays the empty list
    	// from the constructor.
    	if (this.provinces.size() > 0) {
    		int pw1Index = this.provinceWheel.getCurrentItem();
    		Province p = this.provinces.get(pw1Index);
    		List<City2> cs = p.cities;
    		this.cities = cs;
    		// A province with no cities gets an empty city adapter, while
    		// cities already refers to that empty or null list.
    		if (this.cities != null && this.cities.size() > 0) {
	    		this.cityAdapter = new CityWheelAdapter(this.cities, getActivity());
	    		this.cityWheel.setViewAdapter(this.cityAdapter);
	    		this.cityWheel.setCurrentItem(0);
    		} else {
	    		this.cityAdapter = new CityWheelAdapter(new ArrayList<City2>(), getActivity());
	    		this.cityWheel.setViewAdapter(this.cityAdapter);
	    		this.cityWheel.setCurrentItem(0);
    		}
    	}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_watch_product, container,
				false);
		this.provinceWheel = (WheelView) v.findViewById(R.id.fragment_watch_product_1);
		this.cityWheel = (WheelView) v.findViewById(R.id.fragment_watch_product_2);
		
		this.provinceWheel.setDrawShadows(false);
		this.provinceWheel.setVisibleItems(7);
		this.cityWheel.setDrawShadows(false);
		this.cityWheel.setVisibleItems(7);
		
		// Both wheels report changes, but onChanged acts only on the province wheel; city moves
		// are ignored here.
		this.provinceWheel.addChangingListener(this);
		this.cityWheel.addChangingListener(this);

		this.app = PccnApp.getInstance();
		if (this.app.groupList != null && this.app.groupList.size() > 0) {
			// The app's list is used by reference, not copied, so the wheel shows whatever that
			// list holds.
			this.provinces = this.app.groupList;
		}
		// The province adapter must be in place before updateCities, which reads the province
		// wheel's current item to pick the cities.
		this.provinceAdapter = new TextWheelAdapter(this.provinces, getActivity());
		this.provinceWheel.setViewAdapter(this.provinceAdapter);
		//更新二级菜单内容
		updateCities();
		
		return v;
	}

	//当滚轮滚动选中新的条目时被调用
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == this.provinceWheel) {
			updateCities();
		}
	}

}
