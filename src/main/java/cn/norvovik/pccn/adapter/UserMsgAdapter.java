/*
 * Binds UserMsg records into rows of content, time and user name from usermsg_item. The three
 * TextViews are held in a ViewHolder attached as the row's tag.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.UserMsg;

import java.util.List;

public final class UserMsgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<UserMsg> userMsgs;
	private Context context;

	public UserMsgAdapter(Context context, List<UserMsg> userMsgs) {
		this.context = context;
		this.userMsgs = userMsgs;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return userMsgs.size();
	}

	public Object getItem(final int position) {
		return userMsgs.get(position);
	}

	public long getItemId(final int position) {
		return position;
	}

	public View getView(final int position, final View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		View layout = convertView;
		if (layout == null) {
			holder = new ViewHolder();
			// The holder is created and tagged only for newly inflated rows; a recycled row
			// already carries one.
			layout = inflater.inflate(R.layout.usermsg_item, null);
			holder.contentView = (TextView)layout.findViewById(R.id.usermsg_item_content_tv);
			holder.timeView = (TextView)layout.findViewById(R.id.usermsg_item_time_tv);
			holder.nameView = (TextView)layout.findViewById(R.id.usermsg_item_name_tv);
			layout.setTag(holder);
		} else {
			holder = (ViewHolder)layout.getTag();
		}

		// Values are shown as stored; time is a ready-made string and is not formatted here.
		holder.contentView.setText(userMsgs.get(position).content);
		holder.timeView.setText(userMsgs.get(position).time);
		holder.nameView.setText(userMsgs.get(position).userName);

		return layout;
	}

	/**
	 * As a non-static inner class, each holder keeps a reference to its adapter.
	 */
	private final class ViewHolder {
		TextView contentView;		// 用户信息
		TextView timeView;			// 时间
		TextView nameView;			// 用户名
	}

}
