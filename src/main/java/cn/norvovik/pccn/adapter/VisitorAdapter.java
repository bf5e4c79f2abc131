/*
 * Lays out visitor tiles in code; each tile is a vertical LinearLayout of a square avatar over a
 * one-line name, sized so five tiles fit across the screen. createItemLayout writes the new views
 * into the imageView and nameView fields, and getView copies them into a ViewHolder straight after
 * the call. Those fields therefore hold only the most recently built tile.
 */
package cn.norvovik.pccn.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.ApplyUser;
import cn.norvovik.pccn.util.DensityUtil2;

import java.util.List;

// 访客列表
public final class VisitorAdapter extends BaseAdapter {

	private Context context;
	private List<ApplyUser> visitors;
	private int screenWidth;
	private ImageLoader imageLoader;
	private ImageView imageView;
	private TextView nameView;

	/**
	 * The context must be an Activity, because the screen width is read through its window
	 * manager; any other Context makes the cast throw.
	 */
	public VisitorAdapter(Context context, List<ApplyUser> users) {
		visitors = users;
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		imageLoader = ImageLoader.getInstance(this.context);
	}

	public int getCount() {
		return visitors.size();
	}

	public Object getItem(final int position) {
		return visitors.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, final View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		View layout = convertView;
		if (layout == null) {
			holder = new ViewHolder();
			Log.i("VisitorAdapter", "visitor ....createItemLayout");
			layout = (View)createItemLayout();
			// This must follow createItemLayout at once, because the next tile built overwrites
			// the fields.
			holder.imageView = imageView;
			holder.nameView = nameView;
			layout.setTag(holder);
		} else {
			holder = (ViewHolder)layout.getTag();
		}
		
		String remark = visitors.get(position).remark;
		// A remark counts only if it has non-space text; otherwise the plain name is shown, even
		// when it is null.
		if (remark != null && !remark.trim().equals("")) {
			holder.nameView.setText(remark);
		} else {
			String name = visitors.get(position).name;
			holder.nameView.setText(name);
		}
		// Called on every bind, replacing the default_image_1 placeholder that was set when the
		// tile was built.
		imageLoader.displayImage(visitors.get(position).avatarUrl, holder.imageView);

		return layout;
	}

	private final class ViewHolder {
		ImageView imageView;
		TextView nameView;
	}
	
	// 创建界面
	private LinearLayout createItemLayout() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		imageView = new ImageView(context);
		int space = DensityUtil2.dip2px(context, 8);//相互之间的间距为8dp
		int padding = DensityUtil2.dip2px(context, 5);//左右边距为5dp
		// Five tiles, six 8dp gaps and 5dp of padding on each side fill the width; for example, at
		// 1080 px with 24 px gaps and 15 px padding, (1080 − 30 − 144) / 5 = 181 px per side.
		int bitmapWidth = (screenWidth - padding * 2 - space * 6) / 5;
		LayoutParams imageParams = new LayoutParams(
			bitmapWidth, bitmapWidth
		);
		imageView.setLayoutParams(imageParams);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setImageResource(R.drawable.default_image_1);
		layout.addView(imageView);
		nameView = new TextView(context);
		LayoutParams nameParams = new LayoutParams(
			bitmapWidth, LayoutParams.WRAP_CONTENT
		);
		nameView.setLayoutParams(nameParams);
		int pd = DensityUtil2.dip2px(context, 8);
		nameView.setSingleLine(true);
		// The name is centred both ways, single-line and ellipsized at the end, so a long name is
		// cut to fit the avatar width.
		nameView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setPadding(0, pd, 0, pd);
		// Index 1 places the name below the image, which was added first.
		layout.addView(nameView, 1);
		return layout;
	}
}
