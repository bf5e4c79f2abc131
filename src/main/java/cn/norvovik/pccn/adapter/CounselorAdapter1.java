/*
 * Binds a list of StoreParcelable entries to rows of the counselor_item layout for an Android list
 * view. getView reuses recycled rows through a Holder kept in the view tag. It then fills in
 * names, counts, distance, company, category, brands, a verified badge and a row of store-type
 * icons. The constructor maps store-type codes to drawable names, and initSellerTypeView turns
 * each known code into an ImageView built by createSellerTypeImageView. Because rows are recycled,
 * each call rewrites or clears every per-row view.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import cn.norvovik.pccn.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the passed list by reference rather than copying it, so rows show whatever the caller's
 * list holds when they are drawn.
 */
public class CounselorAdapter1 extends BaseAdapter {

	private final String TAG = CounselorActivity.class.getName();
	private ImageLoader loader;
	private ArrayList<StoreParcelable> list;
	private Context context;
	/**
	 * Maps store-type codes to drawable resource names; it is filled once in the constructor and
	 * only read afterwards.
	 */
	private Map<String,String> sellerTypeMap;
	
	public CounselorAdapter1(Context context,ArrayList<StoreParcelable> list) {
		this.context = context;
		this.list = list;
		loader = ImageLoader.getInstance(context);
		
		sellerTypeMap = new HashMap<String,String>();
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
		// A null list yields zero rows, so the list shows nothing instead of failing.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public StoreParcelable getItem(int position){
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not stay with a store when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are looked up once and cached in a Holder stored as the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.counselor_item, null);
			holder.tv_counselor_name = (TextView) convertView.findViewById(R.id.tv_counselor_name);
			holder.tv_counselor_phone = (TextView) convertView.findViewById(R.id.tv_counselor_phone);
			holder.tv_counselor_msg = (TextView) convertView.findViewById(R.id.tv_counselor_msg);
			holder.tv_counselor_praise = (TextView) convertView.findViewById(R.id.tv_counselor_praise);
			holder.tv_counselor_distance = (TextView) convertView.findViewById(R.id.tv_counselor_distance);
			holder.tv_counselor_company = (TextView) convertView.findViewById(R.id.tv_counselor_company);
			holder.tv_counselor_category = (TextView) convertView.findViewById(R.id.tv_counselor_item_category);
			holder.layout_store_type = (LinearLayout) convertView.findViewById(R.id.layout_counselor_storeTypeView);
			holder.tv_brand = (TextView) convertView.findViewById(R.id.tv_counselor_item_brand);
			holder.thumb = (ImageView) convertView.findViewById(R.id.iv_counselor_icon);
			holder.iv_certificate = (ImageView) convertView.findViewById(R.id.iv_certificate);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}

		final StoreParcelable store = getItem(position);
		UserParcelable user = store.user;
		final String tele = store.getContactPerson();
		holder.tv_counselor_name.setText(tele);
		holder.tv_counselor_phone.setText(store.getPageViews());
		holder.tv_counselor_msg.setText(store.getReviews());
		holder.tv_counselor_praise.setText(store.getFiner());
		holder.tv_counselor_company.setText(store.getName());
		holder.tv_counselor_category.setText(store.getCategoryName());
		String distance = store.distance;
		int dot = distance.indexOf(".");
		// Keeps one digit after the decimal point, e.g. "3.456" becomes "3.4km"; a whole number is kept as is.
		holder.tv_counselor_distance.setText((dot < 0 ? distance : distance.substring(0, Math.min(dot+2, distance.length())))+"km");
		// A distance of "-1" replaces the formatted kilometre text with the unknown label.
		if(!store.distance.equals("") && store.distance.equals("-1")){
			holder.tv_counselor_distance.setText("未知");
		}
		// The store thumbnail is loaded first; when a user is attached, their face image is loaded
		// into the same view afterwards and replaces it.
		loader.displayImage(store.getThumb(), holder.thumb);
		
		//显示真实姓名和头像
		if(null != user){
			
			//有真实姓名时优先显示
			if(!TextUtils.isEmpty(user.getRealName())){
				holder.tv_counselor_name.setText(user.getRealName());
			}
			loader.displayImage(user.getFace(), holder.thumb);
		}
		
		//设置品牌和分类的最大宽度
		int device_width = context.getResources().getDisplayMetrics().widthPixels;
		// Brand and category labels are each capped at a quarter of the screen width, e.g. a 1080
		// px wide screen gives 270 px.
		int max_width = device_width/4;
		holder.tv_brand.setMaxWidth(max_width);
		holder.tv_counselor_category.setMaxWidth(max_width);
		
		//商家类别
		initSellerTypeView(store.getType(),holder);
		
		//设置品牌
		ArrayList<Brand> brandList = store.brandList;
		// Starts with the no-brands placeholder, which is kept when the list is null or empty.
		// Otherwise the builder is cleared and each brand name is followed by a comma, e.g. A and
		// B give "A,B,", and the trailing comma is then dropped to give "A,B".
		StringBuilder sb = new StringBuilder();
		sb.append("尚未添加品牌");
        if (brandList != null && brandList.size() > 0) {
            sb.delete(0, sb.length());
            for (int i = 0; i < brandList.size(); i++) {
                Brand brand = brandList.get(i);
                sb.append(brand.brandName);
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        holder.tv_brand.setText(sb.toString());
        
        //分类
        holder.tv_counselor_category.setText(store.getCategoryName());
        
        //经过认证才显示认证图标
        if(store.isVerified == 0){
        	// Both branches set visibility explicitly because a recycled row may still carry the
        	// other state from a previous store.
        	holder.iv_certificate.setVisibility(View.GONE);
        }else{
        	holder.iv_certificate.setVisibility(View.VISIBLE);
        }
		return convertView;
	}

	/**
	 * Caches the child views of one row so findViewById runs only when a row is first inflated.
	 */
	static class Holder {

		private TextView tv_counselor_name;
		private TextView tv_counselor_phone;
		private TextView tv_counselor_msg;
		private TextView tv_counselor_praise;
		private TextView tv_counselor_distance;
		private TextView tv_counselor_company;
		private ImageView thumb;
		private ImageView iv_certificate;
		private TextView  tv_counselor_category;
		private TextView  tv_brand;
		private LinearLayout layout_store_type;
	}
	
	/**
	 *  初始化商家类别图标
	 * */
	private void initSellerTypeView(String c_type , Holder holder){
		// Clears icons left over from the row's previous store before adding this store's icons.
		holder.layout_store_type.removeAllViews();
		// A comma-separated type string adds one icon per known code in order, e.g. "5851,10276"
		// gives two icons; unknown codes are skipped and a repeated code adds its icon again.
		if(c_type.contains(",")){
			String[] cTypeArray = c_type.split(",");
			for(int i=0;i<cTypeArray.length;i++){
				if(sellerTypeMap.containsKey(cTypeArray[i])){
					String cType = sellerTypeMap.get(cTypeArray[i]);
					holder.layout_store_type.addView(this.createSellerTypeImageView(cType));
				}
			}
		}else{
			if(sellerTypeMap.containsKey(c_type)){
				ImageView iv = this.createSellerTypeImageView(sellerTypeMap.get(c_type));
				holder.layout_store_type.addView(iv);
			}
		}
	}
	
	/**
	 * 创建显示商家类别的图片控件
	 * */
	private ImageView createSellerTypeImageView(String icon_name){
		// The icon is square; both sides come from DensityUtil.dip2px with 15.
		int width = DensityUtil.dip2px(context, 15);
		int height = DensityUtil.dip2px(context, 15);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,height);
		
		layoutParams.leftMargin = (int)(5f*3f);  //15像素的左边间距
		
		//根据文件名获得id
		int id=context.getResources().getIdentifier(icon_name, "drawable",context.getPackageName());
		Drawable drawable_img = context.getResources().getDrawable(id);
		ImageView iv = new ImageView(context);
		iv.setImageDrawable(drawable_img);
		iv.setLayoutParams(layoutParams);
		return iv;
	}

}
