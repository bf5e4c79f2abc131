/*
 * Lists UserDetail entries using the fans_item layout, showing only an avatar from avatarUrl and a
 * name. realName is used when it is set, and username otherwise.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.UserDetail;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.List;

public final class UserListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<UserDetail> users;
	private ImageLoader imageLoader;

	public UserListAdapter(final Context context, final List<UserDetail> users) {
		this.context = context;
		this.users = users;
		inflater = LayoutInflater.from(this.context);
		imageLoader = ImageLoader.getInstance(this.context);
	}
	

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(final int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Inflates a row only when the list has none to recycle; views are then found through
		// ViewFinder's cache.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fans_item, null);
		}
		
		ImageView avatar = (ImageView) ViewFinder.findViewCached(convertView, R.id.fans_item_avatar_iv);
		ImageView imageView = (ImageView) ViewFinder.findViewCached(convertView, R.id.fans_item_grade_iv);
		TextView name = (TextView) ViewFinder.findViewCached(convertView, R.id.fans_item_name_tv);
		// The grade image is hidden on every bind, so this shared layout shows just the avatar and
		// name, including on rows recycled from another adapter's use.
		imageView.setVisibility(View.GONE);
		UserDetail user = users.get(position);
		String s = user.avatarUrl;
		imageLoader.displayImage(s, avatar);
		name.setText(user.realName == null ? user.username : user.realName);
		
		return convertView;
	}
}
