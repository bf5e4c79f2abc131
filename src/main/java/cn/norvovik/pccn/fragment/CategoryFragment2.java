/*
 * Shows a two-level category browser: an expandable list whose groups are top-level categories,
 * plus a search box that filters a flat list of subcategories by name. refreshData parses the
 * cached category JSON into shared lists, groups products under their category by parentId and
 * rebinds both adapters. When no cache exists, CategoryLoadTask fetches from the network and calls
 * refreshData again. Taps on search results or grid cells go out through itemListener, and the
 * back icon goes through backListener. onCreateView must run before onActivityCreated, because the
 * latter looks up views on rootView before refreshData binds adapters to them.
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
import android.view.View.OnClickListener;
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
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.NewCategory;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.view.MyGridView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the TextWatcher for searchEdit, where only afterTextChanged does work, and as the item
 * listener for searchResultList.
 */
public class CategoryFragment2 extends Fragment implements TextWatcher, OnItemClickListener {
    private final String tag = CategoryFragment2.class.getSimpleName();

    private View rootView;
    private Context context;
    /**
     * Every product parsed from the cache; refreshData scans it once per group header to find that
     * header's children.
     */
    private List<Category> allProducts;// 商品
    /**
     * Group headers, sorted by numeric listOrder, and narrowed by keyword when keyword is set.
     */
    private List<Category> categories;// 大类
    private List<Category> subCategories; //小类
    /**
     * Pool that afterTextChanged filters by name; refilled from the cache on each refreshData.
     */
    private List<Category> searchSource;
    /**
     * Maps a header's catId to its product list; each GroupItem.children is the same list object
     * stored here.
     */
    private HashMap<String, List<Category>> productsByCategory;
    /**
     * Rows shown in searchResultList; afterTextChanged refills this list in place and then
     * notifies searchAdapter.
     */
    private List<Category> searchResults;
    /**
     * When non-null, restricts headers via parseCategoriesByType and children to products whose
     * catType contains it.
     */
    private String keyword;
    private ImageView backButton;
    private EditText searchEdit;
    /**
     * Set by the host; when null, back taps are ignored.
     */
    public BackListener backListener;
    /**
     * Set by the host; when null, category taps from both the search list and the grids are
     * ignored.
     */
    public CategorySelectListener itemListener;
    private ListView searchResultList;
    private CategoryAnimatedAdapter searchAdapter;
    private ProgressBarCircularIndeterminate progressBar;
    ExpandableListView expandableList;
    private List<GroupItem> groups;
    GroupAdapter groupAdapter;

    /**
     * Builds every list from the locally cached category JSON and rebinds both adapters. Each list
     * is created once and then refilled in place. With no cache it starts CategoryLoadTask, which calls
     * this method again on success. Until then, the grouping below runs over empty lists.
     * expandableList and searchResultList must already be looked up.
     */
    private void refreshData() {
        // Lists are created only on the first call and cleared or refilled afterwards, so adapters
        // built later still wrap the same instances.
        if (allProducts == null) {
            allProducts = new ArrayList<Category>(0);
        }
        if(categories == null) {
            categories = new ArrayList<Category>(0);
        }
        if(subCategories == null) {
            subCategories = new ArrayList<Category>(0);
        }
        if(searchSource == null) {
            searchSource = new ArrayList<Category>();
        }
        if(searchResults == null){
            searchResults = new ArrayList<Category>(0);
        }
        if (groups == null) {
            groups = new ArrayList<GroupItem>();
        }
        // The cached record's content field holds the category JSON that every parse below reads.
        NewCategory category = LocalDao.getLogin();
        if (category != null) {
            allProducts.clear();
            searchSource.clear();
            categories.clear();
            allProducts.addAll(JsonParser.parseCategories(category.content));

            searchSource.addAll(JsonParser.parseSubCategories(category.content));
            if (keyword != null) {
                categories.addAll(JsonParser.parseCategoriesByType(category.content, keyword));
            } else {
                categories.addAll(JsonParser.parseTopCategories(category.content));
            }
            // Sorts ascending by listOrder read as an integer, e.g. "3" vs "10" gives 3 - 10 = -7,
            // so "3" comes first, unlike a string compare; a non-numeric listOrder throws
            // NumberFormatException.
            Collections.sort(categories, new Comparator<Category>() {
                @Override
                public int compare(Category lhs, Category rhs) {
                    return Integer.parseInt(lhs.listOrder) - Integer.parseInt(rhs.listOrder);
                }
            });
        } else {
            // This pass still continues below with whatever the lists hold, which is empty on the
            // first run, so the grouped list starts bare until the task calls back.
            new CategoryLoadTask().execute();
        }
        if(productsByCategory == null){
            productsByCategory = new HashMap<String, List<Category>>(0);
        }
        // For each header, scans all products for parentId equal to its catId. For example, a
        // header with catId "5" and products whose parentIds are "5", "5" and "7" gets two
        // children.
        for (int i = 0; i < categories.size(); i++) {
            String catId = categories.get(i).catId;
            List<Category> children = new ArrayList<Category>(0);
            for (int j = 0; j < allProducts.size(); j++) {
                Category product = allProducts.get(j);
                if (keyword != null) {
                    if (product.parentId.equals(catId) && product.catType.contains(keyword)) {
                        children.add(product);
                    }
                } else {
                    if (product.parentId.equals(catId)) {
                        children.add(product);
                    }
                }
            }
            // put replaces any list left under the same catId by an earlier refresh.
            productsByCategory.put(catId, children);
        }

        // Groups are rebuilt from scratch; the map lookup below always finds a list because the
        // loop above put one for every header.
        groups.clear();
        for (int i = 0; i < categories.size(); i++) {
            GroupItem item = new GroupItem();
            item.category = categories.get(i);
            List<Category> children = productsByCategory.get(categories.get(i).catId);
            item.children = children;
            // Only logs child names; it has no effect on the data.
            for (int j = 0; j < children.size(); j++){
                Log.i(tag, "name=" + children.get(j).name);
            }
            groups.add(item);
            Log.i(tag, "datasize=" + groups.size());
        }
        // A new adapter is bound on every refresh so that the list picks up the rebuilt groups.
        groupAdapter = new GroupAdapter(groups, context);
        expandableList.setAdapter(groupAdapter);

        // searchResults is handed over here and kept as the same instance, so afterTextChanged
        // only needs notifyDataSetChanged.
        searchAdapter = new CategoryAnimatedAdapter(context, searchResults);
        searchResultList.setAdapter(searchAdapter);
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public CategoryFragment2() {
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        // Uses the focused view's window token; with nothing focused nothing happens, and any
        // exception, such as a null activity, is caught and printed.
        try {
            InputMethodManager iMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view != null)
                iMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the view tree recursively and gives every non-EditText view a touch listener that
     * hides the keyboard. Returning false leaves the touch unconsumed, so the view's own handling
     * still runs. EditTexts are skipped so that tapping them can still bring the keyboard up.
     * context must already be the Activity, since it is cast.
     */
    private void bindTouchToHideKeyboard(View view) {
        if (!(view instanceof EditText)) {
            hideKeyboard((Activity) context);
            view.setOnTouchListener(new OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard((Activity) context);
                    return false;
                }

            });
        }
        // Descends into every child, so nested views also get the listener.
        if ((view instanceof ViewGroup)) {
            int i = 0;

            while (i < ((ViewGroup) view).getChildCount()) {
                bindTouchToHideKeyboard(((ViewGroup) view).getChildAt(i));
                i += 1;
            }
        }
    }


    /**
     * For non-empty text, keeps each searchSource entry whose name contains the text as a
     * case-sensitive substring; for example, "ab" keeps "cab" but drops "a b". Empty text only
     * hides the list and leaves the old results in searchResults.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(s.toString())) {
            searchResultList.setVisibility(View.VISIBLE);
            // This local shadows the keyword field, so typing never changes the header filter that
            // refreshData applies.
            String keyword = s.toString();
            searchResults.clear();
            for (Category c : searchSource) {
                if (c.name.contains(keyword)) {
                    searchResults.add(c);
                }
            }
            searchAdapter.notifyDataSetChanged();
        } else {
            searchResultList.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(tag, "onActivityCreated..");
        super.onActivityCreated(savedInstanceState);
        // Views must be looked up before refreshData, which calls setAdapter on expandableList and
        // searchResultList.
        expandableList = (ExpandableListView) rootView.findViewById(R.id.el);

        backButton = (ImageView) rootView.findViewById(R.id.back_iv);
        searchEdit = (EditText) rootView.findViewById(R.id.et_fragment_category_search);
        searchResultList = (ListView) rootView.findViewById(R.id.lv_category_filter);
        progressBar = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.pb_gcRefresh);

        refreshData();
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBackClick();
                }
            }

        });
        searchResultList.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(this);
        // Keeps at most one group open by collapsing every other group whenever one expands.
        expandableList.setOnGroupExpandListener(new OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // 同一时间只展开一个分组
                for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        expandableList.collapseGroup(i);
                    }
                }
            }
        });
        expandableList.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the list run its default expand or collapse toggle.
                return false;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(tag, "onCreateView..");
        rootView = inflater.inflate(R.layout.fragment_store_category3, null);
        // Stored as the Activity, which hideKeyboard's cast in bindTouchToHideKeyboard relies on.
        context = getActivity();
        bindTouchToHideKeyboard(rootView);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the search list is handled here; position indexes searchAdapter's rows, while grid
        // taps are forwarded by GroupAdapter's own listener.
        switch (parent.getId()) {
            case R.id.lv_category_filter:
                if (itemListener != null) {
                    itemListener.onCategorySelected(searchAdapter.getCategory(position));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * 加载分类数据
     */
    private final class CategoryLoadTask extends AsyncTask<Void, String, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return ApiCaller.refreshAllCategories();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // On success, refreshData reads LocalDao again and rebuilds everything; on failure,
            // only a toast is shown and the lists stay as they were.
            if (result) {
                refreshData();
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

    /**
     * Each group has one child row, and that row holds a grid of all of the group's products.
     */
    final class GroupAdapter extends BaseExpandableListAdapter {
        int selectedGroup = -1;
        private List<GroupItem> groups;
        private Context context;

        public GroupAdapter(List<GroupItem> groups, Context context) {
            this.groups = groups;
            this.context = context;
        }

        @Override
        public final Object getChild(final int groupPosition, final int childPosition) {
            // Returns a single product by childPosition, while getChildView shows the whole list
            // in one row.
            return groups.get(groupPosition).children.get(childPosition);
        }

        @Override
        public final long getChildId(final int groupPosition, final int childPosition) {
            return childPosition;
        }

        /**
         * Builds a fresh ChildGridAdapter on every bind, and captures this group's children in the
         * click listener, so a recycled row never forwards taps from a previous group.
         */
        @Override
        public final View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.fragment_el_second_item, null);
            }
            MyGridView gv = (MyGridView) ViewFinder.findViewCached(convertView, R.id.gv);
            final List<Category> children = groups.get(groupPosition).children;
            ChildGridAdapter adapter = new ChildGridAdapter(children, context);
            gv.setAdapter(adapter);
            gv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (itemListener != null) {
                        itemListener.onCategorySelected(children.get(position));
                    }
                }
            });
            return convertView;
        }

        @Override
        public final int getChildrenCount(final int groupPosition) {
            // Always one: the grid row. A group with no products still expands, showing an empty
            // grid.
            return 1;
        }

        @Override
        public final Object getGroup(final int groupPosition) {
            return groups.get(groupPosition).category;
        }

        @Override
        public final int getGroupCount() {
            return groups.size();
        }

        @Override
        public final long getGroupId(final int groupPosition) {
            return groupPosition;
        }

        /**
         * The expanded state switches the left marker, the arrow image and the bottom divider
         * between their open and closed looks.
         */
        @Override
        public final View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.fragment_el_item, null);
            }

            ImageView ivLeftDv = (ImageView) ViewFinder.findViewCached(convertView, R.id.iv_left_dv);
            TextView tvName = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_name);
            ImageView ivRight = (ImageView) ViewFinder.findViewCached(convertView, R.id.iv_right);
            View vdv = ViewFinder.findViewCached(convertView, R.id.v_dv);
            if (isExpanded) {
                ivLeftDv.setVisibility(View.VISIBLE);
                ivRight.setImageResource(R.drawable.fragment_el_oppen);
                vdv.setVisibility(View.GONE);
            } else {
                ivLeftDv.setVisibility(View.INVISIBLE);
                ivRight.setImageResource(R.drawable.fragment_el_close);
                vdv.setVisibility(View.VISIBLE);
            }
            tvName.setText(groups.get(groupPosition).category.name);
            return convertView;
        }

        @Override
        public final boolean hasStableIds() {
            return false;
        }

        @Override
        public final boolean isChildSelectable(final int groupPosition, final int childPosition) {
            return true;
        }

        /**
         * Shows one cell per product, with only its name.
         */
        final class ChildGridAdapter extends BaseAdapter {
            private Context context;
            private List<Category> products;

            public ChildGridAdapter(List<Category> products, Context context) {
                this.products = products;
                this.context = context;
            }

            @Override
            public int getCount() {
                return products.size();
            }

            @Override
            public Object getItem(int position) {
                return products.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(R.layout.fragment_el_second_gv_item, null);
                }
                TextView tvName = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_name_1);
                tvName.setText(products.get(position).name);
                return convertView;
            }
        }
    }

    /**
     * Pairs a header category with its product list for GroupAdapter.
     */
    final class GroupItem {
        List<Category> children;
        Category category;
    }

    /**
     * Receives the category chosen from either the search results or a group's grid.
     */
    public interface CategorySelectListener {
        public void onCategorySelected(Category category);
    }

    /**
     * Receives taps on the back icon.
     */
    public interface BackListener {
        public void onBackClick();
    }
}
