/*
 * Two-level category picker fed from the locally stored login data: on each view creation the
 * stored content is parsed into top categories, all child categories and extra items, top
 * categories are sorted by listOrder, and children are grouped by parentId into
 * productsByCategory. Moving the top wheel swaps the lower wheel's adapter to that category's
 * children; getSelectedProduct returns the child under the lower wheel, or null when there are
 * none.
 */
package cn.norvovik.pccn.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CategoryWheelAdapter;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.NewCategory;
import cn.norvovik.pccn.util.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * 二级目录选择Fragment
 * 
 *
 */
public final class WatchProductFragment extends Fragment implements OnWheelChangedListener {

	/**
	 * 容器
	 */
	private LinearLayout container;

	/**
	 * 商品分类轮盘
	 */
	private WheelView categoryWheel;

	/**
	 * 商品子栏目轮盘
	 */
	public WheelView subWheel;
	
	/**
	 * 商品分类选择器
	 */
	public WatchProductListener listener;

	/**
	 * 进度条
	 */
	public ProgressDialog progressDialog;

	/**
	 * 商品分类
	 */
	private List<Category> categories;

	/**
	 * 当前商品子分类
	 */
	public List<Category> currentItems;

	/**
	 * 商品
	 */
	private List<Category> products;

	/**
	 * Keyed by top catId; entries are put but never removed, so ids from an earlier build remain
	 * while current ids are replaced.
	 */
	private HashMap<String, List<Category>> productsByCategory;

	private CategoryWheelAdapter subAdapter;

	
	/**
	 * Holds the catId of the child last scrolled to on the lower wheel.
	 */
	private String selectedCategoryName;
    
    private List<Category> extraItems;


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 更新二级菜单
	 */
	private void updateSubCategories() {
		// With no top categories the lower wheel keeps whatever adapter it had, none on first
		// creation, and currentItems stays as it was.
		if (this.categories.size() == 0) {
			return;
		}
		int cw1Index = this.categoryWheel.getCurrentItem();
		Log.i("oooo", "currentIndexforWheel1="+cw1Index);
		Category c = this.categories.get(cw1Index);
		String catId = c.catId;
		// Every top category gets an entry in onCreateView before this runs, so the list found
		// here is never null, though it may be empty.
		this.currentItems = this.productsByCategory.get(catId);
		
		this.subAdapter = new CategoryWheelAdapter(getActivity(), this.currentItems);
		this.subWheel.setViewAdapter(this.subAdapter);
		this.subWheel.setCurrentItem(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_watch_product, container,
				false);
		this.container = (LinearLayout) v.findViewById(R.id.fragment_watch_product_container);
		this.categoryWheel = (WheelView) v.findViewById(R.id.fragment_watch_product_1);
		this.subWheel = (WheelView) v.findViewById(R.id.fragment_watch_product_2);
		
		this.categoryWheel.setDrawShadows(false);
		this.categoryWheel.setVisibleItems(7);
		this.subWheel.setDrawShadows(false);
		this.subWheel.setVisibleItems(7);
		
		this.categoryWheel.addChangingListener(this);
		this.subWheel.addChangingListener(this);

		if (this.products == null) {
			this.products = new ArrayList<Category>(0);
		}
		if (this.categories == null) {
			this.categories = new ArrayList<Category>(0);
		}
		if (this.currentItems == null) {
			this.currentItems = new ArrayList<Category>(0);
		}
		if (this.extraItems == null) {
			this.extraItems = new ArrayList<Category>();
		}
		// The lists are reused and cleared so that rebuilding the view does not pile up entries
		// from earlier builds.
		this.products.clear();
		this.extraItems.clear();
		this.categories.clear();
		// No stored login data leaves all three lists empty.
		NewCategory newProduct = LocalDao.getLogin();
		if (newProduct != null) {
			this.products.addAll(JsonParser.parseCategories(newProduct.content));
			this.extraItems.addAll(JsonParser.parseSubCategories(newProduct.content));
			
			this.categories.addAll(JsonParser.parseTopCategories(newProduct.content));
			// 按listOrder排序
	        Collections.sort(categories, new Comparator<Category>() {

	            @Override
	            public int compare(Category arg0, Category arg1) {
	                // listOrder is compared as a number: "3" against "10" gives -7, so 3 sorts
	                // first, where string order would put "10" first; a non-numeric listOrder
	                // throws.
	                return Integer.parseInt(arg0.listOrder)
	                        - Integer.parseInt(arg1.listOrder);
	            }
	        });

		}
		if (this.productsByCategory == null) {
			this.productsByCategory = new HashMap<String, List<Category>>(0);
		}
		//构建一级目录及对应二级目录列表
		int count = this.categories.size();
		for (int i = 0; i < count; i++) {
			Category c = this.categories.get(i);
			String catId = c.catId;
			List<Category> subc = new ArrayList<Category>(0);
			// Each top category scans every child, and its children keep the order they had in
			// products.
			for (int j = 0; j < this.products.size(); j++) {
				Category subProduct = this.products.get(j);
				if (subProduct.parentId.equals(catId)) {
					subc.add(subProduct);
				}
			}
			this.productsByCategory.put(catId, subc);
		}
		

		CategoryWheelAdapter adapter = new CategoryWheelAdapter(getActivity(), this.categories);
		this.categoryWheel.setViewAdapter(adapter);
		//更新二级菜单内容
		updateSubCategories();

		return v;
	}

	/**
	 * 获取当前选定的类目
	 */
	public Category getSelectedProduct() {
		// An empty child list gives null.
		if (this.currentItems.isEmpty()) {
			return null;
		}
		// The lower wheel's position indexes currentItems, and updateSubCategories resets it to
		// row 0 on every top-wheel move.
		int sw1Index = this.subWheel.getCurrentItem();
		return this.currentItems.get(sw1Index);
	}
	

	@Override
	public void onChanged(final WheelView wheel, final int oldValue,
			final int newValue) {
		if (wheel == this.categoryWheel) {
			// 更新二级菜单内容
			updateSubCategories();
		} else if (wheel == this.subWheel) {
			int newCurrent = this.subWheel.getCurrentItem();
			this.selectedCategoryName = this.currentItems.get(newCurrent).catId;
			Log.i("WatchProductFragment", "current item = "+ this.selectedCategoryName);
		}
	}

	/**
	 * 商品分类选择器
	 * 
	 */
	public static interface WatchProductListener {

	}

}
