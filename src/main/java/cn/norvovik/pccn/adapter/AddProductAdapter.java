/*
 * Binds an editable list of products, each row holding a category name and three price fields, and
 * writes every edit straight back into the shared product list. getView tags each EditText with
 * its row position and attaches watchers that read that tag when text changes, so a recycled row
 * updates whichever product it currently shows. Delete areas are shown or hidden for all rows
 * together through isDeleteIconShow; tapping one removes the product at that position and tells
 * the registered ItemDeleteListener.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Product;

import java.util.ArrayList;

public class AddProductAdapter extends BaseAdapter {

	private static final String TAG = "AddProductAdapter";
	private  LayoutInflater inflater;
	/**
	 * The caller's list, kept by reference: removals and text edits made here change it directly.
	 */
	private ArrayList<Product> mData;
	/**
	 * Whether every row shows its delete area; reset to false after each deletion.
	 */
	private boolean isDeleteShow;
	
	private ItemDeleteListener deleteListener;
	
	public AddProductAdapter(Context context, ArrayList<Product> data){
		mData = data;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Switches the delete areas of all rows at once and redraws the list.
	 */
	public void isDeleteIconShow(boolean isShow){
		isDeleteShow = isShow;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.add_product_item, null);
			holder.tv_category = (EditText)convertView.findViewById(R.id.price_item_category_tv);
			holder.tv_retail = (EditText)convertView.findViewById(R.id.price_item_retail_tv);
			holder.tv_peer = (EditText)convertView.findViewById(R.id.price_item_trade_tv);
			holder.tv_core = (EditText)convertView.findViewById(R.id.price_item_core_tv);
			holder.ll_delete = (RelativeLayout)convertView.findViewById(R.id.price_item_delete_ll);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags are set before the text below because setText fires the watchers, and they must
		// find this row's new position, not the one the recycled view last showed.
		holder.tv_category.setTag(position);
		holder.tv_retail.setTag(position);
		holder.tv_peer.setTag(position);
		holder.tv_core.setTag(position);
		if (isDeleteShow) {
			holder.ll_delete.setVisibility(View.VISIBLE);
		}else{
			holder.ll_delete.setVisibility(View.GONE);
		}
		
		// A fresh listener on each bind captures the current position, so after a removal the
		// redrawn rows point at their new indices.
		holder.ll_delete.setOnClickListener(new ViewClickListener(position));
		holder.tv_category.addTextChangedListener(new CategoryTextWatcher(holder));
		holder.tv_retail.addTextChangedListener(new RetailTextWatcher(holder));
		holder.tv_peer.addTextChangedListener(new PeerTextWatcher(holder));
		holder.tv_core.addTextChangedListener(new CoreTextWatcher(holder));
		// The values come from mData after the watchers are attached, so each setText writes the
		// same value back to the same product.
		holder.tv_category.setText(mData.get(position).goodsName);
		holder.tv_retail.setText(mData.get(position).retailPrice);
		holder.tv_peer.setText(mData.get(position).peerPrice);
		holder.tv_core.setText(mData.get(position).corePrice);
		
		return convertView;
	}

	private class ViewHolder{
		EditText tv_category;
		EditText tv_retail;
		EditText tv_peer;
		EditText tv_core;
		RelativeLayout ll_delete;
	}
	
	private class ViewClickListener implements View.OnClickListener {
		private int position;
		
		ViewClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Log.i(TAG, "rl_delete is clicked...");
			// Removing shifts every later product down by one; the redraw that follows rebinds the
			// rows with their new positions.
			mData.remove(position);
			if (deleteListener != null) {
				deleteListener.delete();
			}
			// Hides the delete areas again and redraws; the listener above has already run, with
			// the product removed.
			isDeleteIconShow(false);
			notifyDataSetChanged();
		}
	}
	
	private class CategoryTextWatcher implements TextWatcher{
		private ViewHolder mHolder;
		
		CategoryTextWatcher(ViewHolder holder){
			mHolder = holder;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the tag at edit time rather than a stored position, so the edit lands on the
			// product this row currently displays.
			int curPos = (Integer)mHolder.tv_category.getTag();
			Log.i(TAG, "curPos = "+curPos+"...category = "+s.toString());
			mData.get(curPos).goodsName = s.toString();
		}
	}
	
	private class RetailTextWatcher implements TextWatcher{
		private ViewHolder mHolder;
		
		RetailTextWatcher(ViewHolder holder){
			mHolder = holder;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same tag lookup as the category watcher, storing the text as the retail price.
			int curPos = (Integer)mHolder.tv_retail.getTag();
			Log.i(TAG, "curPos = "+curPos+"...retail = "+s.toString());
			mData.get(curPos).retailPrice = s.toString();
		}
	}
	
	private class PeerTextWatcher implements TextWatcher{
		private ViewHolder mHolder;
		
		PeerTextWatcher(ViewHolder holder){
			mHolder = holder;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same tag lookup, storing the text as the peer price.
			int curPos = (Integer)mHolder.tv_peer.getTag();
			Log.i(TAG, "curPos = "+curPos+"...peer = "+s.toString());
			mData.get(curPos).peerPrice = s.toString();
		}
	}
	
	private class CoreTextWatcher implements TextWatcher{
		private ViewHolder mHolder;
		
		CoreTextWatcher(ViewHolder holder){
			mHolder = holder;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same tag lookup, storing the text as the core price.
			int curPos = (Integer)mHolder.tv_core.getTag();
			Log.i(TAG, "curPos = "+curPos+"...core = "+s.toString());
			mData.get(curPos).corePrice = s.toString();
		}
	}
	
	public void setOnItemDeleteListener(ItemDeleteListener deleteListener){
		this.deleteListener = deleteListener;
	}
	
	/**
	 * Called after a row's product has been removed from the list and before the rows are redrawn.
	 */
	public interface ItemDeleteListener{
		void delete();
	}

	
}
