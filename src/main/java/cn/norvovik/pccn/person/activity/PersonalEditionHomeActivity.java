/*
 * Drives a home screen that shows an ad carousel and a paged list of stores filtered by one of
 * four type codes and the saved city. onCreate wires the views, seeds the carousel with a bundled
 * image until AdLoadTask replaces it, and starts the first StoreSearchTask. Store searches are
 * started from onCreate, from the type buttons, from a city returned by ChangeCityActivity, from a
 * new-login flag on the parent tab activity, and from a finger release at the bottom of the scroll
 * view. Each one resets or advances pageIndex, stores a fresh UUID in currentRequestId and in the
 * task, then executes it. The task reads pageIndex, currentStoreType, keyword and the city id when
 * it runs. Its stores are applied to the shared stores list only while its id still matches
 * currentRequestId.
 */
package cn.norvovik.pccn.person.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CounselorAdapter2;
import cn.norvovik.pccn.activity.BaseActivity;
import cn.norvovik.pccn.activity.ChangeCityActivity;
import cn.norvovik.pccn.activity.ClientMainTabActivity;
import cn.norvovik.pccn.activity.NewSellersActivity;
import cn.norvovik.pccn.activity.WebActivity;
import cn.norvovik.pccn.component.ListViewForScrollView;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.component.ViewPaperGallery;
import cn.norvovik.pccn.modle.Adv;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DateUtils;
import cn.norvovik.pccn.util.DensityUtil2;

import com.baidu.mapapi.SDKInitializer;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Must run as a child of ClientMainTabActivity, because onResume casts getParent() to that type.
 * It is its own click listener for the search, city, type and search-button views.
 */
public class PersonalEditionHomeActivity extends FragmentActivity implements OnClickListener {

	private LinearLayout searchLayout;// 查询框(假)
	private LinearLayout cityLayout;// 城市选择布局
	private TextView locationText;// 顶部城市

	private ScrollView scrollView;

	private ViewPaperGallery gallery;
	/**
	 * initGallery reads this list by index, so the image and link lists it builds stay aligned
	 * with it.
	 */
	private ArrayList<Adv> ads;

	/* 选项卡开始 */

	private Button weixiuButton;// 维修

	private Button shouhouButton;// 售后

	private Button lingshouButton;// 灵售

	private Button ershouButton;// 二手

	/* 选项卡结束 */

	private ProgressBarCircularIndeterminate progressBar;

	/**
	 * Set in StoreSearchTask.onPreExecute and cleared only when the request whose id is
	 * currentRequestId completes. The bottom-scroll listener starts no new page while it is true.
	 */
	private boolean loading;

	private final int initialCount = 2;

	/**
	 * Request code for ChangeCityActivity; onActivityResult acts only on this code together with
	 * result code 1.
	 */
	private final int requestCodeCity = 3;// 跳转到城市的请求码

	// 列别
	private ListViewForScrollView storeListView;// 维修店列别

	private EditText searchEdit;// 添加的查询框
	private ImageButton searchButton;// 查询按钮

	/**
	 * The footer reports load state: more data, no more data, or a load failure.
	 */
	private TextView footerView; // 增加滑动到底部刷新的布局参数

	/******* 成员变量 ********/
	// 结果
	ArrayList<StoreParcelable> stores;

	// 适配器
	CounselorAdapter2 storeAdapter;

	// 当前请求UUID
	private UUID currentRequestId;

	/**
	 * Latest task started; results are matched through currentRequestId rather than through this
	 * reference.
	 */
	private StoreSearchTask currentTask;

	// 当前维修的类型{"5856","5857","5855","10276"}
	String currentStoreType;

	// 查询的关键字
	private String keyword;

	/**
	 * Copied from the parent intent's newUserLogin extra in onResume and reset right after it is
	 * used.
	 */
	boolean hasNewUserLogin;// 是否有新的用户登录

	private final String logTag = PersonalEditionHomeActivity.class
			.getSimpleName();

	/******* 成员变量 ********/

	PccnApp app = PccnApp.getInstance();

	/**
	 * Main-thread handler used to delay the scroll that follows appending a later page.
	 */
	private Handler handler = new Handler();

	// 布局初始化
	@SuppressLint({ "NewApi", "HandlerLeak" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.personal_edition_home_page);

		// Attaches keyboard-hiding touch listeners to the whole tree first. A view keeps one touch
		// listener, so any listener set later on the same view, as the scroll view's is below,
		// replaces the one set here.
		setupUI(findViewById(R.id.client_page_layout));

		searchLayout = (LinearLayout) findViewById(R.id.layout_search);
		locationText = (TextView) findViewById(R.id.client_page_location_text);
		cityLayout = (LinearLayout) findViewById(R.id.layout_city);
		scrollView = (ScrollView) findViewById(R.id.sv_main);

		gallery = (ViewPaperGallery) findViewById(R.id.page_gallery);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int w = dm.widthPixels;
		// Carousel height is 10/26 of the screen width with integer division; a 1080 px wide
		// screen gives 10800 / 26 = 415 px.
		int h = w * 10 / 26 ;
		Log.i(logTag, "w = " + w + "  h = " + h);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, h);
		gallery.setLayoutParams(layoutParams);

		progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.pb_gcRefresh);

		weixiuButton = (Button) findViewById(R.id.btn_personal_edition_home_weixiu);
		shouhouButton = (Button) findViewById(R.id.btn_personal_edition_home_shouhou);
		lingshouButton = (Button) findViewById(R.id.btn_personal_edition_home_lingshou);
		ershouButton = (Button) findViewById(R.id.btn_personal_edition_home_ershou);
		searchButton = (ImageButton) findViewById(R.id.btn_personal_edition_home_search);

		// The first type button starts selected with its code, so the first search uses that code.
		weixiuButton.setSelected(true);
		currentStoreType = "5856";

		searchEdit = (EditText) findViewById(R.id.et_personal_edition_search);
		// 滚动到底部刷新
		storeListView = (ListViewForScrollView) findViewById(R.id.lv_store);
		footerView = new TextView(this);
		footerView.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		int padding = DensityUtil2.dip2px(this, 10);
		footerView.setPadding(padding, padding, padding, padding);
		footerView.setOnClickListener(null);
		// The footer is added before setAdapter, which older ListView versions require.
		storeListView.addFooterView(footerView);

		/**** 系统初始化结果 *****/
		app.loadAppPrefs();
		String provinceName = app.appPrefs.provinceName;
		String cityName = app.appPrefs.cityName;
		String cityId = app.appPrefs.cityId;
		app.appPrefs.cityName = cityName;
		app.appPrefs.provinceName = provinceName;
		app.appPrefs.cityId = cityId;
		locationText.setText(cityName);
		stores = new ArrayList<StoreParcelable>();
		// 设置监听事件
		searchLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		weixiuButton.setOnClickListener(this);
		shouhouButton.setOnClickListener(this);
		lingshouButton.setOnClickListener(this);
		ershouButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		scrollView.setOnTouchListener(new ScrollEndTouchListener());

		// 设置维修店listView
		storeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// When isRapidRepeat reports true, the click does nothing. Otherwise the page view
				// is recorded on a separate thread, only if the network is up, so the screen
				// change does not wait for it.
				if (!DateUtils.isRapidRepeat()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (app.isNetworkConnected()) {
								// 记录浏览量
								ApiCaller.addPageView(
										PccnApp.getInstance().appPrefs.userId,
										storeAdapter.getStore(position).storeId);
							}
						}
					}).start();
					Intent intent = new Intent();
					intent.setClass(PersonalEditionHomeActivity.this,
							NewSellersActivity.class);
					// The store is looked up by the same position and passed as the data extra,
					// together with the current type code.
					intent.putExtra("data", storeAdapter.getStore(position));
					intent.putExtra("currentStoreType", currentStoreType);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}
		});

		storeAdapter = new CounselorAdapter2(this, stores);

		storeListView.setAdapter(storeAdapter);
		// 获取广告数据
		if (ads == null || ads.size() == 0) {
			// A bundled image is copied out and shown first, so the carousel has content while
			// AdLoadTask fetches the real list.
			ads = new ArrayList<Adv>();
			Adv adv = new Adv();
			adv.src = PccnApp.copyAssetToFile("company_pic.jpg",
					"company_pic.jpg");
			adv.href = "http://www.shop-portal.example/app/ad/index.php";
			ads.add(adv);
			new AdLoadTask().execute();
		}
		initGallery();

		// 发送查询请求
		if (!app.isNetworkConnected() || loading) {
			// Offline, or already loading, the list stays empty and the spinner is hidden; nothing
			// retries here.
			ToastUtil.show(PersonalEditionHomeActivity.this, getResources()
					.getString(R.string.netError));
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			// The id stored on both the activity and the task lets onPostExecute ignore results
			// from requests started earlier.
			UUID requestId = UUID.randomUUID();
			this.currentRequestId = requestId;
			this.currentTask = new StoreSearchTask();
			currentTask.requestId = requestId;
			this.currentTask.execute();
		}
	}

	// 初始化轮播图的组件
	@SuppressLint("NewApi")
	private void initGallery() {

		ArrayList<String> imageUrls = new ArrayList<String>();
		// Sources and links are collected in the order of ads, so index i in the gallery callback
		// refers to ads.get(i).
		for (int i = 0; i < ads.size(); ++i) {
			imageUrls.add(ads.get(i).src);
		}

		// 广告页广告的跳转事件
		ArrayList<String> adsHref = new ArrayList<String>();
		for (int i = 0; i < ads.size(); ++i) {
			adsHref.add(ads.get(i).getHref());
		}
		gallery.setFitData(imageUrls, adsHref);
		gallery.setViewPaperGalleryCallback(new ViewPaperGallery.ItemClickListener() {
			// 切换图片事件监听器
			@Override
			public void onItemClick(int index) {
				String companySid = ads.get(index).note;
				// A non-blank note takes precedence and opens the store screen with it as
				// companySid. Otherwise a non-empty href opens the web screen with the ad title,
				// and an empty href does nothing.
				if (companySid != null && !companySid.trim().equals("")) {
					Intent intent = new Intent(
							PersonalEditionHomeActivity.this,
							NewSellersActivity.class);
					intent.putExtra("companySid", companySid);
					startActivity(intent);
				} else {
					if (!ads.get(index).getHref().equals("")) {
						Intent intent = new Intent(
								PersonalEditionHomeActivity.this,
								WebActivity.class);
						intent.putExtra("URL", ads.get(index).getHref());
						intent.putExtra("title", ads.get(index).title);
						startActivity(intent);
					}
				}
			}
		});

		// Auto-play restarts each time the gallery is rebuilt, including after AdLoadTask replaces
		// the ads.
		gallery.startAutoPlay();
	}

	/**
	 * 点击空白处隐藏软键盘
	 */
	public static void hideKeyboard(Activity context) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when some view holds focus, since its window token is
			// needed; any exception is printed and swallowed.
			if (context.getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(context
						.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂未做任何处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true marks every touch that reaches the activity itself as handled.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 判断请求码
		if (requestCode == requestCodeCity) {
			// 判断返回值
			if (resultCode == 1) {
				if (data != null) {
					Bundle extraData = data.getExtras();
					// The extras id, pName and cName carry the chosen city's id, province name and
					// city name.
					final String codeId = extraData.getString("id");// 返回的id
					final String provinceName = extraData.getString("pName");// 返回的省级城市名称
					final String cityName = extraData.getString("cName");// 返回城市
					// 获取到了选中的城市
					Log.i(logTag, "选择的城市:" + provinceName + "\t"
							+ cityName);

					// 修改顶部定位到的城市名称
					locationText.setText(cityName);
					// The new city is set both before and after loadAppPrefs, and saveAppPrefs
					// runs last, so the saved values are the chosen ones.
					app.appPrefs.cityId = codeId;
					app.appPrefs.cityName = cityName;
					app.appPrefs.provinceName = provinceName;
					PccnApp.getInstance().loadAppPrefs();
					PccnApp.getInstance().appPrefs.cityName = cityName;
					PccnApp.getInstance().appPrefs.provinceName = provinceName;
					PccnApp.getInstance().appPrefs.cityId = codeId;
					PccnApp.getInstance().saveAppPrefs();
					// 重新刷新界面
					BaseActivity.notifyCityChanged(this);
					// 新城市的列表从第一页开始
					stores.clear();
					storeAdapter.notifyDataSetChanged();
					// The list restarts at page 1, and the new search picks up the new aid when
					// doInBackground reads the prefs.
					pageIndex = 1;
					// 重新发送查询维修点的请求
					UUID requestId = UUID.randomUUID();
					this.currentRequestId = requestId;
					this.currentTask = new StoreSearchTask();
					currentTask.requestId = requestId;
					this.currentTask.execute();
				}
			}
		}
	}

	// 按钮的点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_search:
			// 查询
			startActivity(new Intent(this, PersonalHomeToSearchActivity.class));
			break;
		case R.id.layout_city:
			// 城市选择
			startActivityForResult(new Intent(this, ChangeCityActivity.class),
					requestCodeCity);
			break;
		case R.id.btn_personal_edition_home_weixiu:
			// 维修和更多
			weixiuButton.setSelected(true);
			shouhouButton.setSelected(false);
			lingshouButton.setSelected(false);
			ershouButton.setSelected(false);
			// Each type button marks only itself selected and sets its code. When online, it
			// clears the list and restarts at page 1 with a new request id. Offline, the code
			// still changes but the old list stays on screen.
			this.currentStoreType = "5856";

			if (!app.isNetworkConnected()) {
				ToastUtil.show(PersonalEditionHomeActivity.this, getResources()
						.getString(R.string.netError));
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				// 新类型的列表从第一页开始
				stores.clear();
				storeAdapter.notifyDataSetChanged();
				pageIndex = 1;
				UUID requestId = UUID.randomUUID();
				this.currentRequestId = requestId;
				this.currentTask = new StoreSearchTask();
				currentTask.requestId = requestId;
				this.currentTask.execute();
			}
			break;
		case R.id.btn_personal_edition_home_shouhou:
			// 售后
			weixiuButton.setSelected(false);
			shouhouButton.setSelected(true);
			lingshouButton.setSelected(false);
			ershouButton.setSelected(false);
			// Same flow as the first type button, with this button's code.
			this.currentStoreType = "5857";

			if (!app.isNetworkConnected()) {
				ToastUtil.show(PersonalEditionHomeActivity.this, getResources()
						.getString(R.string.netError));
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				stores.clear();
				storeAdapter.notifyDataSetChanged();
				pageIndex = 1;
				UUID requestId = UUID.randomUUID();
				this.currentRequestId = requestId;
				this.currentTask = new StoreSearchTask();
				currentTask.requestId = requestId;
				this.currentTask.execute();
			}
			break;
		case R.id.btn_personal_edition_home_lingshou:
			// 灵售
			weixiuButton.setSelected(false);
			shouhouButton.setSelected(false);
			lingshouButton.setSelected(true);
			ershouButton.setSelected(false);
			// Same flow as the first type button, with this button's code.
			this.currentStoreType = "5855";

			if (!app.isNetworkConnected()) {
				ToastUtil.show(PersonalEditionHomeActivity.this, getResources()
						.getString(R.string.netError));
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				stores.clear();
				storeAdapter.notifyDataSetChanged();
				pageIndex = 1;
				UUID requestId = UUID.randomUUID();
				this.currentRequestId = requestId;
				this.currentTask = new StoreSearchTask();
				currentTask.requestId = requestId;
				this.currentTask.execute();
			}
			break;
		case R.id.btn_personal_edition_home_ershou:
			// 二手
			weixiuButton.setSelected(false);
			shouhouButton.setSelected(false);
			lingshouButton.setSelected(false);
			ershouButton.setSelected(true);
			// Same flow as the first type button, with this button's code.
			this.currentStoreType = "10276";

			if (!app.isNetworkConnected()) {
				ToastUtil.show(PersonalEditionHomeActivity.this, getResources()
						.getString(R.string.netError));
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				stores.clear();
				storeAdapter.notifyDataSetChanged();
				pageIndex = 1;
				UUID requestId = UUID.randomUUID();
				this.currentRequestId = requestId;
				this.currentTask = new StoreSearchTask();
				currentTask.requestId = requestId;
				this.currentTask.execute();
			}
			break;
		case R.id.btn_personal_edition_home_search:
			// 输入框的搜索
			String keyWord = searchEdit.getText().toString().trim();
			// A blank or whitespace-only entry only shows a prompt. Otherwise the trimmed text is
			// kept in keyword and passed to the search screen with the current type code.
			// StoreSearchTask also sends keyword with every later store search from this screen.
			if (!TextUtils.isEmpty(keyWord)) {
				// 填入参数并外跳
				keyword = keyWord;
				Intent intent = new Intent(this,
						PersonalHomeToSearchActivity.class);
				intent.putExtra("currentStoreType", currentStoreType);
				intent.putExtra("keyWord", keyword);
				startActivity(intent);
			} else {
				ToastUtil.show(PersonalEditionHomeActivity.this, "请输入关键字");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking is paired: onPause here, onResume in onResume.
		MobclickAgent.onPause(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The newUserLogin flag lives on the parent tab activity's intent, not on this activity's
		// own intent.
		Intent parentIntent = ((ClientMainTabActivity) this.getParent())
				.getIntent();

		if (parentIntent != null) {
			hasNewUserLogin = parentIntent.getBooleanExtra("newUserLogin",
					false);
			if (hasNewUserLogin) {
				stores.clear();
				storeAdapter.notifyDataSetChanged();
				hasNewUserLogin = false;
				// Writing false back onto the parent's intent makes the refresh run once per login
				// rather than on every resume.
				parentIntent.putExtra("newUserLogin", false);
				pageIndex = 1;
				// 检测是否需要重新刷新
				if (!app.isNetworkConnected() || loading) {
					ToastUtil.show(PersonalEditionHomeActivity.this,
							getResources().getString(R.string.netError));
					progressBar.setVisibility(View.INVISIBLE);
				} else {
					UUID requestId = UUID.randomUUID();
					this.currentRequestId = requestId;
					this.currentTask = new StoreSearchTask();
					currentTask.requestId = requestId;
					this.currentTask.execute();
				}
			}

		}
	}

	/**
	 * pageIndex is the 1-based page sent as page. pageSize is sent as page_count and is also used
	 * by the scroll listener to work out the next page.
	 */
	int pageIndex = 1;
	int pageSize = 10;

	// 查询维修类型的Task
	private final class StoreSearchTask extends
			AsyncTask<String, String, Map<String, Object>> {

		/**
		 * Copied from currentRequestId when the task starts, then compared with it on completion
		 * to tell the latest request from earlier ones.
		 */
		UUID requestId;

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Parameters are read from activity fields when the task runs, not when it is created,
			// so a change made in between is what gets sent. att is the type code with a 1.
			// prefix, and aid is the saved city id.
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			if (keyword != null)
				qparams.add(new BasicNameValuePair("keyword", keyword));
			qparams.add(new BasicNameValuePair("page", pageIndex + ""));
			qparams.add(new BasicNameValuePair("page_count", pageSize + ""));
			qparams.add(new BasicNameValuePair("att", "1." + currentStoreType));
			qparams.add(new BasicNameValuePair("aid", app.appPrefs.cityId));
			Log.i(logTag, "url = " + "http://www.shop-portal.example/app.php?act=p_search");
			Log.i(logTag, "keyword = " + keyword);
			Log.i(logTag, "att = 1." + currentStoreType);
			Map<String, Object> queryStoreResults = ApiCaller
					.getItArchivesWithStores("http://www.shop-portal.example/app.php?act=p_search", qparams);
			return queryStoreResults;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// Results that arrive after the activity has started finishing are dropped.
			if (isFinishing())
				return;
			// Only the latest request ends the load; a stale one leaves the flag and spinner alone.
			if (currentRequestId.equals(this.requestId)) {
				loading = false;
				progressBar.setVisibility(View.INVISIBLE);
			}

			// A null map means the call failed; the footer then asks for a retry.
			if (result != null) {
				if (pageIndex == 1) {
					result.get("itArchives");
				}
				@SuppressWarnings("unchecked")
				List<StoreParcelable> queryedStores = (List<StoreParcelable>) result
						.get("stores");

				// The stores entry must be a non-empty list. An empty or missing one sets the
				// no-more-data footer, even for an earlier request.
				if (queryedStores != null && queryedStores.size() > 0) {
					// 查询到了时先将结果清空掉
					if (pageIndex == 1 && currentRequestId.equals(this.requestId)) {
						stores.clear();
					}
					// 刷新
					if (currentRequestId.equals(this.requestId)) {
						stores.addAll(queryedStores);
						storeAdapter.notifyDataSetChanged();
						footerView.setText("加载更多数据");

						// 滚动到底部的操作
						if (pageIndex != 1) {
							if (result.size() > 0) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										Log.i(logTag,
												"after = "
														+ scrollView
																.getChildAt(
																		0)
																.getMeasuredHeight());
										Log.i(logTag, "scroll 100 dp....");
										scrollView
												.scrollBy(
														0,
														DensityUtil2
																.dip2px(
																		PersonalEditionHomeActivity.this,
																		100));
									}
								}, 200);
							}

						}
					}
				} else {// 没有更多数据

					footerView.setText("没有更多数据");
				}

			} else {
				// 查询失败
				footerView.setText("数据加载失败，请重试");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground, so the spinner shows and loading
			// blocks bottom-scroll paging from the moment execute() is called.
			loading = true;
			progressBar.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 监听滚动
	 */
	private final class ScrollEndTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// The scroll view's first child holds the content. The view is at the bottom when
				// the child's measured height is no more than the visible height plus the scroll
				// offset. This is checked only on finger release.
				if (scrollView.getChildAt(0).getMeasuredHeight() <= v
						.getHeight() + v.getScrollY()) {
					Log.d(logTag, "bottom");

					if (!app.isNetworkConnected()) {
						ToastUtil.show(PersonalEditionHomeActivity.this,
								getResources().getString(R.string.netError));
						progressBar.setVisibility(View.INVISIBLE);
					} else if (!loading) {
						// While a load runs, its result comes first and the spinner stays.
						// 滑动到位维修
						int storeIndexSize = stores.size();
						// The next page comes from how many stores are shown: the pages filled so
						// far, rounded up, plus one. With 20 stores: 20 / 10 = 2, remainder 0, so
						// 2, then 3. With 25 stores: 2 + 1 = 3, then 4.
						pageIndex = (storeIndexSize / pageSize)
								+ (storeIndexSize % pageSize == 0 ? 0 : 1);
						pageIndex++;
						Log.d(logTag, "page = " + pageIndex);
						UUID requestId = UUID.randomUUID();
						currentRequestId = requestId;
						currentTask = new StoreSearchTask();
						currentTask.requestId = requestId;
						currentTask.execute();
					}

				}
				break;

			default:
				break;
			}
			// Returning false lets the scroll view still handle the touch and scroll.
			return false;
		}

	}

	/**
	 * 广告加载任务类
	 */
	private final class AdLoadTask extends
			AsyncTask<Object, Object, ArrayList<Adv>> {

		@Override
		protected ArrayList<Adv> doInBackground(Object... params) {
			// A null result from this call leaves the bundled fallback ad in place.
			ArrayList<Adv> tmpAdvs = ApiCaller.getAdverts(String.valueOf(320),
					"0", "", false);
			return tmpAdvs;
		}

		@Override
		protected void onPostExecute(ArrayList<Adv> result) {
			// The gallery is made visible whether or not the fetch succeeded.
			gallery.setVisibility(View.VISIBLE);
			if (result != null) {
				// The list is replaced in place, then initGallery rebuilds the gallery data and
				// click callback from it.
				ads.clear();
				ads.addAll(result);
				initGallery();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	public void setupUI(View view) {

		// Walks the view tree depth first. Every view except an EditText gets a touch listener
		// that hides the keyboard and returns false, so the touch still reaches its normal
		// handling. EditTexts are skipped, so touching one does not hide the keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(PersonalEditionHomeActivity.this);
					return false;
				}
			});
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

}
