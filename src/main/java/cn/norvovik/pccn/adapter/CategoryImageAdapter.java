/*
 * Shows each category as a name plus an image loaded from the network, and slides every bound row
 * in from the right. The ImageLoader instance is fetched once in the constructor. In getView, each
 * row's image URL is built by prefixing the category's relative imgUrl with a fixed site address.
 * That URL is logged and handed to the loader together with the row's ImageView.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.util.LogUtil;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.List;

public final class CategoryImageAdapter extends BaseAdapter {
    
    private Context         context;

    private List<Category> categories;
    
    private ImageLoader imageLoader;

    public CategoryImageAdapter(Context context, List<Category> list) {
        this.context = context;
        this.categories = list;
        
        // Looked up once here so that getView does not repeat the lookup for every row.
        imageLoader = ImageLoader.getInstance(context);
    }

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

        CategoryImageHolder holder;

        if (convertView == null) {
            holder = new CategoryImageHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.category_spinner_item2, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_category_spinner_categoryName);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);

            convertView.setTag(holder);
        } else {
            holder = (CategoryImageHolder) convertView.getTag();
        }

        Category category = getCategory(position);

        holder.nameView.setText(category.name);
        
        LogUtil.log("category name = " + category.name + " id = " + category.catId);
        
        LogUtil.log("img path = http://www.mall.example" + category.imgUrl);

        // imgUrl is appended as it stands, so it must be a path relative to the site root,
        // including its leading slash. A null value becomes the text "null" through Java string
        // concatenation.
        imageLoader.displayImage("http://www.mall.example" + category.imgUrl, holder.imageView);
        
        convertView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.right_to_left));

        return convertView;
    }

    static final class CategoryImageHolder {
        TextView  nameView;

        ImageView imageView;
    }

}
