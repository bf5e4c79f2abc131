/*
 * Turns store records into list rows, showing at most the first two records. getView reuses or
 * inflates a row and fills its text from a StoreParcelable. It replaces the name, and requests the
 * face image, from the attached user when there is one. It also trims the distance, joins brand
 * names and shows or hides the certificate icon. The store's comma-separated type codes go through
 * sellerTypeMap to drawable names, and createSellerTypeImageView resolves each name to a resource
 * at runtime to build a small icon.
 */
package cn.norvovik.pccn.person.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.CounselorActivity;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.modle.UserParcelable;
import cn.norvovik.pccn.util.DensityUtil;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalEditionCounselorAdapter extends BaseAdapter {

	private final String TAG = CounselorActivity.class.getName();

	private ImageLoader loader;
	private Context context;
	private List<StoreParcelable> list;
	/** Seller type id to drawable resource name **/
	private Map<String, String> sellerTypeMap;

	public PersonalEditionCounselorAdapter(Context context, List<StoreParcelable> datas) {
		this.context = context;
		this.list = datas;
		loader = ImageLoader.getInstance(context);

		// Keys must match the codes exactly as they appear in the store type string. Values must
		// be drawable resource names in this package, because they are looked up by name rather
		// than by R constant.
		sellerTypeMap = new HashMap<String, String>();
		sellerTypeMap.put("5851", "changjia");
		sellerTypeMap.put("5852", "zhongdaili");
		sellerTypeMap.put("5854", "sale");
		sellerTypeMap.put("5855", "lingshou");
		sellerTypeMap.put("5856", "fix_mann");
		sellerTypeMap.put("5857", "official_fix");
		sellerTypeMap.put("10276", "ershou");
	}

	// Shows at most two entries
	@Override
	public int getCount() {
		// Capping the count means the list only asks getItem for positions 0 and 1. For example,
		// five stores give two rows and one store gives one.
		return (list.size() <= 2) ? list.size() : 2;
	}

	@Override
	public StoreParcelable getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still holds the previous store's state, so every view below is set on
		// each call, including visibility and icons.
		if (null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.personal_edition_counselor_item, null);
		}

		StoreParcelable store = getItem(position);
		UserParcelable user = store.user;
		String storeName = store.getContactPerson();

		TextView tv_name = ViewFinder.findViewCached(convertView, R.id.tv_counselor_name);
		TextView tv_phone = ViewFinder.findViewCached(convertView, R.id.tv_counselor_phone);
		TextView tv_msg = ViewFinder.findViewCached(convertView, R.id.tv_counselor_msg);
		TextView tv_praise = ViewFinder.findViewCached(convertView, R.id.tv_counselor_praise);
		TextView tv_company = ViewFinder.findViewCached(convertView, R.id.tv_counselor_company);
		TextView tv_distance = ViewFinder.findViewCached(convertView, R.id.tv_counselor_distance);
		TextView tv_counselor_item_brand = ViewFinder.findViewCached(convertView, R.id.tv_counselor_item_brand);
		TextView tv_counselor_item_category = ViewFinder.findViewCached(convertView, R.id.tv_counselor_item_category);

		ImageView iv_icon = ViewFinder.findViewCached(convertView, R.id.iv_counselor_icon);
		ImageView iv_certificate = ViewFinder.findViewCached(convertView, R.id.iv_certificate);
		LinearLayout storeTypeLayout = ViewFinder.findViewCached(convertView, R.id.layout_counselor_storeTypeView);

		tv_name.setText(storeName);
		tv_phone.setText(store.getPageViews());
		tv_msg.setText(store.getReviews());

		tv_praise.setText(store.getFiner());
		tv_company.setText(store.getName());
		String distanceKm = store.distance;
		// An empty string or the sentinel "-1" both fall into the unknown branch.
		if (distanceKm.equals("") || store.distance.equals("-1")) {
			// Unknown distance
			tv_distance.setText("\u672a\u77e5");
		} else {
			// Keep one decimal place
			int dot = distanceKm.indexOf(".");
			// This truncates rather than rounds: "2.99" becomes "2.9km" (dot=1, substring(0,3)),
			// and "5" has no dot and becomes "5km". Math.min keeps substring in range when the dot
			// is the last character.
			tv_distance.setText((dot < 0 ? distanceKm : distanceKm.substring(0, Math.min(dot + 2, distanceKm.length()))) + "km");
		}

		// The store thumbnail is requested first. When a user is attached, a second request for
		// the face targets the same ImageView.
		loader.displayImage(store.getThumb(), iv_icon);

		// Prefer the user's real name and face when available
		if (null != user) {
			if (!TextUtils.isEmpty(user.getRealName()))
				tv_name.setText(user.getRealName());
			loader.displayImage(user.getFace(), iv_icon);
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The brand and category texts are each capped at a quarter of the screen width, so a 1080
		// px wide screen gives 270 px each.
		int width_onefourth = dm.widthPixels / 4;
		tv_counselor_item_brand.setMaxWidth(width_onefourth);
		tv_counselor_item_category.setMaxWidth(width_onefourth);

		initSellerTypeView(store.getType(), storeTypeLayout);

		ArrayList<Brand> brandList = store.brandList;
		// Placeholder text when no brand has been added
		StringBuilder strBuilder = new StringBuilder("\u5c1a\u672a\u6dfb\u52a0\u54c1\u724c");
		if (null != brandList && brandList.size() > 0) {
			// The placeholder is cleared only when at least one brand exists. Each name is
			// followed by a comma, and the trailing comma is then removed, so brands A and B give
			// "A,B".
			strBuilder.delete(0, strBuilder.length());
			int length = brandList.size();
			for (int i = 0; i < length; i++) {
				Brand brand = brandList.get(i);
				strBuilder.append(brand.brandName);
				strBuilder.append(",");
			}
			strBuilder.deleteCharAt(strBuilder.length() - 1);
		}

		tv_counselor_item_brand.setText(strBuilder.toString());

		tv_counselor_item_category.setText(store.getCategoryName());

		int certificated = store.isVerified;
		// Any nonzero value shows the icon and only 0 hides it. Both branches set visibility so a
		// recycled row cannot keep the last store's state.
		if (certificated == 0) {
			iv_certificate.setVisibility(View.GONE);
		} else {
			iv_certificate.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/** Adds an icon for each known seller type in the comma-separated type list **/
	private void initSellerTypeView(String c_type, LinearLayout storeTypeLayout) {
		// Clearing first is required because the layout belongs to a recycled row; without it,
		// icons from earlier stores would pile up.
		storeTypeLayout.removeAllViews();
		// "5851,10276" adds two icons in that order. Codes missing from the map are skipped, and a
		// single unknown code adds nothing.
		if (c_type.contains(",")) {
			ImageView iv;
			String[] sellerIds = c_type.split(",");
			for (int i = 0; i < sellerIds.length; i++) {
				if (sellerTypeMap.containsKey(sellerIds[i])) {
					String drawableName = sellerTypeMap.get(sellerIds[i]);
					iv = createSellerTypeImageView(drawableName);
					storeTypeLayout.addView(iv);
				}
			}
		} else {
			if (sellerTypeMap.containsKey(c_type)) {
				ImageView iv = createSellerTypeImageView(sellerTypeMap.get(c_type));
				storeTypeLayout.addView(iv);
			}
		}
	}

	/** Creates an icon ImageView from a drawable resource name **/
	private ImageView createSellerTypeImageView(String drawableName) {
		// The icon is 15 dp square, converted through DensityUtil, but the left margin of 15 is
		// applied directly in pixels.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 15),
				DensityUtil.dip2px(context, 15));
		layoutParams.leftMargin = 15;
		// This resolves the drawable id by name within the app's own package at runtime.
		int id = context.getResources()
				.getIdentifier(drawableName, "drawable", context.getPackageName());
		Drawable drawable_img = context.getResources().getDrawable(id);
		ImageView iv = new ImageView(context);
		iv.setImageDrawable(drawable_img);
		iv.setLayoutParams(layoutParams);
		return iv;
	}

}
