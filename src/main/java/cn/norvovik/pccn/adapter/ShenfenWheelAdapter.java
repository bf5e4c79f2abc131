/*
 * Supplies the entries of a wheel picker: one single-line text row per UserType, showing its name.
 * getItem reuses the recycled view the wheel passes in when there is one and otherwise builds a
 * styled TextView. It then sets the text for the requested index, so a reused view never keeps an
 * old name.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.util.DensityUtil;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class ShenfenWheelAdapter extends AbstractWheelAdapter {
	private Context mContext;
	private List<UserType> mData;
	
	public ShenfenWheelAdapter(Context context, List<UserType> data){
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public int getItemsCount() {
		// A null list counts as empty, so the wheel shows no rows instead of failing.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createTextView();
        }
        ((TextView)convertView).setText(mData.get(index).getName());
        return convertView;
	}
	
    /**
     * Padding is 10dp top and bottom and 20dp left and right, converted to pixels. Long names are
     * cut to one line with a trailing ellipsis.
     */
    private TextView createTextView() {
        final int padding = DensityUtil.dip2px(mContext,10);
        TextView tv = new TextView(mContext);
        tv.setTextSize(14);//item textSize
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(padding*2, padding, padding*2, padding);
        tv.setLines(1);
        tv.setTextColor(mContext.getResources().getColor(R.color.text_grey_shape));
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return tv;
    }

}
