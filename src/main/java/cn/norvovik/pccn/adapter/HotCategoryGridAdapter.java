package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.view.CircleImageView;

/**
 * 热销类别适配器
 */
public final class HotCategoryGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private String[] names;
    private int[] iconIds;

    /**
     * 构造函数
     */
    public HotCategoryGridAdapter(Context context, String[] hotName, int[] hotIcon) {
        this.names = hotName;
        this.iconIds = hotIcon;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        imageLoader = ImageLoader.getInstance(this.context);
    }

    @Override
    public int getCount() {
        // The count comes from names alone, so iconIds must be at least as long for every position
        // getView reads.
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, since a cell has no single data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hotcategory_gridview_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.hot_category_tv);
            holder.iconView = (CircleImageView) convertView.findViewById(R.id.hot_category_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String imageUri = "drawable://" + iconIds[position];
        imageLoader.displayImage(imageUri, holder.iconView);
        holder.nameView.setText(names[position]);
        return convertView;
    }


    /**
     * Holds the name and icon views found once at inflation so recycled cells reuse them.
     */
    final class ViewHolder {
        TextView nameView;
        CircleImageView iconView;
    }// ViewHolder
}
