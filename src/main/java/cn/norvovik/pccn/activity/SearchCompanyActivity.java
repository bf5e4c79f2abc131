/*
 * Searches companies by keyword and lists them with AuthStoreAdapter. Tapping a row opens
 * AssociatedActivity with that store's id, and the next button opens AddCompanyActivity. One
 * search runs at creation with the starting keyword, and later edits are debounced by 500 ms.
 * Earlier tasks keep running; each reply is shown only if its keyword still matches the current
 * keyword, and only the newest task hides the spinner.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.AuthStoreAdapter;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.modle.Store;
import cn.norvovik.pccn.network.ApiCaller;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.List;

public class SearchCompanyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private Button backButton;
    private Button nextButton;
    private EditText keywordEditText;
    private ListView resultListView;
    private TextView productTextView;
    private ProgressBarCircularIndeterminate progressBar;

    /**
     * Shared with the adapter; each accepted reply replaces its whole contents, with no paging.
     */
    private List<Store> companies = new ArrayList<Store>();
    private AuthStoreAdapter adapter;
    private CompanyTask searchTask;

    private Handler handler = new Handler();
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            search();
        }
    };

    /**
     * keyword starts non-null, so the first task and the equality check in onPostExecute always
     * have a value.
     */
    private String keyword = "", product;
    private City2 city;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.search_company);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("city")) {
            city = (City2) bundle.getParcelable("city");
        }
        if (bundle != null && bundle.containsKey("product")) {
            product = bundle.getString("product");
        }

        backButton = (Button) findViewById(R.id.toolbar_back_btn);
        keywordEditText = (EditText) findViewById(R.id.search_company_keyword_et);
        resultListView = (ListView) findViewById(R.id.search_company_lv);
        nextButton = (Button) findViewById(R.id.search_company_next_btn);
        productTextView = (TextView) findViewById(R.id.search_company_product_tv);
        progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.search_company_pb);
        // Hidden at first; each task shows it in onPreExecute.
        progressBar.setVisibility(View.GONE);

        backButton.setText("公司");
        productTextView.setText(product);

        adapter = new AuthStoreAdapter(this, companies);
        resultListView.setAdapter(adapter);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        keywordEditText.addTextChangedListener(this);
        resultListView.setOnItemClickListener(this);

        // Runs the first search straight away, before any text is typed.
        search();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back_btn:
                finish();
                break;
            case R.id.search_company_next_btn:
                Intent intent = new Intent(SearchCompanyActivity.this, AddCompanyActivity.class);
                startActivity(intent);
                break;
        }
    }

    private final class CompanyTask extends AsyncTask<String, Object, ArrayList<Store>> {

        private String keyword;

        CompanyTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected final ArrayList<Store> doInBackground(String... params) {
            return ApiCaller.searchConnect(keyword);
        }

        @Override
        protected final void onPostExecute(ArrayList<Store> companies) {
            super.onPostExecute(companies);
            // Only the newest task hides the spinner, so an older reply arriving first leaves it
            // on while the newer request is still running.
            if (progressBar != null && searchTask == this) {
                progressBar.setVisibility(View.GONE);
            }
            // A null reply leaves the current list untouched.
            if (companies != null) {
                // Discards a stale reply; for example, a task for "ab" that finishes after the
                // text has become "abc" changes nothing.
                if (this.keyword.equals(SearchCompanyActivity.this.keyword)) {
                    SearchCompanyActivity.this.companies.clear();
                    SearchCompanyActivity.this.companies.addAll(companies);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

    }

    private void search() {
        // The previous task is not cancelled; its reply is filtered out by the keyword check in
        // onPostExecute.
        searchTask = new CompanyTask(keyword);
        searchTask.execute();
    }

  @Override
  public final void onRefresh() {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        // The search is reposted before keyword is assigned, which works because the runnable runs
        // only after the 500 ms delay and by then reads the updated field.
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(searchRunnable, 500);
        keyword = s.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header or footer is added to this list, so the position indexes companies directly.
        String sid = companies.get(position).getStoreId();
        Log.i("SearchCompanyActivity", "onItemClick  sid = " + sid);
        Intent intent = new Intent(SearchCompanyActivity.this, AssociatedActivity.class);
        intent.putExtra("sid", sid);
        startActivity(intent);
    }
}
