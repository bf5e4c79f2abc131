/*
 * Feeds a sticky-header list of StoreParcelable rows grouped by their isVerified value. The header
 * id is that value, so adjacent stores with the same value share one header showing verified or
 * unverified text. getView binds the counselor's name, counts, company, distance, brands, category
 * and store-type icons, and a tap on the avatar opens that user's history screen. Rows animate
 * when a recycled view is bound again. The override of notifyDataSetChanged clears the view tags
 * that trigger this animation, so refreshed rows are drawn without it.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.CounselorActivity;
import cn.norvovik.pccn.activity.HistoryNeedActivity;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.modle.UserParcelable;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 购买顾问的适配器,继承扩展的适配器类BaseAdapter
 * 
 */
public final class CounselorAdapter2 extends BaseAdapter implements
		StickyListHeadersAdapter {
	
	private List<StoreParcelable> stores;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	/**
	 * Maps store type codes to the names of drawable resources; codes not in the map get no icon.
	 */
	private final HashMap<String,String> typeIcons;
	
	/**
	 * Every tag view ever bound, kept so notifyDataSetChanged can reset all of them.
	 */
	List<View> animatedViews = new ArrayList<View>();
	private final String counselorClassName = CounselorActivity.class.getName();
	/**
	 * Position bound last; comparing it with the next position tells whether the list is moving
	 * down or up.
	 */
	private int lastPosition = -1;
	
	/**
	 * 构造函数,获取上下文、数据源、解析器,实例化图片异步获取的类
	 * @param context 显示数据视图的界面的上下文
	 * @param stores 购买顾问列表的数据源
	 */
	public CounselorAdapter2(Context context, List<StoreParcelable> stores) {
		this.context = context;
		this.stores = stores;
		this.inflater = LayoutInflater.from(context);	
		this.imageLoader = ImageLoader.getInstance(context);
		typeIcons = new HashMap<String, String>();
		typeIcons.put("5851", "changjia");
		typeIcons.put("5852", "zhongdaili");
		typeIcons.put("5854", "sale");
		typeIcons.put("5855", "lingshou");
		typeIcons.put("5856", "fix_mann");
		typeIcons.put("5857", "official_fix");
		typeIcons.put("10276", "ershou");
	}
	/**
	 * Builds an icon 15dp square with a left margin of 15 raw pixels, loading the drawable by its
	 * resource name; the names come only from typeIcons.
	 */
	private ImageView createIconView(String iconName){
		LayoutParams layoutPars = new LayoutParams(DensityUtil2.dpToPx(context, 15),DensityUtil2.dpToPx(context, 15));
		layoutPars.leftMargin = 15;
		int identifier = context.getResources().getIdentifier(iconName, "drawable",context.getPackageName());  
		Drawable iconDrawable = context.getResources().getDrawable(identifier);
		ImageView icon = new ImageView(context);
		icon.setImageDrawable(iconDrawable);
		icon.setLayoutParams(layoutPars);
		return icon;
	}
	/**
	 * The layout comes from a recycled row, so old icons are removed first. A comma list such as
	 * "5851,5852" adds one icon per known code, in order, and unknown codes are skipped.
	 */
	private void addIcons(String storeType,LinearLayout l){
		l.removeAllViews();
		if(storeType.contains(",")){
			String[] types = storeType.split(",");
			for(int i = 0;i<types.length;i++){
				if(typeIcons.containsKey(types[i])){
					l.addView(createIconView(typeIcons.get(types[i])));
				}
			}
		}else{
			if(typeIcons.containsKey(storeType)){
				l.addView(createIconView(typeIcons.get(storeType)));
			}
		}
	}

	/**
	 * 获取每一组子项的标题数据
	 * @return 每一个标题显示的数据
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.stores_header_view, null);
		}
		// 认证状态
		TextView tv_authentic = ViewFinder.findViewCached(convertView, R.id.tv_authentic);
		ImageView right = ViewFinder.findViewCached(convertView, R.id.iv_authentic);
		// Zero means unverified, with grey text and no icon; any other value shows verified with
		// green text and the icon.
		if(getStore(position).isVerified==0){
			tv_authentic.setText("未认证");
			tv_authentic.setTextColor(context.getResources().getColor(R.color.black_shape));
			right.setVisibility(View.INVISIBLE);
		}else{
			tv_authentic.setText("已认证");
			right.setVisibility(View.VISIBLE);
			tv_authentic.setTextColor(context.getResources().getColor(R.color.text_green));
		}
		return convertView;
	}
	/**
	 * 获取当前位置某个StoreParcelable对象
	 * @return StoreParcelable对象
	 */
	public StoreParcelable getStore(int position) {
		return stores.get(position);
	}
	/**
	 * 获取每一组的标识
	 * @return long类型的标识数据
	 */
	@Override
	public long getHeaderId(int position) {
		// The list starts a new header wherever this id changes between adjacent positions.
		return getStore(position).isVerified;
	}
	/**
	 * 获取ListView显示的数据条数
	 * @return 显示的条数
	 */
	@Override
	public int getCount() {
		return stores.size();
	}
	/**
	 * 获取某个位置的数据
	 * @return Object类型的数据
	 * @param position 某条数据的位置
	 */
	@Override
	public Object getItem(int position) {
		return getStore(position);
	}
	/**
	 * 获取某一条数据的标识
	 * @param position 某条数据的位置
	 * @return long类型的标识
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 适配器获取一个视图，构造函数中得到的得到的数据在这里显示
	 * @return convertView 适配器视图
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if(null == convertView){//没有缓冲的项
			convertView = inflater.inflate(R.layout.counselor_item, null);
		}
		StoreParcelable store = getStore(position);
		final UserParcelable user = store.user;
		final String contactName = store.contactName;
		TextView tv_counselor_name = ViewFinder.findViewCached(convertView, R.id.tv_counselor_name);
		TextView tv_counselor_phone= ViewFinder.findViewCached(convertView, R.id.tv_counselor_phone);
		TextView tv_counselor_msg= ViewFinder.findViewCached(convertView, R.id.tv_counselor_msg);
		TextView tv_counselor_praise= ViewFinder.findViewCached(convertView, R.id.tv_counselor_praise);
		TextView tv_counselor_company= ViewFinder.findViewCached(convertView, R.id.tv_counselor_company);
		TextView tv_counselor_distance= ViewFinder.findViewCached(convertView, R.id.tv_counselor_distance);
		TextView tv_counselor_item_brand= ViewFinder.findViewCached(convertView, R.id.tv_counselor_item_brand);
		TextView tv_counselor_item_category= ViewFinder.findViewCached(convertView, R.id.tv_counselor_item_category);
		ImageView iv_counselor_icon = ViewFinder.findViewCached(convertView, R.id.iv_counselor_icon);
		ImageView iv_certificate = ViewFinder.findViewCached(convertView, R.id.iv_certificate);
		LinearLayout layout_counselor_storeTypeView = ViewFinder.findViewCached(convertView, R.id.layout_counselor_storeTypeView);
		FrameLayout tv_counselor_item_icon = ViewFinder.findViewCached(convertView, R.id.fl_iv);
		final View tag = ViewFinder.findViewCached(convertView, R.id.tag);
		tv_counselor_item_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {//需要得到uid才能跳转到对方页面
				Intent intent = new Intent(context, HistoryNeedActivity.class);
				// With no user, the uid extra is null and the icon path and name are empty
				// strings.
				intent.putExtra("uid", user!=null?user.uid:null);
				intent.putExtra("userIconPath", user!=null?user.avatarUrl:"");
				intent.putExtra("userName", user!=null?user.userName:"");
				context.startActivity(intent);
			}
		});
		tv_counselor_name.setText(contactName);
		tv_counselor_phone.setText(store.pageViews);
		tv_counselor_msg.setText(store.reviews);
		tv_counselor_praise.setText(store.finer);
		tv_counselor_company.setText(store.name);
		String distance = store.distance;//距离
		// Keeps one digit after the point: "3.1415" shows "3.1km". A value with no point, such as
		// "-1", is shown whole, and the next check replaces "-1".
		int dot = distance.indexOf(".");
		tv_counselor_distance.setText((dot >= 0 && dot + 2 <= distance.length() ? distance.substring(0, dot+2) : distance)+"km");
		if(!store.distance.equals("") && store.distance.equals("-1")){//计算距离的过程中有可能失败，打印距离是未知
			tv_counselor_distance.setText("未知");
		}
		imageLoader.displayImage(store.icon, iv_counselor_icon);
		// When a user is attached, their avatar replaces the store icon just loaded, and a
		// non-empty real name replaces the contact name.
		if(user != null){
			if(!TextUtils.isEmpty(user.realName)){
				tv_counselor_name.setText(user.realName);
			}
			imageLoader.displayImage(user.avatarUrl,iv_counselor_icon);
		}
		// Brand and category are each capped at a quarter of the screen width, for example 270px
		// on a 1080px screen.
		final int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
		tv_counselor_item_brand.setMaxWidth(maxWidth/4);
		tv_counselor_item_category.setMaxWidth(maxWidth/4);
		addIcons(store.storeType,layout_counselor_storeTypeView);
		ArrayList<Brand> brandList = store.brandList;//品牌
		// The placeholder stays unless there are brands; otherwise it is cleared, the names are
		// joined with commas and the trailing comma is removed, so ["X","Y"] gives "X,Y".
		StringBuilder brands = new StringBuilder("尚未添加品牌");
		if(brandList != null && brandList.size() > 0){
			brands.delete(0, brands.length());
			for(int i=0;i<brandList.size();i++){
				String bndStr = brandList.get(i).brandName;
				brands.append(bndStr).append(",");
			}
			brands.deleteCharAt(brands.length()-1);
		}
		tv_counselor_item_brand.setText(brands.toString());//品牌
		tv_counselor_item_category.setText(store.categoryName2);//品类
		if(store.isVerified == 0){//实名认证视图
			iv_certificate.setVisibility(View.GONE);
		}else{
			iv_certificate.setVisibility(View.VISIBLE);
		}
		
		// Recorded so notifyDataSetChanged can later clear this view's tag.
		if (!animatedViews.contains(tag)) {
			animatedViews.add(tag);
		}

		// A view bound for the first time has no tag and is only marked, without animating. A
		// recycled view animates: with lastPosition 5, binding 6 slides up from the bottom, while
		// binding 4 uses the rest animation.
		if (tag.getTag() != null) {
			Animation animation = AnimationUtils.loadAnimation(context,
					position > lastPosition ? R.anim.up_from_bottom
							: R.anim.rest);
			convertView.startAnimation(animation);
		} else {
			tag.setTag(0);
		}
		lastPosition = position;
		return convertView;
	}
	/**
	 * 禁止动画
	 */
	@Override
	public void notifyDataSetChanged() {
		// 数据源处理完数据再更新UI的时候,禁止以前的动画
		for (int i = 0; i < animatedViews.size(); i++) {
			// Clearing each tag makes the next bind of that view take the no-animation branch in
			// getView.
			View v = animatedViews.get(i);
			v.setTag(null);
		}
		super.notifyDataSetChanged();
	}
}
