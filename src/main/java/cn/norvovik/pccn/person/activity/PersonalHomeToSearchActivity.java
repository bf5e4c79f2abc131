/*
 * Runs a paged, sortable store search for a keyword, starting with the keyword and store type
 * passed in the launching intent. Tabs, sort buttons, the search button, pull-to-refresh and
 * scrolling near the list end each create a SearchTask, give it a fresh UUID and record that UUID
 * in currentRequestId. Each SearchTask reads the shared fields keyword, storeType, currentOrder,
 * page and areaId when its background work runs. In onPostExecute, only the task whose id equals
 * currentRequestId changes the shared results list, which the adapter displays, so older tasks
 * that finish late change nothing.
 */
package cn.norvovik.pccn.person.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.BaseActivity;
import cn.norvovik.pccn.activity.ChangeCityActivity;
import cn.norvovik.pccn.activity.NewSellersActivity;
import cn.norvovik.pccn.adapter.CounselorAdapter2;
import cn.norvovik.pccn.component.CustomSwipeRefreshLayout;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DateUtils;
import cn.norvovik.pccn.util.DensityUtil2;

import com.gc.materialdesign.views.ButtonFloat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PersonalHomeToSearchActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Page number sent with the next request; reset to initialPage by new searches and recomputed
	 * from results.size() before loading more.
	 */
	int page = 1;
	/*當前業態*/
	private String storeType = "5856";
	private Button weixiuTab;
	private Button ershouTab;
	private Button lingshouTab;
	private Button shouhouTab;
	private Button sortJuliButton;
	private Button sortViewsButton;
	private Button sortCommentsButton;
	private Button sortRecommendButton;
	/**
	 * Sort dividers; each sort button sets one fixed visible/gone combination of these three
	 * lines.
	 */
	private View lineSort1;
	private View lineSort2;
	private View lineSort3; 
	private Button backButton;
	private ImageButton searchButton;
	private List<StoreParcelable> storeList;
	CounselorAdapter2 adapter;
	String keyword = "";
	ButtonFloat toTopButton;
	EditText keywordInput;
	/**
	 * Rows expected per page; used to derive the next page number, and the request sends the same
	 * count (10) as a literal.
	 */
	int pageSize = 10;
	PccnApp app = PccnApp.getInstance();
	private final String tag = PersonalHomeToSearchActivity.class.getSimpleName();
	private final String viewsOrderKey = "pageviews";
	private final String commentsOrderKey = "avgsort";
	private final String recommendOrderKey = "finer";
	private final String juliOrderKey = "juli";
	/**
	 * Starts as the recommend key, which is why the recommend button is selected in onCreate; sent
	 * as "orderby".
	 */
	private String currentOrder = "finer";
	private final int initialPage = 1;
	/**
	 * Read from app preferences when the activity is constructed; replaced by the city picker
	 * result and sent as "aid".
	 */
	private String areaId = app.appPrefs.cityId;
	private StickyListHeadersListView resultList;
	CustomSwipeRefreshLayout refreshLayout;
	private TextView cityText;
	private LinearLayout changeCityLayout;
	/**
	 * 列表的底部提示
	 */
	private TextView footerText;
	 /**
     * 标识正是加载的旗帜
     */
     boolean loading;
     boolean reloadFlag = true;
     /**
      * 搜索任务对象
      */
     SearchTask searchTask;
     /**
      * 当前请求的UUID对象
      */
     UUID currentRequestId;
     /**
      * 搜索结果的列表
      */
     ArrayList<StoreParcelable> results = new ArrayList<StoreParcelable>(0);
     
     /**
      * 最后的FirstVisible
      */
      int lastFirstVisible;
      /**
       * Set in the animation start callbacks, so it changes only when a show or hide animation
       * actually begins, not when it is requested.
       */
      boolean toTopVisible;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_home_search_result);
		// Must run after setContentView so the root layout and all of its children exist to
		// receive touch listeners.
		setupUI(findViewById(R.id.layout_main));
		// Extras are optional; without them the empty keyword and the default store type stay in
		// place.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("keyWord")) {
				keyword = bundle.getString("keyWord");
			}
			if (bundle.containsKey("currentStoreType")) {
				storeType = bundle.getString("currentStoreType");
			}
		}
		cityText = (TextView) findViewById(R.id.tv_search_city);
		changeCityLayout = (LinearLayout) findViewById(R.id.layout_search_change_city);
		sortJuliButton = (Button)findViewById(R.id.btn_sort_juli);
		sortViewsButton = (Button)findViewById(R.id.btn_sort_views);
		sortCommentsButton = (Button)findViewById(R.id.btn_sort_comments);
		sortRecommendButton = (Button)findViewById(R.id.btn_sort_recommend);
		sortRecommendButton.setSelected(true);
		lineSort1 = findViewById(R.id.line_sort_1);
		lineSort2 = findViewById(R.id.line_sort_2);
		lineSort3 = findViewById(R.id.line_sort_3);
		lineSort1.setVisibility(View.VISIBLE);
		lineSort2.setVisibility(View.VISIBLE);
		lineSort3.setVisibility(View.GONE);
		toTopButton = (ButtonFloat)findViewById(R.id.btn_toTop);
		weixiuTab = (Button)findViewById(R.id.btn_personal_edition_home_weixiu);
		shouhouTab = (Button)findViewById(R.id.btn_personal_edition_home_shouhou);
		lingshouTab = (Button)findViewById(R.id.btn_personal_edition_home_lingshou);
		ershouTab = (Button)findViewById(R.id.btn_personal_edition_home_ershou);
		// Selects the tab whose value matches storeType; a passed value that matches none of the
		// four leaves no tab selected.
		if (storeType.equals("5856")) {
			weixiuTab.setSelected(true);
		}
		if (storeType.equals("5857")) {
			shouhouTab.setSelected(true);
		}
		if (storeType.equals("5855")) {
			lingshouTab.setSelected(true);
		}
		if (storeType.equals("10276")) {
			ershouTab.setSelected(true);
		}
		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		searchButton = (ImageButton) findViewById(R.id.btn_personal_edition_home_search);
		resultList = (StickyListHeadersListView) findViewById(R.id.lv_search_result);
		/*設置底部加載視圖*/
		TextView footerView = new TextView(this);
		footerView.setGravity(Gravity.CENTER);
		int padding = DensityUtil2.dip2px(this, 10.0f);
		footerView.setPadding(padding, padding, padding, padding);
		footerView.setOnClickListener(null);
		// The footer starts with no text; onPostExecute sets it to the "more" or "no more" message
		// after each accepted result.
		footerText = footerView;
		resultList.addFooterView(footerText);
		
		keywordInput = (EditText)findViewById(R.id.et_personal_edition_search);
		
		keywordInput.setText(keyword);
		refreshLayout = (CustomSwipeRefreshLayout)findViewById(R.id.srf_refresh);
		refreshLayout.setColorSchemeResources(R.color.holo_red_light,
				R.color.holo_purple_light, R.color.holo_orange_light,
				R.color.holo_blue_light);
		refreshLayout.setRefreshing(false);
		
		refreshLayout.setStickyListHeadersListView(resultList);
		
		backButton.setText(keyword);
		storeList = new ArrayList<StoreParcelable>();
		cityText.setText(app.appPrefs.cityName);
		weixiuTab.setOnClickListener(this);
		ershouTab.setOnClickListener(this);
		lingshouTab.setOnClickListener(this);
		shouhouTab.setOnClickListener(this);
		sortViewsButton.setOnClickListener(this);
		sortJuliButton.setOnClickListener(this);
		sortCommentsButton.setOnClickListener(this);
		sortRecommendButton.setOnClickListener(this);
		toTopButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		changeCityLayout.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh uses the trimmed input text, not the stored keyword; with empty input or
				// no network, the spinner is stopped at the end instead.
				String key = keywordInput.getText().toString().trim();
				if (!TextUtils.isEmpty(key)) {
					if (app.isNetworkConnected()) {
						page = 1;
						keyword = key;
						UUID requestId = UUID.randomUUID();
						searchTask = new SearchTask();
						searchTask.requestId = requestId;
						searchTask.execute();
						currentRequestId = requestId;
						return;
					} else {
						ToastUtil.show(PersonalHomeToSearchActivity.this, getResources().getString(R.string.netError));
					}
				}
				refreshLayout.setRefreshing(false);
			}
		});
		resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The to-top button is shown once the first visible row index passes 6, for
				// example 7, and hidden again at 6 or below.
				if (firstVisibleItem > 6) {
					Animation animation = AnimationUtils.loadAnimation(PersonalHomeToSearchActivity.this, R.anim.slide_in_from_bottom);
					// The animation starts only when the visibility flag differs from the target
					// state, so repeated scroll callbacks do not restart it.
					if (!toTopVisible) {
						toTopButton.startAnimation(animation);
					}
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							toTopButton.setVisibility(View.VISIBLE);
							toTopVisible = true;
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
				}
				else {
					// The hide animation clears toTopVisible as it starts and makes the button
					// invisible only when it ends.
					Animation animation = AnimationUtils.loadAnimation(PersonalHomeToSearchActivity.this, R.anim.slide_out_to_bottom);
					if (toTopVisible) {
						toTopButton.startAnimation(animation);
					}
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							toTopVisible = false;
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							toTopButton.setVisibility(View.INVISIBLE);
						}
					});
				}
				// Loading more is considered only while scrolling down, meaning the first visible
				// row increased since the previous callback.
				if (firstVisibleItem > lastFirstVisible) {
					// A value of 1 or less loads more, for example total 21, first 12, visible
					// 8. Here totalItemCount includes the footer view.
					int last = totalItemCount - (firstVisibleItem + visibleItemCount);
					if (last <= 1) {
						if (app.isNetworkConnected()) {
							// loading is set when a task is started and is cleared in
							// onPostExecute of the latest task.
							if (!loading) {
								// Derives the page already loaded from the row count, then the
								// next line moves to the next page; for example 20 rows give 20/10
								// = 2, so page 3 is requested, and 0 rows give page 0, so page 1
								// is requested.
								int n = results.size() / pageSize;//為了分頁加載準備的
								page = results.size() % pageSize == 0 ? n : n + 1;//為了分頁加載準備的
								
								page ++;
								reloadFlag = false;
								searchTask = new SearchTask();
								// The new id replaces currentRequestId before execute, so any task
								// still running is ignored when it completes.
								UUID requestId = UUID.randomUUID();
								currentRequestId = requestId;
								searchTask.requestId = requestId;
								searchTask.execute();
							}
						}
					}
				}
				lastFirstVisible = firstVisibleItem;
			}
		});
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position,
					long id) {
				// The page-view call runs on a separate thread so the network request does not
				// block the click handler; its outcome is not checked.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ApiCaller.addPageView(PccnApp.getInstance().appPrefs.userId, adapter.getStore(position).storeId);
					}
				}).start();
				
				Intent intent = new Intent();
				/* 指定intent要启动的类 */
				intent.setClass(PersonalHomeToSearchActivity.this,
						NewSellersActivity.class);
				StoreParcelable store = adapter.getStore(position);
				intent.putExtra("data", store);
				// Passes the active store type along with the chosen store, so the detail screen
				// receives the same tab context.
				intent.putExtra("currentStoreType", storeType);
				/* 启动一个新的Activity */
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		// The adapter is built on the same results list that onPostExecute clears and fills, so
		// notifyDataSetChanged is enough to redraw.
		adapter = new CounselorAdapter2(this, results);
		resultList.setAdapter(adapter);
		// The first search runs with whatever keyword came from the intent, including an empty
		// one.
		if (app.isNetworkConnected()) {
			UUID requestId = UUID.randomUUID();
			searchTask = new SearchTask();
			searchTask.requestId = requestId;
			searchTask.execute();
			currentRequestId = requestId;
		}
		else {
			ToastUtil.show(PersonalHomeToSearchActivity.this, getResources().getString(R.string.netError));
		}
	}

	/**
	 * Hides the soft keyboard using the currently focused view's window token; when nothing has
	 * focus it does nothing, and any exception is printed.
	 */
	public static void hideKeyboard(Activity activity) {  
	    try {  
	        InputMethodManager inputMethodManager = (InputMethodManager) activity  
	                .getSystemService(INPUT_METHOD_SERVICE);  
	        View v = activity.getCurrentFocus();
	        if (v != null)
	        	inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),  
	        			0);  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }  
	} 
	//点击空白位置 隐藏软键盘
	@Override
	public void setupUI(View view) {  
	    //点击非输入框区域，隐藏键盘
	    if(!(view instanceof EditText)) {  
	        // Every non-EditText view gets this listener, so touching anywhere outside an input
	        // field hides the keyboard.
	        view.setOnTouchListener(new View.OnTouchListener() {  
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {  
	            	hideKeyboard(PersonalHomeToSearchActivity.this);
	                // Returning false leaves the touch unconsumed, so the view's own click and
	                // scroll handling still runs.
	                return false;  
	            }
	        });
	    }
	    
	    //遍历获取当前界面的所有view
	    if (view instanceof ViewGroup) {  
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {  
	            View innerView = ((ViewGroup) view).getChildAt(i); 
	            
	            // Recurses through the whole view tree, so views nested at any depth also get the
	            // listener.
	            setupUI(innerView);  
	        }  
	    }  
	} 
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 1 matches the one used when launching the city picker; the new area takes
		// effect on the next search, which this does not start.
		if (requestCode == 1 && intent != null) {
			Bundle extras = intent.getExtras();
			areaId = extras.getString("id");
			String provinceName = extras.getString("pName");
			String cityName = extras.getString("cName");
			cityText.setText(cityName);
			Log.d(tag, areaId + provinceName + cityName);
		}
	}
	@Override
	public void onClick(View v) {
		// This local keyword hides the field of the same name; the search and sort cases copy it
		// into this.keyword only when it is non-empty.
		String keyword = keywordInput.getText().toString().trim();
		// Generated on every click, even for cases that start no task.
		UUID requestId = UUID.randomUUID();
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			finish();
			break;
		case R.id.btn_personal_edition_home_weixiu:
			weixiuTab.setSelected(true);
			shouhouTab.setSelected(false);
			lingshouTab.setSelected(false);
			ershouTab.setSelected(false);
			// Tab switches search from the first page with the keyword currently held in the field,
			// not with the text in the input.
			storeType = "5856";
			page = initialPage;
			currentRequestId = requestId;
			searchTask = new SearchTask();
			searchTask.requestId = requestId;
			searchTask.execute();
			break;
		case R.id.btn_personal_edition_home_shouhou:
			weixiuTab.setSelected(false);
			shouhouTab.setSelected(true);
			lingshouTab.setSelected(false);
			ershouTab.setSelected(false);
			
			storeType = "5857";
			page = initialPage;
			currentRequestId = requestId;
			searchTask = new SearchTask();
			searchTask.requestId = requestId;
			searchTask.execute();
			break;
		case R.id.btn_personal_edition_home_lingshou:
			weixiuTab.setSelected(false);
			shouhouTab.setSelected(false);
			lingshouTab.setSelected(true);
			ershouTab.setSelected(false);
			storeType = "5855";
			page = initialPage;
			currentRequestId = requestId;
			searchTask = new SearchTask();
			searchTask.requestId = requestId;
			searchTask.execute();
			break;
		case R.id.btn_personal_edition_home_ershou:
			weixiuTab.setSelected(false);
			shouhouTab.setSelected(false);
			lingshouTab.setSelected(false);
			ershouTab.setSelected(true);
			storeType = "10276";
			page = initialPage;
			currentRequestId = requestId;
			searchTask = new SearchTask();
			searchTask.requestId = requestId;
			searchTask.execute();
			break;
		case R.id.btn_personal_edition_home_search:
			// A click that DateUtils.isRapidRepeat reports as repeated is ignored.
			if (DateUtils.isRapidRepeat()) {
				break;
			}
			if (PccnApp.getInstance().isNetworkConnected()) {
				// A valid search resets to the first page and updates the stored keyword before
				// the task reads it.
				if (!TextUtils.isEmpty(keyword)) {
					reloadFlag = true;
					page = initialPage;
					this.keyword = keyword;
					searchTask = new SearchTask();
					searchTask.requestId = requestId;
					searchTask.execute();
					currentRequestId = requestId;
				}
				else {
					ToastUtil.show(PersonalHomeToSearchActivity.this, "请输入关键字");
				}
			} else {
				ToastUtil.show(PersonalHomeToSearchActivity.this, getResources().getString(R.string.netError));
			}
			break;
		case R.id.btn_sort_juli:
			lineSort1.setVisibility(View.GONE);
			lineSort2.setVisibility(View.VISIBLE);
			lineSort3.setVisibility(View.VISIBLE);
			sortViewsButton.setSelected(false);
			sortJuliButton.setSelected(true);
			sortCommentsButton.setSelected(false);
			sortRecommendButton.setSelected(false);
			// Clicking the sort that is already active only refreshes the button and divider state
			// and does not send a request.
			if (!currentOrder.equals(juliOrderKey)) {
				currentOrder = juliOrderKey;
				reloadFlag = true;
				page = initialPage;
				// With empty input the new order is still recorded, so the next search that does
				// run uses it.
				if (TextUtils.isEmpty(keyword)) {
					refreshLayout.setRefreshing(false);
					break;
				} else {
					this.keyword = keyword;
				}
				searchTask = new SearchTask();
				requestId = UUID.randomUUID();
				currentRequestId = requestId;
				searchTask.requestId = requestId;
				searchTask.execute();
			}
			break;
		case R.id.btn_sort_views:
			lineSort1.setVisibility(View.GONE);
			lineSort2.setVisibility(View.GONE);
			lineSort3.setVisibility(View.VISIBLE);
			sortViewsButton.setSelected(true);
			sortJuliButton.setSelected(false);
			sortCommentsButton.setSelected(false);
			sortRecommendButton.setSelected(false);
			if (!currentOrder.equals(viewsOrderKey)) {
				currentOrder = viewsOrderKey;
				reloadFlag = true;
				page = initialPage;
				if (TextUtils.isEmpty(keyword)) {
					refreshLayout.setRefreshing(false);
					break;
				} else {
					this.keyword = keyword;
				}
				searchTask = new SearchTask();
				requestId = UUID.randomUUID();
				currentRequestId = requestId;
				searchTask.requestId = requestId;
				searchTask.execute();
			}
			break;
		case R.id.btn_sort_comments:
			lineSort1.setVisibility(View.VISIBLE);
			lineSort2.setVisibility(View.GONE);
			lineSort3.setVisibility(View.GONE);
			sortViewsButton.setSelected(false);
			sortJuliButton.setSelected(false);
			sortCommentsButton.setSelected(true);
			sortRecommendButton.setSelected(false);
			if (!currentOrder.equals(commentsOrderKey)) {
				currentOrder = commentsOrderKey;
				reloadFlag = true;
				page = initialPage;
				if (TextUtils.isEmpty(keyword)) {
					refreshLayout.setRefreshing(false);
					break;
				} else {
					this.keyword = keyword;
				}
				searchTask = new SearchTask();
				requestId = UUID.randomUUID();
				currentRequestId = requestId;
				searchTask.requestId = requestId;
				searchTask.execute();
			}
			break;
		case R.id.btn_sort_recommend:
			lineSort1.setVisibility(View.VISIBLE);
			lineSort2.setVisibility(View.VISIBLE);
			lineSort3.setVisibility(View.GONE);
			sortViewsButton.setSelected(false);
			sortJuliButton.setSelected(false);
			sortCommentsButton.setSelected(false);
			sortRecommendButton.setSelected(true);
			if (!currentOrder.equals(recommendOrderKey)) {
				currentOrder = recommendOrderKey;
				reloadFlag = true;
				page = initialPage;
				if (TextUtils.isEmpty(keyword)) {
					refreshLayout.setRefreshing(false);
					break;
				} else {
					this.keyword = keyword;
				}
				searchTask = new SearchTask();
				requestId = UUID.randomUUID();
				currentRequestId = requestId;
				searchTask.requestId = requestId;
				searchTask.execute();
			}
			break;
		case R.id.btn_toTop:
			adapter.notifyDataSetChanged();
			// Jumps the list back to the first row, which also drops the first visible index to 0
			// or below 6 and triggers the hide animation.
			resultList.setSelection(0);
			break;
		case R.id.layout_search_change_city:
			Intent intent = new Intent(this, ChangeCityActivity.class);
            // Request code 1 is the value onActivityResult checks to read the chosen city.
            startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
	/**
	 * One-shot task; a new instance is created for every request because an AsyncTask can be
	 * executed only once.
	 */
	final class SearchTask extends AsyncTask<String, String, List<StoreParcelable>> {
		
		/**
		 * Assigned by the caller before execute and compared with currentRequestId in
		 * onPostExecute to decide whether this result is still wanted.
		 */
		UUID requestId;

		
		@Override
		protected void onPostExecute(List<StoreParcelable> result) {
			super.onPostExecute(result);
			// The list is made visible for every finished task, including results that are
			// discarded.
			resultList.setVisibility(View.VISIBLE);
			// 只处理最新一次请求的结果
			if(currentRequestId.equals(this.requestId)) {
				// Only the latest task clears loading and stops the spinner; stale results are
				// discarded.
				loading = false;
				refreshLayout.setRefreshing(false);
				// An empty later page leaves the current rows untouched and only changes the
				// footer text; an empty first page clears them.
				if (result.size() == 0) {
					// page is read from the activity field when the result arrives, so 1 means a
					// fresh search that replaces the rows and any other value appends.
					if (page == 1) {
						results.clear();
					}
					footerText.setText("没有更多数据");
				}
				else {
					if (page == 1) {
						results.clear();
						results.addAll(result);
					} else {
						results.addAll(result);
					}
					footerText.setText("加载更多数据");
				}
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work, so the scroll handler sees loading
			// set and does not start a duplicate page load.
			loading = true;
			refreshLayout.setRefreshing(true);
		}

		@Override
		protected List<StoreParcelable> doInBackground(String... params) {
			//ui线程和task线程检查点
			loading = true;
			//封装参数，发送到指定的网络
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			// All request parameters are read from activity fields at this point, not captured
			// when the task was created.
			args.add(new BasicNameValuePair("keyword", keyword));
			args.add(new BasicNameValuePair("amap_lng", app.appPrefs.longitude+""));
			args.add(new BasicNameValuePair("amap_lat", app.appPrefs.latitude+""));
			// The selected store type is sent with the prefix "1.", for example "1.5856" for the
			// default tab.
			args.add(new BasicNameValuePair("att", "1."+storeType));
			args.add(new BasicNameValuePair("orderby", currentOrder));
			args.add(new BasicNameValuePair("page", page+""));
			// Always requests 10 rows, the same value as pageSize used for page arithmetic.
			args.add(new BasicNameValuePair("page_count", 10+""));
			args.add(new BasicNameValuePair("aid", areaId));
			// Whatever ApiCaller returns is passed straight to onPostExecute, which calls size()
			// on it.
			List<StoreParcelable> stores = null;
			stores = ApiCaller.getStoresByKeyPost(
					"http://www.store-directory.example/app.php?act=p_search", args);
			return stores;
		}
		
	}
}
