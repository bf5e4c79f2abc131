/*
 * Supplies province names to a wheel picker. getItemsCount reports the list size, and getItem
 * shows the pname of the province at the index in a TextView, which createTextView builds once and
 * which is reused when the wheel passes back a recycled view.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Province;
import cn.norvovik.pccn.util.DensityUtil;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class ProvinceWheelAdapter extends AbstractWheelAdapter {
	
	private List<Province> mData;
	private Context mContext;
	
	public ProvinceWheelAdapter(List<Province> data , Context context) {
		mData = data;
		mContext = context;
	}

	@Override
	public int getItemsCount() {
		return mData.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = createTextView();
		}
		
		// The cast relies on recycled views being ones this adapter built with createTextView.
		TextView tv = (TextView) convertView;
		tv.setText(mData.get(index).pname);
		return convertView;
	}
	
	/**
	 * Single line with 10dp padding above and below; a name too long for the width ends in an
	 * ellipsis.
	 */
	private TextView createTextView() {
		int padding = DensityUtil.dip2px(mContext, 10);
		TextView tv = new TextView(mContext);
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, padding, 0, padding);
		tv.setLines(1);
		tv.setTextColor(mContext.getResources().getColor(R.color.text_grey_shape));
		tv.setEllipsize(TextUtils.TruncateAt.END);
		return tv;
	}

}
