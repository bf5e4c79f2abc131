/*
 * Feeds city names to a wheel picker, building each item in code as a single-line, centered
 * TextView whose overflow is ellipsized at the end. getItemsCount reads cities directly, so the
 * list must be non-null before the wheel asks for items.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.util.DensityUtil2;

import java.util.List;

public final class CityWheelAdapter extends kankan.wheel.widget.adapters.AbstractWheelAdapter {
    
    private List<City2> cities;
    
    private Context context;

    public CityWheelAdapter(List<City2> cities, Context context) {
        this.cities = cities;
        this.context = context;
    }
    
    @Override
    public int getItemsCount() {
        return cities.size();
    }

    @Override
    public View getItem(int index, View convertView, android.view.ViewGroup parent) {

        if (convertView == null) {
            
            // Items are sized by 10 dp of top and bottom padding, converted to pixels.
            int padding = DensityUtil2.dipToPx(context, 10.0F);
            
            TextView textView = new TextView(context);
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, padding, 0, padding);
            textView.setLines(1);
            textView.setTextColor(context.getResources().getColor(R.color.text_grey_shape));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            
            convertView = textView;
        }

        // A reused view is assumed to be a TextView built in the branch above.
        TextView text = (TextView) convertView;
        
        City2 city = cities.get(index);

        text.setText(city.name);

        return convertView;
    }

}
