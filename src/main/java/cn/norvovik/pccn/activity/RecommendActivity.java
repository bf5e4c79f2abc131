/*
 * Shows a list of recommended members that loads on start and on swipe-down, and opens a member's
 * personal page when a row is tapped. RecommendLoadTask fetches a JSON string through ApiCaller,
 * and only when its status is "200" and its data array is non-empty are the entries converted into
 * maps that replace the list shown by RecommendAdapter.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.RecommendAdapter;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.StatusBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	private Button backButton;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private RecommendAdapter adapter;

	/**
	 * Blocks a swipe from starting a second load while one is running; the task sets it in
	 * doInBackground and clears it in onPostExecute.
	 */
	private boolean loading;

	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	
	private RecommendLoadTask loadTask;

	/**
	 * A fresh task is created each time because an AsyncTask instance can be executed only once.
	 */
	private void loadRecommendations() {
		loadTask = new RecommendLoadTask();
		loadTask.execute();
	}

	@Override
	public void onRefresh() {
		if (!loading) {
			refreshLayout.setRefreshing(true);
			loadRecommendations();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.toolbar_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);
		new StatusBarHelper(this).applyStatusBarTint();

		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.recommend_refreshlayout);
		listView = (ListView) findViewById(R.id.recommend_lv);
		backButton.setText("Top 50");
		adapter = new RecommendAdapter(this, dataList);
		listView.setAdapter(adapter);
		backButton.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		loadRecommendations();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's map supplies the uid the personal page needs.
		Intent intent = new Intent(this, PersonalPageActivity5.class);
		intent.putExtra("uid", dataList.get(position).get("uid"));
		startActivity(intent);
	}
	
	private final class RecommendLoadTask extends AsyncTask<String,Object, String>{

		@Override
		protected String doInBackground(String... params) {
			loading = true;
			return ApiCaller.getRecommendData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading = false;
			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
			// A null result, a status other than "200" or an empty data array only stops the
			// spinner and leaves the current list as it was.
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");
					if (status.equals("200")) {
						JSONArray jsonArray = jsonObject.optJSONArray("data");
						if (jsonArray != null && jsonArray.length() > 0) {
							List<Map<String, String>> list = new ArrayList<Map<String, String>>();
							for(int i = 0; i < jsonArray.length(); i++) {
								// Maps the JSON fields to the adapter's keys: face becomes
								// avatarPath, username becomes name, fans becomes fansNum and
								// pinpai becomes brandName.
								Map<String, String> map = new HashMap<String, String>();
								JSONObject object = jsonArray.getJSONObject(i);
								String uid = object.optString("uid");
								String face = object.optString("face");
								String name = object.optString("username");
								String fans = object.optString("fans");
								String brandName = object.optString("pinpai");
								map.put("uid", uid);
								map.put("avatarPath", face);
								map.put("name", name);
								map.put("fansNum", fans);
								map.put("brandName", brandName);
								list.add(map);
							}
							// The list is replaced only after every entry has parsed, so a
							// JSONException partway through leaves the previous list in place.
							dataList.clear();
							dataList.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

}
