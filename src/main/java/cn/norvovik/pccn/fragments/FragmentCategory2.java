/*
 * Shows first-level categories as groups of an expandable list, each opening to one grid of its
 * second-level categories, plus a search box that filters all second-level categories by name into
 * a separate list. Data comes from LogicControl.getCategoryNew(); when that is null,
 * GetCategoryTask fetches it through ApiCaller on a background thread and runs initData again on
 * success. initData builds adapters on the views that initView finds, so onActivityCreated calls
 * initView first. A pick from either the grid or the filter list goes to the
 * OnSelectChangedListener, and the back icon goes to the OnBackClickListener.
 */
package cn.norvovik.pccn.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CategoryAdapter;
import cn.norvovik.pccn.adapter.CategorySelectAdapter;
import cn.norvovik.pccn.component.MyToast;
import cn.norvovik.pccn.logic.LogicControl;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.CategoryNew;
import cn.norvovik.pccn.util.JsonUtil;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.view.MyGridView;
import cn.norvovik.pccn.web.ApiCaller;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 分类选择：一级分类展开显示其二级分类，支持按名称搜索二级分类
 */
public class FragmentCategory2 extends Fragment implements AdapterView.OnItemClickListener,
		TextWatcher {

	private final String TAG = FragmentCategory2.class.getSimpleName();
	private Context context;
	private View view;
	private ExpandableListView el;
	private ImageView ivBack;
	private FragmentTransaction ft;
	private FragmentManager fm;
	private EditText et_search;
	private ListView lv_filter;
	private CategoryAdapter filterAdapter;
	private List<Category> filterList;
	private ProgressBarCircularIndeterminate pb_refresh;

	/**
	 * Keyed by a first-level catId, holding the categories whose parentId equals it, narrowed by
	 * storeType when one is set; rebuilt on each initData call.
	 */
	private HashMap<String, List<Category>> map;

	private CategorySelectAdapter firstLevelAdapter;
	private CategoryAdapter secondLevelAdapter;

	/**
	 * Every category from convertCategoryAll; initData scans it by parentId to group children
	 * under each first-level category.
	 */
	private List<Category> allData;
	private List<Category> firstLevel;
	private List<Category> secondLevel;

	/**
	 * The pool the search box matches against; it is filled without regard to storeType, so search
	 * can return categories absent from the grid.
	 */
	private List<Category> allSecondLevel;

	/**
	 * One entry per sorted first-level category; this same list object is handed to
	 * MyExpandableAdapter, so an index here is a group position.
	 */
	private List<MyData> datas;

	/**
	 * Null means no store-type filter; otherwise it narrows both the first-level list and each
	 * group's children.
	 */
	private String storeType;

	private MyExpandableAdapter myExpandableAdapter;

	/**
	 * Used when the system recreates the fragment; storeType is then read back from the arguments
	 * in onActivityCreated.
	 */
	public FragmentCategory2() {
		super();
	}

	public FragmentCategory2(String storeType) {
		this.storeType = storeType;
		// Kept in the arguments too, so a fragment the system makes again keeps its store type.
		Bundle args = new Bundle();
		args.putString("storeType", storeType);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView..");
		view = inflater.inflate(R.layout.fragment_store_category3, null);
		context = getActivity();
		// context is assigned first because setupUI casts it to Activity.
		setupUI(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated..");
		super.onActivityCreated(savedInstanceState);
		// Restores storeType for the no-argument constructor path, where only the arguments carry
		// it.
		if (getArguments() != null) {
			storeType = getArguments().getString("storeType");
		}
		initView();
		initData();
		setListener();
	}

	private void initView() {
		el = (ExpandableListView) view.findViewById(R.id.el);
		ivBack = (ImageView) view.findViewById(R.id.back_iv);
		et_search = (EditText) view
				.findViewById(R.id.et_fragment_category_search);
		lv_filter = (ListView) view.findViewById(R.id.lv_category_filter);
		pb_refresh = (ProgressBarCircularIndeterminate) view
				.findViewById(R.id.pb_gcRefresh);
	}

	/**
	 * The lists are created only on the first call and then cleared and refilled, so the repeat
	 * call made after GetCategoryTask succeeds reuses the same objects.
	 */
	private void initData() {

		if (allData == null) {
			allData = new ArrayList<Category>(0);
		}

		if (firstLevel == null) {
			firstLevel = new ArrayList<Category>(0);
		}

		if (secondLevel == null) {
			secondLevel = new ArrayList<Category>(0);
		}

		if (allSecondLevel == null) {
			allSecondLevel = new ArrayList<Category>();
		}

		if (filterList == null) {
			filterList = new ArrayList<Category>(0);
		}

		if (datas == null) {
			datas = new ArrayList<MyData>();
		}

		CategoryNew categoryNew = LogicControl.getCategoryNew();

		if (categoryNew != null) {

			// Clearing before addAll keeps a repeat call from duplicating entries.
			allData.clear();
			allSecondLevel.clear();
			firstLevel.clear();
			allData.addAll(JsonUtil.convertCategoryAll(categoryNew.getContent()));
			allSecondLevel.addAll(JsonUtil
					.convertAllSecondLevelCategory(categoryNew.getContent()));
			if (storeType != null) {
				firstLevel.addAll(JsonUtil.convertFirstLevelCategory(
						categoryNew.getContent(), storeType));
			} else {
				firstLevel.addAll(JsonUtil
						.convertFirstLevelCategory(categoryNew.getContent()));
			}
			
			// 按listorder排序
			Collections.sort(firstLevel, new Comparator<Category>() {
				@Override
				public int compare(Category lhs, Category rhs) {
					// listOrder is compared as a number, so "3" sorts before "10", where a string
					// comparison would put "10" first.
					return Integer.parseInt(lhs.listOrder) - Integer.parseInt(rhs.listOrder);
				}

			});

		} else {
			// 重新获取分类对象
			new GetCategoryTask().execute();
		}

		if (map == null) {
			map = new HashMap<String, List<Category>>(0);
		}

		// Each first-level category scans the whole of allData, so the cost is first-level count
		// times total count.
		for (int i = 0; i < firstLevel.size(); i++) {
			Category category = firstLevel.get(i);
			String cid = category.catId;
			List<Category> lst = new ArrayList<Category>(0);
			for (int j = 0; j < allData.size(); j++) {
				Category c = allData.get(j);
				// 取当前一级分类下的子分类，指定店铺类型时只取包含该类型的
				if (storeType != null) {
					// contains is a substring match: with storeType "A", a child with catType "AB"
					// is kept and one with catType "B" is skipped.
					if (c.parentId.equals(cid)
							&& c.catType.contains(storeType)) {
						lst.add(c);
					}
				} else {
					if (c.parentId.equals(cid)) {
						lst.add(c);
					}
				}
			}
			// put replaces any earlier entry for the same catId, so a rerun does not stack stale
			// children.
			map.put(cid, lst);
		}

		// Cleared so a rerun does not double the groups.
		datas.clear();
		for (int i = 0; i < firstLevel.size(); i++) {
			MyData data = new MyData();
			data.setC(firstLevel.get(i));
			// Never null here, because the loop above put an entry for every first-level catId.
			List<Category> lst = map.get(firstLevel.get(i).catId);
			data.setSecondList(lst);
			for (int j = 0; j < lst.size(); j++) {
				Log.i(TAG, "name=" + lst.get(j).name);
			}
			datas.add(data);
			Log.i(TAG, "datasize=" + datas.size());
		}

		setAdapter();

	}

	/**
	 * New adapters are created on each call; filterAdapter wraps filterList, which filterCategory
	 * changes in place before notifying.
	 */
	private void setAdapter() {
		myExpandableAdapter = new MyExpandableAdapter(datas, context);
		el.setAdapter(myExpandableAdapter);
		filterAdapter = new CategoryAdapter(context, filterList);
		lv_filter.setAdapter(filterAdapter);
	}

	private void setListener() {

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnBackClickListener != null) {
					mOnBackClickListener.onBackClick();
				}
			}
		});

		lv_filter.setOnItemClickListener(this);
		et_search.addTextChangedListener(this);

		// Keeps at most one group open: expanding a group collapses every other one.
		el.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < myExpandableAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						el.collapseGroup(i);
					}
				}
			}
		});

		el.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false leaves the default expand and collapse behavior of
				// ExpandableListView in place.
				return false;
			}
		});
	}

	public interface OnSelectChangedListener {
		void OnSelectChanged(Category category);
	}

	/**
	 * Receives the chosen category from a grid cell or the filter list; while it is null, picks
	 * are ignored.
	 */
	OnSelectChangedListener listener;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the filter list uses this fragment as its item listener; grid cells get their own
		// listener in getChildView.
		switch (parent.getId()) {
		case R.id.lv_category_filter:
			if (listener != null) {
				listener.OnSelectChanged(filterAdapter.getItem(position));
			}

			break;
		default:
			break;
		}
	}

	public void setOnSelectChangedListener(OnSelectChangedListener listener) {
		this.listener = listener;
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
		// Every non-empty change refilters and shows the list; clearing the text hides it but
		// leaves the last results in filterList.
		if (!TextUtils.isEmpty(s.toString())) {
			lv_filter.setVisibility(View.VISIBLE);
			String keyWord = s.toString();
			filterCategory(keyWord);
		} else {
			lv_filter.setVisibility(View.GONE);
		}
	}

	/**
	 * Case-sensitive substring match on name, kept in allSecondLevel order; for example "ab"
	 * matches "xabc" but not "AB".
	 */
	private void filterCategory(String keyWord) {
		filterList.clear();
		for (Category c : allSecondLevel) {
			if (c.name.contains(keyWord)) {
				filterList.add(c);
			}
		}
		filterAdapter.notifyDataSetChanged();
	}

	/**
	 * Walks the view tree recursively; each non-EditText view hides the keyboard once now and
	 * again on every touch, and returns false so the touch still reaches its normal handling.
	 */
	public void setupUI(View view) {
		if (!(view instanceof EditText)) {
			hideSoftKeyboard((Activity) context);
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard((Activity) context);
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * Acts only when the activity has a focused view, since the window token comes from it; any
	 * exception is printed and swallowed.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			View focus = activity.getCurrentFocus();
			if (focus != null) {

				inputMethodManager.hideSoftInputFromWindow(
						focus.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private OnBackClickListener mOnBackClickListener;

	public interface OnBackClickListener {
		public void onBackClick();
	}

	public OnBackClickListener getOnBackClickListener() {
		return mOnBackClickListener;
	}

	public void setOnBackClickListener(
			OnBackClickListener onBackClickListener) {
		this.mOnBackClickListener = onBackClickListener;
	}

	/**
	 * Shows the progress bar while ApiCaller.getAllCategory runs off the UI thread; on success,
	 * initData reads LogicControl.getCategoryNew() again, and on failure a toast is shown.
	 */
	private class GetCategoryTask extends AsyncTask<Void, String, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb_refresh.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return ApiCaller.getAllCategory();
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			pb_refresh.setVisibility(View.GONE);
			if (aBoolean) {
				initData();
			} else {
				MyToast.showShortAtCenter(context, "获取数据失败");
			}
		}
	}

	/**
	 * Pairs a first-level category with its children list, which is the same list object stored in
	 * map.
	 */
	class MyData {
		Category c;
		List<Category> secondList;

		public Category getC() {
			return c;
		}

		public void setC(Category c) {
			this.c = c;
		}

		public List<Category> getSecondList() {
			return secondList;
		}

		public void setSecondList(List<Category> secondList) {
			this.secondList = secondList;
		}

	}

	class MyExpandableAdapter extends BaseExpandableListAdapter {

		private List<MyData> data;
		private Context context;
		int clickPosition = -1;

		public MyExpandableAdapter(List<MyData> data, Context context) {
			super();
			this.data = data;
			this.context = context;
		}

		public void setClickPosition(int position) {
			this.clickPosition = position;
			notifyDataSetChanged();
		}

		@Override
		public int getGroupCount() {

			return data.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every group reports exactly one child row, which holds a grid of all of that group's
			// second-level categories.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return data.get(groupPosition).getC();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return data.get(groupPosition).getSecondList().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are not stable across data changes.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_el_item, null);
			}
			ImageView iv_1 = ViewFinder.findViewCached(convertView, R.id.iv_left_dv);
			TextView tv = ViewFinder.findViewCached(convertView, R.id.tv_name);
			ImageView iv_2 = ViewFinder.findViewCached(convertView, R.id.iv_right);
			View v = ViewFinder.findViewCached(convertView, R.id.v_dv);
			// Both branches set all three views because convertView may be a recycled row left in
			// the other state.
			if (isExpanded) {
				iv_1.setVisibility(View.VISIBLE);
				iv_2.setImageResource(R.drawable.fragment_el_oppen);
				v.setVisibility(View.GONE);
			} else {
				iv_1.setVisibility(View.INVISIBLE);
				iv_2.setImageResource(R.drawable.fragment_el_close);
				v.setVisibility(View.VISIBLE);
			}
			tv.setText(data.get(groupPosition).getC().name);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_el_second_item, null);
			}
			MyGridView gv = ViewFinder.findViewCached(convertView, R.id.gv);
			final List<Category> list = data.get(groupPosition).getSecondList();
			// A fresh grid adapter and click listener are set on each bind, so a recycled row
			// shows and reports the current group's list.
			MyGridAdapter md = new MyGridAdapter(list, context);
			gv.setAdapter(md);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (listener != null) {
						// position indexes the same list that the grid adapter displays.
						listener.OnSelectChanged(list.get(position));
					}
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * One cell per category, showing only its name.
		 */
		class MyGridAdapter extends BaseAdapter {
			private List<Category> lists;
			private Context context;

			public MyGridAdapter(List<Category> lists, Context context) {
				super();
				this.lists = lists;
				this.context = context;
			}

			@Override
			public int getCount() {

				return lists.size();
			}

			@Override
			public Object getItem(int position) {

				return lists.get(position);
			}

			@Override
			public long getItemId(int position) {

				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.fragment_el_second_gv_item, null);
				}
				TextView tv = ViewFinder.findViewCached(convertView, R.id.tv_name_1);
				tv.setText(lists.get(position).name);
				return convertView;
			}

		}

	}
}
