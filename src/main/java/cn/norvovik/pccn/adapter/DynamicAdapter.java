/*
 * Binds a list of Requirement items to dynamic_item feed rows. Each row shows the poster's avatar
 * and text fields, a swipeable image pager with dot indicators, up to seven liker avatars plus a
 * counter for the rest, and a heart button. Tapping the heart starts a LikeTask that sends the
 * post and user ids to the server; on a status of "200" the task updates the item's count, liked
 * flag and liker list in place and calls notifyDataSetChanged, which rebinds the rows. The
 * adapter-wide liking flag allows one like request at a time, and currentUserId is refreshed on
 * each click before the background task reads it. Some fields carry other data than their names
 * suggest: email holds the like count, address holds "1" when liked, and replies holds the likers.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.DynamicActivity;
import cn.norvovik.pccn.activity.LoginNewActivity;
import cn.norvovik.pccn.activity.PersonalPageActivity5;
import cn.norvovik.pccn.activity.RequirementDetailActivity2;
import cn.norvovik.pccn.activity.StoreDetailActivity5;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.modle.UserDetail;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.view.CircleImageView;
import cn.norvovik.pccn.widget.DetailViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class DynamicAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	
	/**
	 * Upper limit on liker avatars drawn per row; likers beyond it are shown as a single circle
	 * with the remaining count.
	 */
	private int maxAvatarCount = 7;
	
	Context context;
	
	private List<Requirement> items;
	
	private ImageLoader imageLoader;
	
	private int screenWidth;
	
	private int imageWidth;

	/**
	 * True while a LikeTask is running. The click listener checks it and onPostExecute clears it,
	 * so taps on any row are ignored until the current request returns.
	 */
	private boolean liking;
	
	private Drawable heartRed, heartGray;
	
	private RelativeLayout.LayoutParams imageParams;
	
	private LinearLayout.LayoutParams dotParams;
	
	private String currentUserId;
	
	private int avatarSize;

	public DynamicAdapter(Context context, List<Requirement> items) {
		super();
		this.context = context;
		this.items = items;
		Log.i("ceshi",this.items.toString()+"---------");
		inflater = LayoutInflater.from(this.context);
		imageLoader = ImageLoader.getInstance(this.context);
		screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
		// Pager images span the screen minus the pixels DensityUtil2.dip2px gives for 20, at a 3:2
		// aspect ratio. If that call returns 60 on a 1080 px wide screen, the images are 1020 by
		// 680.
		imageWidth = this.screenWidth - DensityUtil2.dip2px(this.context, 20);
		
		imageParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth * 2 / 3);
		imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// Ten avatars fit across the screen after subtracting twice the pixel value for 8. With 24
		// px for 8 on a 1080 px screen, each avatar is (1080 - 48) / 10 = 103 px.
		avatarSize = (screenWidth - DensityUtil2.dip2px(this.context, 8) * 2) / 10;
		
		heartRed = this.context.getResources().getDrawable(R.drawable.heart_small_red);
		// Bounds are set here because setCompoundDrawables, used in getView, draws a drawable at
		// its own bounds; without them the heart would have zero size.
		heartRed.setBounds(0, 0, heartRed.getIntrinsicWidth(), heartRed.getIntrinsicHeight());
		
		heartGray = this.context.getResources().getDrawable(R.drawable.heart_small_gray);
		heartGray.setBounds(0, 0, heartGray.getIntrinsicWidth(), heartGray.getIntrinsicHeight());
		
		dotParams = new LinearLayout.LayoutParams(DensityUtil2.dip2px(this.context, 10), 
				DensityUtil2.dip2px(this.context, 10));
		dotParams.rightMargin = DensityUtil2.dip2px(this.context, 10);
		
		// This is the starting value only; LikeClickListener reads the id again from the
		// preferences on each like so that a later login is picked up.
		currentUserId = PccnApp.getInstance().appPrefs.userId;
	}
	
	/**
	 * Creates size indicator dots with the first one drawn as selected to match the pager's first
	 * page. The dots are added to the container and also returned so the page listener can update
	 * them. Every dot shares the single dotParams instance.
	 */
	private List<ImageView> createDots(int size, LinearLayout container){
		List<ImageView> dots = new ArrayList<ImageView>();
		for (int i=0; i<size; i++){
			ImageView dot = new ImageView(context);
			dot.setLayoutParams(dotParams);
			if (i == 0){
				dot.setBackgroundResource(R.drawable.little_circle_select);
			}else{
				dot.setBackgroundResource(R.drawable.little_circle);
			}
			dots.add(dot);
			container.addView(dot);
		}
		return dots;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		// Children are fetched through ViewFinder.findViewCached on each bind, with no holder
		// class, whether or not the row was just inflated.
		if (convertView == null){
			convertView = inflater.inflate(R.layout.dynamic_item, null);
		}
		
		ImageView avatar = (ImageView)ViewFinder.findViewCached(convertView, R.id.dynamic_item_avatar);
		TextView username = (TextView)ViewFinder.findViewCached(convertView, R.id.dynamic_item_username);
		TextView product = (TextView)ViewFinder.findViewCached(convertView, R.id.dynamic_item_product);
		TextView sellerType = (TextView)ViewFinder.findViewCached(convertView, R.id.dynamic_item_sellertype);
		TextView companyName = (TextView)ViewFinder.findViewCached(convertView, R.id.dynamic_item_companyname);
		TextView time = (TextView)ViewFinder.findViewCached(convertView, R.id.dynamic_item_time);
		DetailViewPager vp = (DetailViewPager)ViewFinder.findViewCached(convertView, R.id.dynamic_item_vp);
		vp.setVisibility(View.VISIBLE);
		// The pager is made visible and given the shared size on every bind, so a recycled row
		// never keeps a different state.
		vp.setLayoutParams(imageParams);
		LinearLayout dotContainer = (LinearLayout)ViewFinder.findViewCached(convertView, R.id.dynamic_item_dot_container);
		TextView zanNum = (TextView)ViewFinder.findViewCached(convertView, R.id.dynamic_item_zannum);
		TextView commentNum = (TextView)ViewFinder.findViewCached(convertView, R.id.dynamic_item_commentnum);
		TextView liulanNum = (TextView)ViewFinder.findViewCached(convertView, R.id.dynamic_item_liulannum);
		ImageView clickHeart = (ImageView)ViewFinder.findViewCached(convertView, R.id.dynamic_item_clickheart);
		TextView content = (TextView)ViewFinder.findViewCached(convertView, R.id.dynamic_item_content);
		
		content.setMaxLines(7);
		LinearLayout headContainer = (LinearLayout)ViewFinder.findViewCached(convertView, R.id.dynamic_item_imgcontainer);
		
		Requirement requirement =  items.get(position);
		
		imageLoader.displayImage(requirement.userIcon, avatar);
		
		avatar.setOnClickListener(new UserClickListener(requirement.sponsorId));
		
		// A null realname falls back to userName; an empty realname is still shown.
		username.setText(requirement.realname == null ? requirement.userName : requirement.realname);
		product.setText(requirement.catName + requirement.brandName);
		
		sellerType.setText(requirement.phone);
		
		// The region text is hidden when it is null or only whitespace. Otherwise it is shown and
		// opens the store page, with categoryPath passed as the store id.
		if (requirement.region == null || "".equals(requirement.region.trim())){
			companyName.setVisibility(View.GONE);
		}else{
			companyName.setVisibility(View.VISIBLE);
			companyName.setText(requirement.region);
			companyName.setOnClickListener(new CompanyClickListener(requirement.categoryPath, requirement.region));
		}
		//time
		time.setText(requirement.getTimeAgo());
		
		//the zan num
		zanNum.setText(requirement.email);
		
		//if it is zan, the address value will be set "1"
		if (requirement.address.equals("1")){
			// Any address value other than "1" counts as not liked and gives the gray hearts.
			zanNum.setCompoundDrawables(heartRed , null, null, null);
		    clickHeart.setImageResource(R.drawable.heart_big_red);
		}else{
			zanNum.setCompoundDrawables(heartGray, null, null, null);
			clickHeart.setImageResource(R.drawable.heart_big_gray);
		}
		
		//the comment num
		commentNum.setText(requirement.commentNum);
		
		//the view count
		liulanNum.setText(requirement.pageViewNum);
		
		content.setText("" + requirement.description);
		
		// Cleared first because a recycled row still holds the previous item's liker avatars.
		headContainer.removeAllViews();
		List<UserDetail> users = requirement.replies;
		if (users != null){
			int size = users.size();
			if (size > 0){
				int displaySize = 0, leftSize = 0;
				// With 10 likers, 7 avatars are drawn and leftSize is 3; with 5 likers all 5 are
				// drawn and leftSize stays 0, so no counter circle is added.
				if (size > maxAvatarCount){
					displaySize = maxAvatarCount;
					leftSize = users.size() - maxAvatarCount;
				}else{
					displaySize = size;
				}
				for (int i = 0; i < displaySize; i++){
					UserDetail userItem = users.get(i);
					ImageView imageView = new ImageView(context);
					
					LinearLayout.LayoutParams headParam = new LinearLayout.LayoutParams(avatarSize, avatarSize);
					imageView.setLayoutParams(headParam);
					imageLoader.displayImage(userItem.avatarUrl, imageView);
					headContainer.addView(imageView);
					
					//set the click listener
					imageView.setOnClickListener(new UserClickListener(userItem.uid));
				}
				
				// The counter circle shows how many likers are hidden, and tapping it opens the
				// full liker list for this post's reqId.
				if (leftSize > 0){
					String dynamicId = requirement.reqId;
					CircleImageView leftCircleView = new CircleImageView(context);
					LinearLayout.LayoutParams headParam = new LinearLayout.LayoutParams(avatarSize, avatarSize);
					leftCircleView.setLayoutParams(headParam);
					leftCircleView.setText(String.valueOf(leftSize));
					leftCircleView.setImageResource(R.drawable.circle_grey);
					headContainer.addView(leftCircleView);
					leftCircleView.setOnClickListener(new ZanUserListClickListener(this, dynamicId));
				}
			}
		}
		
		// The row position is captured now; LikeTask later uses it to find the item to update.
		clickHeart.setOnClickListener(new LikeClickListener(position, requirement.reqId));
		
		final ArrayList<String> urlList = requirement.getPicUrlList();
		
		// A new pager adapter is built on every bind, so a recycled row's pager starts over with
		// this item's images.
		vp.setAdapter(new ImagePagerAdapter(context, urlList,  requirement, position));
		
		// Old dots are removed before new ones are created, so the count always matches
		// urlList.size().
		dotContainer.removeAllViews();
		
		final List<ImageView> dots = createDots(urlList.size(), dotContainer);
		
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				
				// The position parameter here is the page index, not the row position; the dot at
				// that index is drawn selected and all others unselected.
				for (int i = 0; i < dots.size(); i++){
					
					if (i == position){
						dots.get(i).setBackgroundResource(R.drawable.little_circle_select);
					}else{
						dots.get(i).setBackgroundResource(R.drawable.little_circle);
					}
				}
				
			}
			
		});
		
		return convertView;
	}
	
	/**
	 * Pages for one row's images. One ImageView per URL is created up front and reused, so
	 * instantiateItem and destroyItem only attach and detach those views. Each ImageView is also
	 * the key object, which is why isViewFromObject compares by identity.
	 */
	final class ImagePagerAdapter extends PagerAdapter{
		
		private List<String> imageUrls;
		
		private List<View> views;
		
		Context context;
		
		Requirement requirement;
		
		int position;

		ImagePagerAdapter(Context context, List<String> imageUrls,
				Requirement requirement, int position) {
			this.requirement = requirement;
			this.imageUrls = imageUrls;
			this.context = context;
			this.position = position;
			this.views = new ArrayList<View>();
			for(int i=0; i<imageUrls.size(); i++){
				ImageView imageView = new ImageView(this.context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				views.add(imageView);
			}
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public final int getCount() {
			return imageUrls.size();
		}

		@Override
		public final Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = (ImageView)views.get(position);
			container.addView(imageView);
			// The shared image loader gets the screen width as its required size before each pager
			// image is requested.
			imageLoader.setRequiredSize(screenWidth);
			
			imageLoader.displayImage(imageUrls.get(position), imageView);
			imageView.setTag(imageUrls.get(position));
			imageView.setOnClickListener(new OnClickListener(){

				@Override
				public final void onClick(View v) {
					Intent intent = new Intent(context, RequirementDetailActivity2.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("requirement", requirement);
					intent.putExtras(bundle);
					intent.putExtra("userId", requirement.sponsorId);
					// Inside DynamicActivity the detail screen is started through the parent
					// activity with request code 1, and this row's position is stored in the
					// activity's selectedPosition. Any other context just starts the activity.
					if (context instanceof DynamicActivity){
						Log.i("DynamicAdapter", "" + ((DynamicActivity)context).getParent());
						((DynamicActivity)context).getParent().startActivityForResult(intent, 1);
						((DynamicActivity)context).selectedPosition = ImagePagerAdapter.this.position;
					}else{
						context.startActivity(intent);
					}
					
				}
				
			});
			return imageView;
		}
		

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
	
	
	/**
	 * If the user is not logged in, tapping the heart opens the login screen. Otherwise it starts
	 * a LikeTask, but only when no like request is already running.
	 */
	private final class LikeClickListener implements OnClickListener{
		
		private int position;
		
		private String dynamicId;
		
		LikeClickListener(int position, String dynamicId){
			this.dynamicId = dynamicId;
			this.position = position;
		}
		
		@Override
		public final void onClick(View v) {
			if (PccnApp.getInstance().isLoggedIn()){
				if (!liking){
					liking = true;
					currentUserId = PccnApp.getInstance().appPrefs.userId;
					likeTask = new LikeTask(position, dynamicId);
					likeTask.execute();
				}
			}else{
				context.startActivity(new Intent(context, LoginNewActivity.class));
			}
		}
		
	}

	/**
	 * Holds the most recently started like request.
	 */
	private LikeTask likeTask;
	
	private final class LikeTask extends AsyncTask<String, Object, String>{
		
		private int position;
		
		private String dynamicId;
		
		private LikeTask(int position, String dynamicId){
			this.position = position;
			this.dynamicId = dynamicId;
		}

		/**
		 * Runs off the main thread and sends the post id as "did" and currentUserId as "uid"; the
		 * raw response string, which may be null, goes to onPostExecute.
		 */
		@Override
		protected final String doInBackground(String... params) {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("did", dynamicId));
			Log.i("DynamicAdapter", "did = " + dynamicId);
			nameValuePairs.add(new BasicNameValuePair("uid", currentUserId));
			Log.i("DynamicAdapter", "uid = " + currentUserId);
			return ApiCaller.getDynamicData(nameValuePairs);
		}
		
		@Override
		protected final void onPostExecute(String result){
			super.onPostExecute(result);
			// The flag is cleared before parsing, so a null, failed or unparsable response still
			// allows another tap.
			liking = false;
			
			try {
				if (result != null){
					JSONObject obj = new JSONObject(result);
					String  status = obj.optString("status"), errorMsg = obj.optString("error_msg");
					JSONObject data = obj.optJSONObject("data");
					
					// A missing data object sets the like count to an empty string.
					String nums = data != null ? data.optString("nums") : "";
					
					if (status.equals("200")){
						
						Requirement item = items.get(position);
						item.email = nums;
						// Only this exact server message is treated as a new like, which marks the
						// item as liked and appends the current user to the likers, creating the
						// list when it is null. Any other message on status "200" is treated as an
						// unlike.
						if (errorMsg.equals("点赞成功")){
							item.address = "1";
							List<UserDetail> zanUsers = item.replies;
							
							//if the zanuser list is null, first instance a object 
							if (zanUsers == null){
								Log.i("DynamicAdapter", "zan users is null");
								zanUsers = new ArrayList<UserDetail>();
								UserDetail userInfo = new UserDetail();
								userInfo.uid = currentUserId;
								userInfo.avatarUrl = PccnApp.getInstance().appPrefs.icon;
								zanUsers.add(userInfo);
								item.replies = zanUsers;
							}else if (zanUsers != null){
								Log.i("DynamicAdapter", "zan users is not null");
								UserDetail userInfo = new UserDetail();
								userInfo.uid = currentUserId;
								userInfo.avatarUrl = PccnApp.getInstance().appPrefs.icon;
								zanUsers.add(userInfo);
							}
						}else{
							item.address = "0";
							List<UserDetail> zanUsers = item.replies;
							if (zanUsers != null){
								// Removes every entry whose uid matches the current user. Stepping
								// i back after a removal rechecks the element that moved into that
								// slot: uids a, me, me, b become a, b.
								for (int i = 0; i< zanUsers.size(); i++){
									if (zanUsers.get(i).uid.equals(currentUserId)){
										zanUsers.remove(i);
										i--;
									}
								}
							}
						}
						
						// Rebinds the visible rows so the heart, count and liker avatars show the
						// updated item.
						notifyDataSetChanged();
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private final class UserClickListener implements OnClickListener{
		
		private String userId;
		
		UserClickListener(String userId){
			this.userId = userId;
		}

		@Override
		public final void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, PersonalPageActivity5.class);
			intent.putExtra("uid", userId);
			context.startActivity(intent);
		}
		
	}
	
	/**
	 * The storeId passed in is the requirement's categoryPath, as set in getView.
	 */
	private final class CompanyClickListener implements OnClickListener{
		
		private String storeId;
		
		private String companyName;
		
		CompanyClickListener(String storeId, String companyName){
			this.storeId = storeId;
			this.companyName = companyName;
		}
		
		@Override
		public final void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, StoreDetailActivity5.class);
			intent.putExtra("sid", storeId);
			intent.putExtra("companyName", companyName);
			context.startActivity(intent);
		}
		
	}
}
