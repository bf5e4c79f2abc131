/*
 * Lists OrderAddress entries, each with a round selector icon, and keeps at most one of them
 * selected on screen. The selection is stored in each address's isSelect flag. The adapter also
 * keeps the selected position and its icon view, so that a new pick can clear the old one in place
 * without a full rebind.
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
import cn.norvovik.pccn.modle.OrderAddress;

import java.util.List;

public class OrderAddrAdapter extends BaseAdapter{
	private Context mContext;
	private List<OrderAddress> mData;
	private LayoutInflater inflater;
	
	private ImageView iv_preSelect;  //上一个被选中的
	/**
	 * -1 means no selected address is known yet.
	 */
	private int selectPosition = -1;
	
	
	public OrderAddrAdapter(Context context,List<OrderAddress> data){
		mContext = context;
		mData = data;
		inflater = LayoutInflater.from(mContext);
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
		final ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_addr_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.order_addr_item_username_tv);
			holder.tv_mobile = (TextView) convertView.findViewById(R.id.order_addr_item_mobile_tv);
			holder.tv_addr = (TextView) convertView.findViewById(R.id.order_addr_item_addr_tv);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.order_addr_item_select_iv);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderAddress oa = mData.get(position);
		holder.tv_name.setText(oa.getUserName());
		holder.tv_mobile.setText(oa.getMobile());
		holder.tv_addr.setText(oa.getAddress());
		//判断是否被选中
		if(oa.isSelect()){
			// Binding a flagged address makes it the tracked selection; if several are flagged,
			// the last one bound wins.
			selectPosition = position;
			iv_preSelect = holder.iv_select;
			holder.iv_select.setImageResource(R.drawable.circle_select);
		}else{
			holder.iv_select.setImageResource(R.drawable.circle_gray);
		}
		
		//点击事件
		holder.iv_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!oa.isSelect()){
					// The previous icon is greyed and its address unflagged before this one is
					// marked, so only one address keeps isSelect set.
					if(iv_preSelect != null){
						iv_preSelect.setImageResource(R.drawable.circle_gray);
					}
					if(selectPosition != -1){
						mData.get(selectPosition).setSelect(false);
					}
					selectPosition = position;
					// This stores the view, not the row, so after scrolling it may belong to a
					// different address; the next bind repaints it from the isSelect flags.
					iv_preSelect = holder.iv_select;
					oa.setSelect(true);
					holder.iv_select.setImageResource(R.drawable.circle_select);
					
				}else{
					// Tapping the selected address clears it, but selectPosition and iv_preSelect
					// still point at it; a later pick just greys and unflags it again.
					oa.setSelect(false);
					holder.iv_select.setImageResource(R.drawable.circle_gray);
				}
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView tv_name,tv_mobile,tv_addr;
		ImageView iv_select;
	}
}
