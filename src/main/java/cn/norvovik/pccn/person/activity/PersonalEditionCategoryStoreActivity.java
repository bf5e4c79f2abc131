/*
 * Lists the stores of one store type and loads them a page at a time from ApiCaller. The screen
 * has four sort buttons, pull-to-refresh, load-more on scroll, and three dropdown panels
 * (category, brand, area) that share one container view. Every reload builds a GetSortStoreTask
 * whose background step reads catId, currentSortType, currentStoreType, page and aid straight from
 * the activity fields, so those fields must be set before execute is called. Each start stores a
 * fresh UUID in currentCategoryTaskUuid, and only the task holding the latest one writes its rows
 * into storeList. Choices made in the panels come back through the three listener callbacks, and
 * the PccnApp singleton carries the chosen category id and brand list between this screen and its
 * panels.
 */
package cn.norvovik.pccn.person.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.NewSellersActivity;
import cn.norvovik.pccn.activity.SearchResultActivity;
import cn.norvovik.pccn.adapter.CounselorAdapter;
import cn.norvovik.pccn.component.MyToast;
import cn.norvovik.pccn.fragments.FragmentArea;
import cn.norvovik.pccn.fragments.FragmentBrand;
import cn.norvovik.pccn.fragments.FragmentCategory;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.web.ApiCaller;

import com.gc.materialdesign.views.ButtonFloat;

import java.util.ArrayList;
import java.util.UUID;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Serves as the click listener for all its buttons and as the change listener for the three panel
 * fragments. At most one of the three IsShow flags is true at any time, because each open sets the
 * other two false and each close clears all three.
 */
public class PersonalEditionCategoryStoreActivity extends FragmentActivity implements View.OnClickListener,
		FragmentCategory.OnSelectChangedListener, FragmentBrand.OnBrandChangedListener,
		FragmentArea.OnAreaChangedListener {
	/**
	 * The tag ends in a tab so the logged message is set apart from the class name.
	 */
	private final String TAG = PersonalEditionCategoryStoreActivity.class.getName() + "\t";
	private LinearLayout layout_search;
	private Button btn_back;
	private ListView lv_store;
	private View moreView;
	private View homeBottom;
	/**
	 * Set when a store load starts and cleared only by the current task's onPostExecute. The
	 * scroll listener will not start a further page while it is true.
	 */
	private boolean isLoading; // 是否正在加载商家
	private final String SORT_STORE_BY_PAGEVIEWS = "pageviews";// 人气（浏览次数）
	private final String SORT_STORE_BY_AVGSORT = "avgsort";// 点评
	private final String SORT_STORE_BY_FINER = "finer";// 推荐
	private final String SORT_STORE_BY_DISTANCE = "juli";// 按距离
	private Button btn_sort_views, btn_sort_distance, btn_sort_comments, btn_sort_recommend;
	/**
	 * Starts as the recommend order, which matches the initial button selection and divider lines
	 * set in initView. A sort click reloads only when it changes this value.
	 */
	private String currentSortType = SORT_STORE_BY_FINER;
	private GetSortStoreTask storeTask;
	private GetBrandTask brandTask;
	/**
	 * Tokens of the newest store task and the newest brand task. A task whose own UUID differs
	 * from these when it finishes is treated as superseded.
	 */
	private UUID currentCategoryTaskUuid, currentBrandTaskUuid;
	/**
	 * One-based page number sent with each store query. A value of 1 makes onPostExecute replace
	 * the list instead of appending to it.
	 */
	private int page = 1;
	private Button btn_spinner_category, btn_spinner_brand,btn_spinner_area;
	private LinearLayout layout_spinner_category, layout_spinner_brand,layout_spinner_area;
	private ImageView iv_category, iv_brand,iv_area;

	/**
	 * Dividers between the sort buttons. Each sort case sets its own visible and gone pattern for
	 * the three of them.
	 */
	private View sortLine1, sortLine2, sortLine3;
	private FragmentManager manager;
	/**
	 * A new transaction is begun at the top of every onClick, and only the three panel cases
	 * commit it.
	 */
	private FragmentTransaction transaction;
	/**
	 * Each flag marks which panel currently occupies the shared container, and hideFragment clears
	 * all three.
	 */
	private boolean FragmentCategoryIsShow, FragmentBrandIsShow,FragmentAreaIsShow;
	private FragmentArea fragmentArea;
	private FragmentCategory fragmentCategory;
	private FragmentBrand fragmentBrand;
	
	/**
	 * Sent as the category id in store queries. Besides category changes, onBrandChanged also
	 * overwrites it with a brand id.
	 */
	private String catId = "1";// 默认查询分类Id
	/**
	 * Store type id passed to every store and brand query, to the category panel and to the
	 * screens opened from here. The intent extra replaces it when that extra is non-empty.
	 */
	private String currentStoreType = "5856";
	private CounselorAdapter counselorAdapter;
	/**
	 * Rows shown by the list. onPostExecute and OnSelectChanged clear and refill it in place, and
	 * each follows the change with notifyDataSetChanged.
	 */
	private ArrayList<StoreParcelable> storeList = new ArrayList<StoreParcelable>(0);
	private SwipeRefreshLayout refreshLayout;
	private TextView tv_category;
	private ButtonFloat btn_toTop_float;
	/**
	 * Holds firstVisibleItem from the previous onScroll call. The new value is compared with it to
	 * detect a downward scroll.
	 */
	private int lastVisibleItem;
	/**
	 * Rows per page, sent with each query and used by countPage.
	 */
	private int pageSize = 10;
	private boolean hasFootView;
	/**
	 * Display name of the store type from the intent, used as the prefix of the title text.
	 */
	private String storeType;
	private PccnApp app = PccnApp.getInstance();
	private long startTime;
	/**
	 * Area id sent as aid. initData sets it from the selected city and onAreaChanged changes it.
	 */
	private String aid = "";// 地区ID
	/**
	 * True while the back-to-top button is shown or sliding in. It keeps the show and hide
	 * animations from restarting on every scroll event.
	 */
	private boolean floatButtonShow;
	private final long animationTime = 300;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_store_new);	
		// setupUI runs before setListener. The list's own touch listener, set later, replaces the
		// keyboard-hiding one attached here, because a view holds only one OnTouchListener.
		setupUI(findViewById(R.id.layout_store_list_main));	
		// initView must fill the view fields before initData writes labels into them. setAdapter
		// must come before the first load so that onPostExecute has an adapter to notify.
		initView();
		initData();
		setAdapter();
		setListener();
		LoadLocalData();
		
		// Without a network only a toast is shown, and the list stays empty until a refresh, sort
		// or selection starts a load.
		if (app.isNetworkConnected()) {
			storeTask = new GetSortStoreTask();
			UUID storeUuid = UUID.randomUUID();
			currentCategoryTaskUuid = storeUuid;
			storeTask.setUuid(storeUuid);
			storeTask.execute();
		} else {
			Toast.makeText(this, "无法连接到网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void LoadLocalData() {		
	}

	private void initData() {
		Bundle b = getIntent().getExtras();
		aid = PccnApp.getInstance().appSettings.selectedCityId;
		// Only a non-empty currentStoreType extra changes the defaults. Two type ids select one
		// default category and label, and every other id selects the other. The choice is also
		// stored in PccnApp.selectedCategoryId, which the brand panel later receives as its catid
		// argument.
		if(b.containsKey("currentStoreType")){
			String tempStoreType = b.getString("currentStoreType");
			if(!TextUtils.isEmpty(tempStoreType)){
				currentStoreType = tempStoreType;
				if (tempStoreType.equals("5851") || tempStoreType.equals("5854")) {
					catId = "25";// 默认查询分类Id是台式电脑
					PccnApp.getInstance().selectedCategoryId = catId;
					btn_spinner_category.setText("台式电脑");
				} else {
					catId = "222";// 默认查询分类Id是手机
					PccnApp.getInstance().selectedCategoryId = catId;
					btn_spinner_category.setText("手机");
				}
			}		
		}
		// The title is set only when the extra is present, and storeType stays null otherwise.
		if(b.containsKey("StoreTypeName")){
			storeType = b.getString("StoreTypeName");
			tv_category.setText(storeType);
		}	
	}

	private void initView() {
		btn_toTop_float = (ButtonFloat) findViewById(R.id.btn_toTop);
		sortLine1 = findViewById(R.id.line_sort_1);
		sortLine2 = findViewById(R.id.line_sort_2);
		sortLine3 = findViewById(R.id.line_sort_3);
		// These visibilities, together with the selected recommend button, reproduce what the
		// recommend sort case sets, so the screen starts consistent with currentSortType.
		sortLine1.setVisibility(View.VISIBLE);
		sortLine2.setVisibility(View.VISIBLE);
		sortLine3.setVisibility(View.GONE);
		btn_sort_distance = (Button) findViewById(R.id.btn_sort_juli);
		btn_sort_views = (Button) findViewById(R.id.btn_sort_views);
		btn_sort_comments = (Button) findViewById(R.id.btn_sort_comments);
		btn_sort_recommend = (Button) findViewById(R.id.btn_sort_recommend);
		btn_sort_recommend.setSelected(true);
		
		manager = getSupportFragmentManager();
		layout_search = (LinearLayout) findViewById(R.id.layout_search);
		tv_category = (TextView) findViewById(R.id.tv_store_category);
		btn_back = (Button) findViewById(R.id.btn_back);
		// The adapter and the list listeners go on the plain ListView wrapped by the sticky-header
		// view, not on the wrapper itself.
		lv_store = ((StickyListHeadersListView) findViewById(R.id.lv_store)).getWrappedList();
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srf_refresh);
		refreshLayout.setColorSchemeResources(R.color.holo_red_light, R.color.holo_purple_light,
				R.color.holo_orange_light, R.color.holo_blue_light);
		refreshLayout.setRefreshing(false);
		homeBottom = LayoutInflater.from(this).inflate(R.layout.home_bottom, null);
		homeBottom.setTag("homeBottom");
		homeBottom.setVisibility(View.GONE);
		moreView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		moreView.setClickable(false);
		moreView.setSelected(false);
		btn_spinner_category = (Button) findViewById(R.id.btn_spinner_category);
		btn_spinner_brand = (Button) findViewById(R.id.btn_spinner_brand);
		btn_spinner_area = (Button) findViewById(R.id.btn_spinner_area);
		
		layout_spinner_category = (LinearLayout) findViewById(R.id.layout_spinner_category);
		layout_spinner_brand = (LinearLayout) findViewById(R.id.layout_spinner_brand);
		layout_spinner_area = (LinearLayout) findViewById(R.id.layout_spinner_area);
		iv_category = (ImageView) findViewById(R.id.iv_spinner_category);
		iv_brand = (ImageView) findViewById(R.id.iv_spinner_brand);
		iv_area = (ImageView) findViewById(R.id.iv_spinner_area);
	}

	private void setAdapter() {
		counselorAdapter = new CounselorAdapter(this, storeList);
		lv_store.setAdapter(counselorAdapter);
	}

	private void setListener() {
		btn_toTop_float.setOnClickListener(this);
		btn_sort_views.setOnClickListener(this);
		btn_sort_distance.setOnClickListener(this);
		btn_sort_comments.setOnClickListener(this);
		btn_sort_recommend.setOnClickListener(this);
		layout_search.setOnClickListener(this);
		layout_spinner_area.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		layout_spinner_brand.setOnClickListener(this);
		layout_spinner_category.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (app.isNetworkConnected()) {
					if (!TextUtils.isEmpty(catId)) {
						// Resetting page to 1 makes the finished task replace the list instead of
						// appending to it. The strings passed to execute are not read, because
						// doInBackground takes its query from the fields.
						page = 1;
						isLoading = true;
						storeTask = new GetSortStoreTask();
						UUID storeUuid = UUID.randomUUID();
						currentCategoryTaskUuid = storeUuid;
						storeTask.setUuid(storeUuid);
						// A refresh supersedes any running load, whose later result is then
						// dropped.
						storeTask.execute(catId + "", "", currentStoreType);
					}

				} else {
					MyToast.showShortAtCenter(PersonalEditionCategoryStoreActivity.this, getResources().getString(R.string.netError));
				}

			}
		});
		lv_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// 统计浏览次数
				final int index = position;
				// The view count is reported on a plain background thread and its result is never
				// awaited, so opening the store screen does not wait on the network.
				new Thread(new Runnable() {

					@Override
					public void run() {
						ApiCaller.browser(PccnApp.getInstance().appSettings.uid,
								counselorAdapter.getStore(index).getStoreId());
					}
				}).start();	

				Intent intent = new Intent();
				intent.setClass(PersonalEditionCategoryStoreActivity.this, NewSellersActivity.class);
				// The store object from the adapter travels as the "data" extra, together with the
				// current store type.
				intent.putExtra("data", counselorAdapter.getStore(position));
				intent.putExtra("currentStoreType", currentStoreType);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		lv_store.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				// While a panel is open, a touch on the list only closes it. Returning true
				// consumes the touch so the list neither scrolls nor registers a click underneath.
				// With no panel open, false lets the list handle the touch normally.
				if (FragmentAreaIsShow || FragmentCategoryIsShow || FragmentBrandIsShow) {
					hideFragment();
					flag = true;
				}
				return flag;
			}

		});
		
		lv_store.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Log.d(TAG, "onScroll" + ":firstVisibleItem:" + firstVisibleItem + "\tvisibleItemCount:" + visibleItemCount
						+ "\ttotalItemCount:" + totalItemCount);
				// Once the first visible row index passes 6, meaning rows 0 to 6 are above the
				// window, the back-to-top button slides in. Scrolling back among the top rows
				// slides it out.
				if(firstVisibleItem>6){
					showFloatButton();
				} else {
					hideFloatButton();
				}
				// Paging only fires while scrolling down, and only when at most one row lies below
				// the visible window. For example, 20 rows with first 14 and 5 visible gives 20 -
				// 19 = 1.
				if (firstVisibleItem > lastVisibleItem) {
					if (totalItemCount - (firstVisibleItem + visibleItemCount) <= 1) {
						if (app.isNetworkConnected() && !isLoading) {
							// countPage recomputes page from the rows already loaded, and page++
							// then points at the following page. For example, with 20 rows
							// countPage gives 2 and the query asks for page 3.
							countPage();
							page++;
							storeTask = new GetSortStoreTask();
							UUID storeUuid = UUID.randomUUID();
							currentCategoryTaskUuid = storeUuid;
							storeTask.setUuid(storeUuid);
							storeTask.execute();
						}
					}
				}

				// Saved after the checks so the next call compares against this position.
				lastVisibleItem = firstVisibleItem;
			}
		});
	}
	
	private void hideFloatButton() {
		Animation tranAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
		// The slide-out starts only while the button counts as shown. floatButtonShow drops to
		// false when the animation starts, and the button becomes INVISIBLE when it ends.
		if(floatButtonShow){
			btn_toTop_float.startAnimation(tranAnim);
		}

		tranAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				floatButtonShow = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				btn_toTop_float.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void showFloatButton() {
		Animation tranAnim = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_from_bottom);
		// The slide-in starts only while the button counts as hidden. The start callback makes the
		// button visible and sets floatButtonShow, so later scroll events do not restart the
		// animation.
		if(!floatButtonShow){
			btn_toTop_float.startAnimation(tranAnim);
		}
		
		tranAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				btn_toTop_float.setVisibility(View.VISIBLE);
				floatButtonShow = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		transaction = manager.beginTransaction();
		
		switch (v.getId()) {
		case R.id.btn_back:
			// Back first closes an open panel. Only when no panel is open does it clear the shared
			// brand list and category position and then finish.
			if (FragmentBrandIsShow || FragmentCategoryIsShow || FragmentAreaIsShow) {
				hideFragment();
			} else {
				PccnApp.getInstance().brandList = null;
				PccnApp.getInstance().categoryPosition = -1;
				finish();
			}
			break;
		case R.id.layout_search:
			Intent intent = new Intent(this, SearchResultActivity.class);
			intent.putExtra("currentStoreType", currentStoreType);
			startActivity(intent);
			break;
		case R.id.layout_spinner_category:
			try {
				// The category panel is looked up by tag so that a fragment already in the manager
				// is reused. Closing removes it, and opening adds it only when the lookup found
				// none. Opening also removes any existing brand fragment and an open area panel,
				// since all three live in layout_fragment_category.
				fragmentCategory = (FragmentCategory) manager.findFragmentByTag("fragmentCategory");
				if (FragmentCategoryIsShow) {
					transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
					if (fragmentCategory != null) {
						transaction.remove(fragmentCategory);
					}
					FragmentCategoryIsShow = false;
					FragmentBrandIsShow = false;
					FragmentAreaIsShow = false;
					btn_spinner_category.setTextColor(getResources().getColor(R.color.white));
					iv_category.setImageResource(R.drawable.arrow_white_bottom);

				} else {
					if (fragmentCategory == null) {
						// The panel receives the current store type through its constructor.
						fragmentCategory = new FragmentCategory(currentStoreType);
						transaction.add(R.id.layout_fragment_category, fragmentCategory, "fragmentCategory");
					}
					if (fragmentBrand != null) {
						transaction.remove(fragmentBrand);
						btn_spinner_brand.setTextColor(getResources().getColor(R.color.white));
						iv_brand.setImageResource(R.drawable.arrow_white_bottom);
					}
					if(fragmentArea != null && FragmentAreaIsShow){
						transaction.remove(fragmentArea);
						btn_spinner_area.setTextColor(getResources().getColor(R.color.white));
						iv_area.setImageResource(R.drawable.arrow_white_bottom);
						
					}
					
					transaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
					fragmentCategory.setOnSelectChangedListener(this);
					transaction.show(fragmentCategory);
					btn_spinner_category.setTextColor(getResources().getColor(R.color.text_green));
					iv_category.setImageResource(R.drawable.arrow_green_up);
					FragmentCategoryIsShow = true;
					FragmentBrandIsShow = false;
					FragmentAreaIsShow = false;
				}

				// One commit applies the removals, the add and the show together, with the chosen
				// animations.
				transaction.commit();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.layout_spinner_brand:
			// Opening the brand panel creates it, if needed, with PccnApp.selectedCategoryId as
			// its catid argument. It then uses replace, which removes every fragment in the shared
			// container before adding the brand panel.
			fragmentBrand = (FragmentBrand) manager.findFragmentByTag("fragmentBrand");
			if (FragmentBrandIsShow) {
				transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
				if (fragmentBrand != null) {
					transaction.remove(fragmentBrand);
				}
				btn_spinner_brand.setTextColor(getResources().getColor(R.color.white));
				iv_brand.setImageResource(R.drawable.arrow_white_bottom);

				FragmentBrandIsShow = false;
				FragmentCategoryIsShow = false;
				FragmentAreaIsShow = false;
			} else {
				if (fragmentBrand == null) {
					fragmentBrand = new FragmentBrand();
					Bundle bundle = new Bundle();
					bundle.putString("catid", PccnApp.getInstance().selectedCategoryId);
					fragmentBrand.setArguments(bundle);
				}
				if (fragmentCategory != null && FragmentCategoryIsShow) {
					transaction.remove(fragmentCategory);
					btn_spinner_category.setTextColor(getResources().getColor(R.color.white));
					iv_category.setImageResource(R.drawable.arrow_white_bottom);
				}
				if(fragmentArea != null && FragmentAreaIsShow){
					transaction.remove(fragmentArea);
					btn_spinner_area.setTextColor(getResources().getColor(R.color.white));
					iv_area.setImageResource(R.drawable.arrow_white_bottom);
				}
				transaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
				transaction.replace(R.id.layout_fragment_category, fragmentBrand, "fragmentBrand");
				btn_spinner_brand.setTextColor(getResources().getColor(R.color.text_green));
				iv_brand.setImageResource(R.drawable.arrow_green_up);
				fragmentBrand.setOnBrandChangedListener(this);
				FragmentBrandIsShow = true;
				FragmentCategoryIsShow = false;
				FragmentAreaIsShow = false;
			}

			transaction.commit();
			break;
		case R.id.layout_spinner_area:				
			try {
				// The area panel follows the same open and close pattern as the category panel and
				// uses the same container.
				fragmentArea = (FragmentArea) manager.findFragmentByTag("fragmentArea");
				if (FragmentAreaIsShow) {
					transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
					if (fragmentArea != null) {
						transaction.remove(fragmentArea);
					}
					FragmentCategoryIsShow = false;
					FragmentAreaIsShow = false;
					FragmentBrandIsShow = false;
					btn_spinner_area.setTextColor(getResources().getColor(R.color.white));
					iv_area.setImageResource(R.drawable.arrow_white_bottom);

				} else {
					if (fragmentArea == null) {
						fragmentArea = new FragmentArea();
						transaction.add(R.id.layout_fragment_category, fragmentArea, "fragmentArea");
					}
					
					if(fragmentBrand != null && FragmentBrandIsShow){
						transaction.remove(fragmentBrand);
						btn_spinner_brand.setTextColor(getResources().getColor(R.color.white));
						iv_brand.setImageResource(R.drawable.arrow_white_bottom);
					}
					if(fragmentCategory != null && FragmentCategoryIsShow){
						transaction.remove(fragmentCategory);
						btn_spinner_category.setTextColor(getResources().getColor(R.color.white));
						iv_category.setImageResource(R.drawable.arrow_white_bottom);
					}
					
					transaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
					fragmentArea.setOnAreaChangedListener(this);
					transaction.show(fragmentArea);
					btn_spinner_area.setTextColor(getResources().getColor(R.color.text_green));
					iv_area.setImageResource(R.drawable.arrow_green_up);
					FragmentAreaIsShow = true;
					FragmentBrandIsShow = false;
					FragmentCategoryIsShow = false;
				}

				transaction.commit();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_sort_juli:

			if (FragmentBrandIsShow || FragmentCategoryIsShow  || FragmentAreaIsShow) {
				hideFragment();
			}
			sortLine1.setVisibility(View.GONE);
			sortLine2.setVisibility(View.VISIBLE);
			sortLine3.setVisibility(View.VISIBLE);
			btn_sort_views.setSelected(false);
			btn_sort_distance.setSelected(true);
			btn_sort_comments.setSelected(false);
			btn_sort_recommend.setSelected(false);
			// Only a change of sort order reloads. Setting page to 1 and isLoading to true makes
			// the new result replace the list and blocks scroll paging in the meantime. Clicking
			// the already selected order only closes an open panel and reapplies the dividers.
			if (!currentSortType.equals(SORT_STORE_BY_DISTANCE)) {
				currentSortType = SORT_STORE_BY_DISTANCE;
				page = 1;
				isLoading = true;
				storeTask = new GetSortStoreTask();
				UUID storeUuid = UUID.randomUUID();
				currentCategoryTaskUuid = storeUuid;
				storeTask.setUuid(storeUuid);
				storeTask.execute();

			}
			break;
		case R.id.btn_sort_views:
			if (FragmentBrandIsShow || FragmentCategoryIsShow  || FragmentAreaIsShow) {
				hideFragment();
			}
			sortLine1.setVisibility(View.GONE);
			sortLine2.setVisibility(View.GONE);
			sortLine3.setVisibility(View.VISIBLE);
			btn_sort_views.setSelected(true);
			btn_sort_distance.setSelected(false);
			btn_sort_comments.setSelected(false);
			btn_sort_recommend.setSelected(false);
			// Same steps as the distance case, with this button's divider pattern and sort key.
			if (!currentSortType.equals(SORT_STORE_BY_PAGEVIEWS)) {
				currentSortType = SORT_STORE_BY_PAGEVIEWS;
				page = 1;
				isLoading = true;
				storeTask = new GetSortStoreTask();
				UUID storeUuid = UUID.randomUUID();
				currentCategoryTaskUuid = storeUuid;
				storeTask.setUuid(storeUuid);
				storeTask.execute();

			}
			break;
		case R.id.btn_sort_comments:
			if (FragmentBrandIsShow || FragmentCategoryIsShow  || FragmentAreaIsShow) {
				hideFragment();
			}
			sortLine1.setVisibility(View.VISIBLE);
			sortLine2.setVisibility(View.GONE);
			sortLine3.setVisibility(View.GONE);
			btn_sort_views.setSelected(false);
			btn_sort_distance.setSelected(false);
			btn_sort_comments.setSelected(true);
			btn_sort_recommend.setSelected(false);
			// Same steps as the distance case, with this button's divider pattern and sort key.
			if (!currentSortType.equals(SORT_STORE_BY_AVGSORT)) {
				currentSortType = SORT_STORE_BY_AVGSORT;
				page = 1;
				isLoading = true;
				storeTask = new GetSortStoreTask();
				UUID storeUuid = UUID.randomUUID();
				currentCategoryTaskUuid = storeUuid;
				storeTask.setUuid(storeUuid);
				storeTask.execute();

			}
			break;
		case R.id.btn_sort_recommend:
			if (FragmentBrandIsShow || FragmentCategoryIsShow  || FragmentAreaIsShow) {
				hideFragment();
			}
			sortLine1.setVisibility(View.VISIBLE);
			sortLine2.setVisibility(View.VISIBLE);
			sortLine3.setVisibility(View.GONE);
			btn_sort_views.setSelected(false);
			btn_sort_distance.setSelected(false);
			btn_sort_comments.setSelected(false);
			btn_sort_recommend.setSelected(true);
			// Returns to the initial order. The divider pattern here matches the one set in
			// initView.
			if (!currentSortType.equals(SORT_STORE_BY_FINER)) {

				currentSortType = SORT_STORE_BY_FINER;
				page = 1;
				isLoading = true;
				storeTask = new GetSortStoreTask();
				UUID storeUuid = UUID.randomUUID();
				currentCategoryTaskUuid = storeUuid;
				storeTask.setUuid(storeUuid);
				storeTask.execute();
			}

			break;
		case R.id.btn_toTop:
			// Jumps the list back to its first row. Paging is unaffected, because page is kept.
			counselorAdapter.notifyDataSetChanged();
			lv_store.setSelection(0);
			
			break;
		default:
			break;
		}

	}

	@Override
	public void OnSelectChanged(Category category) {
		// 分类选择回调监听
		btn_spinner_category.setText(category.name);
		// The title becomes the store type name, a tab, then the category name.
		tv_category.setText(storeType + "\t" + category.name);	
		if (FragmentBrandIsShow || FragmentCategoryIsShow  || FragmentAreaIsShow) {
			hideFragment();
		}		
		// Picking the category already in use only relabels the screen and closes the panel. A new
		// category clears the cached brand list and the visible rows at once, then starts a brand
		// task and a store task for page 1, and the brand button label returns to its default.
		if(!category.catId.equals(catId)){
			PccnApp.getInstance().brandList = null;
			page = 1;
			catId = category.catId;
			PccnApp.getInstance().selectedCategoryId = catId;
			// The chosen category id is what the brand panel reads for its catid argument the next
			// time it is created.
			PccnApp.getInstance().selectedStoreType = currentStoreType;
			if (app.isNetworkConnected()) {				
				storeList.clear();
				counselorAdapter.notifyDataSetChanged();
				// 改变分类后查询品牌数据
				brandTask = new GetBrandTask(category.catId);
				UUID brandUuid = UUID.randomUUID();
				currentBrandTaskUuid = brandUuid;
				brandTask.setUuid(brandUuid);
				brandTask.execute();
				// 改变查询商家列表
				storeTask = new GetSortStoreTask();
				UUID storeUuid = UUID.randomUUID();
				currentCategoryTaskUuid = storeUuid;
				storeTask.setUuid(storeUuid);
				storeTask.execute();
			} else {
				Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT).show();
			}
			btn_spinner_brand.setText("品牌");
		}
	}
	
	@Override
	public void onAreaChanged(City2 city) {		
		// The city id is compared with aid, so choosing the same area again does not reload. A new
		// area resets page to 1 and starts a store task.
		if (!aid.equals(city.getCid())){
			aid = city.getCid();
			page = 1;
			storeTask = new GetSortStoreTask();
			UUID storeUuid = UUID.randomUUID();
			currentCategoryTaskUuid = storeUuid;
			storeTask.setUuid(storeUuid);
			storeTask.execute();
		}
		btn_spinner_area.setText(city.getCname());
		if (FragmentBrandIsShow || FragmentCategoryIsShow  || FragmentAreaIsShow) {
			hideFragment();
		}
		
	}
	
	@Override
	public void onBrandChanged(Brand brand) {
		// 品牌选择回调监听
		btn_spinner_brand.setText(brand.brandName);
		if (FragmentBrandIsShow || FragmentCategoryIsShow  || FragmentAreaIsShow) {
			hideFragment();
		}
		// The brand id is compared with catId and then stored in it, so the next store query sends
		// the brand id in the category position. Choosing the same id again does not reload.
		if (!brand.brandId.equals(catId)) {
			page = 1;
			catId = brand.brandId;
			// 改变品牌后查询商家列表
			if (app.isNetworkConnected()) {
				storeTask = new GetSortStoreTask();
				UUID storeUuid = UUID.randomUUID();
				currentCategoryTaskUuid = storeUuid;
				storeTask.setUuid(storeUuid);
				storeTask.execute();
			} else {
				Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Loads one page of stores for the current field values and does not read its params. On
	 * completion it logs the elapsed seconds and, if it is still the newest task, writes its rows
	 * into storeList.
	 */
	private class GetSortStoreTask extends AsyncTask<String, String, ArrayList<StoreParcelable>> {
		private UUID uuid;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// startTime is an activity field, so it holds the start time of the most recently
			// begun task.
			startTime = System.currentTimeMillis();
			refreshLayout.setRefreshing(true);
		}

		@Override
		protected ArrayList<StoreParcelable> doInBackground(String... params) {
			isLoading = true;
			// 进行网络请求，获取商家数据
			ArrayList<StoreParcelable> store = ApiCaller.getSortStoreList(catId, currentSortType, currentStoreType,
					app.appSettings.latitude, app.appSettings.longitude, page + "", pageSize + "",aid);
			return store;
		}

		@Override
		protected void onPostExecute(ArrayList<StoreParcelable> results) {
			super.onPostExecute(results);
			long stopTime = System.currentTimeMillis();
			// Whole seconds by integer division, so 2500 ms is logged as 2.
			long resultTime = (stopTime - startTime) / 1000;
			Log.i(TAG, "数据请求完成,总共耗时:" + resultTime + "秒");
			// The list is made visible even when the task turns out to be superseded.
			lv_store.setVisibility(View.VISIBLE);
			ArrayList<StoreParcelable> result = results;
			Log.e(TAG, "currentCategoryTaskUuid:" + currentCategoryTaskUuid + "\t:getUuid():" + getUuid());
			// Only the most recently started store task may touch the list. Every start site
			// stores a fresh UUID in currentCategoryTaskUuid, so a slower response to an older
			// query is dropped here and leaves isLoading and the spinner untouched.
			if (currentCategoryTaskUuid.equals(getUuid())) {				
				isLoading = false;
				refreshLayout.setRefreshing(false);
				// Page 1 replaces the rows, so a reload after a sort or filter change starts from
				// the top. Later pages are appended.
				if (page == 1) {
					storeList.clear();
					storeList.addAll(result);
				} else {
					storeList.addAll(result);
				}
				counselorAdapter.notifyDataSetChanged();

			}
		}

		public UUID getUuid() {
			return uuid;
		}

		public void setUuid(UUID uuid) {
			this.uuid = uuid;
		}
	}

	/**
	 * Fetches the brands of one category for the current store type. Its own catId field keeps the
	 * category given at construction, separate from later changes to the activity's catId.
	 */
	private class GetBrandTask extends AsyncTask<Integer, Object, ArrayList<Brand>> {
		private String catId;
		private UUID uuid;

		public GetBrandTask(String catId) {
			this.catId = catId;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected ArrayList<Brand> doInBackground(Integer... params) {
			ArrayList<Brand> brands = ApiCaller.getBrandsByCategory(catId, currentStoreType);
			return brands;
		}

		@Override
		protected void onPostExecute(ArrayList<Brand> result) {
			// Only the newest brand task publishes its list to PccnApp.brandList, and an older one
			// clears that list instead.
			if (currentBrandTaskUuid.equals(getUuid())) {

				PccnApp.getInstance().brandList = result;
			} else {
				PccnApp.getInstance().brandList = null;
			}

			System.out.println("品牌结果" + result.toString());
		}

		public UUID getUuid() {
			return uuid;
		}

		public void setUuid(UUID uuid) {
			this.uuid = uuid;
		}

	}
	
	public void countPage() {		
		// Rounds storeList.size() divided by pageSize up to whole pages. For example, 23 rows give
		// 2 plus 1 for the remainder, so page becomes 3, and an empty list gives 0.
		int taskCompleteCount = storeList.size()/pageSize;
		if(storeList.size()%pageSize != 0){
			taskCompleteCount ++ ;
		}
		page = taskCompleteCount;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// With a dropdown open, Back only closes it and the key is consumed. Otherwise Back clears
		// the shared spinner and brand state before default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && (FragmentBrandIsShow || FragmentCategoryIsShow  || FragmentAreaIsShow)) {
			hideFragment();
			flag = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				PccnApp.getInstance().brandList = null;
				// Unlike the on-screen back button, the Back key also empties selectedCategoryId.
				PccnApp.getInstance().selectedCategoryId = "";
				PccnApp.getInstance().categoryPosition = -1;
			}
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void hideFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		// Each panel is looked up by tag and removed if present, whether or not its flag is set,
		// and its button returns to the closed colour and arrow. A single commit applies all the
		// removals, after which every flag is false and the keyboard is hidden.
		FragmentCategory categoryFragment = (FragmentCategory) manager.findFragmentByTag("fragmentCategory");
		if (categoryFragment != null) {
			transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			transaction.remove(categoryFragment);
			btn_spinner_category.setTextColor(getResources().getColor(R.color.white));
			iv_category.setImageResource(R.drawable.arrow_white_bottom);

		}

		FragmentBrand brandFragment = (FragmentBrand) manager.findFragmentByTag("fragmentBrand");
		if (brandFragment != null) {
			transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			transaction.remove(brandFragment);
			btn_spinner_brand.setTextColor(getResources().getColor(R.color.white));
			iv_brand.setImageResource(R.drawable.arrow_white_bottom);
		}
		
		FragmentArea areaFragment = (FragmentArea) manager.findFragmentByTag("fragmentArea");
		if (areaFragment != null) {
			transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			transaction.remove(areaFragment);
			btn_spinner_area.setTextColor(getResources().getColor(R.color.white));
			iv_area.setImageResource(R.drawable.arrow_white_bottom);

		}
		
		transaction.commit();
		FragmentBrandIsShow = false;
		FragmentCategoryIsShow = false;
		FragmentAreaIsShow = false;
		hideSoftKeyboard(this);
	}

	// 在这里递归遍历所有子View,这样不影响某些输入框或者将输入框设置隐藏软键盘,可避免覆写dispatchTouchEvent方法.
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			// The listener returns false, so after the keyboard is hidden the touch still reaches
			// the view's own handling. EditText views are skipped so that tapping them keeps the
			// keyboard.
			view.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(PersonalEditionCategoryStoreActivity.this);
					return false;
				}

			});
		}
		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			// Recursing into each child reaches every descendant, depth first.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			View currentFocusedView = activity.getCurrentFocus();
			// With no focused view there is no window token to pass, so nothing is hidden. Any
			// exception is printed and swallowed.
			if (currentFocusedView != null) {
				inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
