/*
 * Lists a seller's products, one row per Product with picture, name, price, detail and a status
 * label. Rows use the view-holder pattern: a recycled convertView keeps its holder in the tag, so
 * only field values are rebound. Each bind sets every view, which stops a recycled row from
 * showing the previous product's data.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.List;

/**
 * 商家详情页适配器
 *
 *
 */
public final class SellersPriceAdapter extends BaseAdapter {
    /**
     * Caches the five child views of a sellersprice_item row so that recycled rows skip
     * findViewById.
     */
    private final class ViewHolder {
        ImageView icon;
        TextView typeText;
        TextView priceText;
        TextView detailText;
        TextView statusText;
    }

    private Context context;

    private List<Product> products;

    private LayoutInflater inflater;

    public SellersPriceAdapter(Context context, List<Product> products) {
        this.products = products;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final int getCount() {
        return products.size();
    }

    @Override
    public final Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.sellersprice_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.sellersprice_item_icon_iv);
            holder.typeText = (TextView) convertView.findViewById(R.id.sellersprice_item_type_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.sellersprice_item_price_tv);
            holder.detailText = (TextView) convertView.findViewById(R.id.sellersprice_item_detail_tv);
            holder.statusText = (TextView) convertView.findViewById(R.id.sellersprice_item_status_tv);
            convertView.setTag(holder);
        } else {
            // A non-null convertView must have been inflated here, so its tag is a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        Product product = products.get(position);
        List<ProductPicture> pps = product.pictures;
        String path = null;
        Log.i("price", "ppsSize=" + (pps == null ? 0 : pps.size()));
        // The first picture's url is used when the list exists and is non-empty; a null or blank
        // url falls back to the store_default_cp drawable, so a recycled row's icon is always
        // reassigned.
        if (null != pps && pps.size() > 0) {
            path = pps.get(0).url;
            Log.i("price", "path=" + path);
        }
        if (null != path && !path.trim().equals("")) {
            ImageLoader.getInstance(context).displayImage(path, holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.store_default_cp);
        }
        holder.typeText.setText(product.goodsName);
        // The retail price is shown after a full-width yen sign.
        holder.priceText.setText("￥" + product.retailPrice);
        holder.detailText.setText(product.detail);
        // Status "1" hides the label with INVISIBLE, keeping its space in the layout; any other
        // status shows it.
        if (products.get(position).status.equals("1")){
            holder.statusText.setVisibility(View.INVISIBLE);
        } else{
            holder.statusText.setVisibility(View.VISIBLE);
        }
        

        return convertView;
    }

}
