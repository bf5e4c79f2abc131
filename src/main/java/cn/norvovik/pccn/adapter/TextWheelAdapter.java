/*
 * Supplies province names to a wheel picker, one single-line TextView per item. The wheel calls
 * getItemsCount and getItem; getItem builds a styled TextView in code when it has no cached view
 * and otherwise only resets the text of the view it is given.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Province;
import cn.norvovik.pccn.util.DensityUtil2;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

/**
 * 字符串滑轮适配器
 */
public final class TextWheelAdapter extends AbstractWheelAdapter {
    
    /**
     * The caller's list is kept by reference; its size and order define the wheel items.
     */
    private List<Province> provinces;
    
    private Context context;

    public TextWheelAdapter(List<Province> provincesList, Context context) {
        this.provinces = provincesList;  
        this.context = context;
    }

    @Override
    public final int getItemsCount() {
        return provinces.size();
    }

    @Override
    public final View getItem(int index, View cachedView, android.view.ViewGroup parent) {
        View view;

        // A view is built in code only when the wheel has none to recycle, so the styling below is
        // applied once per view.
        if (cachedView == null) {
            // 生成控件
            int padding = DensityUtil2.dip2px(context, 10);

            TextView text = new TextView(context);
            view = text;
            // 14 is in scaled pixels, the default unit of setTextSize, and the 10 dp padding
            // applies above and below only.
            text.setTextSize(14);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, padding, 0, padding);
            text.setLines(1);
        	text.setTextColor(context.getResources().getColor(R.color.text_grey_shape));
            text.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            view = cachedView;
        }

        // A recycled view is cast to TextView, so the wheel must only pass back views this adapter
        // made.
        TextView provinceTv = (TextView) view;
        provinceTv.setText(provinces.get(index).pname);

        return view;
    }

}
