/*
 * Binds a list of string maps, one per company, to row views for a list widget. getView reuses a
 * recycled row when one is given, finds its child views through ViewFinder's cache, hides the
 * header and fills each field from the map, with fallbacks for null values. The seller type field
 * is a comma-separated id list. initSellerTypeView maps each known id to a drawable name, and
 * createSellerTypeImageView adds one small icon per id to a horizontal strip that is cleared on
 * every bind.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.image.ImageLoader;

import com.easemob.util.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ImageLoader imgLoader;

	private List<Map<String, String>> mData;
	/**
	 * Side length in pixels of every seller-type icon, converted once from 16 dp in the
	 * constructor.
	 */
	private int imgWidth;

	public CompanyListAdapter(Context context, List<Map<String, String>> data) {
		mContext = context;
		inflater = LayoutInflater.from(context);

		mData = data;

		imgLoader = ImageLoader.getInstance(mContext);
		imgWidth = DensityUtil.dip2px(mContext, 16);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list itself is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when no recycled view is offered, so the fields below are set on
		// every bind to keep a recycled row from showing data from its earlier position.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.home_page_item_company, null);
		}
		ImageView ivVerified = ViewFinder.findViewCached(convertView,
				R.id.home_page_item_company_verified_iv);// 认证标识
		ImageView ivAvatar = ViewFinder.findViewCached(convertView,
				R.id.home_page_item_company_avatar_iv);// 头像
		TextView tvName = ViewFinder.findViewCached(convertView,
				R.id.home_page_item_company_name_tv);// 公司名称
		TextView tvLiulan = ViewFinder.findViewCached(
				convertView, R.id.home_page_item_company_liulan_tv);//浏览数
		TextView tvComment = ViewFinder.findViewCached(convertView,
				R.id.home_page_item_company_comment_tv);//点评数
		TextView tvDistance = ViewFinder.findViewCached(convertView,
				R.id.home_page_item_company_distance_tv);//距离
		TextView tvProduct = ViewFinder.findViewCached(convertView,
				R.id.home_page_item_company_product_tv);//经营品牌
		LinearLayout sellerTypeLL = ViewFinder.findViewCached(convertView,
				R.id.home_page_item_company_seller_type_images_ll);//卖家类型
		
		RelativeLayout rlHeader = ViewFinder.findViewCached(convertView,
				R.id.home_page_item_company_header);
		// The header is hidden for every row this adapter produces.
		rlHeader.setVisibility(View.GONE);
		
		Map<String, String> item = mData.get(position);
		
		//认证
		String verified = item.get("verified");
		// The badge shows only for the exact string "2"; null or any other value hides it.
		if(verified == null || !verified.equals("2")){
			ivVerified.setVisibility(View.GONE);//默认未认证
		}else{
			ivVerified.setVisibility(View.VISIBLE);
		}
		
		String sellerTypeId = item.get("sellerTypeId");
		//初始化卖家类型
		sellerTypeLL.removeAllViews();
		// The icon strip is emptied before this check, so a row with no seller type keeps no icons
		// from a recycled row.
		if(sellerTypeId != null){
			initSellerTypeView(sellerTypeId,sellerTypeLL);
		}

		// 初始化图像
		String thumbPath = item.get("thumb");
		
		if (thumbPath != null) {
			imgLoader.displayImage(thumbPath, ivAvatar);
		} else {
			// Clearing the drawable keeps a recycled row from showing another company's avatar
			// while no thumbnail path exists.
			ivAvatar.setImageDrawable(null);
		}
		// 公司名
		String name = item.get("name");
		if (name != null) {
			tvName.setText(name);
		} else {
			tvName.setText("");
		}
		//浏览数
		String liulan = item.get("liulan");
		if (liulan != null) {
			tvLiulan.setText("浏览 "+liulan);
		}
		//点评数
		String commentNum = item.get("commentNum");
		if (commentNum != null) {
			tvComment.setText("点评 "+commentNum);
		}
		//距离
		String distance = item.get("distance");
		// A blank or whitespace-only distance counts as missing, so "  " shows the
		// unknown-distance text.
		if(distance != null && !distance.trim().equals("")){
			tvDistance.setText(distance);
		}else{
			tvDistance.setText("未知距离");
		}
		
		//经营品牌
		String product = item.get("product");
		if (product != null) {
			tvProduct.setText(product);
		}
		return convertView;
	}

	// 初始化卖家类型图标
	private void initSellerTypeView(String sellerTypeId,
			LinearLayout sellerTypeLL) {

		// Ids with no entry in this map are skipped and add no icon.
		Map<String, String> sellerTypeMap = new HashMap<String, String>();
		sellerTypeMap.put("5851", "changjia");
		sellerTypeMap.put("5852", "zhongdaili");
		sellerTypeMap.put("5854", "sale");
		sellerTypeMap.put("5855", "lingshou");
		sellerTypeMap.put("5856", "fix_mann");
		sellerTypeMap.put("5857", "official_fix");
		sellerTypeMap.put("10276", "ershou");

		// For example, "5851,10276" splits into two ids and adds two icons in that order, while a
		// single id without a comma is looked up directly.
		if (sellerTypeId.contains(",")) {
			String[] types = sellerTypeId.split(",");

			for (int i = 0; i < types.length; i++) {

				if (sellerTypeMap.containsKey(types[i])) {
					String value = sellerTypeMap.get(types[i]);
					sellerTypeLL.addView(createSellerTypeImageView(value));
				}
			}

		} else {

			if (sellerTypeMap.containsKey(sellerTypeId)) {

				ImageView iv = createSellerTypeImageView(sellerTypeMap
						.get(sellerTypeId));
				sellerTypeLL.addView(iv);
			}
		}
	}

	//创建卖家类型ImageView
	private ImageView createSellerTypeImageView(String value) {
		
		// Each icon is a square of imgWidth pixels with a 5 dp left gap from the view before it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgWidth);
		params.leftMargin = DensityUtil.dip2px(mContext, 5);
		// The drawable is found by name at run time, so each value in the map must match a
		// drawable resource name in the app package.
		int id = mContext.getResources().getIdentifier(value, "drawable",
				mContext.getPackageName());
		Drawable drawable_img = mContext.getResources()
				.getDrawable(id);
		ImageView iv = new ImageView(mContext);
		iv.setImageDrawable(drawable_img);
		iv.setLayoutParams(params);
		return iv;
	}

}
