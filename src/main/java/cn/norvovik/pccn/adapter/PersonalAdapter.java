/*
 * Binds a list of string maps, one per seller, to rows of the home_page_item layout. getView reads
 * each field by key and fills the row, putting fixed text in place of a missing or empty value. It
 * then rebuilds a horizontal strip with one icon per known seller type id, followed by a grade
 * badge. The adapter keeps the caller's list reference rather than a copy, so changes to that list
 * appear once the list view is refreshed.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.image.ImageLoader;

import com.easemob.util.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalAdapter extends BaseAdapter {
	
	private static final String TAG = "PersonalAdapter";
	
	private Context mContext;
	private List<Map<String , String>> mData;
	private LayoutInflater inflater;
	private ImageLoader imgLoader;
	/**
	 * Side length in pixels of each square seller-type icon: 16dp converted once for the screen
	 * density.
	 */
	private int imgWidth;
	/**
	 * Left margin in pixels (4dp) that separates the grade badge from whatever precedes it in the
	 * strip.
	 */
	private int gradeTextPadding;
	
	public PersonalAdapter(Context context , List<Map<String , String>> data) {
		this.mContext = context;
		this.mData = data;
		this.inflater = LayoutInflater.from(mContext);
		this.imgLoader = ImageLoader.getInstance(mContext);
		this.imgWidth = DensityUtil.dip2px(mContext, 16);
		this.gradeTextPadding = DensityUtil.dip2px(mContext, 4);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and only a new row is inflated, so every field below
		// must be set on each call or a reused row would keep the previous item's text.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.home_page_item, null);
		}
		
		ImageView ivAvatar = ViewFinder.findViewCached(convertView, R.id.home_page_item_avatar_iv);
		TextView tvName = ViewFinder.findViewCached(convertView, R.id.home_page_item_name_tv);
		LinearLayout imgContainer = ViewFinder.findViewCached(convertView, R.id.home_page_item_img_container);
		TextView tvDistance = ViewFinder.findViewCached(convertView, R.id.home_page_item_distance_tv);
		TextView tvProduct = ViewFinder.findViewCached(convertView, R.id.home_page_item_product_tv);
		TextView tvAddr = ViewFinder.findViewCached(convertView, R.id.home_page_item_addr_tv);
		TextView tvFans = ViewFinder.findViewCached(convertView, R.id.home_page_item_fansnum_tv);
		View header = ViewFinder.findViewCached(convertView, R.id.home_page_item_header);
		// The header is hidden on every row this adapter binds, recycled ones included.
		header.setVisibility(View.GONE);
		
		String url = mData.get(position).get("avatarPath");
		imgLoader.displayImage(url, ivAvatar);
		
		String name = mData.get(position).get("name");
		String secondName = mData.get(position).get("secondName");
		// Name falls back to secondName: a name of "" with secondName "X" shows X, and when both
		// are null or empty the text is cleared.
		if(name != null && !name.equals("")) {
			tvName.setText(name);
		} else if(secondName != null && !secondName.equals("")) {
			tvName.setText(secondName);
		} else {
			tvName.setText("");
		}
		
		String distance = mData.get(position).get("distance");
		if(distance != null && !distance.equals("")) {
			tvDistance.setText(distance);
		} else {
			tvDistance.setText("未知距离");
		}
		
		String product = mData.get(position).get("product");
		// Unlike name and distance, an empty product or company string is shown as is; only null
		// is replaced with empty text.
		if(product != null) {
			tvProduct.setText(product);
		} else {
			tvProduct.setText("");
		}
		
		String companyName = mData.get(position).get("companyName");
		if(companyName != null) {
			tvAddr.setText(companyName);
		} else {
			tvAddr.setText("");
		}
		
		String fansNum = mData.get(position).get("fansNum");
		// A missing fans count is shown as 0 after the same prefix.
		if(fansNum != null) {
			tvFans.setText("粉丝: " + fansNum);
		} else {
			tvFans.setText("粉丝: 0");
		}
		
		String sellerTypeId = mData.get(position).get("sellerTypeId");
		// Clearing first is required because the container is reused with the row; without it a
		// recycled row would keep earlier icons and badges and add more.
		imgContainer.removeAllViews();
		if(sellerTypeId != null) {
			initSellerTypeView(sellerTypeId, imgContainer);
		}
		
		// The badge is added after the seller icons, so it always ends the strip.
		String grade = mData.get(position).get("grade");
		if(grade != null && !grade.equals("")) {
			TextView tv = createGradeTextView(grade);
			imgContainer.addView(tv);
		}
		
		return convertView;
	}

	/**
	 * Adds one icon per id in sellerType that the table knows, in the given order, and skips the
	 * rest. For example, "5851,5854" adds the changjia then the sale icon, while "5851,999" adds
	 * only changjia. The table is rebuilt on every call.
	 */
	private void initSellerTypeView(String sellerType , LinearLayout container) {
		Log.i(TAG, "sellertype = " + sellerType);
		Map<String , String> sellerTypeMap = new HashMap<String, String>();
		sellerTypeMap.put("5851" , "changjia");
		sellerTypeMap.put("5852" , "zhongdaili");
		sellerTypeMap.put("5854" , "sale");
		sellerTypeMap.put("5855" , "lingshou");
		sellerTypeMap.put("5856" , "fix_mann");
		sellerTypeMap.put("5857" , "official_fix");
		sellerTypeMap.put("10276" , "ershou");
		// A single id takes the else branch. Ids are matched exactly, so " 5852" with a leading
		// space after the comma finds no key.
		if(sellerType.contains(",")) {
			String[] types = sellerType.split(",");
			for(int i = 0; i < types.length; i++) {
				if(sellerTypeMap.containsKey(types[i])) {
					String value = sellerTypeMap.get(types[i]);
					container.addView(createSellerTypeImageView(value));
				}
			}
		} else {
			if(sellerTypeMap.containsKey(sellerType)) {
				ImageView iv = createSellerTypeImageView(sellerTypeMap.get(sellerType));
				container.addView(iv);
			}
		}
	}
	
	/**
	 * Looks the drawable up by resource name at run time, so renaming a drawable breaks this
	 * lookup with no compile error. The icon is imgWidth square, with a 5dp left gap.
	 */
	private ImageView createSellerTypeImageView(String drawableName) {
		Log.i(TAG, "drawable name = " + drawableName);
		LayoutParams params = new LayoutParams(imgWidth , imgWidth);
		params.leftMargin = DensityUtil.dip2px(mContext, 5);
		int id = mContext.getResources().getIdentifier(drawableName, "drawable", mContext.getPackageName());
		Drawable drawable_img = mContext.getResources().getDrawable(id);
		
		ImageView iv = new ImageView(mContext);
		iv.setImageDrawable(drawable_img);
		iv.setLayoutParams(params);
		return iv;
	}
	
	/**
	 * The badge shows the grade value followed by a fixed suffix, in 10sp orange text on the
	 * grade_bg background.
	 */
	private TextView createGradeTextView(String grade) {
		TextView tv = new TextView(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
		params.leftMargin = this.gradeTextPadding;
		tv.setLayoutParams(params);
		tv.setTextSize(10);
		tv.setText(grade + "级达人");
		tv.setTextColor(Color.parseColor("#FB8725"));
		tv.setBackgroundResource(R.drawable.grade_bg);
		
		return tv;
	}

}
