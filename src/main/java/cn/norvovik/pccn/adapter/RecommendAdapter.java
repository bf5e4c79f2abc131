/*
 * Binds a ranked list of recommended entries, each a string map, to rows with rank, avatar, name,
 * fan count and brand. Views are fetched with ViewFinder.findViewCached on each bind, and the
 * avatar is handed to the shared ImageLoader by URL.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.List;
import java.util.Map;

public final class RecommendAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;
	
	/**
	 * Each map is read by the keys "avatarPath", "name", "fansNum" and "brandName".
	 */
	private List<Map<String, String>> items;
	
	private ImageLoader imageLoader;

	public RecommendAdapter(Context context, List<Map<String, String>> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
		imageLoader = ImageLoader.getInstance(this.context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated; recycled rows are filled in again from scratch.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recommend_item, null);
		}
		
		TextView tvSort = (TextView) ViewFinder.findViewCached(convertView, R.id.recommend_item_sort_tv);
		ImageView ivAvatar = (ImageView) ViewFinder.findViewCached(convertView, R.id.recommend_item_avatar_iv);
		TextView tvName = (TextView) ViewFinder.findViewCached(convertView, R.id.recommend_item_name_tv);
		TextView tvFansNum = (TextView) ViewFinder.findViewCached(convertView, R.id.recommend_item_fans_tv);
		TextView tvBrand = (TextView) ViewFinder.findViewCached(convertView, R.id.recommend_item_brand_tv);
		
		// The rank is one-based and derived from position alone, so position 0 shows "1" and the
		// order of items decides each rank.
		tvSort.setText(position + 1 + "");

		Map<String, String> info = items.get(position);
		String avatarUrl = info.get("avatarPath");
		imageLoader.displayImage(avatarUrl, ivAvatar);
		tvName.setText(info.get("name"));
		// The fan count is prefixed with "粉丝 ", so a missing key shows "粉丝 null".
		tvFansNum.setText("粉丝 " + info.get("fansNum"));
		tvBrand.setText(info.get("brandName"));

		return convertView;
	}

}
