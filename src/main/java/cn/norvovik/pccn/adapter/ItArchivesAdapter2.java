/*
 * Binds ItArchives records (brand, category, type) into list rows. Each row slides in from the
 * bottom when its position is past the last one bound, which happens while scrolling down. Callers
 * can register two callbacks through the nested interfaces. ClickListener routes row taps by view
 * id either to the item-click callback or to NewNeedActivity. GetDefaultItarchivesTask sends a
 * default-archive change to the server in the background and reads back the JSON status.
 */
package cn.norvovik.pccn.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.NewNeedActivity;
import cn.norvovik.pccn.person.activity.EditItarchivesActivity;
import cn.norvovik.pccn.person.modle.ItArchives;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItArchivesAdapter2 extends BaseAdapter{
	private Context mContext;
	private List<ItArchives> mData;
	private LayoutInflater inflater;
	private OnDefaultItarchivesSelectListener mOnDefaultItarchivesSelectListener;
	private OnMyItemClickListener mOnMyItemClickListener;
	
	/**
	 * Starting at -1 makes position 0 count as new, so the first row also animates.
	 */
	private int lastPosition = -1;  //记录上次显示的position
	
	public ItArchivesAdapter2(Context context,List<ItArchives> data){
		mContext = context;
		mData = data;
		inflater = LayoutInflater.from(mContext);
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

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.itarchives_item2, null);
			holder.tv_brand = (TextView) convertView.findViewById(R.id.itarchives_item_brand_tv);
			holder.tv_category = (TextView) convertView.findViewById(R.id.itarchives_item_category_tv);
			holder.tv_type = (TextView) convertView.findViewById(R.id.itarchives_item_type_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final ItArchives ia = mData.get(position);
		holder.tv_brand.setText(ia.getBrandName());
		holder.tv_category.setText(ia.getCategoryName());
		holder.tv_type.setText(ia.getType());
		//设置动画
		Animation animation = AnimationUtils.loadAnimation(mContext, 
				position > lastPosition ? R.anim.up_from_bottom : R.anim.rest);
		convertView.startAnimation(animation);
		lastPosition = position;
		return convertView;
	}
	
	public OnDefaultItarchivesSelectListener getOnDefaultItarchivesSelectListener(){
		return mOnDefaultItarchivesSelectListener;
	}
	
	public void setOnDefaultItarchivesSelectListener(
			OnDefaultItarchivesSelectListener onDefaultItarchivesSelectListener){
		mOnDefaultItarchivesSelectListener = onDefaultItarchivesSelectListener;
	}
	
	/**
	 * The first string parameter is passed to ApiCaller.modifyDefaultItarchives on the worker
	 * thread; onPostExecute then runs on the UI thread.
	 */
	private class GetDefaultItarchivesTask extends AsyncTask<String, Object, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			return ApiCaller.modifyDefaultItarchives(params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// This cast assumes the adapter was built with an Activity context; a result that
			// arrives after the activity starts finishing is dropped.
			if(!((Activity) mContext).isFinishing()){
				// Null or blank responses are skipped; malformed JSON is only printed, not
				// reported to the user.
				if(result != null && !result.trim().equals("")){
					try {
						JSONObject personObj = new JSONObject(result);
						String status = personObj.optString("status");
						if(status.trim().equals("200")){
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private class ViewHolder{
		TextView tv_brand,tv_category,tv_type;
	}
	
	/**
	 * Each instance captures one item and its position, so a single class can serve the detail,
	 * sale and fix targets of a row, told apart by the clicked view's id.
	 */
	private class ClickListener implements View.OnClickListener{
		ItArchives mia;
		int mPosition;
		ClickListener(ItArchives ia,int position){
			mia = ia;
			mPosition = position;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.itarchives_item_detail_rl:
				Intent intent = new Intent(mContext, EditItarchivesActivity.class);
				intent.putExtra("selectItem", mia);
				// The item and its position go to the registered callback only when one is set;
				// with no callback this tap does nothing visible.
				if(mOnMyItemClickListener != null){
					mOnMyItemClickListener.onMyItemClick(mia,mPosition);
				}
				break;
			case R.id.itarchives_item_sale_rl:
				//跳转至发布需求
				intent = new Intent(mContext, NewNeedActivity.class);
				intent.putExtra("type", "sale");
				intent.putExtra("selectia", mia);
				((Activity) mContext).startActivity(intent);
				break;
			case R.id.itarchives_item_fix_rl:
				//跳转至发布需求
				intent = new Intent(mContext, NewNeedActivity.class);
				intent.putExtra("type", "fix");
				intent.putExtra("selectia", mia);
				((Activity) mContext).startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
	
	public interface OnDefaultItarchivesSelectListener{
		public void onSelect(ItArchives itArchives);
	}
	
	public interface OnMyItemClickListener{
		public void onMyItemClick(ItArchives itArchives,int position);
	}
	
	public void setOnMyItemClickListener(OnMyItemClickListener onMyItemClickListener){
		mOnMyItemClickListener = onMyItemClickListener;
	}
}
