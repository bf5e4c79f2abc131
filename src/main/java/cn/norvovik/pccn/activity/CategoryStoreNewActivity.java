/*
 * Shows a paged, sticky-header list of stores for one category and store type, with four sort
 * buttons and three mutually exclusive drop-down panels (category, brand, area) that share one
 * fragment container. Every load (the first one, pull-to-refresh, a sort change, a panel selection
 * or scrolling to the bottom) creates a StoreListTask and stamps it with a fresh UUID that is also
 * stored in storeTaskId. Only the task holding the newest ID may change the list. The task builds
 * its request from the activity's shared fields categoryId, sortKey, page and cityCode, so these
 * must be set before execute is called. When page is 1 the result replaces the list; any other
 * page is appended. Choosing a category also starts a CategoryListTask, which publishes the brand
 * list into PccnApp.contactItems, and then opens the brand panel.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CounselorAdapter2;
import cn.norvovik.pccn.component.CustomSwipeRefreshLayout;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.fragment.BrandFragment;
import cn.norvovik.pccn.fragment.CategoryFragment;
import cn.norvovik.pccn.fragment.ChangeCityFragment;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.network.ApiCaller;

import com.gc.materialdesign.views.ButtonFloat;

import java.util.ArrayList;
import java.util.UUID;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 查询-列出某一小类下的全部厂家数据
*/
public class CategoryStoreNewActivity extends PccnBaseActivity implements OnClickListener, ChangeCityFragment.CityPickListener,
	BrandFragment.BrandSelectListener, CategoryFragment.OnCategorySelectedListener{
	/**
	 * Used as the tag for the request-duration line logged by StoreListTask.
	 */
	private final String logTag = CategoryStoreNewActivity.class.getName() + "\t";
	private final String sortPageviews = "pageviews"; //按人气
	private final String sortComments = "avgsort";      //按评论
	private final String sortRecommend = "finer";      //推荐
	private final String sortDistance = "juli";      //离我最近
	/**
	 * Sent to the server as the sort parameter. It starts as the recommended sort to match the
	 * button selected in onCreate, and each sort button reloads only when its key differs from
	 * this value.
	 */
	private String sortKey = sortRecommend; //排序key
	
	/**
	 * When it is 1, StoreListTask.onPostExecute replaces the list; any other value makes it
	 * append. Load-more derives the next value from stores.size().
	 */
	int page = 1;  //加载更多时的页码
	/**
	 * These defaults hold only when the intent carries no non-empty currentStoreType extra.
	 */
	String categoryId = "1", storeType="5856";
	/**
	 * Starts from the saved city id in appPrefs; onCitySelected compares against it to skip
	 * reloading the same city.
	 */
	private String cityCode = "";
	/**
	 * Mutated in place (clear and addAll) and then followed by notifyDataSetChanged on
	 * storeAdapter, which is built from this list.
	 */
	ArrayList<StoreParcelable> stores = new ArrayList<StoreParcelable>(0);
	/**
	 * Used both as the page size sent to the server and as the divisor when load-more works out
	 * the next page.
	 */
	int pageSize = 10; //分页大小
	PccnApp app = PccnApp.getInstance(); //获取app
	/**
	 * fullReload decides whether onPreExecute shows the refresh spinner. loading blocks load-more
	 * and is cleared only when the newest task finishes.
	 */
	boolean 
		fullReload = true, loading;  //fullReload: 需要重新加载全部数据并显示刷新动画; loading: 正在下载数据
	private final long refreshInterval = 5 * 60; //刷新数据的时间间隔
	private StickyListHeadersListView storeList;  //厂家展示的列表
	private CustomSwipeRefreshLayout refreshLayout; //刷新布局
	ButtonFloat toTopButton; //返回顶部的按钮
	private View 
		homeBottomView, //底部布局
		moreFooter, //加载更多布局
		addStoreFooter; //添加店铺布局
	StoreListTask storeTask; //加载店铺列表的异步任务
	private CategoryListTask categoryTask;
	/**
	 * Plays the same role for CategoryListTask as storeTaskId does for the store task.
	 */
	private UUID categoryTaskId;
	/**
	 * A finished StoreListTask applies its result only if its own taskId still equals this value,
	 * so each new start makes all earlier tasks stale.
	 */
	UUID storeTaskId; //最后一次启动的店铺列表任务的ID
	CounselorAdapter2 storeAdapter; //店铺列表的适配器
	private Button 
		sortViewsButton,  //按人气
		sortJuliButton,      //按距离
		sortCommentsButton, //按评论
		sortRecommendButton, //综合排序
		backButton,		//返回
		categorySpinnerButton, //大类选择按钮
		brandSpinnerButton, //品牌选择按钮
		areaSpinnerButton; //地区选择按钮
	private View	
		sortLine1,
		sortLine2,
		sortLine3;
	private LinearLayout 
		categoryLayout,
		brandLayout,
		areaLayout,
		searchLayout; //搜索布局
	private ImageView
		categoryArrow, //分类下拉箭头 
		brandArrow, //品牌下拉箭头
		areaArrow; //地区下拉箭头
	/**
	 * Set in each task's onPreExecute, so the logged duration is measured from the most recent
	 * start.
	 */
	private long requestStartTime; //请求开始时间
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private TextView categoryText;
	private CategoryFragment categoryFragment;
	private BrandFragment brandFragment;
	private ChangeCityFragment areaFragment;
	private String storeTypeName;
	/**
	 * 上一次滚动时第一个可见条目的位置
	 */
	int lastFirstVisible;
	
	/**
	 * 左侧分类，品牌，地区下拉框展开状态
	 */
	boolean categoryShowing,brandShowing,areaShowing;
	
	/**
	 * Changed only in the animation callbacks. onScroll starts a slide animation only when this
	 * flag disagrees with the scroll position, so the button animates once each time it crosses
	 * the threshold.
	 */
	boolean toTopVisible;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_store_new);
		//隐藏键盘
		setupUI(findViewById(R.id.layout_store_list_main));
		toTopButton = (ButtonFloat) findViewById(R.id.btn_toTop);
		sortLine1 = findViewById(R.id.line_sort_1);
		sortLine2 = findViewById(R.id.line_sort_2);
		sortLine3 = findViewById(R.id.line_sort_3);
		//排序条目之间的分割线
		sortLine1.setVisibility(View.VISIBLE);
		sortLine2.setVisibility(View.VISIBLE);
		sortLine3.setVisibility(View.GONE);
		
		sortJuliButton = (Button) findViewById(R.id.btn_sort_juli);
		sortViewsButton = (Button) findViewById(R.id.btn_sort_views);
		sortCommentsButton = (Button) findViewById(R.id.btn_sort_comments);
		sortRecommendButton = (Button) findViewById(R.id.btn_sort_recommend);
		
		//默认选择了排序条目中的综合排序
		sortRecommendButton.setSelected(true);
		fragmentManager = getSupportFragmentManager();
		
		searchLayout = (LinearLayout) findViewById(R.id.layout_search);
		categoryText = (TextView) findViewById(R.id.tv_store_category);
		backButton = (Button) findViewById(R.id.btn_back);
		storeList = (StickyListHeadersListView) findViewById(R.id.lv_store);
		refreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.srf_refresh);
		//设置刷新时动画的颜色，可以设置4个
		refreshLayout.setColorSchemeResources(R.color.holo_red_light, R.color.holo_purple_light,
				R.color.holo_orange_light, R.color.holo_blue_light);
		refreshLayout.setRefreshing(false);
		refreshLayout.setStickyListHeadersListView(storeList);
		homeBottomView = LayoutInflater.from(this).inflate(R.layout.home_bottom, null);
		homeBottomView.setTag("homeBottom");
		homeBottomView.setVisibility(View.GONE);
		moreFooter = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		moreFooter.setClickable(false);
		moreFooter.setSelected(false);
		
		categorySpinnerButton = (Button) findViewById(R.id.btn_spinner_category);
		brandSpinnerButton = (Button) findViewById(R.id.btn_spinner_brand);
		areaSpinnerButton = (Button) findViewById(R.id.btn_spinner_area);
		
		categoryLayout = (LinearLayout) findViewById(R.id.layout_spinner_category);
		brandLayout = (LinearLayout) findViewById(R.id.layout_spinner_brand);
		areaLayout = (LinearLayout) findViewById(R.id.layout_spinner_area);
		
		categoryArrow = (ImageView) findViewById(R.id.iv_spinner_category);
		brandArrow = (ImageView) findViewById(R.id.iv_spinner_brand);
		areaArrow = (ImageView) findViewById(R.id.iv_spinner_area);

		addStoreFooter = LayoutInflater.from(this).inflate(R.layout.add_store_footview, null);  //添加店铺的布局
		addStoreFooter.setTag("Add Store"); 
		LinearLayout layoutAddStore = (LinearLayout) addStoreFooter.findViewById(R.id.iv_add_store_bar);  //点击进入添加店铺的按钮
		layoutAddStore.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CategoryStoreNewActivity.this, AddStoreActivity2.class);
				startActivity(intent);
			}
		});
		
		//读取传入的参数
		Bundle extras = getIntent().getExtras();
		cityCode = PccnApp.getInstance().appPrefs.cityId;
		if(extras.containsKey("currentStoreType")){
			String currentStoreType = extras.getString("currentStoreType");
			if(!TextUtils.isEmpty(currentStoreType)){
				storeType = currentStoreType;
				if(currentStoreType.equals("5851") || currentStoreType.equals("5854")){
					categoryId = "25";
					PccnApp.getInstance().selectedCategoryId = categoryId;
					categorySpinnerButton.setText("台式电脑");
				}else{
					categoryId = "222";
					PccnApp.getInstance().selectedCategoryId = categoryId;
					categorySpinnerButton.setText("手机");
				}
			}
		}
		// The area button starts with the saved city name, matching cityCode.
		areaSpinnerButton.setText(app.appPrefs.cityName);
		if(extras.containsKey("StoreTypeName")){
			this.storeTypeName = extras.getString("StoreTypeName");
			categoryText.setText(this.storeTypeName);
		}
		
		storeAdapter = new CounselorAdapter2(this, stores);
		storeList.setAdapter(storeAdapter);
		//右下角返回顶部按钮的监听器
		toTopButton.setOnClickListener(this);
		sortViewsButton.setOnClickListener(this);
		sortJuliButton.setOnClickListener(this);
		sortCommentsButton.setOnClickListener(this);
		sortRecommendButton.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		//绑定左侧聚类按钮的相应事件
		brandLayout.setOnClickListener(this);
		categoryLayout.setOnClickListener(this);
		
		//refreshLayout 设置监听器
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			// 下拉事件
			@Override
			public void onRefresh() {
				if(app.isNetworkConnected()){
					// A pull with no category is ignored; a pull while a load is running
					// supersedes it, and the older result is dropped.
					if(!TextUtils.isEmpty(categoryId)){
						page = 1;
						loading = true;
						fullReload = true;
						storeTask = new StoreListTask();
						storeTaskId = UUID.randomUUID();
						storeTask.taskId = storeTaskId;
						storeTask.execute(categoryId + "","",storeType);
					}
				}else{
					ToastUtil.show(CategoryStoreNewActivity.this,getResources().getString(R.string.netError));
				}
			}
		});
		
		//item的点击事件
		storeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// position is final so that the background thread can read the same row. The page-view
			// call runs off the UI thread while the details screen opens at once with the store
			// parcelable and the current storeType.
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Thread t = new Thread(new Runnable(){//记录访问的记录
					public void run() {
						ApiCaller.addPageView(PccnApp.getInstance().appPrefs.userId, storeAdapter.getStore(position).storeId);
					}
				});
				t.start();
				Intent intent = new Intent();
				intent.setClass(CategoryStoreNewActivity.this, NewSellersActivity.class);
				intent.putExtra("data", storeAdapter.getStore(position));
				intent.putExtra("currentStoreType", storeType);
				startActivity(intent);
				CategoryStoreNewActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		//点击空白处，隐藏出现的分类布局
		storeList.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(areaShowing || categoryShowing || brandShowing){
					hideAllPanels();
					return true;
				}
				return false;
			}
		});
		/**
		 * 滚动监听器
		 */
		storeList.setOnScrollListener(new OnScrollListener(){
			public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				//顶部按钮动画效果
				if(firstVisibleItem > 6){
					Animation slideInBottom = AnimationUtils.loadAnimation(CategoryStoreNewActivity.this, R.anim.slide_in_from_bottom);
					if(!toTopVisible){  //toTopVisible初始为false
						toTopButton.startAnimation(slideInBottom);
					}
					slideInBottom.setAnimationListener(new Animation.AnimationListener(){
						public void onAnimationEnd(Animation arg0) {
						}
						public void onAnimationRepeat(Animation arg0) {
						}
						public void onAnimationStart(Animation arg0) {
							toTopButton.setVisibility(View.VISIBLE);
							toTopVisible = true;
						}
					});
				}else{
					Animation slideOutBottom = AnimationUtils.loadAnimation(CategoryStoreNewActivity.this, R.anim.slide_out_to_bottom);
					if(toTopVisible){
						toTopButton.startAnimation(slideOutBottom);
					}
					slideOutBottom.setAnimationListener(new Animation.AnimationListener(){
						
						public void onAnimationEnd(Animation arg0) {
							toTopButton.setVisibility(View.INVISIBLE);
						}
						public void onAnimationRepeat(Animation arg0) {
						}

						public void onAnimationStart(Animation arg0) {
							toTopVisible = false;
						}
					});
				}
				//加载更多
				if(firstVisibleItem > lastFirstVisible){
					// Load-more fires only when scrolling down and at most one item lies below the
					// visible ones. For example, with 20 items, the first visible at 14 and 5
					// visible, 20 - 19 = 1.
					if(totalItemCount - (firstVisibleItem + visibleItemCount) <= 1){ //底部最后一个item
						if(app.isNetworkConnected() && !loading){
								// Works out how many pages are loaded, counting a partly filled
								// last page, then asks for the next one. With 20 stores: 20/10 =
								// 2, the remainder is 0 so it stays 2, and the request is for page
								// 3. With 25 stores: 2, the remainder of 5 raises it to 3, and the
								// request is for page 4.
								page = stores.size() / pageSize;
								page = stores.size() % pageSize == 0 ? page : page + 1;
								page += 1;
								// Keeps the refresh spinner hidden during load-more. Because page
								// is not 1, the result is appended.
								fullReload = false;
								storeTask = new StoreListTask();
								storeTaskId = UUID.randomUUID();
								storeTask.taskId = storeTaskId;
								storeTask.execute();
						}
					}
				}
				lastFirstVisible = firstVisibleItem;
			}
			//滚动状态改变时的回调
			public void onScrollStateChanged(AbsListView view,int scrollState) {
			}
		});
		// The first load shows the spinner. When offline, only a toast appears and the list stays
		// empty until a later reload.
		if(app.isNetworkConnected()){//加载店铺信息
			refreshLayout.setRefreshing(true);
			storeTask = new StoreListTask();
			storeTaskId = UUID.randomUUID();
			storeTask.taskId = storeTaskId;
			storeTask.execute();
		}else{
			Toast.makeText(CategoryStoreNewActivity.this, "无法连接到网络", Toast.LENGTH_SHORT).show();
		}
		// Opens the category panel when the screen starts. categoryShowing is still false here, so
		// the toggle opens rather than closes.
		toggleCategory(); //默认加载类别，左侧分类菜单
	}
	
	@Override
	public void onClick(View v) {
		fragmentTransaction = fragmentManager.beginTransaction();
		switch(v.getId()){
			case R.id.layout_search:       //搜索
				Intent searchIntent = new Intent(CategoryStoreNewActivity.this, SearchResultActivity.class);
				searchIntent.putExtra("currentStoreType",storeType);
				startActivity(searchIntent);
				break;
			case R.id.btn_back: //返回
				//如果左侧分类，品牌，区域下拉框显示出来，则应该隐藏它们
				if(brandShowing || categoryShowing || areaShowing){
					hideAllPanels();
				}else{
					PccnApp.getInstance().contactItems = null;
					PccnApp.getInstance().categoryPosition = -1;
					finish();
				}
				break;
			case R.id.layout_spinner_category:  //tab选项中，类别
				toggleCategory();
				break;
			case R.id.layout_spinner_brand: //左侧tab中品牌
				toggleBrand();
				break;
			case R.id.layout_spinner_area: //左侧tab中地区
				// The area fragment is found by its tag, so a panel added earlier is recognised.
				// Opening adds the fragment if it is absent, removes whichever other panel is
				// flagged as showing, and registers this activity as cityListener. Closing removes
				// the fragment. The same transaction is committed in both cases.
				try{
					areaFragment = (ChangeCityFragment)fragmentManager.findFragmentByTag("fragmentArea");
					if(areaShowing){ //执行关闭动画
						fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
						if(areaFragment != null){
							fragmentTransaction.remove(areaFragment);
						}
						categoryShowing = false;
						areaShowing = false;
						brandShowing = false;
						areaSpinnerButton.setTextColor(getResources().getColor(R.color.white));
						areaArrow.setImageResource(R.drawable.arrow_white_bottom);
					}else{ //执行展开动画
						if(areaFragment == null){
							areaFragment = new ChangeCityFragment();
							fragmentTransaction.add(R.id.layout_fragment_category, areaFragment,"fragmentArea");
						}
						if(brandFragment != null && brandShowing){
							fragmentTransaction.remove(brandFragment);
							brandSpinnerButton.setTextColor(getResources().getColor(R.color.white));
							brandArrow.setImageResource(R.drawable.arrow_white_bottom);
						}
						if(categoryFragment != null && categoryShowing){
							fragmentTransaction.remove(categoryFragment);
							categorySpinnerButton.setTextColor(getResources().getColor(R.color.white));
							categoryArrow.setImageResource(R.drawable.arrow_white_bottom);
						}
						fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom); //动画
						areaFragment.cityListener = this;
						fragmentTransaction.show(areaFragment);
						areaSpinnerButton.setTextColor(getResources().getColor(R.color.text_green));
						areaArrow.setImageResource(R.drawable.arrow_green_up);
						areaShowing = true;
						brandShowing = false;
						categoryShowing = false;
					}
					fragmentTransaction.commit();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.btn_sort_juli: //离我最近
				if(brandShowing || categoryShowing || areaShowing){
					hideAllPanels();
				}
				// Clears any open panel before re-sorting, then updates the dividers and the
				// selected states.
				sortLine1.setVisibility(View.GONE);
				sortLine2.setVisibility(View.VISIBLE);
				sortLine3.setVisibility(View.VISIBLE);
				sortViewsButton.setSelected(false);
				sortJuliButton.setSelected(true);
				sortCommentsButton.setSelected(false);
				sortRecommendButton.setSelected(false);
				// Tapping the sort that is already active changes only the visuals. A new sort
				// restarts from page 1 with the spinner, so the result replaces the list.
				if(!sortKey.equals(sortDistance)){
					fullReload = true;
					sortKey = sortDistance;
					page = 1;
					loading = true;
					storeTask = new StoreListTask();
					storeTaskId = UUID.randomUUID();
					storeTask.taskId = storeTaskId;
					storeTask.execute();
				}
				break;
			case R.id.btn_sort_views: //按人气
				if(brandShowing || categoryShowing || areaShowing){
					hideAllPanels();
				}
				sortLine1.setVisibility(View.GONE);
				sortLine2.setVisibility(View.GONE);
				sortLine3.setVisibility(View.VISIBLE);
				sortViewsButton.setSelected(true);
				sortJuliButton.setSelected(false);
				sortCommentsButton.setSelected(false);
				sortRecommendButton.setSelected(false);
				if(!sortKey.equals(sortPageviews)){
					fullReload = true;
					sortKey = sortPageviews;
					page = 1;
					loading = true;
					storeTask = new StoreListTask();
					storeTaskId = UUID.randomUUID();
					storeTask.taskId = storeTaskId;
					storeTask.execute();
				}
				break;
			case R.id.btn_sort_comments://按评论
				if(brandShowing || categoryShowing || areaShowing){
					hideAllPanels();
				}
				sortLine1.setVisibility(View.VISIBLE);
				sortLine2.setVisibility(View.GONE);
				sortLine3.setVisibility(View.GONE);
				sortViewsButton.setSelected(false);
				sortJuliButton.setSelected(false);
				sortCommentsButton.setSelected(true);
				sortRecommendButton.setSelected(false);
				if(!sortKey.equals(sortComments)){
					fullReload = true;
					sortKey = sortComments;
					page = 1;
					loading = true;
					storeTask = new StoreListTask();
					storeTaskId = UUID.randomUUID();
					storeTask.taskId = storeTaskId;
					storeTask.execute();
				}
				break;
			case R.id.btn_sort_recommend: //综合排序
				if(brandShowing || categoryShowing || areaShowing){
					hideAllPanels();
				}
				sortLine1.setVisibility(View.VISIBLE);
				sortLine2.setVisibility(View.VISIBLE);
				sortLine3.setVisibility(View.GONE);
				sortViewsButton.setSelected(false);
				sortJuliButton.setSelected(false);
				sortCommentsButton.setSelected(false);
				sortRecommendButton.setSelected(true);
				if(!sortKey.equals(sortRecommend)){
					fullReload = true;
					sortKey = sortRecommend;
					page = 1;
					loading = true;
					storeTask = new StoreListTask();
					storeTaskId = UUID.randomUUID();
					storeTask.taskId = storeTaskId;
					storeTask.execute();
				}
				break;
			case R.id.btn_toTop: //返回顶部
				// Jumps to the first row. The scroll callback that follows then slides the to-top
				// button out.
				storeAdapter.notifyDataSetChanged();
				storeList.setSelection(0);
				break;
		}
	}
	
	/**
	 * 展开，关闭分类列表
	 */
	private void toggleCategory(){
		try{
			// The lookup by tag finds a fragment added by an earlier call, so repeated toggles
			// reuse it instead of adding a second one.
			fragmentTransaction = fragmentManager.beginTransaction();
			categoryFragment = (CategoryFragment)fragmentManager.findFragmentByTag("fragmentCategory");
			if(categoryShowing){  // 关闭
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
				if(categoryFragment != null){
					fragmentTransaction.remove(categoryFragment);
				}
				categoryShowing = false;
				brandShowing = false;
				areaShowing = false;
				categorySpinnerButton.setTextColor(getResources().getColor(R.color.white));
				categoryArrow.setImageResource(R.drawable.arrow_white_bottom);
			}else{  //打开
				if(categoryFragment == null){
					// CategoryFragment receives storeType so its categories match the store type
					// of this screen.
					categoryFragment = new CategoryFragment(storeType);
					fragmentTransaction.add(R.id.layout_fragment_category, categoryFragment, "fragmentCategory");
				}
				//关闭其它的
				if(brandFragment != null){
					fragmentTransaction.remove(brandFragment);
					brandSpinnerButton.setTextColor(getResources().getColor(R.color.white));
					brandArrow.setImageResource(R.drawable.arrow_white_bottom);
				}
				if(areaFragment != null && areaShowing){
					fragmentTransaction.remove(areaFragment);
					areaSpinnerButton.setTextColor(getResources().getColor(R.color.white));
					areaArrow.setImageResource(R.drawable.arrow_white_bottom);
				}
				
				//打开当前
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom); //动画
				categoryFragment.listener = this;
				fragmentTransaction.show(categoryFragment);
				categorySpinnerButton.setTextColor(getResources().getColor(R.color.text_green));
				categoryArrow.setImageResource(R.drawable.arrow_green_up);
				//设置布尔值
				categoryShowing = true;
				brandShowing = false;
				areaShowing = false;
			}
			fragmentTransaction.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens or closes the brand panel. On opening it uses replace, which swaps out any fragment
	 * already in the shared container, and registers this activity as the brand listener.
	 */
	private void toggleBrand(){
		fragmentTransaction = fragmentManager.beginTransaction();
		brandFragment = (BrandFragment)fragmentManager.findFragmentByTag("fragmentBrand");
		if(brandShowing){  
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			if(brandFragment != null){
				fragmentTransaction.remove(brandFragment);
			}
			brandSpinnerButton.setTextColor(getResources().getColor(R.color.white));
			brandArrow.setImageResource(R.drawable.arrow_white_bottom);
			
			brandShowing = false;
			categoryShowing = false;
			areaShowing = false;
		}else{ 
			if(brandFragment == null){
				brandFragment = new BrandFragment();
			}
			//关闭其它的
			if(categoryFragment != null && categoryShowing){
				fragmentTransaction.remove(categoryFragment);
				categorySpinnerButton.setTextColor(getResources().getColor(R.color.white));
				categoryArrow.setImageResource(R.drawable.arrow_white_bottom);
			}
			if(areaFragment != null && areaShowing){
				fragmentTransaction.remove(areaFragment);
				areaSpinnerButton.setTextColor(getResources().getColor(R.color.white));
				areaArrow.setImageResource(R.drawable.arrow_white_bottom);
			}
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
			// replace adds the fragment under the tag "fragmentBrand", so hideAllPanels and the
			// next toggle can find it.
			fragmentTransaction.replace(R.id.layout_fragment_category, brandFragment,"fragmentBrand");
			brandSpinnerButton.setTextColor(getResources().getColor(R.color.text_green));
			brandArrow.setImageResource(R.drawable.arrow_green_up);
			brandFragment.listener = this;
			brandShowing = true;
			categoryShowing = false;
			areaShowing = false;
		}
		fragmentTransaction.commit();
	}
	
	/**
	 * 隐藏所有弹出的布局
	 */
	final void hideAllPanels(){
		// Works from the fragments actually attached under each tag, not from the flags. Any panel
		// still present is therefore removed even when the flags disagree, and afterwards all
		// three flags are false.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		CategoryFragment shownCategoryFragment = (CategoryFragment)fragmentManager.findFragmentByTag("fragmentCategory");
		if(shownCategoryFragment != null){
			transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			transaction.remove(shownCategoryFragment);
			categorySpinnerButton.setTextColor(getResources().getColor(R.color.white));
			categoryArrow.setImageResource(R.drawable.arrow_white_bottom);
		}
		BrandFragment shownBrandFragment = (BrandFragment)fragmentManager.findFragmentByTag("fragmentBrand");
		if(shownBrandFragment != null){
			transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			transaction.remove(shownBrandFragment);
			brandSpinnerButton.setTextColor(getResources().getColor(R.color.white));
			brandArrow.setImageResource(R.drawable.arrow_white_bottom);
		}
		ChangeCityFragment shownAreaFragment = (ChangeCityFragment)fragmentManager.findFragmentByTag("fragmentArea");
		if(shownAreaFragment != null){
			transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			transaction.remove(shownAreaFragment);
			areaSpinnerButton.setTextColor(getResources().getColor(R.color.white));
			areaArrow.setImageResource(R.drawable.arrow_white_bottom);
		}
		transaction.commit();
		brandShowing = false;
		categoryShowing = false;
		areaShowing = false;
		//隐藏键盘
		hideKeyboard(CategoryStoreNewActivity.this);
	}

	@Override
	public final void onCitySelected(City2 city) {    //地区被选中
		// Reloads only when the city really changes. page is reset to 1 so the result replaces the
		// list. fullReload is not changed here.
		if(!cityCode.equals(city.id)){
			cityCode = city.id;
			page = 1;
			storeTask = new StoreListTask();
			storeTaskId = UUID.randomUUID();
			storeTask.taskId = storeTaskId;
			storeTask.execute();
		}
		areaSpinnerButton.setText(city.name);
		//如果有弹出的布局，关闭所有的弹出
		if(categoryShowing || brandShowing || areaShowing){
			hideAllPanels();
		}
	}

	@Override
	public final void onBrandSelected(Brand brand) {   //品牌被选中
		brandSpinnerButton.setText(brand.brandName);
		//如果有弹出的布局，关闭所有的弹出
		if(categoryShowing || brandShowing || areaShowing){
			hideAllPanels();
		}
		// The chosen brand's id becomes categoryId, so it is the filter that StoreListTask sends.
		// Choosing the same id again reloads nothing.
		if(!brand.brandId.equals(categoryId)){
			page = 1;
			categoryId = brand.brandId;
			if(app.isNetworkConnected()){
				storeTask = new StoreListTask();
				storeTaskId = UUID.randomUUID();
				storeTask.taskId = storeTaskId;
				storeTask.execute(categoryId + "","",storeType);
			}else{
				Toast.makeText(CategoryStoreNewActivity.this, R.string.netError, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public final void onCategorySelected(Category category) {   //分类被选中
		categorySpinnerButton.setText(category.name);
		categoryText.setText(this.storeTypeName + "\t" + category.name);
		//如果有弹出的布局，关闭所有的弹出
		if(categoryShowing || brandShowing || areaShowing){
			hideAllPanels();
		}
		// A new category clears the list at once, so stores from the old category vanish before
		// the new ones arrive. It also resets the brand label and starts both the brand-list task
		// and the store task.
		if(!category.catId.equals(categoryId)){
			PccnApp.getInstance().contactItems = null;
			page = 1;
			categoryId = category.catId;
			PccnApp.getInstance().selectedCategoryId = categoryId;
			PccnApp.getInstance().selectedStoreType = storeType;
			if(app.isNetworkConnected()){
				stores.clear();
				storeAdapter.notifyDataSetChanged();
				categoryTask = new CategoryListTask(category.catId);
				categoryTaskId = UUID.randomUUID();
				categoryTask.taskId = categoryTaskId;
				categoryTask.execute();
				storeTask = new StoreListTask();
				storeTaskId = UUID.randomUUID();
				storeTask.taskId = storeTaskId;
				storeTask.execute();
			}else{
				Toast.makeText(CategoryStoreNewActivity.this, R.string.netError, Toast.LENGTH_SHORT).show();
			}
			brandSpinnerButton.setText("品牌");
		}
		// This always ends by opening the brand panel: brandShowing is false at this point, either
		// because the panels were already closed or because hideAllPanels just cleared the flags.
		toggleBrand();
	}
	
	/**
	 * Runs one store-list request. Its taskId must be set before execute so that onPostExecute can
	 * tell whether it is still the newest task.
	 */
	final class StoreListTask extends AsyncTask<String, String, ArrayList<StoreParcelable>> {
		UUID taskId;
		@Override protected void onPreExecute() {
			super.onPreExecute();
			requestStartTime = System.currentTimeMillis();
			if(fullReload){
				refreshLayout.setRefreshing(true);
			}else{
				refreshLayout.setRefreshing(false);
			}
		}
		/**
		 * The request is built from the activity's fields as they stand when this background step
		 * runs.
		 */
		@Override protected ArrayList<StoreParcelable> doInBackground(String... params) {
			loading = true;
			return ApiCaller.getStoreList(categoryId, sortKey, storeType,app.appPrefs.latitude, app.appPrefs.longitude, page + "", pageSize + "", cityCode);
		}
		@Override protected void onPostExecute(ArrayList<StoreParcelable> storeData) {
			super.onPostExecute(storeData);
			// Integer division gives whole seconds. For example, 2500 ms is logged as 2.
			long duration = (System.currentTimeMillis() - requestStartTime) / 1000;
			Log.i(logTag, "数据请求完成,总共耗时:" + duration + "秒");
			storeList.setVisibility(View.VISIBLE);
			// Only the task started last may change the list, because every start overwrites
			// storeTaskId. Results from older tasks are dropped and leave loading and the refresh
			// indicator alone.
			if(storeTaskId.equals(taskId)){  //处理属于合法的task情况下
				loading = false;
				refreshLayout.setRefreshing(false);
				// Page 1 discards the current rows before adding the new ones; any later page
				// appends.
				if(page == 1){  //第一页
					stores.clear();
					stores.addAll(storeData);
				}else{
					stores.addAll(storeData);
				}
				storeAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Loads the brands for one category. Its own categoryId is fixed at construction and hides the
	 * activity's field of the same name.
	 */
	private final class CategoryListTask extends AsyncTask<Integer, Object, ArrayList<Brand>> {
		UUID taskId;
		private String categoryId;
		public CategoryListTask(String catId){
			this.categoryId = catId;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected ArrayList<Brand> doInBackground(Integer... params) {
			return ApiCaller.getBrandList(categoryId, storeType);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Brand> brands) {
			// The newest task publishes its brands into the shared contactItems. A result from an
			// older task clears contactItems instead.
			if(categoryTaskId.equals(taskId)){
				PccnApp.getInstance().contactItems =brands;
			}else{
				PccnApp.getInstance().contactItems = null;
			}
			System.out.println("品牌结果" + brands.toString());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back with a panel open closes the panels and consumes the key. Back with no panel open
		// clears the shared app state; every other key leaves it. Both are passed on.
		if(keyCode == KeyEvent.KEYCODE_BACK && (brandShowing || categoryShowing || areaShowing)){
			hideAllPanels();
		}else{
			if(keyCode == KeyEvent.KEYCODE_BACK){
				PccnApp.getInstance().contactItems = null;
				PccnApp.getInstance().selectedCategoryId = "";
				PccnApp.getInstance().categoryPosition = -1;
			}
			return super.onKeyDown(keyCode, event); 
		}
		return true;
	}
	
	/**
	 * 隐藏键盘
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity){
		try {
			InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			View v = activity.getCurrentFocus();
			if (null != v) {
				im.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setupUI(View view) {
		// EditText views are skipped so that tapping an input field keeps the keyboard open. The
		// listener returns false, so every other view still handles the touch as usual.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(CategoryStoreNewActivity.this);
					return false;
				}
			});
		}
		// Recurses into every child, so views nested at any depth under the root get the same
		// listener.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}
}
