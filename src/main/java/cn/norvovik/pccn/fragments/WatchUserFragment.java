/*
 * Shows a paged list of the members followed by a given uid below a blank header, and loads more
 * as the user scrolls to the end. onViewCreated adds the header, binds FansAdapter to mData and
 * starts the first GetMyWatchTask. Each task fetches page `page` of `pageSize` entries, parses the
 * "follow_member" array into maps, appends them and refreshes the adapter. onScrollStateChanged
 * bumps page and loads again when the list stops at its end, unless a load is running or the last
 * page came back short. Scroll events are also forwarded to mScrollTabHolder with this tab's
 * position, and tapping a row opens PersonalPageActivity5 for that member's uid.
 */
package cn.norvovik.pccn.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.PersonalPageActivity5;
import cn.norvovik.pccn.adapter.FansAdapter;
import cn.norvovik.pccn.util.DensityUtil;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchUserFragment extends ScrollTabHolderFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private static final String TAG = "WatchUserFragment";
	private ListView lv;
	private int mPosition;
	/**
	 * Each row map holds uid, avatarPath, name, grade, sellerType and sellerTypeId; the adapter
	 * reads this same list, so it is only ever cleared and appended in place.
	 */
	private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
	private FansAdapter adapter;
	/**
	 * One-based page number sent with each request; raised by one before each further load.
	 */
	private int page = 1;
	private int pageSize = 20;
	private GetMyWatchTask watchTask;
	private boolean isLoading;
	/**
	 * False once a response has fewer than pageSize entries or no array, which stops further
	 * paging.
	 */
	private boolean hasMore = true;
	int mLastVisibleItem = 0;
	/**
	 * Must be set before the view is created, since the first load starts in onViewCreated and
	 * sends it.
	 */
	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * A blank view 385dp tall, converted to pixels, pushes the first row below the area above the
	 * list.
	 */
	private View createHeadView() {
		int height = DensityUtil.dip2px(getActivity(), 246.0f);
		View v = new View(getActivity());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(getActivity(), 385.0f));
		v.setLayoutParams(lp);
		return v;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_list, container,
				false);
		return fragmentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv = getListView();
		// The header is added before the adapter is set, as ListView on older Android versions
		// requires.
		lv.addHeaderView(createHeadView());

		adapter = new FansAdapter(getActivity(), mData);
		setListAdapter(adapter);
		lv.setOnScrollListener(this);
		lv.setOnItemClickListener(this);
		loadWatchData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "position=" + position);
		// List positions include header rows. A tap on the header gives -1, which is ignored.
		position = position - lv.getHeaderViewsCount();
		if (position < 0)
			return;
		Intent intent = new Intent(getActivity(), PersonalPageActivity5.class);
		Log.i(TAG, "position=" + position);
		// Guards against a tap while no rows are loaded.
		if (mData != null && mData.size() > 0) {
			intent.putExtra("uid", mData.get(position).get("uid"));
			startActivity(intent);
		}
	}

	private void loadWatchData() {
		watchTask = new GetMyWatchTask();
		watchTask.execute();
	}

	private class GetMyWatchTask extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected String doInBackground(String... params) {
			Log.e(TAG, "getWatchList uid = " + uid);
			String result = ApiCaller.getWatchList(page + "", pageSize + "",
					uid, "member");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isLoading = false;
			// A page-1 result replaces the rows, and the clear happens even when the request then
			// fails or returns no data.
			if (page == 1 && mData.size() > 0)
				mData.clear();
			try {
				if (result != null) {
					JSONObject obj = new JSONObject(result);
					if (obj != null && obj.optString("status").equals("200")) {
						JSONArray dataArr = obj.optJSONArray("follow_member");
						// A full page of 20 keeps paging on; 7 entries or a missing array mean no
						// more pages.
						hasMore = dataArr != null && dataArr.length() >= pageSize;
						if (dataArr != null && dataArr.length() > 0) {
							List<Map<String, String>> newData = new ArrayList<Map<String, String>>();
							for (int i = 0; i < dataArr.length(); i++) {
								Map<String, String> item = new HashMap<String, String>();
								JSONObject itemObj = dataArr.getJSONObject(i);
								String uid = itemObj.optString("uid");
								item.put("uid", uid);
								String avatarPath = itemObj.optString("face");
								item.put("avatarPath", avatarPath);
								String name = itemObj.optString("realname");
								item.put("name", name);
								String grade = itemObj.optString("grade");
								item.put("grade", grade);
								String sellerType = itemObj.optString("c_str");
								item.put("sellerType", sellerType);
								String sellerTypeId = itemObj
										.optString("c_type");
								item.put("sellerTypeId", sellerTypeId);
								newData.add(item);
							}
							mData.addAll(newData);
							adapter.notifyDataSetChanged();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// load the next page once the list stops at its end
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// mLastVisibleItem counts the header row too. With 20 rows and one header, reaching
			// the end gives 21, which is >= 20. No further page is requested once a page comes
			// back short.
			if (mLastVisibleItem >= mData.size() && !isLoading && hasMore) {
				page++;
				loadWatchData();
			}
			break;
		}
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index one past the last visible row, header included; e.g. first 15 and 6 visible give
		// 21.
		mLastVisibleItem = firstVisibleItem + visibleItemCount;
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount, mPosition);
	}

	@Override
	public void adjustScroll(int scrollHeight) {

	}

}
