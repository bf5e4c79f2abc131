/*
 * Shows the brands of one category in a grid and reports a tapped brand through
 * OnBrandChangedListener. onActivityCreated first binds an adapter to the list field, then reads
 * the catid argument and starts a GetBrandTask. That task fetches brands for the id and the app's
 * selected store type off the main thread. On success it refills that same list and notifies the
 * adapter; on failure it turns the tip into a touch target that starts another load.
 */
package cn.norvovik.pccn.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.BrandSpinnerAdapter;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.ArrayList;
import java.util.List;

public class FragmentBrand extends Fragment implements AdapterView.OnItemClickListener{
	private static final String TAG = "FragmentBrand";
	private View view;
	private GridView lv_first;
	private BrandSpinnerAdapter adapter;
	private List<Brand> list = new ArrayList<Brand>();
	private LinearLayout layout_tip;
	private ProgressBar pb_refresh;
	private TextView tv_tip;
	private boolean isLoading;
	/**
	 * Read from the catid argument; the first load and every retry use it.
	 */
	private String catId;//当前分类id
	private GetBrandTask brandTask;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView RUN...");
		view = inflater.inflate(R.layout.fragment_store_brand, null);
		return view;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated RUN...");
		initView();
		setAdapter();
		setListener();
		// Read after the adapter is bound and before getBrand, so the first load uses this id.
		catId = getArguments().getString("catid");
		getBrand();
	}
	
	private void initView() {
		lv_first = (GridView) view.findViewById(R.id.lv_category_first);
		layout_tip = (LinearLayout) view.findViewById(R.id.layout_fragment_brand_tip);
		pb_refresh = (ProgressBar) view.findViewById(R.id.pb_fragment_brand);
		tv_tip = (TextView) view.findViewById(R.id.tv_fragment_brand);
	}
	
	/**
	 * Fills the list from the app's cached brandList when that is non-empty, shows a tip when no
	 * category is selected, and otherwise loads brands for the app's selected category.
	 */
	private void initData() {
		if(list==null)
			list = new ArrayList<Brand>(0);
		if(PccnApp.getInstance().brandList!=null&&PccnApp.getInstance().brandList.size()>0){
			list.addAll(PccnApp.getInstance().brandList);
		}else if(TextUtils.isEmpty(PccnApp.getInstance().selectedCategoryId)){
			layout_tip.setVisibility(View.VISIBLE);
			tv_tip.setText("您尚未选择分类");
			pb_refresh.setVisibility(View.GONE);
		}else{
			new GetBrandTask(PccnApp.getInstance().selectedCategoryId).execute();
		}
	}
	
	private void setAdapter() {
		adapter = new BrandSpinnerAdapter(getActivity(), list);
		lv_first.setAdapter(adapter);
	}

	private void setListener() {
		lv_first.setOnItemClickListener(this);
		// Returning true consumes touches that reach the root view, so they go no further.
		view.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("outouch");
				return true;
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only clicks from the category grid are handled; any other parent falls through.
		switch (parent.getId()) {
		case R.id.lv_category_first:
			if(listener!=null){
				listener.onBrandChanged(adapter.getItem(position));;
			}
			break;
		default:
			break;
		}
		
	}
	/*-------品牌切换-------*/
	public interface OnBrandChangedListener{
		public void onBrandChanged(Brand brand);
	}
	
	OnBrandChangedListener listener;
	
	public void setOnBrandChangedListener(OnBrandChangedListener listener){
		this.listener = listener;
	}
	
	/*-------获取品牌-------*/
	private class GetBrandTask extends AsyncTask<Integer, Object, ArrayList<Brand>>{
		private String catId;
		public GetBrandTask(String catId) {
			this.catId = catId;
		}
		@Override
		protected void onPreExecute() {
			layout_tip.setVisibility(View.VISIBLE);
			pb_refresh.setVisibility(View.VISIBLE);
			tv_tip.setText("正在加载...");
			isLoading = true;
		}
		@Override
		protected ArrayList<Brand> doInBackground(Integer... params) {
			ArrayList<Brand> brands = ApiCaller.getBrandsByCategory(catId,
					PccnApp.getInstance().selectedStoreType);
			return brands;
		}
		@Override
		protected void onPostExecute(ArrayList<Brand> brands) {
			isLoading = false;
			// A null or empty result counts as failure.
			if(brands!=null&&brands.size()!=0){
				layout_tip.setVisibility(View.GONE);
				if(list!=null){
					// Contents are replaced in place in the list handed to the adapter in
					// setAdapter, then the adapter is notified.
					list.clear();
				}
				list.addAll(brands);
				adapter.notifyDataSetChanged();
			}else{
				tv_tip.setText("获取数据失败,点击重试.");
				pb_refresh.setVisibility(View.GONE);
				// Touching the tip calls getBrand, which builds a new task because an AsyncTask
				// instance can execute only once.
				layout_tip.setOnTouchListener(new View.OnTouchListener() {			
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						getBrand();
						return true;
					}
				});
			}
		}
		
	}

	/**
	 * 根据请求从网络获取品牌数据填充Adapter
	 */
	private void getBrand(){
		brandTask = new GetBrandTask(catId);
		brandTask.execute();
	}
}
