/*
 * Builds the client home screen: a header with an ad gallery, a two-page pager with dot indicators
 * and shortcut tiles, above a sectioned list of nearby companies and persons. ListLoadTask sends
 * the filter fields catId, subCatId and sellerTypeId, plus page, the saved city id and the
 * coordinates; parseNearbyList turns the reply into resultList, sectionTitles and
 * sectionPositions, which HomePageAdapter holds by reference. On the first resume, or when the
 * app's watchChanged flag is set, AttentionLoadTask fills the filters from the user's watched
 * products and seller types and reloads page 1. Fragment filter callbacks and the city picker
 * result each set page to 1 before calling loadList.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.HomePageAdapter;
import cn.norvovik.pccn.adapter.MainPagerAdapter;
import cn.norvovik.pccn.component.ToastUtil;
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

// 客户端主页
public class ClientMainActivity extends PccnBaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, OnClickListener,
		CategoryFragment.OnCategorySelectedListener,
		PullDownListFragment.OnItemChosenListener,
		PullDownSellerTypeFragment.OnSellerTypeSelectedListener {

	private ViewPaperGallery adGallery;
	/**
	 * Ads behind the gallery; refreshAdGallery builds its image and link lists from it, and
	 * gallery clicks look up the same index here.
	 */
	private ArrayList<Adv> adList;
	private ViewPager headPager;
	private ImageView printerButton, soundButton;
	private RelativeLayout smartRingLayout, smartCameraLayout, droneLayout,
			navigatorLayout, lcdTvLayout, webBoxLayout;
	/**
	 * Page indicators for headPager; onPageSelected highlights the left dot for page 0 and the
	 * right dot for any other page.
	 */
	ImageView dotLeft, dotRight;
	private MainPagerAdapter headPagerAdapter;
	private List<Integer> headerIds;
	private View headView;
	private boolean isLoggedIn;

	private RelativeLayout topLayout;
	private LinearLayout selectBar;
	private EditText searchInput;
	ImageButton clearButton;
	private ImageButton searchButton;

	// 加载更多完成后的文字提示
	private TextView footerView;

	private FragmentManager fragmentManager;
	/**
	 * Reused by each hide of a filter fragment; a new transaction is begun and committed every
	 * time.
	 */
	private FragmentTransaction fragmentTransaction;

	private PullDownListFragment sellerTypeFragment;

	/**
	 * Copied from saved prefs in onCreate and sent as amap_lat and amap_lng on every list request.
	 */
	public double latitude;
	public double longitude;
	private CategoryFragment productFragment;
	private PullDownSellerTypeFragment brandFragment;

	private Category selectedCategory;
	private Category selectedBrand;
	private UserType selectedSellerType;

	/**
	 * The most recent list task, kept so cancelListTask can stop it before a filter change starts
	 * a new one.
	 */
	private ClientMainActivity.ListLoadTask listTask;

	List<Integer> favoriteIds;
	List<Category> categories;

	ArrayList<UserType> userTypes;
	List<Category> subCategories;
	/**
	 * Filters read by ListLoadTask; a null value leaves that request parameter out
	 * (onCategorySelected sets subCatId to null for this).
	 */
	public String catId, subCatId, sellerTypeId;

	private final int pageTypeCount = 3;
	private PccnApp app = PccnApp.getInstance();

	private TextView locationText;
	private LinearLayout locationLayout;

	private final String logTag = ClientMainActivity.class.getSimpleName();

	private ProgressBarCircularIndeterminate progressBar;

	SwipeRefreshLayout refreshLayout;

	PinnedHeaderListView listView;
	HomePageAdapter listAdapter;
	ButtonFloat backToTopButton;

	/**
	 * Rows as string maps whose "type" key is "company" or "person"; the adapter holds this same
	 * list object, so clearing or adding here followed by notifyDataSetChanged updates the screen.
	 */
	List<Map<String, String>> resultList;
	/**
	 * Start index in resultList of each section, paired by index with sectionTitles.
	 */
	private List<Integer> sectionPositions;
	// 每个组的标题，例如“附近的商家”
	private List<String> sectionTitles;
	// 是否正在加载数据
	private boolean isLoading;
	private boolean hasMoreData;// 是否包含更多数据

	// 加载更多获取的数据在第几页
	private int page;
	// 每页数目

	private int pageSize;
	/**
	 * True until the first onResume, which uses it to start AttentionLoadTask once.
	 */
	private boolean firstLoad;

	private Handler handler;
	/**
	 * Tracks whether backToTopButton is shown, so the slide-in and slide-out animations only start
	 * when the state actually changes.
	 */
	private boolean floatButtonVisible;
	/**
	 * Set while AttentionLoadTask runs: raised in its doInBackground and cleared in its
	 * onPostExecute.
	 */
	private boolean isFetchingAttention;
	private AttentionLoadTask attentionTask;

	/**
	 * Defaults apply until AttentionLoadTask replaces them: page 1 of 10 rows, and the fixed
	 * category, sub category and seller type ids sent on the first request.
	 */
	public ClientMainActivity() {
		page = 1;
		pageSize = 10;
		resultList = new ArrayList<Map<String, String>>();
		sectionPositions = new ArrayList<Integer>();
		sectionTitles = new ArrayList<String>();
		hasMoreData = false;
		favoriteIds = new ArrayList<Integer>();
		firstLoad = true;
		handler = new Handler();
		catId = "222";
		subCatId = "0";
		sellerTypeId = "5851,5852,5854,5855";

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is the one the location layout's click handler passes to
		// startActivityForResult; the picker answers with result code 1 and the extras id, pName
		// and cName.
		switch (requestCode) {
		case 3:// 设置城市
			if (resultCode == 1 && data != null) {
				Bundle bundle = data.getExtras();
				String id = bundle.getString("id");
				String pName = bundle.getString("pName");
				String cName = bundle.getString("cName");
				Log.d(logTag, "选择的城市:" + pName + "\t" + cName);
				locationText.setText(cName);
				app.appPrefs.cityId = id;
				app.appPrefs.cityName = cName;
				app.appPrefs.provinceName = pName;
				// The new city is written both to the runtime app fields and to saved prefs. The city
				// id saved here is what the next list request sends as "aid".
				PccnApp.getInstance().loadAppPrefs();
				// The list reloads from page 1 once the new city is saved.
				page = 1;
				// The chosen city is written again after loadAppPrefs, so saveAppPrefs stores
				// these values whatever the reload placed in the fields.
				PccnApp.getInstance().appPrefs.cityName = cName;
				PccnApp.getInstance().appPrefs.provinceName = pName;
				PccnApp.getInstance().appPrefs.cityId = id;
				PccnApp.getInstance().saveAppPrefs();
				loadList();

				BaseActivity.notifyCityChanged(this);
			}
			break;
		}
	}

	// 解析"附近的周围的商家"列表数据
	private List<Map<String, String>> parseNearbyList(String json) {
		// Returns null for a non-200 status, a missing "data" object or a JSON error; otherwise
		// returns the new rows, which may be empty. Companies are read only on page 1, and later
		// pages add only persons. Example: page 1 with 4 companies and 6 persons gives titles [商家,
		// IT专家], positions [0, 4], rows 0 to 3 companies and 4 to 9 persons.
		try {
			JSONObject root = new JSONObject(json);
			String status = root.optString("status");
			if (status.equals("200")) {
				JSONObject dataObject = root.optJSONObject("data");
				if (dataObject != null) {
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();

					// 公司列表
					JSONArray companies = dataObject.optJSONArray("company");
					// 专家列表
					JSONArray persons = dataObject.optJSONArray("person");

					// ListLoadTask clears the titles and positions before parsing page 1, so the
					// contains checks below stop duplicates only across later pages.
					if (page == 1) {
						if (companies != null && companies.length() > 0) {
							// 添加附近的公司组
							if (!sectionTitles.contains("附近的商家:")) {
								sectionTitles.add("附近的商家:");
								sectionPositions.add(0);
								// Companies are added to the list first, so the person section
								// starts at index companies.length().
								if (persons != null && persons.length() > 0) {
									sectionPositions.add(companies.length());
								}
							}
							for (int i = 0; i < companies.length(); i++) {
								Map<String, String> item = new HashMap<String, String>();
								JSONObject company = companies.getJSONObject(i);
								// This local shadows the field of the same name, so the activity's
								// filter is not changed.
								String sellerTypeId = company.optString("c_type");
								item.put("sellerTypeId", sellerTypeId);
								item.put("distance", company.optString("juli"));
								item.put("verified", company.optString("c_is_verified"));
								item.put("latitude", company.optString("map_lat"));
								item.put("longitude", company.optString("map_lng"));
								item.put("name", company.optString("name"));
								item.put("liulan", company.optString("pageviews"));
								item.put("product", company.optString("pinpai"));
								item.put("commentNum", company.optString("reviews"));
								item.put("sid", company.optString("sid"));
								item.put("thumb", company.optString("thumb"));
								item.put("type", "company");
								list.add(item);
							}
						}

					}

					// On later pages the person title is already present, and positions are not
					// empty, so only rows are appended.
					if (persons != null && persons.length() > 0) {
						// 添加附近的专家组
						if (!sectionTitles.contains("附近的IT专家:")) {
							sectionTitles.add("附近的IT专家:");
						}
						// With no company section, persons form the first section and start at 0.
						if (sectionPositions.size() == 0) {
							sectionPositions.add(0);
						}

						for (int i = 0; i < persons.length(); i++) {
							JSONObject person = persons.getJSONObject(i);
							Map<String, String> item = new HashMap<String, String>();
							// Stays null when there is no "member" object, and then the row gets
							// no sid, uid, distance or company fields.
							String memberId = null;

							JSONObject memberObject = person.optJSONObject("member");
							if (memberObject != null) {
								memberId = memberObject.optString("id");
								String juli = memberObject.optString("juli");
								String product = memberObject.optString("pinpai");
								item.put("uid", memberObject.optString("uid"));
								String companyName = memberObject
										.optString("company_name");

								String sellerTypeId = memberObject.optString("c_type");
								item.put("sid", memberId);
								item.put("distance", juli);
								item.put("product", product);
								item.put("companyName", companyName);
								item.put("sellerTypeId", sellerTypeId);
							}

							JSONObject userObject = person.optJSONObject("user_info");
							if (userObject != null) {
								String fans = userObject.optString("fans");
								String username = userObject.optString("username");
								String grade = userObject.optString("grade");
								item.put("fansNum", fans);
								item.put("secondName", username);
								item.put("grade", grade);
							}

							// Each person row gets a "face" entry and the "person" type whether or
							// not the nested objects are present.
							String face = person.optString("face");
							item.put("avatarPath", face);
							JSONObject profile = person.optJSONObject("profile");
							if (profile != null) {
								String name = profile.optString("realname");
								item.put("name", name);
							}
							item.put("type", "person");
							list.add(item);
						}
					}
					return list;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * With no ads yet, a single default ad built from a bundled image copied to a file is shown
	 * while AdLoadTask fetches real ones. When ads are already present it only redraws the gallery
	 * and starts no fetch.
	 */
	private void initAds() {
		if (adList == null || adList.size() == 0) {
			adList = new ArrayList<Adv>();
			Adv advDefault = new Adv();
			String path = PccnApp.copyAssetToFile("company_pic.jpg",
					"company_pic.jpg");
			advDefault.src = path;
			advDefault.href = "http://www.portal.example/app/ad/index.php";
			adList.add(advDefault);
			new AdLoadTask().execute();
		}
		refreshAdGallery();
	}

	/**
	 * Only hides the fragment; it stays added, so it keeps its state for the next show.
	 */
	private void hideProductFragment() {
		Log.i(logTag, "hideProductFragment....");
		if (productFragment != null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom,
					R.anim.slide_out_to_top);
			fragmentTransaction.hide(productFragment);
			fragmentTransaction.commit();
		}
	}

	// 自动隐藏backToTopButton
	final void hideBackToTop() {
		// The slide-out starts only when the button is visible; the listener then marks it hidden
		// at the start and makes it invisible at the end. When the button is already hidden no
		// animation runs and the listener never fires.
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_to_bottom);
		if (floatButtonVisible) {
			backToTopButton.startAnimation(animation);
		}
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public final void onAnimationEnd(Animation animation) {
				backToTopButton.setVisibility(View.INVISIBLE);
			}

			@Override
			public final void onAnimationRepeat(Animation animation) {
			}

			@Override
			public final void onAnimationStart(Animation animation) {
				floatButtonVisible = false;
			}
		});
	}

	/**
	 * A cancelled AsyncTask does not run onPostExecute, so isLoading is cleared here instead of in
	 * ListLoadTask.
	 */
	private void cancelListTask() {
		if (listTask != null) {
			listTask.cancel(true);
			isLoading = false;
		}
	}

	/**
	 * Callers set page before calling; the request reads page on the background thread when it
	 * runs.
	 */
	private void loadList() {
		isLoading = true;
		listTask = new ListLoadTask();
		listTask.execute();
	}

	/**
	 * Builds two lists, image sources and links, in the same order as adList, so a click position
	 * maps straight back to an ad.
	 */
	private void refreshAdGallery() {
		ArrayList<String> srcList = new ArrayList<String>();
		for (int i = 0; i < adList.size(); i++) {
			srcList.add(adList.get(i).src);
		}

		ArrayList<String> hrefList = new ArrayList<String>();
		for (int i = 0; i < adList.size(); i++) {
			hrefList.add(adList.get(i).getHref());
		}

		adGallery.setFitData(srcList, hrefList);
		adGallery.setViewPaperGalleryCallback(new ViewPaperGallery.ItemClickListener() {

			@Override
			public final void onItemClick(int position) {
				// A non-blank note is treated as a store id and opens the store detail page;
				// otherwise a non-empty link opens the web page with the ad's title.
				String sid = adList.get(position).note;
				if (sid != null && !sid.trim().equals("")) {
					Intent intent = new Intent(ClientMainActivity.this,
							StoreDetailActivity5.class);
					intent.putExtra("sid", sid);
					startActivity(intent);
				} else {
					String url = adList.get(position).getHref();

					if (!url.equals("")) {
						Intent intent = new Intent(ClientMainActivity.this,
								WebActivity.class);
						intent.putExtra("URL", adList.get(position).getHref());
						intent.putExtra("title", adList.get(position).title);
						startActivity(intent);
					}
				}
			}
		});
		adGallery.startAutoPlay();
	}

	/**
	 * Pull to refresh starts over from page 1.
	 */
	@Override
	public final void onRefresh() {
		page = 1;
		loadList();
	}

	@Override
	// 经销商或用户选择
	public final void onSellerTypeSelected(UserType ut) {
		if (ut != null) {
			selectedSellerType = ut;
			sellerTypeId = selectedSellerType.id;
			Log.i(logTag, "hideSellerTypeFragment....");
			if (brandFragment != null) {
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top);
				fragmentTransaction.hide(brandFragment);
				fragmentTransaction.commit();
			}
			cancelListTask();
			page = 1;
			loadList();
		}
	}

	@Override
	public final void onCategorySelected(Category category) {
		// subCatId is cleared, so the next request sends no sub_catids parameter. The running
		// request is cancelled before page 1 is reloaded.
		catId = category.catId;
		subCatId = null;
		cancelListTask();
		page = 1;
		loadList();
		hideProductFragment();
	}

	@Override
	public final void onItemChosen(String callerTag, Category category) {
		if (category != null) {
			if (callerTag.equals("product")) {
				selectedCategory = category;
				catId = selectedCategory.catId;
				Log.i("catid", "catid=" + catId);
				// 选中的产品类别的所有品牌
				subCategories = category.children;
				if (subCategories != null && subCategories.size() > 0) {
					subCatId = subCategories.get(0).catId;
				} else {
					subCatId = "0";
				}

				hideProductFragment();
				cancelListTask();
				page = 1;
				loadList();
				// Runs after the reload; because adList is not empty by now, this redraws the
				// gallery and does not fetch ads again.
				initAds();

			} else if (callerTag.equals("brand")) {
				// 品牌
				selectedBrand = category;
				subCatId = selectedBrand.catId;
				Log.i(logTag, "hideBrandFragment....");
				if (sellerTypeFragment != null) {
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom,
							R.anim.slide_out_to_top);
					fragmentTransaction.hide(sellerTypeFragment);
					fragmentTransaction.commit();
				}

				cancelListTask();
				page = 1;
				loadList();
			}
		}
	}

	/**
	 * Fetches the ads for the current catId; a null or empty reply keeps adList as it is, so the
	 * default ad stays in view.
	 */
	private final class AdLoadTask extends AsyncTask<Object, Object, ArrayList<Adv>> {

		@Override
		protected final ArrayList<Adv> doInBackground(Object... params) {
			return ApiCaller.getAdverts("320", "0", catId, false);
		}

		@Override
		protected final void onPostExecute(ArrayList<Adv> result) {
			// The gallery is made visible whether or not new ads arrived.
			adGallery.setVisibility(View.VISIBLE);
			if (result == null || result.size() == 0) {

			} else {
				Log.i(logTag, "advResult=" + result.size());
				adList.clear();
				adList.addAll(result);
				refreshAdGallery();
			}
			super.onPostExecute(result);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Loads the user's watched products, seller types and category; on a 200 status it sets catId,
	 * subCatId and sellerTypeId from the first entries and reloads the list. A null reply or a
	 * JSON error leaves the filters as they were and starts no reload.
	 */
	private final class AttentionLoadTask extends AsyncTask<String, Object, String> {

		@Override
		protected final String doInBackground(String... params) {
			isFetchingAttention = true;
			return ApiCaller.getWatchProducts();
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			isFetchingAttention = false;
			if (result != null) {
				try {
					JSONObject root = new JSONObject(result);
					String status = root.optString("status");
					if (status.equals("200")) {
						// 选择用户的产品和分类
						String myProducts = root.optString("my_attention");
						if (!myProducts.equals("")) {
							categories = JsonParser.parseCategoryTree(myProducts);
							if (categories != null) {
								Log.i(logTag, "productList size = " + categories.size());
							}
							// Every category name is logged, but only the first category sets the
							// filters; subCatId keeps its old value when that category has no
							// children.
							if (categories != null && categories.size() > 0) {
								for (int i = 0; i < categories.size(); i++) {
									Category category = categories.get(i);
									Log.i(logTag, categories.get(i).name);
									if (i == 0) {
										catId = category.catId;
										selectedCategory = category;
										// 获取选中的产品类别的所有品牌
										subCategories = category.children;
										List<Category> subCategories = selectedCategory.children;
										if (subCategories != null
												&& subCategories.size() > 0) {
											subCatId = subCategories.get(0).catId;
										}
									}
								}
							}

						}

						// 选择用户的供应商类别
						String myUserType = root.optString("my_c_type");
						Log.i("usertype", myUserType);
						if (!myUserType.equals("")) {
							// The parsed types are handed to the app even when the list is null or
							// empty; only a non-empty list changes sellerTypeId.
							userTypes = JsonParser.parseUserTypes(myUserType);
							PccnApp.getInstance().setUserTypes(userTypes);
							if (userTypes != null && userTypes.size() > 0) {
								sellerTypeId = userTypes.get(0).id;
							}
						}

						String mycategory = root.optString("my_category");
						if (!mycategory.equals("")) {
							// "my_category" holds a JSON object string whose catid is kept on the
							// app as myCategoryId.
							JSONObject item = new JSONObject(mycategory);
							String catid = item.optString("catid");
							PccnApp.getInstance().myCategoryId = catid;

						}

						// The list reloads from page 1 with the filters chosen above. A non-200
						// status changes no filter.
						page = 1;
						loadList();
					} else {
						String error = root.optString("error_msg");
					}
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}

	}

	private final class ListLoadTask extends AsyncTask<String, String, String> {

		/**
		 * Alias for the outer activity; doInBackground reads its fields off the main thread when
		 * the task runs, so a filter changed in between goes out in this request.
		 */
		ClientMainActivity activity = ClientMainActivity.this;

		@Override
		protected final String doInBackground(String... params) {
			// The city id saved by the city picker is sent as "aid".
			String aid = PccnApp.getInstance().appPrefs.cityId;
			activity.isLoading = true;
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			// Example with the constructor defaults: page=1, page_count=10, catid=222,
			// sub_catids=0 and typeid with the four seller type ids, plus aid and the two
			// coordinates.
			postParams.add(new BasicNameValuePair("page", activity.page + ""));
			postParams.add(new BasicNameValuePair("page_count", activity.pageSize
					+ ""));

			postParams.add(new BasicNameValuePair("aid", aid));

			if (activity.catId != null) {
				postParams.add(new BasicNameValuePair("catid", activity.catId));
			}
			if (activity.subCatId != null) {
				postParams.add(new BasicNameValuePair("sub_catids", activity.subCatId));
			}

			if (activity.sellerTypeId != null) {
				postParams.add(new BasicNameValuePair("typeid", activity.sellerTypeId));
			}

			postParams.add(new BasicNameValuePair("amap_lat", activity.latitude
					+ ""));
			postParams.add(new BasicNameValuePair("amap_lng", activity.longitude
					+ ""));
			// The no_company value differs between page 1 and later pages, matching
			// parseNearbyList, which reads companies only on page 1.
			if (activity.page == 1) {
				postParams.add(new BasicNameValuePair("no_company", "false"));
			} else {
				postParams.add(new BasicNameValuePair("no_company", "true111"));
			}

			Log.i(activity.logTag, "page = " + activity.page);
			Log.i(activity.logTag, "page_count = " + activity.pageSize);

			Log.i(activity.logTag, "aid = " + aid);
			if (activity.catId != null) {
				Log.i(activity.logTag, "catid = " + activity.catId);
			}
			if (activity.subCatId != null) {
				Log.i(activity.logTag, "brandId = " + activity.subCatId);
			}
			if (activity.sellerTypeId != null) {
				Log.i(activity.logTag, "sellerTypeId = " + activity.sellerTypeId);
			}
			// Returns the raw reply string; onPostExecute treats null as a failed request.
			return ApiCaller.getHomePageData(postParams);
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(activity.logTag, "result=" + result);
			activity.isLoading = false;
			activity.progressBar.setVisibility(View.INVISIBLE);
			activity.listView.setVisibility(View.VISIBLE);

			// The swipe spinner is only started for page 1 in onPreExecute, so only page 1 stops
			// it here.
			if (activity.page == 1) {
				activity.refreshLayout.setRefreshing(false);
			}

			if (result != null) {
				// Page 1 replaces everything: rows and sections are cleared before parsing, so the
				// old rows vanish even when the reply parses to null.
				if (activity.page == 1) {
					activity.resultList.clear();
					activity.sectionTitles.clear();
					activity.sectionPositions.clear();
				}
				List<Map<String, String>> list = activity.parseNearbyList(result);

				if (list != null && list.size() > 0) {
					activity.resultList.addAll(list);

					activity.footerView.setText("加载更多数据");

					// These assign the same list objects the adapter was built with, so sections
					// stay in step with resultList.
					activity.listAdapter.sections = activity.sectionTitles;
					activity.listAdapter.sectionPositions = activity.sectionPositions;
				} else {
					// Shown both when parsing fails and when the page has no rows.
					activity.footerView.setText("没有更多数据");
				}

				activity.listAdapter.notifyDataSetChanged();

			} else {
				activity.footerView.setText("请求数据失败");
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// Page 1 shows the swipe refresh spinner; later pages show the circular progress bar,
			// which onPostExecute hides.
			if (activity.page == 1) {
				activity.refreshLayout.setRefreshing(true);
			} else {
				activity.progressBar.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity itself is consumed.
		return true;
	}

	@Override
	public void onClick(View view) {
		// Shared by the shortcut tile cases below, each of which adds a category id and a display
		// name before opening the hot category store list.
		Intent intent = new Intent(this, HotCategoryStoreListActivity.class);
		switch (view.getId()) {
		case R.id.btn_search:
			// A blank query shows a prompt; otherwise the trimmed text is passed as "voiceResult".
			String text = searchInput.getText().toString().trim();
			if (text.equals("")) {
				ToastUtil.show(this, "请输入关键字");
			} else {
				Intent searchIntent = new Intent(this, HotCategoryStoreListActivity.class);
				searchIntent.putExtra("voiceResult", text);
				startActivity(searchIntent);
			}
			break;
		case R.id.btn_delete:
			searchInput.setText("");
			break;
		case R.id.layout_search:
			Intent searchPageIntent = new Intent(ClientMainActivity.this,
					HomePageToSearchActivity.class);
			startActivity(searchPageIntent);
			break;
		case R.id.btn_toTop:
			// Position 0 is the header view, so this scrolls to the very top.
			listView.setSelection(0);

			hideBackToTop();
			break;
		case R.id.client_main_head_jnsh_rl:// 智能手环
			intent.putExtra("catid", "10697");
			intent.putExtra("hotCategoryName", "智能手环");
			startActivity(intent);
			break;
		case R.id.client_main_head_jnjj_rl:// 智能摄像机
			intent.putExtra("catid", "10710");
			intent.putExtra("hotCategoryName", "智能摄像机");
			startActivity(intent);
			break;
		case R.id.client_main_head_wrj_rl:// 无人机
			intent.putExtra("catid", "10696");
			intent.putExtra("hotCategoryName", "无人机");
			startActivity(intent);
			break;
		case R.id.client_main_head_qcdz_rl:// 导航仪
			intent.putExtra("catid", "235");
			intent.putExtra("hotCategoryName", "导航仪");
			startActivity(intent);
			break;
		case R.id.client_main_head_yjds_rl:// 液晶电视
			intent.putExtra("catid", "791");
			intent.putExtra("hotCategoryName", "液晶电视");
			startActivity(intent);
			break;
		case R.id.client_main_head_wlhz_rl:// 网络盒子
			intent.putExtra("catid", "943");
			intent.putExtra("hotCategoryName", "网络盒子");
			startActivity(intent);
			break;
		case R.id.client_main_head_3ddy:// 3D打印
			intent.putExtra("catid", "9706");
			intent.putExtra("hotCategoryName", "3D打印机");
			startActivity(intent);
			break;
		case R.id.client_main_head_jtyy:// 音响
			intent.putExtra("catid", "2155");
			intent.putExtra("hotCategoryName", "音响");
			startActivity(intent);
			break;
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialized with the application context before the layout is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.client_page);
		isLoggedIn = PccnApp.getInstance().isLoggedIn();
		fragmentManager = getSupportFragmentManager();

		latitude = PccnApp.getInstance().appPrefs.latitude;
		longitude = PccnApp.getInstance().appPrefs.longitude;

		headerIds = new ArrayList<Integer>();

		// Inflated without a parent because it is added to the list below as a header, where it
		// scrolls with the rows.
		headView = LayoutInflater.from(this).inflate(R.layout.client_main_head_view,
				null);// 动态添加头布局
		dotLeft = (ImageView) headView.findViewById(R.id.iv_1);
		dotRight = (ImageView) headView.findViewById(R.id.iv_2);
		headPager = (ViewPager) headView.findViewById(R.id.client_main_head_pager);// 2个小viewpager
		printerButton = (ImageView) headView.findViewById(R.id.client_main_head_3ddy);
		soundButton = (ImageView) headView.findViewById(R.id.client_main_head_jtyy);
		smartRingLayout = (RelativeLayout) headView
				.findViewById(R.id.client_main_head_jnsh_rl);//智能手环
		smartCameraLayout = (RelativeLayout) headView
				.findViewById(R.id.client_main_head_jnjj_rl);//智能摄像机
		droneLayout = (RelativeLayout) headView
				.findViewById(R.id.client_main_head_wrj_rl);//无人机
		navigatorLayout = (RelativeLayout) headView
				.findViewById(R.id.client_main_head_qcdz_rl);//导航仪
		lcdTvLayout = (RelativeLayout) headView
				.findViewById(R.id.client_main_head_yjds_rl);//液晶电视
		webBoxLayout = (RelativeLayout) headView
				.findViewById(R.id.client_main_head_wlhz_rl);//网络盒子
		adGallery = (ViewPaperGallery) headView
				.findViewById(R.id.client_adv_pager);

		topLayout = (RelativeLayout) findViewById(R.id.client_page_top);
		selectBar = (LinearLayout) findViewById(R.id.client_page_select_ll);
		progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.pb_gcRefresh);
		locationText = (TextView) findViewById(R.id.client_page_location_text);
		locationLayout = (LinearLayout) findViewById(R.id.client_page_choice_location_layout);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.client_page_refreshlayout);
		// Pull to refresh starts disabled; the header pager's touch listener also disables it on
		// every move.
		refreshLayout.setEnabled(false);
		listView = (PinnedHeaderListView) findViewById(R.id.lv_recommend_home);
		// Footer text shows the load state set by ListLoadTask: more data, no more data or a
		// failed request.
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		int padding = DensityUtil2.dip2px(this, 10.0F);
		textView.setPadding(padding, padding, padding, padding);
		textView.setOnClickListener(null);
		footerView = textView;
		listView.addFooterView(footerView);

		backToTopButton = (ButtonFloat) this.findViewById(R.id.btn_toTop);

		searchInput = (EditText) findViewById(R.id.et_input);
		// clearButton is assigned below; the watcher only reads it when the text changes, by which
		// point it is set.
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public final void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public final void afterTextChanged(Editable s) {
				// The clear button shows only while the search box has text.
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		clearButton = (ImageButton) findViewById(R.id.btn_delete);
		searchButton = (ImageButton) findViewById(R.id.btn_search);

		// 初始化地区,显示在界面上
		app.loadAppPrefs();
		String pName = app.appPrefs.provinceName;
		String cName = app.appPrefs.cityName;
		String id = app.appPrefs.cityId;
		app.appPrefs.cityName = cName;
		app.appPrefs.provinceName = pName;
		app.appPrefs.cityId = id;
		locationText.setText(cName);

		headPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
		headPager.setAdapter(headPagerAdapter);
		headPager.setCurrentItem(0);// 设置为第0项

		listView.addHeaderView(headView, null, true);

		// The adapter holds the same three lists that ListLoadTask and parseNearbyList fill.
		listAdapter = new HomePageAdapter(this, resultList, sectionTitles,
				sectionPositions);
		listView.setAdapter(listAdapter);

		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		printerButton.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		smartRingLayout.setOnClickListener(this);
		smartCameraLayout.setOnClickListener(this);
		droneLayout.setOnClickListener(this);
		navigatorLayout.setOnClickListener(this);
		lcdTvLayout.setOnClickListener(this);
		webBoxLayout.setOnClickListener(this);
		headPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public final void onPageSelected(int position) {
				if (position == 0) {
					dotLeft.setImageResource(R.drawable.vp_little_circle_select);//虚实左右图片
					dotRight.setImageResource(R.drawable.vp_little_circle);
				} else {
					dotLeft.setImageResource(R.drawable.vp_little_circle);////虚实右左图片
					dotRight.setImageResource(R.drawable.vp_little_circle_select);
				}
			}

			@Override
			public final void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public final void onPageScrollStateChanged(int arg0) {
			}
		});
		// A horizontal drag on the header pager turns off pull to refresh, so the swipe is not
		// taken as a refresh gesture; returning false lets the pager still handle the touch.
		headPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public final boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					refreshLayout.setEnabled(false);
					break;

				default:
					break;
				}
				return false;
			}
		});

		refreshLayout.setOnRefreshListener(this);
		backToTopButton.setOnClickListener(this);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// List positions include the header view, so the header count is subtracted to get
				// the adapter index.
				final int itemPosition = position - listView.getHeaderViewsCount();// 获得头部分子View的个数
				// The page view is recorded on a separate thread so the network call does not
				// block the click.
				new Thread(new Runnable() {
					@Override
					public final void run() {
						ApiCaller.addPageView(PccnApp.getInstance().appPrefs.userId,// 用户id
								(String) ((Map) listAdapter.getItem(itemPosition))// sid
														// 店铺id
										.get("sid"));
					}
				}).start();
				// View type 0 opens the store detail page with sid and name; type 1 opens the
				// personal page with uid; any other type opens nothing.
				int itemType = listAdapter.getItemViewType(itemPosition);
				Intent intent = null;
				switch (itemType) {
				case 0:
					intent = new Intent();
					intent.setClass(ClientMainActivity.this,
							StoreDetailActivity5.class);
					intent.putExtra("sid", (String) ((Map) listAdapter.getItem(itemPosition))
							.get("sid"));
					intent.putExtra("companyName",
							(String) ((Map) listAdapter.getItem(itemPosition)).get("name"));
					startActivity(intent);
					break;
				case 1:
					intent = new Intent();
					intent.setClass(ClientMainActivity.this,
							PersonalPageActivity5.class);
					intent.putExtra("uid", (String) ((Map) listAdapter.getItem(itemPosition))
							.get("uid"));
					startActivity(intent);
					break;
				}
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {
			int lastVisible = 0;

			@Override
			public final void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 14 with 5 visible gives lastVisible 19. Past row 12 the
				// back to top button slides in, but only when it was hidden.
				lastVisible = firstVisibleItem + visibleItemCount;
				if (firstVisibleItem > 12) {
					Animation animation = AnimationUtils.loadAnimation(
							ClientMainActivity.this, R.anim.slide_in_from_bottom);
					if (!floatButtonVisible) {
						backToTopButton.startAnimation(animation);
					}
					animation.setAnimationListener(new AnimationListener() {
						@Override
						public final void onAnimationEnd(Animation arg0) {
						}

						@Override
						public final void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public final void onAnimationStart(Animation arg0) {
							backToTopButton.setVisibility(View.VISIBLE);
							floatButtonVisible = true;
						}
					});
				} else {
					// At row 12 or above the button is hidden; hideBackToTop does nothing visible
					// when it is already hidden.
					hideBackToTop();
				}
				// Keeps the pinned section header in step with the first visible row.
				if (view instanceof PinnedHeaderListView) {
					((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
				}
			}

			@Override
			public final void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					if (lastVisible < resultList.size()) {
					}

					break;

				case OnScrollListener.SCROLL_STATE_FLING:// 正在滚动
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				default:
					break;
				}
			}
		});

		locationLayout.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				Intent intent = new Intent(ClientMainActivity.this,
						ChangeHotCityActivity.class);
				// Request code 3 is what onActivityResult checks for the city choice.
				startActivityForResult(intent, 3);
			}
		});

		// Ads are set up before the first list load, so the default ad shows at once.
		initAds();
		// The first load needs a network connection; without one a toast is shown and the list
		// stays empty until a later reload.
		if (app.isNetworkConnected() && !isLoading) {
			loadList();
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT).show();
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the analytics onResume call in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on the first resume and after the watched items change elsewhere; both flags are
		// cleared so it does not repeat until the next change.
		if (firstLoad || PccnApp.getInstance().watchChanged) {
			attentionTask = new AttentionLoadTask();
			attentionTask.execute();
			firstLoad = false;
			PccnApp.getInstance().watchChanged = false;
		}
	}
}
