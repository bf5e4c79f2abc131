/*
 * Lists products, each with its first picture, name and detail, three prices and a status label.
 * getView binds each row through ViewHolder. It falls back to a grey default icon when a product
 * has no usable picture, and it hides the label when the product's status is "1".
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.List;

/**
 * 报价
 */
public class StorePriceAdapter extends BaseAdapter {
	private List<Product> mData;
	private Context mContext;
	private LayoutInflater inflater;

	public StorePriceAdapter(Context context, List<Product> data) {
		this.mContext = context;
		this.mData = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index = position;
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.storeprice_item, null);
			holder.icon_iv = (ImageView) convertView.findViewById(R.id.storeprice_item_icon_iv);
			holder.edit_tv = (TextView) convertView.findViewById(R.id.storeprice_item_edit_tv);
			holder.content_tv = (TextView) convertView.findViewById(R.id.storeprice_item_content_tv);
			holder.retail_tv = (TextView) convertView.findViewById(R.id.storeprice_item_retail_tv);
			holder.trade_tv = (TextView) convertView.findViewById(R.id.storeprice_item_trade_tv);
			holder.core_tv = (TextView) convertView.findViewById(R.id.storeprice_item_core_tv);
			holder.status_tv = (TextView) convertView.findViewById(R.id.storeprice_item_status_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first picture's url is used. An empty or null list, or a url that is blank
		// after trimming, shows the default icon.
		Product p = mData.get(position);
		List<ProductPicture> pps = p.pictures;
		String imgPath = null;
		if(pps!=null&&pps.size()>0) {
			imgPath = pps.get(0).url;
		}
		if(imgPath!=null&&!imgPath.trim().equals("")){
			ImageLoader.getInstance(mContext).displayImage(imgPath, holder.icon_iv);
		}else{
			holder.icon_iv.setImageResource(R.drawable.default_icon_grey);
		}
		
		// index captures the row position for the listener. Tapping edit shows that position in a
		// toast.
		holder.edit_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(mContext, index+"", Toast.LENGTH_SHORT).show();
			}
		});
		

		holder.content_tv.setText(p.goodsName+" "+p.detail);
		// Prices are shown as stored, each prefixed with the yen sign.
		holder.retail_tv.setText("￥"+p.retailPrice);
		holder.trade_tv.setText("￥"+p.peerPrice);
		holder.core_tv.setText("￥"+p.corePrice);
		// INVISIBLE keeps the label's space, so rows stay aligned whether it shows or not. The
		// status is trimmed, so " 1 " also hides the label.
		if(p.status.trim().equals("1")){
			holder.status_tv.setVisibility(View.INVISIBLE);
		}else{
			holder.status_tv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	private class ViewHolder {
		ImageView icon_iv;
		TextView edit_tv;
		TextView content_tv;
		TextView retail_tv;
		TextView trade_tv;
		TextView core_tv;
		TextView status_tv;
	}
}
