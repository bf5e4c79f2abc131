/*
 * Shows the brands of one hot category in a grid under an advert gallery, for the category id and
 * name passed in the launching intent. onCreate wires the views and starts two AsyncTasks:
 * AdLoadTask fetches adverts for the category and feeds the gallery, while BrandLoadTask fetches
 * the category's brands into the shared brands cache. The brand task then attaches a drawable to
 * each brand by its position and copies only those that have one into gridBrands, the list the
 * adapter displays. The loading flag and the tip layout turn a failed brand load into a
 * tap-to-retry that starts a new BrandLoadTask.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.HotCategoryBrandAdapter;
import cn.norvovik.pccn.component.ViewPaperGallery;
import cn.norvovik.pccn.modle.Adv;
import cn.norvovik.pccn.modle.ItemInfo;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DeviceInfo;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.view.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Filename:HotCategoryBrandActivity.java
 */
public class HotCategoryBrandActivity extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	private Button searchButton;
	private RelativeLayout searchLayout;
	private TextView categoryText;
	private ViewPaperGallery adGallery;
	private MyGridView brandGrid;
	private HotCategoryBrandAdapter brandAdapter;

	private DeviceInfo deviceInfo;
	/**
	 * Filtered list backing brandAdapter; grid positions index into this list, not into brands.
	 */
	private List<ItemInfo> gridBrands;

	private AdLoadTask adTask;// 广告任务
	private BrandLoadTask brandTask;// 品牌任务

	ArrayList<Adv> adList = new ArrayList<Adv>();

	private LinearLayout tipLayout;
	private TextView tipText;
	private ProgressBar progressBar;
	/**
	 * True from a brand task's onPreExecute until its onPostExecute; the retry touch handler reads
	 * it so a second load is not started while one is running.
	 */
	private boolean loading;

	/**
	 * Holds every brand from the last successful fetch, including ones without a drawable; cleared
	 * whenever a BrandLoadTask is constructed.
	 */
	List<ItemInfo> brands;// 品牌缓存
	String catId;
	String hotCategoryName;

	/**
	 * A new task is built on each call because an AsyncTask instance can be executed only once;
	 * the task copies catId as it is at this moment.
	 */
	private void loadBrands() {
		brandTask = new BrandLoadTask(catId);
		brandTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.brand_back_bt:
				finish();
				break;
			// The search layout and the search button lead to the same store list screen.
			case R.id.jsq_brand_search_rl:
				startActivity(new Intent(this, StoreListActivity2.class));
				break;
			case R.id.brand_search_bt:
				startActivity(new Intent(this, StoreListActivity2.class));
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jsq_brand_main);
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.applyStatusBarTint();

		tipLayout = (LinearLayout) findViewById(R.id.layout_fragment_brand_tip);
		progressBar = (ProgressBar) findViewById(R.id.pb_fragment_brand);
		tipText = (TextView) findViewById(R.id.tv_fragment_brand);
		backButton = ((Button) findViewById(R.id.brand_back_bt));
		searchButton = ((Button) findViewById(R.id.brand_search_bt));
		searchLayout = (RelativeLayout) findViewById(R.id.jsq_brand_search_rl);

		categoryText = (TextView) findViewById(R.id.brand_cat_tv);
		categoryText.setFocusable(true);
		categoryText.setFocusableInTouchMode(true);
		categoryText.requestFocus();

		adGallery = (ViewPaperGallery) findViewById(R.id.jsq_brand_adv_pager);
		brandGrid = (MyGridView) findViewById(R.id.brand_all_gv);
		brandGrid.setSelection(0);

		brands = new ArrayList<ItemInfo>();
		// Both extras are optional; without catid the advert and brand requests are made with a
		// null catId.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("catid")) {
				catId = bundle.getString("catid");
			}
			if (bundle.containsKey("hotCategoryName")) {
				hotCategoryName = bundle.getString("hotCategoryName");
			}
			categoryText.setText(hotCategoryName);
		}

		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		brandGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
				Intent intent = new Intent(HotCategoryBrandActivity.this, SellerTypeActivity.class);
				intent.putExtra("brand", (Serializable) gridBrands.get(position));
				intent.putExtra("catid", catId);
				intent.putExtra("hotCategoryName", hotCategoryName);
				Log.e("HotCategory..", "brand = " + gridBrands.get(position));
				startActivity(intent);
				finish();
			}
		});

		// The field starts as an empty list, so on creation this always seeds one fallback advert
		// from a bundled asset; AdLoadTask replaces it only when the server returns at least one
		// advert.
		if (adList == null || adList.size() == 0) {
			adList = new ArrayList<Adv>();
			Adv ad = new Adv();
			ad.src = PccnApp.copyAssetToFile("company_pic.jpg", "company_pic.jpg");
			ad.href = "http://www.portal.example/app/ad/index.php";
			adList.add(ad);
		}

		adTask = new AdLoadTask();// 广告
		adTask.execute();

		loadBrands();// 品牌
		// deviceInfo and gridBrands are created after the tasks start. This is fine because
		// onPostExecute runs on the main thread, which cannot happen until onCreate has returned.
		deviceInfo = new DeviceInfo(this);

		gridBrands = new ArrayList<ItemInfo>();
		brandAdapter = new HotCategoryBrandAdapter(this, gridBrands);
		brandGrid.setAdapter(brandAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private final class BrandLoadTask extends AsyncTask<Integer, Object, ArrayList<ItemInfo>> {
		private String catId;

		/**
		 * Runs on the thread that creates the task, so the shared cache is emptied before the
		 * background fetch begins.
		 */
		public BrandLoadTask(final String catid) {
			this.catId = catid;
			if (brands != null) {
				brands.clear();
			}
		}

		@Override
		protected final ArrayList<ItemInfo> doInBackground(final Integer... params) {
			// Runs off the main thread and returns the fetched list, or null or empty on failure,
			// which onPostExecute treats as a failed load.
			return ApiCaller.getCategoryList(catId, PccnApp.getInstance().selectedStoreType);
		}

		@Override
		protected final void onPostExecute(final ArrayList<ItemInfo> result) {
			// Cleared first, for success and failure alike, so the retry handler can start a new
			// load afterwards.
			loading = false;
			if (result != null && (result.size() != 0)) {
				tipLayout.setVisibility(View.GONE);
				if (brands != null) {
					brands.clear();
					brands.addAll(result);
					// 按分类选择品牌图片资源名前缀
					String drawablePrefix = null;
					// A missing or unlisted catId leaves drawablePrefix null, so the lookups below
					// search for names like "null1" and "null2". A non-numeric catId throws
					// NumberFormatException here.
					switch (catId != null ? Integer.parseInt(catId) : -1) {
						case 235:
							drawablePrefix = "hot_category_brand_qichedianzi_";
							break;
						case 237:
							drawablePrefix = "hot_category_brand_xingchejiluyi_";
							break;
						case 222:
							drawablePrefix = "hot_category_brand_shouji_";
							break;
						case 9706:
							drawablePrefix = "hot_category_brand_3ddayinji_";
							break;
						case 122:
							drawablePrefix = "hot_category_brand_dayinji_";
							break;
						case 791:
							drawablePrefix = "hot_category_brand_yejingdianshi_";
							break;
						case 154:
							drawablePrefix = "hot_category_brand_tiaomadayinji_";
							break;
						case 156:
							drawablePrefix = "hot_category_brand_saomiaoqiang_";
							break;
						case 3004:
							drawablePrefix = "hot_category_brand_shexiangqiang_";
							break;
						case 5280:
							drawablePrefix = "hot_category_brand_touyingyi_";
							break;
						case 2155:
							drawablePrefix = "hot_category_brand_jiatingyingyuan_";
							break;
						case 7913:
							drawablePrefix = "hot_category_brand_zhinengshoubiao_";
							break;
						case 943:
							drawablePrefix = "hot_category_brand_wangluohezi_";
							break;
						case 10696:
							drawablePrefix = "hot_category_brand_wurenji_";
							break;
						case 4792:
							drawablePrefix = "hot_category_brand_bijiben_";
							break;
						case 10697:
							drawablePrefix = "hot_category_brand_zhinengshouhuan_";
							break;
						case 7975:
							drawablePrefix = "hot_category_brand_baojingxitong_";
							break;
						case 10710:
							drawablePrefix = "hot_category_brand_zhinengjiaju_";
							break;
						case 5141:
							drawablePrefix = "hot_category_brand_menjindiansuo_";
							break;
						case 1960:
							drawablePrefix = "hot_category_brand_zonghebuxiani_";
							break;
						case 2921:
							drawablePrefix = "hot_category_brand_fuwuqi_";
							break;
						case 3266:
							drawablePrefix = "hot_category_brand_wuxianluyou_";
							break;
						case 3297:
							drawablePrefix = "hot_category_brand_jituandianhua_";
							break;
						default:
							break;
					}
					// Images are matched by position, not by brand: with prefix
					// "hot_category_brand_shouji_", the brand at index 0 gets the name
					// "hot_category_brand_shouji_1", index 1 gets "..._2", and so on.
					for (int i = 0; i < brands.size(); i++) {
						int subResId = deviceInfo.context.getResources().getIdentifier(drawablePrefix + (i + 1), "drawable", deviceInfo.context.getPackageName());
						brands.get(i).code = subResId;
						brands.get(i).note = drawablePrefix + (i + 1);
					}
					// 只展示有图片资源的品牌
					for (int i = 0; i < brands.size(); i++) {
						// getIdentifier returns 0 when no drawable of that name exists, so if only
						// images 1 to 5 exist and eight brands arrive, the grid shows the first
						// five.
						if (brands.get(i).code != 0) {
							gridBrands.add(brands.get(i));
						}
					}
				}
				// Redraws the grid from gridBrands, which the loop above has just appended to.
				brandAdapter.notifyDataSetChanged();
			} else {
				tipText.setText("获取数据失败,点击重试.");
				progressBar.setVisibility(View.GONE);
				// Tapping the tip reloads only when no brands are cached and no load is running;
				// with cached brands it just redraws the grid. Returning true consumes the touch,
				// and the loading check keeps the several events of one tap from starting several
				// tasks.
				tipLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public final boolean onTouch(final View v, final MotionEvent event) {
						if (brands != null && (brands.size() != 0)) {
							brandAdapter.notifyDataSetChanged();
						} else if (!loading) {
							loadBrands();
						}
						return true;
					}
				});
			}
		}

		@Override
		protected final void onPreExecute() {
			tipLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			tipText.setText("正在加载...");
			loading = true;
		}
	}

	private final class AdLoadTask extends AsyncTask<Object, Object, ArrayList<Adv>> {

		@Override
		protected final ArrayList<Adv> doInBackground(final Object... params) {
			// Reads catId from the enclosing activity when the background work runs, not when the
			// task is created.
			return ApiCaller.getAdverts("320", "0", catId, true);
		}

		@Override
		protected final void onPostExecute(final ArrayList<Adv> result) {
			if (result != null && (result.size() != 0)) {
				Log.i("hotadv", "resultsize=" + result.size());
				adList.clear();
				adList.addAll(result);
			}
			// The URL and link lists are built index for index from adList, so gallery position i
			// refers to adList entry i in both.
			ArrayList<String> imageUrls = new ArrayList<String>();// 图片 URL
			for (int i = 0; i < adList.size(); i++) {
				imageUrls.add(adList.get(i).src);
			}

			ArrayList<String> imageLinks = new ArrayList<String>();// 图片链接
			for (int i = 0; i < adList.size(); i++) {
				imageLinks.add(adList.get(i).getHref());
			}
			adGallery.setFitData(imageUrls, imageLinks);
			adGallery.setViewPaperGalleryCallback(new ViewPaperGallery.ItemClickListener() {// 点击
				@Override
				public final void onItemClick(final int position) {
					// A non-blank note opens the store detail screen with that store id; otherwise
					// a non-empty href opens in the web screen, and an empty one makes the tap do
					// nothing.
					String sid = adList.get(position).note;// 店铺ID
					if (sid != null && !sid.trim().equals("")) {
						Intent intent = new Intent(HotCategoryBrandActivity.this, StoreDetailActivity5.class);
						intent.putExtra("sid", sid);
						startActivity(intent);
					} else {// 非店铺
						if (!adList.get(position).getHref().equals("")) {
							Intent intent = new Intent(HotCategoryBrandActivity.this, WebActivity.class);
							intent.putExtra("URL", adList.get(position).getHref());
							intent.putExtra("title", adList.get(position).title);
							startActivity(intent);
						}
					}
				}
			});
			// Auto-play starts only after the gallery has its data and click callback.
			adGallery.startAutoPlay();
			super.onPostExecute(result);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();

		}

	}
}
