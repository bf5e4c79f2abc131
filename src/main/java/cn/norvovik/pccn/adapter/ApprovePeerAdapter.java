/*
 * Binds ApprovePeer records into rows of icon, company name, user name and apply time. A
 * ViewHolder stored in each row's tag lets recycled rows skip the findViewById lookups, and icons
 * come from the shared ImageLoader instance.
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
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.ApprovePeer;
import cn.norvovik.pccn.util.DateUtils;

import java.util.List;

public final class ApprovePeerAdapter extends BaseAdapter {
	private static String TAG = ApprovePeerAdapter.class.getSimpleName();

	private Context context;
	private LayoutInflater inflater;
	private List<ApprovePeer> peers;
	private ImageLoader imageLoader;

	public ApprovePeerAdapter(Context context, List<ApprovePeer> peers) {
		this.context = context;
		this.peers = peers;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context);
	}

	public int getCount() {
		return peers.size();
	}

	public Object getItem(int position) {
		return peers.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = convertView;
		ViewHolder holder = null;
		if (layout == null) {
			layout = inflater.inflate(R.layout.approve_peer_item, null);
			holder =  new ViewHolder();
			holder.companyView = (TextView)layout.findViewById(R.id.approve_peer_item_companyname);
			holder.userNameView = (TextView)layout.findViewById(R.id.approve_peer_item_username);
			holder.timeView = (TextView)layout.findViewById(R.id.approve_peer_item_time);
			holder.iconView = (ImageView)layout.findViewById(R.id.approve_peer_item_icon);
			// The holder is attached only when the row is first inflated; the cast in the else
			// branch relies on recycled rows coming from this same adapter.
			layout.setTag(holder);
		} else {
			holder = (ViewHolder)layout.getTag();
		}
		ApprovePeer peer = peers.get(position);
		// A null entry leaves a recycled row showing whatever it displayed last.
		if (peer != null) {
			imageLoader.displayImage(peer.iconUrl, holder.iconView);
			// Concatenating with "" always hands setText a String; a null field appears as the
			// text null.
			holder.companyView.setText("" + peer.companyName);
			holder.userNameView.setText("" + peer.userName);
			// applyTime is multiplied by the long 1000l before formatting; for example,
			// 1,700,000,000 becomes 1,700,000,000,000, which would not fit in an int.
			Log.i(TAG, "date = " + DateUtils.formatRecentVisitTime(peer.applyTime * 1000l));
			holder.timeView.setText("" + DateUtils.formatRecentVisitTime(peer.applyTime * 1000l));
		}
		return layout;
	}

	public final class ViewHolder {
		TextView companyView;		// 公司名称
		TextView userNameView;		// 用户名
		TextView timeView;			// 时间
		ImageView iconView;			// 图标
	}
}
