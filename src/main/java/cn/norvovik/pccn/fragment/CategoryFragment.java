/*
 * Shows a two-pane category browser: a list of top-level categories (or, when built with a
 * categoryName, those returned by parseCategoriesByType for it), a grid of the selected row's
 * children, and a search-result list. onActivityCreated finds the views and calls loadData, which
 * parses the content of LocalDao.getLogin() into lists, groups children under each top category's
 * catId in subCategoryMap, and attaches the three adapters. If that call returns null, a
 * LoadCategoriesTask refreshes through ApiCaller and runs loadData again on success. A tap on the
 * first list swaps the grid's contents. Grid and filter taps go to listener when it is set, and
 * otherwise a grid tap starts HotCategoryStoreListActivity.
 */
package cn.norvovik.pccn.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.CategoryActivity;
import cn.norvovik.pccn.activity.HotCategoryStoreListActivity;
import cn.norvovik.pccn.adapter.CategoryAnimatedAdapter;
import cn.norvovik.pccn.adapter.CategoryImageAdapter;
import cn.norvovik.pccn.adapter.CategorySelectAdapter;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.NewCategory;
import cn.norvovik.pccn.util.JsonParser;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CategoryFragment extends Fragment implements TextWatcher,
		OnItemClickListener, OnItemSelectedListener {
	private View rootView;

	private Context context;
	/**
	 * When non-null, loadData takes top categories from parseCategoriesByType and keeps only
	 * children whose catType contains this string. When null, it takes all top categories and all
	 * their children.
	 */
	private String categoryName;
	private ListView firstList;
	private GridView secondGrid;
	private List<Category> firstCategories;
	private List<Category> secondCategories;

	/**
	 * Every parsed category. loadData scans it by parentId to build the per-parent child lists.
	 */
	private List<Category> allCategories;
	/**
	 * Categories from parseSubCategories. This is the pool the text filter searches.
	 */
	private List<Category> searchSource;
	private CategorySelectAdapter firstAdapter;
	/**
	 * Maps a top category's catId to its child list. Entries are put on each loadData but never
	 * removed.
	 */
	private HashMap<String, List<Category>> subCategoryMap;
	private CategoryImageAdapter secondAdapter;
	private ListView filterList;
	private CategoryAnimatedAdapter filterAdapter;
	/**
	 * Matches of the last non-empty search. Emptying the text only hides the list and leaves these
	 * in place.
	 */
	private List<Category> filterResults;
	private ProgressBarCircularIndeterminate progressBar;
	private final String tag = CategoryFragment.class.getSimpleName();
	private CategoryActivity categoryActivity;

	public CategoryFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public CategoryFragment(String categoryName) {
		super();
		this.categoryName = categoryName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(tag, "onCreateView..");
		rootView = inflater.inflate(R.layout.fragment_store_category2, null);
		// Kept for the adapters and the task's toast. setupTouchListeners casts it to Activity.
		context = getActivity();
		setupTouchListeners(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(tag, "onActivityCreated..");
		super.onActivityCreated(savedInstanceState);
		firstList = (ListView) rootView.findViewById(R.id.lv_category_first);
		secondGrid = (GridView) rootView.findViewById(R.id.lv_category_second);
		filterList = (ListView) rootView.findViewById(R.id.lv_category_filter);
		progressBar = (ProgressBarCircularIndeterminate) rootView
				.findViewById(R.id.pb_gcRefresh);
		// Must run after the lookups above, because loadData sets adapters on these views.
		loadData();

		// One handler serves all three lists. onItemClick tells them apart by the parent's view
		// id.
		firstList.setOnItemClickListener(this);
		secondGrid.setOnItemClickListener(this);
		filterList.setOnItemClickListener(this);
		firstList.setOnItemSelectedListener(this);
		// Only a CategoryActivity host forwards grid taps to the store list.
		if (getActivity() instanceof CategoryActivity) {
			categoryActivity = (CategoryActivity) getActivity();
		}
	}

	/**
	 * Builds lists from the cached category JSON. On a cache miss it starts LoadCategoriesTask and
	 * fills the adapters with empty lists. The task calls this again on success. The lists are
	 * cleared here before they are refilled.
	 */
	private void loadData() {
		// Each list is created once and then cleared and refilled, so a second call from
		// LoadCategoriesTask reuses the same instances.
		if (allCategories == null) {
			allCategories = new ArrayList<Category>(0);
		}
		if (firstCategories == null) {
			firstCategories = new ArrayList<Category>(0);
		}
		if (secondCategories == null) {
			secondCategories = new ArrayList<Category>(0);
		}
		if (searchSource == null) {
			searchSource = new ArrayList<Category>();
		}
		if (filterResults == null) {
			filterResults = new ArrayList<Category>(0);
		}

		// Clearing first keeps a reload after the task from duplicating entries. filterResults is
		// not cleared here.
		allCategories.clear();
		firstCategories.clear();
		secondCategories.clear();
		searchSource.clear();

		NewCategory category = LocalDao.getLogin();
		if (category != null) {
			allCategories.addAll(JsonParser.parseCategories(category.content));
			searchSource.addAll(JsonParser.parseSubCategories(category.content));
			if (categoryName != null) {
				firstCategories.addAll(JsonParser.parseCategoriesByType(
						category.content, categoryName));
			} else {
				firstCategories.addAll(JsonParser
						.parseTopCategories(category.content));

				StringBuilder sb = new StringBuilder();
				for (Category cc : firstCategories) {
					sb.append("ID:" + cc.catId + ";name:" + cc.name);
				}
				Log.i("jsb", sb.toString());
			}
			// Sorts ascending by listOrder read as an int, so "2" comes before "10" (string order
			// would put "10" first).
			Collections.sort(firstCategories, new Comparator() {
				public int compare(Object o1, Object o2) {
					Category cate1 = (Category) o1;
					Category cate2 = (Category) o2;
					return (Integer.parseInt(cate1.listOrder) - Integer
							.parseInt(cate2.listOrder));
				}
			});
		} else {
			// The task runs asynchronously. The rest of this call goes on with empty lists, so the
			// adapters are still attached now.
			new LoadCategoriesTask().execute();
		}

		if (subCategoryMap == null) {
			subCategoryMap = new HashMap<String, List<Category>>(0);
		}

		// For each top category, collects every category whose parentId equals its catId. With a
		// categoryName, catType must also contain it as a substring, so catType "a,b" matches
		// categoryName "b".
		for (int i = 0; i < firstCategories.size(); i++) {
			String catId = firstCategories.get(i).catId;
			List<Category> ccs = new ArrayList<Category>(0);
			for (int j = 0; j < allCategories.size(); j++) {
				Category child = allCategories.get(j);
				if (categoryName != null) {
					if (child.parentId.equals(catId)
							&& child.catType.contains(categoryName)) {
						ccs.add(child);
					}
				} else {
					if (child.parentId.equals(catId)) {
						ccs.add(child);
					}
				}

			}
			subCategoryMap.put(catId, ccs);
		}

		firstAdapter = new CategorySelectAdapter(context, firstCategories);
		firstList.setAdapter(firstAdapter);
		secondAdapter = new CategoryImageAdapter(context, secondCategories);
		secondGrid.setAdapter(secondAdapter);
		filterAdapter = new CategoryAnimatedAdapter(context, filterResults);
		filterList.setAdapter(filterAdapter);

		// Preselects row 0 and fills the grid with its children, as a tap on row 0 would, except
		// that PccnApp.categoryPosition is not written.
		if (firstCategories.size() > 0) {
			firstAdapter.setSelectedIndex(0);
			List<Category> ccs = subCategoryMap.get(firstAdapter
					.getCategory(0).catId);
			secondCategories.addAll(ccs);
			secondAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Hides the soft keyboard for whichever view in the activity has focus, and does nothing if
	 * none does. Any exception is printed and swallowed.
	 */
	public static void hideKeyboard(Activity activity) {
		try {
			InputMethodManager inputManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			View currentFocusedView = activity.getCurrentFocus();
			if (currentFocusedView != null) {
				inputManager.hideSoftInputFromWindow(
						currentFocusedView.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the view tree recursively. Each non-EditText view hides the keyboard once during setup
	 * and gets a touch listener that hides it on every touch. The listener returns false, so the
	 * touch still reaches the view's own handling.
	 */
	private void setupTouchListeners(View view) {
		if (!(view instanceof EditText)) {
			hideKeyboard((Activity) context);
			view.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard((Activity) context);
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupTouchListeners(innerView);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_category_first:
			// Replaces the grid's contents with the tapped row's child list from subCategoryMap.
			// The position is then stored as the selection in the adapter and in PccnApp.
			secondCategories.clear();
			List<Category> ccs = subCategoryMap.get(firstAdapter
					.getCategory(position).catId);
			secondCategories.addAll(ccs);
			secondAdapter.notifyDataSetChanged();
			firstAdapter.setSelectedIndex(position);
			PccnApp.getInstance().categoryPosition = position;
			break;
		case R.id.lv_category_filter:
			if (listener != null) {
				listener.onCategorySelected(filterAdapter.getCategory(position));
			}
			break;
		case R.id.lv_category_second:
			// A picking host (listener set) gets the tapped sub-category.
			if (listener != null) {
				listener.onCategorySelected(secondAdapter.getCategory(position));
				break;
			}
			// With no listener, opens the store list for the tapped sub-category. The host
			// CategoryActivity's categoryIds is passed as sellerTypeId.
			String categoryId = categoryActivity.categoryIds;
			Category category = secondAdapter.getCategory(position);
			Intent intent = new Intent(getContext(), HotCategoryStoreListActivity.class);
			intent.putExtra("catid", category.catId);
			intent.putExtra("hotCategoryName", category.name);
			intent.putExtra("sellerTypeId", categoryId);
			getContext().startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A non-empty query rebuilds the matches with a case-sensitive substring test on name, so
		// "ea" matches "Bread". Empty text hides the list.
		if (!TextUtils.isEmpty(s.toString())) {
			filterList.setVisibility(View.VISIBLE);
			String keyToSearch = s.toString();
			filterResults.clear();
			for (Category result : searchSource) {
				if (result.name.contains(keyToSearch)) {
					filterResults.add(result);
				}
			}
			filterAdapter.notifyDataSetChanged();
		} else {
			filterList.setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Set by the host. When non-null, it receives filter-list taps and grid taps in place of the
	 * store-list launch.
	 */
	public OnCategorySelectedListener listener;

	public interface OnCategorySelectedListener {
		public void onCategorySelected(Category category);
	}

	/**
	 * Fetches categories off the main thread while the progress bar is shown. On a true result it
	 * rebuilds everything through loadData, and otherwise it hides the bar and shows a toast.
	 */
	private final class LoadCategoriesTask extends
			AsyncTask<Void, String, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return ApiCaller.refreshAllCategories();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			if (result) {
				loadData();
			} else {
				ToastUtil.show(context, "获取数据失败");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
