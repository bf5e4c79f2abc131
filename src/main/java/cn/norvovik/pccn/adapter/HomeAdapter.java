/*
 * Adapts a list of stores to a sectioned list whose rows are grouped by the titles in headStr,
 * with provincePositions holding the first row index of each group in ascending order. getView
 * fills each row's texts, images and seller-type icons, and shows an inline header only on the
 * first row of a section. As the list scrolls, onScroll asks a PinnedHeaderListView to redraw its
 * floating header, which in turn calls getPinnedHeaderState and configurePinnedHeader. Both paths
 * rely on the same section math in getSectionForPosition and getPositionForSection, so headStr and
 * provincePositions must stay the same length and in step with mDatas.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.HistoryNeedActivity;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.modle.UserParcelable;
import cn.norvovik.pccn.util.DensityUtil;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class HomeAdapter extends BaseAdapter implements SectionIndexer,
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
	private static final String TAG = "HomeAdapter";
	private List<StoreParcelable> mDatas;
	private LayoutInflater inflater;
	private Context mContext;
	private List<String> headStr;
	private List<Integer> provincePositions;
	private int resultCode = 1;
	private ImageLoader loader;
	private int mLocationPosition = -1;
	/**
	 * Keys are seller-type codes from the store data; values are drawable names looked up by name
	 * at runtime in createSellerTypeImageView.
	 */
	private final HashMap<String, String> sellerTypeMap;// 卖家类型对应的图标名
	/**
	 * Each tag view is added at most once, on its first bind; entries are never removed.
	 */
	List<View> tags = new ArrayList<View>();

	public HomeAdapter(Context context, List<StoreParcelable> datas,
			List<String> headStr, List<Integer> provincePositions) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		mDatas = datas;
		this.headStr = headStr;
		this.provincePositions = provincePositions;
		loader = ImageLoader.getInstance(context);

		sellerTypeMap = new HashMap<String, String>();
		sellerTypeMap.put("5851", "changjia");
		sellerTypeMap.put("5852", "zhongdaili");
		sellerTypeMap.put("5854", "sale");
		sellerTypeMap.put("5855", "lingshou");
		sellerTypeMap.put("5856", "fix_mann");
		sellerTypeMap.put("5857", "official_fix");
		sellerTypeMap.put("10276", "ershou");

	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Index of the previously bound row; getView compares against it to choose the row animation.
	 */
	private int lastPosition = -1;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final int section = getSectionForPosition(position);
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.counselor_item, null);

		}
		LinearLayout mHeaderParent = (LinearLayout) convertView
				.findViewById(R.id.pinnedhead_item_header_parent_ll);
		TextView mHeaderText = (TextView) convertView
				.findViewById(R.id.pinnedhead_item_header_tv);
		// The header shows only on a section's first row. With provincePositions [0,5,9], position
		// 5 is in section 1, which starts at 5, so its header is visible; position 6 hides it.
		if (getPositionForSection(section) == position) {

			mHeaderParent.setVisibility(View.VISIBLE);
			mHeaderText.setText(headStr.get(section));
		} else {

			mHeaderParent.setVisibility(View.GONE);
		}

		StoreParcelable item = mDatas.get(position);
		final UserParcelable user = item.user;
		String name = item.getContactPerson();
		TextView tv_counselor_name = ViewFinder.findViewCached(convertView,
				R.id.tv_counselor_name);
		TextView tv_counselor_phone = ViewFinder.findViewCached(convertView,
				R.id.tv_counselor_phone);
		TextView tv_counselor_msg = ViewFinder.findViewCached(convertView,
				R.id.tv_counselor_msg);
		TextView tv_counselor_praise = ViewFinder.findViewCached(convertView,
				R.id.tv_counselor_praise);
		TextView tv_counselor_company = ViewFinder.findViewCached(convertView,
				R.id.tv_counselor_company);
		TextView tv_counselor_distance = ViewFinder.findViewCached(convertView,
				R.id.tv_counselor_distance);
		TextView tv_brand = ViewFinder.findViewCached(convertView, R.id.tv_counselor_item_brand);
		TextView tv_category = ViewFinder.findViewCached(convertView,
				R.id.tv_counselor_item_category);
		ImageView thumb = ViewFinder.findViewCached(convertView, R.id.iv_counselor_icon);
		ImageView iv_certificate = ViewFinder.findViewCached(convertView,
				R.id.iv_certificate);
		LinearLayout layout_container = ViewFinder.findViewCached(convertView,
				R.id.layout_counselor_storeTypeView);
		FrameLayout fl_iv = ViewFinder.findViewCached(convertView,
				R.id.fl_iv);
		View tag=ViewFinder.findViewCached(convertView, R.id.tag);
		// A new listener is set on every bind so a recycled row opens the user of its current
		// item, not of an earlier one.
		fl_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HistoryNeedActivity.class);
				intent.putExtra("uid", user == null ? null : user.getUid());
				intent.putExtra("userIconPath", user == null ? "" : user
						.getFace());
				intent.putExtra("userName", user == null ? "" : user.getUserName());
				mContext.startActivity(intent);
			}
		});

		tv_counselor_name.setText(name);
		tv_counselor_phone.setText(item.getPageViews());
		tv_counselor_msg.setText(item.getReviews());
		tv_counselor_praise.setText(item.getFiner());
		tv_counselor_company.setText(item.getName());
		String distance = item.distance;
		// Keeps one digit after the dot, e.g. "3.456" gives "3.4km". Without a dot the whole value
		// stays, so "-1" gives "-1km" until it is replaced below.
		int dot = distance.indexOf(".");
		tv_counselor_distance.setText((dot < 0 ? distance : distance.substring(0,
				Math.min(dot + 2, distance.length())))
				+ "km");
		// A distance of "-1" is shown as "未知" in place of the computed "-1km".
		if (!item.distance.equals("")) {
			if (item.distance.equals("-1")) {
				tv_counselor_distance.setText("未知");
			}
		}
		loader.displayImage(item.getThumb(), thumb);

		// When a user is attached, a non-empty real name replaces the contact person and the
		// user's face is loaded into the same thumb view after the store thumb.
		if (user != null) {
			if (!TextUtils.isEmpty(user.getRealName())) {
				tv_counselor_name.setText(user.getRealName());
			}
			loader.displayImage(user.getFace(), thumb);
		}

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

		int screenWidth = metrics.widthPixels;

		// Brand and category are each capped at a quarter of the screen width.
		tv_brand.setMaxWidth(screenWidth / 4);
		tv_category.setMaxWidth(screenWidth / 4);
		initSellerTypeView(item.getType(), layout_container);
		ArrayList<Brand> brandList = item.brandList;
		// The default text stays when the brand list is null or empty; otherwise names are joined
		// with commas and the trailing one is dropped, so ["A","B"] gives "A,B," then "A,B".
		StringBuilder brandNames = new StringBuilder("尚未添加品牌");
		if (brandList != null && brandList.size() > 0) {
			brandNames.delete(0, brandNames.length());
			for (int b = 0; b < brandList.size(); b++) {
				Brand brand = brandList.get(b);
				brandNames.append(brand.brandName);
				brandNames.append(",");
			}
			brandNames.deleteCharAt(brandNames.length() - 1);
		}
		tv_brand.setText(brandNames.toString());
		tv_category.setText(item.getCategoryName());

		if (item.isVerified == 0) {
			iv_certificate.setVisibility(View.GONE);

		} else {
			iv_certificate.setVisibility(View.VISIBLE);
		}
		
		// On the first bind of a view its tag is null, so it only gets marked with 0; later binds
		// animate the row, up_from_bottom when moving to a higher position than the last one
		// bound, otherwise rest.
		if(!tags.contains(tag)){
			tags.add(tag);
		}
		if(tag.getTag()!=null){
			Animation animation = AnimationUtils.loadAnimation(mContext,
					position > lastPosition ? R.anim.up_from_bottom
							: R.anim.rest);
			convertView.startAnimation(animation);
			
		}else{
			tag.setTag(0);
		}
		lastPosition = position;
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView)
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
	}

	// 0 不显示, 1 显示, 2 被下一个标题推上
	@Override
	public int getPinnedHeaderState(int position) {

		// States: 0 hides the pinned header, 1 shows it, and 2 means the next section's title is
		// pushing it up.
		int realPosition = position;
		int state = 0;
		if (realPosition < 0
				|| (mLocationPosition != -1 && mLocationPosition == realPosition)) {
			Log.i(TAG, "realPosition = " + realPosition + " position = " + position);
			return state;
		}


		mLocationPosition = -1;
		final int section = getSectionForPosition(realPosition);
		// 得到下一个item是否含有title

		final int nextSectionPosition = getPositionForSection(section + 1);
		// With starts [0,5,9], position 4 is section 0 and the next section starts at 5, so 4 is
		// its last row and state 2 results. For position 9, section 3 does not exist, -1 is
		// returned and state stays 1.
		if (nextSectionPosition != -1
				&& realPosition == nextSectionPosition - 1) {
			state = 2;
		} else {
			state = 1;
		}

		return (state);
	}



	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// With no section titles the header text is left as it is.
		if (headStr.size() > 0) {
			int realPosition = position;
			int section = getSectionForPosition(realPosition);
			String title = (String) getSections()[section];
			((TextView) header.findViewById(R.id.list_header_tv)).setText(title);
		}
	}

	@Override
	public Object[] getSections() {
		return headStr.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns -1 for any section outside headStr, which callers use to mean "no such section".
		return section >= 0 && section < headStr.size() ? provincePositions
				.get(section) : -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position >= 0 && position < getCount()) {
			// The search needs provincePositions sorted ascending. A miss returns -(insertion
			// point)-1, so -index-2 is the section whose start lies before the position. Example:
			// starts [0,5,9], position 7 has insertion point 2, index -3, result 1.
			int index = Arrays.binarySearch(provincePositions.toArray(),
					position);
			return index >= 0 ? index : -index - 2;
		} else
			return -1;
	}

	/**
	 * 
	 * @param sellerType
	 *            后台返回的卖家类型
	 * @param container
	 *            添加图标的容器view
	 */
	private void initSellerTypeView(String sellerType, LinearLayout container) {
		// Recycled rows still hold earlier icons, so the container is cleared before new ones are
		// added.
		container.removeAllViews();

		// Each comma-separated code gets its own icon in order, so "5851,5854" adds two; codes not
		// in sellerTypeMap add nothing.
		if (sellerType.contains(",")) {
			String[] types = sellerType.split(",");
			for (int i = 0; i < types.length; i++) {
				if (sellerTypeMap.containsKey(types[i])) {
					String value = sellerTypeMap.get(types[i]);

					container.addView(createSellerTypeImageView(value));
				}
			}
		} else {
			if (sellerTypeMap.containsKey(sellerType)) {
				ImageView iv = createSellerTypeImageView(sellerTypeMap
						.get(sellerType));
				container.addView(iv);
			}

		}

	}

	private ImageView createSellerTypeImageView(String drawableName) {
		// The icon is a 15dp square; the 15 left margin is in raw pixels, not dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext,
				15), DensityUtil.dip2px(mContext, 15));
		params.leftMargin = 15;
		// The drawable is resolved by name from this app's package, so the names in sellerTypeMap
		// must match drawable resource names.
		int id = mContext.getResources().getIdentifier(drawableName,
				"drawable", mContext.getPackageName());

		Drawable drawable_img = mContext.getResources().getDrawable(id);
		ImageView iv = new ImageView(mContext);
		iv.setImageDrawable(drawable_img);
		iv.setLayoutParams(params);
		return iv;

	}

}
