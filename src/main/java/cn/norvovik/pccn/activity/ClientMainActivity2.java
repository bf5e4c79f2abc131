/*
 * Runs the home screen: a pinned-header list of nearby sellers and experts, topped by an advert
 * gallery and a grid of hot categories. Selection callbacks from the pull-down fragments, the city
 * picker result and the user-data task all change the filter fields (catId, subCatId,
 * sellerTypeId), reset page to 1 and start a ListLoadTask. That task reads those fields when it
 * runs and posts the server's JSON into listItems, sectionTitles and sectionPositions. Scrolling
 * to the end bumps page and appends the next batch, with listLoading keeping a second page request
 * from starting while one is marked in flight.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.HomePageAdapter;
import cn.norvovik.pccn.adapter.HotCategoryGridAdapter;
import cn.norvovik.pccn.component.ViewPaperGallery;
import cn.norvovik.pccn.fragment.CategoryFragment;
import cn.norvovik.pccn.fragment.PullDownListFragment;
import cn.norvovik.pccn.fragment.PullDownSellerTypeFragment;
import cn.norvovik.pccn.modle.Adv;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.view.PinnedHeaderListView;

import com.baidu.mapapi.SDKInitializer;
import com.gc.materialdesign.views.ButtonFloat;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for swipe refresh, view clicks and the three pull-down
 * fragments, so every filter change comes back to the methods of this class.
 */
public class ClientMainActivity2 extends PccnBaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, OnClickListener,
		CategoryFragment.OnCategorySelectedListener,
		PullDownListFragment.OnItemChosenListener,
		PullDownSellerTypeFragment.OnSellerTypeSelectedListener {

	/**
	 * Hidden by the hide methods below; each of them does nothing while its fragment reference is
	 * null.
	 */
	PullDownSellerTypeFragment sellerTypeFragment;
	PullDownListFragment brandFragment;
	CategoryFragment productFragment;
	/**
	 * Reassigned on every hide call, since a fragment transaction can be committed only once.
	 */
	FragmentTransaction fragmentTransaction;
	FragmentManager fragmentManager;
	PinnedHeaderListView listView;
	HomePageAdapter listAdapter;
	private LinearLayout selectBar;
	private TextView locationText;
	private TextView titleText;
	private TextView searchView;
	private boolean loggedIn;
	private ProgressBarCircularIndeterminate loadingBar;
	private SwipeRefreshLayout refreshLayout;
	private RelativeLayout topBar;
	private LinearLayout locationLayout;
	/**
	 * True until the first onResume, which uses it to fetch the user's followed categories and
	 * seller types exactly once.
	 */
	private boolean needsReload = true;

	private GridView hotCategoryGrid;
	/**
	 * Request code passed to the city picker and matched again in onActivityResult.
	 */
	private final int cityRequestCode = 3;

	private ViewPaperGallery advGallery;

	private PccnApp app = PccnApp.getInstance();

	final String TAG = ClientMainActivity2.class.getSimpleName();
	/**
	 * Sent as catid; null leaves the parameter out of the list request.
	 */
	public String catId;
	/**
	 * Sent as sub_catids; set to "0" when the chosen product has no children, or to null by
	 * onCategorySelected, which drops the parameter.
	 */
	public String subCatId;
	List<Category> productCategories;
	List<Category> subCategories;
	ArrayList<UserType> userTypes;
	private UserDataLoadTask userDataTask;
	private ListLoadTask listTask;
	public double latitude;
	public double longitude;

	/**
	 * One-based page of the list request: 1 replaces the list and its sections, and any higher
	 * page appends to them.
	 */
	int page = 1;

	private ButtonFloat toTopButton;
	/**
	 * Set in the animation start callbacks, so it changes only once a show or hide animation has
	 * actually begun.
	 */
	boolean toTopVisible;
	private View hotCategoryView;
	private String[] hotCategoryNames;
	private int[] hotCategoryIcons;
	private List<Integer> pageNumbers;
	private HotCategoryGridAdapter categoryAdapter;
	private ArrayList<Adv> advList;
	private View advHeaderView;
	private boolean loadingUserData;
	private TextView footerView;
	/**
	 * Rows requested per page, sent as page_count.
	 */
	private int pageCount = 10;
	private Category selectedProduct;
	private Category selectedBrand;
	/**
	 * Set before a load starts and cleared in onPostExecute or cancelListLoading; the scroll
	 * listener checks it before requesting another page.
	 */
	boolean listLoading;
	private UserType selectedUserType;
	/**
	 * Filled in place by ListLoadTask and given to the list adapter in onCreate; each map is one
	 * company or person row.
	 */
	List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
	/**
	 * Start indices of each section in listItems, parallel to sectionTitles.
	 */
	private List<Integer> sectionPositions = new ArrayList<Integer>();
	private List<String> sectionTitles = new ArrayList<String>();
	List<Integer> pinnedPositions = new ArrayList<Integer>();
	public String sellerTypeId;
	private Handler handler = new Handler();

	public ClientMainActivity2() {
		catId = "222"; //默认类别Id为"222"
		subCatId = "0";
		// Comma-separated list of seller type ids, sent as typeid until a type is picked or the
		// user data supplies one.
		sellerTypeId = "5851,5852,5854,5855";
		// 热门类别, in the order of the grid's click switch
		hotCategoryNames = new String[] { "手机", "笔记本", "打印机", "商用投影仪",
				"行车记录仪", "智能手表", "无线路由器", "监控摄像机" };
		// Must stay index-aligned with hotCategoryNames, because the grid adapter receives both
		// arrays and shows them side by side.
		hotCategoryIcons = new int[] { R.drawable.client_hot_category_shouji,
				R.drawable.client_hot_category_bijiben,
				R.drawable.client_hot_category_dayinji,
				R.drawable.client_hot_category_touyingyi,
				R.drawable.client_hot_category_yundaohangyi,
				R.drawable.client_hot_category_zhinengshoubiao,
				R.drawable.client_hot_category_wuxianluyou,
				R.drawable.client_hot_category_shexiangqiang };
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads from the first page, which clears the current rows once the
		// response arrives.
		page = 1;
		loadListData();
	}

	@Override
	public void onSellerTypeSelected(UserType userType) {
		// A null selection is ignored and leaves the fragment open.
		if (userType != null) {
			selectedUserType = userType;
			sellerTypeId = selectedUserType.id;
			hideSellerTypeFragment();
			// A pending request for the old filter is cancelled before the new one starts, so its
			// rows are not mixed into the new list.
			cancelListLoading();
			page = 1;
			loadListData();
		}
	}
	@Override
	public void onCategorySelected(Category category) {
		this.catId = category.catId;
		// Null removes sub_catids from the request entirely, so the list is filtered by the
		// category alone.
		this.subCatId = null;
		cancelListLoading();
		page = 1;
		loadListData();
		hideProductFragment();
	}

	@Override
	public void onItemChosen(String catType, Category catInfo) {
		if (catInfo != null) {
			// catType picks which filter the chosen Category feeds: "product" replaces the
			// category and its first sub-category, while "brand" replaces only the sub-category.
			if (catType.equals("product")) {
				selectedProduct = catInfo;
				this.catId = catInfo.catId;
				Log.i("catid", "catid="+catId);
				subCategories = catInfo.children;
				// Example: a product whose children are [A, B] sends sub_catids=A.catId; a product
				// with no children sends "0".
				if (subCategories != null && subCategories.size() > 0 ) {
					subCatId = subCategories.get(0).catId;
				}else{
					subCatId = "0";
				}
				hideProductFragment();
				cancelListLoading();
				page = 1;
				loadListData();
				//请求广告
				initAdvertisements();
			} else if (catType.equals("brand")) {
				selectedBrand = catInfo;
				this.subCatId = catInfo.catId;
				hideBrandFragment();
				cancelListLoading();
				page = 1;
				loadListData();
			}
		}
	}

	private void initAdvertisements() {
		// A local asset image is shown at once as a single placeholder advert; AdvLoadTask
		// replaces it only when the server returns at least one advert.
		if (advList == null || advList.size() == 0) {
			advList = new ArrayList<Adv>();
			Adv adv = new Adv();
			String path = PccnApp.copyAssetToFile("company_pic.jpg",
					"company_pic.jpg");
			adv.src = path;
			adv.href = "http://www.pccn.com.cn/app/ad/index.php";
			advList.add(adv);
			
			new AdvLoadTask().execute();
		}

		showAdvertisements();
	}

	final void hideProductFragment() {
		Log.i(TAG, "hideProductFragment....");
		if (productFragment != null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom,
					R.anim.slide_out_to_top);
			fragmentTransaction.hide(productFragment);
			fragmentTransaction.commit();
		}
	}

	final void hideBrandFragment() {
		Log.i(TAG, "hideBrandFragment....");
		if (brandFragment != null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom,
					R.anim.slide_out_to_top);
			fragmentTransaction.hide(brandFragment);
			fragmentTransaction.commit();
		}
	}

	final void hideSellerTypeFragment() {
		Log.i(TAG, "hideSellerTypeFragment....");
		if (sellerTypeFragment != null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom,
					R.anim.slide_out_to_top);
			fragmentTransaction.hide(sellerTypeFragment);
			fragmentTransaction.commit();
		}
	}

	/**
	 * The slide-out starts only when the button is showing; the listener then clears toTopVisible
	 * at the start of the animation and hides the view at its end. Called on every scroll event
	 * near the top, but it only animates once.
	 */
	final void hideToTopButton() {
		final Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_to_bottom);
		if (toTopVisible)
			toTopButton.startAnimation(animation);

		animation.setAnimationListener(new AnimationListener()

				{

					@Override
					public void onAnimationEnd(Animation arg0) {
						toTopButton.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationStart(Animation arg0) {
						toTopVisible = false;
					}
				});
	}

	/**
	 * Flags the load before the task is queued, so a scroll that arrives before doInBackground
	 * runs does not queue a second page.
	 */
	final void loadListData() {
		listLoading = true;
		listTask = new ListLoadTask();
		listTask.execute();
	}

	private void cancelListLoading() {
		if (listTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so the flag has to be cleared here or the
			// scroll listener would never load another page.
			listTask.cancel(true);
			listLoading = false;
		}
	}

	private final class ListLoadTask extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// The city is read from the app prefs at run time, so a load started after the city
			// picker returns uses the new city.
			String aid = PccnApp.getInstance().appPrefs.cityId;
			// Also set in loadListData when the task is queued, and cleared in onPostExecute or
			// cancelListLoading.
			listLoading = true;
			// page, catId, subCatId and sellerTypeId are the values the fields hold when the task
			// runs, not when it was queued.
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("page", page + ""));
			parameters.add(new BasicNameValuePair("page_count", pageCount + ""));
			parameters.add(new BasicNameValuePair("aid", aid));
			if (catId != null) {
				parameters.add(new BasicNameValuePair("catid", catId));
			}
			if (subCatId != null) {
				parameters.add(new BasicNameValuePair("sub_catids", subCatId));
			}

			if (sellerTypeId != null) {
				parameters.add(new BasicNameValuePair("typeid", sellerTypeId));
			}
			parameters.add(new BasicNameValuePair("amap_lat", latitude + ""));
			parameters.add(new BasicNameValuePair("amap_lng", longitude + ""));

			// Only page 1 sends no_company=false; parseListResponse likewise reads the company
			// array only on page 1, so companies appear once, at the top.
			if (page == 1) {
				parameters.add(new BasicNameValuePair("no_company", false
						+ ""));
			} else {
				parameters.add(new BasicNameValuePair("no_company", "true111"));
			}
			Log.i(TAG, "page = " + page);
			Log.i(TAG, "page_count = " + pageCount);
			Log.i(TAG, "aid = " + aid);
			if (catId != null) {
				Log.i(TAG, "catid = " + catId);
			}
			if (subCatId != null) {
				Log.i(TAG, "brandId = " + subCatId);
			}
			if (sellerTypeId != null) {
				Log.i(TAG, "sellerTypeId = " + sellerTypeId);
			}

			// Returns the raw response text; onPostExecute treats null as a failed request.
			return ApiCaller.getHomePageData(parameters);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "result=" + result);
			listLoading = false;
			// The bottom spinner is hidden after every load, and the list, hidden by onCreate on
			// the first load, is made visible.
			loadingBar.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			if (page == 1) {
				refreshLayout.setRefreshing(false);
			}
			if (result != null) {
				// Rows and sections are cleared only once a first-page response has arrived, so a
				// failed refresh keeps the old list on screen.
				if (page == 1) {
					listItems.clear();
					sectionTitles.clear();
					sectionPositions.clear();
				}

				// A null result (bad status, no data object or bad JSON) and an empty one both end
				// in the "no more data" footer; on page 1 the list is then left empty.
				List<Map<String, String>> itemList = parseListResponse(result);
				if (itemList != null && itemList.size() > 0) {
					listItems.addAll(itemList);
					footerView.setText("加载更多数据");
					// Points the adapter at the same section lists each time, since
					// parseListResponse may have added titles or positions to them.
					listAdapter.sections = sectionTitles;
					listAdapter.sectionPositions = sectionPositions;
				} else {
					footerView.setText("没有更多数据");
				}
				listAdapter.notifyDataSetChanged();
			} else {
				footerView.setText("请求数据失败");
			}
		}

		/**
		 * Builds one map per row, with "type" set to "company" or "person". Returns null unless
		 * status is "200" and a data object is present.
		 */
		private List<Map<String, String>> parseListResponse(String result) {
			try {
				JSONObject jsonresult = new JSONObject(result);
				// A status other than "200" returns null straight away; a missing data object
				// falls through to the final return null.
				if (jsonresult.optString("status").equals("200")) {
					JSONObject data = jsonresult.optJSONObject("data");
					if (data != null) {
						List<Map<String, String>> items = new ArrayList<Map<String, String>>();
						JSONArray companyJsonList = data.optJSONArray("company");
						JSONArray personJsonList = data.optJSONArray("person");
						if (page == 1) {
							if (companyJsonList != null
									&& companyJsonList.length() > 0) {
								for (int i = 0; i < companyJsonList.length(); i++) {
									Map<String, String> itemInfo = new HashMap<String, String>();
									JSONObject jsonObject = companyJsonList
											.getJSONObject(i);
									itemInfo.put("sellerTypeId",
											jsonObject.optString("c_type"));
									itemInfo.put("distance",
											jsonObject.optString("juli"));
									itemInfo.put("verified",
											jsonObject.optString("c_is_verified"));
									itemInfo.put("latitude",
											jsonObject.optString("map_lat"));
									itemInfo.put("longitude",
											jsonObject.optString("map_lng"));
									itemInfo.put("name",
											jsonObject.optString("name"));
									itemInfo.put("liulan",
											jsonObject.optString("pageviews"));
									itemInfo.put("product",
											jsonObject.optString("pinpai"));
									itemInfo.put("commentNum",
											jsonObject.optString("reviews"));
									itemInfo.put("sid",
											jsonObject.optString("sid"));
									itemInfo.put("thumb",
											jsonObject.optString("thumb"));
									itemInfo.put("profile",
											jsonObject.optString("content"));
									itemInfo.put("type", "company");
									items.add(itemInfo);
								}

								// Example: 4 companies and 3 persons on page 1 give sectionTitles
								// ["附近的商家:", "附近的IT专家:"] and sectionPositions [0, 4], so the
								// expert header pins at row 4.
								if (!sectionTitles.contains("附近的商家:")) {
									// 添加商家section标题
									sectionTitles.add("附近的商家:");
									sectionPositions.add(0);
									// 添加专家section位置
									if (personJsonList != null
											&& personJsonList.length() > 0)
										sectionPositions.add(companyJsonList
												.length());
								}
							}
						}
						// On later pages the expert title is already present and sectionPositions
						// is non-empty, so persons are appended without new section entries.
						if (personJsonList != null && personJsonList.length() > 0) {
							if (!sectionTitles.contains("附近的IT专家:")) {
								// 添加专家section标题
								sectionTitles.add("附近的IT专家:");
							}
							// When page 1 has persons but no companies, the expert section starts
							// at row 0 and is the only section.
							if (sectionPositions.size() == 0)
								sectionPositions.add(0);

							for (int i = 0; i < personJsonList.length(); i++) {
								JSONObject jsonObject = personJsonList
										.getJSONObject(i);
								Map<String, String> itemInfo = new HashMap<String, String>();
								JSONObject memberData = jsonObject
										.optJSONObject("member");
								// Each person's fields come from three optional sub-objects
								// (member, user_info, profile); a missing one just leaves its keys
								// out of the map.
								if (memberData != null) {
									String sid = memberData.optString("id");
									String distance = memberData
											.optString("juli");
									String product = memberData
											.optString("pinpai");
									itemInfo.put("uid",
											memberData.optString("uid"));
									String sellerName = memberData
											.optString("company_name");
									String typeId = memberData
											.optString("c_type");
									itemInfo.put("sid", sid);
									itemInfo.put("distance", distance);
									itemInfo.put("product", product);
									itemInfo.put("companyName", sellerName);
									itemInfo.put("sellerTypeId", typeId);
								}

								JSONObject userInfoData = jsonObject
										.optJSONObject("user_info");
								if (userInfoData != null) {
									String fansNum = userInfoData
											.optString("fans");
									String username = userInfoData
											.optString("username");
									String grade = userInfoData
											.optString("grade");
									itemInfo.put("fansNum", fansNum);
									itemInfo.put("secondName", username);
									itemInfo.put("grade", grade);
								}
								itemInfo.put("avatarPath",
										jsonObject.optString("face"));
								JSONObject profileData = jsonObject
										.optJSONObject("profile");

								if (profileData != null) {
									String name = profileData
											.optString("realname");
									itemInfo.put("name", name);
								}
								itemInfo.put("type", "person");
								items.add(itemInfo);

							}
						}
						// An empty list is returned when neither array has rows, which
						// onPostExecute shows as no more data.
						return items;
					}
				} else {
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Page 1 uses the swipe spinner, later pages the bar at the bottom; onPostExecute
			// turns off whichever was shown.
			if (page == 1) {
				refreshLayout.setRefreshing(true);
			} else {
				loadingBar.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Loads the user's followed categories and seller types, makes the first of each the active
	 * filter, and then reloads the list from page 1.
	 */
	private final class UserDataLoadTask extends
			AsyncTask<String, Object, String> {

		protected String doInBackground(String... params) {
			// Set on the background thread and cleared in onPostExecute.
			loadingUserData = true;
			return ApiCaller.getWatchProducts();
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadingUserData = false;
			if (result != null) {
				JSONObject jsonresult;
				try {
					jsonresult = new JSONObject(result);
					// Any status other than "200" ends the task without reloading the list.
					if (jsonresult.optString("status").equals("200")) {
						String myAttention = jsonresult
								.optString("my_attention");
						// my_attention, my_c_type and my_category are each optional; an empty
						// string skips that part and keeps the current filter value.
						if (!myAttention.equals("")) {
							productCategories = JsonParser
									.parseCategoryTree(myAttention);
							if (productCategories != null) {
								Log.i(TAG,
										"productList size = "
												+ productCategories.size());
							}
							if (productCategories != null
									&& productCategories.size() > 0) {
								// Every category is logged, but only index 0 becomes the active
								// category; subCatId changes only when that category has children.
								for (int i = 0; i < productCategories.size(); i++) {
									Log.i(TAG, productCategories.get(i).name);
									if (i == 0) {
										//第一个为默认的品类
										Category category = productCategories
												.get(i);
										catId = category.catId;
										selectedProduct = category;
										subCategories = category.children;
										if (subCategories != null
												&& subCategories.size() > 0) {
											subCatId = subCategories.get(0).catId;
										}
									}
								}
							}
						}
						// The parsed seller types are also stored on the app, and the first one's
						// id replaces the default sellerTypeId list.
						String mycType = jsonresult.optString("my_c_type");
						Log.i("usertype", mycType);
						if (!mycType.equals("")) {
							userTypes = JsonParser.parseUserTypes(mycType);
							PccnApp.getInstance().setUserTypes(userTypes);
							if (userTypes != null && userTypes.size() > 0) {
								sellerTypeId = userTypes.get(0).id;
							}
						}

						String myCat = jsonresult.optString("my_category");
						if (!myCat.equals("")) {
							JSONObject jsonObject = new JSONObject(myCat);
							String catid = jsonObject.optString("catid");
							PccnApp.getInstance().myCategoryId = catid;
						}
						// The list is reloaded only on a "200" response, so on first launch it is
						// fetched again with the user's filters after the default-filter load from
						// onCreate.
						page = 1;
						loadListData();
					} else {
						jsonresult.optString("error_msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Builds parallel image and link lists from advList, so index i in the gallery maps back to
	 * advList.get(i) in the click handler.
	 */
	private void showAdvertisements() {
		ArrayList<String> imgList = new ArrayList<String>();
		for (int i = 0; i < advList.size(); i++) {
			imgList.add(advList.get(i).src);
		}
		ArrayList<String> hrefList = new ArrayList<String>();
		for (int i = 0; i < advList.size(); i++) {
			hrefList.add(advList.get(i).getHref());
		}
		advGallery.setFitData(imgList, hrefList);
		advGallery.setViewPaperGalleryCallback(new ViewPaperGallery.ItemClickListener() {

			@Override
			public void onItemClick(int position) {
				// An advert with a non-blank note opens that store's detail page using the note as
				// sid; otherwise it opens its href in a web page, and an empty href does nothing.
				String sid = advList.get(position).note;
				if (sid == null || sid.trim().equals("")) {
					if (!advList.get(position).getHref().equals("")) {
						Intent intent = new Intent(ClientMainActivity2.this,
								WebActivity.class);
						intent.putExtra("URL", advList.get(position).getHref());
						intent.putExtra("title", advList.get(position).title);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(ClientMainActivity2.this,
							StoreDetailActivity5.class);
					intent.putExtra("sid", sid);
					startActivity(intent);
				}
			}
		});

		// Auto-play restarts on every call, with both the placeholder data and the loaded adverts.
		advGallery.startAutoPlay();
	}

	/**
	 * Fetches adverts for the active category and, if any come back, swaps them in for the
	 * placeholder and redraws the gallery.
	 */
	private final class AdvLoadTask extends AsyncTask<Object, Object, ArrayList<Adv>> {
		@Override
		protected ArrayList<Adv> doInBackground(Object... params) {
			String catId = "320";
			String aId = "0";
			// The local catId shadows the field, so the activity's current category is passed
			// explicitly as the third argument.
			return ApiCaller.getAdverts(catId, aId, ClientMainActivity2.this.catId, false);
		}

		@Override
		protected void onPostExecute(ArrayList<Adv> result) {
			advGallery.setVisibility(View.VISIBLE);
			// A null or empty result keeps the placeholder advert, but the gallery is made visible
			// either way.
			if (result != null && result.size() != 0) {
				Log.i(TAG, "advResult=" + result.size());
				advList.clear();
				advList.addAll(result);
				showAdvertisements();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result from the city picker with result code 1 and non-null data is handled; the
		// Bundle gives the city id plus province and city names.
		super.onActivityResult(requestCode, resultCode, data);

		// 接收选择城市请求的返回值
		if (requestCode == cityRequestCode && resultCode == 1 && data != null) {
			Bundle bundle = data.getExtras();
			String cityId = bundle.getString("id");
			String pName = bundle.getString("pName");
			String cName = bundle.getString("cName");
			Log.d(TAG, "选择的城市:" + pName + "\t" + cName);
			locationText.setText(cName);

			app.appPrefs.cityId = cityId;
			app.appPrefs.cityName = cName;
			app.appPrefs.provinceName = pName;
			// The chosen values are written again after loadAppPrefs reloads the prefs, so the
			// save stores the new city.
			PccnApp.getInstance().loadAppPrefs();
			PccnApp.getInstance().appPrefs.cityName = cName;
			PccnApp.getInstance().appPrefs.provinceName = pName;
			PccnApp.getInstance().appPrefs.cityId = cityId;
			PccnApp.getInstance().saveAppPrefs();
			// the list reads the city on its own thread: reload once the new city is in place
			page = 1;
			loadListData();
			// Other screens are told about the change after the prefs are saved.
			BaseActivity.notifyCityChanged(this);

		}
	}

	@Override
	public void onClick(View v) {
		// Handles the search layout, the to-top button, the title and the search text; any other
		// id does nothing.
		switch (v.getId()) {
		case R.id.layout_search:
			startActivity(new Intent(ClientMainActivity2.this,
					HomePageToSearchActivity.class));
			break;
		case R.id.btn_toTop:
			// Jumps to the first row, which is the advert header, and slides the button out.
			listView.setSelection(0);
			hideToTopButton();
			break;
		case R.id.client_page_title_tv:
			startActivity(new Intent(this, WatchProductActivity.class));
			break;
		case R.id.client_page_search_tv:
			startActivity(new Intent(this, StoreListActivity2.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before the layout is inflated, since it is the first call after super.onCreate.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.client_page2);
		loggedIn = PccnApp.getInstance().isLoggedIn();
		fragmentManager = getSupportFragmentManager();
		
		// Stored coordinates are read once here and sent with every list request as amap_lat and
		// amap_lng.
		latitude = PccnApp.getInstance().appPrefs.latitude;
		longitude = PccnApp.getInstance().appPrefs.longitude;
		pageNumbers = new ArrayList<Integer>();
		hotCategoryView = LayoutInflater.from(ClientMainActivity2.this)
				.inflate(R.layout.hot_category_layout, null);
		advHeaderView = LayoutInflater.from(ClientMainActivity2.this).inflate(
				R.layout.adv_header, null);

		advGallery = (ViewPaperGallery) advHeaderView
				.findViewById(R.id.client_adv_pager);
		hotCategoryGrid = (GridView) hotCategoryView
				.findViewById(R.id.hot_category_gv);
		topBar = (RelativeLayout) findViewById(R.id.client_page_top);
		selectBar = (LinearLayout) findViewById(R.id.client_page_select_ll);
		loadingBar = (ProgressBarCircularIndeterminate) findViewById(R.id.pb_gcRefresh);
		searchView = (TextView) findViewById(R.id.client_page_search_tv);
		locationText = (TextView) findViewById(R.id.client_page_location_text);
		titleText = (TextView) findViewById(R.id.client_page_title_tv);
		locationLayout = (LinearLayout) findViewById(R.id.client_page_choice_location_layout);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.client_page_refreshlayout);
		listView = (PinnedHeaderListView) findViewById(R.id.lv_recommend_home);
		// 创建listview底部
		footerView = new TextView(ClientMainActivity2.this);
		footerView.setGravity(Gravity.CENTER);
		// The footer is a plain text row whose label reports load status ("加载更多数据", "没有更多数据" or
		// "请求数据失败"); its click listener is cleared.
		int padding = DensityUtil2.dip2px(ClientMainActivity2.this, 10.0F);
		footerView.setPadding(padding, padding, padding, padding);
		footerView.setOnClickListener(null);
		// 将footer视图加入listView
		listView.addFooterView(footerView);
		toTopButton = (ButtonFloat) findViewById(R.id.btn_toTop);
		// Loads the saved prefs so the location label shows the last chosen city.
		app.loadAppPrefs();
		String provinceName = app.appPrefs.provinceName;
		String cityName = app.appPrefs.cityName;
		String cityId = app.appPrefs.cityId;
		app.appPrefs.cityName = cityName;
		app.appPrefs.provinceName = provinceName;
		app.appPrefs.cityId = cityId;

		locationText.setText(cityName);
		categoryAdapter = new HotCategoryGridAdapter(ClientMainActivity2.this,
				hotCategoryNames, hotCategoryIcons);
		hotCategoryGrid.setAdapter(categoryAdapter);
		// Both headers and the footer are added before setAdapter, the order older platform
		// versions need for header and footer views. They shift every row by
		// getHeaderViewsCount().
		listView.addHeaderView(advHeaderView, null, true);
		listView.addHeaderView(hotCategoryView, null, true);
		listAdapter = new HomePageAdapter(ClientMainActivity2.this, listItems,
				sectionTitles, sectionPositions);
		listView.setAdapter(listAdapter);
		refreshLayout.setOnRefreshListener(this);
		toTopButton.setOnClickListener(ClientMainActivity2.this);
		// When a pull-down fragment is showing, lifting the finger on the list closes it and
		// consumes the event, so the tap does not also open a row. Only the first visible
		// fragment, checked in product, brand, seller-type order, is closed per tap.
		listView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (productFragment != null && productFragment.isVisible()) {
						hideProductFragment();
						return true;
					} else if (brandFragment != null
							&& brandFragment.isVisible()) {
						hideBrandFragment();
						listView.setClickable(false);
						return true;
					} else if (sellerTypeFragment != null && sellerTypeFragment.isVisible()) {
						hideSellerTypeFragment();
						return true;
					}
				}
				return false;
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the list position into an adapter index: with the two headers, a tap at
				// position 3 opens listItems row 1.
				final int index = position
						- listView.getHeaderViewsCount();
				// The page view is recorded on a plain thread, so the network call stays off the
				// main thread and does not delay opening the detail screen.
				new Thread(new Runnable() {

					@Override
					public void run() {
						ApiCaller.addPageView(
								PccnApp.getInstance().appPrefs.userId,
								(String) ((Map) listAdapter.getItem(index)).get("sid"));
					}
				}).start();

				// View type 0 opens store detail with the row's sid, name and profile; type 1
				// opens the personal page with its uid; any other type only records the view.
				switch (listAdapter.getItemViewType(index)) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(ClientMainActivity2.this,
							StoreDetailActivity5.class);
					intent.putExtra("sid", (String) ((Map) listAdapter.getItem(index)).get("sid"));
					intent.putExtra("companyName", (String) ((Map) listAdapter.getItem(index))
							.get("name"));
					intent.putExtra("profile", (String) ((Map) listAdapter.getItem(index))
							.get("profile"));
					startActivity(intent);
					break;
				case 1:
					intent = new Intent();
					intent.setClass(ClientMainActivity2.this,
							PersonalPageActivity5.class);
					intent.putExtra("uid", (String) ((Map) listAdapter.getItem(index)).get("uid"));
					startActivity(intent);
					break;
				}
			}

		});
		listView.setOnScrollListener(new OnScrollListener() {

			// Count of positions up to the last visible one, headers included, updated by onScroll
			// for use when scrolling stops.
			int visibleEnd = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Example: with 10 rows loaded and the two headers, visibleEnd reaches 10
					// while a few data rows are still below the screen, so the next page loads
					// once the scroll stops there, provided no load is running.
					if (visibleEnd >= listItems.size() && !listLoading) {
						page++;
						loadListData();
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleEnd = firstVisibleItem + visibleItemCount;

				// Past position 12, headers included, the to-top button slides in once; at or
				// above it, hideToTopButton slides it out.
				if (firstVisibleItem > 12) {
					final Animation animation = AnimationUtils.loadAnimation(
							ClientMainActivity2.this, R.anim.slide_in_from_bottom);
					if (!toTopVisible)
						toTopButton.startAnimation(animation);

					animation.setAnimationListener(new AnimationListener()

					{

						@Override
						public void onAnimationEnd(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationStart(Animation arg0) {
							toTopButton.setVisibility(View.VISIBLE);
							toTopVisible = true;
						}
					});

				} else {

					hideToTopButton();
				}

				// Lets the list redraw its pinned section header for the new first visible
				// position.
				if (view instanceof PinnedHeaderListView) {
					((PinnedHeaderListView) view)
							.updatePinnedHeader(firstVisibleItem);
				}
			}

		});

		// Opens the city picker for a result; onActivityResult handles its answer under
		// cityRequestCode.
		locationLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ClientMainActivity2.this,
						ChangeCityActivity.class);
				startActivityForResult(intent, cityRequestCode);
			}
		});
		titleText.setOnClickListener(this);
		searchView.setOnClickListener(this);
		hotCategoryGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "click:" + position);
				Intent intent = new Intent(ClientMainActivity2.this,
						HotCategoryBrandActivity.class);
				// Grid position maps to a fixed catid and display name; a position outside 0 to 7
				// still opens the screen, but with no extras.
				switch (position) {
				case 0: {
					intent.putExtra("catid", "222");
					intent.putExtra("hotCategoryName", "手机");
				}
					break;
				case 1: {
					intent.putExtra("catid", "4792");
					intent.putExtra("hotCategoryName", "笔记本");
				}
					break;
				case 2: {
					intent.putExtra("catid", "122");
					intent.putExtra("hotCategoryName", "打印机");
				}
					break;
				case 3: {
					intent.putExtra("catid", "5280");
					intent.putExtra("hotCategoryName", "商用投影仪");
				}
					break;
				case 4: {
					intent.putExtra("catid", "237");
					intent.putExtra("hotCategoryName", "行车记录仪");
				}
					break;
				case 5: {
					intent.putExtra("catid", "7913");
					intent.putExtra("hotCategoryName", "智能手表");
				}
					break;
				case 6: {
					intent.putExtra("catid", "3266");
					intent.putExtra("hotCategoryName", "无线路由器");
				}
					break;
				case 7: {
					intent.putExtra("catid", "3004");
					intent.putExtra("hotCategoryName", "监控摄像机");
				}
					break;
				}
				startActivity(intent);
			}
		});

		// Shows the placeholder advert and starts the advert fetch before the first list load.
		initAdvertisements();
		// With a connection, the list is hidden until the first response arrives; without one, a
		// toast is shown and no load is started.
		if (app.isNetworkConnected() && !listLoading) {
			this.loadListData();
			listView.setVisibility(View.GONE);
		} else {
			Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT).show();
			loadingBar.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses and resumes the analytics session together with the activity.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads user data on the first resume and again whenever another screen has set the
		// app's watchChanged flag; both flags are cleared here so it runs once per change.
		if (needsReload || PccnApp.getInstance().watchChanged) {
			userDataTask = new UserDataLoadTask();
			userDataTask.execute();
			needsReload = false;
			PccnApp.getInstance().watchChanged = false;
		}
	}

	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch event that no child view handled.
		return true;
	}


}
