/*
 * Shows a paged, sortable list of stores fetched from a server, and lets the user narrow it by
 * category, brand and area through three dropdown panels that share one container. Every fetch
 * runs as a StoreListTask. The task reads the activity's current filter fields on its worker
 * thread and posts its result back into the shared stores list behind the adapter. Each launch
 * stamps a fresh UUID into both storeRequestId and the task, so only the newest response is
 * applied; page 1 replaces the list and later pages append. The panels report choices through
 * listener callbacks, which update the filter fields, reset paging and start a new fetch.
 * collapseDropdowns and the back handlers close any open panel before anything else happens.
 */
package cn.norvovik.pccn.person.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.NewSellersActivity;
import cn.norvovik.pccn.activity.SearchResultActivity;
import cn.norvovik.pccn.adapter.CounselorAdapter2;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.fragment.BrandFragment;
import cn.norvovik.pccn.fragment.CategoryFragment;
import cn.norvovik.pccn.fragment.ChangeCityFragment;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.network.ApiCaller;

import com.gc.materialdesign.views.ButtonFloat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as its own click handler and as the selection listener for the three panels. The
 * fragments call back into onCategorySelected, onBrandSelected and onCitySelected once onClick has
 * set their listener fields to this activity.
 */
public class PersonalEditionStoresActivity extends FragmentActivity implements
        OnClickListener, ChangeCityFragment.CityPickListener,
        BrandFragment.BrandSelectListener, CategoryFragment.OnCategorySelectedListener {

    /**
     * Used as the Log tag for the request timing message; the trailing tab is part of the tag
     * itself.
     */
    private final String logTag = PersonalEditionStoresActivity.class.getName()
            + "\t";
    /**
     * Each of these four keys is sent verbatim as the orderby parameter. sortOrder holds one of
     * them, and onClick compares against them so that pressing the order already active causes no
     * reload.
     */
    private final String viewsSortKey = "pageviews";// 点击量排序
    private final String commentsSortKey = "avgsort";// 评论排序
    private final String recommendSortKey = "finer";// 推荐排序
    private final String juliSortKey = "juli";// 距离排序
    private String sortOrder = recommendSortKey;
    /**
     * One-based page sent as "page". onPostExecute treats 1 as a fresh list to replace and any
     * other value as a page to append. Refresh and every filter or sort change reset it to 1.
     */
    int pageIndex = 1;

    private ListView listView;
    private View footerView;
    CounselorAdapter2 adapter;
    private TextView authText, categoryText;
    private ImageView authIcon;
    private SwipeRefreshLayout refreshLayout;
    ButtonFloat toTopButton;
    private Button sortViewsButton, sortCommentsButton, sortRecommendButton, sortJuliButton;
    private View sortLine1, sortLine2, sortLine3;

    /**
     * True while a refresh or sort reload is in flight. The scroll handler starts no next-page
     * load while it is set, and only the result of the newest request clears it.
     */
    boolean loading;

    private String keyWord;
    private boolean isAuth;
    private LinearLayout layoutSpinnerCategory, layoutSpinnerArea, layoutSpinnerBrand, searchLayout;
    private Button areaButton, brandButton, categoryButton;
    private Button backButton;
    private ImageView categoryArrow, brandArrow, areaArrow;
    private FragmentManager fragmentManager;

    private CategoryFragment categoryFragment;
    private ChangeCityFragment areaFragment;
    private BrandFragment brandFragment;
    private FragmentTransaction fragmentTransaction;
    /**
     * Track which dropdown panel is open. The click handlers keep at most one of the three true,
     * and collapseDropdowns clears all of them.
     */
    boolean categoryShowing, brandShowing, areaShowing;

    /**
     * Sent as "catid". It holds either the chosen category id or, after onBrandSelected, the brand
     * id. An empty value makes the swipe refresh do nothing.
     */
    String selectedId = "1";
    /**
     * Overridden in onCreate by a non-empty currentStoreType extra. It is sent as "att" with a
     * "1." prefix and is also handed to the category panel, the brand request, search and the
     * store detail screen.
     */
    String storeType = "5856";//店铺类型
    /**
     * Set and cleared only inside the animation callbacks, so it flips when a show or hide
     * animation begins rather than when the scroll handler decides to run one.
     */
    boolean toTopVisible;

    private long startTime;
    private View homeBottomView;

    /**
     * Shared with CounselorAdapter2 as its backing list. Each change made to it here is followed
     * by notifyDataSetChanged on the UI thread.
     */
    ArrayList<StoreParcelable> stores = new ArrayList<StoreParcelable>(0);
    /**
     * Identity of the newest store request; onPostExecute compares its own task's id against this
     * to drop stale results.
     */
    UUID storeRequestId;
    StoreListTask storeTask;
    private UUID brandRequestId;
    private BrandListTask brandTask;
    /**
     * Sent as page_count and also used by the scroll handler to turn the current list size into a
     * page number.
     */
    int pageSize = 10;// 一页个数
    /**
     * First visible position from the previous scroll event, so a next-page load is considered
     * only while scrolling down.
     */
    int lastFirstVisible;
    PccnApp app = PccnApp.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_edition_stores);
        // Walks the whole layout so that touching anything but an EditText dismisses the soft
        // keyboard.
        setupUI(findViewById(R.id.layout_store_list_main));

        authText = (TextView) findViewById(R.id.tv_personal_edition_authentic);
        authIcon = (ImageView) findViewById(R.id.iv_personal_edition_authentic);

        toTopButton = (ButtonFloat) findViewById(R.id.btn_toTop);

        sortLine1 = findViewById(R.id.line_sort_1);
        sortLine2 = findViewById(R.id.line_sort_2);
        sortLine3 = findViewById(R.id.line_sort_3);
        sortLine1.setVisibility(View.VISIBLE);
        sortLine2.setVisibility(View.VISIBLE);
        sortLine3.setVisibility(View.GONE);

        sortJuliButton = (Button) findViewById(R.id.btn_sort_juli);
        sortViewsButton = (Button) findViewById(R.id.btn_sort_views);
        sortCommentsButton = (Button) findViewById(R.id.btn_sort_comments);
        sortRecommendButton = (Button) findViewById(R.id.btn_sort_recommend);
        sortRecommendButton.setSelected(true);

        // Kept for the transaction each click begins and for the tag lookups that find the panels.
        fragmentManager = getSupportFragmentManager();

        searchLayout = (LinearLayout) findViewById(R.id.layout_search);
        categoryText = (TextView) findViewById(R.id.tv_store_category);
        backButton = (Button) findViewById(R.id.btn_back);
        listView = (ListView) this.findViewById(R.id.lv_store);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srf_refresh);
        refreshLayout.setColorSchemeResources(R.color.holo_red_light,
                R.color.holo_purple_light, R.color.holo_orange_light,
                R.color.holo_blue_light);
        refreshLayout.setRefreshing(false);
        homeBottomView = LayoutInflater.from(this).inflate(R.layout.home_bottom, null);
        homeBottomView.setTag("homeBottom");
        homeBottomView.setVisibility(View.GONE);

        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
        footerView.setClickable(false);
        footerView.setSelected(false);

        categoryButton = (Button) findViewById(R.id.btn_spinner_category);
        brandButton = (Button) findViewById(R.id.btn_spinner_brand);
        areaButton = (Button) findViewById(R.id.btn_spinner_area);

        layoutSpinnerCategory = (LinearLayout) findViewById(R.id.layout_spinner_category);
        layoutSpinnerBrand = (LinearLayout) findViewById(R.id.layout_spinner_brand);
        layoutSpinnerArea = (LinearLayout) findViewById(R.id.layout_spinner_area);
        categoryArrow = (ImageView) findViewById(R.id.iv_spinner_category);
        brandArrow = (ImageView) findViewById(R.id.iv_spinner_brand);
        areaArrow = (ImageView) findViewById(R.id.iv_spinner_area);


        Bundle extras = this.getIntent().getExtras();
        // The starting area comes from the stored preferences and replaces the "" initializer.
        // onCitySelected compares later picks against it.
        cityId = PccnApp.getInstance().appPrefs.cityId;

        if (extras.containsKey("currentStoreType")) {
            String currentStoreType = extras.getString("currentStoreType");
            // An empty currentStoreType is ignored, so the default type stays.
            if (!TextUtils.isEmpty(currentStoreType)) {
                this.storeType = currentStoreType;
            }
        }

        // 查询关键字
        if (extras.containsKey("keyWord")) {
            keyWord = extras.getString("keyWord");
            // The keyword is shown in the category label and sent with every request as "keyword".
            // Without the extra it stays null.
            categoryText.setText(keyWord);
        }

        if (extras.containsKey("isAuth")) {
            isAuth = extras.getBoolean("isAuth");
            // Only the label and icon reflect isAuth here; the request sends it as is_auth Y or N.
            if (!isAuth) {
                authIcon.setVisibility(View.INVISIBLE);
                authText.setTextColor(getResources().getColor(R.color.text_grey_shape));
                authText.setText("未认证");
            } else {
                authIcon.setVisibility(View.VISIBLE);
                authText.setTextColor(getResources().getColor(R.color.text_green));
                authText.setText("已认证");
            }
        }

        // The adapter wraps this same stores list object, so the later clear and addAll calls on
        // stores are what it displays.
        adapter = new CounselorAdapter2(this, stores);
        listView.setAdapter(adapter);

        toTopButton.setOnClickListener(this);
        sortViewsButton.setOnClickListener(this);
        sortJuliButton.setOnClickListener(this);
        sortCommentsButton.setOnClickListener(this);
        sortRecommendButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        layoutSpinnerArea.setOnClickListener(this);
        backButton.setOnClickListener(this);
        layoutSpinnerBrand.setOnClickListener(this);
        layoutSpinnerCategory.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (app.isNetworkConnected()) {
                    // A refresh needs a selected category or brand id. With an empty id, nothing
                    // is requested. A refresh supersedes any running load, whose result is dropped.
                    if (!TextUtils.isEmpty(selectedId)) {
                        // Page 1 together with loading makes the result replace the list, and it
                        // blocks scroll loads until that result arrives.
                        pageIndex = 1;
                        loading = true;
                        storeTask = new StoreListTask();
                        storeRequestId = UUID.randomUUID();
                        storeTask.requestId = storeRequestId;
                        storeTask.execute(selectedId + "", "", storeType);
                    }

                } else {
                    ToastUtil.show(PersonalEditionStoresActivity.this,
                            getResources().getString(R.string.netError));
                }

            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // The page-view count is posted on a plain background thread so the network call
                // does not hold up the click. The detail screen opens at once without waiting for
                // it.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Sends the stored user id with the id of the store at the clicked
                        // position.
                        ApiCaller.addPageView(
                                PccnApp.getInstance().appPrefs.userId,
                                adapter.getStore(position).storeId);
                    }
                }).start();
                Intent intent = new Intent();
                intent.setClass(PersonalEditionStoresActivity.this,
                        NewSellersActivity.class);
                // The clicked store goes in the "data" extra along with the current store type,
                // and the slide transition plays as the new screen enters.
                intent.putExtra("data", adapter.getStore(position));
                intent.putExtra("currentStoreType", storeType);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });

        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch. While a panel is open, the first touch on the
                // list only closes it and neither scrolls nor selects a row.
                if (areaShowing || categoryShowing || brandShowing) {
                    collapseDropdowns();
                    return true;
                } else {
                    return false;
                }
            }
        });

        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // The jump-to-top button slides in once the first visible row passes position 6
                // and slides out at 6 or below. Each animation starts only on a change of state,
                // as judged by toTopVisible.
                if (firstVisibleItem > 6) {
                    Animation animation = AnimationUtils.loadAnimation(
                            PersonalEditionStoresActivity.this,
                            R.anim.slide_in_from_bottom);
                    if (!toTopVisible) {
                        toTopButton.startAnimation(animation);
                    }
                    animation.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Made visible when the slide-in starts so that the animation is
                            // drawn.
                            toTopButton.setVisibility(View.VISIBLE);
                            toTopVisible = true;

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }
                    });
                } else {
                    Animation animation = AnimationUtils.loadAnimation(
                            PersonalEditionStoresActivity.this,
                            R.anim.slide_out_to_bottom);
                    if (toTopVisible) {
                        toTopButton.startAnimation(animation);
                    }
                    animation.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            toTopVisible = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The button becomes INVISIBLE only after the slide-out ends, so it
                            // stays on screen while it animates away.
                            toTopButton.setVisibility(View.INVISIBLE);
                        }
                    });
                }

                // load more data
                if (firstVisibleItem > lastFirstVisible
                        && totalItemCount - (firstVisibleItem + visibleItemCount) <= 1) {
                    // Reached when scrolling down with the last visible row at most one short of
                    // the end. Example: 10 rows, first visible 4 and 6 visible give 10 - (4 + 6) =
                    // 0, which is at most 1, so the next page is asked for.
                    if (app.isNetworkConnected()) {
                        if (!loading) {
                            // 加载下一页的位置
                            int currentGroup = stores.size() / pageSize;
                            int currentRemain = stores.size() % pageSize;

                            // 下一页位置
                            pageIndex = ((currentRemain != 0) ? (currentGroup + 1)
                                    : currentGroup);

                            // Example with pageSize 10: 20 stores give group 2 and remainder 0, so
                            // page 2, bumped here to 3. 25 stores give 2 and 5, so page 3, then 4.
                            // An empty list gives page 0, then 1.
                            PersonalEditionStoresActivity.this.pageIndex++;

                            storeTask = new StoreListTask();
                            storeRequestId = UUID.randomUUID();
                            storeTask.requestId = storeRequestId;
                            // Unless the list was empty, pageIndex is now above 1, so
                            // onPostExecute appends this page to the stores already shown.
                            storeTask.execute();

                        }
                    }

                }
                // Saved after the load check so that the next event compares against this
                // position.
                lastFirstVisible = firstVisibleItem;
            }

        });

        // The first page loads at creation with the defaults and extras gathered above. Offline,
        // only a toast is shown and the list stays empty until a later refresh or filter change.
        if (app.isNetworkConnected()) {
            storeTask = new StoreListTask();
            storeRequestId = UUID.randomUUID();
            storeTask.requestId = storeRequestId;
            storeTask.execute();
        } else {
            Toast.makeText(this, "无法连接到网络", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * One instance is made per fetch, since an AsyncTask can run only once. The caller sets
     * requestId before execute so the finished task can tell whether it is still the newest
     * request.
     */
    final class StoreListTask extends
            AsyncTask<String, String, List<StoreParcelable>> {
        UUID requestId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // startTime is one shared field, so when tasks overlap the logged time is measured
            // from the newest start.
            startTime = System.currentTimeMillis();
            refreshLayout.setRefreshing(true);
        }

        /**
         * Reads keyWord, isAuth, storeType, selectedId, cityId, pageIndex and sortOrder from the
         * activity when the background work runs, not when execute() was called. A change made in
         * between is what gets sent. The params passed to execute() are not read here.
         */
        @Override
        protected List<StoreParcelable> doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("keyword", keyWord));
            if (isAuth) {
                nameValuePairs.add(new BasicNameValuePair("is_auth", "Y"));
            } else {
                nameValuePairs.add(new BasicNameValuePair("is_auth", "N"));
            }
            nameValuePairs.add(new BasicNameValuePair("att", "1." + storeType));
            nameValuePairs.add(new BasicNameValuePair("catid", selectedId));
            nameValuePairs.add(new BasicNameValuePair("aid", cityId));
            nameValuePairs.add(new BasicNameValuePair("page", pageIndex + ""));
            nameValuePairs.add(new BasicNameValuePair("page_count", pageSize
                    + ""));
            nameValuePairs.add(new BasicNameValuePair("orderby", sortOrder + ""));
            return ApiCaller.getStoreListByPost("http://api.shops.example/app.php?act=p_search",
                    nameValuePairs);
        }

        @Override
        protected void onPostExecute(List<StoreParcelable> result) {
            super.onPostExecute(result);
            // Whole seconds through integer division: 2500 ms is logged as 2.
            long useTime = (System.currentTimeMillis() - startTime) / 1000;

            Log.i(logTag, "数据请求完成,总共耗时:" + useTime + "秒");
            // The list is made visible for any result, stale or not.
            listView.setVisibility(View.VISIBLE);
            // Only the most recently started store request may change the list. A slower, older
            // response with a different requestId is dropped and leaves the loading flag and the
            // refresh spinner alone.
            if (storeRequestId.equals(requestId)) {
                loading = false;
                refreshLayout.setRefreshing(false);
                // Example: a refresh result with pageIndex 1 replaces the ten shown stores with
                // the new ten. A scroll result at page 3 adds its rows after the twenty already
                // shown.
                if (pageIndex == 1) {
                    stores.clear();
                    stores.addAll(result);
                } else {
                    stores.addAll(result);
                }
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Fetches the brands for one category and the current store type, and publishes them app-wide
     * in PccnApp.contactItems.
     */
    private final class BrandListTask extends
            AsyncTask<Integer, Object, ArrayList<Brand>> {
        UUID requestId;
        private String categoryId;

        /**
         * The category is fixed at construction; the arguments passed to execute are not read.
         */
        public BrandListTask(String categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<Brand> doInBackground(Integer... params) {
            // storeType is read from the activity field when the background work starts.
            return ApiCaller.getBrandList(categoryId, storeType);
        }

        @Override
        protected void onPostExecute(ArrayList<Brand> result) {
            // A response whose id is not the newest sets contactItems to null rather than storing
            // its brands.
            if (brandRequestId.equals(requestId)) {
                PccnApp.getInstance().contactItems = result;
            } else {
                PccnApp.getInstance().contactItems = null;
            }
            System.out.println("品牌结果" + result.toString());
        }
    }

    /**
     * 根据商品目录变化品牌
     */
    @Override
    public final void onCategorySelected(Category category) {
        // The labels update even when the chosen category is the current one.
        categoryButton.setText(category.name);

        categoryText.setText(storeType + "\t" + category.name);
        if (brandShowing || categoryShowing || areaShowing) {
            collapseDropdowns();
        }

        // Only a different category resets state and refetches. The shared brand list is dropped,
        // paging restarts and the choice is recorded on PccnApp together with the store type.
        if (!category.catId.equals(selectedId)) {
            PccnApp.getInstance().contactItems = null;
            pageIndex = 1;
            // Must be set before the task executes, because doInBackground reads selectedId as
            // catid.
            selectedId = category.catId;
            PccnApp.getInstance().selectedCategoryId = selectedId;
            PccnApp.getInstance().selectedStoreType = storeType;

            if (app.isNetworkConnected()) {

                // The list is emptied at once so old stores are not shown while both requests run.
                // Offline, the old rows stay even though the selection has changed.
                stores.clear();
                adapter.notifyDataSetChanged();

                brandTask = new BrandListTask(category.catId);
                brandRequestId = UUID.randomUUID();
                brandTask.requestId = brandRequestId;
                brandTask.execute();

                storeTask = new StoreListTask();
                storeRequestId = UUID.randomUUID();
                storeTask.requestId = storeRequestId;
                storeTask.execute();
            } else {
                Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT)
                        .show();
            }
            // The brand label returns to its placeholder text whenever the category changes,
            // whether or not the network is up.
            brandButton.setText("品牌");
        }
    }

    /**
     * 根据城市ID搜商铺
     */
    private String cityId = "";

    @Override
    public final void onCitySelected(City2 city) {
        // A new area restarts at page 1 and refetches. Picking the current area only updates the
        // label and closes the panel.
        if (!cityId.equals(city.id)) {
            cityId = city.id;
            pageIndex = 1;
            storeTask = new StoreListTask();
            storeRequestId = UUID.randomUUID();
            storeTask.requestId = storeRequestId;
            storeTask.execute();
        }
        areaButton.setText(city.name);
        if (brandShowing || categoryShowing || areaShowing) {
            collapseDropdowns();
        }
    }

    /**
     * 根据品牌ID搜索商铺
     */
    @Override
    public final void onBrandSelected(Brand brand) {
        brandButton.setText(brand.brandName);
        if (brandShowing || categoryShowing || areaShowing) {
            collapseDropdowns();
        }

        // The brand id replaces selectedId, so the next requests send it as catid. A brand whose
        // id equals the current selectedId triggers no reload.
        if (!brand.brandId.equals(selectedId)) {
            pageIndex = 1;
            selectedId = brand.brandId;
            if (app.isNetworkConnected()) {
                storeTask = new StoreListTask();
                storeRequestId = UUID.randomUUID();
                storeTask.requestId = storeRequestId;
                storeTask.execute();
            } else {
                Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A transaction is begun on every click, but only the three spinner cases commit it.
        fragmentTransaction = fragmentManager.beginTransaction();

        switch (v.getId()) {
            case R.id.btn_sort_comments:
                if (brandShowing || categoryShowing || areaShowing) {
                    collapseDropdowns();
                }
                sortLine1.setVisibility(View.VISIBLE);
                sortLine2.setVisibility(View.GONE);
                sortLine3.setVisibility(View.GONE);
                sortViewsButton.setSelected(false);
                sortJuliButton.setSelected(false);
                sortCommentsButton.setSelected(true);
                sortRecommendButton.setSelected(false);
                // Pressing the active order again only redraws the sort bar. A new order sets
                // loading, restarts at page 1 and fetches, and its result replaces the list.
                if (!sortOrder.equals(commentsSortKey)) {
                    sortOrder = commentsSortKey;
                    pageIndex = 1;
                    loading = true;
                    storeTask = new StoreListTask();
                    storeRequestId = UUID.randomUUID();
                    storeTask.requestId = storeRequestId;
                    storeTask.execute();
                }
                break;
            case R.id.btn_sort_juli:
                if (brandShowing || categoryShowing || areaShowing) {
                    collapseDropdowns();
                }
                sortLine1.setVisibility(View.GONE);
                sortLine2.setVisibility(View.VISIBLE);
                sortLine3.setVisibility(View.VISIBLE);
                sortViewsButton.setSelected(false);
                sortJuliButton.setSelected(true);
                sortCommentsButton.setSelected(false);
                sortRecommendButton.setSelected(false);
                // Same reload rule as the comments case, keyed on juliSortKey.
                if (!sortOrder.equals(juliSortKey)) {
                    sortOrder = juliSortKey;
                    pageIndex = 1;
                    loading = true;
                    storeTask = new StoreListTask();
                    storeRequestId = UUID.randomUUID();
                    storeTask.requestId = storeRequestId;
                    storeTask.execute();
                }
                break;
            case R.id.btn_sort_views:
                if (brandShowing || categoryShowing || areaShowing) {
                    collapseDropdowns();
                }
                sortLine1.setVisibility(View.GONE);
                sortLine2.setVisibility(View.GONE);
                sortLine3.setVisibility(View.VISIBLE);
                sortViewsButton.setSelected(true);
                sortJuliButton.setSelected(false);
                sortCommentsButton.setSelected(false);
                sortRecommendButton.setSelected(false);
                // Same reload rule, keyed on viewsSortKey.
                if (!sortOrder.equals(viewsSortKey)) {
                    sortOrder = viewsSortKey;
                    pageIndex = 1;
                    loading = true;
                    storeTask = new StoreListTask();
                    storeRequestId = UUID.randomUUID();
                    storeTask.requestId = storeRequestId;
                    storeTask.execute();
                }
                break;
            case R.id.btn_sort_recommend:
                if (brandShowing || categoryShowing || areaShowing) {
                    collapseDropdowns();
                }
                sortLine1.setVisibility(View.VISIBLE);
                sortLine2.setVisibility(View.VISIBLE);
                sortLine3.setVisibility(View.GONE);
                sortViewsButton.setSelected(false);
                sortJuliButton.setSelected(false);
                sortCommentsButton.setSelected(false);
                sortRecommendButton.setSelected(true);
                // Same reload rule, keyed on recommendSortKey.
                if (!sortOrder.equals(recommendSortKey)) {
                    sortOrder = recommendSortKey;
                    pageIndex = 1;
                    loading = true;
                    storeTask = new StoreListTask();
                    storeRequestId = UUID.randomUUID();
                    storeTask.requestId = storeRequestId;
                    storeTask.execute();
                }
                break;
            case R.id.btn_toTop:
                adapter.notifyDataSetChanged();
                // Jumps straight to the first row without smooth scrolling. The button then hides
                // through the scroll handler once the first visible row is 6 or less.
                listView.setSelection(0);
                break;
            case R.id.layout_search:
                Intent searchIntent = new Intent(this, SearchResultActivity.class);
                // Search opens in its own screen carrying only the store type; the current filters
                // are not passed on.
                searchIntent.putExtra("currentStoreType", storeType);
                startActivity(searchIntent);
                break;
            case R.id.btn_back:
                // An open panel is closed first. Otherwise the shared brand list and category
                // position are reset before finishing; unlike onKeyDown, this path leaves
                // selectedCategoryId as it is.
                if (areaShowing || categoryShowing || brandShowing) {
                    collapseDropdowns();
                } else {
                    PccnApp.getInstance().contactItems = null;
                    PccnApp.getInstance().categoryPosition = -1;
                    finish();
                }
                break;
            case R.id.layout_spinner_category:
                try {
                    // The panel is looked up by tag each time rather than trusting the field. It
                    // is created and added only when the fragment manager holds no fragment under
                    // that tag.
                    categoryFragment = (CategoryFragment) fragmentManager.findFragmentByTag("fragmentCategory");
                    if (categoryShowing) {

                        // setCustomAnimations applies to the operations added after it in the
                        // transaction, so the hide below uses this slide-out pair.
                        fragmentTransaction.setCustomAnimations(
                                R.anim.slide_in_from_bottom,
                                R.anim.slide_out_to_top);
                        if (categoryFragment != null) {
                            fragmentTransaction.hide(categoryFragment);
                        }
                        categoryShowing = false;
                        brandShowing = false;
                        areaShowing = false;
                        categoryButton.setTextColor(getResources().getColor(
                                R.color.white));
                        categoryArrow
                                .setImageResource(R.drawable.arrow_white_bottom);
                    } else {
                        if (categoryFragment == null) {
                            // Built with the current storeType and added to the container that the
                            // area and brand panels also use.
                            categoryFragment = new CategoryFragment(storeType);
                            fragmentTransaction.add(R.id.layout_fragment_category,
                                    categoryFragment, "fragmentCategory");
                        }

                        // The brand panel is hidden whenever it exists, while the area panel is
                        // hidden only if it is marked open.
                        if (brandFragment != null) {
                            fragmentTransaction.hide(brandFragment);
                            brandButton
                                    .setTextColor(getResources().getColor(R.color.white));
                            brandArrow
                                    .setImageResource(R.drawable.arrow_white_bottom);
                        }
                        if (areaFragment != null && areaShowing) {
                            fragmentTransaction.hide(areaFragment);
                            areaButton.setTextColor(getResources().getColor(
                                    R.color.white));
                            areaArrow
                                    .setImageResource(R.drawable.arrow_white_bottom);
                        }

                        // Set after the hides, so these enter animations apply to the show below.
                        fragmentTransaction.setCustomAnimations(
                                R.anim.slide_in_from_top,
                                R.anim.slide_out_to_bottom);

                        // The listener is reattached on every open, so a reused or new panel
                        // reports its picks to this activity.
                        categoryFragment.listener = this;
                        fragmentTransaction.show(categoryFragment);
                        categoryButton.setTextColor(getResources().getColor(
                                R.color.text_green));

                        categoryArrow
                                .setImageResource(R.drawable.arrow_green_up);

                        categoryShowing = true;
                        brandShowing = false;
                        areaShowing = false;
                    }

                    // Exceptions from the lookup cast or the transaction are printed and
                    // swallowed, so the click does nothing rather than ending the activity.
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.layout_spinner_area:
                try {
                    // Follows the same open and close pattern as the category panel, keyed on the
                    // "fragmentArea" tag and ChangeCityFragment's cityListener.
                    areaFragment = (ChangeCityFragment) fragmentManager
                            .findFragmentByTag("fragmentArea");
                    if (areaShowing) {

                        fragmentTransaction.setCustomAnimations(
                                R.anim.slide_in_from_bottom,
                                R.anim.slide_out_to_top);
                        if (areaFragment != null) {
                            fragmentTransaction.hide(areaFragment);
                        }

                        categoryShowing = false;
                        areaShowing = false;
                        brandShowing = false;
                        areaButton.setTextColor(getResources().getColor(
                                R.color.white));
                        areaArrow.setImageResource(R.drawable.arrow_white_bottom);
                    } else {
                        if (areaFragment == null) {
                            areaFragment = new ChangeCityFragment();
                            fragmentTransaction.add(R.id.layout_fragment_category,
                                    areaFragment, "fragmentArea");
                        }
                        // Unlike the category case, each other panel is hidden only when its flag
                        // says it is open.
                        if (brandFragment != null && brandShowing) {
                            fragmentTransaction.hide(brandFragment);
                            brandButton
                                    .setTextColor(getResources().getColor(R.color.white));
                            brandArrow
                                    .setImageResource(R.drawable.arrow_white_bottom);
                        }
                        if (categoryFragment != null && categoryShowing) {
                            fragmentTransaction.hide(categoryFragment);
                            categoryButton.setTextColor(getResources().getColor(
                                    R.color.white));
                            categoryArrow
                                    .setImageResource(R.drawable.arrow_white_bottom);
                        }

                        fragmentTransaction.setCustomAnimations(
                                R.anim.slide_in_from_top,
                                R.anim.slide_out_to_bottom);

                        areaFragment.cityListener = this;
                        fragmentTransaction.show(areaFragment);
                        areaButton.setTextColor(getResources().getColor(
                                R.color.text_green));
                        areaArrow.setImageResource(R.drawable.arrow_green_up);
                        areaShowing = true;
                        brandShowing = false;
                        categoryShowing = false;
                    }
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.layout_spinner_brand:
                // This case has no try/catch, unlike the other two panel cases.
                brandFragment = (BrandFragment) fragmentManager
                        .findFragmentByTag("fragmentBrand");
                if (brandShowing) {
                    fragmentTransaction.setCustomAnimations(
                            R.anim.slide_in_from_bottom,
                            R.anim.slide_out_to_top);
                    if (brandFragment != null) {
                        fragmentTransaction.hide(brandFragment);
                    }
                    brandButton
                            .setTextColor(getResources().getColor(R.color.white));
                    brandArrow
                            .setImageResource(R.drawable.arrow_white_bottom);
                    brandShowing = false;
                    categoryShowing = false;
                    areaShowing = false;
                } else {
                    // a new panel each time: replacing with the one already added and hidden keeps it hidden
                    brandFragment = new BrandFragment();
                    if (categoryFragment != null && categoryShowing) {
                        fragmentTransaction.hide(categoryFragment);
                        categoryButton.setTextColor(getResources().getColor(
                                R.color.white));
                        categoryArrow
                                .setImageResource(R.drawable.arrow_white_bottom);
                    }
                    if (areaFragment != null && areaShowing) {
                        fragmentTransaction.hide(areaFragment);
                        areaButton.setTextColor(getResources().getColor(
                                R.color.white));
                        areaArrow.setImageResource(R.drawable.arrow_white_bottom);
                    }
                    fragmentTransaction.setCustomAnimations(
                            R.anim.slide_in_from_top,
                            R.anim.slide_out_to_bottom);

                    // replace removes every fragment currently in the shared container, including
                    // the category and area panels. Their next open therefore finds no tag and
                    // builds a new fragment.
                    fragmentTransaction.replace(R.id.layout_fragment_category,
                            brandFragment, "fragmentBrand");
                    brandButton.setTextColor(getResources().getColor(
                            R.color.text_green));
                    brandArrow.setImageResource(R.drawable.arrow_green_up);
                    // The listener is set before commit, so it is already in place when the queued
                    // transaction attaches the panel.
                    brandFragment.listener = this;
                    brandShowing = true;
                    categoryShowing = false;
                    areaShowing = false;
                }
                fragmentTransaction.commit();
                break;
        }
    }

    /**
     * 收起其它下拉弹出的布局
     */
    final void collapseDropdowns() {
        // Works from the fragment manager's tags, not the fields, and these locals shadow the
        // fields of the same names. Any panel that exists is hidden and its button reset, even if
        // it was already hidden.
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        CategoryFragment categoryFragment = (CategoryFragment) fragmentManager
                .findFragmentByTag("fragmentCategory");
        if (categoryFragment != null) {
            fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
            fragmentTransaction.hide(categoryFragment);
            categoryButton.setTextColor(getResources().getColor(R.color.white));
            categoryArrow.setImageResource(R.drawable.arrow_white_bottom);
        }
        BrandFragment brandFragment = (BrandFragment) fragmentManager
                .findFragmentByTag("fragmentBrand");
        if (brandFragment != null) {
            fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
            fragmentTransaction.hide(brandFragment);
            brandButton.setTextColor(getResources().getColor(R.color.white));
            brandArrow.setImageResource(R.drawable.arrow_white_bottom);
        }
        ChangeCityFragment areaFragment = (ChangeCityFragment) fragmentManager
                .findFragmentByTag("fragmentArea");
        if (areaFragment != null) {

            fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
            fragmentTransaction.hide(areaFragment);
            areaButton.setTextColor(getResources().getColor(R.color.white));
            areaArrow.setImageResource(R.drawable.arrow_white_bottom);
        }
        fragmentTransaction.commit();

        // All three flags are cleared whatever was found, and the soft keyboard is then dismissed.
        categoryShowing = false;
        brandShowing = false;
        areaShowing = false;
        hideKeyboard(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes whichever dropdown is open and consumes the key. Back with nothing open
        // clears the app-wide selection state before the default handling runs; other keys leave it.
        if (keyCode == KeyEvent.KEYCODE_BACK && areaShowing) {
            collapseDropdowns();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && categoryShowing) {
            collapseDropdowns();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && brandShowing) {
            collapseDropdowns();
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                PccnApp.getInstance().contactItems = null;
                PccnApp.getInstance().selectedCategoryId = "";
                PccnApp.getInstance().categoryPosition = -1;
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 键盘事件
     */
    public static void hideKeyboard(Activity activity) {
        // Hides the soft keyboard for the focused view's window. With no focused view nothing
        // happens, and any exception is printed and ignored.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置监听编辑框点击后键盘应用
     */
    public void setupUI(View view) {
        // EditText views are skipped so that tapping an input does not dismiss the keyboard it
        // opens. Every other view, containers included, gets a listener that hides the keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(PersonalEditionStoresActivity.this);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // reach the view's normal handling.
                    return false;
                }

            });
        }
        // Recurses into each child, so the whole tree under the starting view is covered, nested
        // groups included.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }
}
