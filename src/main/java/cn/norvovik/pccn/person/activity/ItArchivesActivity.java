/*
 * Shows a paged, pull-to-refresh list of IT product records and keeps it in step with the add and
 * edit screens. LoadArchivesTask fetches one page at a time into the shared archives list, which
 * the adapter renders directly. A pull reloads page 1, and coming to rest at the bottom of the
 * list requests the next page. Opening a row's detail first records that row through
 * onItemSelected, so onActivityResult can replace or drop it when the edit screen returns; request
 * code 1 means add and 2 means edit. When the adapter reports a default record, the activity
 * returns it as its result and closes one second later.
 */
package cn.norvovik.pccn.person.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.PccnBaseActivity;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.person.adapter.ItArchivesAdapter;
import cn.norvovik.pccn.person.modle.ItArchives;
import cn.norvovik.pccn.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItArchivesActivity extends PccnBaseActivity implements
		SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,AbsListView.OnScrollListener,ItArchivesAdapter.ItemSelectListener{

	private Button backButton;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private LinearLayout addLayout;

	private ItArchivesAdapter adapter;

	/**
	 * The adapter receives this same list instance, so every change made here is followed by
	 * notifyDataSetChanged.
	 */
	private List<ItArchives> archives = new ArrayList<ItArchives>();

	/**
	 * Set by onItemSelected when a row's detail area opens the edit screen, and read in
	 * onActivityResult for request code 2.
	 */
	private ItArchives selectedItem;
	private int selectedPosition;

	/**
	 * 1-based page number sent to the server; each LoadArchivesTask reads it once, when it is
	 * constructed.
	 */
	private int pageIndex = 1;
	private int pageSize  = 10;

	/**
	 * Guards loadArchives so that two loads never overlap.
	 */
	private boolean loading;

	/**
	 * Last counts reported by onScroll while the list was non-empty; onScrollStateChanged uses
	 * them to detect the bottom.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	private int totalItemCount;
	private LoadArchivesTask loadTask;

	///////////////生命周期方法/////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itarchives);

		backButton = (Button)findViewById(R.id.toolbar_back_btn);
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.itarchives_refresh_srl);
		refreshLayout.setColorSchemeResources(R.color.holo_red_light, R.color.holo_purple_light,
				R.color.holo_orange_light,R.color.holo_blue_light);
		listView = (ListView)findViewById(R.id.itarchives_content_lv);
		addLayout = (LinearLayout)findViewById(R.id.itarchives_add_ll);

		backButton.setText("发票管理");

		// The adapter shows this dialog while it sends a default change, so it is prepared before
		// the adapter is built.
		if(loadDialog == null)
		{
			createLoadDialog();
		}

		adapter = new ItArchivesAdapter(ItArchivesActivity.this,archives,loadDialog);
		// Fires when the current default's circle is tapped again, or after the server accepts a
		// new default; the record goes back to the caller under "selectItArchives" and the screen
		// finishes after 1000 ms.
		adapter.defaultListener = new ItArchivesAdapter.ArchiveDefaultListener() {

			@Override
			public void onDefaultChanged(ItArchives defaultItem) {
				if(defaultItem != null)
				{
					Intent intent = new Intent();
					intent.putExtra("selectItArchives", defaultItem);
					ItArchivesActivity.this.setResult(RESULT_OK, intent);

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							ItArchivesActivity.this.finish();
						}
					}, 1000);
				}
			}
		};
		listView.setAdapter(adapter);

		backButton.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		adapter.selectListener = this;
		listView.setOnScrollListener(this);

		// Initial load of page 1.
		loadArchives();
	}

	@Override
	protected void onDestroy() {
		if(loadTask != null)
		{
			loadTask.cancel(true);
		}
		super.onDestroy();
	}
	///////////////生命周期方法/////////////////////////////////

	private void loadArchives()
	{
		// A call made while a task is running is dropped, not queued, so a pull during a
		// scroll-triggered load fetches nothing extra.
		if(!loading)
		{
			loadTask = new LoadArchivesTask();
			loadTask.execute();
		}
	}

	/*
	 *************************************************************
	 *********************ONREFRESHMETHOD*************************
	 *************************************************************
	 */
	@Override
	public void onRefresh() {
		Log.i("ItArchivesActivity", "onRefresh..IS RUN.");
		// Page 1 makes onPostExecute clear the list before adding, so a refresh replaces the rows
		// instead of appending to them.
		pageIndex = 1;
		loadArchives();
	}

	/*
	 *************************************************************
	 ****************ITITEMSELECTLISTENEROVERRIDEMETHOD**********
	 *************************************************************
	 */

	@Override
	public void onItemSelected(ItArchives selectedItem, int position) {
		selectedPosition = position;
		this.selectedItem = selectedItem;
		Log.i("ItArchivesActivity", "onMyItemClick .......selectPosition = " + selectedPosition);
	}

	/*
	 *************************************************************
	 ****************ONACTIVITYRESULT*******************
	 *************************************************************
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Edit result: the old entry is removed and the returned record is inserted at the
		// remembered position, so the row keeps its place.
		if(requestCode == 2 && resultCode == RESULT_OK && data != null && data.getExtras().containsKey("newItem"))
		{
			ItArchives newArchive = data.getExtras().getParcelable("newItem");
			archives.remove(selectedItem);
			archives.add(selectedPosition, newArchive);
			adapter.notifyDataSetChanged();
		}
		if(requestCode == 1 && resultCode == RESULT_OK && data != null && data.getExtras().containsKey("newItem"))
		{
			ItArchives newItem = data.getExtras().getParcelable("newItem");
			// A newly added record is placed at the top.
			archives.add(0, newItem);
			adapter.notifyDataSetChanged();
		}
		// Result code 113 from the edit screen removes the edited record from the list, with no
		// server call made here.
		if(requestCode == 2 && resultCode == 113)
		{
			archives.remove(selectedItem);
			adapter.notifyDataSetChanged();
		}
	}
	/*
	 *************************************************************
	 ****************ONCLICKLISTENEROVERRIDEMETHOD****************
	 *************************************************************
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.toolbar_back_btn:					
			finish();
			break;

		case R.id.itarchives_add_ll:
			Intent intent = new Intent(ItArchivesActivity.this,EditItarchivesActivity.class);
			intent.putExtra("isAdd", true);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
	/*
	 *************************************************************
	 ****************ONSCROLLLISTENEROVERRIDEMETHOD***************
	 *************************************************************
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// onScroll can report zero items before any data arrives; skipping that case keeps the
		// last real counts.
		if (totalItemCount != 0) {
			this.firstVisibleItem = firstVisibleItem;
			this.visibleItemCount = visibleItemCount;
			this.totalItemCount = totalItemCount;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 判断滚动到底部
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				// Child indexes count only the rows on screen, so visibleItemCount - 1 is the last
				// visible row.
				View lastItemView = listView.getChildAt(visibleItemCount - 1);

				int lastItemViewBottom = lastItemView.getBottom();
				int listViewBottom = listView.getBottom();

				if (lastItemViewBottom <= listViewBottom) {
					// The next page is derived from the number of records held, e.g. 25 records
					// with pageSize 10 give lastPage 2, remainder 5, so pageIndex 3, then 4 after
					// the increment; 20 records give 2, then 3.
					int lastPage = archives.size() / pageSize;
					pageIndex = archives.size() % pageSize == 0 ? lastPage : lastPage + 1;

					pageIndex++;
					loadArchives();
				}

			}

			break;

		}
	}

	/*
	 *************************************************************
	 ****************加载IT产品列表ASYNCTASK********************************
	 *************************************************************
	 */
	private final class LoadArchivesTask extends AsyncTask<String, Object, String>
	{
		// The page is taken when the task is built, so later changes to pageIndex do not affect it.
		private final int page = pageIndex;

		@Override
		protected String doInBackground(String... arg0) {
			// loading is set in onPreExecute and cleared in onPostExecute; loadArchives checks it.
			return ApiCaller.getItArchivesList(page,pageSize);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(isFinishing())
			{
				cancel(true);
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared before parsing, so a later load can start even if this response is empty or
			// malformed.
			loading = false;
			refreshLayout.setRefreshing(false);
			if(result != null && !result.trim().equals(""))
			{
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status         = jsonObject.optString("status");
					JSONArray jsonArray   = jsonObject.optJSONArray("product_array");
					String error_msg      = jsonObject.optString("error_msg");

					if(status.trim().equals("200"))
					{
						List<ItArchives> temArchives = JsonParser.parseItArchives(jsonArray);
						// A page with no records changes nothing: a refresh that returns none
						// keeps the old rows.
						if(temArchives != null && temArchives.size() > 0)
						{
							// Page 1 replaces the contents; any other page is appended.
							if(page == 1)
							{
								archives.clear();
							}
							archives.addAll(temArchives);
							adapter.notifyDataSetChanged();
						}
					}else
					{
						// For a non-200 status the server's error_msg is shown.
						ToastUtil.makeText(ItArchivesActivity.this, error_msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The refresh indicator is shown for scroll-triggered loads too, not only for pulls.
			loading = true;
			refreshLayout.setRefreshing(true);
		}
	}



}
