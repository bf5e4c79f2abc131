/*
 * Binds a list of StoreParcelable records into store_item rows and lets the user pick one.
 * Checking a row's CheckBox puts that store into the hosting Activity's result and finishes the
 * Activity. getView reuses inflated rows through the ViewHolder kept as the view's tag and fills
 * the text fields from the store. When a user is attached to the store, getView prefers that
 * user's real name and avatar. It then rebuilds the row's tag icons through showTags and
 * createIcon, using iconNames, which is built once in the constructor, so only those seven ids can
 * produce an icon.
 */
package cn.norvovik.pccn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.modle.UserParcelable;
import cn.norvovik.pccn.util.DensityUtil2;

import com.gc.materialdesign.views.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;

public class CounselorAdapter extends BaseAdapter
{
	private final String TAG = CounselorAdapter.class.getName();
	
	private Context context;
	private ArrayList<StoreParcelable> stores;
	private ImageLoader imageLoader;
	
	private final HashMap<String,String> iconNames ;
	
	public CounselorAdapter(Context context, ArrayList<StoreParcelable> stores)
	{
		this.context = context;
		this.stores = stores;
		
		// One ImageLoader obtained from the context serves both the store thumbnail and the user
		// avatar in getView.
		imageLoader = ImageLoader.getInstance(context);
		//店铺类型id对应的标签图标名称
		iconNames = new HashMap<String, String>();
		iconNames.put("5851", "changjia");
		iconNames.put("5852", "zhongdaili");
		iconNames.put("5854", "sale");
		iconNames.put("5855", "lingshou");
		iconNames.put("5856", "fix_mann");
		iconNames.put("5857", "official_fix");
		iconNames.put("10276", "ershou");
	}
	
	/**
	 * Builds a 15dp square ImageView for one tag and looks the drawable up by resource name in the
	 * app's own package. The 15 left margin is in raw pixels, not converted from dp the way the
	 * size is.
	 */
	private ImageView createIcon(String iconName)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil2.dipToPx(context, 15.0F),DensityUtil2.dipToPx(context, 15.0F));
		params.leftMargin = 15;
		
		//利用资源Id 获取Drawable对象
		int imgIdentifier = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
		Drawable drawable = context.getResources().getDrawable(imgIdentifier);
		
		//实例化ImageView
		ImageView iv = new ImageView(context);
		iv.setImageDrawable(drawable);
		iv.setLayoutParams(params);
		
		return iv;
	}
	
	
	/**
	 * Clears the tag row first because the holder and its LinearLayout are reused across
	 * positions, then adds one icon per recognised id. "5851,10276" yields two icons, while
	 * "5851,9999" yields one because unknown ids are skipped. A single id with no comma takes the
	 * else branch.
	 */
	private void showTags(String storeType,ViewHolder viewHolder)
	{
		viewHolder.tagLayout.removeAllViews();
		if(storeType.contains(","))
		{
			String[] items = storeType.split(",");
			
			for(int i =0;i<items.length;i++)
			{
				String key = items[i];
				
				if(iconNames.containsKey(key))
				{
					String iconName = iconNames.get(key);
					//实例化ImageView，并添加到布局中
					ImageView iv = createIcon(iconName);
					viewHolder.tagLayout.addView(iv);
				}
			}
		}else
		{
			
			if(iconNames.containsKey(storeType))
			{
				//实例化ImageView，并添加到布局中
				ImageView iv = createIcon(iconNames.get(storeType));
				viewHolder.tagLayout.addView(iv);
			}
			
		}
	}
	

	public final StoreParcelable getStore(int index)
	{
		return stores.get(index);
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty here, but getStore itself assumes the list is non-null.
		return stores == null ? 0 : stores.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getStore(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if(convertView==null)
		{
			holder = new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.store_item, null);
			
			holder.name=(TextView)convertView.findViewById(R.id.tv_counselor_name);
			holder.phone=(TextView)convertView.findViewById(R.id.tv_counselor_phone);
			
			//留言数量
			holder.msg = (TextView)convertView.findViewById(R.id.tv_counselor_msg);
			
			holder.praise=(TextView)convertView.findViewById(R.id.tv_counselor_praise);
			
			//公里数
			holder.distance=(TextView)convertView.findViewById(R.id.tv_counselor_distance);
			
			holder.company=(TextView)convertView.findViewById(R.id.tv_counselor_company);
			
			//联系人头像
			holder.icon=(ImageView)convertView.findViewById(R.id.iv_counselor_icon);
			
			holder.tagLayout = (LinearLayout) convertView.findViewById(R.id.layout_counselor_storeTypeView);
			
			holder.brand = (TextView) convertView.findViewById(R.id.tv_counselor_item_brand);
			holder.category = (TextView) convertView.findViewById(R.id.tv_counselor_item_category);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
			convertView.setTag(holder);
			
		}else
		{
			holder=(ViewHolder) convertView.getTag();
		}
		
		final StoreParcelable store = getStore(position);
		UserParcelable user = store.user;
		
		String counselorName = store.contactName ;

		holder.name.setText(counselorName);
		
		holder.phone.setText(store.pageViews);
		
		holder.msg.setText(store.reviews);
		
		holder.praise.setText(store.finer);
		
		holder.company.setText(store.name);
		
		//距离
		String  distance= store.distance;
		// Truncates to one decimal place rather than rounding: "12.345" has its dot at 2, so
		// substring(0, 4) gives "12.3km". A value with no dot, such as "7", becomes "7km". The
		// value "-1" first becomes "-1km" and is then replaced with 未知 below.
		int dot = distance.indexOf(".");
		holder.distance.setText(distance.substring(0, dot < 0 ? distance.length() : Math.min(dot + 2, distance.length()))+"km");
		if(!store.distance.equals(""))
		{
			if(store.distance.equals("-1"))
			{
				holder.distance.setText("未知");
			}
		}
		imageLoader.displayImage(store.thumb, holder.icon);
		
		
		// When a user is attached, a non-empty realName replaces contactName, and the avatar
		// request for the same ImageView is issued after the thumbnail request.
		if(user != null)
		{
			if(!TextUtils.isEmpty(user.realName))
			{
				holder.name.setText(user.realName);
			}
			imageLoader.displayImage(user.avatarUrl, holder.icon);
		}

		//按照屏幕宽度来定义品牌和种类区域的宽度
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// On a 1080px-wide screen this caps both the brand and the category views at 270px.
		holder.brand.setMaxWidth(width/4);
		holder.category.setMaxWidth(width/4);
		
		//设置符合条件的标签
		showTags(store.storeType, holder);
		
		ArrayList<Brand> brandList = store.brandList;
		// Starts with the placeholder text. When brands exist, the placeholder is erased, each
		// name is appended with a trailing comma, and the last comma is then deleted, so brands A
		// and B give "A,B".
		StringBuilder builder = new StringBuilder("尚未添加品牌");
		if(brandList!=null&&brandList.size()>0)
		{
			builder.delete(0, builder.length());
			for(int i = 0;i<brandList.size();i++)
			{
				builder.append(brandList.get(i).brandName).append(",");
			}
			builder.deleteCharAt(builder.length()-1);
			
		}
		holder.brand.setText(builder.toString());
		holder.category.setText(store.categoryName2);
		
		// The listener ignores the checked value, so any change of state returns this row's store
		// under "data" with RESULT_OK and finishes the screen. The context must be an Activity for
		// these casts to succeed.
		holder.checkBox.setOncheckListener(new CheckBox.OnCheckListener(){

			@Override
			public void onCheck(boolean check)
			{
				Intent intent = new Intent();
				intent.putExtra("data", store);
				((Activity)context).setResult(Activity.RESULT_OK,intent);
				((Activity)context).finish();
			}
		});
		
		return convertView;
	}

	final static class ViewHolder
	{
		TextView name;//姓名
		TextView phone;//电话
		
		TextView msg;//留言
		
		TextView praise;//点赞
		TextView distance;//距离
		
		TextView company;//所属公司
		
		ImageView icon;//头像
		
		LinearLayout tagLayout;
		
		TextView brand;
		TextView category;
		
		CheckBox checkBox;
	}
}
