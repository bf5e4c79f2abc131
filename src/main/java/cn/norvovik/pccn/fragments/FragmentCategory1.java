/*
 * Shows a two-level category picker: top-level categories appear as groups in an expandable list,
 * and each group opens onto a grid of its sub-categories. A search box filters all sub-categories
 * by name into a separate list. onCreateView inflates the layout and sets up keyboard hiding, then
 * onActivityCreated runs initView, initData and setListener in that order. initData builds the
 * groups from the categories held by LogicControl, or starts GetCategoryTask, which calls initData
 * again after a successful fetch. A tap in the grid or in the filter list passes the chosen
 * Category to the OnSelectChangedListener, if one is set.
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
 * Acts as the click listener for the filter list and as the text watcher for the search box.
 */
public class FragmentCategory1 extends Fragment implements
        AdapterView.OnItemClickListener, TextWatcher {
    private final String TAG = FragmentCategory2.class.getSimpleName();

    /**
     * A null value disables store-type filtering. When it is set, a sub-category is kept only if
     * its catType contains this string as a substring.
     */
    private String storeType = null;
    private Context context;
    private EditText et_search;

    private ListView lv_filter;
    private CategoryAdapter filterAdapter;
    /**
     * Holds every converted category, and initData searches it for the children of each top-level
     * category.
     */
    private List<Category> allData;
    /**
     * Holds the groups of the expandable list, sorted by listOrder.
     */
    private List<Category> firstLevel;
    private List<Category> secondLevel;
    /**
     * Holds the source list for the search filter, which checks it in full on every keystroke.
     */
    private List<Category> allSecondLevel;
    /**
     * filterAdapter wraps this same instance, so it must be refilled in place and never replaced.
     */
    private List<Category> filterList;

    /**
     * With no listener set, grid and filter-list taps do nothing.
     */
    OnSelectChangedListener listener;

    private View view;

    private OnBackClickListener mOnBackClickListener;

    private ExpandableListView el;

    private FragmentManager fm;
    private FragmentTransaction ft;

    private ProgressBarCircularIndeterminate pb_refresh;

    /**
     * Pairs one top-level category with its sub-category list and backs one group of the
     * expandable list.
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

    private List<MyData> datas;
    private CategorySelectAdapter firstLevelAdapter;
    private CategoryAdapter secondLevelAdapter;
    /**
     * Maps a top-level catId to its filtered children. It is rebuilt on every initData call.
     */
    private HashMap<String, List<Category>> map;
    private MyExpandableAdapter myExpandableAdapter;

    public FragmentCategory1() {
    }

    /**
     * When the system recreates a fragment it uses the no-argument constructor, so storeType would
     * then be null and no store-type filter would apply.
     */
    public FragmentCategory1(String storeType) {
        this.storeType = storeType;
    }

    /**
     * The layout is inflated without a parent. context must be set before setupUI, which casts it
     * to Activity.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView..");
        view = inflater.inflate(R.layout.fragment_store_category, null);
        context = getActivity();
        setupUI(view);
        return view;
    }

    /**
     * initView must run first because setAdapter and setListener use the views it finds.
     * setListener comes after initData because the group-expand listener reads
     * myExpandableAdapter, which setAdapter creates.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated..");
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        setListener();

    }

    private void initView() {
        el = (ExpandableListView) view.findViewById(R.id.el);
        et_search = (EditText) view
                .findViewById(R.id.et_fragment_category_search);

        lv_filter = (ListView) view.findViewById(R.id.lv_category_filter);

        pb_refresh = (ProgressBarCircularIndeterminate) view.findViewById(R.id.pb_gcRefresh);
    }

    private void initData() {
        // Lists are created only when still null, and the loaded lists are emptied so a later call
        // starts over instead of appending.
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
        if (datas == null) {
            datas = new ArrayList<>();
        }
        allData.clear();
        firstLevel.clear();
        allSecondLevel.clear();
        datas.clear();

        // 转换数据
        CategoryNew categoryNew = LogicControl.getCategoryNew();
        // With a cached category set, the lists fill synchronously. Without one, the fetch runs in
        // the background and the lists stay empty for now, so the code below builds zero groups
        // until the task calls initData again.
        if (categoryNew != null) {
            allData.addAll(JsonUtil.convertCategoryAll(categoryNew.getContent()));
            allSecondLevel.addAll(JsonUtil.convertAllSecondLevelCategory(categoryNew.getContent()));

            if (storeType != null) {
                firstLevel.addAll(JsonUtil.convertFirstLevelCategory(categoryNew.getContent(), storeType));
            } else {
                firstLevel.addAll(JsonUtil.convertFirstLevelCategory(categoryNew.getContent()));
            }
            // Sorts in ascending numeric order, not string order. For listOrder "2" and "10", 2 -
            // 10 = -8, so "2" comes first. A listOrder that does not parse as an integer throws
            // NumberFormatException.
            Collections.sort(firstLevel, new Comparator<Category>() {
                @Override
                public int compare(Category lhs, Category rhs) {
                    return Integer.parseInt(lhs.listOrder) - Integer.parseInt(rhs.listOrder);
                }
            });
        } else {
            // 如果本地没有数据，从服务器获取分类
            new GetCategoryTask().execute();

        }

        if (map == null) {
            map = new HashMap<>(0);
        }
        map.clear();
        // Every category is checked against every top-level catId. For example, a category with
        // parentId "5" goes into the list for catId "5", but when storeType is set it also needs
        // catType to contain storeType.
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

        // map.get never returns null here, because the loop above put an entry for every top-level
        // catId.
        for (int i = 0; i < firstLevel.size(); i++) {
            MyData d = new MyData();
            d.setC(firstLevel.get(i));
            List<Category> l = map.get(firstLevel.get(i).catId);
            d.setSecondList(l);
            for (int j = 0; j < l.size(); j++) {
                Log.i(TAG, "name=" + l.get(j).name);
            }
            datas.add(d);
            Log.i(TAG, "datasize=" + datas.size());
        }

        // Fresh adapters are created on each pass, so a refetch replaces the old ones on the same
        // views.
        setAdapter();
    }

    private void setAdapter() {
        myExpandableAdapter = new MyExpandableAdapter(datas, context);
        el.setAdapter(myExpandableAdapter);

        filterAdapter = new CategoryAdapter(context, filterList);
        lv_filter.setAdapter(filterAdapter);
    }

    private void setListener() {

        lv_filter.setOnItemClickListener(this);

        et_search.addTextChangedListener(this);

        // Keeps at most one group open. If group 2 is open and group 0 is expanded, the loop
        // collapses every index except 0, including 2.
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

        // Returning false leaves the default expand and collapse toggle in place.
        el.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return false;
            }
        });

    }

    /**
     * Views are told apart by parent id, and only the filter list is handled.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_category_filter:// 二级分类筛选listview
                if (listener != null) {
                    // The adapter's item at this position comes from filterList, so it is the
                    // sub-category currently shown in that row.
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

    public interface OnSelectChangedListener {
        void OnSelectChanged(Category c);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Non-empty text shows the filter list and refilters it on each change. Clearing the box hides
     * the list and leaves the old results in filterList.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(s.toString())) {
            lv_filter.setVisibility(View.VISIBLE);
            String keyWord = s.toString();
            filterCategory(keyWord);
        } else {
            lv_filter.setVisibility(View.GONE);
        }
    }

    /**
     * Substring match over all second-level categories of the storeType (if any), rebuilt from
     * scratch on each call.
     * Example: "ab" matches "xaby" but not "a b".
     */
    private void filterCategory(String keyWord) {
        filterList.clear();
        for (Category c : allSecondLevel) {
            if (c.name.contains(keyWord)
                    && (storeType == null || c.catType.contains(storeType))) {
                filterList.add(c);
            }
        }
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Walks the whole view tree recursively. Each view that is not an EditText hides the keyboard
     * once now and again on every touch, so tapping outside the search box dismisses it.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            hideSoftKeyboard((Activity) context);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard((Activity) context);
                    // Returning false leaves the touch unconsumed, so the view still gets its
                    // normal click and scroll handling.
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Uses the window token of the currently focused view. With no focused view nothing is hidden.
     * Any exception is printed and swallowed, so callers never see a failure.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(),
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnBackClickListener {
        void onBackClick();
    }

    /**
     * Each group has exactly one child row, and that row holds a grid showing the group's entire
     * sub-category list.
     */
    class MyExpandableAdapter extends BaseExpandableListAdapter {
        private List<MyData> data;
        private Context context;
        int clickPosition = -1;

        public MyExpandableAdapter(List<MyData> data, Context context) {
            this.data = data;
            this.context = context;
        }

        /**
         * Stores the position and redraws every row through notifyDataSetChanged.
         */
        public void setClickPosition(int position) {
            clickPosition = position;
            this.notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return data.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always 1, even for a group with no sub-categories, because all children share a
            // single grid row.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the top-level Category of the group.
            return data.get(groupPosition).getC();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return data.get(groupPosition).getSecondList().get(childPosition);

        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions are used as ids, and hasStableIds reports false, because initData can
            // rebuild the list.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * The row view is reused through convertView. The expanded state controls the left marker,
         * the open or close arrow, and whether the bottom divider shows.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.fragment_el_item, null);
            }

            ImageView iv_1 = (ImageView) ViewFinder.findViewCached(convertView,
                    R.id.iv_left_dv);
            TextView tv = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_name);
            ImageView iv_2 = (ImageView) ViewFinder.findViewCached(convertView,
                    R.id.iv_right);
            View v = ViewFinder.findViewCached(convertView, R.id.v_dv);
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

        /**
         * A new grid adapter is bound each time the child row is drawn, so a reused convertView
         * always shows the list of the group being drawn.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.fragment_el_second_item, null);
            }
            MyGridView gv = (MyGridView) ViewFinder.findViewCached(convertView, R.id.gv);
            final List<Category> list = data.get(groupPosition).getSecondList();
            MyGridAdapter md = new MyGridAdapter(list, context);
            gv.setAdapter(md);
            // The click handler captures this group's list, so the position maps directly to the
            // tapped sub-category.
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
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
         * Shows one name per cell, and positions serve as item ids.
         */
        class MyGridAdapter extends BaseAdapter {
            private List<Category> lists;
            private Context context;

            public MyGridAdapter(List<Category> lists, Context context) {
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
                TextView tv = (TextView) ViewFinder.findViewCached(convertView,
                        R.id.tv_name_1);
                tv.setText(lists.get(position).name);
                return convertView;
            }
        }
    }

    public OnBackClickListener getOnBackClickListener() {
        return mOnBackClickListener;
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        mOnBackClickListener = onBackClickListener;
    }

    /**
     * Shows the progress bar during the fetch, then hides it. On success it calls initData again,
     * which reads the categories from LogicControl once more and rebuilds both adapters. On
     * failure it shows a short toast instead.
     */
    private class GetCategoryTask extends AsyncTask<Void, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb_refresh.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a background thread, and its Boolean result decides which branch
            // onPostExecute takes.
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

}
