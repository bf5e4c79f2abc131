package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.DynamicAdapter;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;
import cn.norvovik.pccn.util.StatusBarHelper;

import com.gc.materialdesign.views.ButtonFloat;

import java.util.ArrayList;
import java.util.List;

public class DynamicActivity2 extends PccnBaseActivity {

	ListView listView;
	PullToRefreshListView pullToRefreshList;
	View footerView;
	DynamicAdapter adapter;
	ButtonFloat topButton;
	String userId;
	private LoadTask loadTask;
	List<Requirement> items = new ArrayList<Requirement>();
	int page = 1;
	int pageSize = 10;
	boolean topButtonVisible;
	Animation showTopAnimation;
	Animation hideTopAnimation;
	boolean loading, loading2;
	/**
	 * 需求的分类 friend:好友的需求 quanzi: 圈子的需求
	 */
	private String dynamicType;

	private String catId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic2);
		StatusBarHelper helper = new StatusBarHelper(this);
		helper.applyStatusBarTint();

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

		topButton = (ButtonFloat) findViewById(R.id.dynamic_top_btn);
		LinearLayout linearLayout = (LinearLayout) this
				.findViewById(R.id.dynamic_container);

		// 动态添加ListView 初始化ListView
		pullToRefreshList = new PullToRefreshListView(this,
				PullToRefreshBase.Mode.BOTH, PullToRefreshBase.AnimationStyle.FLIP);
		pullToRefreshList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		linearLayout.addView(pullToRefreshList);

		pullToRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!PccnApp.getInstance().isNetworkConnected()) {
							Toast.makeText(DynamicActivity2.this, "网络没连接",
									Toast.LENGTH_SHORT).show();
						}
						page = 1;
						loadData();
					}
				});

		pullToRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {

				if (!loading) {

					PccnApp.getInstance().updateNetworkState();
					if (!PccnApp.getInstance().isNetworkConnected()) {
						Toast.makeText(DynamicActivity2.this, "网络没连接",
								Toast.LENGTH_SHORT).show();
					}
					footerView.setVisibility(View.VISIBLE);
					if (PccnApp.getInstance().isNetworkConnected()) {
						showLoadingState(true);
					} else {
						showLoadingState(false);
					}

					updatePageCount();
					page++;
					if (items.size() < (page - 1) * pageSize) {
						page--;
						showLoadingState(false);
						return;
					}
					loadData();
				}

			}
		});

		listView = pullToRefreshList.getRefreshableView();
		listView.setBackgroundColor(Color.rgb(224, 224, 224));
		// 拖拽滚动时不要褪色
		listView.setFadingEdgeLength(0);
		listView.setScrollbarFadingEnabled(true);
		// 平滑滚动
		listView.setSmoothScrollbarEnabled(true);
		listView.setVerticalScrollBarEnabled(true);
		listView.setScrollingCacheEnabled(false);
		// 启用页脚
		this.footerView = LayoutInflater.from(DynamicActivity2.this).inflate(
				R.layout.home_bottom, null);
		footerView.setTag("homeBottom");
		footerView.setVisibility(View.INVISIBLE);
		listView.addFooterView(footerView);

		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoadingState(true);
				PccnApp.getInstance().updateNetworkState();
				updatePageCount();
				page++;
				if (items.size() < (page - 1) * pageSize) {
					page--;
					showLoadingState(false);
					return;
				}
				loadData();
			}
		});

		adapter = new DynamicAdapter(this, items);
		listView.setAdapter(adapter);
		Log.i("ceshi", "________-----------");

		topButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (hideTopAnimation == null) {
					hideTopAnimation = AnimationUtils.loadAnimation(
							DynamicActivity2.this, R.anim.slide_out_to_bottom);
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

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			int lastVisibleIndex = 0;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (lastVisibleIndex >= items.size()) {
						if (!loading2) {
							page++;
							loadData();
						}
					}
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount;

				if (firstVisibleItem > 10) {
					if (showTopAnimation == null) {
						showTopAnimation = AnimationUtils.loadAnimation(
								DynamicActivity2.this,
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
						hideTopAnimation = AnimationUtils.loadAnimation(
								DynamicActivity2.this,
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

	protected final void updatePageCount() {
		int p = items.size() / pageSize;
		int m = items.size() % pageSize;
		if (m != 0) {
			p = p + 1;
		}

		this.page = p;
	}

	protected final void showLoadingState(boolean isLoading) {
		if (isLoading) {
			View loadingState = footerView.findViewById(R.id.ll_loading);
			View loadingFailState = footerView
					.findViewById(R.id.ll_loading_fail);

			loadingState.setVisibility(View.VISIBLE);
			loadingFailState.setVisibility(View.GONE);

		} else {
			View loadingState = footerView.findViewById(R.id.ll_loading);
			View loadingFailState = footerView
					.findViewById(R.id.ll_loading_fail);
			TextView tv_fail = (TextView) footerView
					.findViewById(R.id.tv_fail);

			if (!PccnApp.getInstance().isNetworkConnected()) {
				tv_fail.setText("网络没有连接,点击重试");
			} else {
				tv_fail.setText("没有更多数据,点击重试");
			}
			loadingState.setVisibility(View.GONE);
			loadingFailState.setVisibility(View.VISIBLE);
		}
	}

	final void loadData() {
		loading2 = true;
		loading = true;
		loadTask = new LoadTask();
		loadTask.execute();
	}

	final class LoadTask extends
			AsyncTask<String, String, ArrayList<Requirement>> {

		private final int taskPage = page;

		@Override
		protected ArrayList<Requirement> doInBackground(String... params) {
			return ApiCaller.getDemandList("", taskPage, pageSize, catId);
		}

		@Override
		protected void onPostExecute(ArrayList<Requirement> result) {
			super.onPostExecute(result);
			loading2 = false;
			if (result != null && result.size() > 0) {
				if (page == 1) {
					// the adapter holds this list: refill it
					DynamicActivity2.this.items.clear();
					DynamicActivity2.this.items.addAll(result);
				} else {
					DynamicActivity2.this.items.addAll(result);
				}

				footerView.setVisibility(View.INVISIBLE);
			} else {
				if (!PccnApp.getInstance().isNetworkConnected()) {
					DynamicActivity2.this.items.clear();
					footerView.setVisibility(View.VISIBLE);
					showLoadingState(false);
				} else {
					showLoadingState(false);
					footerView.setVisibility(View.VISIBLE);
				}
			}
			loading = false;
			pullToRefreshList.onRefreshComplete();
			adapter.notifyDataSetChanged();
			Log.i("ceshi", DynamicActivity2.this.items.size() + "");
			super.onPostExecute(result);
		}
	}
}
