/*
 * Binds Requirement records to feed rows showing author, region, a combined company/brand/phone
 * line, time, location, text, counters and up to three pictures. getView reuses a ViewHolder kept
 * in the row's tag and sets all click listeners again on each bind, so recycled rows act on their
 * current record. Tapping the region opens StoreDetailActivity, tapping the comment count opens
 * RequirementDetailActivity with the serialized requirement, and tapping a picture opens
 * ImageBrowserActivity with all picture URLs joined by commas and the tapped index.
 */
package cn.norvovik.pccn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.RequirementDetailActivity;
import cn.norvovik.pccn.activity.StoreDetailActivity;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.view.CircleImageView;

import java.util.ArrayList;

public final class RequirementAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Requirement> requirements;
	private ImageLoader imageLoader;
	private RequirementAdapter self;
	private final String TAG="RequirementAdapter";

	public RequirementAdapter(Context context, ArrayList<Requirement> requirements) {
		this.context = context;
		this.requirements = requirements;
		imageLoader = ImageLoader.getInstance(this.context);
		self = this;
	}

	/**
	 * Both getItem and getView read records through this method, so they index the same list.
	 */
	public Requirement getRequirement(int position) {
		return requirements.get(position);
	}

	@Override
	public int getCount() {
		return requirements.size();
	}

	@Override
	public Object getItem(int position) {
		return getRequirement(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "SimpleDateFormat", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final Requirement requirement = getRequirement(position);
		// The raw list's elements are cast to String when loaded, so each element must be a String
		// URL.
		final ArrayList picUrls = requirement.getPicUrlList();
		// The picture count picks the image layout in the switch below.
		int imgSize = picUrls.size();
		
		// 加载布局
		if (convertView == null) {
			// The holder and all view lookups are made only when a new row is inflated; recycled
			// rows reuse the holder from the tag.
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.requirement_item_layout2, null);
			
			viewHolder.usernameTv = (TextView) convertView.findViewById(R.id.tv_requirement_username); // 用户姓名
			viewHolder.companyTv = (TextView) convertView.findViewById(R.id.requirement_item_company_tv);
			viewHolder.brandTv = (TextView) convertView.findViewById(R.id.requirement_item_brand_tv); // 公司品牌
			viewHolder.avatarIv = (CircleImageView) convertView.findViewById(R.id.iv_requirement_icon); // 用户头像
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.tv_requirement_date); // 日期
			viewHolder.locationTv = (TextView) convertView.findViewById(R.id.tv_requirement_location); // 位置
			viewHolder.contentTv = (TextView) convertView.findViewById(R.id.tv_requirement_content); // 需求内容
			viewHolder.viewCountTv = (TextView) convertView.findViewById(R.id.tv_requirement_liulan); // 浏览
			viewHolder.commentTv = (TextView) convertView.findViewById(R.id.tv_requirement_comment); // 评论

			// 存放图片的容器
			viewHolder.imageContainer = (LinearLayout) convertView.findViewById(R.id.ll_requirement_item_img);

			// 图片
			viewHolder.image1Iv = (ImageView) convertView.findViewById(R.id.iv_requirement_item_img1);
			viewHolder.image2Iv = (ImageView) convertView.findViewById(R.id.iv_requirement_item_img2);
			viewHolder.image3Iv = (ImageView) convertView.findViewById(R.id.iv_requirement_item_img3);

			// 存放评论内容的容器
			viewHolder.commentContainer = (LinearLayout) convertView.findViewById(R.id.ll_requirement_item_comment);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The avatar is reset before the fields are filled so a recycled row does not keep the
		// previous author's picture.
		viewHolder.avatarIv.setImageResource(R.drawable.icon);

		final String catName, brandName, catId, brandId,  phone, region,categoryPath;
		
		// Builds the text for brandTv, not companyTv; companyTv shows region instead.
		StringBuilder companyStr = new StringBuilder();
		
		catName = requirement.catName;
		brandName = requirement.brandName;
		catId = requirement.catId;
		brandId = requirement.brandId;
		phone = requirement.phone;
		region = requirement.region;
		categoryPath = requirement.categoryPath;

        // 公司
        if (catId != null && !catId.trim().equals("")) {
        	// The category name is added only when catId is non-blank; a null catName then adds
        	// nothing.
        	companyStr.append(catName == null ? "" : catName);
        }

        // 品牌
        if (brandId != null && !brandId.trim().equals("") && !brandId.equals(catId)) {
        	// The brand is added only when brandId is non-blank and differs from catId, and it is
        	// prefixed with a space, so catName "A" and brandName "B" give "A B".
        	companyStr.append(brandName == null ? "" : " " + brandName);
        }
        
        // 电话
        if (phone != null && !phone.trim().equals("")) {
        	// The phone is appended with no separator, so "A B" with phone "123" becomes "A B123".
        	companyStr.append(phone);
        }
        
        // A null region shows as empty text.
        viewHolder.companyTv.setText(region==null?"":region);
        //点击公司名弹出公司信息
        viewHolder.companyTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A blank or null categoryPath makes the tap do nothing; otherwise it is sent as
				// "sid" with region as "companyName".
				if(categoryPath==null||categoryPath.trim().equals("")){} else
				{
				Intent intent = new Intent();
				intent.setClass(context, StoreDetailActivity.class);
				intent.putExtra("sid", categoryPath);
				intent.putExtra("companyName", region);
				context.startActivity(intent);
				}
			
			}
        });
		// 品牌
        if (!companyStr.toString().trim().equals("")) {
        	// brandTv is hidden when the combined text is blank, so a record with no category,
        	// distinct brand or phone takes no space.
        	viewHolder.brandTv.setVisibility(View.VISIBLE);
        	viewHolder.brandTv.setText(companyStr);
        } else {
        	viewHolder.brandTv.setVisibility(View.GONE);
        }
		
		// 日期
		viewHolder.dateTv.setText(requirement.getTimeAgo());
		
		// 位置
		if ("未知".equals(requirement.location)) {
			// The value "未知" hides the location line.
			viewHolder.locationTv.setVisibility(View.GONE);
		} else {
			// "市" becomes "." and "区" is dropped, so "XX市YY区" is shown as "XX.YY".
			String temp = requirement.location.replace("市", ".");
			temp = temp.replace("区", "");
			viewHolder.locationTv.setVisibility(View.VISIBLE);
			viewHolder.locationTv.setText(temp);
		}
		// This check runs after the branches above, so a location containing "null" is hidden even
		// if it was just shown.
		if (requirement.location.indexOf("null") >= 0) {
			viewHolder.locationTv.setVisibility(View.GONE);
		}
		
		viewHolder.contentTv.setText(requirement.description + "");
		viewHolder.commentTv.setText("评论 " + requirement.commentNum);
		viewHolder.viewCountTv.setText("浏览 " + requirement.pageViewNum);
		
		// 用户名
		viewHolder.usernameTv.setText(requirement.realname + "");
		
		// 头像
		viewHolder.avatarIv.setImageResource(R.drawable.test_image);
		// The local drawable stays in place until displayImage sets the user's icon.
		imageLoader.displayImage(requirement.userIcon, viewHolder.avatarIv);
		
		// 评论按钮的点击监听器
		viewHolder.commentTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The requirement is passed serialized, with no feed position.
				Intent intent = new Intent(context, RequirementDetailActivity.class);
				Bundle bundle = new Bundle();
				// The record is read again by position when tapped, from the list as it is at that
				// moment.
				bundle.putSerializable("requirement", getRequirement(position));
				intent.putExtras(bundle);
				// The "location" extra is always 1 from this adapter.
				intent.putExtra("location", 1);
				context.startActivity(intent);
			}
		});
		
		// 图片容器
		switch (imgSize) {
		// No pictures hides the whole strip, so the picture listeners below cannot be tapped on
		// such a row.
		case 0:
			viewHolder.imageContainer.setVisibility(View.GONE);
			break;

		case 1:
			viewHolder.imageContainer.setVisibility(View.VISIBLE);
			viewHolder.image1Iv.setVisibility(View.VISIBLE);
			// Unused image slots are INVISIBLE, not GONE, so the shown pictures keep their slot
			// width and place.
			viewHolder.image2Iv.setVisibility(View.INVISIBLE);
			viewHolder.image3Iv.setVisibility(View.INVISIBLE);
			imageLoader.displayImage((String) picUrls.get(0), viewHolder.image1Iv);
			break;
			
		case 2:
			viewHolder.imageContainer.setVisibility(View.VISIBLE);
			viewHolder.image1Iv.setVisibility(View.VISIBLE);
			viewHolder.image2Iv.setVisibility(View.VISIBLE);
			viewHolder.image3Iv.setVisibility(View.INVISIBLE);
			imageLoader.displayImage((String) picUrls.get(0), viewHolder.image1Iv);
			imageLoader.displayImage((String) picUrls.get(1), viewHolder.image2Iv);
			break;
			
		case 3:
		// Three or more pictures use this branch; with five pictures only the first three are
		// shown, though taps still send all five URLs.
		default:
			viewHolder.imageContainer.setVisibility(View.VISIBLE);
			viewHolder.image1Iv.setVisibility(View.VISIBLE);
			viewHolder.image2Iv.setVisibility(View.VISIBLE);
			viewHolder.image3Iv.setVisibility(View.VISIBLE);
			imageLoader.displayImage((String) picUrls.get(0), viewHolder.image1Iv);
			imageLoader.displayImage((String) picUrls.get(1), viewHolder.image2Iv);
			imageLoader.displayImage((String) picUrls.get(2), viewHolder.image3Iv);
			break;
		}
		viewHolder.image1Iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageBrowserActivity.class);
				intent.putExtra("index", 0);

				// Joins all URLs with commas and then deletes the last comma, so "a" and "b" give
				// "a,b"; this needs at least one URL, which holds whenever the strip is visible.
				StringBuilder url = new StringBuilder();
				for (int i = 0; i < picUrls.size(); i ++) {
					url.append((String) picUrls.get(i)).append(",");
				}
				url.deleteCharAt(url.lastIndexOf(","));
				intent.putExtra("url", url.toString());
				context.startActivity(intent);
			}
		});
		viewHolder.image2Iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageBrowserActivity.class);
				// The same URL string as the first picture, opened at index 1.
				intent.putExtra("index", 1);

				StringBuilder url = new StringBuilder();
				for (int i = 0; i < picUrls.size(); i ++) {
					url.append((String) picUrls.get(i)).append(",");
				}
				url.deleteCharAt(url.lastIndexOf(","));
				intent.putExtra("url", url.toString());
				context.startActivity(intent);
			}
		});
		viewHolder.image3Iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageBrowserActivity.class);
				// The same URL string again, opened at index 2.
				intent.putExtra("index", 2);

				StringBuilder url = new StringBuilder();
				for (int i = 0; i < picUrls.size(); i ++) {
					url.append((String) picUrls.get(i)).append(",");
				}
				url.deleteCharAt(url.lastIndexOf(","));
				intent.putExtra("url", url.toString());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Static holder for every view a row binds; the tag of each inflated row holds one instance.
	 */
	static final class ViewHolder {

		TextView usernameTv; // 用户名
		/**
		 * Shows the region text and opens the store page when tapped.
		 */
		TextView companyTv;
		TextView brandTv; // 公司或品牌
		TextView dateTv; // 日期
		TextView locationTv; // 位置
		TextView contentTv; // 内容

		TextView viewCountTv; // 浏览次数
		TextView commentTv; // 评论次数
		CircleImageView avatarIv; // 头像

		LinearLayout imageContainer; // 图片容器

		// 图片
		ImageView image1Iv;
		ImageView image2Iv;
		ImageView image3Iv;

		LinearLayout commentContainer; // 评论内容容器
	}

}
