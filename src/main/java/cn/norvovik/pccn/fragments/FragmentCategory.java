/*
 * Shows a two-pane category picker: tapping a first-level category fills a grid with its children,
 * and typing in the search box lists matching second-level categories in an overlay list. Category
 * data comes from LogicControl's cached CategoryNew; when that is null, a background task calls
 * ApiCaller and then runs initData again. onCreateView inflates the layout and hooks up keyboard
 * hiding, then onActivityCreated reads storeType and builds lists, the parent-to-children map,
 * adapters and listeners, in that order. Picks go out through OnSelectChangedListener, and the
 * chosen first-level index is kept in PccnApp.categoryPosition so onResume can restore it.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CategoryAdapter;
import cn.norvovik.pccn.adapter.CategorySelectAdapter;
import cn.norvovik.pccn.component.MyToast;
import cn.norvovik.pccn.logic.LogicControl;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.CategoryNew;
import cn.norvovik.pccn.util.JsonUtil;
import cn.norvovik.pccn.web.ApiCaller;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * One object serves as item-click, text-watch and item-selection listener; only onItemClick and
 * afterTextChanged do any work.
 */
public class FragmentCategory extends Fragment implements AdapterView.OnItemClickListener, TextWatcher,
		AdapterView.OnItemSelectedListener {

	private Context context;

	private final String TAG = FragmentCategory.class.getSimpleName();

	private View view;

	private ImageView ivBack;

	private EditText et_search;

	private ListView lv_first, lv_filter;

	private GridView lv_second;

	/**
	 * allData holds every category, firstLevel the left list, secondLevel the grid's current
	 * contents, filterList the search results, and allSecondLevel the pool that search looks
	 * through.
	 */
	private List<Category> allData, firstLevel, secondLevel, filterList, allSecondLevel;

	private CategoryAdapter filterAdapter;

	private CategorySelectAdapter firstLevelAdapter;

	private CategoryAdapter secondLevelAdapter;

	/**
	 * Keyed by first-level catId, built in initData; each first-level category gets an entry,
	 * which may be an empty list.
	 */
	private HashMap<String, List<Category>> map;

	private FragmentManager fm;
	private FragmentTransaction ft;

	/**
	 * Told about taps on grid items and search results; when null those taps do nothing.
	 */
	OnSelectChangedListener listener;

	private ProgressBarCircularIndeterminate pb_refresh;

	/**
	 * When non-null, only first-level categories for this store type are shown, and only children
	 * whose catType contains this string.
	 */
	private String storeType;

	private OnBackClickListener mOnBackClickListener;
	
	public FragmentCategory() {
		super();
	}

	public FragmentCategory(String storeType) {
		super();
		this.storeType = storeType;
		// Kept in the arguments too, so a fragment the system makes again keeps its store type.
		Bundle args = new Bundle();
		args.putString("storeType", storeType);
		setArguments(args);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView..");

		view = inflater.inflate(R.layout.fragment_store_category2, null);
		// context must be set before setupUI, which casts it to Activity.
		context = getActivity();
		setupUI(view);
		return view;

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated..");
		super.onActivityCreated(savedInstanceState);
		// The arguments take priority, so an instance made through the no-argument constructor
		// still gets its store type when arguments exist.
		if (getArguments() != null) {
			storeType = getArguments().getString("storeType");
		}
		initView();
		initData();
		setListener();
	}

	@Override
	public void onResume() {

		// A negative stored position, or one past this list's end (left by a list of another store
		// type), means nothing to restore.
		int position = PccnApp.getInstance().categoryPosition;

		// Example: a stored position of 5 with 4 first-level entries is skipped. firstLevel is
		// non-null whenever the adapter exists, since both are set in initData.
		if (position >= 0 && firstLevelAdapter != null && position < firstLevel.size()) {
			firstLevelAdapter.setSelectedIndex(position);
			if ((map != null) && (secondLevelAdapter != null)) {
				List<Category> list = map.get(firstLevelAdapter
						.getItem(position).catId);
				secondLevel.clear();
				secondLevel.addAll(list);
				secondLevelAdapter.notifyDataSetChanged();
			}

		}

		super.onResume();
	}

	private void initView() {
		ivBack = (ImageView) view.findViewById(R.id.back_iv);
		et_search = (EditText) view
				.findViewById(R.id.et_fragment_category_search);
		lv_first = (ListView) view.findViewById(R.id.lv_category_first);
		lv_second = (GridView) view.findViewById(R.id.lv_category_second);
		lv_filter = (ListView) view.findViewById(R.id.lv_category_filter);
		pb_refresh = (ProgressBarCircularIndeterminate) view
				.findViewById(R.id.pb_gcRefresh);

	}

	private void initData() {

		// The lists are made once and reused, so the second initData run after a fetch appends to
		// the same objects.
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
		CategoryNew categoryNew = LogicControl.getCategoryNew();

		if ((categoryNew != null)) {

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

			// Sorts ascending by listOrder read as an integer, so "2" comes before "10" (2 - 10 =
			// -8), unlike string order; a non-numeric listOrder makes parseInt throw
			// NumberFormatException.
			Collections.sort(firstLevel, new Comparator<Category>() {
				@Override
				public int compare(Category lhs, Category rhs) {
					return Integer.parseInt(lhs.listOrder)
							- Integer.parseInt(rhs.listOrder);
				}
			});
		} else {
			// The lists stay empty for now, so the map and adapters are built empty; onPostExecute
			// runs initData again once the fetch ends.
			new GetCategoryTask().execute();
		}

		if (map == null) {
			map = new HashMap<String, List<Category>>(0);
		}

		// group the categories under their first-level parent
		for (int i = 0; i < firstLevel.size(); i++) {
			Category category = firstLevel.get(i);

			String cid = category.catId;
			List<Category> lst = new ArrayList<Category>(0);

			for (int j = 0; j < allData.size(); j++) {
				Category c = allData.get(j);

				if (storeType != null) {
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
			map.put(cid, lst);
		}

		// Adapters are bound to the list objects themselves, so later clear/addAll plus
		// notifyDataSetChanged updates the views.
		setAdapter();
	}

	private void setAdapter() {

		firstLevelAdapter = new CategorySelectAdapter(context,
				firstLevel);
		lv_first.setAdapter(firstLevelAdapter);

		secondLevelAdapter = new CategoryAdapter(
				context, secondLevel);
		lv_second.setAdapter(secondLevelAdapter);

		filterAdapter = new CategoryAdapter(context,
				filterList);
		lv_filter.setAdapter(filterAdapter);

	}

	private void setListener() {

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The activity finishes only when a back listener is set; without one the back
				// icon does nothing.
				if (mOnBackClickListener != null) {
					mOnBackClickListener.onBackClick();
                            getActivity().finish();
				}

			}
		});

		lv_first.setOnItemClickListener(this);
        lv_second.setOnItemClickListener(this);
		lv_filter.setOnItemClickListener(this);

		et_search.addTextChangedListener(this);
        lv_first.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// One listener serves three lists, so the parent's view id picks the branch.
		switch (parent.getId()) {
		case R.id.lv_category_first:
			// The list is refilled in place rather than replaced so the grid adapter keeps seeing
			// the same object.
			secondLevel.clear();
			List<Category> list = map.get(firstLevelAdapter.getItem(position)
					.catId);
			secondLevel.addAll(list);

			secondLevelAdapter.notifyDataSetChanged();

			firstLevelAdapter.setSelectedIndex(position);
			// Stored app-wide so onResume can reselect it later.
			PccnApp.getInstance().categoryPosition = position;
			break;

		case R.id.lv_category_second:
			if (listener != null) {
				listener.OnSelectChanged(secondLevelAdapter.getItem(position));
			}

			break;
		case R.id.lv_category_filter:
			if (listener != null) {
				listener.OnSelectChanged(filterAdapter.getItem(position));
			}
			break;

		}

	}

	public void setOnSelectChangedListener(OnSelectChangedListener listener) {
		this.listener = listener;
	}

	public interface OnSelectChangedListener {
		void OnSelectChanged(Category category);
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
		// Empty text only hides the overlay; filterList keeps its old entries until the next
		// non-empty search rebuilds it.
		if (!TextUtils.isEmpty(s.toString())) {
			lv_filter.setVisibility(View.VISIBLE);
			String keyWord = s.toString();
			filterCategory(keyWord);

		} else {
			lv_filter.setVisibility(View.GONE);
		}
	}

	/**
	 * Case-sensitive substring match on name, e.g. "ab" matches "tab"; allSecondLevel is filled
	 * without the storeType filter.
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
			// On success initData runs again and rereads LogicControl; on failure a toast is shown
			// and the lists stay empty.
			if (aBoolean) {
                initData();
			} else {
				MyToast.showShortAtCenter(context,
						"获取数据失败");
			}


		}
	}

    // hides the soft keyboard whenever a view other than a text field is touched
    public void setupUI(View view) {

        // Every non-EditText view in the tree hides the keyboard at once and on each touch;
        // returning false lets the touch go on to normal handling.
        if (!(view instanceof EditText)) {

            hideSoftKeyboard((Activity) context);

            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard((Activity) context);
                    return false;
                }

            });
        }

        // Walks the whole view tree depth-first so nested views get the same touch listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }

    }

    /**
     * Uses the focused view's window token, so with no focused view it does nothing; any
     * exception, such as a null activity, is caught and printed.
     */
    static public void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            View focus = activity.getCurrentFocus();
            if (focus != null)
                inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

	public OnBackClickListener getOnBackClickListener() {
		return mOnBackClickListener;
	}

	public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
		mOnBackClickListener = onBackClickListener;
	}
	/**
	 * Called from the back icon before the host activity is finished.
	 */
	public interface OnBackClickListener{
		void onBackClick();
	}
}
