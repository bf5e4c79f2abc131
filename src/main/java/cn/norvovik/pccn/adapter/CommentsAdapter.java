/*
 * Binds a list of Post comments into ListView rows built from the storecomment_item layout, and
 * reuses recycled rows through a view holder kept as the row's tag. Each bind fills the avatar,
 * name, two score texts, content and post date. It then shows one thumbnail per comma-separated
 * picture URL, growing the row's picture strip when needed and hiding thumbnails left over from
 * earlier binds. Tapping a thumbnail opens the image browser at that picture. Tapping the avatar
 * opens a chat with the commenter unless the commenter is the current user.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.Post;
import cn.norvovik.pccn.util.DateFormatter;
import cn.norvovik.pccn.util.DensityUtil2;

import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.ArrayList;

public final class CommentsAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Held by reference as passed and public, so callers can change its contents; getCount and
	 * getView read whatever it holds at call time.
	 */
	public ArrayList<Post> comments;
	private Context context;

	public CommentsAdapter(Context context, ArrayList<Post> comments) {
		this.context = context;
		this.comments = comments;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		return this.comments.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.comments.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The row position doubles as the id, so an id follows the position and not the comment
		// when the list changes.
		return position;
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {

		final CommentViewHolder holder;
		// A null convertView means there is no recycled row, so one is inflated and its child
		// views are cached in a holder; later binds of that row skip the findViewById lookups.
		if (convertView == null) {
			holder = new CommentViewHolder();
			convertView = inflater.inflate(R.layout.storecomment_item, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.storecomment_item_avatar_iv);
			holder.avatarLayout = (LinearLayout) convertView
					.findViewById(R.id.storecomment_item_avatar_ll);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.storecomment_item_name_tv);

			holder.professionText = (TextView) convertView
					.findViewById(R.id.storecomment_item_profession_tv);
			holder.serviceText = (TextView) convertView
					.findViewById(R.id.storecomment_item_service_tv);

			holder.contentText = (TextView) convertView
					.findViewById(R.id.storecomment_item_content_tv);
			holder.imageLayout = (LinearLayout) convertView
					.findViewById(R.id.storecomment_item_img_ll);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.storecomment_item_time_tv);
			holder.fingerImage = (ImageView) convertView
					.findViewById(R.id.storecomment_item_finger_iv);
			holder.fingerNumText = (TextView) convertView
					.findViewById(R.id.storecomment_item_fingernum_tv);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		// A new listener is set on every bind because a recycled row may now show a different
		// position.
		holder.avatarLayout
				.setOnClickListener(new ChatClickListener(position));

		Post data = comments.get(position);

		ImageLoader.getInstance(context).displayImage(data.icon, holder.avatar);
		holder.nameText.setText(data.username);

		// Both scores are shown as plain text with a suffix; no stars are drawn in this adapter.
		holder.professionText.setText(data.sortKey2 + "分");// 专业分
		holder.serviceText.setText(data.sortKey3 + "分");// 服务分

		holder.contentText.setText(data.content);

		// postTime holds seconds as a decimal string, and multiplying by 1000 gives the
		// milliseconds the formatter takes, e.g. "1400000000" becomes 1400000000000. A null or
		// non-numeric postTime throws NumberFormatException out of getView.
		holder.timeText.setText(DateFormatter.formatDate(
				Long.parseLong(data.postTime) * 1000, "yyyy-M-d"));

		// The count text is cleared on every bind and nothing in this adapter fills it.
		holder.fingerNumText.setText("");

		final String pictures = data.pictures;
		Log.i("CommentsAdapter", "pictures url = " + pictures);
		// Hide picture views left over from a recycled row
		if (holder.imageLayout.getChildCount() > 0) {
			for (int ii = 0, count = holder.imageLayout.getChildCount(); ii < count; ii++) {
				holder.imageLayout.getChildAt(ii).setVisibility(View.GONE);
			}
		}
		// A null, empty or blank string skips the thumbnails, and every old one stays hidden by
		// the loop above.
		if (pictures != null && !pictures.trim().equals("")) {
			// split drops trailing empty pieces, so "a,b," gives two URLs, but "a,,b" still gives
			// an empty URL in the middle.
			final String[] pictureUrls = pictures.split(",");
			if (pictureUrls.length > 0) {
				Log.i("CommentsAdapter", "评论图片数量 ：" + pictureUrls.length);

				for (int i = 0; i < pictureUrls.length; i++) {
					Log.i("CommentsAdapter", "评论图片路径  :" + pictureUrls[i]);
					// The child at the same index is reused if an earlier bind created it;
					// otherwise a new 40dp square view with a 10dp right margin is added. The
					// strip only grows: a row that once showed five pictures keeps five children,
					// and the unused ones stay hidden.
					ImageView imageView = (ImageView) holder.imageLayout
							.getChildAt(i);
					if (imageView == null) {
						imageView = new ImageView(context);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								DensityUtil2.dp2px(context, 40),
								DensityUtil2.dp2px(context, 40));
						lp.rightMargin = DensityUtil2.dp2px(context, 10);
						imageView.setLayoutParams(lp);
						holder.imageLayout.addView(imageView);
					}
					imageView.setVisibility(View.VISIBLE);
					// The loop index is copied into a final local so the anonymous listener can
					// capture it.
					final int index = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The browser receives every URL of this comment joined with a
							// trailing comma, e.g. {"a","b"} becomes "a,b,", plus the index of the
							// tapped picture.
							String urls = "";
							for (int ii = 0; ii < pictureUrls.length; ii++) {
								urls += pictureUrls[ii] + ",";
							}
							Intent intent = new Intent(context,
									ImageBrowserActivity.class);
							intent.putExtra("url", urls);
							intent.putExtra("index", index);
							context.startActivity(intent);
						}
					});
					ImageLoader.getInstance(context).displayImage(
							pictureUrls[i], imageView);
				}

			}
		}
		return convertView;
	}

	/**
	 * Keeps the bound position and reads comments only when tapped, so that index must still exist
	 * in the list at click time.
	 */
	private final class ChatClickListener implements View.OnClickListener {
		int position;

		ChatClickListener(int pos) {
			this.position = pos;
		}

		@Override
		public final void onClick(View v) {

			// uid must not be null here. Tapping your own comment shows a short toast instead of
			// opening chat.
			if (comments.get(position).uid
					.equals(PccnApp.getInstance().appPrefs.userId)) {
				Toast.makeText(context, "不能和自己聊天", Toast.LENGTH_SHORT).show();
				return;
			}
			// The commenter's id, avatar URL and name go to the chat screen as the userId, url and
			// nick extras.
			Intent chatInent = new Intent(context, ChatActivity.class);
			chatInent.putExtra("userId", comments.get(position).uid);
			chatInent.putExtra("url", comments.get(position).icon);
			chatInent.putExtra("nick", comments.get(position).username);
			Log.i("CommentsAdapter",
					"userId = " + comments.get(position).uid + "  iconPath = "
							+ comments.get(position).icon + "  name = "
							+ comments.get(position).username);
			context.startActivity(chatInent);
		}
	}

	/**
	 * Caches one row's child views; getView stores it as the row's tag and reads it back when the
	 * row is recycled.
	 */
	private final class CommentViewHolder {

		LinearLayout avatarLayout;
		ImageView avatar;
		TextView nameText;
		TextView professionText;
		TextView serviceText;
		TextView contentText;
		LinearLayout imageLayout;
		TextView timeText;
		ImageView fingerImage;
		TextView fingerNumText;
	}
}
