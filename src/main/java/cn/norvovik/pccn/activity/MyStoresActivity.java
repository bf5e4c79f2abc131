/*
 * Lists the current user's stores in a `ListView` with pull-to-refresh. `LoadStoresTask` fetches
 * the list for the stored user id, replaces the contents of the shared `stores` list in place and
 * notifies the adapter, which holds that same list. A load starts on create when the network is
 * connected, on a swipe when none is running, and after the add-store screen returns `RESULT_OK`.
 * The `loading` flag and the refresh spinner track the request in flight.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.StoresAdapter;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.network.ApiCaller;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的店铺
 * 
 */
public class MyStoresActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	/**
	 * Handed to `StoresAdapter` once and afterwards only changed in place with clear and addAll,
	 * never reassigned, so the adapter keeps showing current data.
	 */
	private ArrayList<StoreParcelable> stores = new ArrayList<StoreParcelable>();
	private StoresAdapter adapter;

	private PccnApp app = PccnApp.getInstance();

	/**
	 * UI
	 */
	private Button backButton;
	private ListView storesListView;
	private Button addStoreButton;

	/**
	 * 刷新相关
	 */
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Set in `onPreExecute` and cleared in `onPostExecute`; `onRefresh` checks it,
	 * `onActivityResult` does not.
	 */
	private boolean loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stores);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srf_refresh);
		refreshLayout.setColorSchemeResources(R.color.holo_red_light, R.color.holo_purple_light, R.color.holo_orange_light, R.color.holo_blue_light);
		refreshLayout.setRefreshing(false);

		backButton = (Button) findViewById(R.id.btn_back);
		storesListView = (ListView) findViewById(R.id.stores_content_lv);
		addStoreButton = (Button) findViewById(R.id.btn_add_store);

		adapter = new StoresAdapter(this, stores);
		storesListView.setAdapter(adapter);

		backButton.setOnClickListener(this);
		addStoreButton.setOnClickListener(this);

		refreshLayout.setOnRefreshListener(this);

		// With no network the spinner stays off and only a message is shown; pulling down later
		// still triggers a load.
		if (app.isNetworkConnected()) {
			refreshLayout.setRefreshing(true);
			new LoadStoresTask().execute();
		} else {
			ToastUtil.showMessage(this, MyStoresActivity.this.getResources().getString(R.string.netError));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any `RESULT_OK` reloads whatever the request code; the only request started here is the
		// add-store screen with code 1.
		if (resultCode == RESULT_OK) {
			new LoadStoresTask().execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			finish();
			break;
		}
		case R.id.btn_add_store: {
			// Only users whose stored `isPeer` flag equals 1 may open the add-store screen;
			// everyone else gets a toast.
			if (app.appPrefs.isPeer == 1) {
				Intent intent = new Intent(MyStoresActivity.this, AddStoreActivity2.class);
				startActivityForResult(intent, 1);
			} else {
				ToastUtil.showToast(this, "您还不是同行,不能添加店铺");
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * 从服务器获取店铺信息
	 * 
	 * 
	 */
	private final class LoadStoresTask extends AsyncTask<Object, Object, List<StoreParcelable>> {

		/**
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected final List<StoreParcelable> doInBackground(Object... params) {
			// The user id is read from the app preferences at run time, on the background thread.
			return ApiCaller.getMyStores(PccnApp.getInstance().appPrefs.userId);
		}

		/**
		 * @see android.os.AsyncTask#onPostExecute(Object)
		 */
		@Override
		protected final void onPostExecute(final List<StoreParcelable> result) {
			super.onPostExecute(result);
			loading = false;
			refreshLayout.setRefreshing(false);
			// The list is cleared before the result is checked, so a null or empty response
			// empties the list instead of keeping the old rows.
			stores.clear();
			if (result != null && result.size() > 0) {
				stores.addAll(result);
			}
			adapter.notifyDataSetChanged();
		}

		/**
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// Turns the spinner on; on create it was already set before execute, so this repeats
			// harmlessly there.
			loading = true;
			refreshLayout.setRefreshing(true);
		}

	}

	/**
	 * @see android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener#onRefresh()
	 */
	@Override
	public final void onRefresh() {
		// A swipe during a running load starts nothing new; the running task turns the spinner off
		// when it finishes.
		if (!loading) {
			new LoadStoresTask().execute();
		}
	}

}
