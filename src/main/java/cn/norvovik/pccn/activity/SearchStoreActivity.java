/*
 * Searches stores by keyword, lists them and opens a store's detail screen on tap. The search
 * button and pull-to-refresh both read the trimmed box text and start StoreSearchTask, which posts
 * keyword, page and page size to the shop server through ApiCaller, then fills the stores list
 * shown by storeAdapter on the UI thread. The loading flag is set during a fetch and cleared when
 * it ends, and pull-to-refresh ignores requests while it is set. setupUI makes a touch on any
 * non-text view hide the soft keyboard.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CounselorAdapter;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.modle.StoreParcelable;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchStoreActivity extends BaseActivity implements
		View.OnClickListener {

	private Button backButton;
	private ImageButton searchButton;
	private ListView storeListView;
	EditText searchEt;
	String keyword;
	private ArrayList<StoreParcelable> stores = new ArrayList<StoreParcelable>();
	SwipeRefreshLayout refreshLayout;
	/**
	 * Page sent with each request; when it is 1, the result replaces the list instead of extending
	 * it.
	 */
	int page = 1;
	private final int pageCount = 10;
	CounselorAdapter storeAdapter;
	boolean loading;

	/**
	 * Hides the keyboard for whichever view has focus; with no focused view it does nothing, and
	 * any exception is only printed.
	 */
	public static void hideKeyboard(Activity activity) {
		// Check if no view has focus:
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_search:
			keyword = searchEt.getText().toString().trim();
			if (TextUtils.isEmpty(keyword)) {
				ToastUtil.show(this, "请输入关键字");
			} else {
				new StoreSearchTask().execute();
			}
			break;
		case R.id.btn_back:
			this.finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_store);
		// Set up touch listener for non-text box views to hide keyboard.
		setupUI(findViewById(R.id.ll_main));

		storeListView = (ListView) findViewById(R.id.lv_store);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srf_refresh);
		refreshLayout.setColorSchemeResources(R.color.holo_red_light,
				R.color.holo_purple_light, R.color.holo_orange_light,
				R.color.holo_blue_light);

		searchButton = (ImageButton) findViewById(R.id.ib_search);
		searchEt = (EditText) findViewById(R.id.et_search);
		backButton = (Button) findViewById(R.id.btn_back);

		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public final void onRefresh() {
				// A pull during a running fetch is ignored; otherwise the search restarts at page
				// 1, and blank input shows a toast and stops the spinner here, because no task
				// will.
				if (!loading) {
					page = 1;
					keyword = searchEt.getText().toString().trim();
					if (TextUtils.isEmpty(keyword)) {
						ToastUtil.show(SearchStoreActivity.this, "请输入关键字");
						refreshLayout.setRefreshing(false);
					} else {
						new StoreSearchTask().execute();
					}
				}
			}
		});

		// 点击店铺打开详情
		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchStoreActivity.this,
						NewSellersActivity.class);
				// The chosen store goes to NewSellersActivity as the "data" extra.
				StoreParcelable store = storeAdapter.getStore(position);
				intent.putExtra("data", store);
				startActivity(intent);
			}
		});

		storeAdapter = new CounselorAdapter(this, stores);
		storeListView.setAdapter(storeAdapter);

	}

	final class StoreSearchTask extends
			AsyncTask {

		@Override
		protected final Object doInBackground(Object[] params) {
			// Set on the background thread and cleared in onPostExecute; the refresh listener
			// reads it to avoid starting a second fetch.
			loading = true;
			String url = "http://www.shop.example/app.php?act=search";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("keyword", keyword));
			requestParams.add(new BasicNameValuePair("page", page + ""));
			requestParams.add(new BasicNameValuePair("page_count", pageCount + ""));
			return ApiCaller.getStoresByKeyPost(url, requestParams);
		}

		@Override
		protected final void onPostExecute(Object result) {
			// An empty result keeps the current stores and shows a toast; otherwise page 1
			// replaces the list, later pages are appended, and the adapter is notified in both
			// cases.
			List<StoreParcelable> results = (List<StoreParcelable>) result;
			super.onPostExecute(results);
			refreshLayout.setRefreshing(false);
			loading = false;
			if (results.size() == 0) {
				ToastUtil.show(SearchStoreActivity.this, "抱歉,没有搜索到数据");
			} else {
				if (page == 1) {
					stores.clear();
					stores.addAll(results);
					storeAdapter.notifyDataSetChanged();
				} else {
					stores.addAll(results);
					storeAdapter.notifyDataSetChanged();
				}
			}

		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			refreshLayout.setRefreshing(true);
		}

	}

	/**
	 * Walks the view tree depth-first; each view that is not an EditText gets a touch listener
	 * that hides the keyboard and returns false, so the view still handles the touch as usual.
	 */
	@Override
	public void setupUI(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public final boolean onTouch(View v, MotionEvent event) {
					SearchStoreActivity.hideKeyboard(SearchStoreActivity.this);
					return false;
				}
			});
		}
		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setupUI(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
