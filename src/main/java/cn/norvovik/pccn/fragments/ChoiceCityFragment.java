/*
 * Offers a province wheel and a city wheel for picking a city. The provinces come from the
 * app-wide groupList; each move of the province wheel rebuilds the city wheel from that province's
 * cities and resets it to the first one. getCurrentCity reads the city under the city wheel, or
 * returns null when the list is empty.
 */
package cn.norvovik.pccn.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CityWheelAdapter;
import cn.norvovik.pccn.adapter.ProvinceWheelAdapter;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.modle.Province;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
* @ClassName: ChoiceCityFragment 
* @Description: 省市选择滚轮
 */
public class ChoiceCityFragment extends Fragment implements OnWheelChangedListener {

	private static final String TAG = "ChoiceCityFragment";
	private List<Province> provinces =new ArrayList<Province>();
	private List<City2> citys =new ArrayList<City2>();
	private CityWheelAdapter cityAdapter;
	private ProvinceWheelAdapter provinceAdapter;
	private WheelView wvProvince ,wvCity;
	PccnApp app;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_watch_product, container, false);
		wvProvince  = (WheelView)fragmentView.findViewById(R.id.fragment_watch_product_1);
		wvCity = (WheelView) fragmentView.findViewById(R.id.fragment_watch_product_2);
		
		wvProvince.setDrawShadows(false);
		// Both wheels show seven rows at a time.
		wvProvince.setVisibleItems(7);
		wvCity.setDrawShadows(false);
		wvCity.setVisibleItems(7);
		
		wvProvince.addChangingListener(this);
		wvCity.addChangingListener(this);
		
		
		
		// init must run first, because initData reads the app instance that init fetches.
		init();
		initData();
		
		updateProvince();

		return fragmentView;
	}
	
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == wvProvince) {
			updateCity();
		}
		
	}
	
	//更新城市
	private void updateCity() {
		
		if(provinces.size()>0){
			int pCurrent = wvProvince.getCurrentItem();
			// The wheel index maps straight into provinces, the same list the province adapter was
			// built from.
			citys = provinces.get(pCurrent).cities;
			// A province without cities gets an empty city wheel, so getCurrentCity returns null
			// and the wheel shows nothing.
			if(citys==null)citys=new ArrayList<City2>();

			cityAdapter = new CityWheelAdapter(citys,getActivity());
			wvCity.setViewAdapter(cityAdapter);
			// Resetting to 0 keeps the city index inside the new, possibly shorter list.
			wvCity.setCurrentItem(0);
		}
		
	}
	
	/**
	 * 更新初始化数据
	 * */
	private void updateProvince() {
		provinceAdapter = new ProvinceWheelAdapter(provinces,getActivity());
		wvProvince.setViewAdapter(provinceAdapter);
		updateCity();
	}
	
	/**
	 * 初始化数据源
	 * */
	private void initData() {
		if(app.groupList!=null&&app.groupList.size()>0){
			// Shares the same list object as the app; if the app's list is null or empty,
			// provinces stays an empty list and updateCity does nothing.
			provinces = app.groupList;
		}
	}
	
	private void init(){
		app = PccnApp.getInstance();
		
	}
	
	/**
	* @Title: getCurrentCity 
	* @Description: 返回currentcity
	* @return City2   
	 */
	public City2 getCurrentCity()
	{
		if(citys != null && citys.size() != 0){
			// The city wheel's index is used as-is to pick from citys.
			return citys.get(wvCity.getCurrentItem());
		}
			
		return null;
	}

}
