package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.DynamicAdapter;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;

import com.gc.materialdesign.views.ButtonFloat;

import java.util.ArrayList;
import java.util.List;

public class DynamicActivity extends PccnBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * 需求的分类 friend:好友的需求 quanzi: 圈子的需求
	 */
	private String dynamicType;

	SwipeRefreshLayout refreshLayout;
	ListView listView;
	DynamicAdapter adapter;
	ButtonFloat topButton;
	String userId;
	private LoadTask loadTask;
	private TextView footerText;
	List<Requirement> items = new ArrayList<Requirement>();
	int page = 1;
	boolean topButtonVisible;
	Animation showTopAnimation;
	Animation hideTopAnimation;
	boolean loading;
	public int selectedPosition;

	private String catId;

	private int pageSize = 10;

	final void loadData() {
		loading = true;
		loadTask = new LoadTask();
		loadTask.execute();
	}

	private final class LoadTask extends AsyncTask<String, String, ArrayList<Requirement>> {

		@Override
		protected ArrayList<Requirement> doInBackground(String... params) {
			loading = true;
			return ApiCaller.getDemandList("", page, pageSize, catId);
		}

		@Override
		protected void onPostExecute(ArrayList<Requirement> result) {
			super.onPostExecute(result);
			loading = false;
			if (page == 1) {
				refreshLayout.setRefreshing(false);
				items.clear();
			}
			if (result != null) {
				if (result.size() > 0) {
					items.addAll(result);
					footerText.setText("加载更多数据");
				} else {
					footerText.setText("没有更多数据");
				}
			} else {
				footerText.setText("请求数据失败");
			}

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		refreshLayout.setRefreshing(true);
		page = 1;
		loadData();
	}

	public void removeSelectedItem() {
		items.remove(selectedPosition);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic);

		Log.i("DynamicActivity", items.toString());

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey("type")) {
				dynamicType = bundle.getString("type");
				if (dynamicType != null) {
					if (dynamicType.equals("quanzi")) {
						catId = "1";
					}
				}
			}
		}

		Log.i("DynamicActivity", "myCatid = " + catId);

		final PccnApp app = PccnApp.getInstance();
		userId = app.appPrefs.userId;

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.dynamic_refreshlayout);
		topButton = (ButtonFloat) findViewById(R.id.dynamic_top_btn);

		listView = (ListView) findViewById(R.id.dynamic_lv);

		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		int pad = DensityUtil2.dp2px(this, 10);
		textView.setPadding(pad, pad, pad, pad);
		textView.setOnClickListener(null);
		footerText = textView;
		listView.addFooterView(textView);

		adapter = new DynamicAdapter(this, items);
		listView.setAdapter(adapter);

		topButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (hideTopAnimation == null) {
					hideTopAnimation = AnimationUtils.loadAnimation(DynamicActivity.this,
							R.anim.slide_out_to_bottom);
					hideTopAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							topButtonVisible = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							topButton.setVisibility(View.INVISIBLE);
						}
					});
				}

				if (topButtonVisible) {
					topButton.startAnimation(hideTopAnimation);
				}

				listView.setSelection(0);
			}
		});

		refreshLayout.setOnRefreshListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			int lastVisibleIndex = 0;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (lastVisibleIndex >= items.size()) {
						if (!loading) {
							page++;
							loadData();
						}
					}
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount;

				if (firstVisibleItem > 10) {
					if (showTopAnimation == null) {
						showTopAnimation = AnimationUtils.loadAnimation(DynamicActivity.this,
								R.anim.slide_in_from_bottom);
						showTopAnimation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								topButton.setVisibility(View.VISIBLE);
								topButtonVisible = true;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
							}
						});
					}

					if (!topButtonVisible) {
						topButton.startAnimation(showTopAnimation);
					}
				} else {
					if (hideTopAnimation == null) {
						hideTopAnimation = AnimationUtils.loadAnimation(DynamicActivity.this,
								R.anim.slide_out_to_bottom);
						hideTopAnimation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								topButtonVisible = false;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								topButton.setVisibility(View.INVISIBLE);
							}
						});
					}

					if (topButtonVisible) {
						topButton.startAnimation(hideTopAnimation);
					}
				}
			}
		});

		loadData();
	}
}
