/*
 * Shows one store's detail screen. onCreate reads the store id, name and optional intro from the
 * launching intent, wires the views and starts StoreDetailTask. Its result fills the header
 * through showStoreInfo and starts follow-up loads for brand thumbnails and for the first staff
 * user's demand pictures. onClick handles the taps and gates each action on state those loads set
 * (store, storeLoading, adminUid, staffUser, address). On API 23 and above, calling and the map go
 * through checkPermission and permissionCallback, and pendingMapOpen tells the two requests apart.
 */
package cn.norvovik.pccn.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.component.ViewPaperGallery;
import cn.norvovik.pccn.fragment.CompanyProfileFragment;
import cn.norvovik.pccn.fragment.StoreCommentFragment;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.modle.Store2;
import cn.norvovik.pccn.modle.UserDetail;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.image.ImageLoader;

import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so every registered view and both call dialog buttons come back
 * to onClick, which dispatches on the view id.
 */
public class StoreDetailActivity5 extends PccnBaseActivity implements View.OnClickListener{
	private String storeId;
	private int screenWidth;

	/**
	 * Set by showStoreInfo to the number of authorised brands, or zero when that list is null; the
	 * certificate tap only opens the list when it is above zero.
	 */
	private int pictureCount;//授权品牌个数
	/**
	 * Full-size picture URLs filled by showStoreInfo; the gallery shows them, and a gallery tap
	 * hands them to the image browser.
	 */
	ArrayList<String> pictureUrls;
	/**
	 * Thumbnail URLs collected in the same order as pictureUrls.
	 */
	private ArrayList<String> galleryThumbUrls;
	private Handler handler = new Handler();
	private String currentUserId;
	private String address;//地址
	private String firstPictureUrl;//第一张图片路径
	private StringBuilder brandNames;//品牌名称
	private String companyName;
	private String nickname;//昵称
	// 缩略图集合
	private List<String> pictureThumbs = new ArrayList<String>();

	// 品牌缩略图集合
	private List<String> brandThumbs;

	private Store2 store;
	/**
	 * Read once in onCreate; the send-message tap uses it to choose between chat and the login
	 * screen.
	 */
	private boolean loggedIn;
	// 基本信息组件
	private TextView callText;
	private LinearLayout tabLayout;
	private TextView sendMsgText;
	private TextView watchText;
	private LinearLayout infoTab;
	private LinearLayout commentTab;
	private LinearLayout editCommentTab;

	/**
	 * itemWidth, itemHeight and galleryHeight are derived from the screen width in onCreate.
	 */
	private int itemWidth;
	private int itemHeight;
	private int galleryHeight;

	private ViewPaperGallery gallery;
	private LinearLayout dynamicContainer;
	/**
	 * First staff user of the loaded store, set by StoreDetailTask; the demand picture container
	 * opens the history screen only once this user and its uid are set.
	 */
	private UserDetail staffUser;
	private TextView productText;//公司类型 主营产品
	private TextView sellerTypeText;//公司类型 主营产品

	private ViewPager viewPager;
	private Button backButton;
	private Button shareButton;

	TextView infoIndicatorText;
	TextView commentIndicatorText;
	ImageView infoIndicatorImage;
	ImageView commentIndicatorImage;

	private TextView viewCountText;//查看次数
	private TextView phoneCountText;//打电话次数
	private TextView likeCountText;
	private TextView dislikeCountText;
	private TextView sortCountText;
	private TextView commentCountText;
	private TextView addressText;
	private TextView storeNameText;

	private ImageView star1Image;
	private ImageView star2Image;
	private ImageView star3Image;
	private ImageView star4Image;
	private ImageView star5Image;

	/**
	 * Each flag is raised in onClick before its task starts and cleared in that task's
	 * onPostExecute, so repeated taps during a request start no second task.
	 */
	private boolean likeInProgress;
	private LikeTask likeTask;
	private boolean dislikeInProgress;
	private DislikeTask dislikeTask;

	private StoreDetailTask storeDetailTask;
	private StorePictureTask pictureTask;

	/**
	 * Intro text from the launching intent, or from the store JSON when the intent had none; the
	 * profile fragment gets whatever value it holds when the pager creates that page.
	 */
	private String profile;

	/**
	 * True while StoreDetailTask's request runs: set on the worker thread and cleared on the main
	 * thread in onPostExecute. Click handlers use it to tell a load still in progress from one
	 * that failed.
	 */
	private boolean storeLoading;

	private String userIcon;

	private ImageLoader imageLoader;

	/**
	 * Uid of the first staff user, used as the chat partner and the personal page target; stays
	 * null until a store with a non-empty first uid loads.
	 */
	private String adminUid;

	/**
	 * Built by showCallDialog on the first call tap and reused after that; cancel only hides it,
	 * so the chosen number is kept.
	 */
	private AlertDialog callDialog;//拨号的dialog
	String selectedPhone;//选中的电话号码
	private LinearLayout callDialogList;
	private TextView callConfirmText;
	private TextView callCancelText;
	/**
	 * Check mark of the row chosen last; it is hidden when another row is picked, so only one mark
	 * shows.
	 */
	View selectedCallView;//被选中的电话号码组件

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up in this order: measurements, intent extras, views, pager, listeners, and the
		// store request last, so every view the result touches already exists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail3);
		imageLoader = ImageLoader.getInstance(this);

		//沉浸式状态栏
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.applyStatusBarTint();

		loggedIn = PccnApp.getInstance().isLoggedIn();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;

		// Three columns across the screen less 24dp. For example, 1080px wide at density 3 gives
		// (1080 - 72) / 3 = 336px wide and 436px tall once the 1.3 ratio is truncated. The gallery
		// is then 436 + 60 * 2 = 556px tall.
		itemWidth = (screenWidth - DensityUtil2.dpToPx(this, 24))/3;
		itemHeight = (int)(itemWidth*1.3);
		galleryHeight = itemHeight + DensityUtil2.dpToPx(this, 20)*2;

		imageLoader = ImageLoader.getInstance(this);

		// Sent as uid with the detail request and with the like request.
		currentUserId = PccnApp.getInstance().appPrefs.userId;
		Bundle bundle = getIntent().getExtras();
		// Each extra is optional; a missing sid leaves storeId null, which is sent as is and makes
		// the edit-comment tap do nothing.
		if (bundle != null) {
			if (bundle.containsKey("sid")) {
				storeId = bundle.getString("sid");
			}
			if (bundle.containsKey("companyName")) {
				companyName = bundle.getString("companyName");
			}
			if (bundle.containsKey("profile")) {
				profile = bundle.getString("profile");
			}
		}

		productText = (TextView) findViewById(R.id.tv_product);
		sellerTypeText = (TextView) findViewById(R.id.tv_seller_type);//公司类型
		dynamicContainer = (LinearLayout) findViewById(R.id.ll_dynamic_container);
		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		shareButton = (Button) findViewById(R.id.toolbar_other_btn);
		storeNameText = (TextView) findViewById(R.id.store_name);
		// 画廊控件
		gallery = (ViewPaperGallery) findViewById(R.id.store_detail_page_gallery);
		viewCountText = (TextView) findViewById(R.id.store_detail_liulan_num_tv);
		phoneCountText = (TextView) findViewById(R.id.store_detail_phone_num_tv);
		likeCountText = (TextView) findViewById(R.id.store_detail_zan_num_tv);
		dislikeCountText = (TextView) findViewById(R.id.store_detail_cai_num_tv);
		sortCountText = (TextView) findViewById(R.id.store_detail_sort_num_tv);
		commentCountText = (TextView) findViewById(R.id.store_detail_comment_num_tv);
		addressText = (TextView) findViewById(R.id.store_detail_addr_tv);

		//点评 5个星星
		star1Image = (ImageView)findViewById(R.id.store_dp_iv_1);
		star2Image = (ImageView)findViewById(R.id.store_dp_iv_2);
		star3Image = (ImageView)findViewById(R.id.store_dp_iv_3);
		star4Image = (ImageView)findViewById(R.id.store_dp_iv_4);
		star5Image = (ImageView)findViewById(R.id.store_dp_iv_5);

		// Shows the name from the intent at once; showStoreInfo later overwrites it with the
		// loaded name.
		storeNameText.setText(companyName);

		// 打电话 发消息组件
		watchText = (TextView) findViewById(R.id.tv_watch);
		callText = (TextView) findViewById(R.id.tv_call);
		sendMsgText = (TextView) findViewById(R.id.tv_send_msg);
		tabLayout = (LinearLayout) findViewById(R.id.ll_tab);

		// 标签控件
		infoTab = (LinearLayout) findViewById(R.id.ll_tab_info);
		commentTab = (LinearLayout) findViewById(R.id.ll_tab_comment);
		editCommentTab = (LinearLayout) findViewById(R.id.ll_tab_edit_comment);
		infoIndicatorText = (TextView) findViewById(R.id.tv_indicator_info);
		commentIndicatorText = (TextView) findViewById(R.id.tv_indicator_comment);
		infoIndicatorImage = (ImageView) findViewById(R.id.iv_indicator_info);
		commentIndicatorImage = (ImageView) findViewById(R.id.iv_indicator_comment);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new StorePagerAdapter(getSupportFragmentManager()));
		// Starts on the comment page. The page listener is only added below, so the comment
		// indicator is set by hand to match.
		viewPager.setCurrentItem(1);

		commentIndicatorImage.setVisibility(View.VISIBLE);
		commentIndicatorText.setSelected(true);
		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps both tab labels and underline images in step with the visible page;
				// positions 0 and 1 are the only pages.
				if (position == 0) {
					infoIndicatorText.setSelected(true);
					commentIndicatorText.setSelected(false);
					infoIndicatorImage.setVisibility(View.VISIBLE);
					commentIndicatorImage.setVisibility(View.INVISIBLE);
				} else if (position == 1) {
					infoIndicatorText.setSelected(false);
					commentIndicatorText.setSelected(true);
					infoIndicatorImage.setVisibility(View.INVISIBLE);
					commentIndicatorImage.setVisibility(View.VISIBLE);
				}

			}
		};
		viewPager.addOnPageChangeListener(pageChangeListener);

		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		addressText.setOnClickListener(this);
		likeCountText.setOnClickListener(this);
		dynamicContainer.setOnClickListener(this);
		callText.setOnClickListener(this);
		sendMsgText.setOnClickListener(this);
		infoTab.setOnClickListener(this);
		commentTab.setOnClickListener(this);
		editCommentTab.setOnClickListener(this);

		gallery.setViewPaperGalleryCallback(new ViewPaperGallery.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// 跳到原图画廊
				Intent intent = new Intent(StoreDetailActivity5.this, ImageBrowserActivity.class);
				// Joins every full-size URL with a trailing comma, so URLs a and b become "a,b,",
				// then opens the browser at the tapped index; nothing opens before any pictures
				// load.
				String urlGroup = "";
				if (pictureUrls != null && pictureUrls.size() > 0) {
					for (int i = 0; i < pictureUrls.size(); i++) {
						urlGroup += pictureUrls.get(i) + ",";
					}
					intent.putExtra("url", urlGroup);
					intent.putExtra("index", position);
					startActivity(intent);
				}
			}
		});

		// The task is kept in a field so onDestroy can cancel it.
		storeDetailTask = new StoreDetailTask();
		storeDetailTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Cancels the like, dislike and detail tasks, so their onPostExecute never runs against
		// this finished screen, and dismisses the call dialog.
		super.onDestroy();
		if (likeTask != null) {
			likeTask.cancel(true);
			likeTask = null;
		}
		if (dislikeTask != null) {
			dislikeTask.cancel(true);
			dislikeTask = null;
		}
		if (storeDetailTask != null) {
			storeDetailTask.cancel(true);
			storeDetailTask = null;
		}
		if(callDialog!=null){
			callDialog.dismiss();
			callDialog =null;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// 显示商铺信息
	private void showStoreInfo() {
		// Called on the main thread from StoreDetailTask.onPostExecute right after store is
		// parsed. It fills the header views, starts the brand thumbnail load and picks the chat
		// partner; a null store returns at once.
		if (store == null) {
			return;
		}
		brandNames = new StringBuilder();
		List<AuthBrand> authBrands = store.authBrands;
		pictureCount = authBrands == null ? 0 : authBrands.size();

		// Every brand name plus a space, then the seller type and category, each after a space.
		// Brands X and Y with type S and category C give "X Y  S C", with a double space after the
		// last brand.
		StringBuilder productLine = new StringBuilder();
		if (authBrands != null && authBrands.size() > 0) {
			for (int i = 0; i < authBrands.size(); i++) {
				productLine.append(authBrands.get(i).name + " ");
			}
		}
		if (store.sellerType != null) {
			productLine.append(" ").append(store.sellerType);
		}
		if (store.categoryName != null) {
			productLine.append(" ").append(store.categoryName);
		}
		productText.setText(productLine.toString());

		if (authBrands != null && authBrands.size() > 0) {
			AuthBrand firstBrand = authBrands.get(0);
			// The task starts before brandThumbs is assigned below. Its onPostExecute runs later
			// on this same main thread, so the list exists by then.
			new BrandThumbTask(storeId, firstBrand.categoryId).execute();
			// Publishes the brand list on the PccnApp instance.
			PccnApp.getInstance().authBrands = authBrands;
			brandThumbs = new ArrayList<String>();
			// 最多取前3个品牌名称
			for (int i = 0; i < authBrands.size() && i <= 2; i++) {
				// A null brand ends the loop early; the collected names become the start of the
				// share text.
				AuthBrand brand = authBrands.get(i);
				if (brand == null) {
					break;
				}
				brandNames.append(brand.name).append(" ");
				List<Product> products = brand.products;
				if (products != null) {
					products.size();
				}
			}
		}

		storeNameText.setText(store.name);
		viewCountText.setText(store.viewCount);
		phoneCountText.setText(store.callCount);
		likeCountText.setText(store.likeCount);
		dislikeCountText.setText("踩 " + store.stepCount);

		// 按评分点亮星星
		double score = (store.sortNum == null || store.sortNum.trim().equals("")) ? 0 : Double.parseDouble(store.sortNum);
		// Every two points from 2 light one more star. For example, 2.0 to 3.9 light one, 4.0 to
		// 5.9 light two, and 8.6 lights four. Five stars need 9.5 or more, and anything below 2
		// lights none.
		if (1.0 <= score && score < 2.0) {
			// 1到2分不点亮星星
		} else if (2.0 <= score && score < 3.0) {
			star1Image.setImageResource(R.drawable.star_selected_red);
		} else if (3.0 <= score && score < 4.0) {
			star1Image.setImageResource(R.drawable.star_selected_red);
		} else if (4.0 <= score && score < 5.0) {
			star1Image.setImageResource(R.drawable.star_selected_red);
			star2Image.setImageResource(R.drawable.star_selected_red);
		} else if (5.0 <= score && score < 6.0) {
			star1Image.setImageResource(R.drawable.star_selected_red);
			star2Image.setImageResource(R.drawable.star_selected_red);
		} else if (6.0 <= score && score < 7.0) {
			star1Image.setImageResource(R.drawable.star_selected_red);
			star2Image.setImageResource(R.drawable.star_selected_red);
			star3Image.setImageResource(R.drawable.star_selected_red);
		} else if (7.0 <= score && score < 8.0) {
			star1Image.setImageResource(R.drawable.star_selected_red);
			star2Image.setImageResource(R.drawable.star_selected_red);
			star3Image.setImageResource(R.drawable.star_selected_red);
		} else if (8.0 <= score && score < 9.0) {
			star1Image.setImageResource(R.drawable.star_selected_red);
			star2Image.setImageResource(R.drawable.star_selected_red);
			star3Image.setImageResource(R.drawable.star_selected_red);
			star4Image.setImageResource(R.drawable.star_selected_red);
		} else if (9.0 <= score && score < 9.5) {
			star1Image.setImageResource(R.drawable.star_selected_red);
			star2Image.setImageResource(R.drawable.star_selected_red);
			star3Image.setImageResource(R.drawable.star_selected_red);
			star4Image.setImageResource(R.drawable.star_selected_red);
		} else if (9.5 <= score) {
			star1Image.setImageResource(R.drawable.star_selected_red);
			star2Image.setImageResource(R.drawable.star_selected_red);
			star3Image.setImageResource(R.drawable.star_selected_red);
			star4Image.setImageResource(R.drawable.star_selected_red);
			star5Image.setImageResource(R.drawable.star_selected_red);
		}

		sortCountText.setText(store.sortNum);
		commentCountText.setText(store.commentCount);
		// Kept for the map tap and the share text.
		address = store.address;
		addressText.setText(address);

		List<ProductPicture> pictures = store.pictures;
		galleryThumbUrls = new ArrayList<String>();
		pictureUrls = new ArrayList<String>();
		if (pictures != null && pictures.size() > 0) {
			for (int i = 0; i < pictures.size(); i++) {
				// firstPictureUrl keeps the first thumbnail it is given and is not replaced later;
				// it becomes the share image.
				if (firstPictureUrl == null) {
					firstPictureUrl = pictures.get(i).thumbUrl;
				}
				galleryThumbUrls.add(pictures.get(i).thumbUrl);
				pictureUrls.add(pictures.get(i).url);
			}
			// Only reached when there is at least one picture, so a store without pictures leaves
			// the gallery untouched.
			gallery.setCropData(pictureUrls, pictureUrls);
		}

		List<UserDetail> users = store.staffUsers;
		String firstUid = null;
		if (users != null && users.size() > 0) {
			firstUid = users.get(0).uid;
			Log.i("StoreDetailActivity5", "uid=" + firstUid);
		}
		// An empty first uid skips the chat data; a null one passes this check and sets adminUid
		// to null.
		if (users != null && users.size() > 0 && !"".equals(firstUid)) {
			UserDetail user = users.get(0);
			if (user != null) {
				adminUid = user.uid;
				userIcon = user.avatarUrl;
				String nick = user.realName;
				// A blank real name falls back to the username as the chat nickname.
				if (nick != null && !nick.trim().equals("")) {
					nickname = nick;
				} else {
					nickname = user.username;
				}
				String state = user.state;
				if (state != null) {
					"0".equals(state);
				}
			}
		}
	}

	// 加载经销品牌图片
	final class BrandThumbTask extends AsyncTask<String, Object, String> {
		private String storeId;
		private String brandId;

		public BrandThumbTask(final String storeId, final String brandId) {
			this.storeId = storeId;
			this.brandId = brandId;
		}

		@Override
		protected String doInBackground(String... params) {
			// Fetches the authorised-brand picture for the given store and brand ids off the main
			// thread.
			return ApiCaller.getAuthPic(storeId, brandId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// On status 200 with a non-empty data.thumb, adds that URL to brandThumbs; bad JSON is
			// only printed.
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");

					if (status.equals("200")) {
						JSONObject data = jsonObject.optJSONObject("data");
						if (data != null) {
							String thumbUrl = data.optString("thumb");

							if (thumbUrl != null && !thumbUrl.equals("")) {
								brandThumbs.add(thumbUrl);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}

	// 加载商铺基础信息
	private final class StoreDetailTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			// Sends sid and uid as form pairs; either may be null when it was missing from the
			// intent or prefs.
			storeLoading = true;

			List<NameValuePair> datas = new ArrayList<NameValuePair>();
			BasicNameValuePair parm = new BasicNameValuePair("sid", storeId);// 商铺id
			BasicNameValuePair uidParam = new BasicNameValuePair("uid",
					currentUserId);
			datas.add(parm);
			datas.add(uidParam);
			Log.i("getStoreDetailUrl", "sid="+ storeId);
			return ApiCaller.getStoreDetail(datas);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared first, so taps after a failure report a failed load instead of a load in
			// progress. Status 200 parses the stores object; any other status shows the server's
			// error_msg; a null result or bad JSON shows a load-failure toast.
			storeLoading = false;

			if (result != null) {
				Log.i("StoreDetailActivity5", "proResult=" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");
					String errorMsg = jsonObject.optString("error_msg");
					String storeJson = jsonObject.optString("stores");

					if (status.equals("200")) {
						store = JsonParser.parseStoreJson(storeJson);

						showStoreInfo();
						// Openers that pass only sid and name get the intro of the store loaded here:
						// shown on the profile page if it is made already, else given to it when made.
						if (profile == null) {
							profile = new JSONObject(storeJson).optString("content");
							TextView introView = (TextView) findViewById(R.id.tv_profile);
							if (introView != null) {
								introView.setText("公司简介" + profile);
							}
						}

						// Starts the demand picture load for the first staff user; with no uid the
						// container stays empty and its tap reports a failed load.
						List<UserDetail> users = store.staffUsers;
						if (users != null && users.size() > 0) {
							staffUser = users.get(0);
							if (staffUser != null && staffUser.uid != null) {
								pictureTask = new StorePictureTask(
										staffUser.uid);
								pictureTask.execute();
							}
						}
					} else {
						ToastUtil.show(StoreDetailActivity5.this, errorMsg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(StoreDetailActivity5.this, "获取店铺数据失败");
				}

			} else {
				ToastUtil.show(StoreDetailActivity5.this, "获取店铺数据失败");
			}
		}
	}

	// 加载需求图片
	private final class StorePictureTask extends
			AsyncTask<String, String, ArrayList<Requirement>> {
		String userId;

		StorePictureTask(String userId) {
			this.userId = userId;
		}

		@Override
		protected ArrayList<Requirement> doInBackground(String... params) {
			// Runs off the main thread; a null or empty list leaves the container empty.
			return ApiCaller.getDemandList(userId, 1,
					3);
		}

		@Override
		protected void onPostExecute(ArrayList<Requirement> demands) {
			super.onPostExecute(demands);

			// Gathers the picture URLs of every returned demand, then adds at most three 60dp
			// square images with a 10dp left gap. Demands with 2 and 4 pictures give 6 URLs but
			// only 3 images.
			if (demands != null && demands.size() > 0) {
				for (Requirement demand : demands) {
					List<String> urls = demand.getPicUrlList();

					if (urls.size() > 0) {
						pictureThumbs.addAll(urls);
					}
				}

				// 显示3张动态图片到容器里
				for (int i = 0; i < pictureThumbs.size(); i++) {
					if (i == 3) {
						break;
					}
					ImageView image = new ImageView(StoreDetailActivity5.this);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);

					int size = DensityUtil2.dpToPx(StoreDetailActivity5.this, 60);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							size, size);
					params.leftMargin = DensityUtil2.dpToPx(StoreDetailActivity5.this, 10);
					image.setLayoutParams(params);

					imageLoader.displayImage(pictureThumbs.get(i), image);
					dynamicContainer.addView(image);
				}
			}
		}
	}

	// 赞
	private final class LikeTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			// Already raised by onClick; it stays true until onPostExecute.
			likeInProgress = true;
			return ApiCaller.likeStore(storeId, currentUserId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Shows likes_num on status 200 or 201; other statuses change nothing, and a null
			// response shows a request-failed toast.
			likeInProgress = false;

			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);

					String status = jsonObject.optString("status");
					String numStr = jsonObject.optString("likes_num");
					String flag_like = jsonObject.optString("flag_like");

					if (status.equals("200") || status.equals("201")) {
						likeCountText.setText(numStr);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				ToastUtil.show(StoreDetailActivity5.this, "发送请求失败");
			}
		}
	}

	// 踩
	private final class DislikeTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			dislikeInProgress = true;
			return ApiCaller.getStepForStore(storeId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Same flow as the like task, but only status 200 updates the text, from num, with the
			// same prefix that showStoreInfo uses.
			dislikeInProgress = false;

			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);

					String status = jsonObject.optString("status");
					String numStr = jsonObject.optString("num");
					String dislikeFlag = jsonObject.optString("flag_step");

					if (status.equals("200")) {
						dislikeCountText.setText("踩 " + numStr);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				ToastUtil.show(StoreDetailActivity5.this, "发送请求失败");
			}
		}
	}

	//统计打电话次数
	public final class PhoneCountTask  extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... params) {
			// store is non-null here: this task starts only from dialNumber, which is reached
			// through the call dialog, and that dialog needs a loaded store.
			return ApiCaller.addCallCount(store.sid);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A finishing activity skips the update; otherwise the raw response body becomes the
			// call counter text.
			if (isFinishing()) {
				return;
			}
			if (result != null) {
				Log.i("StoreDetailActivity5" , "操作成功！：");
				phoneCountText.setText(result);
			} else {
				Log.i("StoreDetailActivity5" ,"网络请求操作失败！");
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The base class sees every click first, then the view id picks the action; ids without a
		// case do nothing here.
		super.onClick(view);
		switch (view.getId()) {
			case R.id.toolbar_back_btn : {//返回
				finish();
				break;
			}
			case R.id.dialog_phone_call_tv : {//拨打
				// A row must be chosen first. On API 23 and above the phone permission is checked
				// and dialNumber runs from permissionCallback; below that it dials straight away.
				if (selectedPhone == null) {
					ToastUtil.show(this, "请选择一个号码");
					break;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					List<String> permissions = new ArrayList<>();
					permissions.add(permission_phone);
					checkPermission(permissions, permissionCallback);
					break;
				}
				dialNumber();
				break;
			}
			case R.id.dialog_phone_cancel_tv : {//取消
				// Hiding instead of dismissing keeps the built dialog and the chosen number for
				// the next call tap.
				if (callDialog != null) {
					callDialog.hide();
				}
				break;
			}
			case R.id.toolbar_other_btn : {//分享

				// Taps before the store loads do nothing. The first tap builds the share dialog
				// from store data, and later taps only show it again. The text is the brand names
				// followed by the address, such as "X Y " plus the address.
				if (store != null)
				{
					if (shareDialog == null) {
						String title = store.name + " ";
						String shareUrl = "http://m.shop.example/#/company?sid=" + store.sid;
						String content = brandNames.toString() + (address == null ? "" : address);
						String wechatUrl = "http://m.shop.example/#/company?sid=" + store.sid;
						String imageUrl = firstPictureUrl;
						String shareMsg = content + shareUrl;

						setShareTitle(title);
						setShareTitleUrl(shareUrl);
						setShareText(content);
						setShareWechatUrl(wechatUrl);
						setShareImageUrl(imageUrl);
						setShareTextMsg(shareMsg);

						createShareDialog();
					} else {
						shareDialog.show();
					}
				}

				break;
			}

			case R.id.store_detail_zan_num_tv : {

				// The flag blocks a second request while one is running.
				if (!likeInProgress) {
					likeInProgress = true;
					likeTask = new LikeTask();
					likeTask.execute();
				}
				break;
			}
			case R.id.store_detail_cai_num_tv : {
				if (!dislikeInProgress) {
					dislikeInProgress = true;
					dislikeTask = new DislikeTask();
					dislikeTask.execute();
				}
				break;
			}

			case R.id.store_detail_addr_tv : {
				// Below API 23 the map opens at once; on 23 and above the tap asks for the
				// permissions and it opens from permissionCallback.
				if (address != null && !address.trim().equals("") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					Intent intent = new Intent(StoreDetailActivity5.this, MapActivity.class);
					intent.putExtra("address", address);
					startActivity(intent);
				} else if (address != null && !address.trim().equals("")) {
					List<String> permissions_map = new ArrayList<>();
					permissions_map.add(permission_phone);
					permissions_map.add(permission_sdcard);
					permissions_map.add(permission_location);
					pendingMapOpen = true;
					checkPermission(permissions_map, permissionCallback);
				}
				break;
			}
			case R.id.store_detail_admin_ll: {
					// Opens the personal page of the first staff user once adminUid is known.
					if (adminUid != null) {
						Intent intent = new Intent();
						intent.setClass(StoreDetailActivity5.this, PersonalPageActivity5.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("uid", adminUid);
						startActivity(intent);
					}
					break;

				}
			case R.id.ll_dynamic_container: {
				// Opens the demand history of the first staff user, with avatar and username
				// extras when present.
				if (staffUser != null && staffUser.uid != null) {
					Intent intent = new Intent(StoreDetailActivity5.this, HistoryNeedActivity.class);
					intent.putExtra("uid", staffUser.uid);

					String userIconPath = staffUser.avatarUrl;
					if (userIconPath != null) {
						intent.putExtra("userIconPath", userIconPath);
					}
					String userName = staffUser.username;
					if (userName != null) {
						intent.putExtra("userName", userName);
					}

					startActivity(intent);
				} else {
					if (storeLoading) {
						ToastUtil.show(this, "正在加载数据，请稍等");
					} else {
						ToastUtil.show(this, "数据加载失败，请重新获取");
					}
				}
				break;
			}
			case R.id.tv_call: {
				//初始化 动态生成 号码 弹框
				if(storeLoading){
					ToastUtil.show(this, "正在加载数据，请稍等");
				}else if (store == null) {
					ToastUtil.show(this, "数据加载失败，请重新获取");
				} else if (store.mobile == null && store.phone == null) {
					ToastUtil.show(this, "没有设置电话号码");
				} else {
					// The dialog rows are built from store only once; later taps reuse them.
					if(callDialog==null){
						showCallDialog();
					}
					callDialog.show();
				}

				break;
			}

			case R.id.tv_send_msg: {
				// Chat needs a login, a finished load and a non-empty adminUid that is not the
				// current user; otherwise a toast explains why. return has the same effect as
				// break, since nothing follows the switch.
				if (loggedIn) {//已经登录了

					if(storeLoading) {
						ToastUtil.show(StoreDetailActivity5.this, "正在加载用户数据");
						return;
					}

					if(adminUid == null) {
						ToastUtil.show(StoreDetailActivity5.this, "加载的数据错误");
						return;
					}

					if (adminUid.equals(PccnApp.getInstance().appPrefs.userId)) {
						Toast.makeText(StoreDetailActivity5.this, "不能和自己聊天", Toast.LENGTH_SHORT).show();
					} else if (adminUid != null && adminUid.equals("")) {
						Toast.makeText(StoreDetailActivity5.this, "没有用户id不能聊天", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(StoreDetailActivity5.this, ChatActivity.class);
						intent.putExtra("userId", adminUid);
						intent.putExtra("url", userIcon);
						intent.putExtra("nick", nickname);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(this, LoginNewActivity.class);
					startActivity(intent);
				}
				break;
			}

			case R.id.ll_tab_info: {
				// Tab taps only move the pager; the page listener then updates the indicators.
				viewPager.setCurrentItem(0);
				break;
			}

			case R.id.ll_tab_comment: {
				viewPager.setCurrentItem(1);
				break;
			}

			case R.id.ll_tab_edit_comment: {
				// Passes the current header name: the intent name until the store loads, and the
				// loaded name after that.
				if (storeId != null) {
					Intent intent = new Intent(StoreDetailActivity5.this, EditStoreCommentActivity.class);
					intent.putExtra("sid", storeId);
					intent.putExtra("name", storeNameText.getText().toString());
					startActivity(intent);
				}
				break;
			}
			case R.id.new_store_auth_image_iv: {

				// Opens the certificate list only when the loaded store has at least one
				// authorised brand.
				if (pictureCount > 0) {
					Intent intent = new Intent(StoreDetailActivity5.this,
							AuthCertificateListActivity.class);
					intent.putExtra("sid", storeId);
					startActivity(intent);
				}else {
					Toast.makeText(StoreDetailActivity5.this, "该店铺还没有上传证书", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * True from a map tap on API 23 and above until the permission callback answers. It marks a
	 * grant as belonging to the map request, whose permission list also contains the phone
	 * permission.
	 */
	private boolean pendingMapOpen;

	/**
	 * Shared by the dial and map permission requests.
	 */
	private PccnBaseActivity.PermissionCallback permissionCallback = new PermissionCallback(){
		@Override
		public void onSuccess(List<String> successPermissions) {
			// Without the pendingMapOpen check, a map grant would also dial, because it includes
			// the phone permission.
			if(successPermissions.contains(permission_phone) && !pendingMapOpen){
				Log.e("StoreDetailActivity5","location phone permission");
				dialNumber();
			}
			if(pendingMapOpen) {
				// The map opens only when all three permissions came back granted; the flag is
				// cleared either way.
				if (successPermissions.contains(permission_phone)
						&& successPermissions.contains(permission_sdcard)
						&& successPermissions.contains(permission_location)) {
					Intent intent = new Intent(StoreDetailActivity5.this, MapActivity.class);
					intent.putExtra("address", address);
					startActivity(intent);
				}
				pendingMapOpen = false;
			}
		}

		@Override
		public void onDeny(List<String> deniedPermissions) {
			// A refused map prompt must not keep the next phone grant from dialling.
			pendingMapOpen = false;
		}
	};

	//初始化 动态生成 号码 弹框
	private void showCallDialog() {
		// Builds the dialog from store.phone and store.mobile; callers only reach it with a loaded
		// store that has at least one of them.
		callDialog = new AlertDialog.Builder(this).create();
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_phone,null);

		callDialogList = (LinearLayout) v.findViewById(R.id.dialog_mobile_number_ll);
		callConfirmText = (TextView) v.findViewById(R.id.dialog_phone_call_tv);
		callCancelText = (TextView) v.findViewById(R.id.dialog_phone_cancel_tv);

		//拼接号码
		List<String> phoneList = new ArrayList<String>();

		// Each field is split on commas, phones first. Phone "111,222" and mobile "333" give three
		// rows in that order; an empty or null field adds no rows.
		String storePhone = store.phone;
		if(storePhone != null && !storePhone.equals("")) {
			String []phones = storePhone.split(",");
			for (int i = 0; i < phones.length; i++) {
				phoneList.add(phones[i]);
			}
		}
		String storeMobile = store.mobile;
		if(storeMobile != null && !storeMobile.equals("")) {
			String []mobiles = storeMobile.split(",");
			for (int i = 0; i < mobiles.length; i++) {
				phoneList.add(mobiles[i]);
			}
		}

		for (String phone : phoneList) {
			View phoneView = LayoutInflater.from(this).inflate(R.layout.dialog_call_item,null);
			TextView phoneNumber = (TextView) phoneView.findViewById(R.id.dialog_call_phone);
			phoneNumber.setText(phone);
			// The number is carried in the content description so the row's click handler can read
			// it back.
			phoneView.setContentDescription(phone);
			phoneView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPhone =v.getContentDescription().toString();
					Log.i("StoreDetailActivity5","selectCallNum = "+selectedPhone );

					TextView checked = (TextView) v.findViewById(R.id.dialog_call_checked);
					if (selectedCallView!=null) {
						selectedCallView.setVisibility(View.INVISIBLE);
					}
					checked.setVisibility(View.VISIBLE);

					selectedCallView=checked;
				}
			});

			callDialogList.addView(phoneView);
		}

		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown, which would replace content set earlier.
		callDialog.show();
		callDialog.setContentView(v);
		// Both dialog buttons route to onClick, which matches their dialog_phone ids.
		callConfirmText.setOnClickListener(this);
		callCancelText.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 2 on API 23 and above, and only when the app may write system settings,
		// requests the three map permissions through permissionCallback. This path does not change
		// pendingMapOpen.
		super.onActivityResult(requestCode, resultCode, data);

		//获取写入settings权限（6.0以上）
		if(requestCode == 2 && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
			if (Settings.System.canWrite(this)) {
				//获取地图需要的三个权限
				Log.i("StoreDetailActivity5", "onActivityResult write settings granted");
				List<String> permissions_map = new ArrayList<>();
				permissions_map.add(permission_phone);
				permissions_map.add(permission_sdcard);
				permissions_map.add(permission_location);
				checkPermission(permissions_map,permissionCallback);
			}
	}

	private void dialNumber() {
		// Places the call directly with ACTION_CALL to the chosen number, then starts
		// PhoneCountTask to report the call.
		Intent call = new Intent();
		call.setAction(Intent.ACTION_CALL);//直接拨打
		call.setData(Uri.parse("tel:" + selectedPhone));
		startActivity(call);
		Log.i("StoreDetailActivity5", "select call number = " + selectedPhone);
		//调用网络，请求接口，统计手机通话次数
		new PhoneCountTask().execute();
	}


	/**
	 * Creates the two pages on demand. Position 0 gets the intro as it stands at that moment, and
	 * position 1 gets the comment list for storeId. Any other position returns null; getCount
	 * keeps the pager to those two.
	 */
	private final class StorePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

		public StorePagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(final int position) {
			Fragment fragment = null;

			if (position == 0) {
				CompanyProfileFragment companyProfileFragment = new CompanyProfileFragment();
				companyProfileFragment.companyIntro = profile;
				fragment = companyProfileFragment;

			}
			else if (position == 1) {
				StoreCommentFragment storeCommentFragment = new StoreCommentFragment();
				storeCommentFragment.productId = storeId;
				fragment = storeCommentFragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
