/*
 * Shows category names in a list or spinner, using the same row layout as the brand spinner and
 * binding only each Category's name. Views are reused through a holder stored in the tag, and
 * getItem returns the Category typed, so callers need no cast.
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

public final class CategoryAdapter extends BaseAdapter {
    
    private Context         context;

    /**
     * Held by reference rather than copied, so callers must call notifyDataSetChanged after
     * changing it to keep the count and the rows in step.
     */
    private List<Category> categories;

    public CategoryAdapter(Context context, List<Category> list) {
        this.context = context;
        this.categories = list;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryHolder holder;

        if (convertView == null) {
            holder = new CategoryHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.category_spinner_item3, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_category_spinner_categoryName);

            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }
        
        holder.nameView.setText(categories.get(position).name);

        return convertView;
    }

    static final class CategoryHolder {
        TextView nameView;
    }

}
