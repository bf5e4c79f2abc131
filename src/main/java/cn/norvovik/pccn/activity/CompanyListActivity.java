/*
 * Shows a paged list of companies fetched from the server and filtered by values passed in the
 * launching intent. Each load runs in an AsyncTask whose result is parsed into string maps and
 * appended to the list that backs the adapter. Pull-to-refresh resets to page 1, which clears the
 * list when the result arrives. Stopping a scroll at the bottom requests the next page, unless a
 * load is still running. Tapping a row records a page view on a background thread and opens the
 * detail screen for that company's sid.
 */
package cn.norvovik.pccn.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.content.Intent;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CompanyAdapter;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.StatusBarHelper;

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

public class CompanyListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
{
	private String logTag = CompanyListActivity.class.getSimpleName();
	private Button backButton;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private ProgressBarCircularIndeterminate progressBar;
	/**
	 * Filters read from intent extras in onCreate. catId, subCatIds and typeId are sent only when
	 * not null, but both coordinates are always sent, becoming the text "null" when absent.
	 */
	private String catId, subCatIds, typeId, amapLat, amapLng;
	CompanyAdapter adapter;
	/**
	 * One-based number of the page to request next. Both this and pageCount go into the request,
	 * and the scroll listener rebuilds this from the list size.
	 */
	int page = 1;
	int pageCount = 10;
	/**
	 * True from loadCompanies until onPostExecute runs, so the scroll listener does not start
	 * overlapping loads.
	 */
	boolean loading;
	/**
	 * This same list instance is given to CompanyAdapter, so every change here is followed by
	 * notifyDataSetChanged.
	 */
	List<Map<String, String>> companies = new ArrayList<Map<String, String>>();
	private CompanyListTask listTask;
	private TextView footerView;

	/**
	 * Turns each entry of the "data" array into a map with the app's own key names plus
	 * type=company. Returns a list only when status is "200" and data is a non-empty array.
	 */
	private static List<Map<String, String>> parseCompanies(String json)
	{
		try
		{
			JSONObject jsonObj = new JSONObject(json);

			String status = jsonObj.optString("status");

			if (status.equals("200"))
			{
				JSONArray jArray = jsonObj.optJSONArray("data");

				if (jArray != null)
				{
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();

					if (jArray != null && jArray.length() > 0)
					{
						for (int i = 0; i < jArray.length(); i++)
						{
							Map<String, String> company = new HashMap<String, String>();
							JSONObject companyObj = jArray.getJSONObject(i);
							company.put("sellerTypeId", companyObj.optString("c_type"));
							company.put("distance", companyObj.optString("juli"));
							company.put("latitude", companyObj.optString("map_lat"));
							company.put("longitude", companyObj.optString("map_lng"));
							company.put("name", companyObj.optString("name"));
							company.put("liulan", companyObj.optString("pageviews"));
							company.put("product", companyObj.optString("pinpai"));
							company.put("commentNum", companyObj.optString("reviews"));
							company.put("sid", companyObj.optString("sid"));
							company.put("thumb", companyObj.optString("thumb"));
							company.put("verified", companyObj.optString("c_is_verified"));
							company.put("type", "company");
							list.add(company);
						}

						return list;
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Reached for a non-200 status, a missing or empty data array, or malformed JSON. The
		// caller treats null the same as an empty page.
		return null;
	}

	/**
	 * Cancelling the older task with false lets its background work finish, but AsyncTask skips
	 * onPostExecute for a cancelled task. As a result, only the newest request updates the list.
	 */
	final void loadCompanies()
	{
		if (listTask != null)
		{
			listTask.cancel(false);
		}
		loading = true;
		listTask = new CompanyListTask();
		listTask.execute();
	}

	@Override
	public final void onRefresh()
	{
		refreshLayout.setRefreshing(true);
		// Page 1 makes onPostExecute clear the old rows before adding the fresh ones.
		page = 1;
		loadCompanies();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.toolbar_back_btn:
				finish();
				break;
		}
	}

	private final class CompanyListTask extends AsyncTask<String, Object, String>
	{
		@Override
		protected final String doInBackground(String... args)
		{
			// The city id and the page number are read when the task runs, not when it is created.
			String aid = PccnApp.getInstance().appPrefs.cityId;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page", page + ""));
			params.add(new BasicNameValuePair("page_count", pageCount + ""));
			params.add(new BasicNameValuePair("aid", aid));

			if (catId != null)
			{
				params.add(new BasicNameValuePair("catid", catId));
			}
			Log.e(logTag, "catid = " + catId);

			if (subCatIds != null)
			{
				params.add(new BasicNameValuePair("sub_catids", subCatIds));
			}
			Log.e(logTag, "brandId = " + subCatIds);

			if (typeId != null)
			{
				params.add(new BasicNameValuePair("typeid", typeId));
			}
			Log.e(logTag, "sellerTypeId = " + typeId);

			// 地图位置，以高德地图为准
			params.add(new BasicNameValuePair("amap_lat", amapLat + ""));
			Log.e(logTag, "amap_lat = " + amapLat);
			params.add(new BasicNameValuePair("amap_lng", amapLng + ""));
			Log.e(logTag, "amap_lng = " + amapLng);

			// Returns the raw response text. Null is handled as a failed request in onPostExecute.
			return ApiCaller.getCompanyData(params);
		}

		@Override
		protected final void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Cleared before the result is checked, so a failed or empty load still lets a later
			// scroll try again.
			loading = false;

			if (progressBar != null)
			{
				progressBar.setVisibility(View.GONE);
			}

			if (result != null)
			{
				// A first-page result replaces everything shown so far and stops the refresh
				// spinner.
				if (page == 1)
				{
					refreshLayout.setRefreshing(false);
					companies.clear();
					adapter.notifyDataSetChanged();
				}

				List<Map<String, String>> pageCompanies = parseCompanies(result);
				if (pageCompanies != null && pageCompanies.size() > 0)
				{
					companies.addAll(pageCompanies);
					footerView.setText("加载更多数据");
					adapter.notifyDataSetChanged();
				}
				else
				{
					// The list is left unchanged and the footer says there is no more data.
					footerView.setText("没有更多数据");
				}
			}
			else
			{
				refreshLayout.setRefreshing(false);
				footerView.setText("请求数据失败");
			}
		}

		@Override
		protected final void onPreExecute()
		{
			super.onPreExecute();
			// The circular bar appears only for later pages. A first-page load relies on the swipe
			// spinner, if one is showing.
			if (page == 1)
			{
				progressBar.setVisibility(View.GONE);
			}
			else
			{
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.company_list);

		StatusBarHelper helper = new StatusBarHelper(this);
		helper.applyStatusBarTint();

		Bundle bd = getIntent().getExtras();
		// Each extra is copied only if present; otherwise its field stays null.
		if (bd != null && bd.containsKey("catid"))
		{
			catId = bd.getString("catid");
		}
		if (bd != null && bd.containsKey("sub_catids"))
		{
			subCatIds = bd.getString("sub_catids");
		}
		if (bd != null && bd.containsKey("typeid"))
		{
			typeId = bd.getString("typeid");
		}
		if (bd != null && bd.containsKey("amap_lat"))
		{
			amapLat = bd.getString("amap_lat");
		}
		if (bd != null && bd.containsKey("amap_lng"))
		{
			amapLng = bd.getString("amap_lng");
		}

		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.company_list_refreshlayout);
		listView = (ListView) findViewById(R.id.company_list_iv);
		progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.company_list_pb);
		progressBar.setVisibility(View.GONE);
		// The footer is added before setAdapter, which older ListView versions require. Its text
		// reports the load state.
		TextView footerView = new TextView(this);
		footerView.setGravity(Gravity.CENTER);
		// Ten density-independent pixels of padding are converted to pixels for this screen.
		int padding = DensityUtil2.dpToPx(this, 10.0F);
		footerView.setPadding(padding, padding, padding, padding);
		footerView.setOnClickListener(null);
		this.footerView = footerView;
		listView.addFooterView(this.footerView);
		adapter = new CompanyAdapter(this, companies);
		listView.setAdapter(adapter);

		backButton.setText("公司");
		backButton.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			private int lastVisibleItem = 0;

			@Override
			public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Position just past the last visible row. Because the footer takes one position,
				// this reaches companies.size() once the last company row is on screen.
				lastVisibleItem = firstVisibleItem + visibleItemCount;
			}

			@Override
			public final void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						if (lastVisibleItem >= companies.size())
						{
							if (!loading)
							{
								// pages already loaded, rounded up, then the next one
								page = companies.size() / pageCount;
								// Example with pageCount 10: 25 rows gives 25/10=2, the remainder
								// 5 bumps it to 3, and the final increment requests page 4. With
								// 20 rows the result is page 3.
								if (companies.size() % pageCount != 0)
								{
									page++;
								}
								page++;
								loadCompanies();
							}
						}
						break;
				}
			}
		}
		);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public final void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
			{
				// The sid is read here so the worker thread does not touch the adapter.
				final String sid = (String) ((Map) adapter.getItem(position)).get("sid");
				// The page-view call runs off the UI thread, and its result is ignored.
				new Thread(new Runnable()
				{
					@Override
					public final void run()
					{
						String userId = PccnApp.getInstance().appPrefs.userId;
						ApiCaller.addPageView(userId, sid);
					}
				}).start();

				Intent i = new Intent();
				i.setClass(CompanyListActivity.this, StoreDetailActivity5.class);
				// StoreDetailActivity5 receives the company's sid and name as extras.
				i.putExtra("sid", (String) ((Map) adapter.getItem(position)).get("sid"));
				i.putExtra("companyName", (String) ((Map) adapter.getItem(position)).get("name"));
				startActivity(i);
			}
		}
		);

		// First load with page still 1 and an empty list. The progress bar stays hidden for it.
		loadCompanies();
	}
}
