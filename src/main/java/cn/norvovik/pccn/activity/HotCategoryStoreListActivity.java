/*
 * Shows a paged list of stores filtered by category, second-level category, brand and seller type,
 * with an advert gallery as the list header. onCreate applies default filters and then any intent
 * extras. It starts a worker thread that builds the category tree from cached JSON, then loads
 * adverts and the first page of stores through AsyncTasks. Three filter panels share one fragment
 * container, and the categoryShown, secondCategoryShown and brandShown flags track which panel is
 * open; every toggle leaves at most one of them true. A panel choice or a keyword search (typed or
 * spoken) sets catId and subCategoryId, resets page to 1 and reloads the adverts and the store
 * list.
 */
package cn.norvovik.pccn.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CompanyAdapter2;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.component.ViewPaperGallery;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.fragment.BrandFragment;
import cn.norvovik.pccn.fragment.CategoryGridFragment;
import cn.norvovik.pccn.fragment.CategoryListFragment;
import cn.norvovik.pccn.modle.Adv;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.ItemInfo;
import cn.norvovik.pccn.modle.NewCategory;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.util.LogUtil;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.view.CircleImageView;
import cn.norvovik.pccn.view.PinnedHeaderListView;

import com.gc.materialdesign.views.ButtonFloat;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按照某品牌进行搜索找到的商家列表
 */
public class HotCategoryStoreListActivity extends PccnBaseActivity implements
		RecognitionListener,  BrandFragment.BrandSelectListener, 
		 CategoryGridFragment.CategoryFragmentListener,CategoryListFragment.OnCategoryClickListener {
	
	/**
	 * Assigned in onCreate before any toggle runs; every panel toggle and hideFragments begins its
	 * transaction from it.
	 */
	private FragmentManager fragmentManager;
	/**
	 * Shared by the toggle methods, each of which begins a fresh transaction here and commits it
	 * before returning.
	 */
	private FragmentTransaction fragmentTransaction;
	/**
	 * Stays null until the grid panel is first opened; the click handler looks it up again by tag
	 * before each use.
	 */
	private CategoryGridFragment categoryFragment;
	/**
	 * Looked up by tag on every toggle, and created on first show with the current sub-category
	 * list.
	 */
	private CategoryListFragment secondCategoryFragment;
	/**
	 * Looked up by tag on every toggle, and created on first show with the chosen catId as an
	 * argument.
	 */
	private BrandFragment brandFragment;
	
	/**
	 * Built in onCreate and added as the list header; AdvLoadTask resizes it, fills it and starts
	 * its auto play.
	 */
	private ViewPaperGallery adGallery;
	private List<Category> productCategories;
	private TextView backButton;
	private EditText searchInput;
	ImageButton clearButton;
	private ImageButton searchButton;
	ListView storeListView;
	/**
	 * Wraps storeItems itself, so rows added to or cleared from that list appear once
	 * notifyDataSetChanged is called.
	 */
	CompanyAdapter2 storeAdapter;
	private ProgressBarCircularIndeterminate progressBar;
	private SwipeRefreshLayout refreshLayout;
	ButtonFloat toTopButton;
	private TextView footerText;
	private RelativeLayout categoryLayout;
	private RelativeLayout secondCategoryLayout;
	private RelativeLayout brandLayout;
	private TextView productText;
	private TextView brandText;
	private TextView secondCategoryText;
	private ImageView categoryArrow;
	private ImageView secondCategoryArrow;
	private ImageView brandArrow;
	CircleImageView voiceButton;

	/** 用户类别 */
	private List<UserType> userTypes;
	/**
	 * Keyed by top-level category id; each value holds the entries of rootCategories whose
	 * parentId equals that id. Built under the activity lock in loadCategories.
	 */
	private HashMap<String, List<Category>> categoryMap;
	/**
	 * Children of selectedCategoryId, taken from categoryMap; null when no top category is
	 * selected or none matched.
	 */
	private List<Category> currentSubCategories;

	  /**
	   * Set to 3 when the recogniser is ready, 4 when speech begins, 5 when it ends, and back to 0
	   * on a result or an error.
	   */
	  private int speechState = 0;
	  /**
	   * Stays -1 until onEndOfSpeech records the time; onResults measures the wait from this
	   * value.
	   */
	  private long speechEndTime = -1;
	 
		private Handler uiHandler = new Handler();
		/**
		 * Row index of the last second-level category clicked. -1 makes the next click count as a
		 * change; onItemSelected resets it when the top category changes.
		 */
		private int brandIndex = -1; 
		/**
		 * Read by the store tasks on their worker threads and sent as amap_lat and amap_lng.
		 */
		public double latitude;
		public double longitude;
		/**
		 * Sent as typeid when non-null; onCreate fills in a fixed comma-separated default, which a
		 * sellerTypeId extra overrides.
		 */
		public String sellerTypeId;
		/**
		 * Sent as catid; onCreate sets a default, onCategoryClick and keyword search replace it,
		 * and onItemSelected clears it to null until a second-level category is chosen.
		 */
		public String catId;
		/**
		 * Sent as sub_catids when non-null; the empty string set on a category change still adds
		 * the pair, with an empty value.
		 */
		public String subCategoryId;
/** 各个独立商户的信息 */
List<Map<String, String>> storeItems = new ArrayList<Map<String, String>>();
	/** 每种分类的信息位置 */
 private List<Integer> sectionPositions = new ArrayList<Integer>();
	/** 每种分类的标题信息 */
 private List<String> sectionTitles = new ArrayList<String>();
 /**
  * True while a store page request is running; the scroll listener asks for no new page while it
  * is set.
  */
 boolean loadingMore;
 /**
  * Taken from the login state in onCreate; when true the progress bar also shows for the first
  * page, next to the swipe spinner.
  */
 private boolean showLoadingIndicator;
 /**
  * One-based page number sent with each store request; refresh, filter changes and searches reset
  * it to 1.
  */
 int page = 1;
 private int pageSize = 10;

	
	/** 需要呼叫的商家电话号码 */
	private String callNumber;
	/**
	 * Stored by prepareCall and sent by CallStoreTask after the dial intent starts.
	 */
	private String callName;
	/** 广告数据列表 */
	ArrayList<Adv> adList = new ArrayList<Adv>();
	 private int advHeight;
	 
/** 系列ID */
private String selectedCategoryId;
/**
 * Name of the matched top category, found by KeywordSearchTask and shown in productText.
 */
private String categoryTitle;
private String secondCategoryTitle;
/** 初始品牌名称 */
private String initialBrandName;
/**
 * Grid position of the chosen top category; -1 makes the first selection count as a change.
 */
private int selectedCategoryIndex = -1;
/**
 * Each flag records whether its panel is showing; the toggles and hideFragments keep them in step
 * with the fragment transactions.
 */
boolean categoryShown, secondCategoryShown, brandShown;
/**
 * Set when the show animation starts and cleared when the hide animation starts, so each animation
 * runs once per change.
 */
boolean toTopVisible;
private String searchKeyword;
/**
 * When non-null, loadCategories picks top categories by this type instead of taking the full
 * top-level list.
 */
private String searchCategoryFilter;
private StoreLoadTask storeLoadTask;
private CategoryLoadTask categoryLoadTask;
private BrandLoadTask brandLoadTask;
private AdvLoadTask advLoadTask;
private StoreListTask storeListTask;
private KeywordSearchTask keywordSearchTask;
/**
 * Top-level categories sorted by listOrder; the grid fragment receives this same list object and
 * loadCategories fills it.
 */
private List<Category> categories;
private List<Category> tempCategories;
private List<Category> brandModels;
/**
 * Every category parsed from the cached JSON; loadCategories scans it for children of each top
 * category.
 */
private List<Category> rootCategories;
private List<Category> categoryModels;
/**
 * Pairs each top category with its child list, in the sorted order of categories.
 */
private List<CategoryItem> categoryItems;
private boolean categoryLoading;
/**
 * BrandLoadTask compares its own id against this one and keeps its result only when they match.
 */
private UUID requestId;
private String subCategoryName;
private String categoryName;



	/** 在Android6.0以上有效  */
	private PermissionCallback permissionCallback = new PermissionCallback() {
		@Override
		public void onSuccess(List<String> permissionList) {
			if (permissionList.contains(permission_phone)) {
				callStore();
			}
		}
		@Override
		public void onDeny(List<String> permissionList) {
		}
	};

    /**
     * Holds one top category together with its child list from categoryMap.
     */
    final class CategoryItem {
        Category category;
        List<Category> subCategories;
    }
	
	
	
	/**
	 * Closes every filter panel in a single transaction, resets their arrows and all three flags,
	 * then hides the soft keyboard. Search, list touches, back presses and panel selections call
	 * it.
	 */
	final void hideFragments() {
		// 先隐藏所有的fragment
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 隐藏Product Category Grid fragment
		CategoryGridFragment gridFragment = (CategoryGridFragment) fragmentManager.findFragmentByTag("fragmentCategory");
		// Set before the hide calls so the hides use this animation pair.
		transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
		if (gridFragment != null) {
			transaction.hide(gridFragment);
			categoryArrow.setImageResource(R.drawable.arrow_right_search);
		}

      
		// 隐藏分类列表
		CategoryListFragment listFragment = (CategoryListFragment) fragmentManager
				.findFragmentByTag("fragmentSecondCategory");

// The lookup is by tag, so a panel that was never added is simply skipped.
if (listFragment != null) {
	
	transaction.hide(listFragment);
	secondCategoryArrow.setImageResource(R.drawable.arrow_right_search);
}

	// 隐藏品牌的fragment
	BrandFragment brandListFragment = (BrandFragment) fragmentManager.findFragmentByTag("fragmentBrand");
	if (brandListFragment != null) {
		transaction.hide(brandListFragment);
		brandArrow.setImageResource(R.drawable.arrow_right_search);
	}

	// The flags are cleared even when no panel was found, so the next toggle always takes its show
	// branch.
	transaction.commit();
	brandShown = false;
	categoryShown = false;
	secondCategoryShown = false;

	// 然后再隐藏软键盘
	try {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

	/**
	 * Opens or closes the second-level category panel. A true tag refreshes an existing panel with
	 * currentSubCategories; false leaves its rows as they are.
	 */
	private void toggleSecondCategoryFragment(boolean tag) {
		try {
			fragmentTransaction = fragmentManager.beginTransaction();

			secondCategoryFragment = (CategoryListFragment) fragmentManager
					.findFragmentByTag("fragmentSecondCategory");

			// Closing also clears the other two flags, since at most one panel is open at a time.
			if (secondCategoryShown) {// 如果二级分类Fragment显示了，那么隐藏
				fragmentTransaction
						.setCustomAnimations(R.anim.slide_in_from_bottom,
								R.anim.slide_out_to_top);

				if (secondCategoryFragment != null) {
					fragmentTransaction.hide(secondCategoryFragment);
					secondCategoryArrow.setImageResource(R.drawable.arrow_right_search);
				}
				categoryShown = false;
				brandShown= false;
				secondCategoryShown = false;

			} else {// 否则显示二级分类Fragment
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_top,
						R.anim.slide_out_to_top);
				// A new fragment is built with the list held in currentSubCategories at this
				// moment.
				if (secondCategoryFragment == null) {
					secondCategoryFragment = new CategoryListFragment(currentSubCategories);
					secondCategoryFragment.listener = this;
					fragmentTransaction.add(R.id.client_page_fragment_container,
							secondCategoryFragment, "fragmentSecondCategory");
				
					// 产品分类发生变化时，更新二级类目
				} else if (tag) {
					CategoryListFragment fragment = secondCategoryFragment;
					List<Category> data = currentSubCategories;
					if (data != null && data.size() > 0) {
						fragment.categories.clear();
						fragment.categories.addAll(data);
						fragment.adapter.notifyDataSetChanged();
					}
				}

				// The other panels are hidden only if their flags say they are showing, and in the
				// same transaction as the show.
				if (categoryFragment != null && categoryShown) {
					fragmentTransaction.hide(categoryFragment);
					categoryArrow.setImageResource(R.drawable.arrow_right_search);
					
				}

				if (brandFragment != null && brandShown) {
					fragmentTransaction.hide(brandFragment);
					brandArrow.setImageResource(R.drawable.arrow_right_search);
				}

				secondCategoryArrow.setImageResource(R.drawable.arrow_down_search);
				fragmentTransaction.show(secondCategoryFragment);
				categoryShown = false;
				brandShown= false;
				secondCategoryShown= true;
			}
			// Both branches end here, so every toggle commits once; any exception is logged and
			// the flags may then be out of step.
			fragmentTransaction.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 品牌数据加载任务 */
	private final class BrandLoadTask extends
			AsyncTask<Integer, Object, ArrayList<Brand>> {
		HotCategoryStoreListActivity activity;
		private String keyword;
		private UUID requestId;
		@Override
		protected void onPreExecute() {}
		@Override
		protected ArrayList<Brand> doInBackground(Integer... params) {
			return ApiCaller.getBrandList(keyword, "");
		}
		@Override
		protected void onPostExecute(ArrayList<Brand> data) {
			if (activity.requestId.equals(requestId)) {
				PccnApp.getInstance().contactItems = data;
			} else {
				PccnApp.getInstance().contactItems = null;
			}
			System.out.println("品牌结果"+data.toString());
		}
	}
	/** 分类数据加载任务 */
	private final class CategoryLoadTask extends
			AsyncTask<String, Object, List<Category>> {
		HotCategoryStoreListActivity activity;
		@Override
		protected List<Category> doInBackground(String... params) {
			activity.categoryLoading = true;
			return ApiCaller.getAllCategories();
		}
		@Override
		protected void onPostExecute(List<Category> data) {
			super.onPostExecute(data);
			activity.categoryLoading = false;
			if (data != null) {
				activity.categoryModels = data;
			}
		}
	}
	/** 附近商家数据加载任务 */
	private final class StoreLoadTask extends AsyncTask<String, String, String> {
		HotCategoryStoreListActivity activity;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first page shows the swipe-refresh spinner; later pages show the progress bar at
			// the bottom instead.
			if (activity.page == 1) {
				activity.refreshLayout.setRefreshing(true);
			} else {
				activity.progressBar.setVisibility(View.VISIBLE);
			}
			if (activity.showLoadingIndicator) {
				activity.progressBar.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected String doInBackground(String... params) {
			String aid = PccnApp.getInstance().appPrefs.cityId;
			// Set from the worker thread, so the flag is not yet set between execute and the start
			// of the background work.
			activity.loadingMore = true;
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("page", "" + activity.page));
			pairs.add(new BasicNameValuePair("page_count", "" + activity.pageSize));
			pairs.add(new BasicNameValuePair("aid", aid));
			if (activity.catId != null) {
				pairs.add(new BasicNameValuePair("catid", activity.catId));
			}
			if (activity.subCategoryId != null) {
				pairs.add(new BasicNameValuePair("sub_catids", activity.subCategoryId));
			}
			if (activity.sellerTypeId != null) {
				pairs.add(new BasicNameValuePair("typeid", activity.sellerTypeId));
			}
			// Coordinates go out as their default double text, e.g. 0.0 when no location was
			// stored.
			pairs.add(new BasicNameValuePair("amap_lat", "" + activity.latitude));
			pairs.add(new BasicNameValuePair("amap_lng", "" + activity.longitude));
			pairs.add(new BasicNameValuePair("no_company", "false"));
			LogUtil.log("page = " + activity.page);
			LogUtil.log("page_count = " + activity.pageSize);
			LogUtil.log("aid = " + aid);
			if (activity.catId != null) {
				LogUtil.log("catid = " + activity.catId);
			}
			if (activity.subCategoryId != null) {
				LogUtil.log("brandId = " + activity.subCategoryId);
			}
			if (activity.sellerTypeId != null) {
				LogUtil.log("sellerTypeId = " + activity.sellerTypeId);
			}
			return ApiCaller.getHomePageData(pairs);
		}
		@Override
		protected void onPostExecute(String results) {
			super.onPostExecute(results);
			activity.loadingMore = false;
			activity.progressBar.setVisibility(View.INVISIBLE);
			activity.storeListView.setVisibility(View.VISIBLE);
			if (activity.page == 1) {
				activity.refreshLayout.setRefreshing(false);
			}
			// A null reply means the request failed; the list keeps its rows and only the footer
			// text changes.
			if (results != null) {
				// A first page clears the rows and the section lists, so the nearby-stores header
				// is added again by the parser.
				if (activity.page == 1) {
					activity.storeItems.clear();
					activity.sectionTitles.clear();
					activity.sectionPositions.clear();
				}
				List<Map<String, String>> items = activity.parseStoreListWithNearby(results);
				// An empty or null parse shows the end-of-data footer; page is left unchanged
				// here.
				if (items != null && items.size() > 0) {
					activity.storeItems.addAll(items);
					activity.footerText.setText("加载更多数据");
				} else {
					activity.footerText.setText("没有更多数据");
				}
				activity.storeItems.size();
			} else {
				activity.footerText.setText("请求数据失败");
			}
		}
	}
	/**
	 * Fetches adverts for the catId current at background time, sizes the header gallery, fills it
	 * with image and link lists, and wires clicks to a store page or a web page.
	 */
	private final class AdvLoadTask extends AsyncTask<Object, Object, ArrayList<Adv>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected ArrayList<Adv> doInBackground(Object... arg0) {
			Log.i("hot", "catId="+catId);
			return ApiCaller.getAdverts("320", "0", catId, true);
		}
		@Override
		protected void onPostExecute(ArrayList<Adv> results) {
			// The height comes from a dimension resource and is applied whether or not the request
			// returned anything.
			advHeight = (int) getResources().getDimension(R.dimen.adv_height);
			// new params keep the header's view type, or the list hands the ad header out as a store row
		AbsListView.LayoutParams galleryParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, advHeight, AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER);
			adGallery.setLayoutParams(galleryParams);
			// An empty or null reply keeps the current adList, such as the placeholder advert set
			// up in onCreate.
			if (results != null && results.size() != 0) 
			{
				Log.i("hotadv", "resultsize="+results.size());
				adList.clear();
				adList.addAll(results);
			}
			// The image and link lists are built in the same order, so index i in the gallery maps
			// to adList entry i.
			ArrayList<String> imageUrls = new ArrayList<String>();
			for (int i = 0; i < adList.size(); i++) 
			{
				imageUrls.add(adList.get(i).src);
			}
			ArrayList<String> hrefs = new ArrayList<String>();
			for (int i = 0; i < adList.size(); i++) {
				hrefs.add(adList.get(i).getHref());
			}
      
			adGallery.setFitData(imageUrls, hrefs);
			// A non-blank note is used as a store id and opens the store detail page; otherwise a
			// non-empty href opens the web page with the advert title, and an empty href does
			// nothing.
			adGallery.setViewPaperGalleryCallback(new ViewPaperGallery.ItemClickListener() {
				@Override
				public void onItemClick(int index) {
					String note = adList.get(index).note;
					if (note == null || note.trim().equals("")) {
						if (!adList.get(index).getHref().equals("")) {
							Intent intent = new Intent(HotCategoryStoreListActivity.this, WebActivity.class);
							intent.putExtra("URL", adList.get(index).getHref());
							intent.putExtra("title", adList.get(index).title);
							startActivity(intent);
						}
					} else {					
						Intent intent = new Intent(HotCategoryStoreListActivity.this, StoreDetailActivity5.class);
						intent.putExtra("sid", note);
						startActivity(intent);
					}
				}
			});
			// Auto play is started again on each load, after the new data is set.
			adGallery.startAutoPlay();
			super.onPostExecute(results);
		}
	}
	// 显示或隐藏品牌Fragment
	private void toggleBrandFragment(boolean tag,String catId) {
		fragmentTransaction = fragmentManager.beginTransaction();

		brandFragment = (BrandFragment) fragmentManager.findFragmentByTag("fragmentBrand");

		// Closing clears all three flags, matching the other toggles.
		if (brandShown) {// 如果品牌Fragment显示了，那么隐藏
			fragmentTransaction
					.setCustomAnimations(R.anim.slide_in_from_bottom,
							R.anim.slide_out_to_top);

			if (brandFragment != null) {
				fragmentTransaction.hide(brandFragment);
				brandArrow.setImageResource(R.drawable.arrow_right_search);
			}
			brandShown = false;
			categoryShown = false;
			secondCategoryShown= false;
		} else {// 否则显示品牌Fragment
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_top,
					R.anim.slide_out_to_top);
			if (brandFragment == null) {
				brandFragment = new BrandFragment();
				fragmentTransaction.add(R.id.client_page_fragment_container,
						brandFragment, "fragmentBrand");
				// The listener and arguments are set after add but before commit, so the fragment
				// has them before its lifecycle starts.
				brandFragment.listener = this;
				Bundle bundle= new Bundle();
				bundle.putString("catid", catId);
				brandFragment.setArguments(bundle);
			} else if (tag) {
				BrandFragment listFragment = brandFragment;
				// Only a changed category triggers a reload; with a false tag the panel keeps its
				// current brands.
				listFragment.catId = catId;
				listFragment.loadCategories();
			}
		
		

			if (categoryFragment != null && categoryShown) {
				fragmentTransaction.hide(categoryFragment);
				categoryArrow.setImageResource(R.drawable.arrow_right_search);
				
			}

			if (secondCategoryFragment != null && secondCategoryShown) {
				fragmentTransaction.hide(secondCategoryFragment);
				secondCategoryArrow.setImageResource(R.drawable.arrow_right_search);
			}

			// The arrows follow the flags: down for the open panel, right for closed ones.
			brandArrow.setImageResource(R.drawable.arrow_down_search);
			fragmentTransaction.show(brandFragment);
			categoryShown = false;
			brandShown= true;
			secondCategoryShown= false;
		}
		fragmentTransaction.commit();
	}


	/** 解析商家列表信息（搜索)，结果页多了一条sid字段为store当中必传参数  */
	private static List<Map<String, String>> parseStoreList(String json) {
		try {
			JSONObject root = new JSONObject(json);
			String status = root.optString("status");
			if (status.equals("200")) {
				JSONArray data = root.optJSONArray("data");
				if (data == null) {
					return null;
				}
				List<Map<String, String>> items = new ArrayList<Map<String, String>>();
				if (data != null && data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						
						JSONObject item = data.getJSONObject(i);
						
						String address = item.optString("c_address");
						// optString already gives an empty string for a missing key, so each map
						// holds "" rather than null for these fields.
						if (address == null) {
							address = "";
						}
						map.put("address", address);
						
						String userName = item.optString("c_lianxiren");
						if (userName == null) {
							userName = "";
						}
						map.put("userName", userName);
						
						String mobile = item.optString("c_mobile");
						if (mobile == null) {
							mobile = "";
						}
						map.put("mobile", mobile);
						
						String phone = item.optString("c_telephone");
						if (phone == null) {
							phone = "";
						}
						map.put("phone", phone);
						
						String qq = item.optString("c_qq");
						if (qq == null) {
							qq = "";
						}
						map.put("qq", qq);
						
						String weixin = item.optString("c_weixin");
						if (weixin == null) {
							weixin = "";
						}
						map.put("weixin", weixin);
						
						String phoneNum = item.optString("callcount");
						if (phoneNum == null) {
							phoneNum = "";
						}
						map.put("phoneNum", phoneNum);
						
						String note = item.optString("description");
						if (note == null) {
							note = "";
						}
						map.put("note", note);
						
						String profile = item.optString("content");
						if (profile == null) {
							profile = "";
						}
						map.put("profile", profile);
						
						// 商家类型
						map.put("sellerTypeId", item.optString("c_type"));
						// 经纬度
						map.put("distance", item.optString("juli"));
						map.put("latitude", item.optString("map_lat"));
						map.put("longitude", item.optString("map_lng"));
						// 基本信息
						map.put("name", item.optString("name"));
						map.put("liulan", item.optString("pageviews"));
						map.put("product", item.optString("pinpai"));
						// 点评条数
						map.put("commentNum", item.optString("reviews"));
						// 点赞条数
						map.put("zanNum", item.optString("likes_num"));
						// 缩略图
						map.put("sid", item.optString("sid"));
						map.put("thumb", item.optString("thumb"));
						
						// 是否已经通过认证
						map.put("verified", item.optString("c_is_verified"));
						// 联系人信息
						JSONArray contactData = item.optJSONArray("link_user");
						// isNull also returns true for an index past the end, so an empty
						// link_user array adds no avatar, grade or uid keys.
						if ((contactData != null) && (!contactData.isNull(0))) {
							JSONObject contactItem = contactData.getJSONObject(0);
							String linkUserAvatarPath = contactItem.optString("face");
							// 联系人级别
							String grade = contactItem.optString("grade");
							LogUtil.log("getdata grade = " + grade);
							map.put("linkUserAvatarPath", linkUserAvatarPath);
							map.put("grade", grade);
							map.put("uid", contactItem.optString("uid"));
						}
						// Every row is tagged company; the nearby parser sets the same value.
						map.put("type", "company");
						items.add(map);
					}
					return items;
				}
			}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}
	
	// 隐藏“回到顶部”按钮
		final void hideToTopButton() {
			Animation anim = AnimationUtils.loadAnimation(HotCategoryStoreListActivity.this,
					R.anim.slide_out_to_bottom);
			if (toTopVisible) {
				toTopButton.startAnimation(anim);
			}
			anim.setAnimationListener(new Animation.AnimationListener() {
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
		/** 解析商家列表信息（搜索)，附近的商家放在最前面  */
		private List<Map<String, String>> parseStoreListWithNearby(String json) {
			try {
				JSONObject root = new JSONObject(json);
				String status = root.optString("status");
				if (status.equals("200")) {
					JSONObject data = root.optJSONObject("data");
					if (data == null) {
						return null;
					}
					
					List<Map<String, String>> items = new ArrayList<Map<String, String>>();
					JSONArray company = data.optJSONArray("company");
					// 附近的商家数据先放在最前面显示
					if (page == 1) {
						if (company != null && company.length() > 0) {
							// The title is added only once, so sectionTitles and sectionPositions
							// stay in step with each other.
							if (!sectionTitles.contains("附近的商家:")) {
								sectionTitles.add("附近的商家:");
								sectionPositions.add(0);
							}
							for (int i = 0; i < company.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject item = company.getJSONObject(i);
								// 联系人信息
								JSONArray contactData = item.getJSONArray("link_user");
								if (contactData != null) {
									if (contactData.length() > 0) {
										// Contact fields come from the first link_user entry only;
										// without one, the row has no address, name, mobile, QQ or
										// WeChat keys.
										JSONObject contactItem = contactData.getJSONObject(0);
										if (contactItem != null) {
											// 第一联系人地址
											String address = contactItem.optString("address");
											if (address == null) {
												address = "";
											}
											map.put("address", address);
											// 第一联系人名字
											String userName = contactItem.optString("realname");
											if (userName == null) {
												userName = "";
											}
											map.put("realName", userName);
											String username = contactItem.optString("username");
											if (username == null) {
												username = "";
											}
											map.put("userName", username);
											// 第一联系人手机
											String mobile = contactItem.optString("mobile");
											if (mobile == null) {
												mobile = "";
											}
											map.put("mobile", mobile);
											
											// 第一联系人QQ
											String qq = contactItem.optString("qq");
											if (qq == null) {
												qq = "";
											}
											map.put("qq", qq);
											// 第一联系人微信
											String weixin = contactItem.optString("weixin");
											if (weixin == null) {
												weixin = "";
											}
											map.put("weixin", weixin);
										}
									}
								}
								// 商家类型
								map.put("sellerTypeId", item.optString("c_type"));
								
								
								// The remaining fields are read straight from the store object
								// with optString, so any missing key becomes an empty string.
								map.put("distance", item.optString("juli"));
								// 是否已经通过认证
								map.put("verified", item.optString("c_is_verified"));
								// 经纬度
								map.put("latitude", item.optString("map_lat"));
								map.put("longitude", item.optString("map_lng"));
								// 基本信息
								map.put("name", item.optString("name"));
								map.put("liulan", item.optString("pageviews"));
								map.put("product", item.optString("pinpai"));
								// 点评条数
								map.put("commentNum", item.optString("reviews"));
								// 点赞条数
								map.put("zanNum", item.optString("finer"));
								// 缩略图
                                   map.put("sid", item.optString("sid"));
								map.put("thumb", item.optString("thumb"));
								
								map.put("type", "company");
								items.add(map);
							} 
						}
					}
					return items;
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	
	//获取广告
		private void loadAdvertisements() {
			advLoadTask = new AdvLoadTask();
			advLoadTask.execute();
		}
	//加载所有分类
			private void loadCategories() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (HotCategoryStoreListActivity.this) {
						if (rootCategories == null) {
							rootCategories = new ArrayList<Category>(0);
						}
						if (categories == null) {
							categories = new ArrayList<Category>(0);
						}
						if (tempCategories == null) {
							tempCategories = new ArrayList<Category>(0);
						}
						if (brandModels == null) {
							brandModels = new ArrayList<Category>();
						}
						if (productCategories == null) {
							productCategories = new ArrayList<Category>(0);
						}
						if (categoryItems == null) {
							categoryItems = new ArrayList<CategoryItem>();
						}
						// 读取本地保存的分类数据，没有则从网络获取
						NewCategory login = LocalDao.getLogin();
						if (login != null) {
							rootCategories.addAll(JsonParser.parseCategories(login.content));
							brandModels.addAll(JsonParser.parseSubCategories(login.content));
							if (searchCategoryFilter != null) {
								categories.addAll(JsonParser.parseCategoriesByType(login.content, searchCategoryFilter));
							} else {
								categories.addAll(JsonParser.parseTopCategories(login.content));
							}
							// 排序保证显示顺序和期望的一致
							Collections.sort(categories, new Comparator<Category>() {
								@Override
								public int compare(Category lhs, Category rhs) {
									return Integer.parseInt(lhs.listOrder)	- Integer.parseInt(rhs.listOrder);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									new DataLoadTask().execute();
								}
							});
						}

						if (categoryMap == null) {
							categoryMap = new HashMap<String, List<Category>>(0);
						}
						// For each top category, the matching children are collected from
						// rootCategories by parentId.
						final int size = categories.size();
						for (int i = 0; i < size; ++i) {
							final Category category = categories.get(i);
							
							String pid = category.catId;
							List<Category> subCategories = new ArrayList<Category>(0);
							int subSize = rootCategories.size();
							for (int j = 0; j < subSize; ++j) {
								Category subCategory = rootCategories.get(j);
								
								if (subCategory.parentId.equals(pid)) {
									subCategories.add(subCategory);
									// When the current catId is one of these children, the product
									// label shows the parent's name and the parent becomes the
									// selected top category. Example: with catId 222, the top
									// category whose child has id 222 is selected and named.
									if (catId != null && !catId.trim().equals("")) {
										if (subCategory.catId.equals(catId)) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													productText.setText(category.name);
												}
											});
										
											selectedCategoryId=category.catId;
										}
									}
								}
							}
							categoryMap.put(pid, subCategories);
						}
						
						// Looking up a null selectedCategoryId in a HashMap simply yields null.
						currentSubCategories = categoryMap.get(selectedCategoryId);
						for (int i = 0; i < categories.size(); i++) {
							HotCategoryStoreListActivity.CategoryItem item = new HotCategoryStoreListActivity.CategoryItem();
							item.category = categories.get(i);
							item.subCategories = categoryMap.get(categories.get(i).catId);
							categoryItems.add(item);
						}
						LogUtil.log("datasize=" + categoryItems.size());
						}
					
					}
				}).start();
			}
			// 获取商家信息列表
			final void loadStoreList() {
				storeListTask = new StoreListTask();
				storeListTask.execute();
			}
			/** 商家数据加载任务 */
			private final class StoreListTask extends AsyncTask<String, Object, String> {
				@Override
				protected void onPreExecute() {
					if (page == 1) {
						refreshLayout.setRefreshing(true);
					} else {
						progressBar.setVisibility(View.VISIBLE);
					}
					if (showLoadingIndicator) {
						progressBar.setVisibility(View.VISIBLE);
					}
					// loadingMore is set on the UI thread before the work begins, so a second
					// scroll stop cannot queue the same page.
					loadingMore = true;
					super.onPreExecute();
				}
				@Override
				protected String doInBackground(String... params) {
					String aid = PccnApp.getInstance().appPrefs.cityId;
					loadingMore = true;
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("page", "" + page));
					// 每页个数
					pairs.add(new BasicNameValuePair("page_count", "" + pageSize));
					pairs.add(new BasicNameValuePair("aid", aid));
					// 品牌ID和分类ID
					if (catId != null) {
						pairs.add(new BasicNameValuePair("catid", catId));
					}
					LogUtil.log("catid = " + catId);
					
					if (subCategoryId != null) {
						pairs.add(new BasicNameValuePair("sub_catids", subCategoryId));

					}
					LogUtil.log("sub_catids = " + subCategoryId);
					if (sellerTypeId != null) {
						pairs.add(new BasicNameValuePair("typeid", sellerTypeId));
					}
					LogUtil.log("typeid = " + sellerTypeId);
					pairs.add(new BasicNameValuePair("amap_lat", "" + latitude));
					pairs.add(new BasicNameValuePair("amap_lng", "" + longitude));
					return ApiCaller.getCompanyData(pairs);
				}
				@Override
				protected void onPostExecute(String results) {
					super.onPostExecute(results);
					loadingMore = false;
					progressBar.setVisibility(View.INVISIBLE);
					if (page == 1) {
						refreshLayout.setRefreshing(false);
					}
					if (results != null) {
						// A first page replaces the rows; later pages append to them.
						if (page == 1) {
							refreshLayout.setRefreshing(false);
							storeItems.clear();
						}
						List<Map<String, String>> tempLocationItems = null;
					
						
						tempLocationItems = parseStoreList(results);
						if (tempLocationItems != null && tempLocationItems.size() > 0) {
							storeItems.addAll(tempLocationItems);
							footerText.setText("加载更多数据");
						} else {
							footerText.setText("没有更多数据");
							// Example: page 3 returns no rows, page falls back to 2, and the next
							// bottom scroll asks for page 3 again.
							if (page > 1) {
								page--;
							}
						}
						// The adapter is refreshed only on a non-null reply; a failure leaves the
						// rows as they were.
						storeAdapter.notifyDataSetChanged();
					} else {
						footerText.setText("请求数据失败");
						if (page > 1) {
							page--;
						}
					}
				}
			}
			/** 更新商家分类数据的任务 */
			private final class DataLoadTask extends
					AsyncTask<Void, String, Boolean> {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressBar.setVisibility(View.VISIBLE);
				}
				@Override
				protected Boolean doInBackground(Void... params) {
					Boolean status = ApiCaller.refreshAllCategories();
					if (status) {
						HotCategoryStoreListActivity.this.loadCategories();
					}
					return status;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					progressBar.setVisibility(View.GONE);
					if (result == false) {
						ToastUtil.show(HotCategoryStoreListActivity.this,"获取数据失败");
					}
				}
			}
		/**
		 * Asks the server to map searchKeyword onto category ids. On status 200 with a catid it
		 * stores the top, second-level and brand ids, then looks up their display names under the
		 * activity lock. It returns false only for a null reply, a missing catid or a JSON error;
		 * any other status also ends in true with the ids left unchanged.
		 */
		private final class KeywordSearchTask extends AsyncTask<String, Integer, Boolean> {
			@Override
			protected Boolean doInBackground(String... params) {
				String result = ApiCaller.getVoiceKeyword(searchKeyword);
				if (result == null) {
					return false;
				}
				try {
					JSONObject root = new JSONObject(result);
					String status = root.optString("status", "");
					if (status.equals("200")) {
						// The null fallback makes a missing catid detectable, unlike the plain
						// optString calls below, which yield "".
						String newCatId = root.optString("catid", null);
						if (newCatId == null) {
							return false;
						}
						selectedCategoryId = newCatId;
						catId = root.optString("se_catid");
						subCategoryId = root.optString("sub_catid");
						// 品牌名称
						subCategoryName = root.optString("sub_catid_name");
						// The titles are left unchanged whenever categories, categoryMap or the
						// matching child list is missing or empty.
						synchronized (HotCategoryStoreListActivity.this) {
						if (categories == null || categoryMap == null) {
							return true;
						}
						int size = categories.size();
						if (size <= 0) {
							return true;
						}
						boolean found = false;
						for (Category temp : categories) {
							if (temp.catId.equals(selectedCategoryId)) {
								categoryTitle = temp.name;
								found = true;
								break;
							}
						}
						if (!found) {
							return true;
						}
						currentSubCategories = categoryMap.get(selectedCategoryId);
						if (currentSubCategories == null) {
							return true;
						}
						int subSize = currentSubCategories.size();
						if (subSize <= 0) {
							return true;
						}
						// secondCategoryTitle keeps its earlier value when no child matches the
						// new catId.
						for (Category temp : currentSubCategories) {
							if (temp.catId.equals(catId)) {
								secondCategoryTitle = temp.name;
								break;
							}
						}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
			@Override
			protected void onPostExecute(Boolean results) {
				super.onPostExecute(results);
				if (productText != null) {
					if (!results) {
						ToastUtil.show(HotCategoryStoreListActivity.this,"没有查询到关键字的信息");
					} else {
						productText.setText(categoryTitle);
						secondCategoryText.setText(secondCategoryTitle);
						// An empty or missing brand name shows the default brand label.
						brandText.setText(subCategoryName == null || subCategoryName.equals("") ? "品牌":subCategoryName);
						page = 1;
						// 查询广告
						loadAdvertisements();
						// 查询列表
						loadStoreList();
					}
				}
			}
		}
	@Override
	public void onBrandSelected(Brand brand) 
	{
		 if (brandShown || categoryShown || secondCategoryShown) {
			hideFragments();
		}
		 subCategoryId = brand.brandId;
		 brandText.setText(brand.brandName);
		// A running store task is cancelled and loadingMore cleared, so the new first page is not
		// blocked by it.
		if (storeLoadTask != null) {
			storeLoadTask.cancel(true);
			loadingMore = false;
		}
		page = 1;
		loadAdvertisements();
		// 查询列表
		loadStoreList();
	}
	
	/**
	 * Starts a direct phone call to callNumber and then reports the call through CallStoreTask;
	 * callers set callNumber and callName first.
	 */
	private void callStore() {
		// 拨打电话联系对方
	      Intent intent =new Intent();  
	    intent.setAction(Intent.ACTION_CALL);  
	    intent.setData(Uri.parse("tel:"+callNumber));  
	      startActivity(intent);
	      LogUtil.log("select call number = " + callNumber);
	      new CallStoreTask().execute();
	}
	/**
	 * Number and name are stored before the permission check because the permission callback dials
	 * later from these fields; on versions before M the call starts at once.
	 */
	public void prepareCall(String mobile, String name) {
		callNumber = mobile;
		callName = name;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	          List<String> permissions = new ArrayList<>();
	          permissions.add(permission_phone);
	          checkPermission(permissions, permissionCallback);
	      } else {
	    	  callStore();
		}
	}
	@Override
	public void onCategoryClick(int index, Category category) {
		  boolean reload = index != brandIndex;
		  if (reload) {
		      brandIndex = index;
		      catId = category.catId;
		      categoryName = category.name;
		      secondCategoryText.setText(categoryName);
		      brandText.setText("品牌");
		      subCategoryId="";
		  }
		  toggleBrandFragment(reload, catId);
	}
	/** 上报拨打电话的任务 */
	public final class CallStoreTask extends
			AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... params) {
			return ApiCaller.addCallCount(callName);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (result != null) {
					LogUtil.log("操作成功！：");
				} else {
					LogUtil.log("网络请求操作失败！");
				}
			}
		}
	}
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        Log.i("HotCategoryStoreListActivity", "onActivityResult........");
	        if (requestCode == 1) {
	            if (resultCode == RESULT_OK) {
	                Bundle results = data.getExtras();
	                onResults(results);
	            }
	        }
	    }

	   

		@Override
	    public void onClick(View view) {
	        super.onClick(view);
	        switch (view.getId()) {
	            case R.id.tv_back:
	                finish();
	                break;
	            case R.id.btn_search:
	            	// The typed keyword is trimmed, so input made only of spaces counts as empty
	            	// and gets a toast.
	            	searchKeyword = searchInput.getText().toString().trim();
					if (searchKeyword.equals("")) {
						ToastUtil.show(HotCategoryStoreListActivity.this,"请输入关键字");
					} else {
						hideFragments();
						searchStores();
					}
					break;
				case R.id.btn_delete:
					searchInput.setText("");
					break;
				case R.id.btn_toTop:
					// Jumping to position 0 shows the advert header as well, then the to-top
					// button slides away.
					storeListView.setSelection(0);
					hideToTopButton();
					break;
	          // Builds the voice recogniser intent from default shared preferences. Each stored
	          // string keeps only the text before its first comma, e.g. "8,label" becomes 8, and
	          // empty results are skipped.
	          case R.id.btn_voice:
	             Intent intent = new Intent();
	             SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	                boolean tips = sp.getBoolean("tips_sound", true);
	                if (tips) {
	                    intent.putExtra("sound_start", R.raw.bdspeech_recognition_start);
	                    intent.putExtra("sound_end", R.raw.bdspeech_speech_end);
	                    intent.putExtra("sound_success", R.raw.bdspeech_recognition_success);
	                    intent.putExtra("sound_error", R.raw.bdspeech_recognition_error);
	                    intent.putExtra("sound_cancel", R.raw.bdspeech_recognition_cancel);
	                }
	               if (sp.contains("infile")) {
	                    String tmp = sp.getString("infile", "").replaceAll(",.*", "").trim();
	                    intent.putExtra("infile", tmp);
	                }
	               
	                // The output file extra is added only when the outfile preference is on.
	                boolean outfile = sp.getBoolean("outfile", false);
	                if (outfile) {
	                    intent.putExtra("outfile", "sdcard/outfile.pcm");
	                }
	              
	                if (sp.contains("sample")) {
	                    String tmp = sp.getString("sample", "").replaceAll(",.*", "").trim();
	                    if (tmp != null && !"".equals(tmp)) {
	                        intent.putExtra("sample", Integer.parseInt(tmp));
	                    }
	                }
	                if (sp.contains("language")) {
	                    String tmp = sp.getString("language", "").replaceAll(",.*", "").trim();
	                    if (tmp != null && !"".equals(tmp)) {
	                        intent.putExtra("language", tmp);
	                    }
	                }
	                if (sp.contains("nlu")) {
	                    String tmp = sp.getString("nlu", "").replaceAll(",.*", "").trim();
	                    if (tmp != null && !"".equals(tmp)) {
	                        intent.putExtra("nlu", tmp);
	                    }
	                }
	                if (sp.contains("vad")) {
	                    String tmp = sp.getString("vad", "").replaceAll(",.*", "").trim();
	                    if (tmp != null && !"".equals(tmp)) {
	                        intent.putExtra("vad", tmp);
	                    }
	                }
	                String prop = null;
	                if (sp.contains("prop")) {
	                	
	                    prop = sp.getString("prop", "").replaceAll(",.*", "").trim();
	                    if (prop != null && !"".equals(prop)) {
	                        intent.putExtra("prop", Integer.parseInt(prop));
	                    } else {
	                        prop = null;
	                    }
	                }
	                intent.putExtra("asr-base-file-path", "/sdcard/easr/s_1");
	                intent.putExtra("license-file-path", "/sdcard/easr/license-tmp-20150530.txt");
	                // Two specific prop values each add a matching language-model path; any other
	                // value adds none.
	                if (prop != null) {
	                    int propInt = Integer.parseInt(prop);
	               if (propInt== 10060) {
	                    intent.putExtra("lm-res-file-path", "/sdcard/easr/s_2_Navi");
	                    } else if (propInt == 20000) {
	                    intent.putExtra("lm-res-file-path", "/sdcard/easr/s_2_InputMethod");
	                    }
	                }
	                intent.putExtra("slot-data", buildVoiceParams());
	                intent.setAction("com.baidu.action.RECOGNIZE_SPEECH");
	                // Request code 1 is what onActivityResult checks for.
	                startActivityForResult(intent, 1);
									
					break;
			// Opens or closes the top-category grid like the other toggles; the grid is built with
			// the categories list that loadCategories fills.
			case R.id.rl_category:
			    try {
					fragmentTransaction = fragmentManager.beginTransaction();
					
					categoryFragment = (CategoryGridFragment) fragmentManager.findFragmentByTag("fragmentCategory");
					
					if (categoryShown) {// 如果显示了，那么隐藏
						fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
						
						if (categoryFragment != null) {
							fragmentTransaction.hide(categoryFragment);
							categoryArrow.setImageResource(R.drawable.arrow_right_search);
							
						}
					
						categoryShown = false;
						brandShown= false;
						secondCategoryShown= false;

					} else {// 否则显示
						fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
						if (categoryFragment == null) {
							
							categoryFragment = new CategoryGridFragment(categories);
							categoryFragment.listener = this;
							fragmentTransaction.add(R.id.client_page_fragment_container,
									categoryFragment, "fragmentCategory");
						} 
						
						if (secondCategoryFragment != null && secondCategoryShown) {
							fragmentTransaction.hide(secondCategoryFragment);
							secondCategoryArrow.setImageResource(R.drawable.arrow_right_search);
							
						}
						
						if (brandFragment != null && brandShown) {
							fragmentTransaction.hide(brandFragment);
							brandArrow.setImageResource(R.drawable.arrow_right_search);
						}
						
						categoryArrow.setImageResource(R.drawable.arrow_down_search);
						fragmentTransaction.show(categoryFragment);
						categoryShown = true;
						brandShown= false;
						secondCategoryShown= false;
					}
					fragmentTransaction.commit();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

				// 点击品牌
				case R.id.rl_brand:
					// catId is null after a top-category change until a second-level category is
					// picked, so the brand panel needs that choice first.
					if (catId == null) {
						ToastUtil.show(HotCategoryStoreListActivity.this,"请先选择产品");
					} else {
						toggleBrandFragment(true,catId);
					}
				break;
				// 点击具体分类
				case R.id.rl_second_category:
					toggleSecondCategoryFragment(true);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onItemSelected(int position, Category category) {
		// 点击产品，隐藏掉其它的
		if (brandShown || categoryShown || secondCategoryShown) {
			hideFragments();
		}
		boolean tag = position != selectedCategoryIndex;
		if (tag) {
			// 点击产品不立即检索商户
			selectedCategoryIndex = position;
			brandIndex = -1;
			productText.setText(category.name);
			// 显示具体的类别
			selectedCategoryId = category.catId;
			// 子分类
			currentSubCategories = categoryMap.get(selectedCategoryId);
			secondCategoryText.setText("产品");
			catId = null;
			brandText.setText("品牌");
			subCategoryId="";
		}
		toggleSecondCategoryFragment(tag);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long start = System.currentTimeMillis();
		setContentView(R.layout.store_list22);
		new StatusBarHelper(this).applyStatusBarTint();
		setupUI(findViewById(R.id.store_list2));
		// Logged-in users also see the progress bar on first-page loads.
		showLoadingIndicator = PccnApp.getInstance().isLoggedIn();
		subCategoryId="";
		 sellerTypeId= "5851,5852,5854,5855,5856,5857,10276,6000";
		 catId= "222";
		fragmentManager = getSupportFragmentManager();
		latitude = PccnApp.getInstance().appPrefs.latitude;
		longitude = PccnApp.getInstance().appPrefs.longitude;	
		// The extras are read before any view is bound, so the labels set later can show the
		// passed category and brand names.
		Bundle extra= getIntent().getExtras();
	      if (extra!=null&&extra.containsKey("catid")) 
	      {
	    	catId= extra.getString("catid");
	    	Log.i("hot", catId+"----");
		}
	      if (extra!=null&&extra.containsKey("hotCategoryName")) 
	      {
	   	    categoryName=extra.getString("hotCategoryName");
	   	    Log.i("hot", categoryName);
		}
	      if (extra != null && extra.containsKey("sellerTypeId")) {

				sellerTypeId = extra.getString("sellerTypeId");
				Log.i("hot", "传递过来的 sellerTypeId = " + sellerTypeId);
			}
	      // 热门类别选择的品牌 (SellerTypeActivity)
	      if (extra != null && extra.containsKey("brand")) {
	    	  // A brand passed in sets both the brand label text and the sub_catids filter.
	    	  ItemInfo brand = (ItemInfo) extra.getSerializable("brand");
	    	  initialBrandName = brand.title;
	    	  subCategoryId = brand.value;
	      }
	   if (extra != null && extra.containsKey("voiceResult")) 
		{
	     searchKeyword = extra.getString("voiceResult");
	     LogUtil.log("intent voiceResult = " + searchKeyword);
	    	}
		userTypes = LocalDao.getAllUserTypes();
		backButton = (TextView) findViewById(R.id.tv_back);
		searchInput = (EditText) findViewById(R.id.et_input);
		// 输入框有文字则显示清空按钮
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		clearButton = (ImageButton) findViewById(R.id.btn_delete);
		searchButton = (ImageButton) findViewById(R.id.btn_search);
		toTopButton = (ButtonFloat) findViewById(R.id.btn_toTop);
		voiceButton = (CircleImageView) findViewById(R.id.btn_voice);
		categoryLayout = (RelativeLayout) findViewById(R.id.rl_category);
		brandLayout = (RelativeLayout) findViewById(R.id.rl_brand);
		secondCategoryLayout = (RelativeLayout) findViewById(R.id.rl_second_category);
		categoryArrow = (ImageView) findViewById(R.id.iv_arrow_1);
		secondCategoryArrow = (ImageView) findViewById(R.id.iv_arrow_2);
		brandArrow = (ImageView) findViewById(R.id.iv_arrow_3);
		productText = (TextView) findViewById(R.id.client_page_product_tv);
		brandText = (TextView) findViewById(R.id.client_page_brand_tv);
		
		if (initialBrandName != null && !"".equals(initialBrandName)) {
			brandText.setText(initialBrandName);
		} 
		secondCategoryText = (TextView) findViewById(R.id.tv_second_category);
		if (categoryName != null) {
			secondCategoryText.setText(categoryName);
		} 
		adGallery = new ViewPaperGallery(HotCategoryStoreListActivity.this);
		storeListView = (ListView) findViewById(R.id.lv_store);
		
		// The footer line shows the load status text set by the store tasks.
		footerText = new TextView(this);
		footerText.setGravity(Gravity.CENTER);
		int dimensionPixelSize = DensityUtil2.dpToPx(this, 10.0F);
		footerText.setPadding(dimensionPixelSize, dimensionPixelSize,dimensionPixelSize, dimensionPixelSize);
		footerText.setOnClickListener(null);
		// Header and footer are added before setAdapter, which older platform versions require.
		storeListView.addFooterView(footerText);
		storeListView.addHeaderView(adGallery);
		storeAdapter = new CompanyAdapter2(this, storeItems);
		storeListView.setAdapter(storeAdapter);
		progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.porgressbar);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.client_page_refreshlayout);
		progressBar.setVisibility(View.GONE);
		loadCategories();
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		toTopButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		// 下拉刷新的监控
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull to refresh always restarts from the first page.
				page = 1;
				
				loadStoreList();
			}
		});
		categoryLayout.setOnClickListener(this);
		brandLayout.setOnClickListener(this);
		secondCategoryLayout.setOnClickListener(this);
		
		// While a panel is open, a touch on the list only closes the panels and is consumed, so it
		// neither scrolls nor selects a row.
		storeListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (categoryShown || brandShown || secondCategoryShown) {
					hideFragments();
					return true;
				}
				return false;
			}
		});
		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// List positions include the advert header, so the header count is subtracted;
				// e.g. position 1 maps to the first store.
				final int index = arg2 - storeListView.getHeaderViewsCount();
				// 新增浏览量
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The page view is reported on a plain thread, apart from opening the
						// detail page.
						ApiCaller.addPageView(PccnApp.getInstance().appPrefs.userId,(String) ((Map) storeAdapter.getItem(index)).get("sid"));
					}
				}).start();
				Intent intent = new Intent();
				intent.setClass(HotCategoryStoreListActivity.this, StoreDetailActivity5.class);
				intent.putExtra("sid", (String) ((Map) storeAdapter.getItem(index)).get("sid"));
				intent.putExtra("companyName", (String) ((Map) storeAdapter.getItem(index)).get("name"));
				intent.putExtra("profile", (String) ((Map) storeAdapter.getItem(index)).get("profile"));
				startActivity(intent);
			}
		});
		// Loads the next page when scrolling stops with the last visible row at or past the store
		// count, and shows the back-to-top button after row 12.
		storeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastVisible = 0;
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scollState){
				switch (scollState) {
				// 滑动结束状态
				case SCROLL_STATE_IDLE:
					voiceButton.setAlpha(1f);
					// 滚动到底部时
					if (lastVisible >= storeItems.size()) {
						// 没有停止下载更多...
						if (!loadingMore) {
							// page is increased before the request; an empty or failed page steps
							// it back again.
							page++;
							loadStoreList();
						}
					}
					break;
				// 滑动中
				default:
					voiceButton.setAlpha(0.3f);
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				lastVisible = firstVisibleItem + visibleItemCount;
				// The show animation runs only when the button isn't marked visible, and its
				// listener makes the view visible as the animation starts.
				if (firstVisibleItem > 12) {
					Animation anim = AnimationUtils.loadAnimation(HotCategoryStoreListActivity.this,R.anim.slide_in_from_bottom);
					if (!toTopVisible) {
						toTopButton.startAnimation(anim);
					}
					anim.setAnimationListener(new Animation.AnimationListener() {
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
				} else {
					hideToTopButton();
				}
				// 通知置顶列表当前首个可见项
				if (view instanceof PinnedHeaderListView) {
					((PinnedHeaderListView) view).updateFirstVisibleItem(firstVisibleItem);
				}
				
			}
		});
		// 广告信息初始化
		if (adList == null || adList.size() == 0) {
			adList = new ArrayList<Adv>();
			Adv ad = new Adv();
			String fname = "company_pic.jpg";
			ad.src = PccnApp.copyAssetToFile(fname, "company_pic.jpg");
			ad.href = "http://www.store.example/app/ad/index.php";
			adList.add(ad);
			
		}
		// 广告
		if (catId != null) 
		{
			loadAdvertisements();
		}
	
		// 如果有关键字传递过来，展示关键字的搜索结果
				if (searchKeyword != null) 
				{
					searchInput.setText(searchKeyword);
					searchStores();
				} 
				else 
				{
					loadStoreList();
				}
		long end = System.currentTimeMillis();
		LogUtil.log("start time = " + start + "  end time = " + end);
		LogUtil.log("pay time = " + (end - start));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (storeLoadTask != null) {
			storeLoadTask.cancel(true);
			storeLoadTask = null;
		}
		if (categoryLoadTask != null) {
			categoryLoadTask.cancel(true);
			categoryLoadTask = null;
		}
		if (brandLoadTask != null) {
			brandLoadTask.cancel(true);
			brandLoadTask = null;
		}
		if (advLoadTask != null) {
			advLoadTask.cancel(true);
			advLoadTask = null;
		}
		if (keywordSearchTask!= null) {
			keywordSearchTask.cancel(true);
			keywordSearchTask = null;
		}
	}
@Override
public void onBeginningOfSpeech() {
    // 检测到用户的已经开始说话
    speechState = 4;
    LogUtil.log("检测到用户的已经开始说话");
}
@Override
public void onBufferReceived(byte[] buffer) {
}


@Override
public void onEndOfSpeech() {
	speechEndTime = System.currentTimeMillis();
    // 检测到用户的已经停止说话
    speechState = 5;
    LogUtil.log("检测到用户的已经停止说话");
}

@Override
public void onError(int error) {
    StringBuilder sb = new StringBuilder();
    speechState = 0;

    switch (error) {
        case SpeechRecognizer.ERROR_AUDIO:
            sb.append("音频问题");
            break;
        case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
            sb.append("没有语音输入");
            break;
        case SpeechRecognizer.ERROR_CLIENT:
            sb.append("其它客户端错误");
            break;
        case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
            sb.append("权限不足");
            break;
        case SpeechRecognizer.ERROR_NETWORK:
            sb.append("网络问题");
            break;
        case SpeechRecognizer.ERROR_NO_MATCH:
            sb.append("没有匹配的识别结果");
            break;
        case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
            sb.append("引擎忙");
            break;
        case SpeechRecognizer.ERROR_SERVER:
            sb.append("服务端错误");
            break;
        case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            sb.append("连接超时");
            break;
    }
    sb.append(":" + error);
    LogUtil.log("识别失败：" + sb.toString());
}



@Override
public void onEvent(int eventType, Bundle params) {
    String logTxt = "";
    switch (eventType) {
        // 引擎切换，0为在线
        case 12:
            int type = params.getInt("engine_type");
            logTxt = "*引擎切换至" + (type == 0 ? "在线" : "离线");
            break;
        // 出错事件
        case 11:
            String reason = params.get("reason") + "";
            logTxt = "EVENT_ERROR, " + reason;
            break;
        default:
            return;
    }
    LogUtil.log(logTxt);
}

@Override
public void onPartialResults(Bundle partialResults) {
    // call while part of utterance was recognized...
    ArrayList<String> nbest = partialResults.getStringArrayList("results_recognition");
    if (nbest.size() > 0) {
        LogUtil.log("~临时识别结果：" + Arrays.toString(nbest.toArray(new String[0])));
    }
}
	 @Override
	public void onResults(Bundle results) {
    	
    	// The wait is measured from onEndOfSpeech; when no end was recorded, speechEndTime is
    	// still -1.
    	long time = System.currentTimeMillis() - speechEndTime;
        speechState = 0;
        ArrayList<String> nbest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (nbest != null && nbest.size() > 0) {
        	searchKeyword = nbest.get(0);
        	if (searchKeyword != null) {
        		 searchInput.setText(searchKeyword);
				 searchStores();
				}   
        }
        LogUtil.log("识别成功：" + Arrays.toString(nbest.toArray(new String[nbest.size()])));

        // origin_result is logged pretty-printed with an indent of 4; a value that isn't JSON, or
        // is null, goes through the catch and is logged as it is.
        String json_res = results.getString("origin_result");
        try {
            LogUtil.log("origin_result=\n" + new JSONObject(json_res).toString(4));
        } catch (Exception e) {
            LogUtil.log("origin_result=[warning: bad json]\n" + json_res);
        }

        String strEnd = "";
        if (time < 60 * 1000) {
            strEnd = "(waited " + time + "ms)";
        }
    }
	@Override
	public void onReadyForSpeech(Bundle params) {
	    speechState = 3;
	    LogUtil.log("准备就绪，可以开始说话");
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	if (categoryShown || brandShown || secondCategoryShown) {
				// 如果显示了Fragment，则隐藏它们
				hideFragments();
				return false;
			} else {
				finish();
			}
        }
        return super.onKeyDown(keyCode, event);
    }
	
    @Override
    protected void onPause() {
        super.onPause();
    }
  // 按关键字检索商家，语音识别结果也由此检索
    private void searchStores() {
		keywordSearchTask = new KeywordSearchTask();
		keywordSearchTask.execute();
	}
    /**
     * Builds the fixed slot-data JSON sent with the voice intent, with five keys of two entries
     * each; a JSON error is ignored and whatever was added before it is returned.
     */
    private static String buildVoiceParams() {
		JSONObject slotData = new JSONObject();
		JSONArray names = new JSONArray().put("张三").put("王五");
		JSONArray songs = new JSONArray().put("七里香").put("发如雪");
		JSONArray artists = new JSONArray().put("周杰伦").put("赵六");
		JSONArray app = new JSONArray().put("手机百度").put("百度地图");
		JSONArray cmds = new JSONArray().put("关灯").put("开门");
		try {
			slotData.put("name", names);
			slotData.put("song", songs);
			slotData.put("artist", artists);
			slotData.put("app", app);
			slotData.put("usercommand", cmds);
		} catch (JSONException e) {
			// ignore
		}
		return slotData.toString();
	}
   
}
