/*
 * Shows price rows in the price_body_listview layout. Each row is a map holding a name and three
 * prices under the keys lingshoujia, tonghangjia and hexinjia. The context-only constructor fills
 * three fixed rows, while the other constructor takes the caller's list, which setData can later
 * replace. getView stores each row's four TextViews in a ViewHolder kept as the row's tag, so the
 * lookups run once per inflated row.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuotationAdapter extends BaseAdapter {
	
	private static String TAG = "PriceAdapter";
	
	/**
	 * Initialised here so the context-only constructor can append to it; the two-argument
	 * constructor replaces it with the caller's list.
	 */
	private List<Map<String, String>> mData = new ArrayList<Map<String,String>>();
	private LayoutInflater inflater;
	private Context mContext;
	
	public QuotationAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		
		Map<String , String> map1 = new HashMap<String, String>();
		map1.put("name", "苹果4S");
		map1.put("lingshoujia", "2900");
		map1.put("tonghangjia", "2100");
		map1.put("hexinjia", "1700");
		mData.add(map1);
		
		Map<String , String> map2 = new HashMap<String, String>();
		map2.put("name", "苹果5");
		map2.put("lingshoujia", "4300");
		map2.put("tonghangjia", "4000");
		map2.put("hexinjia", "3600");
		mData.add(map2);
		
		Map<String , String> map3 = new HashMap<String, String>();
		map3.put("name", "苹果5c");
		map3.put("lingshoujia", "3900");
		map3.put("tonghangjia", "3400");
		map3.put("hexinjia", "3100");
		mData.add(map3);
	}

	public QuotationAdapter(Context context , List<Map<String , String>> data) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}
	@Override
	public Object getItem(int index) {
		return mData.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	/**
	 * Swaps the list reference only and notifies no observers here, so the shown rows change once
	 * notifyDataSetChanged is called.
	 */
	public void setData(List<Map<String , String>> data) {
		this.mData = data;
	}
	
	/**
	 * Returns the live list, not a copy, so edits to it change what the adapter shows.
	 */
	public List<Map<String , String>> getData() {
		return this.mData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// For a new row, inflate it, look up the four views once and keep them in the tag; a
		// recycled row gets its holder back from the tag instead.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.price_body_listview, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.price_body_name);
			holder.tv_lingshou = (TextView) convertView.findViewById(R.id.price_body_lingshou);
			holder.tv_tonghang = (TextView) convertView.findViewById(R.id.price_body_tonghang);
			holder.tv_hexin = (TextView) convertView.findViewById(R.id.price_body_hexin);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A missing key yields null, which setText shows as empty text.
		Map<String, String> map = mData.get(position);
		String name = map.get("name");
		holder.tv_name.setText(name);
		
		String lingshou = map.get("lingshoujia");
		holder.tv_lingshou.setText(lingshou);
		
		String tonghang = map.get("tonghangjia");
		holder.tv_tonghang.setText(tonghang);
		
		String hexin = map.get("hexinjia");
		holder.tv_hexin.setText(hexin);
		
		// Runs on every bind, including each time a row scrolls back into view.
		Log.i(TAG, "name = "+name + "; lingshou = " + lingshou + "; tonghang = " + tonghang + "; hexin = " + hexin);
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView tv_name;
		TextView tv_lingshou;
		TextView tv_tonghang;
		TextView tv_hexin;
	}

}
