/*
 * Lists pending association requests, one row per ApplyUser, each showing a display name with
 * agree and refuse buttons. A button click starts AgreeTask or RefuseTask, which calls ApiCaller
 * off the main thread and parses the JSON reply in onPostExecute. Only a "status" of "200" shows a
 * toast and reports the row's position through the public listener field. The adapter never
 * removes a handled user from users itself, so any change to the list has to happen outside it,
 * for example in the listener.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.ApplyUser;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.ViewFinder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 同意/拒绝关联请求
public final class ApplyUserAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ApplyUser> users;
	private Context context;
	/**
	 * Assigned from outside after construction; while it is null, a successful request only shows
	 * the toast.
	 */
	public ActionListener listener;		// 回调，用于点击同意/拒绝后操作

	/**
	 * 
	 * @param context
	 * @param users 申请关联者列表
	 */
	public ApplyUserAdapter(Context context, List<ApplyUser> users) {
		this.context = context;
		this.users = users;
		inflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return users.size();
	}

	public Object getItem(final int position) {
		return users.get(position);
	}

	public long getItemId(final int position) {
		return position;
	}

	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View layout = convertView;
		if(layout == null) {
			// Rows are inflated without a parent, and their views are looked up through
			// ViewFinder.findViewCached on every bind, whether the row is new or recycled.
			layout = inflater.inflate(R.layout.apply_user_item, null);
		}
		TextView nameView = (TextView)ViewFinder.findViewCached(layout, R.id.apply_user_item_name_tv);
		TextView agreeView = (TextView)ViewFinder.findViewCached(layout, R.id.apply_user_item_agree_tv);
		TextView refuseView = (TextView)ViewFinder.findViewCached(layout, R.id.apply_user_item_refuse_tv);

		String remark = users.get(position).remark;
		String name = users.get(position).name;
		// A non-empty remark wins over the user's name, and a null or empty name falls back to "",
		// so setText always receives a non-null string.
		if (remark != null && !remark.equals("")) {
			name = remark;
		} else if (name == null || name.equals("")) {
			name = "";
		}
		nameView.setText(name);
		
		// 点击同意按钮
		agreeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.i("ApplyUserAdapter", "position = " + position);
				String userId = users.get(position).userId;
				// The request carries the id of the store applied to, not the remark shown in the row.
				String oldRemark = users.get(position).storeId;
				// Without a userId no request is sent, and the click does nothing beyond the log
				// line.
				if (userId != null) {
					new AgreeTask(userId, oldRemark, position).execute();
				}
			}
		});

		// 点击拒绝按钮
		refuseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.i("ApplyUserAdapter", "position = " + position);
				String userId = users.get(position).userId;
				String oldRemark = users.get(position).storeId;
				if (userId != null) {
					new RefuseTask(userId, oldRemark, position).execute();
				}
			}
		});
		return layout;
	}
	
	// 同意关联
	private final class AgreeTask extends AsyncTask<String, Object, String> {
		private String userId;
		private String remark;
		private int position;
		
		AgreeTask(String userId, String remark, int position) {
			this.userId = userId;
			this.remark = remark;
			this.position = position;
		}
		
		protected String doInBackground(String... params) {	
			return ApiCaller.agreeAssociate(this.userId, this.remark);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply, a status other than "200" (optString gives "" when the key is missing)
			// or unparseable JSON all end quietly, with no toast and no callback.
			if (result != null) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					String status = json.optString("status");
					if (status.equals("200")) {
						ToastUtil.show(context, "已同意");
						if (listener != null) {
							listener.onItemAction(position);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// 拒绝关联
	private final class RefuseTask extends AsyncTask<String, Object, String> {
		private String userId;
		private String remark;
		private int position;
		
		RefuseTask(String userId, String remark, int position) {
			this.userId = userId;
			this.remark = remark;
			this.position = position;
		}
		
		protected String doInBackground(String... params) {	
			return ApiCaller.refuseAssociate(this.userId, this.remark);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					String status = json.optString("status");
					if (status.equals("200")) {
						ToastUtil.show(context, "已拒绝");
						if (listener != null) {
							listener.onItemAction(position);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 处理了申请后的接口
	 */
	public interface ActionListener {
		/**
		 * 处理申请后回调
		 * @param position 处理的位置
		 */
		void onItemAction(int position);
	}
}
