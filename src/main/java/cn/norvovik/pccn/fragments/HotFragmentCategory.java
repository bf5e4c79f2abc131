/*
 * Shows a two-level category picker with a keyword search, built from the category tree cached in
 * LogicControl, or fetched through ApiCaller when that cache is empty. onActivityCreated reads the
 * store type from the arguments, then finds the views, fills the lists and attaches listeners in
 * that order, because initData binds adapters to the views that initView found. initData sorts
 * first-level categories by listOrder and builds map from each first-level catId to its children,
 * limited to the store type when one is set. Clicking a first-level row refills the shared
 * secondLevel list and records the position in PccnApp for onResume. Clicking a second-level or
 * filter row hands that Category to the OnSelectChangedListener.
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
 * @Description 热点 商品分类
 */
public class HotFragmentCategory extends Fragment implements
        AdapterView.OnItemClickListener, TextWatcher,
        AdapterView.OnItemSelectedListener {
    private final String TAG = HotFragmentCategory.class.getSimpleName();
    /**
     * Filled from JsonUtil.convertAllSecondLevelCategory and searched by filterCategory; it is not
     * narrowed by storeType or by the selected first-level row here.
     */
    private List<Category> allSecondLevel;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private ListView lv_first, lv_second, lv_filter;
    private EditText et_search;
    OnSelectChangedListener listener;
    private Context context;
    private ProgressBarCircularIndeterminate pb_refresh;
    /**
     * Every category from JsonUtil.convertCategoryAll; initData scans it once per first-level row
     * to find that row's children.
     */
    private List<Category> allData;
    private List<Category> firstLevel;
    /**
     * Backing list of secondLevelAdapter; it is cleared and refilled in place so the adapter keeps
     * reading the same list object.
     */
    private List<Category> secondLevel;
    private List<Category> filterList;
    private CategoryAdapter filterAdapter;
    private CategorySelectAdapter firstLevelAdapter;
    private CategoryAdapter secondLevelAdapter;
    /**
     * First-level catId to child categories, filled by initData and read on first-level clicks and
     * in onResume; each initData pass puts an entry for every current first-level row, even when
     * that row has no children.
     */
    private HashMap<String, List<Category>> map;
    private View view;
    private OnBackClickListener mOnBackClickListener;
    private String storeType;    //目录的店铺类型

    /**
     * The system re-creates fragments through the no-argument constructor, so storeType is then
     * read back from the arguments in onActivityCreated.
     */
    public HotFragmentCategory() {
    }

    public HotFragmentCategory(String storeType) {
        this.storeType = storeType;
        // Kept in the arguments too, so a fragment the system makes again keeps its store type.
        Bundle args = new Bundle();
        args.putString("storeType", storeType);
        setArguments(args);
    }

    /**
     * 重写onCreateView,手动添加碎片布局
     **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView..");
        view = inflater.inflate(R.layout.hot_fragment_store_category, null);

        // context must be set before setupUI, which casts it to Activity to hide the keyboard.
        context = getActivity();
        setupUI(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated..");
        super.onActivityCreated(savedInstanceState);
        // This overrides the field, so a fragment built by the empty constructor still gets its
        // store type back.
        if (getArguments() != null) {
            storeType = getArguments().getString("storeType");
        }
        initView();
        initData();
        setListener();
    }

    @Override
    public void onResume() {
        // Restores the first-level position that onItemClick saved in PccnApp; a negative value
        // means nothing was saved, and one past this list's end (left by a list of another store
        // type) means nothing to restore. The second-level list is rebuilt from map rather than
        // kept, because it is shared with secondLevelAdapter.
        int position = PccnApp.getInstance().categoryPosition;
        if (position >= 0 && firstLevelAdapter != null && position < firstLevel.size()) {
            firstLevelAdapter.setSelectedIndex(position);
            if (map != null && secondLevelAdapter != null) {
                List<Category> list = map.get(firstLevelAdapter.getItem(position).catId);
                secondLevel.clear();
                secondLevel.addAll(list);
                secondLevelAdapter.notifyDataSetChanged();
            }
        }
        super.onResume();
    }

    /**
     * findViewById
     **/
    private void initView() {
        et_search = (EditText) view.findViewById(R.id.et_fragment_category_search);
        lv_first = (ListView) view.findViewById(R.id.lv_category_first);
        lv_second = (ListView) view.findViewById(R.id.lv_category_second);
        lv_filter = (ListView) view.findViewById(R.id.lv_category_filter);
        pb_refresh = (ProgressBarCircularIndeterminate) view.findViewById(R.id.pb_gcRefresh);
    }

    /**
     * 初始化数据
     **/
    private void initData() {
        // Each list is made only once per instance, so later passes reuse the same objects instead
        // of replacing them.
        if (allData == null) {
            allData = new ArrayList<>(0);
        }
        if (firstLevel == null) {
            firstLevel = new ArrayList<>(0);
        }
        if (secondLevel == null) {
            secondLevel = new ArrayList<>(0);
        }
        if (allSecondLevel == null) {
            allSecondLevel = new ArrayList<>();
        }
        if (filterList == null) {
            filterList = new ArrayList<>(0);
        }
        // Uses the cached category tree when there is one. Otherwise firstLevel stays empty here,
        // the map loop below does nothing, and the adapters are bound to empty lists.
        // GetCategoryTask then calls initData again on success. On that second pass the lists
        // already exist, so they are cleared and refilled and the adapters are rebuilt.
        CategoryNew categoryNew = LogicControl.getCategoryNew();
        if (categoryNew != null) {
            allData.clear();
            allSecondLevel.clear();
            firstLevel.clear();
            allData.addAll(JsonUtil
                    .convertCategoryAll(categoryNew.getContent()));
            allSecondLevel.addAll(JsonUtil.convertAllSecondLevelCategory(categoryNew.getContent()));
            if (storeType != null) {
                firstLevel.addAll(JsonUtil
                        .convertFirstLevelCategory(categoryNew.getContent(), storeType));
            } else {
                firstLevel.addAll(JsonUtil
                        .convertFirstLevelCategory(categoryNew.getContent()));
            }
            // Sorts numerically by parsed listOrder, so "9" comes before "10", unlike string
            // order; every listOrder must parse as an int or Integer.parseInt throws.
            Collections.sort(firstLevel, new Comparator<Category>() {

                @Override
                public int compare(Category lhs, Category rhs) {
                    return Integer.parseInt(lhs.listOrder) -
                            Integer.parseInt(rhs.listOrder);
                }
            });
        } else {
            // When the fetch succeeds, onPostExecute runs initData again; if getCategoryNew is
            // still null on that pass, another task is started.
            new GetCategoryTask().execute();
        }
        if (map == null) {
            map = new HashMap<>(0);
        }
        // Collects the children of each first-level row whose parentId equals its catId; with
        // storeType set, catType must also contain storeType as a substring, so a catType of "12"
        // matches a storeType of "2".
        for (int i = 0; i < firstLevel.size(); i++) {
            Category category = firstLevel.get(i);
            String cid = category.catId;
            List<Category> lst = new ArrayList<>(0);
            for (int j = 0; j < allData.size(); j++) {
                Category c = allData.get(j);
                if (storeType != null) {
                    if (c.parentId.equals(cid) && c.catType.contains(storeType)) {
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
        // New adapters are made on every call and bound to all three lists, replacing any bound on
        // an earlier pass.
        setAdapter();
    }

    private void setAdapter() {
        firstLevelAdapter = new CategorySelectAdapter(context, firstLevel);
        lv_first.setAdapter(firstLevelAdapter);

        secondLevelAdapter = new CategoryAdapter(context, secondLevel);
        lv_second.setAdapter(secondLevelAdapter);

        filterAdapter = new CategoryAdapter(context, filterList);
        lv_filter.setAdapter(filterAdapter);
    }

    private void setListener() {
        lv_first.setOnItemClickListener(this);
        lv_second.setOnItemClickListener(this);
        lv_filter.setOnItemClickListener(this);
        et_search.addTextChangedListener(this);
        lv_first.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // One handler serves all three lists, so the case is chosen by the id of the list that was
        // clicked.
        switch (parent.getId()) {
            case R.id.lv_category_first:
                secondLevel.clear();
                // The row's catId has an entry in map because initData puts one for every
                // first-level row.
                List<Category> list = map.get(firstLevelAdapter.getItem(position).catId);
                secondLevel.addAll(list);
                secondLevelAdapter.notifyDataSetChanged();
                firstLevelAdapter.setSelectedIndex(position);
                // Kept in the application singleton rather than in this fragment, so onResume of
                // this or a later instance can select the same row again.
                PccnApp.getInstance().categoryPosition = position;
                break;
            case R.id.lv_category_second:
                if (listener != null) {
                    listener.OnSelectChanged(secondLevelAdapter
                            .getItem(position));
                }
                break;
            case R.id.lv_category_filter:
                if (listener != null) {
                    listener.OnSelectChanged(filterAdapter
                            .getItem(position));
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
        // Empty text only hides the filter list and leaves filterList as it was; the next
        // non-empty text rebuilds it.
        if (!TextUtils.isEmpty(s.toString())) {
            lv_filter.setVisibility(View.VISIBLE);
            String keyWord = s.toString();
            filterCategory(keyWord);
        } else {
            lv_filter.setVisibility(View.GONE);
        }
    }

    /**
     * Case-sensitive substring match on name, e.g. the keyword "ab" matches "Cab" but not "AB".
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
     * 获取所有的分类对应的数据
     */
    private class GetCategoryTask extends AsyncTask<Void, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the spinner is shown before the network
            // call starts.
            pb_refresh.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread; the result only says whether the call succeeded, and
            // initData then reads the tree again through LogicControl.getCategoryNew.
            return ApiCaller.getAllCategory();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            pb_refresh.setVisibility(View.GONE);
            if (aBoolean) {
                initData();
            } else {
                // On failure the lists stay as they were, empty on the first load, and no retry is
                // made.
                MyToast.showShortAtCenter(context, "获取数据失败");
            }

        }

    }

    /**
     * 隐藏键盘布局
     **/
    public void setupUI(View view) {
        // Walks the view tree recursively: every view that is not an EditText hides the keyboard
        // once now and again on each touch. onTouch returns false, so the touch still goes on to
        // the view's own handling.
        if (!(view instanceof EditText)) {
            hideSoftKeyboard((Activity) context);
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard((Activity)context);
                    return false;
                }

            });
        }
        // EditText is not a ViewGroup, so the recursion ends at the input fields without giving
        // them a touch listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view; any
     * exception, such as a null activity, is printed and swallowed.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public OnBackClickListener getOnBackClickListener() {
        return mOnBackClickListener;
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.mOnBackClickListener = onBackClickListener;
    }

    public interface OnBackClickListener {
        void onBackClick();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
