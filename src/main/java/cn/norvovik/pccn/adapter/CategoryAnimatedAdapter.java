/*
 * Lists category names and plays a right-to-left slide animation on every row each time it is
 * bound, recycled rows included. Rows are inflated once from a layout and reused through a holder
 * kept in the view tag. The Category for each row comes from getCategory, which reads the list by
 * index.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Category;

import java.util.List;

/**
 * 样式： 分类名称
 */
public final class CategoryAnimatedAdapter extends BaseAdapter {
    
    private Context         context;

    private List<Category> categories;

    public CategoryAnimatedAdapter(Context context, List<Category> list) {
        this.context = context;
        this.categories = list;
    }

    /**
     * An index outside 0 to size minus one throws IndexOutOfBoundsException, as List.get does.
     */
    public Category getCategory(int index) {
        return categories.get(index);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AnimatedCategoryHolder holder;

        if (convertView == null) {
            holder = new AnimatedCategoryHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.category_spinner_item2, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_category_spinner_categoryName);

            convertView.setTag(holder);
        } else {
            holder = (AnimatedCategoryHolder) convertView.getTag();
        }
        
        Category category = getCategory(position);
        
        holder.nameView.setText(category.name);
        
        // Runs on every bind, not only on inflation, so rows animate again whenever they scroll
        // back into view or the data set is refreshed.
        convertView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.right_to_left));

        return convertView;
    }

    static final class AnimatedCategoryHolder {
        TextView nameView;
    }
}
