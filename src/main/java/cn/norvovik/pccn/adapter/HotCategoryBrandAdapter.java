package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.ItemInfo;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 品牌列表适配器
 */
public final class HotCategoryBrandAdapter extends BaseAdapter {

    private Context context;
    private List<ItemInfo> brands;
    private ImageLoader imageLoader;
    private Map<String, SoftReference<Bitmap>> bitmapCache;

    public HotCategoryBrandAdapter(Context context, List<ItemInfo> brandInfos) {
        this.context = context;
        brands = brandInfos;
        imageLoader = ImageLoader.getInstance(this.context);
        bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.hot_category_brand_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_brand_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String imageUri = "drawable://" + brands.get(position).code;
        holder.icon.setTag(imageUri);
        if (imageUri.equals(holder.icon.getTag())) {
            imageLoader.displayImage(imageUri, holder.icon);
        }
        return convertView;
    }

    /**
     * Created once per inflated row and stored as its tag. getView reads it back instead of
     * searching the view tree again.
     */
    final class ViewHolder {
        ImageView icon;
    }
}
