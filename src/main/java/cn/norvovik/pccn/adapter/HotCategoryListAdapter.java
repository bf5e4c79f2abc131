/*
 * Feeds a sectioned list of person and company rows to a PinnedHeaderListView, reading each row
 * from a string map and grouping rows under titled sections. Two parallel lists drive the
 * sections: provinceNames holds each section title, and provincePositions holds the adapter
 * position where that section starts, in ascending order. getSectionForPosition and
 * getPositionForSection translate between rows and sections. getView uses them to show an inline
 * header only on a section's first row, while getPinnedHeaderState and configurePinnedHeader use
 * them to drive the floating header as the list scrolls. Seller type and grade badges are built at
 * bind time as image views resolved from drawable names.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.ClientMainActivity2;
import cn.norvovik.pccn.activity.CompanyListActivity;
import cn.norvovik.pccn.activity.HotCategoryStoreListActivity;
import cn.norvovik.pccn.activity.StoreListActivity2;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.view.PinnedHeaderListView;
import cn.norvovik.pccn.widget.RoundAngleImageView;

import com.easemob.util.DensityUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotCategoryListAdapter extends BaseAdapter implements SectionIndexer,
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	public static final int ITEM_TYPE_PERSON = 1;
	public static final int ITEM_TYPE_COMPANY = 0;
	private static final String TAG = "HomePageAdapter";
	public static final int ITEM_TYPE_NO = -1;
	/**
	 * Each map is one row; its "type" value picks the layout, and the other keys hold display
	 * text, image paths and badge ids.
	 */
	private List<Map<String, String>> mData;
	private LayoutInflater inflater;
	/**
	 * Compared in getPinnedHeaderState to hide the pinned header for one position; ITEM_TYPE_NO
	 * (-1) means no position is marked.
	 */
	private int mLocationPosition = ITEM_TYPE_NO;
	private Context mContext;
	/**
	 * 16dp in pixels, used as both sides of a seller type icon and as the height of a grade image.
	 */
	private int imgWidth;
	/**
	 * 4dp in pixels, used as the left margin of grade views.
	 */
	private int gradeTextPadding;
	private ImageLoader imgLoader;
	/**
	 * Section titles; entry i pairs with provincePositions entry i, so the two lists must stay the
	 * same length.
	 */
	private List<String> provinceNames;
	/**
	 * Start row of each section, which must be ascending because getSectionForPosition
	 * binary-searches it.
	 */
	private List<Integer> provincePositions;

	public HotCategoryListAdapter(Context context, List<Map<String, String>> objects, List<String> provinceNames,
			List<Integer> positions) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		mData = objects;
		this.provinceNames = provinceNames;
		this.provincePositions = positions;
		imgLoader = ImageLoader.getInstance(mContext);
		imgWidth = DensityUtil.dip2px(mContext, 16);
		gradeTextPadding = DensityUtil.dip2px(mContext, 4);

	}

	public List<String> getProvinceNames() {
		return provinceNames;
	}

	public void setProvinceNames(List<String> provinceNames) {
		this.provinceNames = provinceNames;
	}

	public List<Integer> getProvincePositions() {
		return provincePositions;
	}

	public void setProvincePositions(List<Integer> provincePositions) {
		this.provincePositions = provincePositions;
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
	public int getItemViewType(int position) {
		// The "type" key must be present in every row, since equals is called on it; any value
		// other than "company" counts as a person row.
		return mData.get(position).get("type").equals("company") ? ITEM_TYPE_COMPANY : ITEM_TYPE_PERSON;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the values 0 and 1 returned by getItemViewType, so a recycled view is only
		// reused for a row of the same layout.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// May be -1 for rows before the first section start; getPositionForSection(-1) then
		// returns -1, which no real position matches, so the inline header stays hidden.
		final int index = getSectionForPosition(position);
		int type = getItemViewType(position);
		if (type == ITEM_TYPE_PERSON) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.home_page_item, null);
		} else if (type == ITEM_TYPE_COMPANY) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.home_page_item_company, null);
		}
		if (type == ITEM_TYPE_PERSON) {

			RoundAngleImageView avatarIv = ViewFinder.findViewCached(convertView, R.id.home_page_item_avatar_iv);
			TextView nameTv = ViewFinder.findViewCached(convertView, R.id.home_page_item_name_tv);
			LinearLayout imgContainer = ViewFinder.findViewCached(convertView, R.id.home_page_item_img_container);
			TextView distanceTv = ViewFinder.findViewCached(convertView, R.id.home_page_item_distance_tv);
			TextView productTv = ViewFinder.findViewCached(convertView, R.id.home_page_item_product_tv);
			TextView addrTv = ViewFinder.findViewCached(convertView, R.id.home_page_item_addr_tv);
			TextView fansTv = ViewFinder.findViewCached(convertView, R.id.home_page_item_fansnum_tv);

			RelativeLayout header = ViewFinder.findViewCached(convertView, R.id.home_page_item_header);
			TextView headerText = ViewFinder.findViewCached(convertView, R.id.home_page_item_header_text_tv);
			// Only the first row of a section shows the inline header; recycled views must be set
			// to GONE otherwise, or stale headers would appear mid-section.
			if (getPositionForSection(index) == position) {
				header.setVisibility(View.VISIBLE);
				headerText.setText(provinceNames.get(index));
			} else {
				header.setVisibility(View.GONE);
			}

			imgLoader.displayImage(mData.get(position).get("avatarPath"), avatarIv);

			// Falls back from name to secondName, treating null and empty string alike, and clears
			// the text when both are missing so a recycled view doesn't keep the old name.
			String name = mData.get(position).get("name");
			String secondName = mData.get(position).get("secondName");
			if (name != null && !name.equals("")) {
				nameTv.setText(name);
			} else {
				if (secondName != null && !secondName.equals("")) {
					nameTv.setText(secondName);
				} else {
					nameTv.setText("");
				}
			}

			String distance = mData.get(position).get("distance");
			// Unlike the company branch, this check doesn't trim, so a whitespace-only distance is
			// shown as-is rather than as the unknown-distance text.
			if (distance != null && !distance.equals("")) {
				distanceTv.setText(distance);
			} else {
				distanceTv.setText("未知距离");
			}
			String product = mData.get(position).get("product");
			if (product != null) {
				productTv.setText(product);
			} else {
				productTv.setText("");
			}
			String companyName = mData.get(position).get("companyName");
			if (companyName != null) {
				addrTv.setText(companyName);
			} else {
				addrTv.setText("");
			}
			String fansNum = mData.get(position).get("fansNum");
			if (fansNum != null) {
				fansTv.setText("粉丝: " + fansNum);
			} else {
				fansTv.setText("粉丝: 0");
			}
			String sellerTypeId = mData.get(position).get("sellerTypeId");
			// The container is cleared first because recycled views keep the badges added on an
			// earlier bind; without this, icons would pile up on every scroll.
			imgContainer.removeAllViews();
			if (sellerTypeId != null) {
				initSellerTypeView(sellerTypeId, imgContainer);
			}
			String grade = mData.get(position).get("grade");
			if (grade != null && !grade.equals("")) {
				// The grade image is appended after any seller type icons in the same container.
				ImageView iv = createGradeImageView(grade);
				imgContainer.addView(iv);
			}
		}
		if (type == ITEM_TYPE_COMPANY) {
			ImageView thumbIv = ViewFinder.findViewCached(convertView, R.id.home_page_item_company_avatar_iv);
			ImageView verifyIv = ViewFinder.findViewCached(convertView, R.id.home_page_item_company_verified_iv);
			TextView nameTv = ViewFinder.findViewCached(convertView, R.id.home_page_item_company_name_tv);
			TextView liulanTv = ViewFinder.findViewCached(convertView, R.id.home_page_item_company_liulan_tv);
			TextView commentTv = ViewFinder.findViewCached(convertView, R.id.home_page_item_company_comment_tv);
			TextView distanceTv = ViewFinder.findViewCached(convertView, R.id.home_page_item_company_distance_tv);
			TextView productTv = ViewFinder.findViewCached(convertView, R.id.home_page_item_company_product_tv);
			LinearLayout sellertypeIv = ViewFinder.findViewCached(convertView, R.id.home_page_item_company_seller_type_images_ll);

			RelativeLayout header = ViewFinder.findViewCached(convertView, R.id.home_page_item_company_header);
			TextView headerText = ViewFinder.findViewCached(convertView, R.id.home_page_item_company_header_text_tv);
			if (getPositionForSection(index) == position) {
				header.setVisibility(View.VISIBLE);
				headerText.setText(provinceNames.get(index));
			} else {
				header.setVisibility(View.GONE);
			}
			// The listener is attached on every company bind, even when the header is hidden. It
			// reads the host activity's public fields to build the extras for CompanyListActivity,
			// and each of the three activity types supplies its own field for "sub_catids".
			header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, String> params = null;
					if (mContext instanceof ClientMainActivity2) {
						ClientMainActivity2 client = (ClientMainActivity2) mContext;
						params = new HashMap<String, String>();
						params.put("catid", client.catId);
						params.put("sub_catids", client.subCatId);
						params.put("typeid", client.sellerTypeId);
						params.put("amap_lat", client.latitude + "");
						params.put("amap_lng", client.longitude + "");
					} else if (mContext instanceof StoreListActivity2) {
						StoreListActivity2 sl = (StoreListActivity2) mContext;
						params = new HashMap<String, String>();
						params.put("catid", sl.catId);
						params.put("sub_catids", sl.brandId);
						params.put("typeid", sl.sellerTypeId);
						params.put("amap_lat", sl.latitude + "");
						params.put("amap_lng", sl.longitude + "");
					} else if (mContext instanceof HotCategoryStoreListActivity) {
						HotCategoryStoreListActivity hsl = (HotCategoryStoreListActivity) mContext;
						params = new HashMap<String, String>();
						params.put("catid", hsl.catId);
						params.put("sub_catids", hsl.subCategoryId);
						params.put("typeid", hsl.sellerTypeId);
						params.put("amap_lat", hsl.latitude + "");
						params.put("amap_lng", hsl.longitude + "");
					}

					Intent intent = new Intent(mContext, CompanyListActivity.class);
					intent.putExtra("catid", params.get("catid"));
					intent.putExtra("sub_catids", params.get("sub_catids"));
					intent.putExtra("typeid", params.get("typeid"));
					intent.putExtra("amap_lat", params.get("amap_lat"));
					intent.putExtra("amap_lng", params.get("amap_lng"));
					mContext.startActivity(intent);
				}
			});
			Map<String, String> map = mData.get(position);

			String verified = map.get("verified");
			// Only the exact value "2" shows the verified mark; null or any other value hides it.
			if (null != verified && verified.equals("2")) {
				verifyIv.setVisibility(View.VISIBLE);
			} else {
				verifyIv.setVisibility(View.GONE);
			}
			String sellerTypeId = map.get("sellerTypeId");
			sellertypeIv.removeAllViews();
			if (sellerTypeId != null) {
				initSellerTypeView(sellerTypeId, sellertypeIv);
			}
			String thumb = map.get("thumb");
			if (thumb != null && thumb.equals("http://img.shop.example/uploads/pictures/2014-11-17/50_1416217794.jpg")) {
				Log.i(TAG, "111");
			}
			imgLoader.displayImage(thumb, thumbIv);
			String name = map.get("name");
			if (name != null) {
				nameTv.setText(name);
			} else {
				nameTv.setText("");
			}
			String liulan = map.get("liulan");
			if (liulan != null) {
				liulanTv.setText("浏览 " + liulan);
			} else {
				liulanTv.setText("");
			}
			String commentNum = map.get("commentNum");
			if (commentNum != null) {
				commentTv.setText("点评 " + commentNum);
			} else {
				commentTv.setText("");
			}
			String distance = map.get("distance");
			// Trimming here means a distance of only spaces also falls back to the
			// unknown-distance text.
			if (distance != null && !distance.trim().equals("")) {
				distanceTv.setText(distance);
			} else {
				distanceTv.setText("未知距离");
			}
			String product = map.get("product");
			if (product != null) {
				productTv.setText(product);
			} else {
				productTv.setText("");
			}
		}
		return convertView;
	}

	/**
	 * Accepts either one id or a comma-separated list. Ids missing from the table are skipped
	 * without adding a view, so "5851,999,5855" yields two icons.
	 */
	private void initSellerTypeView(String sellertype, LinearLayout container) {

		Log.i(TAG, "sellertype = " + sellertype);
		// seller type id -> drawable name
		Map<String, String> map = new HashMap<String, String>();
		map.put("5851", "changjia");
		map.put("5852", "zhongdaili");
		map.put("5854", "sale");
		map.put("5855", "lingshou");
		map.put("5856", "fix_mann");
		map.put("5857", "official_fix");
		map.put("10276", "ershou");
		// A string without a comma is looked up whole, so "5851" gives one icon and an unknown
		// single id gives none.
		if (sellertype.contains(",")) {
			String[] types = sellertype.split(",");
			for (int i = 0; i < types.length; i++) {
				if (map.containsKey(types[i])) {
					String drawable_name = map.get(types[i]);
					container.addView(createSellerTypeImageView(drawable_name));
				}
			}
		} else {
			if (map.containsKey(sellertype)) {
				String drawable_name = map.get(sellertype);
				ImageView iv = createSellerTypeImageView(drawable_name);
				container.addView(iv);
			}
		}
	}

	/**
	 * Resolves the drawable by name at runtime, sizes it to a square of imgWidth pixels, and
	 * leaves a 5dp gap to its left so adjacent icons don't touch.
	 */
	private ImageView createSellerTypeImageView(String drawable_name) {
		Log.i(TAG, "drawable name = " + drawable_name);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgWidth);
		params.leftMargin = DensityUtil.dip2px(mContext, 5);
		int resId = mContext.getResources().getIdentifier(drawable_name, "drawable", mContext.getPackageName());
		Drawable drawable_img = mContext.getResources().getDrawable(resId);
		ImageView iv = new ImageView(mContext);
		iv.setImageDrawable(drawable_img);
		iv.setLayoutParams(params);
		return iv;
	}

	/**
	 * Builds a wrap-content label of the grade number plus a fixed suffix, in 10sp orange text
	 * over the grade_bg drawable.
	 */
	private TextView createGradeTextView(String grade) {
		TextView tv = new TextView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = gradeTextPadding;
		tv.setLayoutParams(params);
		tv.setTextSize(10);
		tv.setText(grade + "级达人");
		tv.setTextColor(Color.parseColor("#FB8725"));
		tv.setBackgroundResource(R.drawable.grade_bg);
		return tv;
	}

	/**
	 * Looks up a drawable named "level" plus the grade, so grade "3" resolves "level3". If no such
	 * drawable exists, getIdentifier returns 0 and the view is still returned, with no image set
	 * but keeping its 50dp by imgWidth size.
	 */
	private ImageView createGradeImageView(String grade) {
		ImageView tv = new ImageView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 50), imgWidth);
		params.leftMargin = gradeTextPadding;
		tv.setLayoutParams(params);
		int resId = mContext.getResources().getIdentifier("level" + grade, "drawable", mContext.getPackageName());
		if (0 != resId) {
			tv.setImageResource(resId);
		}
		return tv;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Each scroll event passes the first visible row to the list, which is expected to call
		// back into getPinnedHeaderState and configurePinnedHeader.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	/**
	 * Returns 0 to hide the pinned header, 1 to show it, or 2 when the next section's header is
	 * pushing it up.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		int realPosition = position;
		// Negative positions hide the header, as does a position equal to mLocationPosition while
		// that field holds a real position.
		if (realPosition < 0 || (mLocationPosition != ITEM_TYPE_NO && mLocationPosition == realPosition)) {
			Log.i(TAG, "realPosition = " + realPosition + " position = " + position);
			// header gone
			return 0;
		}
		// Clears the mark so the hide rule above applies only once.
		mLocationPosition = ITEM_TYPE_NO;

		int section = getSectionForPosition(realPosition);
		int nextSectionPosition = getPositionForSection(section + 1);
		// A row is the last of its section when the next section starts right after it. With
		// starts [0,5,9], position 4 is in section 0 and the next start is 5, so the result is 2.
		// At position 10 there is no section 3, so the lookup gives -1 and the result is 1.
		if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
			// header pushed up by the next section
			return 2;
		}
		// header visible
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// With no sections, getSections would be empty, so the header is left untouched.
		if (provinceNames.size() > 0) {
			int realPosition = position;
			int section = getSectionForPosition(realPosition);
			if (section != -1) {
				String title = (String) getSections()[section];
				TextView tvMore = (TextView) header.findViewById(R.id.home_page_item_header_more_tv);
				// Only a section whose title exactly matches this fixed label shows text in the
				// "more" view; every other section clears it, since the same header view is reused
				// across sections.
				if (title.equals("附近的商家:")) {
					tvMore.setText("更多");
				} else {
					tvMore.setText("");
				}
				((TextView) header.findViewById(R.id.home_page_item_header_text_tv)).setText(title);
			}
		}

	}

	@Override
	public Object[] getSections() {
		return provinceNames.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Bounds come from provinceNames, so provincePositions must be at least as long as
		// provinceNames, or the get below will throw.
		if (section < 0 || section >= provinceNames.size() || provinceNames.size() == 0) {
			return -1;
		}

		return provincePositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}

		// Boxed Integers are compared by their natural order. On a miss, binarySearch returns
		// -(insertion point)-1, so -index-2 gives the section that starts before the position.
		// With starts [0,5,9], position 7 returns -3 and the result is 1. Position 5 is found
		// directly as section 1. If the first start is 3, position 1 yields -1.
		int index = Arrays.binarySearch(provincePositions.toArray(), position);

		return index >= 0 ? index : -index - 2;
	}

}
