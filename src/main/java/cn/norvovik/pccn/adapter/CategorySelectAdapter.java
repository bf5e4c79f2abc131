/*
 * Lists category names and highlights one selected row. The selected row gets a gray background
 * and a distinct text color, and every other row gets a white background and the normal header
 * text color. The selection is a single index held here: setSelectedIndex stores it and triggers a
 * redraw, and getView compares each position against it.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Category;

import java.util.List;

/**
 * 样式： 分类名称
 */
public final class CategorySelectAdapter extends BaseAdapter {
    
    /**
     * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    private Context         context;

    private List<Category> categories;

    public CategorySelectAdapter(Context context, List<Category> list) {
        this.context = context;
        this.categories = list;
    }

    public Category getCategory(int index) {
        return categories.get(index);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // The redraw is needed because rows already on screen keep their old colors until getView
        // runs for them again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Category getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SelectableCategoryHolder holder;

        if (convertView == null) {
            holder = new SelectableCategoryHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.category_spinner_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_category_spinner_categoryName);

            convertView.setTag(holder);
        } else {
            holder = (SelectableCategoryHolder) convertView.getTag();
        }
        
        // Both branches set the background and the text color, because a recycled view may still
        // carry the highlight of the row it showed before.
        if (position == this.selectedIndex) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.gray)); 
            holder.nameView.setTextColor(context.getResources().getColor(R.color.viewfinder_laser));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.sbc_header_text));
        }
        
        Category category = getCategory(position);
        
        holder.nameView.setText(category.name);

        return convertView;
    }

    static final class SelectableCategoryHolder {
        TextView nameView;
    }
}
