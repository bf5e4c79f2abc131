/*
 * Binds a list of Product records to price rows showing name, retail price, peer price, a core
 * price that depends on login state, and a status marker. Row views are cached in a ViewHolder
 * stored as the row's tag, so findViewById runs only when a row is first inflated.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Product;

import java.util.ArrayList;

public final class PriceAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * The caller's list is kept by reference; positions passed to getView index straight into it.
     */
    private ArrayList<Product> products;
    
    public PriceAdapter(Context context, ArrayList<Product> products) {
        this.products = products;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Holds the five text views of one row so a recycled row skips the lookups.
     */
    private final class ViewHolder {

        TextView categoryTv;
        
        TextView retailTv;

        TextView tradeTv;
        
        TextView coreTv;

        TextView statusTv;
        
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Logs every bind, so scrolling writes one line per visible row.
        Log.i("PriceAdapter", "position = " + position);

        ViewHolder viewHolder;
        
        // A null convertView means a fresh row; its holder is built once and attached with setTag,
        // and later binds read it back with getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.price_item, null);

            // 获取viewHolder实例
            viewHolder.categoryTv = (TextView) convertView.findViewById(R.id.price_item_category_tv);
            viewHolder.retailTv = (TextView) convertView.findViewById(R.id.price_item_retail_tv);
            viewHolder.tradeTv = (TextView) convertView.findViewById(R.id.price_item_trade_tv);
            viewHolder.coreTv = (TextView) convertView.findViewById(R.id.price_item_core_tv);
            viewHolder.statusTv = (TextView) convertView.findViewById(R.id.price_item_status_tv);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.categoryTv.setText(products.get(position).goodsName);
        viewHolder.retailTv.setText(products.get(position).retailPrice);
        viewHolder.tradeTv.setText(products.get(position).peerPrice);

        // The core price is shown only when the user is logged in and corePrice is neither null
        // nor "-1". Otherwise the text is cleared.
        if (PccnApp.getInstance().isLoggedIn() && products.get(position).corePrice != null && !products.get(position).corePrice.equals("-1")) {
        	viewHolder.coreTv.setText(products.get(position).corePrice);
        } else {
        	viewHolder.coreTv.setText("");
        }
        
        // status must be non-null here. Only the value "1" hides the marker, and INVISIBLE keeps
        // its space so the columns do not shift; any other value, such as "0", shows it.
        if (products.get(position).status.equals("1")) {
        	viewHolder.statusTv.setVisibility(View.INVISIBLE);
        } else {
        	viewHolder.statusTv.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }

}
