/*
 * Shows the signed-in user's fans as a paged list, 20 per page, with pull-to-refresh and loading
 * on scroll. loadFans raises the loading flag and runs LoadFansTask for the current page.
 * onPostExecute replaces the list on page 1 or appends on later pages, then updates hasMore. The
 * scroll listener asks for the next page when the list is scrolled to its end. onRefresh starts
 * again at page 1. A failed page is undone so the same page is asked for again. Tapping a fan
 * opens their personal page with the fan's uid.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.FansAdapter;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.StatusBarHelper;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Button backButton;
    private SwipeRefreshLayout refreshLayout;
    private ListView fansListView;
    private ProgressBarCircularIndeterminate loadingProgress;

    private FansAdapter fansAdapter;

    List<Map<String, String>> fans = new ArrayList<Map<String, String>>();
    private String userId;

    /**
     * 1-based page number sent to the server; raised before a scroll load and lowered again if
     * that load fails.
     */
    int page = 1;
    private int pageSize = 20;
    /**
     * Blocks a second load while one is running. Set in loadFans and cleared in
     * onPostExecute.
     */
    boolean loading;
    /** False once a page comes back shorter than pageSize; a refresh sets it again. */
    boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_list);
        
        new StatusBarHelper(this).applyStatusBarTint();

        userId = PccnApp.getInstance().appPrefs.userId;

        backButton = (Button) findViewById(R.id.toolbar_back_btn);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.watch_list_refreshlayout);
        fansListView = (ListView) findViewById(R.id.watch_list_lv);
        loadingProgress = (ProgressBarCircularIndeterminate) findViewById(R.id.watch_list_pb);

        loadingProgress.setVisibility(View.GONE);

        backButton.setText("我的粉丝");

        fansAdapter = new FansAdapter(FansListActivity.this, fans);
        fansListView.setAdapter(fansAdapter);

        backButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        fansListView.setOnItemClickListener(this);
        // lastVisibleItem is one past the last visible row, e.g. first visible 12 with 8 rows
        // shown gives 20; with 20 fans loaded, 20 >= 20 means the end is reached.
        fansListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            protected int lastVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // A load starts only when scrolling stops at the end, no load is running
                        // and the last page was full, so fast flings do not fire repeated
                        // requests.
                        if (lastVisibleItem >= fans.size() && !loading && hasMore) {
                            page++;
                            loadFans();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                lastVisibleItem = i + i1;
            }
        });

        // First load of page 1; the footer progress stays hidden because onPreExecute shows it
        // only for later pages.
        loadFans();

    }

    private LoadFansTask loadTask;

    /**
     * Sets loading on the main thread before execute, so a scroll or refresh arriving before the
     * task starts cannot start a second load.
     */
    final void loadFans() {
        loading = true;
        loadTask = new LoadFansTask();
        loadTask.execute();
    }

    @Override
    public final void onRefresh() {
        // A refresh during a load is ignored, and the page number and hasMore are left as they
        // are.
        if (!loading) {
            page = 1;
            hasMore = true;
            loadFans();
        }
    }

    private final class LoadFansTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            loading = true;
            // Page and size are sent as strings, together with the current user id and the
            // "member" type.
            return ApiCaller.getFansList(page + "", pageSize + "", userId, "member");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loading = false;
            // On page 1 the old rows are cleared before the new ones are added, so a refresh
            // replaces the list instead of appending to it.
            if (page == 1 && fans.size() > 0) {
                fans.clear();
                fansAdapter.notifyDataSetChanged();
            }
            boolean ok = false;
            // Both spinners are stopped whatever the outcome, including a null result or a JSON
            // error.
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
            if (loadingProgress != null) loadingProgress.setVisibility(View.GONE);

            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.optString("status");
                    if (status.equals("200")) {
                        JSONArray ja = json.optJSONArray("myfans");
                        hasMore = ja != null && ja.length() >= pageSize;
                        if (ja != null && ja.length() > 0) {
                            List<Map<String, String>> temp = new ArrayList<Map<String, String>>();
                            for (int c = 0; c < ja.length(); c++) {
                                Map<String, String> map = new HashMap<String, String>();
                                JSONObject jo = ja.getJSONObject(c);
                                map.put("uid", jo.optString("uid"));
                                map.put("avatarPath", jo.optString("face"));
                                map.put("name", jo.optString("realname"));
                                map.put("grade", jo.optString("grade"));
                                map.put("sellerType", jo.optString("c_str"));
                                map.put("sellerTypeId", jo.optString("c_type"));
                                temp.add(map);
                            }
                            // Rows are built in a temporary list first and then added in one step,
                            // followed by a single adapter refresh.
                            fans.addAll(temp);
                            fansAdapter.notifyDataSetChanged();
                        }
                        ok = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Counts as failed when there is no result, the status is not "200" or the JSON cannot
            // be parsed; e.g. a failed page 3 drops back to 2, so the next scroll asks for 3
            // again, while a failed page 1 stays at 1.
            if (!ok && page > 1) page--;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only page loads after the first show the footer progress; page 1 relies on the
            // pull-to-refresh indicator.
            if (page != 1) {
                loadingProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back_btn:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PersonalPageActivity5.class);
        // The row position is used directly as the index into fans, which is the list the adapter
        // shows.
        intent.putExtra("uid", fans.get(position).get("uid"));
        startActivity(intent);
    }

}
