/*
 * Binds a list of company records, each a map of string fields, into ListView rows, and drives a
 * dialog for choosing a phone number to call. getView fills each row from map keys, marks the
 * first two rows with their own backgrounds and a recommend badge, keeps only mobile numbers that
 * pass CommonUtil.isMobile, and shows missing counts as 0. Tapping the mobile or phone text passes
 * that text to showPhoneDialog, which lists one selectable item per comma-separated number. The
 * adapter is itself the click listener for both row texts and both dialog buttons, which share
 * selectedNumber, checkedView and dialog. The call button passes the selection to the hosting
 * activity.
 */
package cn.norvovik.pccn.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.HotCategoryStoreListActivity;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.util.CommonUtil;
import cn.norvovik.pccn.util.ViewFinder;

import com.easemob.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompanyAdapter extends BaseAdapter implements View.OnClickListener{
	static final String TAG = CompanyAdapter.class.getSimpleName();
	private List<Map<String, String>> companies;

	private LayoutInflater inflater;
	private Context context;
	private ImageLoader imageLoader;
	private int padding;
	private LinearLayout dialogNumberLayout;
	private AlertDialog dialog;
	private TextView callButton;
	private TextView cancelButton;
	/**
	 * The number picked in the current dialog; while it is null the call button only shows a
	 * toast.
	 */
	String selectedNumber;
	/**
	 * The check mark now shown, kept so that picking another number can hide it first.
	 */
	View checkedView;

	public CompanyAdapter(Context context, List<Map<String, String>> companies) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.companies = companies;
		this.imageLoader = ImageLoader.getInstance(this.context);
		padding = DensityUtil.dip2px(this.context, 16);
	}

	/**
	 * Builds a new dialog on every call and replaces the dialog and button fields with it. mobiles
	 * is a comma-separated list, in the same form as the text shown in a row.
	 */
	private void showPhoneDialog(String mobiles) {
		dialog = new AlertDialog.Builder(context).create();
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_phone, null);

		dialogNumberLayout = (LinearLayout) contentView
				.findViewById(R.id.dialog_mobile_number_ll);
		callButton = (TextView) contentView
				.findViewById(R.id.dialog_phone_call_tv);

		cancelButton = (TextView) contentView
				.findViewById(R.id.dialog_phone_cancel_tv);

		List<String> list = new ArrayList<String>();
		// Null or empty input gives an empty list, so the dialog opens with no numbers to pick.
		if (mobiles != null && !mobiles.equals("")) {
			String mNumber[] = mobiles.split(",");
			for (int i = 0; i < mNumber.length; i++) {
				list.add(mNumber[i]);
			}
		}

		for (String phoneNumber : list) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_call_item, null);
			TextView text = (TextView) view.findViewById(R.id.dialog_call_phone);
			text.setText(phoneNumber);
			// The number is stored in the content description so the item's click listener can
			// read it back from the tapped view.
			view.setContentDescription(phoneNumber);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedNumber = v.getContentDescription().toString();
					Log.i(TAG, "selectCallNum = "+selectedNumber);

					TextView checked = (TextView) v
							.findViewById(R.id.dialog_call_checked);
					// Only one check mark shows at a time: the previous one is hidden before this
					// item's is shown.
					if (checkedView != null) {
						checkedView.setVisibility(View.INVISIBLE);
					}
					checked.setVisibility(View.VISIBLE);
					checkedView = checked;
				}
			});
			dialogNumberLayout.addView(view);
		}
		// The content view is set after show because AlertDialog installs its own layout when it
		// is first shown, which would replace a view set earlier.
		dialog.show();
		dialog.setContentView(contentView);

		callButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Cancelling by back press or an outside tap clears the selection, the same as the cancel
		// button.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				selectedNumber = null;
			}
		});
	}
	@Override
	public int getCount() {
		return companies.size();
	}

	@Override
	public Object getItem(int position) {
		return companies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = this.inflater.inflate(R.layout.home_page_item_company, null);
		} else {
			view = convertView;
		}

		Map<String, String> data = this.companies.get(position);

		// Each child is looked up through ViewFinder.findViewCached on every bind, in place of a
		// view holder.
		TextView tvCompanyName = (TextView) ViewFinder.findViewCached(view, R.id.tv_company_name);
		TextView tvAddressName = (TextView) ViewFinder.findViewCached(view, R.id.tv_address);
		TextView tvRecommend = (TextView) ViewFinder.findViewCached(view, R.id.tv_recommend);
		TextView tvContactName = (TextView) ViewFinder.findViewCached(view, R.id.tv_contacts_name);
		TextView tvMobile = (TextView) ViewFinder.findViewCached(view, R.id.tv_mobile);
		TextView tvPhone = (TextView) ViewFinder.findViewCached(view, R.id.tv_phone);
		TextView tvQQ = (TextView) ViewFinder.findViewCached(view, R.id.tv_qq);
		TextView tvWeiXin = (TextView) ViewFinder.findViewCached(view,	R.id.tv_weixin);
		TextView tvNote = (TextView) ViewFinder.findViewCached(view, R.id.tv_note);
		TextView tvPreviewNum = (TextView) ViewFinder.findViewCached(view, R.id.tv_preview_num);
		TextView tvPhoneNum = (TextView) ViewFinder.findViewCached(view, R.id.tv_phone_num);
		TextView tvZanNum = (TextView) ViewFinder.findViewCached(view, R.id.tv_zan_num);
		TextView tvCommentNum = (TextView) ViewFinder.findViewCached(view, R.id.tv_comment_num);

		// Rows 0 and 1 get their own name background and recommend badge. Every other row clears
		// both, so a recycled view does not keep them from a top row.
		if (position == 0) {
			tvCompanyName.setBackgroundResource(R.drawable.company_name_bg);
			tvRecommend.setBackgroundResource(R.drawable.recommend);
			tvRecommend.setVisibility(View.VISIBLE);
		} else if (1 == position) {
			tvCompanyName.setBackgroundResource(R.drawable.company_name_bg2);
			tvRecommend.setBackgroundResource(R.drawable.recommend2);
			tvRecommend.setVisibility(View.VISIBLE);
		} else {
			tvCompanyName.setBackgroundResource(0);
			tvRecommend.setVisibility(View.GONE);
		}

		tvCompanyName.setText(data.get("name"));
		tvAddressName.setText(data.get("address"));

		tvContactName.setText(data.get("userName"));

		// Only parts that pass CommonUtil.isMobile are kept and rejoined with commas: for "x,y"
		// where only x passes, the row shows "x". If no part passes the text is empty, and tapping
		// it opens no dialog.
		String mobile = data.get("mobile");
		if (mobile != null && mobile.length() >0){
			StringBuilder sb = new StringBuilder();
			String mobiles[] = mobile.split(",");
			for (int i=0; i<mobiles.length; i++) {
				if (CommonUtil.isMobile(mobiles[i])) {
					sb.append(mobiles[i]).append(",");
				}
			}
			if (sb.length() > 0) {
				// Deletes the trailing comma left by the append loop.
				sb.delete(sb.length() - 1, sb.length());
				tvMobile.setText(sb.toString());
			} else {
				tvMobile.setText("");
			}
		}else {
			tvMobile.setText("");
		}

		String phone = data.get("phone");
		// Phone parts are not filtered, so splitting and rejoining mostly reproduces the input;
		// only trailing empty parts are lost, e.g. "a,b," shows as "a,b" and "a,," as "a".
		if (phone != null && phone.length() >0){
			StringBuilder sb = new StringBuilder();
			String phones[] = phone.split(",");
			for (int i=0; i<phones.length; i++) {
				sb.append(phones[i]).append(",");
			}
			if (sb.length() > 0) {
				sb.delete(sb.length() - 1, sb.length());
				tvPhone.setText(sb.toString());
			} else {
				tvPhone.setText("");
			}
		}else {
			tvPhone.setText("");
		}
		tvQQ.setText(data.get("qq"));
		tvWeiXin.setText(data.get("weixin"));

		// A missing count shows as 0 rather than the text null; the same applies to the three
		// counts below.
		String browseCount = data.get("liulan");
		if (browseCount == null)
			browseCount = "0";
		tvPreviewNum.setText(browseCount + "浏览");

		String likeCount = data.get("zanNum");
		if (likeCount == null)
			likeCount = "0";
		tvZanNum.setText(likeCount + "点赞");

		String callCount = data.get("phoneNum");
		if (callCount == null)
			callCount = "0";
		tvPhoneNum.setText(callCount + "电话");

		String commentCount = data.get("commentNum");
		if (commentCount == null)
			commentCount = "0";
		tvCommentNum.setText(commentCount + "点评");

		String note = data.get("note");
		// A null or blank note hides the view so it takes no space in the row.
		if (note == null || note.trim().equals("")) {
			tvNote.setVisibility(View.GONE);
		} else {
			tvNote.setText(note);
			tvNote.setVisibility(View.VISIBLE);
		}

		// Both texts share the adapter as listener, and onClick tells them apart by view id.
		tvMobile.setOnClickListener(this);
		tvPhone.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The hosting context must be a HotCategoryStoreListActivity, since the picked number
			// is passed to its prepareCall with a null second argument.
			case R.id.dialog_phone_call_tv:
				if (selectedNumber == null) {
					ToastUtil.showToast(context, "请选择一个号码");
					return;
				}
				((HotCategoryStoreListActivity) context).prepareCall(
						selectedNumber, null);
				break;

			case R.id.dialog_phone_cancel_tv:
				if (dialog != null) {
					dialog.dismiss();
				}
				// Clears the selection so the next dialog starts with nothing picked.
				selectedNumber = null;
				break;
			case R.id.tv_mobile: {
				String call = ((TextView) v).getText().toString();
				// Blank text, as left when no number passed the filter, opens no dialog.
				if (call.trim().length() > 0) {
					showPhoneDialog(call);
				}
				break;
			}

			case R.id.tv_phone: {
				String call = ((TextView) v).getText().toString();
				if (call.trim().length() > 0) {
					showPhoneDialog(call);
				}
				break;
			}
			default:
				break;
		}
	}
}
