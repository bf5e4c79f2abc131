package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.ReviewStore;
import cn.norvovik.pccn.util.CommonUtil;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.List;

/**
 * 未审核店面适配器
 */
public class UnReviewStoreAdapter extends BaseAdapter {

    /**
     * Stores still awaiting review, shown in the order given.
     */
    private List<ReviewStore> data;
    private Context context;
    private ImageLoader imageLoader;

    public UnReviewStoreAdapter(Context context, List<ReviewStore> data) {
        this.context = context;
        this.data = data;
        imageLoader = ImageLoader.getInstance(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ReviewStore getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The Holder kept in the row's tag avoids repeated findViewById calls. Every field is reset on
     * each bind because rows are recycled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.unreview_store_item, null);
            holder = new Holder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_review_store_icon);
            holder.tv_addTime = (TextView) convertView.findViewById(R.id.tv_review_store_addTime);
            holder.tv_userName = (TextView) convertView.findViewById(R.id.tv_review_store_userName);
            holder.tv_product = (TextView) convertView.findViewById(R.id.tv_review_store_product);
            holder.tv_companyName = (TextView) convertView.findViewById(R.id.tv_review_store_companyName);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ReviewStore store = getItem(position);
        String time = CommonUtil.formatTime(store.getAddTime());
        holder.tv_addTime.setText(time);
        holder.tv_userName.setText(store.getUserName());
        // Product, brand and store type are joined with single spaces. A null part appears as the
        // text "null".
        holder.tv_product.setText("产品:" + store.getProduct() + " " + store.getBrand() + " " + store.getStoreType());
        holder.tv_companyName.setText(store.getCompanyName());
        // The loader is given the recycled ImageView each time, so the icon follows the current
        // row.
        imageLoader.displayImage(store.getUserIconPath(), holder.iv_icon);
        return convertView;
    }

    static class Holder {
        private ImageView iv_icon;
        private TextView tv_addTime;
        private TextView tv_userName;
        private TextView tv_product;
        private TextView tv_companyName;
    }

}
