/*
 * Shows categories as an accordion: each group header is a top-level category, and its single
 * child row holds a grid of that category's sub-categories. A search box filters sub-categories
 * into a separate list. onActivityCreated finds the views, calls loadData and wires the listeners.
 * loadData parses the content of LocalDao.getLogin() into top categories and per-parent child
 * lists, builds CategoryGroup objects and sets a new ExpandableCategoryAdapter. If that call
 * returns null, a LoadExpandCategoriesTask refreshes through ApiCaller and calls loadData again.
 * Grid-item and filter taps are reported to listener.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CategoryAnimatedAdapter;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.NewCategory;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.view.MyGridView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class ExpandCategoryFragment extends Fragment implements
		TextWatcher, OnItemClickListener {
	private View rootView;

	private Context context;
	private String categoryName;

	/**
	 * Top-level categories sorted by listOrder. Their order is the group order.
	 */
	private List<Category> topCategories;
	private List<Category> subCategories;

	/**
	 * Every parsed category. It is scanned by parentId to fill subCategoryMap.
	 */
	private List<Category> allCategories;
	/**
	 * Pool searched by afterTextChanged, filled from parseSubCategories.
	 */
	private List<Category> searchSource;
	/**
	 * Maps a top category's catId to its children. Entries are overwritten on reload and never
	 * removed.
	 */
	private HashMap<String, List<Category>> subCategoryMap;
	private EditText searchEdit;
	private ListView filterList;
	private CategoryAnimatedAdapter filterAdapter;
	private List<Category> filterResults;
	/**
	 * One CategoryGroup per top category, in sorted order. The adapter is built over this list.
	 */
	private List<CategoryGroup> groups;
	private ProgressBarCircularIndeterminate progressBar;

	private final String tag = CategoryFragment2.class.getSimpleName();

	public ExpandCategoryFragment() {
		super();
	}

	/**
	 * 
	 * 分组列表数据
	 * 
	 */
	final class CategoryGroup {
		/**
		 * The top category shown in the group header.
		 */
		Category group;
		/**
		 * The same list object stored in subCategoryMap for the group's catId. It is not a copy.
		 */
		List<Category> children;
	}

	/**
	 * 
	 * 分组列表适配器
	 * 
	 */
	final class ExpandableCategoryAdapter extends BaseExpandableListAdapter {

		/**
		 * The fragment's groups list, passed in from loadData.
		 */
		private List<CategoryGroup> groups;
		int expandedGroup = -1;

		public ExpandableCategoryAdapter(List<CategoryGroup> grous,
				Context context) {
			this.groups = grous;
			this.context = context;
		}

		private Context context;

		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).children.get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Renders a group's whole child list as one row: a MyGridView given a new GridItemAdapter
		 * on every bind. The click listener captures this group's items, so the grid position
		 * indexes straight into them.
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_el_second_item, null);
			}
			MyGridView gv = (MyGridView) ViewFinder.findViewCached(convertView,
					R.id.gv);
			final List<Category> items = groups.get(groupPosition).children;
			gv.setAdapter(new GridItemAdapter(items, context));
			gv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					if (listener != null) {
						listener.onSubCategorySelected(items.get(position));
					}
				}
			});
			return convertView;
		}

		/**
		 * Each group has exactly one child row, the grid, whatever the number of sub-categories.
		 * With zero sub-categories the grid is empty.
		 */
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition).group;
		}

		public int getGroupCount() {
			return groups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Both branches set all three indicator views, so a recycled header never keeps the state
		 * of another group. Expanded shows the left image and the open arrow and hides the
		 * divider. Collapsed does the reverse.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_el_item, null);
			}
			ImageView leftImage = (ImageView) ViewFinder.findViewCached(
					convertView, R.id.iv_left_dv);
			TextView name = (TextView) ViewFinder.findViewCached(convertView,
					R.id.tv_name);
			ImageView rightImage = (ImageView) ViewFinder.findViewCached(
					convertView, R.id.iv_right);
			View view = ViewFinder.findViewCached(convertView, R.id.v_dv);
			if (isExpanded) {
				leftImage.setVisibility(View.VISIBLE);
				rightImage.setImageResource(R.drawable.fragment_el_oppen);
				view.setVisibility(View.GONE);
			} else {
				leftImage.setVisibility(View.INVISIBLE);
				rightImage.setImageResource(R.drawable.fragment_el_close);
				view.setVisibility(View.VISIBLE);
			}
			CategoryGroup group = groups.get(groupPosition);
			name.setText(group.group.name);
			return convertView;
		}

		/**
		 * Ids are plain positions, so they are not stable across data changes.
		 */
		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * 
		 * 网格列表适配器
		 * 
		 */
		final class GridItemAdapter extends BaseAdapter {

			private List<Category> items;
			private Context context;

			public GridItemAdapter(List<Category> items, Context context) {
				this.items = items;
				this.context = context;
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
				return position;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.fragment_el_second_gv_item, null);
				}
				TextView name = (TextView) ViewFinder.findViewCached(
						convertView, R.id.tv_name_1);
				Category category = items.get(position);
				name.setText(category.name);
				return convertView;
			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(tag, "onCreateView..");
		// The same cache-or-fetch flow as CategoryFragment.loadData is used by this fragment.
		rootView = inflater.inflate(R.layout.fragment_store_category, null);
		context = getActivity();
		setupTouchListeners(rootView);
		return rootView;
	}

	ExpandableListView expandableList;
	ExpandableCategoryAdapter expandAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(tag, "onActivityCreated..");
		super.onActivityCreated(savedInstanceState);
		expandableList = (ExpandableListView) rootView.findViewById(R.id.el);
		searchEdit = (EditText) rootView
				.findViewById(R.id.et_fragment_category_search);
		filterList = (ListView) rootView.findViewById(R.id.lv_category_filter);
		progressBar = (ProgressBarCircularIndeterminate) rootView
				.findViewById(R.id.pb_gcRefresh);
		// Must run after the lookups above, because loadData sets adapters on expandableList and
		// filterList.
		loadData();

		filterList.setOnItemClickListener(this);
		// Every edit to the search box reruns the filter in afterTextChanged.
		searchEdit.addTextChangedListener(this);

		// Keeps at most one group open: expanding group 2 of four collapses groups 0, 1 and 3.
		expandableList.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < expandAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						expandableList.collapseGroup(i);
					}
				}
			}
		});
		// Returning false lets the list apply its default expand/collapse toggle.
		expandableList.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView v, View arg1,
					int groupPosition, long arg3) {
				return false;
			}
		});
	}

	/**
	 * Same cache-or-fetch flow as CategoryFragment.loadData, with no preselection. Lists and
	 * groups are refilled on each call. On a cache miss the adapter is set with no groups until
	 * LoadExpandCategoriesTask succeeds and calls this again.
	 */
	private void loadData() {
		// Each container is created once, so repeated calls from the task refill the same
		// instances.
		if (allCategories == null) {
			allCategories = new ArrayList<Category>(0);
		}
		if (topCategories == null) {
			topCategories = new ArrayList<Category>(0);
		}
		if (subCategories == null) {
			subCategories = new ArrayList<Category>(0);
		}
		if (searchSource == null) {
			searchSource = new ArrayList<Category>();
		}
		if (filterResults == null) {
			filterResults = new ArrayList<Category>(0);
		}
		if (groups == null) {
			groups = new ArrayList<ExpandCategoryFragment.CategoryGroup>();
		}

		// Unlike CategoryFragment, the lists are cleared only when data is present. On a miss they
		// keep their earlier contents until the task reloads.
		NewCategory category = LocalDao.getLogin();
		if (category != null) {
			allCategories.clear();
			searchSource.clear();
			topCategories.clear();
			allCategories.addAll(JsonParser.parseCategories(category.content));

			searchSource.addAll(JsonParser.parseSubCategories(category.content));
			if (categoryName != null) {
				topCategories.addAll(JsonParser.parseCategoriesByType(
						category.content, categoryName));
			} else {
				topCategories.addAll(JsonParser
						.parseTopCategories(category.content));
			}
			// Sorts ascending by listOrder read as an int, so "3" comes before "12".
			Collections.sort(topCategories, new Comparator() {
				public int compare(Object o1, Object o2) {
					Category cate1 = (Category) o1;
					Category cate2 = (Category) o2;
					return (Integer.parseInt(cate1.listOrder) - Integer
							.parseInt(cate2.listOrder));
				}
			});
		} else {
			// Runs asynchronously. This call goes on to set adapters over whatever lists exist
			// now.
			new LoadExpandCategoriesTask().execute();
		}

		if (subCategoryMap == null) {
			subCategoryMap = new HashMap<String, List<Category>>(0);
		}
		// For each top category, collects the categories whose parentId equals its catId. When
		// categoryName is set, their catType must also contain it.
		for (int i = 0; i < topCategories.size(); i++) {
			String catId = topCategories.get(i).catId;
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

		// Rebuilds the groups in topCategories order. Each group shares its child list with
		// subCategoryMap.
		groups.clear();
		for (int i = 0; i < topCategories.size(); i++) {
			CategoryGroup group = new CategoryGroup();
			group.group = topCategories.get(i);

			List<Category> ccs = subCategoryMap.get(topCategories.get(i).catId);
			group.children = ccs;
			for (int j = 0; j < ccs.size(); j++) {
				Log.i(tag, "name=" + ccs.get(j).name);
			}
			groups.add(group);
			Log.i(tag, "datasize=" + groups.size());
		}

		// A new adapter is created on every call and handed the fragment's groups list.
		expandAdapter = new ExpandableCategoryAdapter(groups, context);
		expandableList.setAdapter(expandAdapter);

		filterAdapter = new CategoryAnimatedAdapter(context, filterResults);
		filterList.setAdapter(filterAdapter);

	}

	/**
	 * Hides the soft keyboard for the activity's focused view, if there is one. Any exception is
	 * printed and swallowed.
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
	 * Recursively gives every non-EditText view a touch listener that hides the keyboard and
	 * returns false, so normal touch handling continues. The keyboard is also hidden once per such
	 * view while walking.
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

		// Only the filter list uses this handler. Grid taps are wired per row in getChildView.
		switch (parent.getId()) {

		case R.id.lv_category_filter:
			if (listener != null) {
				listener.onSubCategorySelected(filterAdapter
						.getCategory(position));
			}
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
		// "at" matches "Hat". Empty text hides the list and leaves the old matches in it.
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

	/**
	 * Set by the host. When null, taps on grid items and filter rows do nothing.
	 */
	public OnSubCategorySelectedListener listener;

	public interface OnSubCategorySelectedListener {
		public void onSubCategorySelected(Category category);
	}

	/**
	 * Shows the progress bar, refreshes categories off the main thread, then hides the bar. On a
	 * true result it calls loadData, and otherwise it shows a toast.
	 */
	private final class LoadExpandCategoriesTask extends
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

}
