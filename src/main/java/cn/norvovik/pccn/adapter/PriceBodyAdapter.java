/*
 * Binds rows given as string maps to a four-column price table: name, retail, peer and core price.
 * A ViewHolder cached in each row's tag avoids repeated findViewById calls, and every bind also
 * logs the four values it shows.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvovik.pccn.R;

import java.util.List;
import java.util.Map;

public final class PriceBodyAdapter extends BaseAdapter {

    /**
     * Each map is read by the fixed keys "name", "lingshoujia", "tonghangjia" and "hexinjia";
     * other keys are ignored.
     */
    private List<Map<String, String>> rows;
    
    private LayoutInflater layoutInflater;
    
    /**
     * Uses the same log tag string as PriceAdapter, so one logcat filter shows output from both
     * adapters.
     */
    private static String TAG = "PriceAdapter";
    
    public PriceBodyAdapter(Context context, List<Map<String, String>> rows) {
        this.rows = rows;
        this.layoutInflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Caches the four column views of an inflated row.
     */
    private final class ViewHolder {
        
        private TextView nameTv; // 名称

        private TextView retailTv; // 零售价

        private TextView tradeTv; // 同行价
        
        private TextView coreTv; // 核心价
        
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            // 生成ViewHolder
            viewHolder = new ViewHolder();

            // 生成控件
            convertView = layoutInflater.inflate(R.layout.price_body_listview, null);

            // 获取控件
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.price_body_name);
            viewHolder.retailTv = (TextView) convertView.findViewById(R.id.price_body_lingshou);
            viewHolder.tradeTv = (TextView) convertView.findViewById(R.id.price_body_tonghang);
            viewHolder.coreTv = (TextView) convertView.findViewById(R.id.price_body_hexin);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // A key missing from the map yields null, and TextView shows null text as empty.
        Map<String, String> item = rows.get(position);

        String name = item.get("name");
		viewHolder.nameTv.setText(name);
        String lingshou = item.get("lingshoujia");
		viewHolder.retailTv.setText(lingshou);
        String tonghang = item.get("tonghangjia");
		viewHolder.tradeTv.setText(tonghang);
        String hexin = item.get("hexinjia");
		viewHolder.coreTv.setText(hexin);
		
		// Runs on every bind, so the log grows with each scroll.
		Log.i(TAG, "name = " + name + "; lingshou = " + lingshou + "; tonghang = " + tonghang + "; hexin = " + hexin);
        
        return convertView;
    }

}
