/*
 * Shows a grid of seller-type icons under a rotating advert banner, for a brand and category
 * passed in through the launching Intent. onCreate reads the "catid", "hotCategoryName" and
 * "brand" extras, puts one local default advert in the banner list and starts LoadAdsTask. The
 * task's onPostExecute swaps in the fetched adverts when any arrive, then binds the banner and its
 * click handling. Tapping a grid cell maps its position to a seller-type id string and name, and
 * opens the store list with the brand and category extras forwarded.
 */
package cn.norvovik.pccn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ViewPaperGallery;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.Adv;
import cn.norvovik.pccn.modle.ItemInfo;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class SellerTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private TextView catNameTv;
	private TextView categoryTv;
	private Button backButton;
	private Button searchButton;
	private RelativeLayout searchLayout;
	private ViewPaperGallery adPager;
	private MyGridView brandGrid;
	/**
	 * Icon resources in grid order; each index is the same position that onItemClick maps to a
	 * seller type, so the two must be kept in step.
	 */
	private List<Integer> iconIds;
	private List<String> typeNames;
	private String brandName;
	private String hotCategoryName;
	private String brandCode;
	private String sellerType;
	private String sellerTypeName;
	private ItemInfo brand;
	private LoadAdsTask loadTask;
	private String catId;
	/**
	 * Shared by onCreate, the task's result handler and the banner click callback; the task clears
	 * and refills this same list, so banner positions index into it.
	 */
	ArrayList<Adv> adverts = new ArrayList<Adv>();

	@Override
	public void onClick(View v) {
		// Only the back button and the search layout register this listener; any other id falls
		// through.
		switch(v.getId()){
		case R.id.brand_back_bt:
			finish();
			break;
		case R.id.jsq_brand_search_rl:
			Intent intent = new Intent(this,StoreListActivity2.class);//搜索
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_type);
		new StatusBarHelper(this).applyStatusBarTint();

		Intent val = getIntent();
		Bundle bundle = val.getExtras();
		if (val != null) {
			catId = val.getStringExtra("catid");
			hotCategoryName = val.getStringExtra("hotCategoryName");
		}
		// Without a "brand" entry, brand, brandName and brandCode stay null and brand is forwarded
		// as null on item clicks.
		if (bundle != null && bundle.containsKey("brand")) {
			brand = (ItemInfo) bundle.get("brand");
			brandName = brand.title;
			brandCode = brand.value;
		}

		catNameTv = (TextView) findViewById(R.id.cat_name_tv);
		catNameTv.setText(brandName+" "+hotCategoryName);
		backButton = (Button) findViewById(R.id.brand_back_bt);
		searchButton=(Button) findViewById(R.id.brand_search_bt);
		searchLayout = (RelativeLayout) findViewById(R.id.jsq_brand_search_rl);
		categoryTv = (TextView) findViewById(R.id.brand_cat_tv);
		categoryTv.setFocusable(true);
		categoryTv.setFocusableInTouchMode(true);
		categoryTv.requestFocus();
		adPager = (ViewPaperGallery) findViewById(R.id.jsq_brand_adv_pager);
		brandGrid = (MyGridView) findViewById(R.id.brand_all_gv);

		iconIds = new ArrayList<Integer>();
		typeNames = new ArrayList<String>();
		iconIds.add(R.drawable.seller_type_changjia);
		iconIds.add(R.drawable.seller_type_zongdaili);
		iconIds.add(R.drawable.seller_type_fenxiao);
		iconIds.add(R.drawable.seller_type_lingshou);
		iconIds.add(R.drawable.seller_type_guangfang);
		iconIds.add(R.drawable.seller_type_weixiu);
		iconIds.add(R.drawable.seller_type_ershou);
		iconIds.add(R.drawable.seller_type_sbkk);
		typeNames.add("厂商");
		typeNames.add("分销");
		typeNames.add("零售");
		typeNames.add("官方售后");
		typeNames.add("维修");
		typeNames.add("二手");
		// Default advert shown until the remote list is loaded
		if(adverts==null||adverts.size()==0){
			adverts = new ArrayList<>();
			Adv adv = new Adv();
			// The image source is whatever PccnApp.copyAssetToFile returns for the bundled
			// company_pic.jpg asset.
			adv.src = PccnApp.copyAssetToFile("company_pic.jpg", "company_pic.jpg");
			adv.href = "http://www.adhost.example/app/ad/index.php";
			adverts.add(adv);
		}
		// The task starts after the default advert is in place, so if the fetch returns null or an
		// empty list the banner still shows that one entry.
		loadTask = new LoadAdsTask();
		loadTask.execute();
		// The adapter sizes the grid from iconIds, giving eight cells, which matches positions 0
		// to 7 in onItemClick.
		brandGrid.setAdapter(new BrandAdapter(iconIds,this));
		brandGrid.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(this,HotCategoryStoreListActivity.class);
		intent.putExtra("brand", brand);
		intent.putExtra("catid", catId);
		intent.putExtra("hotCategoryName", hotCategoryName);
		// Tapping the fourth cell (position 3) sends sellerTypeId "5855" with name "零售"; position
		// 7 sends every listed id joined by commas with the name "全部". Because sellerType and
		// sellerTypeName are fields, a position outside 0 to 7 would resend the previous values.
		switch (position) {
		case 0:
			sellerType = "5851";
			sellerTypeName = "厂商";
			break;
		case 1:
			sellerType = "5852";
			sellerTypeName = "总代";
			break;
		case 2:
			sellerType = "5854";
			sellerTypeName = "分销";
			break;
		case 3:
			sellerType = "5855";
			sellerTypeName = "零售";
			break;
		case 4:
			sellerType = "5857";
			sellerTypeName = "售后";
			break;
		case 5:
			sellerType = "5856";
			sellerTypeName = "维修";
			break;
		case 6:
			sellerType = "10276";
			sellerTypeName = "二手";
			break;
		case 7:
			sellerType = "5851,5852,5854,5855,5856,5857,10276,6000";
			sellerTypeName = "全部";
			break;
		default:
			break;
		}
		intent.putExtra("sellerTypeName", sellerTypeName);
		intent.putExtra("sellerTypeId", sellerType);
		startActivity(intent);
	}
	
	private final class LoadAdsTask extends
	AsyncTask<Object, Object, ArrayList<Adv>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Adv> doInBackground(Object... params) {
			// Runs off the UI thread; the category id from the Intent is passed to
			// ApiCaller.getAdverts along with the fixed arguments.
			return ApiCaller.getAdverts("320", "0", catId,true);
		}

		@Override
		protected void onPostExecute(ArrayList<Adv> result) {
			// Only a non-empty result replaces the list, so a failed or empty fetch keeps the
			// default advert.
			if (result != null && result.size() != 0) {
				Log.i("hotadv","resultsize="+result.size());
				adverts.clear();
				adverts.addAll(result);
			}

			// Sources and links are built as two parallel lists of equal length, so index i in
			// each refers to the same advert.
			ArrayList<String> urls = new ArrayList<String>();
			for (int i = 0; i < adverts.size(); i++) {
				urls.add(adverts.get(i).src);
			}
			ArrayList<String> hrefs= new ArrayList<String>();
			for (int i = 0; i < adverts.size(); i++) {
				hrefs.add(adverts.get(i).getHref());
			}
			adPager.setFitData(urls, hrefs);
			adPager.setViewPaperGalleryCallback(new ViewPaperGallery.ItemClickListener() {

				@Override
				public void onItemClick(int position) {
					// A non-blank note is used as a store id and opens the store detail screen.
					// Otherwise a non-empty link opens the web screen with the advert's title, and
					// an advert with neither does nothing.
					String note = adverts.get(position).note;
					if(note != null && !note.trim().equals("")){
						Intent storeIntent = new Intent(SellerTypeActivity.this,StoreDetailActivity5.class);
						storeIntent.putExtra("sid", note);
						SellerTypeActivity.this.startActivity(storeIntent);
					}else if(!adverts.get(position).getHref().equals("")){ 
						Intent webIntent = new Intent(SellerTypeActivity.this,
								WebActivity.class);

						webIntent.putExtra("URL",
								adverts.get(position).getHref());
						webIntent.putExtra("title", adverts.get(position).title);
		
						startActivity(webIntent);
					}
				}
			});
			// Auto play starts only after the data and the click callback are set.
			adPager.startAutoPlay();

			super.onPostExecute(result);
		}
	}
	
	/**
	 * Grid adapter that draws one icon per entry of the given resource id list; getItem and
	 * getItemId both return the position itself.
	 */
	final class BrandAdapter extends BaseAdapter {

		private List<Integer> icons;
		private Context context;
		private ImageLoader imageLoader;

		public BrandAdapter(List<Integer> icons, Context context) {
			this.icons = icons;
			this.context = context;
			imageLoader = ImageLoader.getInstance(context);
		}

		@Override
		public final int getCount() {
			return icons.size();
		}

		@Override
		public final Object getItem(int position) {
			return position;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			String brandUrl = null;
			// Cells are recycled through the tag holder, so each view inflates the layout once and
			// later calls only rebind the icon.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.hot_category_brand_item, null);
				viewHolder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_brand_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			brandUrl = "drawable://"+String.valueOf(icons.get(position));
			
			imageLoader.displayImage(brandUrl, viewHolder.iconView);

			return convertView;
		}

		final class ViewHolder {

			ImageView iconView;

		}
	}
}
