/*
 * Shows a list of requirement rows backed by a caller-supplied ArrayList, reusing row views
 * through a Holder kept in each view's tag, and wires each row's avatar, praise and comment
 * controls. A praise click sets the entry's flag to "1" and fades in a red heart at once, then
 * starts an addPraiseTask. When that task finishes on the UI thread, it writes the server's status
 * and likes count back into the same list entry and calls notifyDataSetChanged so getView redraws
 * the row. The list is stored without copying, so the caller and the adapter see each other's
 * changes on the next refresh.
 */
package cn.norvovik.pccn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.OthersInfoActivity;
import cn.norvovik.pccn.activity.RequirementDetailActivity;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.web.ApiCaller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RequirementHistoryAdapter extends BaseAdapter{

	private final String  imgURL = "http://img0.bdstatic.com/img/image/shouye/qchc-6598801924.jpg";
	private final String TAG = "RequirementAdapter";
	
	private Context context;
	private ArrayList<Requirement> reqList;
	/**
	 * Reference to this adapter that addPraiseTask uses to call notifyDataSetChanged after a
	 * server reply.
	 */
	private RequirementHistoryAdapter instance;
	private ImageLoader imgLoader;

	
	public RequirementHistoryAdapter(Context context,ArrayList<Requirement> req){
		this.context = context;
		this.reqList = req;
		this.imgLoader = ImageLoader.getInstance(context);
		this.instance = this;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return reqList == null ? 0 : reqList.size();
	}

	@Override
	public Requirement getItem(int pos) {
		
		// pos must lie in 0 to getCount() minus one, and only ArrayList's own bounds check
		// applies.
		return reqList.get(pos);
	}

	@Override
	public long getItemId(int position) {
		
		// The id is the position itself, so ids shift whenever entries are inserted or removed.
		return position;
	}

	@SuppressLint({ "SimpleDateFormat", "ResourceAsColor" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder ;
		// A view is inflated and its children looked up only once; recycled views get their Holder
		// back from the tag.
		if (convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.requirement_item_layout, null);
			holder.rl_main = (RelativeLayout) convertView.findViewById(R.id.rl_req_item_main);
			//用户头像
			holder.iv_usericon = (ImageView) convertView.findViewById(R.id.iv_history_icon);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_history_date);
			holder.tv_location = (TextView) convertView.findViewById(R.id.tv_history_location);
			holder.tv_description = (TextView) convertView.findViewById(R.id.tv_history_content);
			holder.tv_brandName = (TextView) convertView.findViewById(R.id.tv_cat_tag);
			holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_history_state);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_history_state);
			holder.tv_share = (TextView) convertView.findViewById(R.id.tv_history_share);
			holder.tv_praise = (TextView) convertView.findViewById(R.id.tv_history_praise);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_history_comment);
			holder.iv_praise = (ImageView) convertView.findViewById(R.id.iv_praise);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		final Requirement item = getItem(position);

		// The click listeners capture this holder, which belongs to the recycled view and not to a
		// particular entry.
		RequirementHistoryAdapter.Holder finalHolder = holder;
		// Background, text colour and icon are reset on every bind so a recycled row shows none of
		// the previous entry's state.
		holder.rl_main.setBackgroundResource(R.drawable.requirement_main_page_item_bg);
		holder.tv_description.setTextColor(context.getResources().getColor(R.color.text_requirement_content_grey));
		holder.iv_usericon.setImageResource(R.drawable.icon);
		@SuppressWarnings("unused")
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		holder.tv_date.setText(item.getTimeAgo());
		holder.tv_location.setText(item.location);
		// A null or empty brand name falls back to the category name.
		if(item.brandName != null  && !item.brandName.equals("") ){
			holder.tv_brandName.setText(item.brandName);
		}else {
			holder.tv_brandName.setText(item.catName);
		}
		
		// reqState must hold a decimal integer. 0, 1 and 2 map to waiting, finished and failed,
		// and any other number shows as waiting. For example, "7" gives waiting, while a
		// non-numeric value throws NumberFormatException during binding.
		int state = Integer.parseInt(item.reqState);
		switch(state){
		case 0://进行中
			holder.tv_state.setText(context.getResources().getString(R.string.requirement_status_waiting));
			break;
		case 1://正常关闭
			holder.tv_state.setText(context.getResources().getString(R.string.requirement_status_finished));
			break;
		case 2://超时
			holder.tv_state.setText(context.getResources().getString(R.string.requirement_status_failed));
			break;
		default:
			holder.tv_state.setText(context.getResources().getString(R.string.requirement_status_waiting));
			break;
		}
		
		holder.tv_description.setText(item.description);
		// The counts are Strings, so setText takes them as text rather than as resource ids.
		holder.tv_praise.setText(item.praiseNum);
		holder.tv_comment.setText(item.commentNum);
		holder.tv_share.setText(item.pageViewNum);
		// praisedFlag must be non-null, and only "1" shows the red heart.
		if(item.praisedFlag.equals("1")){
			holder.iv_praise.setImageResource(R.drawable.new_sellers_heart_red);
		}else{
			holder.iv_praise.setImageResource(R.drawable.praise);
		}
		
		// A placeholder goes in before the asynchronous load so a recycled row does not briefly
		// show another user's avatar.
		holder.iv_usericon.setImageResource(R.drawable.test_image);
		imgLoader.displayImage(item.userIcon, holder.iv_usericon);
		
		holder.iv_usericon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (PccnApp.getInstance().isLoggedIn()) {
					Intent intent = new Intent(context, OthersInfoActivity.class);
					intent.putExtra("uid", item.sponsorId);
					intent.putExtra("from", "need");
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		holder.tv_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

			}
		});
		// The request is posted whatever the current flag is. The server decides, and status 201
		// means the praise was withdrawn, so a second click toggles it off.
		holder.tv_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (PccnApp.getInstance().isLoggedIn()) {
					Animation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
					alphaAnimation.setDuration(3000);
					finalHolder.iv_praise.setImageResource(R.drawable.new_sellers_heart_red);
					finalHolder.iv_praise.startAnimation(alphaAnimation);
					// The task must be built before the flag is set to "1", because its
					// constructor records the flag as it was before the click.
					addPraiseTask task = new addPraiseTask(position, reqList.get(position).reqId,
							PccnApp.getInstance().appSettings.uid);
					reqList.get(position).praisedFlag = "1";
					task.execute();
				} else {
					Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Same behaviour as the praise count, so tapping either the heart or the number sends the
		// request.
		holder.iv_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (PccnApp.getInstance().isLoggedIn()) {
					Animation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
					alphaAnimation.setDuration(3000);
					finalHolder.iv_praise.setImageResource(R.drawable.new_sellers_heart_red);
					finalHolder.iv_praise.startAnimation(alphaAnimation);
					addPraiseTask task = new addPraiseTask(position, reqList.get(position).reqId,
							PccnApp.getInstance().appSettings.uid);
					reqList.get(position).praisedFlag = "1";
					task.execute();
				} else {
					Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				}
			}

		});
		
		// Opens the detail screen with the serialized entry, its position and a location extra of
		// 1, and does not require a login.
		holder.tv_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, RequirementDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("requirement", getItem(position));
				bundle.putInt("position", position);
				
				intent.putExtras(bundle);
				intent.putExtra("location", 1);
				
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	static class Holder{
		RelativeLayout rl_main;
		ImageView iv_usericon;
		TextView tv_date;
		TextView tv_location;
		TextView tv_description;
		TextView tv_brandName;
		ImageView iv_state;
		TextView tv_state;
		TextView tv_share;
		TextView tv_praise;
		TextView tv_comment;
		ImageView iv_praise;
	}
	
	/**
	 * Posts one praise request for a single list entry and applies the reply to the entry at pos.
	 */
	class addPraiseTask extends AsyncTask<String, String, String>{
		int pos;
		String did;
		String uid;
		String prevFlag;
		public addPraiseTask(int pos,String did,String uid){
			this.pos = pos;
			// prevFlag is what the failure branch restores, so it has to be read before the click
			// handler changes the flag.
			this.prevFlag = reqList.get(pos).praisedFlag;
			this.did = did;
			this.uid = uid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(String... params) {

			// Runs off the UI thread and returns the raw reply text for onPostExecute to parse.
			return ApiCaller.postRequirementPraise(did, uid);
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			// These defaults decide the outcome if parsing fails. A JSONException thrown before
			// status is read leaves status as "", which falls through to the failure branch.
			// Because status is read before likes_num, a reply with a status but no likes_num
			// keeps that status with a count of 0.
			String status = "";
			int result = 0;
			String error_msg = "";
			try {
				JSONObject jsonResult = new JSONObject(json);
				status = jsonResult.getString("status");
				int praiseNum = jsonResult.getInt("likes_num");
				error_msg = jsonResult.optString("error_msg");
				result = praiseNum;
			} catch (JSONException e) {
				Log.i(TAG, error_msg);
				e.printStackTrace();
			}
			// Status 200 means the praise was recorded, and the count shown is replaced by the
			// server's likes_num.
			if (status.equals("200")) {
				
				reqList.get(pos).praiseNum = String.valueOf(result);
				reqList.get(pos).praisedFlag = "1";
				// Refreshing rebinds the visible rows from reqList, so the updated count and heart
				// appear.
				instance.notifyDataSetChanged();
				Log.i(TAG, "the praiseNum is:" + result);
				Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
			} else if (status.equals("201")) {
				// Status 201 clears the flag that the click set, so the grey heart returns on
				// refresh.
				reqList.get(pos).praisedFlag = "0";
				reqList.get(pos).praiseNum = String.valueOf(result);
				instance.notifyDataSetChanged();
				Log.i(TAG, "the praiseNum is:" + result);
				Toast.makeText(context, "取消点赞", Toast.LENGTH_SHORT).show();

			} else {
				// On any other status, the flag held before the click is restored and the list
				// refreshed.
				reqList.get(pos).praisedFlag = prevFlag;
				instance.notifyDataSetChanged();
				Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
