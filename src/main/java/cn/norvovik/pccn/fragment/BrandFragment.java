/*
 * Shows the brands of one category in a grid and reports the tapped brand to listener.
 * onCreateView inflates rootView; onActivityCreated then finds the child views, binds an adapter
 * to the categories list, settles catId and starts CategoryLoadTask. That task fetches brands for
 * the category and the app's city off the main thread. A null or empty answer turns the loading
 * tip into a tap-to-retry, while a non-empty one is copied into categories and shown.
 */
package cn.norvovik.pccn.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import cn.norvovik.pccn.network.ApiCaller;

import java.util.ArrayList;
import java.util.List;

public final class BrandFragment extends Fragment implements AdapterView.OnItemClickListener {
	private GridView gridView;
	/**
	 * The adapter is given this same list instance, so loaded brands are copied into it with clear
	 * and addAll; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<Brand> categories = new ArrayList<Brand>();
	private BrandSpinnerAdapter brandAdapter;
	private ProgressBar progressBar;
	private TextView tipText;
	private LinearLayout loadingTip;
	private boolean loading;
	public String catId;
	private CategoryLoadTask loadTask;
	public BrandSelectListener listener;
	/**
	 * Name label of the last clicked cell, kept so the next click can clear its selected state and
	 * only one label stays highlighted.
	 */
	private TextView selectedView;
	private View rootView;

	public interface BrandSelectListener {
		public void onBrandSelected(Brand brand);
	}

	private final class CategoryLoadTask extends AsyncTask<Integer, Object, ArrayList<Brand>> {
		private String categoryId;

		/**
		 * The category id is captured when the task is built, so changing catId later does not
		 * alter a load already running.
		 */
		public CategoryLoadTask(String categoryId) {
			this.categoryId = categoryId;
		}

		@Override
		protected ArrayList<Brand> doInBackground(Integer... param) {
			ArrayList<Brand> brands = ApiCaller.getBrandList(categoryId, PccnApp.getInstance().appPrefs.cityId);
			return brands;
		}

		@Override
		protected void onPreExecute() {
			loadingTip.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			tipText.setText("正在加载...");
			loading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Brand> result) {
			loading = false;
			if (result != null && result.size() != 0) {
				loadingTip.setVisibility(View.GONE);
				if (categories != null) {
					categories.clear();
				}
				categories.addAll(result);
				brandAdapter.notifyDataSetChanged();
			} else {
				tipText.setText("获取数据失败,点击重试.");
				progressBar.setVisibility(View.GONE);
				// The retry listener consumes the touch and starts a fresh task; after a later
				// success the tip is hidden and gets no more touches.
				loadingTip.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						loadCategories();
						return true;
					}
				});
			}
		}
	}

	/**
	 * A new task is built on every call because an AsyncTask instance can be executed only once.
	 */
	public void loadCategories() {
		loadTask = new CategoryLoadTask(catId);
		loadTask.execute();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("FragmentBrand", "onActivityCreated RUN...");
		gridView = (GridView) rootView.findViewById(R.id.lv_category_first);
		loadingTip = (LinearLayout) rootView.findViewById(R.id.layout_fragment_brand_tip);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_fragment_brand);
		tipText = (TextView) rootView.findViewById(R.id.tv_fragment_brand);
		brandAdapter = new BrandSpinnerAdapter(getActivity(), categories);
		gridView.setAdapter(brandAdapter);
		gridView.setOnItemClickListener(this);
		rootView.setOnTouchListener(new View.OnTouchListener() {// 处理事件穿透
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						System.out.println("outouch");
						return true;
					}
				});
		// The "catid" argument replaces any value set on catId beforehand. Hosts that pass no
		// arguments have put the picked category in PccnApp.selectedCategoryId.
		catId = getArguments() != null ? getArguments().getString("catid")
				: PccnApp.getInstance().selectedCategoryId;
		// Loading starts last because onPreExecute uses loadingTip, progressBar and tipText, which
		// are only found above, and the task reads catId as just set.
		loadCategories();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("FragmentBrand", "onCreateView RUN...");
		rootView = inflater.inflate(R.layout.fragment_store_brand, null);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (selectedView != null) {
			selectedView.setSelected(false);
		}

		TextView tv = (TextView) view.findViewById(R.id.tv_category_spinner_categoryName);
		tv.setSelected(true);
		selectedView = tv;

		if (listener != null) {
			// The grid has no header rows, so the click position indexes the adapter directly.
			listener.onBrandSelected(brandAdapter.getBrand(position));
		}
	}
}
