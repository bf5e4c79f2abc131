/*
 * Binds a list of StoreParcelable records to counselor_item rows for a list widget, reusing
 * inflated rows through a ViewHolder kept in each row's tag. getView fills the text fields from
 * the store and prefers the linked user's real name and avatar when a user is present. It also
 * formats the distance, joins the brand names and hides the certificate image for stores whose
 * isVerified is 0. Store type ids become small icons: bindStoreTypes maps each id through tagNames
 * to a drawable name, and createTagIcon looks that drawable up by name at run time.
 */
package cn.norvovik.pccn.adapter;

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
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.modle.UserParcelable;
import cn.norvovik.pccn.util.DensityUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CounselorAdapter3 extends BaseAdapter{
	
	private final String activityName = CounselorActivity.class.getName();
	
	private Context context;
	
	private ArrayList<StoreParcelable> stores;
	
	private ImageLoader imageLoader;
	
	/**
	 * Holds a row's child views so findViewById runs once per inflated row; getView stores it with
	 * setTag and reads it back when the list hands in a recycled row.
	 */
	static final class ViewHolder{
		TextView name;
		TextView phone;
		TextView msg;
		TextView praise;
		TextView distance;
		TextView company;
		TextView category;
		TextView brand;
		ImageView icon;
		ImageView certificate;
		LinearLayout typeContainer;
	}

	public CounselorAdapter3(Context context,
			ArrayList<StoreParcelable> stores) {
		super();
		this.context = context;
		this.stores = stores;
		imageLoader = ImageLoader.getInstance(context);
		// Keys are store type ids as they appear in the store's storeType string and values are
		// drawable resource names; an id missing from this map produces no icon.
		tagNames = new HashMap<String, String>();
		tagNames.put("5851", "changjia");
		tagNames.put("5852", "zhongdaili");
		tagNames.put("5854", "sale");
		tagNames.put("5855", "lingshou");
		tagNames.put("5856", "fix_mann");
		tagNames.put("5857", "official_fix");
		tagNames.put("10276", "ershou");
	}
	
	private Map<String, String> tagNames;
	
	/**
	 * Returns a 15 dp square ImageView whose drawable is found by name among the app's drawables,
	 * so every value in tagNames has to match a drawable resource name.
	 */
	private ImageView createTagIcon(String tag){
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				DensityUtil2.dip2px(context, 15), DensityUtil2.dip2px(context, 15));
		
		// This margin is a raw pixel count, while the icon size goes through DensityUtil2.dip2px.
		param.leftMargin = 15;
		
		int resId = context.getResources().getIdentifier(tag, "drawable", context.getPackageName());
		
		Drawable drawable = context.getResources().getDrawable(resId);
		
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(drawable);
		imageView.setLayoutParams(param);
		return imageView;
	}
	
	/**
	 * Clears the container first because rows are recycled and would otherwise keep the previous
	 * store's icons. It then adds one icon per known id, in list order: "5851,5854" gives two
	 * icons and "5851" alone gives one.
	 */
	private void bindStoreTypes(String storeTypeIds, ViewHolder holder){
		
		holder.typeContainer.removeAllViews();
		if (storeTypeIds.contains(",")){
			String[] storeTypeArray = storeTypeIds.split(",");
			for (int i = 0; i < storeTypeArray.length; i++){
				if (tagNames.containsKey(storeTypeArray[i])){
					String tag = tagNames.get(storeTypeArray[i]);
					holder.typeContainer.addView(createTagIcon(tag));
				}
			};
		}else{
			if (tagNames.containsKey(storeTypeIds)){
				ImageView view = createTagIcon(tagNames.get(storeTypeIds));
				holder.typeContainer.addView(view);
			}
		}
	}
	
	public final StoreParcelable getStore(int position){
		return stores.get(position);
	}
	
	@Override
	public final int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return stores == null ? 0 : stores.size();
	}

	@Override
	public final Object getItem(int position) {
		return getStore(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so a new row is inflated and its
		// children are looked up and cached once.
		if (convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.counselor_item, null);
			holder.name = ((TextView)convertView.findViewById(R.id.tv_counselor_name));
			holder.phone = ((TextView)convertView.findViewById(R.id.tv_counselor_phone));
			holder.msg = ((TextView)convertView.findViewById(R.id.tv_counselor_msg));
			holder.praise = ((TextView)convertView.findViewById(R.id.tv_counselor_praise));
			holder.distance = ((TextView)convertView.findViewById(R.id.tv_counselor_distance));
			holder.company = ((TextView)convertView.findViewById(R.id.tv_counselor_company));
			holder.category = ((TextView)convertView.findViewById(R.id.tv_counselor_item_category));
			holder.typeContainer = ((LinearLayout)convertView.findViewById(R.id.layout_counselor_storeTypeView));
			holder.brand = ((TextView)convertView.findViewById(R.id.tv_counselor_item_brand));
			holder.icon = ((ImageView)convertView.findViewById(R.id.iv_counselor_icon));
			holder.certificate = ((ImageView)convertView.findViewById(R.id.iv_certificate));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		StoreParcelable store = getStore(position);
		
		UserParcelable user = store.user;
		
		String name = store.contactName;
		
		holder.name.setText(name);
		// The phone, message and praise views are filled from the store's pageViews, reviews and
		// finer fields, in that order.
		holder.phone.setText(store.pageViews);
		holder.msg.setText(store.reviews);
		holder.praise.setText(store.finer);
		holder.company.setText(store.name);
		holder.category.setText(store.categoryName2);
		
		String distance = store.distance;
		
		// Keeps at most one digit after the dot and appends "km". For example, "12.345" has its
		// dot at index 2, so it is cut at min(4, 6) = 4 and shows "12.3km". "5" has no dot and
		// shows "5km". "-1" shows a fixed text, and an empty string leaves the view blank.
		if (!store.distance.equals("") && (!store.distance.equals("-1"))){
			
			// keep one digit after the decimal point
			int dot = distance.indexOf(".");
			holder.distance.setText((dot < 0 ? distance : distance.substring(0, Math.min(dot + 2, distance.length())))  + "km");
		}else if (store.distance.equals("-1")){
			holder.distance.setText("未知");
		}else{
			holder.distance.setText("");
		}

		// The store thumbnail is requested first; when the store has a user, that user's avatar is
		// requested for the same view afterwards.
		imageLoader.displayImage(store.thumb, holder.icon);
		
		if (user != null){
			// The contactName set above is replaced only when the user has a non-empty realName.
			if (! TextUtils.isEmpty(user.realName)){
				holder.name.setText(user.realName);
			}
			
			imageLoader.displayImage(user.avatarUrl, holder.icon);
		}
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		// A quarter of the screen width, for example 270 px on a 1080 px wide screen, is the cap
		// for both the brand and the category text.
		int maxWidth = metrics.widthPixels / 4;
		
		holder.brand.setMaxWidth(maxWidth);
		holder.category.setMaxWidth(maxWidth);
		
		//set the type image
		bindStoreTypes(store.storeType, holder);
		
		//set the brand name
		ArrayList<Brand> brands = store.brandList;
		// The builder starts with fixed placeholder text, which stays when the brand list is null
		// or empty. Otherwise it is cleared, each name is appended with a trailing comma, and the
		// final comma is removed, so brands "A" and "B" give "A,B". The size variable is assigned
		// inside the condition.
		StringBuilder brandNamesBuilder = new StringBuilder("尚未添加品牌");
		int size = 1;
		if (brands != null && (size = brands.size()) > 0){
			brandNamesBuilder.delete(0, brandNamesBuilder.length());
			for (int i = 0; i < size; i++){
				brandNamesBuilder.append(brands.get(i).brandName);
				brandNamesBuilder.append(",");
			}
			brandNamesBuilder.deleteCharAt(brandNamesBuilder.length() - 1);
		}
		holder.brand.setText(brandNamesBuilder.toString());
		
		holder.category.setText(store.categoryName2);
		
		// A value of 0 hides the certificate image and any other value shows it; the visibility is
		// set both ways because the row may be recycled.
		if (store.isVerified == 0){
			holder.certificate.setVisibility(View.GONE);
		}else{
			holder.certificate.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

}
