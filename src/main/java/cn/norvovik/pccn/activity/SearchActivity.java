/*
 * Searches people by keyword and an optional seller type, and shows the results in a paged list
 * whose footer text reports the load state. Edits to the keyword are debounced through
 * searchRunnable, which calls search(). search() cancels any running SearchTask and starts a new
 * one that captures the current keyword and reads the shared fields page, pageCount, appId and
 * sellerTypeId. A reply replaces the list when page is 1 and otherwise appends to it. Scrolling to
 * the end while idle requests the next page, and picking a seller type from the pull-down fragment
 * restarts at page 1 when a keyword is present.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.HomePageAdapter2;
import cn.norvovik.pccn.fragment.PullDownSellerTypeFragment;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends PccnBaseActivity implements PullDownSellerTypeFragment.OnSellerTypeSelectedListener {

    private Button backButton;
    private EditText keywordEditText;
    private TextView sellerTypeView;
    private ListView resultListView;
    private ProgressBarCircularIndeterminate progressBar;

    private PullDownSellerTypeFragment sellerTypeFragment;
    /**
     * Comes from the intent extras; its first entry supplies the default sellerTypeId, which stays
     * null when no list is passed.
     */
    private ArrayList<UserType> sellerTypes;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private SearchTask searchTask;
    
    /**
     * The adapter holds this same list, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    List<Map<String, String>> results = new ArrayList<Map<String, String>>();
    private TextView footerView;
    HomePageAdapter2 adapter;

    private String appId, sellerTypeId;
    /**
     * page is 1-based; pageCount is the number of rows asked for per request and is also used to
     * work out the next page.
     */
    int page = 1, pageCount = 10;
    /**
     * keyword is the latest typed text; lastKeyword is set by the SearchTask constructor to the
     * keyword of the newest task.
     */
    String keyword, lastKeyword;
    /**
     * Set true in onPreExecute and false in onPostExecute; the scroll listener does not start a
     * page request while it is true.
     */
    boolean loading;

    Handler handler = new Handler();
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            search();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.search);
        fragmentManager = getSupportFragmentManager();
        // The city id from the app prefs is sent as the "aid" parameter.
        appId = PccnApp.getInstance().appPrefs.cityId;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("sellerTypeData")) {
            sellerTypes = bundle.getParcelableArrayList("sellerTypeData");

            if (sellerTypes != null && sellerTypes.size() > 0) {
                sellerTypeId = sellerTypes.get(0).id;
                Log.i("SearchActivity", "sellerTypeId 0 = " + sellerTypeId);
            }
        }

        backButton = (Button) findViewById(R.id.search_back_btn);
        keywordEditText = (EditText) findViewById(R.id.search_keyword_et);
        sellerTypeView = (TextView) findViewById(R.id.search_sellertype_tv);
        resultListView = (ListView) findViewById(R.id.search_result_lv);
        progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.search_progress);

        // add footerview
        footerView = new TextView(this);
        footerView.setGravity(Gravity.CENTER);
        // Converts 10 dp into pixels for the padding on all four sides.
        int p = DensityUtil2.dpToPx(this, 10.0F);
        footerView.setPadding(p, p, p, p);
        // Setting a listener, even a null one, marks the footer clickable, so a tap on it is
        // handled by the footer and does not reach the item click listener.
        footerView.setOnClickListener(null);
        resultListView.addFooterView(footerView);

        adapter = new HomePageAdapter2(this, results);
        resultListView.setAdapter(adapter);

        backButton.setOnClickListener(this);
        sellerTypeView.setOnClickListener(this);

        keywordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Drops the pending search and reposts it, so typing quickly runs only one search,
                // 500 ms after the last keystroke.
                handler.removeCallbacks(searchRunnable);
                keyword = s.toString();
                // The page is reset only when the text differs from the keyword of the last task;
                // text that matches it again keeps the current page.
                if (!keyword.equals(lastKeyword)) {
                    page = 1;
                }
                handler.postDelayed(searchRunnable, 500);
            }
        });

        resultListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean b = false;
                // Returning true consumes the release that closes the open seller-type panel, so
                // the list does not also act on that touch.
                if (event.getAction() == MotionEvent.ACTION_UP && isSellerTypeFragmentVisible()) {
                    hideSellerTypeFragment();
                    b = true;
                }
                return b;
            }
        });

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, DispatchInfoActivity.class);
                // Reads the "uid" value, which parseResponse takes from the row's profile object,
                // and passes it to DispatchInfoActivity.
                intent.putExtra("uid", (String)((Map<String, Object>)adapter.getItem(position)).get("uid"));
                startActivity(intent);
            }
        });

        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastVisibleItem = 0;
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One past the index of the last visible row, footer included; for example, with
                // 10 results plus the footer at the bottom, firstVisibleItem 5 and
                // visibleItemCount 6 give 11.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // True once the view has come to rest with the last result row, or the
                        // footer, on screen.
                        if (lastVisibleItem >= results.size()) {
                            if (!loading) {
                                // Works out the page already loaded from the row count, then steps
                                // past it; 20 rows give c = 2 and no remainder, so page 2 and then
                                // 3, while 25 rows give 3 and then 4.
                                int c = results.size()/pageCount;
                                page = (results.size() % pageCount != 0) ? c + 1 : c;
                                page++;
                                search();
                            }
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search_back_btn:
                finish();
                break;
            case R.id.search_sellertype_tv:
                if (isSellerTypeFragmentVisible()) {
                    hideSellerTypeFragment();
                } else {
                    showSellerTypeFragment();
                }
                break;
        }
    }

    private void showSellerTypeFragment() {
        Log.i("SearchActivity", "showSellerTypeFragment....");
        transaction = fragmentManager.beginTransaction();
        // Looks for an existing fragment by its tag first, so opening the panel again does not add
        // a second copy.
        sellerTypeFragment = (PullDownSellerTypeFragment) fragmentManager.findFragmentByTag("sellertype");
        transaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
        if (sellerTypeFragment == null) {
            sellerTypeFragment = new PullDownSellerTypeFragment();
            // The callback is set only on a new fragment; it routes selections to
            // onSellerTypeSelected.
            sellerTypeFragment.callback = this;
            transaction.add(R.id.search_fragment_container, sellerTypeFragment, "sellertype");
        }
        // The types are handed over on every show, not only when the fragment is created.
        sellerTypeFragment.setTypes(sellerTypes);
        transaction.show(sellerTypeFragment);
        transaction.commit();
    }

    final boolean isSellerTypeFragmentVisible() {
        return (sellerTypeFragment != null && sellerTypeFragment.isVisible());
    }

    final void hideSellerTypeFragment() {
        Log.i("SearchActivity", "hideSellerTypeFragment....");
        // Does nothing if the panel was never shown.
        if (sellerTypeFragment != null) {
            transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
            transaction.hide(sellerTypeFragment);
            transaction.commit();
        }
    }

    @Override
    public final void onSellerTypeSelected(UserType s) {
        if (s != null) {
            sellerTypeView.setText(s.name);
            sellerTypeId = s.id;
            hideSellerTypeFragment();
            // Changing the type alone searches again only when there is a non-blank keyword; page
            // 1 makes the reply replace the list.
            if (keyword != null && !keyword.trim().equals("")) {
                page = 1;
                search();
            }
        }
    }

    /**
     * Returns null when the JSON is malformed, the status is not "200", or "data" is missing or
     * empty; otherwise it returns one map per element. Keys from a missing member, user_info or
     * profile object are left out of that row, while avatarPath and type are always set.
     */
    private static List<Map<String, String>> parseResponse(String result) {
        List<Map<String, String>> datas = null;
        try {
            JSONObject json = new JSONObject(result);
            String s = json.optString("status");
            // optString yields an empty string when status is absent, so a reply without a status
            // fails this test instead of throwing.
            if (s.equals("200")) {
                JSONArray jsonArray = json.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    datas = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        Map<String, String> m = new HashMap<String, String>();
                        JSONObject temp = jo.optJSONObject("member");
                        if (temp != null) {
                            String sid = temp.optString("id");
                            String distance = temp.optString("juli");
                            String product = temp.optString("pinpai");
                            m.put("sid", sid);
                            m.put("distance", distance);
                            m.put("product", product);
                        }
                        temp = jo.optJSONObject("user_info");
                        if (temp != null) {
                            String fans = temp.optString("fans");
                            String cName = temp.optString("username");
                            m.put("fansNum", fans);
                            m.put("secondName", cName);
                        }
                        String face = jo.optString("face");
                        m.put("avatarPath", face);
                        temp = jo.optJSONObject("profile");
                        if (temp != null) {
                            String name = temp.optString("realname");
                            String uid = temp.optString("uid");
                            m.put("name", name);
                            m.put("uid", uid);
                        }
                        // Every parsed row is tagged as a person.
                        m.put("type", "person");
                        datas.add(m);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    final void search() {
        // Each call cancels the previous task before starting a new one. onPostExecute also drops
        // replies whose keyword no longer matches.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        // The new task captures the keyword at creation; onPostExecute compares this snapshot with
        // the current keyword.
        searchTask = new SearchTask(keyword);
        searchTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending debounced search so it cannot start a task after the activity is
        // destroyed.
        handler.removeCallbacks(searchRunnable);
        if (searchTask != null) {
            searchTask.cancel(true);
        }
    }

    private final class SearchTask extends AsyncTask<String, Object, String> {

        /**
         * A snapshot of the outer keyword, taken when the task is constructed.
         */
        String keyword;

        SearchTask(String key) {
            keyword = key;
            // Records the keyword of the newest task, which afterTextChanged uses to decide
            // whether to reset the page.
            lastKeyword = key;
        }

        @Override
        protected final String doInBackground(String... params) {
            // The outer page, sellerTypeId and appId are read here on the background thread, when
            // the task runs; c_type is null when no seller type was ever set.
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("keyword", keyword));
            nvps.add(new BasicNameValuePair("aid", appId));
            nvps.add(new BasicNameValuePair("page", "" + page));
            nvps.add(new BasicNameValuePair("page_count", "" + pageCount));
            nvps.add(new BasicNameValuePair("c_type", sellerTypeId));
            Log.i("SearchActivity", "mKey = " + keyword);
            // Returns the raw response text; onPostExecute treats null as a failed request.
            return ApiCaller.searchPerson(nvps);
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            // The loading flag is cleared and the spinner hidden before the keyword check, so a
            // stale reply also ends the loading state.
            loading = false;
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Drops a reply whose keyword no longer matches the text the user has typed since.
            if (keyword.equals(SearchActivity.this.keyword)) {
                if (result != null) {
                    List<Map<String, String>> datas = parseResponse(result);
                    // The first page replaces the old rows rather than adding to them.
                    if (page == 1) {
                        results.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // An empty or unparseable page keeps the existing rows and sets the footer to
                    // the no-more-data text.
                    if (datas != null && datas.size() > 0) {
                        results.addAll(datas);
                        footerView.setText("加载更多数据");
                        adapter.notifyDataSetChanged();
                    } else {
                        footerView.setText("没有更多数据");
                    }
                } else {
                    footerView.setText("请求数据失败");
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Set before the request is sent, so scrolling to the end again does not queue a
            // duplicate page load.
            loading = true;
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
