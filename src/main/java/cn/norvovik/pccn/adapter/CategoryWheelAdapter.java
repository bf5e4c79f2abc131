/*
 * Feeds category names to a wheel picker, building each item in code as a plain single-line,
 * centered TextView rather than inflating a layout. A null list gives a count of zero, so the
 * wheel shows no items.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.util.DensityUtil2;

import java.util.List;

public final class CategoryWheelAdapter extends kankan.wheel.widget.adapters.AbstractWheelAdapter {
    
    private Context context;
    
    private List<Category> categories;
    
    public CategoryWheelAdapter(Context context, List<Category> list) {
        this.context = context;
        this.categories = list;
    }
    
    @Override
    public int getItemsCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public View getItem(int index, View convertView, android.view.ViewGroup parent) {

        if (convertView == null) {
            
            // 10 dp of top and bottom padding, converted to pixels for the device density, sets
            // each item's height on the wheel.
            int padding = DensityUtil2.dipToPx(context, 10.0F);
            
            TextView textView = new TextView(context);
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, padding, 0, padding);
            textView.setTextColor(context.getResources().getColor(R.color.text_grey_shape));
            textView.setLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            
            convertView = textView;
        }

        // Any convertView passed back is assumed to be a TextView made by the branch above.
        TextView text = (TextView) convertView;
        
        Category category = categories.get(index);

        text.setText(category.name);

        return convertView;
    }

}
