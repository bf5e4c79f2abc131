/*
 * Binds ReviewStore records into rows of icon, apply time, user name, product line and company
 * name, reusing views through a ViewHolder kept in each row's tag. getStore is the typed accessor
 * that both getItem and getView go through.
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
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.ReviewStore;
import cn.norvovik.pccn.util.DateUtils;

import java.util.List;

public final class ReviewStoreAdapter extends BaseAdapter {

	private Context context;
	private List<ReviewStore> reviewStores;
	private ImageLoader imageLoader;

	public ReviewStoreAdapter(Context context, List<ReviewStore> reviewStores) {
		super();
		this.context = context;
		this.reviewStores = reviewStores;
		imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * Returns the typed record so callers need not cast getItem; an out-of-range position throws
	 * from List.get.
	 */
	public ReviewStore getStore(final int position) {
		return reviewStores.get(position);
	}

	public int getCount() {
		return reviewStores.size();
	}

	public Object getItem(final int position) {
		return getStore(position);
	}

	public long getItemId(final int position) {
		return position;
	}

	public View getView(final int position, final View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		View layout = convertView;

		if (layout == null) {
			// Inflates without a parent view, so the inflater does not apply the root's layout
			// params from the XML.
			layout = LayoutInflater.from(context).inflate(R.layout.unreview_store_item, null);
			holder = new ViewHolder();
			holder.iconView = (ImageView)layout.findViewById(R.id.iv_review_store_icon);
			holder.addTimeView = (TextView)layout.findViewById(R.id.tv_review_store_addTime);
			holder.userNameView = (TextView)layout.findViewById(R.id.tv_review_store_userName);
			holder.productView = (TextView)layout.findViewById(R.id.tv_review_store_product);
			holder.companyNameView = (TextView)layout.findViewById(R.id.tv_review_store_companyName);
			// Only rows inflated here carry a holder, and the recycled branch relies on that.
			layout.setTag(holder);
		} else {
			holder = (ViewHolder)layout.getTag();
		}

		ReviewStore rs = getStore(position);
		// addTime is passed to the formatter unscaled, whereas ApprovePeerAdapter multiplies its
		// time by 1000 before calling the same formatter.
		String dataStr = DateUtils.formatRecentVisitTime(rs.addTime);
		holder.addTimeView.setText(dataStr);
		holder.userNameView.setText(rs.userName);
		// Product, brand and seller type are joined with single spaces.
		holder.productView.setText("产品:" + rs.product + " " + rs.brand + " " + rs.storeType);
		holder.companyNameView.setText(rs.companyName);
		// Called on every bind, so a recycled row's icon is requested again for the new record.
		imageLoader.displayImage(rs.iconUrl, holder.iconView);
		return layout;
	}

	static final class ViewHolder {
		ImageView iconView;
		TextView addTimeView;			// 申请时间
		TextView userNameView;
		TextView productView;
		TextView companyNameView;		// 公司名称
	}
}
