/*
 * Binds a list of string maps to fans_item rows. Each row shows an avatar from "avatarPath", a
 * name, a grade image found by drawable name, seller type text from "sellerType", and a row of
 * seller-type icons built from "sellerTypeId". Pixel sizes are computed once from dp in the
 * constructor and reused on every bind. getView clears the icon container and then calls
 * addSellerTypeIcons, which in turn calls createLevelIcon for each known id.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.view.CircleImageView;

import com.easemob.util.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FansAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> items;
	private ImageLoader imageLoader;
	/**
	 * iconSize is a 16dp square for seller icons and the grade height; gradeWidth is 50dp and
	 * iconMargin is 4dp, all converted to pixels for this context.
	 */
	private int iconSize;
	private int gradeWidth;
	private int iconMargin;
	
	public FansAdapter(final Context context, final List<Map<String, String>> objects) {
		this.context = context;
		items = objects;
		inflater = LayoutInflater.from(this.context);
		imageLoader = ImageLoader.getInstance(this.context);
		iconSize = DensityUtil.dip2px(this.context, 16);
		iconMargin = DensityUtil.dip2px(this.context, 4);
		gradeWidth = DensityUtil.dip2px(this.context, 50);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.fans_item, null);
		}
		
		CircleImageView avatar = (CircleImageView) ViewFinder.findViewCached(v, R.id.fans_item_avatar_iv);
		TextView name = (TextView) ViewFinder.findViewCached(v, R.id.fans_item_name_tv);
		ImageView grade = (ImageView) ViewFinder.findViewCached(v, R.id.fans_item_grade_iv);
		TextView sellerType = (TextView) ViewFinder.findViewCached(v, R.id.fans_item_sellertype_tv);
		LinearLayout sellerTypeContainer = (LinearLayout) ViewFinder.findViewCached(v, R.id.fans_item_sellertype_container);
		
		Map<String, String> user = items.get(position);
		String s = user.get("avatarPath");
		imageLoader.displayImage(s, avatar);
		name.setText(user.get("name"));
		String gradeValue = user.get("grade");
		ImageView im = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gradeWidth, iconSize);
		params.leftMargin = iconMargin;
		im .setLayoutParams(params);
		
		// Looks up the drawable named "level" plus the grade, for example "level3". getIdentifier
		// returns 0 when no such drawable exists, and then the grade image is hidden.
		int level = context.getResources().getIdentifier("level" + gradeValue , "drawable", context.getPackageName());
		if (level != 0) {
			grade.setImageResource(level);
			grade.setVisibility(View.VISIBLE);
		} else {
			grade.setVisibility(View.GONE);
		}
		
		sellerType.setText(user.get("sellerType"));
		
		String sellertype = user.get("sellerTypeId");
		// Recycled rows still hold the icons from their last binding, so they are cleared before
		// adding new ones. A row with a null sellerTypeId therefore shows no icons.
		sellerTypeContainer.removeAllViews();
		if (sellertype != null) {
			addSellerTypeIcons(sellertype, sellerTypeContainer);
		}
		
		
		return v;
	}
	
	/**
	 * Maps each seller type id to a drawable name and adds one icon per known id, in input order.
	 * For example, "5851,5854" adds the changjia and sale icons. Unknown ids are skipped. Ids are
	 * matched exactly, so an id with spaces around it matches nothing.
	 */
	private void addSellerTypeIcons(final String typeIds, final LinearLayout container) {
		Log.i("FansAdapter", "sellertype = " + typeIds);
		Map<String, String> map = new HashMap<String, String>();
		
		// Seller type id -> drawable name
		map.put("5851", "changjia");
		map.put("5852", "zhongdaili");
		map.put("5854", "sale");
		map.put("5855", "lingshou");
		map.put("5856", "fix_mann");
		map.put("5857", "official_fix");
		map.put("10276", "ershou");
		if (typeIds.contains(",")) {
			String[] ids = typeIds.split(",");
			for (int i = 0; i < ids.length; i++) {
				if (map.containsKey(ids[i])) {
					container.addView(createLevelIcon(map.get(ids[i])));
				}
			}
		} else {
			if (map.containsKey(typeIds)) {
				container.addView(createLevelIcon(map.get(typeIds)));
			}
		}
		
	}
	
	/**
	 * Builds an iconSize square ImageView with a 5dp left margin, showing the drawable found by
	 * name. It relies on every name in the map resolving to an existing drawable.
	 */
	private ImageView createLevelIcon(final String drawable) {
		Log.i("FansAdapter", "drawable name = " + drawable);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
		params.leftMargin = DensityUtil.dip2px(context, 5);
		int level = context.getResources().getIdentifier(drawable , "drawable", context.getPackageName());
		
		Drawable d = context.getResources().getDrawable(level);
		ImageView im = new ImageView(context);
		im.setImageDrawable(d);
		im .setLayoutParams(params);
		return im;
	}

}
