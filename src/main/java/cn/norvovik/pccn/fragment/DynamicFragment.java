/*
 * Shows requirements a page at a time in a list below a blank header of headerHeight pixels, with
 * a footer text reporting the last load. RequirementLoadTask fetches page number page of size
 * pageSize with keyword as the sort value; page 1 replaces the items and later pages append. When
 * scrolling stops near the end, another page is requested, and each scroll event passes
 * scrollOffset to scrollListener. Tapping an item opens RequirementDetailActivity2 with that
 * requirement and its sponsor id.
 */
package cn.norvovik.pccn.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.RequirementDetailActivity2;
import cn.norvovik.pccn.adapter.DynamicAdapter2;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public final class DynamicFragment extends ScrollStateFragment implements AbsListView.OnScrollListener {
	private DynamicAdapter2 adapter;
	private List<Requirement> items = new ArrayList<Requirement>();
	/**
	 * 1-based page number; it is raised before a load-more and lowered again when that page comes
	 * back empty or fails.
	 */
	private int page = 1;
	private int pageSize = 10;
	private ListView listView;
	// 最后一个可见项之后的位置
	int lastVisibleItem = 0;
	private TextView footerText;
	private boolean loading;
	private RequirementLoadTask loadTask;
	public int headerHeight;
	public int scrollOffset;
	public String keyword;

	/**
	 * loading is set before execute, so another idle scroll while this page loads does not start a
	 * second task.
	 */
	private  void loadRequirements() {
		loading = true;
		loadTask = new RequirementLoadTask();
		loadTask.execute();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(DynamicFragment.class.getSimpleName(), "onActivityCreated ................");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(DynamicFragment.class.getSimpleName(), "onCreate ................");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(DynamicFragment.class.getSimpleName(), "onCreateView ................");
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		if (scrollListener != null) {
			// 调整listFragment的滚动高度
			scrollListener.onScrollStateChanged2(view, scrollOffset);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// lastVisibleItem counts list rows including the header. With 10 items the rows are header
		// 0, items 1 to 10 and footer 11, so lastVisibleItem reaches 10 as soon as row 9 is on
		// screen and the next page is requested.
		case SCROLL_STATE_IDLE:
			// 滚动停止时，到达底部则加载更多
			if (lastVisibleItem >= items.size() && !loading) {
				page++;
				Log.i(DynamicFragment.class.getSimpleName(), "load more...................");
				loadRequirements();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new DynamicAdapter2(getActivity(), items);
		footerText = new TextView(getActivity());
		footerText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		int padding = DensityUtil.dip2px(getActivity(), 10.0F);
		footerText.setPadding(padding, padding, padding, padding);
		footerText.setOnClickListener(null);
		listView = this.getListView();
		// 列表头部的一个空白View
		View header = new View(getActivity());
		// headerHeight is read here, so a host must set it before the view is created; if it is
		// left at 0 the header row has no height.
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				headerHeight));
		listView.addHeaderView(header);
		listView.addFooterView(footerText);
		// 互为联动
		listView.setOnScrollListener(this);

		setListAdapter(adapter);
		// 点击listview项目时响应
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id) {
				// The header takes row 0, so one is subtracted; the footer row maps to
				// adapter.getCount() and is ignored like the header's -1.
				int position = itemPosition - 1;
				if (position < 0 || position >= adapter.getCount()) {// forbiden
																	// header
																	// selected
					return;
				}
				Intent intent = new Intent(getActivity(), RequirementDetailActivity2.class);
				Bundle bundle = new Bundle();
				Requirement requirement = (Requirement) adapter.getItem(position);
				bundle.putSerializable("requirement", requirement);
				intent.putExtras(bundle);
				intent.putExtra("userId", requirement.sponsorId);
				Log.i(DynamicFragment.class.getSimpleName(), bundle.toString());
				startActivity(intent);
			}
		});
		// The first page loads as soon as the view exists; page is 1 here, so onPostExecute clears
		// items first.
		loadRequirements();
		Log.i(DynamicFragment.class.getSimpleName(), "onViewCreated ................");
	}

	private final class RequirementLoadTask extends AsyncTask<String, String, ArrayList<Requirement>> {

		@Override
		protected ArrayList<Requirement> doInBackground(String... params) {
			String sort = keyword;
			String type = keyword;
			ArrayList<Requirement> reqs = ApiCaller.getDemandList(sort, page, pageSize);
			return reqs;
		}

		@Override
		protected void onPostExecute(ArrayList<Requirement> result) {
			super.onPostExecute(result);
			loading = false;
			// Clearing happens before the result is checked, so a failed first page leaves the
			// list empty; page then drops to 0, and the next load-more raises it back to 1 and
			// clears again.
			if (page == 1) {
				items.clear();
			}
			// A null result is shown as a failed request, an empty one as no more data; page goes
			// back to its previous value in both cases so the same page is requested again.
			if (result != null) {
				if (result.size() > 0) {
					items.addAll(result);
					footerText.setText("加载更多数据");
				} else {
					page--;
					footerText.setText("没有更多数据");
				}
			} else {
				page--;
				footerText.setText("请求数据失败");
			}
			adapter.notifyDataSetChanged();
		}

	}

}
