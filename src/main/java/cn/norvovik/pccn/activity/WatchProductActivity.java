/*
 * Shows the user's watched product categories in a pull-to-refresh list and lets them add or
 * remove entries. LoadWatchListTask fetches the watch list, parses it into the shared watchList
 * that the adapter renders, and also stores that list on the application object. The toolbar's
 * other button works as a two-step toggle: the first press shows a WatchProductFragment picker,
 * and the second press hides it and posts the picked category through AddWatchTask, which reloads
 * the list on success. Deletes go through a reusable confirm dialog and DeleteWatchTask. The
 * refreshPending and deleting flags coordinate these tasks with the list.
 */
package cn.norvovik.pccn.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.WatchListAdapter;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.fragment.WatchProductFragment;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.util.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注的产品界面
 */
public class WatchProductActivity extends PccnBaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
		WatchListAdapter.OnDeleteListener {
	private Button backButton;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	/**
	 * The same instance is handed to the adapter and stored on PccnApp, so it must be changed in
	 * place (clear, addAll, remove) rather than replaced, or the adapter would keep showing the
	 * old list.
	 */
	private List<Category> watchList = new ArrayList<Category>();
	private Button otherButton;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	WatchProductFragment categoryFragment;
	private LoadWatchListTask loadTask;
	private WatchListAdapter adapter;
	/**
	 * Set before a reload so the next LoadWatchListTask result replaces the list instead of
	 * appending to it; the first load from onCreate leaves it false while the list is still empty.
	 */
	boolean refreshPending;
	Drawable addIcon;
	private AddWatchTask addTask;
	private Category selectedCategory;
	/**
	 * Set on each onDelete and read by the dialog's delete listener, which is created only once,
	 * so the reused dialog always deletes the row tapped most recently.
	 */
	String currentProductId;
	/**
	 * True from DeleteWatchTask.onPreExecute until its onPostExecute; onDelete ignores taps while
	 * it is set.
	 */
	private boolean deleting;
	DeleteWatchTask deleteTask;
	AlertDialog deleteDialog;
	private TextView dialogNameView;
	int currentPosition;

	private void loadWatchList() {
		loadTask = new LoadWatchListTask();
		loadTask.execute();
	}

	@Override
	public final void onRefresh() {
		refreshPending = true;
		loadWatchList();
	}

	@Override
	public final void onDelete(int positon) {
		if (!deleting) {
			currentProductId = watchList.get(positon).cid;
			currentPosition = positon;
			// The dialog and its listeners are built on the first delete only; later deletes reuse
			// it and only refresh the fields and the shown name.
			if (deleteDialog == null) {
				deleteDialog = new AlertDialog.Builder(this).create();
				View view = LayoutInflater.from(this).inflate(
						R.layout.dialog_delete_watch, null);
				// show() runs before setContentView so the dialog's window exists when its content
				// is replaced with the custom layout.
				deleteDialog.show();
				deleteDialog.setContentView(view);
				dialogNameView = (TextView) view
						.findViewById(R.id.dialog_exit_product_name_tv);
				Button cancelButton = (Button) view
						.findViewById(R.id.dialog_cancel_btn);
				Button deleteButton = (Button) view
						.findViewById(R.id.dialog_delete_btn);
				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public final void onClick(View v) {
						// hide() keeps the dialog for reuse; it is dismissed only in onDestroy.
						deleteDialog.hide();

					}
				});
				deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public final void onClick(View v) {
						deleteTask = new DeleteWatchTask(currentProductId,
								currentPosition);
						deleteTask.execute();
						deleteDialog.hide();
					}
				});
			}
			deleteDialog.show();
			dialogNameView.setText(watchList.get(positon).name);

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			// Back first closes an open picker and restores the add icon and empty label, matching
			// onKeyDown; otherwise it finishes the activity.
			if (categoryFragment != null && categoryFragment.isVisible()) {
				transaction = fragmentManager.beginTransaction();
				transaction.hide(categoryFragment);
				transaction.commit();
				if (addIcon != null)
					otherButton.setCompoundDrawables(addIcon, null, null, null);
				otherButton.setText("");

			} else
				finish();
			break;
		case R.id.toolbar_other_btn:
			// With no login yet, this only starts a category preload and returns, so the user must
			// tap again once the preload is done.
			if (LocalDao.getLogin() == null) {
				ToastUtil.show(this, "正在加载关注产品数据");
				new PreloadDataTask().execute();
				return;
			}
			// The button's label holds the picker state: any text other than "确定" opens the
			// picker, and "确定" confirms the choice.
			if (!otherButton.getText().toString().equals("确定")) {
				// The fragment is looked up by tag first so a second copy is never added to the
				// container.
				categoryFragment = (WatchProductFragment) fragmentManager
						.findFragmentByTag("watchproduct");
				transaction = fragmentManager.beginTransaction();
				if (categoryFragment == null) {
					categoryFragment = new WatchProductFragment();
					transaction.add(R.id.watch_product_container_rl,
							categoryFragment, "watchproduct");
				} else
					transaction.show(categoryFragment);
				transaction.commit();
				otherButton.setText("确定");
				otherButton.setCompoundDrawables(null, null, null, null);
				return;
			}
			// 点击完成
			otherButton.setText("");
			if (addIcon != null)
				otherButton.setCompoundDrawables(addIcon, null, null, null);
			transaction = fragmentManager.beginTransaction();
			transaction.hide(categoryFragment);
			transaction.commit();
			WatchProductFragment fragment = categoryFragment;
			// The sub-wheel index selects from currentItems; if currentItems is empty, nothing is
			// selected and no add request is sent.
			int position = fragment.subWheel.getCurrentItem();
			selectedCategory = fragment.currentItems.isEmpty() ? null : fragment.currentItems.get(position);
			if (selectedCategory != null) {
				Log.i("WatchProductActivity", "selectCategory = "
						+ selectedCategory.name);
				addTask = new AddWatchTask();
				addTask.execute();
			}
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_product);
		new StatusBarHelper(this).applyStatusBarTint();
		fragmentManager = getSupportFragmentManager();
		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		otherButton = (Button) findViewById(R.id.toolbar_other_btn);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.watch_product_refreshlayout);
		listView = (ListView) findViewById(R.id.watch_product_lv);
		backButton.setText("已收藏的行业");
		otherButton.setVisibility(View.VISIBLE);
		// setCompoundDrawables uses the drawable's bounds, so they are set to its intrinsic size
		// here; without them the icon would draw at zero size.
		addIcon = getResources().getDrawable(R.drawable.add1);
		addIcon.setBounds(0, 0, addIcon.getIntrinsicWidth(),
				addIcon.getIntrinsicHeight());
		otherButton.setCompoundDrawables(addIcon, null, null, null);
		adapter = new WatchListAdapter(this, watchList);
		adapter.listener = this;
		listView.setAdapter(adapter);
		backButton.setOnClickListener(this);
		otherButton.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		loadWatchList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) makes AsyncTask skip onPostExecute, so no task touches views or the dialog
		// after the activity is destroyed.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (addTask != null) {
			addTask.cancel(true);
			addTask = null;
		}
		if (deleteTask != null) {
			deleteTask.cancel(true);
			deleteTask = null;
		}
		if (deleteDialog != null) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the store list for the tapped category, passing its catId and name as extras.
		Intent intent = new Intent(this, StoreListActivity2.class);
		intent.putExtra("selectCategoryId", watchList.get(position).catId);
		intent.putExtra("selectCategoryName", watchList.get(position).name);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (categoryFragment != null && categoryFragment.isVisible()) {
				transaction = fragmentManager.beginTransaction();
				transaction.hide(categoryFragment);
				transaction.commit();
				if (addIcon != null)
					otherButton.setCompoundDrawables(addIcon, null, null, null);
				otherButton.setText("");
				return true;
			} else
				return super.onKeyDown(keyCode, event);

		}
		return super.onKeyDown(keyCode, event);
	}

	private final class LoadWatchListTask extends
			AsyncTask<String, Object, String> {

		@Override
		protected final String doInBackground(String... params) {
			return ApiCaller.getWatchProducts();
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			if (refreshLayout != null)
				refreshLayout.setRefreshing(false);
			// The flag is read and reset before parsing, so a failed or unparseable response still
			// clears it.
			boolean clearPending = refreshPending;
			refreshPending = false;
			if (result == null) {
				ToastUtil.show(WatchProductActivity.this, "获取数据失败");
			} else {
				try {
					JSONObject json = new JSONObject(result);
					String status = json.optString("status");
					if (status.equals("200")) {
						// The list is cleared only on a refresh with status "200". For example, a
						// pull-to-refresh over 3 rows that returns 4 categories leaves exactly
						// those 4.
						if (clearPending)
							watchList.clear();
						List<Category> temp = JsonParser
								.parseCategoryTree(json
										.optString("my_attention"));
						if (temp != null && temp.size() > 0) {
							for (int i = 0; i < temp.size(); i++) {
								Log.i("WatchProductActivity", "catid = "
										+ temp.get(i).catId + " catname = "
										+ temp.get(i).name);
							}
							watchList.addAll(temp);
							PccnApp.getInstance().chatList=watchList;
						}
						// Notified even when nothing parsed, so a list cleared by a refresh shows
						// as empty.
						adapter.notifyDataSetChanged();
					} else {
						String msg = json.optString("error_msg");
						ToastUtil.show(WatchProductActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			if (refreshLayout != null)
				refreshLayout.setRefreshing(true);
		}

	}

	private final class AddWatchTask extends AsyncTask<String, Object, String> {

		@Override
		protected final String doInBackground(String... params) {
			// The request sends op=save, is_push=0, and batch_product, a JSON array holding one
			// object with the selected category's catid.
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("op", "save"));
			paramsList.add(new BasicNameValuePair("is_push", "0"));
			// 格式 [{"catid":catid}]
			JSONArray jsonArray = new JSONArray();
			JSONObject json = new JSONObject();
			try {
				json.put("catid", selectedCategory.catId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(json);
			Log.i("WatchProductActivity", jsonArray.toString());
			paramsList.add(new BasicNameValuePair("batch_product", jsonArray
					.toString()));

			return ApiCaller.submitAction("http://www.shop.example/app.php?act=custom_made",
					paramsList);
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadDialog != null)
				loadDialog.hide();
			// The submit result is treated as success only when it is the text "true".
			if (result.equals("true")) {
				PccnApp.getInstance().watchChanged = true;
				PccnApp.getInstance().chatList = watchList;
				// After a successful add, the whole list is reloaded with clearing instead of
				// inserting the new row locally.
				refreshPending = true;
				loadWatchList();
				ToastUtil.show(WatchProductActivity.this, "添加成功");
			} else {
				ToastUtil.show(WatchProductActivity.this, "添加失败");
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// loadDialog comes from the base activity and is created on first use.
			if (loadDialog == null) {
				createLoadDialog();
			}
			loadDialog.show();
		}

	}

	private final class DeleteWatchTask extends
			AsyncTask<String, Object, String> {
		private String productId;
		private int position;

		/**
		 * The product id and row position are captured when the task is built, so later dialog
		 * taps cannot change which row this task removes.
		 */
		DeleteWatchTask(String productId, int position) {
			this.productId = productId;
			this.position = position;
		}

		@Override
		protected final String doInBackground(String... params) {
			return ApiCaller.deletePushSetting(productId);
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			deleting = false;
			if (result.equals("true")) {
				PccnApp.getInstance().watchChanged = true;
				ToastUtil.show(WatchProductActivity.this, "删除成功");
				// Removes the row by its stored position after the server confirms the delete.
				watchList.remove(position);
				adapter.notifyDataSetChanged();
			} else {
				// On failure, the raw result text is shown to the user.
				ToastUtil.show(WatchProductActivity.this, result);
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			deleting = true;
		}

	}

	/**
	 * Its result is ignored; this only warms the category data before the picker is opened.
	 */
	private final class PreloadDataTask extends AsyncTask<Void, String, Boolean> {
		@Override
		protected final Boolean doInBackground(Void... params) {
			return ApiCaller.refreshAllCategories();
		}
	}

}
