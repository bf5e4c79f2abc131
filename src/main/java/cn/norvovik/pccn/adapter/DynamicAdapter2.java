/*
 * Binds a list of Requirement posts to dynamic_item_layout rows and handles the taps on each row.
 * getView fills in the avatar, name, time, like count, comment count, view count, text and up to
 * three images, and attaches click handlers: the avatar opens PersonalPageActivity5, the comment
 * count calls commentListener, and each image opens ImageBrowserActivity. A like tap starts
 * ZanTask, which sends the post id and user id through ApiCaller. When the server answers with
 * status 200, ZanTask rewrites that Requirement's email (the count), address (the liked flag) and
 * replies (the likers), then calls notifyDataSetChanged so getView redraws the row from the
 * changed item. The single loading flag is shared by all rows.
 */
package cn.norvovik.pccn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.LoginNewActivity;
import cn.norvovik.pccn.activity.PersonalPageActivity5;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.modle.UserDetail;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.widget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public final class DynamicAdapter2 extends BaseAdapter {
	/**
	 * Callback for a tap on a row's comment count; it receives the row position and is used only
	 * when the public commentListener field is non-null.
	 */
	public  interface OnCommentClickListener{  
	    
        public void onCommentClick(int position);  
    } 
	private Context context;
	private LayoutInflater inflater;
	private List<Requirement> items;
	/**
	 * Read at construction and read again on every logged-in like tap, so ZanTask sends, adds and
	 * removes the id of whoever is logged in at that moment.
	 */
	private String userId;
	/**
	 * Adapter-wide guard: it is set by ZanClickListener and cleared in ZanTask.onPostExecute, so
	 * only one like request runs at a time across all rows and taps made meanwhile are dropped.
	 */
	private boolean loading;
	private ZanTask zanTask;
	
	private final static String TAG = "DynamicAdapter";
	private ImageLoader imageLoader;
	
	public OnCommentClickListener  commentListener; 
    
	public DynamicAdapter2(final Context context, final List<Requirement> objects) {
		this.context = context;
		items = objects;
		Log.i("ceshi", objects.toString()+"---------");
		inflater = LayoutInflater.from(this.context);
		imageLoader = ImageLoader.getInstance(this.context);
		userId = PccnApp.getInstance().appPrefs.userId;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.dynamic_item_layout, null);
		}
		
		RoundAngleImageView iv_requirement_icon = (RoundAngleImageView) ViewFinder.findViewCached(v, R.id.iv_requirement_icon);
		TextView tv_requirement_username = (TextView) ViewFinder.findViewCached(v, R.id.tv_requirement_username);
		TextView tv_requirement_time = (TextView) ViewFinder.findViewCached(v, R.id.tv_requirement_time);
		TextView tv_requirement_zan = (TextView) ViewFinder.findViewCached(v, R.id.tv_requirement_zan);
		
		TextView tv_requirement_dp = (TextView) ViewFinder.findViewCached(v, R.id.tv_requirement_dp);
		TextView tv_requirement_lll= (TextView) ViewFinder.findViewCached(v, R.id.tv_requirement_lll);
		
		
		TextView tv_requirement_content = (TextView) ViewFinder.findViewCached(v, R.id.tv_requirement_content);
		LinearLayout ll_requirement_item_img = (LinearLayout) ViewFinder.findViewCached(v, R.id.ll_requirement_item_img);
		RoundAngleImageView iv_requirement_item_img1 = (RoundAngleImageView) ViewFinder.findViewCached(v, R.id.iv_requirement_item_img1);
		RoundAngleImageView iv_requirement_item_img2 = (RoundAngleImageView) ViewFinder.findViewCached(v, R.id.iv_requirement_item_img2);
		RoundAngleImageView iv_requirement_item_img3 = (RoundAngleImageView) ViewFinder.findViewCached(v, R.id.iv_requirement_item_img3);
		
		final Requirement item = items.get(position);
		
		imageLoader.displayImage(item.userIcon, iv_requirement_icon);
		iv_requirement_icon.setOnClickListener(new ProfileClickListener(item.sponsorId));
		// realname takes priority, and userName is shown only when realname is null.
		tv_requirement_username.setText(item.realname == null ? item.userName : item.realname);
		tv_requirement_time.setText(item.getTimeAgo());
		// The like count is kept in item.email and the liked flag in item.address; ZanTask writes
		// both fields after a like request.
		tv_requirement_zan.setText(item.email);
		
		// address "1" marks the post as liked by this user and colours the count with
		// new_toolbar_bg; any other value uses no_zan. Because equals is called on address,
		// address must be non-null here.
		if(item.address.equals("1"))
		{
			tv_requirement_zan.setTextColor(context.getResources().getColor(R.color.new_toolbar_bg));
		}
		else
			tv_requirement_zan.setTextColor(context.getResources().getColor(R.color.no_zan));
		
		tv_requirement_dp.setText(item.commentNum);
		// The position captured here is the one passed to the listener, so the callback refers to
		// the row as it was bound.
		tv_requirement_dp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (commentListener != null) {
					commentListener.onCommentClick(position);
				}
				
			}
		});
		
		tv_requirement_lll.setText(item.pageViewNum);
		tv_requirement_content.setText(item.description + "");
		// A new listener is made on each bind, so a recycled row always acts on its current post's
		// reqId and position.
		tv_requirement_zan.setOnClickListener(new ZanClickListener(position,item.reqId));
		
		// Picks the layout by image count. With 0 images the whole strip is hidden. With 1 or 2
		// images the unused slots are made INVISIBLE, so they keep their space and the shown
		// images keep their size. With 3 or more images only the first three are shown; for
		// example, 5 URLs show indexes 0 to 2.
		final ArrayList<String> imageUrls = item.getPicUrlList();
		switch (imageUrls.size()) {
			case 0:
				ll_requirement_item_img.setVisibility(View.GONE);

				break;
			case 1:
				ll_requirement_item_img.setVisibility(View.VISIBLE);
				iv_requirement_item_img1.setVisibility(View.VISIBLE);
				iv_requirement_item_img2.setVisibility(View.INVISIBLE);
				iv_requirement_item_img3.setVisibility(View.INVISIBLE);
				
				imageLoader.displayImage(imageUrls.get(0), iv_requirement_item_img1);
				break;
			case 2:
				ll_requirement_item_img.setVisibility(View.VISIBLE);
				iv_requirement_item_img1.setVisibility(View.VISIBLE);
				iv_requirement_item_img2.setVisibility(View.VISIBLE);
				iv_requirement_item_img3.setVisibility(View.INVISIBLE);
				

				imageLoader.displayImage(imageUrls.get(0), iv_requirement_item_img1);
				imageLoader.displayImage(imageUrls.get(1), iv_requirement_item_img2);
				break;
			case 3:
			default:
				ll_requirement_item_img.setVisibility(View.VISIBLE);
				iv_requirement_item_img1.setVisibility(View.VISIBLE);
				iv_requirement_item_img2.setVisibility(View.VISIBLE);
				iv_requirement_item_img3.setVisibility(View.VISIBLE);
				

				imageLoader.displayImage(imageUrls.get(0), iv_requirement_item_img1);
				imageLoader.displayImage(imageUrls.get(1), iv_requirement_item_img2);
				imageLoader.displayImage(imageUrls.get(2), iv_requirement_item_img3);
				break;
		}
		
		// Each image click passes the full URL list, joined with commas, together with the tapped
		// slot's index. For example, ["a","b"] and a tap on image 2 give url "a,b" and index 1.
		iv_requirement_item_img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(context, ImageBrowserActivity.class);
				intent.putExtra("index", 0);
				StringBuilder urlbuilder = new StringBuilder();
				for (int i = 0; i < imageUrls.size(); i++) {
					urlbuilder.append(imageUrls.get(i)).append(",");
				}
				// Removes the trailing comma left by the loop, so "a,b," becomes "a,b".
				urlbuilder.deleteCharAt(urlbuilder.lastIndexOf(","));
				intent.putExtra("url", urlbuilder.toString());
				context.startActivity(intent);
				
			}
		});
		iv_requirement_item_img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(context, ImageBrowserActivity.class);
				intent.putExtra("index", 1);
				StringBuilder urlbuilder = new StringBuilder();
				for (int i = 0; i < imageUrls.size(); i++) {
					urlbuilder.append(imageUrls.get(i)).append(",");
				}
				urlbuilder.deleteCharAt(urlbuilder.lastIndexOf(","));
				intent.putExtra("url", urlbuilder.toString());
				context.startActivity(intent);
			}
		});
		iv_requirement_item_img3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(context, ImageBrowserActivity.class);
				intent.putExtra("index", 2);
				StringBuilder urlbuilder = new StringBuilder();
				for (int i = 0; i < imageUrls.size(); i++) {
					urlbuilder.append(imageUrls.get(i)).append(",");
				}
				urlbuilder.deleteCharAt(urlbuilder.lastIndexOf(","));
				intent.putExtra("url", urlbuilder.toString());
				context.startActivity(intent);
				
			}
		});
		
		
		
		
		return v;
	}
	
	/**
	 * A logged-out tap opens LoginNewActivity and sends no request. A logged-in tap while loading
	 * is true does nothing.
	 */
	private final class ZanClickListener implements OnClickListener {
		private String postId; 
		private int position;
		
		ZanClickListener(final int p, final String postID) {
			postId = postID;
			position = p;
		}
		
		@Override
		public void onClick(final View v) {
			if (PccnApp.getInstance().isLoggedIn()) {
				if (!loading) {
					loading = true;
					userId = PccnApp.getInstance().appPrefs.userId;
					zanTask = new ZanTask(position, postId);
					zanTask.execute();
				}
			} else {
				context.startActivity(new Intent(context, LoginNewActivity.class));
			}
		}
	}
	
	
	
	/**
	 * Opens the personal page for the post's sponsorId, passed as "uid". This field hides the
	 * adapter's own userId inside this class.
	 */
	private final class ProfileClickListener implements OnClickListener {
		private String userId;
		
		ProfileClickListener(final String userId) {
			this.userId = userId;
		}
		
		@Override
		public void onClick(final View v) {
			Intent intent = new Intent();
			intent.setClass(context, PersonalPageActivity5.class);
			intent.putExtra("uid", userId);
			context.startActivity(intent);
		}
	}
	
	// Toggles the like state of a post and updates the item's count and liker list
	private final class ZanTask extends AsyncTask<String, Object, String> {
		/**
		 * The row index captured at tap time; onPostExecute uses it to find the item to update.
		 */
		private int position;
		private String did;
		
		private ZanTask(final int position, final String did) {
			this.position = position;
			this.did = did;
		}

		@Override
		protected String doInBackground(final String... params) {
			
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			args.add(new BasicNameValuePair("did", did));
			Log.i(TAG, "did = " + did);
			args.add(new BasicNameValuePair("uid", userId));
			Log.i(TAG, "uid = " + userId);
			return ApiCaller.getDynamicData(args);
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// loading is cleared before anything is parsed, so a null result, a non-200 status or
			// a JSONException still allows the next like tap.
			loading = false;
			try {
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");
					String errorMsg = jsonObject.optString("error_msg");					
					JSONObject data = jsonObject.optJSONObject("data");
					// A missing "data" object gives nums as "", which then becomes the shown
					// count.
					String nums = data == null ? "" : data.optString("nums");
					// Only status "200" changes the item; any other status leaves the item
					// unchanged and does not redraw.
					if (status.equals("200")) {
						Requirement req = items.get(position);
						req.email = nums;
						// When error_msg equals this success text, the post is now liked. The
						// current user, with the app's stored icon, is added to replies, and the
						// list is created first if it is null. Any other message is treated as an
						// unlike.
						if (errorMsg.equals("点赞成功")) {
							req.address = "1";
							List<UserDetail> replies = req.replies;
							if(replies == null)
							{
								Log.i(TAG, "zan users is null");
								replies = new ArrayList<UserDetail>();
								UserDetail user = new UserDetail();
								user.uid = userId;
								user.avatarUrl = PccnApp.getInstance().appPrefs.icon;
								replies.add(user);
								req.replies = replies;
							}
							else if(replies != null)
							{
								Log.i(TAG, "zan users is not null");
								UserDetail user = new UserDetail();
								user.uid = userId;
								user.avatarUrl = PccnApp.getInstance().appPrefs.icon;
								replies.add(user);
								
							}
							
						} else {
							// Unlike: every replies entry whose uid equals userId is removed. Each
							// entry's uid must be non-null for the equals call.
							req.address = "0";
							List<UserDetail> replies = req.replies;
							if(replies != null)
							{
								for (int i=0 ; i < replies.size(); i++ ) 
								{
									if(replies.get(i).uid .equals(userId) )
									{
										replies.remove(i);
										// The index steps back after a removal because the next
										// element shifts into slot i. For example, [u, u, x] then
										// loses both u entries, not just the first one.
										i--;
									}
								}
								
							}
						}
						// Triggers getView for the visible rows, which redraws the new count,
						// colour and images from the changed Requirement.
						notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	
}
