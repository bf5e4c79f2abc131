/*
 * Shows the stores linked to the signed-in user as rows in a list header, with the users who
 * applied listed below them in one ListView. onCreate starts a city preload that fills the
 * app-wide groupList, then two loads that run side by side: LoadAuthStoresTask rebuilds the store
 * rows in myStoreLayout and RefreshStoresTask refills the stores list behind the adapter. A long
 * press on a store row opens a delete dialog that starts UnbindStoreTask. The more button starts
 * CreateStoreTask, which reloads the store rows on success, and pull-to-refresh reruns both loads.
 */
package cn.norvovik.pccn.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.ApplyUserAdapter;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.ApplyUser;
import cn.norvovik.pccn.modle.Province;
import cn.norvovik.pccn.modle.Store2;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.view.CircleImageView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示已授权的店铺列表
 */
public class AuthStoreListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Created in onCreate, or in LoadAuthStoresTask if still null, and reused for the header and
	 * every store row.
	 */
	private LayoutInflater inflater;

	/**
	 * Set in onPreExecute and cleared in onPostExecute, so a second unbind cannot start while
	 * one is still running.
	 */
	UnbindStoreTask unbindTask;
	/**
	 * The delete button reads this flag and starts no UnbindStoreTask while it is true.
	 */
	boolean unbinding;
	/**
	 * Built on the first long press and then kept: its buttons only hide it, so later long presses
	 * show the same dialog, and onDestroy dismisses it.
	 */
	AlertDialog deleteDialog;
	/**
	 * Overwritten by every long press on a store row; the delete button reads it when tapped, not
	 * when the dialog was built.
	 */
	String selectedSid;
	private CreateStoreTask createTask;
	/**
	 * True from CreateStoreTask.onPreExecute until its onPostExecute; onPreExecute runs inside
	 * execute() on the UI thread, so a quick second tap on the more button already sees it.
	 */
	private boolean creatingStore;

	private Button backButton;

	private LinearLayout myStoreLayout;
	private SwipeRefreshLayout refreshLayout;
	private TextView applyText;
	private ListView storeList;
	private Button moreButton;

	private ProgressBarCircularIndeterminate progressBar;

	/**
	 * Wraps the stores list itself, so each change to stores needs notifyDataSetChanged on the UI
	 * thread to show up.
	 */
	ApplyUserAdapter storeAdapter;
	String uid;
	
	private String productName;
	private String avatarPath;
	private CircleImageView avatarView;
	
	private RelativeLayout openStoreLayout;
	private AlertDialog callDialog;
	private Button yesButton;
	private Button noButton;
	
	/**
	 * Set only by onRefresh and cleared by the store load, which runs first; it only decides who
	 * stops the refresh indicator, as each load replaces its rows.
	 */
	private boolean refreshing;
	private boolean categoriesLoaded;
	
	// 是否正在加载省市列表
	private boolean loadingCategories;
	private boolean loadingStores;

	private LoadAuthStoresTask loadAuthStoresTask;
	private RefreshStoresTask refreshStoresTask;

	private List<Store2> storeItems = new ArrayList<Store2>();
	/**
	 * Shared with storeAdapter and changed in place (clear, addAll, remove), never reassigned, so
	 * the adapter keeps seeing the same list.
	 */
	List<ApplyUser> stores = new ArrayList<ApplyUser>();

	/** 热线电话号码 */
	private String hotlinePhone = "000-00000000";
	
	/**
	 * Each call builds a new task because an AsyncTask runs only once; the field keeps only the
	 * latest task, which is the one onDestroy cancels.
	 */
	private void loadAuthStores() {
		loadAuthStoresTask = new LoadAuthStoresTask();
		loadAuthStoresTask.execute();
	}

	private void loadStoreList() {
		refreshStoresTask = new RefreshStoresTask();
		refreshStoresTask.execute();
	}

	@Override
	public final void onRefresh() {
		// Set before the tasks start, so LoadAuthStoresTask.onPreExecute leaves the progress bar
		// hidden while the swipe indicator is showing.
		refreshing = true;
		refreshLayout.setRefreshing(true);
		loadAuthStores();
		loadStoreList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			finish();
			break;
		case R.id.auth_stores_more_btn:
			if (!creatingStore) {
				createTask = new CreateStoreTask();
				createTask.execute();
			}
			break;
		case R.id.bt_yes:
			Intent phoneIntent = new Intent();
			// ACTION_CALL places the call at once instead of opening the dialer, and Android
			// allows it only when the app holds the call-phone permission.
			phoneIntent.setAction(Intent.ACTION_CALL);
			phoneIntent.setData(Uri.parse("tel:" + hotlinePhone));
			startActivity(phoneIntent);
			Log.i("AuthStoreListActivity", "select call number = " + hotlinePhone);
			if(callDialog != null) {
				callDialog.dismiss();
			}
			break;
		case R.id.bt_no:
			if(callDialog != null) {
				callDialog.dismiss();
			}
			break;
		case R.id.open_store_rl:
			// A new dialog is made on every tap; its yes and no buttons send their clicks back
			// into this same onClick.
			callDialog = new AlertDialog.Builder(this).create();
			View view = LayoutInflater.from(this).inflate(
					R.layout.phone_dialog_view, null);
			yesButton = (Button)view.findViewById(R.id.bt_yes);
			noButton = (Button)view.findViewById(R.id.bt_no);
			yesButton.setOnClickListener(this);
			noButton.setOnClickListener(this);
			// setContentView comes after show(), as the dialog sets up its own layout when first
			// shown and would otherwise replace this view.
			callDialog.show();
			callDialog.setContentView(view);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_stores);
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.applyStatusBarTint();
		// The city list is only cached in PccnApp for other screens; nothing here waits for it.
		new PreloadCategoriesTask().execute();
		
		// Read once here and used by LoadAuthStoresTask and each UnbindStoreTask.
		uid = PccnApp.getInstance().appPrefs.userId;

		Bundle bundle = getIntent().getExtras();
		// Both extras are optional; without avatarPath no image is loaded into the avatar view.
		if (bundle != null && bundle.containsKey("product")) {
			productName = bundle.getString("product");
		}
		if (bundle != null && bundle.containsKey("avatarPath")) {
			avatarPath = bundle.getString("avatarPath");
		}

		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.auth_stores_refresh);
		storeList = (ListView) findViewById(R.id.auth_stores_lv);
		moreButton = (Button) findViewById(R.id.auth_stores_more_btn);
		progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.auth_stores_pb);
		progressBar.setVisibility(View.GONE);

		backButton.setTextSize(18f);
		backButton.setText("已关联授权店铺");

		if (inflater == null) {
			inflater = LayoutInflater.from(this);
		}
		View headerView = inflater.inflate(R.layout.auth_store_header, null);
		myStoreLayout = (LinearLayout) headerView
				.findViewById(R.id.auth_stores_mystore_ll);
		applyText = (TextView) headerView
				.findViewById(R.id.auth_stores_apply_text);
		avatarView = (CircleImageView) headerView.findViewById(R.id.ava);
		openStoreLayout = (RelativeLayout)headerView.findViewById(R.id.open_store_rl);
		ImageLoader loader = ImageLoader.getInstance(this);
		if (avatarPath != null) {
			loader.displayImage(avatarPath, avatarView);
		}
		// The header goes in before setAdapter, which older Android versions require for list
		// headers.
		storeList.addHeaderView(headerView);

		storeAdapter = new ApplyUserAdapter(this, stores);
		storeAdapter.listener = new ApplyUserAdapter.ActionListener() {
			@Override
			public final void onItemAction(int position) {
				// Removes by position in stores and redraws; no server call is made here.
				stores.remove(position);
				storeAdapter.notifyDataSetChanged();
			}
		};

		storeList.setAdapter(storeAdapter);
		openStoreLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		storeList.setOnItemClickListener(this);
		refreshLayout.setOnRefreshListener(this);

		// Both loads start at once and may finish in either order; each touches only its own part
		// of the screen.
		loadAuthStores();
		loadStoreList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) also keeps each task's onPostExecute from running, so no callback touches
		// the views after the screen is gone.
		if(unbindTask != null) {
			unbindTask.cancel(true);
			unbindTask = null;
		}
		if(refreshStoresTask != null) {
			refreshStoresTask.cancel(true);
			refreshStoresTask = null;
		}
		if(createTask != null) {
			createTask.cancel(true);
			createTask = null;
		}
		if(loadAuthStoresTask != null) {
			loadAuthStoresTask.cancel(true);
			loadAuthStoresTask = null;
		}
		if(deleteDialog != null) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private final class RefreshStoresTask extends AsyncTask<String, Object, String> {

		@Override
		protected final String doInBackground(String... params) {
			return ApiCaller.getApplyUsers();
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			loadingStores = false;
			refreshing = false;
			// Each answer holds every request, so the rows are replaced on every load.
			stores.clear();
			// The cleared list is shown at once, so a null or non-200 answer leaves an empty list
			// rather than the old rows.
			storeAdapter.notifyDataSetChanged();
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
			if (result != null) {
				try {
					JSONObject rootObject = new JSONObject(result);
					String status = rootObject.optString("status");
					// optString gives an empty string when status is missing, so that case counts
					// as failure and is ignored silently here.
					if (status.equals("200")) {
						String data = rootObject.optString("data");
						List<ApplyUser> items = JsonParser.parseUserInfos(data);
						// This is the only place applyText is shown; an empty answer leaves its
						// visibility as it was.
						if(items != null && items.size() > 0) {
							stores.addAll(items);
							storeAdapter.notifyDataSetChanged();
							applyText.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		
	}
	
	private final class LoadAuthStoresTask extends AsyncTask<String, Object, String> {

		@Override
		protected final String doInBackground(String... params) {
			loadingStores = true;

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// The server is asked for the stores linked to uid with action=get.
			pairs.add(new BasicNameValuePair("action", "get"));
			pairs.add(new BasicNameValuePair("uid", uid));
			return ApiCaller.getMyStoreId(pairs);
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			// On a pull-to-refresh this task is the one that stops the swipe indicator.
			if(refreshing) {
				refreshing = false;
				refreshLayout.setRefreshing(false);
			}
			// Each answer holds every linked store; without this, a refresh or the reload after
			// creating a store would add every store row a second time.
			myStoreLayout.removeAllViews();
			progressBar.setVisibility(View.GONE);
			if (result != null) {
				try {
					Log.i("AuthStoreListActivity", "授权商店result=" + result);
					JSONObject rootObject = new JSONObject(result);
					String status = rootObject.optString("status");
					if (status.equals("200")) {
						// optJSONArray returns null when data is missing or not an array, and then
						// no rows are built.
						JSONArray dataArray = rootObject.optJSONArray("data");
						if(dataArray != null && dataArray.length() > 0) {
							for (int i = 0; i < dataArray.length(); i++) {
								// getJSONObject throws when an element is not an object; the catch
								// below ends the loop and keeps the rows already added.
								JSONObject object = dataArray.getJSONObject(i);
								if(object != null) {
									object.optString("uid");
									final String sid = object.optString("sid");
									final String companyName = object.optString("company_name");
									
									// Captured as final by both listeners below, so each row opens
									// and selects its own sid.
									final Store2 store = new Store2();
									store.sid = sid;
									store.name = companyName;
									
									if(inflater == null) {
										inflater = LayoutInflater.from(AuthStoreListActivity.this);
									}
									View storeItem = inflater.inflate(R.layout.auth_store_item, null);
									TextView nameText = (TextView)storeItem.findViewById(R.id.auth_store_item_name_tv);
									nameText.setText(store.name);
									storeItem.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Log.i("AuthStoreListActivity", "sid = " + store.sid + " name = " + store.name);
											Intent intent = new Intent(AuthStoreListActivity.this, StoreInfoActivity.class);
											intent.putExtra("sid", store.sid);
											startActivity(intent);
										}
									});
									
									storeItem.setOnLongClickListener(new View.OnLongClickListener() {
										
										@Override
										public boolean onLongClick(View v) {
											Log.i("AuthStoreListActivity", "sid = " + store.sid + " name = " + store.name);
											// The dialog and its button listeners are built only
											// on the first long press, so the sid must come
											// through this field rather than from the closure.
											selectedSid = store.sid;
											if(deleteDialog == null) {
												deleteDialog = new AlertDialog.Builder(AuthStoreListActivity.this).create();
												View deleteView = LayoutInflater.from(AuthStoreListActivity.this).inflate(R.layout.dialog_delete_store, null);
												deleteDialog.show();
												
												deleteDialog.setContentView(deleteView);
												Button cancelBtn = (Button)deleteView.findViewById(R.id.dialog_cancel_btn);
												Button deleteBtn = (Button)deleteView.findViewById(R.id.dialog_delete_btn);
												cancelBtn.setOnClickListener(new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														// hide() rather than dismiss() keeps the dialog and
														// its listeners for the next long press.
														deleteDialog.hide();
													}
												});
												deleteBtn.setOnClickListener(new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														// 执行删除授权商店
														if(!unbinding) {
															unbindTask = new UnbindStoreTask(uid, selectedSid);
															unbindTask.execute();
														}
														// The dialog hides whether or not an unbind started,
														// so a tap during a running unbind does nothing
														// visible.
														deleteDialog.hide();
													}
												});
											}
											deleteDialog.show();
											return true;
										}
									});
									// The sid tag lets UnbindStoreTask find this row again with
									// findViewWithTag.
									storeItem.setTag(store.sid);
									myStoreLayout.addView(storeItem);
								}
							}
						}
					} else {
						String errorMsg = rootObject.optString("error_msg");
						// A missing error_msg gives an empty toast.
						ToastUtil.show(AuthStoreListActivity.this, errorMsg);
					}

					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// The progress bar appears only for loads not started by pull-to-refresh.
			if(!refreshing) {
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private final class UnbindStoreTask extends AsyncTask<String, Object, String> {
		private String uid;
		private String sid;
		
		/**
		 * The sid is fixed at construction, so a long press on another row while this runs does
		 * not change which store is unbound or which row is removed.
		 */
		UnbindStoreTask(String uid, String sid) {
			this.uid = uid;
			this.sid = sid;
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			unbinding = true;
		}

		@Override
		protected final String doInBackground(String... params) {
			return ApiCaller.refuseAssociate(uid, sid);
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			unbinding = false;
			if (result != null) {
				try {
					JSONObject rootObject = new JSONObject(result);
					String status = rootObject.optString("status");
					if (status.equals("200")) {
						ToastUtil.show(AuthStoreListActivity.this, "已解除关联");
						// findViewWithTag compares tags with equals, so the row tagged with this
						// sid in LoadAuthStoresTask is found and removed.
						View removeView = myStoreLayout.findViewWithTag(sid);
						myStoreLayout.removeView(removeView);
						// applyText is hidden once no store rows remain, even though
						// RefreshStoresTask shows it based on the applicant list.
						if(myStoreLayout.getChildCount() == 0) {
							applyText.setVisibility(View.GONE);
						}
					} else {
						ToastUtil.show(AuthStoreListActivity.this, "解除关联失败");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else {
				// A null result means the request itself failed, as opposed to a non-200 status.
				ToastUtil.show(AuthStoreListActivity.this, "请求失败，请重试");
			}
		}
		
	}

	private final class PreloadCategoriesTask extends AsyncTask<String, Void, List<Province>> {
		private long startTime;

		@Override
		protected final List<Province> doInBackground(String... params) {
			startTime = System.currentTimeMillis();
			loadingCategories = true;
			List<Province> provinces = ApiCaller.getCities();
			return provinces;
		}

		@Override
		protected final void onPostExecute(List<Province> result) {
			super.onPostExecute(result);
			loadingCategories = false;
			long endTime = System.currentTimeMillis();
			// A null or empty result leaves groupList as it was and categoriesLoaded false.
			if (result != null && result.size() > 0) {
				// 缓存省市筛选项
				PccnApp.getInstance().groupList = result;
				categoriesLoaded = true;
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}
	}

	private final class CreateStoreTask extends AsyncTask<String, Object, String> {

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			creatingStore = true;
		}

		@Override
		protected final String doInBackground(String... params) {
			return ApiCaller.createStoreAuto();
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			creatingStore = false;
			if (result != null) {
				try {
					JSONObject rootObject = new JSONObject(result);
					// getString throws when status is missing, which the catch swallows; trim lets
					// a value such as " 200 " count as success.
					String status = rootObject.getString("status").trim();
					if (status.equals("200")) {
						// The more button is hidden after success, and loadAuthStores rebuilds the
						// rows so the new store appears.
						moreButton.setVisibility(View.GONE);
						loadAuthStores();
					} else {
						ToastUtil.show(AuthStoreListActivity.this, "创建店铺失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.show(AuthStoreListActivity.this, "网络请求失败");
			}
		}

	}

}
