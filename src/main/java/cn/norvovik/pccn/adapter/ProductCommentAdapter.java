/*
 * Shows product comments in rows with user name, time, star rating and text, taking them from
 * Region objects whose fields are reused for comment data. A ViewHolder cached in each row's tag
 * keeps the four views after the first inflation.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Region;

import java.util.List;

public final class ProductCommentAdapter extends BaseAdapter {

	/**
	 * Each Region maps to a comment: label is the user name, detail the time, url the rating and
	 * tag the content.
	 */
	private List<Region> comments;
	
	private LayoutInflater layoutInflater;
	
	private Context mContext;
	
	public ProductCommentAdapter(Context context, List<Region> comments) {
		this.comments = comments;
		this.mContext = context;
		this.layoutInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Holds one row's views so getView looks them up only when a row is first inflated.
	 */
	private final class ViewHolder {
		
		TextView usernameTv; // 用户

		TextView timeTv; // 时间
		
		RatingBar ratingBar; // 分数
		
		TextView contentTv; // 内容
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			// 生成viewHolder实例
			holder = new ViewHolder();
			
			convertView = layoutInflater.inflate(R.layout.product_comment_item, null);
			
			// 获取控件实例，并缓存之
			holder.usernameTv = (TextView) convertView.findViewById(R.id.product_comment_item_username_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.product_comment_item_time_tv);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.product_comment_item_sort_rb);
			holder.contentTv = (TextView) convertView.findViewById(R.id.product_comment_item_content_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.usernameTv.setText(comments.get(position).label);
		holder.timeTv.setText(comments.get(position).detail);
		// url must hold a decimal number string such as "4.5"; Float.valueOf throws
		// NumberFormatException otherwise.
		holder.ratingBar.setRating(Float.valueOf(comments.get(position).url));
		holder.contentTv.setText(comments.get(position).tag);

		return convertView;
	}

}
