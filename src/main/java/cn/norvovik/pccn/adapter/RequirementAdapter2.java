/*
 * Binds a list of Requirement records to list rows. Each row shows the poster's avatar and name, a
 * company line, a category/brand/type line, the time, a shortened location, the description, view
 * and comment counts and up to three photos. getView reuses rows through a Holder kept in the view
 * tag and sets every click listener again on each bind. Taps open the store detail, the poster's
 * profile or a login prompt, the requirement detail, or an image browser over all photo urls. The
 * inner praise task writes counts and a praised flag back into the same list the adapter reads,
 * then asks the adapter to redraw.
 */
package cn.norvovik.pccn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.DispatchInfoActivity;
import cn.norvovik.pccn.activity.RequirementDetailActivity;
import cn.norvovik.pccn.activity.RequirementMainActivity;
import cn.norvovik.pccn.activity.StoreDetailActivity;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.view.CircleImageView;
import cn.norvovik.pccn.web.ApiCaller;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class RequirementAdapter2 extends BaseAdapter {
	private final String TAG = "RequirementAdapter";
	/**
	 * The caller's list, held by reference; getCount and getItem read it live and addPraiseTask
	 * changes its elements, so edits appear only after notifyDataSetChanged.
	 */
	private ArrayList<Requirement> reqList;
	private Context context;
	private ImageLoader imgLoader;
	/**
	 * Lets the inner task call notifyDataSetChanged on this adapter by name.
	 */
	private RequirementAdapter2 instance;

	public RequirementAdapter2(Context ctx, ArrayList<Requirement> req) {
		this.context = ctx;
		this.reqList = req;
		imgLoader = ImageLoader.getInstance(ctx);
		instance = this;
	}

	public int getCount() {
		return reqList.size();
	}

	public Requirement getItem(int pos) {
		return reqList.get(pos);
	}

	/**
	 * Ids are plain positions, so an item's id changes when the list is reordered.
	 */
	public long getItemId(int i) {
		return i;
	}

	@SuppressLint({ "SimpleDateFormat", "ResourceAsColor" })
	public View getView(final int i, View view, ViewGroup viewGroup) {
		Holder holder;
		// 1：获取当前的Requirement 2：获取当前Requirement的照片链接列表
		final Requirement item = this.getItem(i);
		final ArrayList<String> strList = item.getPicUrlList();
		// 3：获取照片数目
		final int size = strList.size();
		// Only a new row is inflated and searched for children; a recycled row brings its Holder
		// in the tag, so every field below must be set again on each call or it keeps the previous
		// item's content.
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(context).inflate(
					R.layout.requirement_item_layout2, null);
			holder.tv_username = (TextView) view
					.findViewById(R.id.tv_requirement_username);
			holder.tv_company = (TextView) view
					.findViewById(R.id.requirement_item_company_tv);
			holder.tv_brand = (TextView) view
					.findViewById(R.id.requirement_item_brand_tv);
			holder.iv_usericon = (CircleImageView) view
					.findViewById(R.id.iv_requirement_icon);
			holder.tv_date = (TextView) view
					.findViewById(R.id.tv_requirement_date);
			holder.tv_location = (TextView) view
					.findViewById(R.id.tv_requirement_location);
			holder.tv_description = (TextView) view
					.findViewById(R.id.tv_requirement_content);
			holder.tv_liulan = (TextView) view
					.findViewById(R.id.tv_requirement_liulan);
			holder.tv_comment = (TextView) view
					.findViewById(R.id.tv_requirement_comment);
			holder.ll_iv3 = (LinearLayout) view
					.findViewById(R.id.ll_requirement_item_img);

			holder.iv_photo1 = (ImageView) view
					.findViewById(R.id.iv_requirement_item_img1);
			holder.iv_photo2 = (ImageView) view
					.findViewById(R.id.iv_requirement_item_img2);
			holder.iv_photo3 = (ImageView) view
					.findViewById(R.id.iv_requirement_item_img3);
			holder.llComment = (LinearLayout) view
					.findViewById(R.id.ll_requirement_item_comment);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		holder.iv_usericon.setImageResource(R.drawable.icon);
		String catName = item.catName;
		String brandName = item.brandName;
		String catId = item.catId;
		String brandId = item.brandId;
		// The type part of the brand line comes from the phone field, and the company line takes
		// its text from region and its store id from categoryPath.
		String typeName = item.phone;
		final String companyName = item.region;
		final String companyId = item.categoryPath;
		StringBuilder text = new StringBuilder();
		if (catId != null && !catId.trim().equals("")) {
			if (catName == null) {
				catName = "";
			}
			text.append(catName);
		}
		// A brand whose id equals the category id is skipped so the name is not shown twice. When
		// kept, the brand gets a leading space but the type is appended with no separator: catName
		// Pumps, brandName Acme and phone X1 give "Pumps AcmeX1".
		if (brandId != null && !brandId.trim().equals("")
				&& !brandId.equals(catId)) {
			if (brandName == null) {
				brandName = "";
			} else {
				brandName = " " + brandName;
			}
			text.append(brandName);
		}
		if (typeName != null && !typeName.trim().equals("")) {
			text.append(typeName);
		}
		holder.tv_company.setText(companyName == null ? "" : companyName);
		holder.tv_company.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null or blank store id makes the tap do nothing.
				if (companyId != null && !companyId.trim().equals("")) {
					Intent intent = new Intent();
					intent.setClass(context, StoreDetailActivity.class);
					intent.putExtra("sid", companyId);
					intent.putExtra("companyName", companyName);
					context.startActivity(intent);
				}
			}
		});
		// A line that is empty or only spaces is hidden with GONE so the row closes up.
		if (!text.toString().trim().equals("")) {
			holder.tv_brand.setVisibility(View.VISIBLE);
			holder.tv_brand.setText(text);
		} else {
			holder.tv_brand.setVisibility(View.GONE);
		}

		holder.tv_date.setText(item.getTimeAgo());
		if ("未知".equals(item.location)) {
			holder.tv_location.setVisibility(View.GONE);
		} else {
			// Shortens the place name, e.g. 杭州市西湖区 becomes 杭州.西湖.
			String location = item.location.replace("市", ".")
					.replace("区", "");
			holder.tv_location.setVisibility(View.VISIBLE);
			holder.tv_location.setText(location);
		}
		// Runs after the branch above, so any location containing the text null stays hidden even
		// if it was just made visible.
		int index = item.location.indexOf("null");
		if (index > -1) {
			holder.tv_location.setVisibility(View.GONE);
		}

		holder.tv_description.setText("" + item.description);
		holder.tv_comment.setText("评论 " + item.commentNum);
		holder.tv_liulan.setText("浏览 " + item.pageViewNum);
		holder.tv_username.setText("" + item.realname);
		// The placeholder is set before the async load so a recycled row shows it rather than the
		// previous item's avatar until the loader delivers.
		holder.iv_usericon.setImageResource(R.drawable.test_image);
		imgLoader.displayImage(item.userIcon, holder.iv_usericon);
		holder.iv_usericon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PccnApp.getInstance().isLoggedIn()) {
					Intent intentRS = new Intent();
					intentRS.setClass(context, DispatchInfoActivity.class);
					intentRS.putExtra("uid", item.sponsorId);
					context.startActivity(intentRS);
				} else {
					Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
					// Logged-out taps cast the context to RequirementMainActivity, so this adapter
					// must be built with that activity as its context; the dialog is created on
					// first need and shown again afterwards.
					if (((RequirementMainActivity) context).loginDialog == null) {
						((RequirementMainActivity) context).createLoginDialog();
					} else {
						((RequirementMainActivity) context).loginDialog.show();
					}
				}
			}
		});

		holder.tv_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						RequirementDetailActivity.class);
				Bundle bundle = new Bundle();
				// Passes the whole item as a Serializable together with its list position.
				bundle.putSerializable("requirement", getItem(i));
				bundle.putInt("position", i);
				intent.putExtras(bundle);
				intent.putExtra("location", 1);
				context.startActivity(intent);
			}
		});

		// 4：根据照片数目，设定照片显示的individual区域
		switch (size) {
		// Counts above 3 show only the first three urls. The first N urls fill the slots in order, and unused
		// slots are INVISIBLE rather than GONE so the row keeps its spacing.
		case 0:
			// With no photos the whole strip is hidden, though the photo click listeners below are
			// still attached.
			holder.ll_iv3.setVisibility(View.GONE);
			break;
		case 1:
			holder.ll_iv3.setVisibility(View.VISIBLE);
			holder.iv_photo1.setVisibility(View.VISIBLE);
			holder.iv_photo2.setVisibility(View.INVISIBLE);
			holder.iv_photo3.setVisibility(View.INVISIBLE);
			imgLoader.displayImage(strList.get(0), holder.iv_photo1);
			break;
		case 2:
			holder.ll_iv3.setVisibility(View.VISIBLE);
			holder.iv_photo1.setVisibility(View.VISIBLE);
			holder.iv_photo2.setVisibility(View.VISIBLE);
			holder.iv_photo3.setVisibility(View.INVISIBLE);
			imgLoader.displayImage(strList.get(0), holder.iv_photo1);
			imgLoader.displayImage(strList.get(1), holder.iv_photo2);
			break;
		case 3:
		default:
			holder.ll_iv3.setVisibility(View.VISIBLE);
			holder.iv_photo1.setVisibility(View.VISIBLE);
			holder.iv_photo2.setVisibility(View.VISIBLE);
			holder.iv_photo3.setVisibility(View.VISIBLE);
			imgLoader.displayImage(strList.get(0), holder.iv_photo1);
			imgLoader.displayImage(strList.get(1), holder.iv_photo2);
			imgLoader.displayImage(strList.get(2), holder.iv_photo3);
			break;
		}
		// 设置照片图片点击监听器
		holder.iv_photo1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageBrowserActivity.class);
				intent.putExtra("index", 0);
				// Joins every url, not just the shown ones, e.g. [a, b, c, d] gives a,b,c,d; index
				// 0 marks the tapped slot.
				StringBuilder url = new StringBuilder();
				for (int i = 0; i < strList.size(); i++) {
					url.append(strList.get(i)).append(",");
				}
				// Removes only the trailing comma left by the loop.
				url.deleteCharAt(url.lastIndexOf(","));
				intent.putExtra("url", url.toString());
				context.startActivity(intent);
			}
		});
		// 设置照片图片点击监听器
		holder.iv_photo2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageBrowserActivity.class);
				// Same as the first slot except the index, 1.
				intent.putExtra("index", 1);
				StringBuilder url = new StringBuilder();
				for (int i = 0; i < strList.size(); i++) {
					url.append(strList.get(i)).append(",");
				}
				url.deleteCharAt(url.lastIndexOf(","));
				intent.putExtra("url", url.toString());
				context.startActivity(intent);
			}
		});
		// 设置照片图片点击监听器
		holder.iv_photo3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageBrowserActivity.class);
				// Same as the first slot except the index, 2.
				intent.putExtra("index", 2);
				StringBuilder url = new StringBuilder();
				for (int i = 0; i < strList.size(); i++) {
					url.append(strList.get(i)).append(",");
				}
				url.deleteCharAt(url.lastIndexOf(","));
				intent.putExtra("url", url.toString());
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * 方法主题：通过String设置SpannableString
	 */
	private SpannableString setSpannableClick(String content, String id) {
		// Wraps the whole content in three spans: a click span, a text appearance span and a white
		// background span.
		SpannableString ss = new SpannableString(content);
		// 点击事件
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// The toast shows the id passed in, not the content.
				Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
			}
		}, 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// 颜色变化
		XmlResourceParser xrp = context.getResources().getXml(R.color.reply_name);

		// If the color resource cannot be parsed only the appearance span is lost; the click and
		// background spans are still applied.
		try {
			ColorStateList csl = ColorStateList.createFromXml(
					context.getResources(), xrp);
			// Size 30 is in pixels, the unit TextAppearanceSpan takes, with a monospace face and
			// the parsed color list.
			TextAppearanceSpan tas = new TextAppearanceSpan("monospace",
					Typeface.NORMAL, 30, csl, null);
			ss.setSpan(tas, 0, content.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ss.setSpan(new BackgroundColorSpan(Color
				.parseColor("#ffffff")), 0, content.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * 方法主题：创建一个评论textview
	 */
	private TextView createCommentItem() {
		TextView c = new TextView(context);
		// 设置属性
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// setPadding takes pixels, so this is 6 px above and below, not scaled for screen density.
		int verticalPadding = 6;
		c.setPadding(0, verticalPadding, 0, verticalPadding);
		c.setLayoutParams(layoutParams);
		return c;
	}

	/**
	 * Caches one row's child views so a recycled row skips findViewById.
	 */
	static class Holder {
		TextView tv_username;
		TextView tv_comment;
		TextView tv_liulan;
		TextView tv_company;
		TextView tv_brand;
		TextView tv_date;
		TextView tv_location;
		TextView tv_description;
		CircleImageView iv_usericon;
		LinearLayout ll_iv3;
		LinearLayout llComment;
		ImageView iv_photo1, iv_photo2, iv_photo3;

	}

	/**
	 * Sends a praise request for requirement did by user uid off the main thread, then applies the
	 * result to the item at pos.
	 */
	class addPraiseTask extends AsyncTask<String, String, String> {
		String uid, did;
		int pos;

		public addPraiseTask(int pos, String did, String uid) {
			this.pos = pos;
			this.did = did;
			this.uid = uid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a background thread; the raw reply string goes to onPostExecute on the main
			// thread.
			return ApiCaller.postRequirementPraise(did, uid);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Status is read first and praise_num is assigned only after error_msg is read. A
			// reply that has a status but lacks likes_num still reaches the 200/201
			// branches, with a count of 0.
			int praise_num = 0;
			// Empty defaults send a reply that fails to parse to the failure toast.
			String status = "";
			String error_msg = "";
			try {
				JSONObject jresponse = new JSONObject(result);
				status = jresponse.getString("status");
				int likes = jresponse.getInt("likes_num");
				jresponse.optString("error_msg");
				praise_num = likes;
			} catch (JSONException e) {
				Log.i(TAG, error_msg);
				e.printStackTrace();
			}

			// Status 200 means the praise was added and 201 that it was removed. Both store the
			// server's count as a string and set the flag to 1 or 0 before redrawing.
			if (status.equals("200")) {
				reqList.get(pos).praiseNum = String.valueOf(praise_num);
				reqList.get(pos).praisedFlag = "1";
				instance.notifyDataSetChanged();
				Log.i(TAG, "the praiseNum is:" + praise_num);
				Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
			} else if (status.equals("201")) {
				reqList.get(pos).praisedFlag = "0";
				reqList.get(pos).praiseNum = String.valueOf(praise_num);
				instance.notifyDataSetChanged();
				Log.i(TAG, "the praiseNum is:" + praise_num);
				Toast.makeText(context, "取消点赞", Toast.LENGTH_SHORT).show();
			} else {
				// Any other status, including an unparsed reply, leaves the item unchanged.
				Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
