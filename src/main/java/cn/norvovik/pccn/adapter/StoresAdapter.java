/*
 * Shows a list of stores as stores_item rows, styling each by its audit state and routing taps to
 * the detail, edit, image, price and visitor screens or to a delete flow. getView binds a row,
 * attaches a fresh ItemClickListener to each tappable view, and plays an entry animation once per
 * row until notifyDataSetChanged re-arms it by clearing the tags on the collected v_tag views.
 * Edit and delete share one dialog: the tap records selectPosition and sets the message. The
 * dialog's confirm button then reads that message to choose between ModifyStoreActivity and
 * DeleteStoreTask, which removes the row on success.
 */
package cn.norvovik.pccn.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.ModifyStoreActivity;
import cn.norvovik.pccn.activity.NewSellersActivity;
import cn.norvovik.pccn.activity.PriceActivity2;
import cn.norvovik.pccn.activity.StoreImgActivity;
import cn.norvovik.pccn.activity.VisitorsActivity;
import cn.norvovik.pccn.component.LoadingDialog;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public final class StoresAdapter extends BaseAdapter
{
	private Context context;

	/**
	 * A new LoadingDialog is created by each DeleteStoreTask before it runs and is dismissed when
	 * the task finishes.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Shared by the delete and edit flows and built on the first of either tap. The text in
	 * dialogMsg later tells the confirm button which of the two flows is in progress.
	 */
	private AlertDialog confirmDialog;
	private Button dialogButton;
	private TextView dialogMsg;

	/**
	 * The row index the open dialog acts on, recorded when delete or edit is tapped. The dialog's
	 * buttons are built with position 0 and use this value instead.
	 */
	private int selectPosition;

	/**
	 * Starting at -1 makes position 0 count as a downward move, so the first row bound slides up
	 * from the bottom.
	 */
	private int lastPosition = -1;

	private List<StoreParcelable> stores;
	private LayoutInflater inflater;

	/**
	 * Every v_tag view bound by getView, kept so notifyDataSetChanged can clear their tags. The
	 * contains() check stops a recycled row from being added twice.
	 */
	private List<View> convertViews;

	public StoresAdapter(Context context, List<StoreParcelable> stores)
	{
		super();
		this.context = context;
		this.stores = stores;

		inflater = LayoutInflater.from(context);
		convertViews = new ArrayList<View>();
	}

	public final StoreParcelable getStore(int i)
	{
		return stores.get(i);
	}

	@Override
	public final int getCount()
	{
		return stores.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return getStore(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		Log.i("StoresAdapter", "position" + position);

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.stores_item, null);
		}

		StoreParcelable store = getStore(position);

		// v_tag is used only to hold the animation flag: a null tag means this row has not
		// animated since it was created or since the last data change.
		View v_tag = ViewFinder.findViewCached(convertView, R.id.v_tag);

		TextView categotyTv = (TextView) ViewFinder.findViewCached(convertView,
				R.id.stores_item_category_tv);
		ImageView deleteIv = (ImageView) ViewFinder.findViewCached(convertView,
				R.id.stores_item_delete_iv);
		TextView companyNameTv = (TextView) ViewFinder.findViewCached(
				convertView, R.id.stores_item_companyname_tv);
		Button editButton = (Button) ViewFinder.findViewCached(convertView,
				R.id.stores_item_edit_btn);

		Button imgButton = (Button) ViewFinder.findViewCached(convertView,
				R.id.stores_item_img_btn);
		Button priceButton = (Button) ViewFinder.findViewCached(convertView,
				R.id.stores_item_price_btn);
		Button visitorButton = (Button) ViewFinder.findViewCached(convertView,
				R.id.stores_item_visitor_btn);

		TextView tv_isAudited = (TextView) ViewFinder.findViewCached(
				convertView, R.id.tv_isAudited);

		categotyTv.setText(store.categoryName2);
		companyNameTv.setText(store.name);
		// 按审核状态设置状态标签和各按钮的样式
		switch (store.isAudited)
		{
		// States 0 (under review) and 3 (rejected) differ from 1 (passed) only in the label text
		// and colour, and all three use the plain icons with name-coloured text. State 2
		// (authorised) alone switches the three buttons to green text and pressed icons, matching
		// the click rule that only state 2 opens those pages.
		case 0:

			tv_isAudited.setText("审核中");
			tv_isAudited.setBackgroundColor(context.getResources().getColor(
					R.color.orange_disable));
			imgButton.setTextColor(context.getResources().getColor(
					R.color.text_counselor_name));
			priceButton.setTextColor(context.getResources().getColor(
					R.color.text_counselor_name));
			visitorButton.setTextColor(context.getResources().getColor(
					R.color.text_counselor_name));

			imgButton.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(
							R.drawable.stores_item_img), null, null, null);
			priceButton.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources().getDrawable(R.drawable.stores_item_price),
					null, null, null);
			visitorButton.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources()
					.getDrawable(R.drawable.stores_item_visitor), null, null,
					null);

			break;
		case 1:
			tv_isAudited.setText("已通过");
			tv_isAudited.setBackgroundColor(context.getResources().getColor(
					R.color.text_green));
			imgButton.setTextColor(context.getResources().getColor(
					R.color.text_counselor_name));
			priceButton.setTextColor(context.getResources().getColor(
					R.color.text_counselor_name));
			visitorButton.setTextColor(context.getResources().getColor(
					R.color.text_counselor_name));

			imgButton.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(
							R.drawable.stores_item_img), null, null, null);
			priceButton.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources().getDrawable(R.drawable.stores_item_price),
					null, null, null);
			visitorButton.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources().getDrawable(R.drawable.stores_item_visitor),
					null, null, null);
			break;

		case 2:
			tv_isAudited.setText("已授权");
			tv_isAudited.setBackgroundColor(context.getResources().getColor(
					R.color.blue_store_item));
			imgButton.setTextColor(context.getResources().getColor(
					R.color.text_green));
			priceButton.setTextColor(context.getResources().getColor(
					R.color.text_green));
			visitorButton.setTextColor(context.getResources().getColor(
					R.color.text_green));

			imgButton.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(
							R.drawable.stores_item_img_pressed), null, null,
					null);
			priceButton.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(
							R.drawable.stores_item_price_pressed), null, null,
					null);
			visitorButton.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources().getDrawable(
							R.drawable.stores_item_visitor_pressed), null,
					null, null);

			break;
		case 3:
			tv_isAudited.setText("未通过");
			tv_isAudited.setBackgroundColor(context.getResources().getColor(
					R.color.red_shape));
			imgButton.setTextColor(context.getResources().getColor(
					R.color.text_counselor_name));
			priceButton.setTextColor(context.getResources().getColor(
					R.color.text_counselor_name));
			visitorButton.setTextColor(context.getResources().getColor(
					R.color.text_counselor_name));

			imgButton.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(
							R.drawable.stores_item_img), null, null, null);
			priceButton.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources().getDrawable(R.drawable.stores_item_price),
					null, null, null);
			visitorButton.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources()
					.getDrawable(R.drawable.stores_item_visitor), null, null,
					null);
			break;

		// Any other value leaves the label and buttons as the recycled row last had them.
		default:
			break;
		}

		// A new listener is created for each view on every bind and carries the current position,
		// so a recycled row acts on the store it now shows rather than the one it was built for.
		deleteIv.setOnClickListener(new ItemClickListener(position));
		companyNameTv.setOnClickListener(new ItemClickListener(position));
		editButton.setOnClickListener(new ItemClickListener(position));
		imgButton.setOnClickListener(new ItemClickListener(position));
		priceButton.setOnClickListener(new ItemClickListener(position));
		visitorButton.setOnClickListener(new ItemClickListener(position));

		if (!convertViews.contains(v_tag))
		{
			convertViews.add(v_tag);
		}

		// Animates only on the first bind after creation or after notifyDataSetChanged. A position
		// above the last bound one slides the row up from the bottom; otherwise the rest animation
		// plays. In every case the tag becomes 0, so later rebinds of this view do not animate.
		if (v_tag.getTag() == null)
		{
			Animation anim;
			if (position > lastPosition)
			{
				anim = AnimationUtils.loadAnimation(context,
						R.anim.up_from_bottom);
			} else
			{
				anim = AnimationUtils.loadAnimation(context, R.anim.rest);
			}

			convertView.startAnimation(anim);
			v_tag.setTag(0);
		} else
		{
			v_tag.setTag(0);
		}

		lastPosition = position;

		return convertView;
	}

	@Override
	public final void notifyDataSetChanged()
	{
		// Clears the flag on every collected v_tag before the list rebinds, so each row bound
		// afterwards animates again, including after a successful delete.
		for (int i = 0; i < convertViews.size(); i++)
		{
			View v = convertViews.get(i);
			v.setTag(null);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * One listener type serves both the row controls and the dialog's two buttons, because onClick
	 * switches on the clicked view's id. isAudited is read from the store at this listener's own
	 * position before the switch runs.
	 */
	private final class ItemClickListener implements View.OnClickListener
	{
		private int position;

		ItemClickListener(int position)
		{

			this.position = position;
		}

		@Override
		public final void onClick(View v)
		{

			int isAudited = getStore(position).isAudited;

			switch (v.getId())
			{
			// Opens the store's detail screen, passing the whole store parcelable under "data".
			case R.id.stores_item_companyname_tv:
				// 商家详细信息
				Intent intent = new Intent(context, NewSellersActivity.class);
				intent.putExtra("data", stores.get(position));
				context.startActivity(intent);
				break;
			case R.id.stores_item_delete_iv:
				// Records the target row before the dialog opens; a confirm tap later deletes
				// stores.get(selectPosition).
				selectPosition = position;
				StoreParcelable parcelable = stores.get(selectPosition);
				selectPosition = position;
				// Built once and reused, and dismiss() below leaves it ready for the next click. show()
				// comes before setLayout and setContentView so the window exists when it is sized,
				// e.g. 945px wide on a 1080px screen (7/8).
				if (confirmDialog == null)
				{
					confirmDialog = new AlertDialog.Builder(context).create();
					View dialogView = LayoutInflater.from(context).inflate(
							R.layout.dialog_exit, null);
					dialogMsg = (TextView) dialogView
							.findViewById(R.id.dialog_exit_msg_tv);
					dialogButton = (Button) dialogView
							.findViewById(R.id.dialog_exit_btn);
					Button cacbtn = (Button) dialogView
							.findViewById(R.id.dialog_cancel_btn);
					cacbtn.setBackgroundResource(R.drawable.select_button);
					dialogButton
							.setOnClickListener(new ItemClickListener(0));
					cacbtn.setOnClickListener(new ItemClickListener(0));
					DisplayMetrics dm = new DisplayMetrics();

					((Activity) context).getWindowManager()
							.getDefaultDisplay().getMetrics(dm);
					confirmDialog.show();
					confirmDialog.getWindow().setLayout(
							dm.widthPixels * 7 / 8,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					confirmDialog.setContentView(dialogView);
				} else
				{
					confirmDialog.show();
				}
				// The message is set after show() on every tap because the same dialog also serves
				// edit, and the confirm handler compares this text to tell the two flows apart.
				dialogMsg
						.setText(context
								.getResources()
								.getString(
										R.string.certificated_not_dialog_delete_tip)); // 初始设为没有认证的提示
				dialogButton.setText(R.string.delelte_continue);
				break;
			case R.id.stores_item_edit_btn:
				// 更改资料
				StoreParcelable store = stores.get(position);
				selectPosition = position;
				// Only isVerified == 1 blocks editing with a toast. Any other value goes through
				// the same dialog setup as delete, but with the modify message and the continue
				// label.
				int isCer = store != null ? store.isVerified : 0;
				if (isCer == 1)
				{
					// 如果已经认证
					ToastUtil.show(context, context.getResources().getString(
							R.string.certificated_modify_tip));
				} else
				{
					if (confirmDialog == null)
					{
						confirmDialog = new AlertDialog.Builder(context)
								.create();
						View dialogView = LayoutInflater.from(context).inflate(
								R.layout.dialog_exit, null);
						dialogMsg = (TextView) dialogView
								.findViewById(R.id.dialog_exit_msg_tv);
						dialogButton = (Button) dialogView
								.findViewById(R.id.dialog_exit_btn);
						Button cacbtn = (Button) dialogView
								.findViewById(R.id.dialog_cancel_btn);
						cacbtn.setBackgroundResource(R.drawable.select_button);
						dialogButton
								.setOnClickListener(new ItemClickListener(0));
						cacbtn.setOnClickListener(new ItemClickListener(0));
						DisplayMetrics dm = new DisplayMetrics();

						((Activity) context).getWindowManager()
								.getDefaultDisplay().getMetrics(dm);
						confirmDialog.show();
						confirmDialog.getWindow().setLayout(
								dm.widthPixels * 7 / 8,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						confirmDialog.setContentView(dialogView);
					} else
					{
						confirmDialog.show();
					}
					dialogMsg
							.setText(context
									.getResources()
									.getString(
											R.string.certificated_not_dialog_modify_tip)); // 初始设为没有认证的提示
					dialogButton.setText(R.string.continues);
				}
				break;

			case R.id.stores_item_img_btn:

				// Only state 2 opens the page, and every other state is refused with a toast.
				// The same rule guards the price and visitor buttons.
				if (isAudited != 2)
				{
					ToastUtil.show(context, "未授权不能进行此操作");

				} else
				{
					intent = new Intent(context, StoreImgActivity.class);
					intent.putExtra("sid", stores.get(position).storeId);
					context.startActivity(intent);
				}
				break;

			case R.id.stores_item_price_btn:

				if (isAudited != 2)
				{
					ToastUtil.show(context, "未授权不能进行此操作");

				} else
				{
					intent = new Intent(context, PriceActivity2.class);
					intent.putExtra("store", stores.get(position));
					context.startActivity(intent);
				}
				break;

			case R.id.stores_item_visitor_btn:
				if (isAudited != 2)
				{
					ToastUtil.show(context, "未授权不能进行此操作");

				} else
				{
					intent = new Intent(context, VisitorsActivity.class);
					intent.putExtra("sid", stores.get(position).storeId);
					context.startActivity(intent);
				}
				break;

			// The flow is chosen by comparing the shown message with the two string resources; a
			// message matching neither only dismisses the dialog. If both strings were equal, the
			// modify branch would take every confirm. The delete branch starts DeleteStoreTask
			// with selectPosition as its index and the storeId as its argument.
			case R.id.dialog_exit_btn:
				confirmDialog.dismiss();
				if (dialogMsg.getText().toString()
						.equals(context.getResources().getString(R.string.certificated_not_dialog_modify_tip)))
				{
					// 如果是修改资料，进入修改界面详细新（到更改商家资料那里去）
					Intent modifyIntent = new Intent(context,
							ModifyStoreActivity.class);
					// Started for result with request code 4, so the hosting Activity's
					// onActivityResult receives the outcome under that code.
					modifyIntent.putExtra("data", stores.get(selectPosition));
					Log.i("StoresAdapter",
									"selectPosition = "
											+ selectPosition
											+ "  name = "
											+ stores.get(selectPosition).name);

					((Activity) context)
							.startActivityForResult(modifyIntent, 4);
				} else if (dialogMsg
						.getText()
						.toString()
						.equals(context
								.getResources()
								.getString(
										R.string.certificated_not_dialog_delete_tip)))
				{
					// 如果确定删除店铺

					new DeleteStoreTask(selectPosition).execute(
							stores.get(selectPosition).storeId);
					Log.i("StoresAdapter", "selectPosition = "
							+ selectPosition + "  name = "
							+ stores.get(selectPosition).name);

				}
				break;
			case R.id.dialog_cancel_btn:
				confirmDialog.dismiss();
				break;
			}
		}
	}

	/**
	 * Deletes one store through ApiCaller off the UI thread. i is the list index captured when the
	 * task is created, and it is the index removed on success.
	 */
	private final class DeleteStoreTask extends
			AsyncTask<String, Object, String>
	{

		int i;

		DeleteStoreTask(int i)
		{
			this.i = i;
		}

		@Override
		protected final void onPreExecute()
		{
			super.onPreExecute();
			// A loading dialog that a touch outside cannot dismiss covers the wait while the
			// request runs.
			progressDialog = new LoadingDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setTip("正在删除...");
			progressDialog.show();

		}

		@Override
		protected final String doInBackground(String... params)
		{

			return ApiCaller.deleteStore(params[0]);
		}

		@Override
		protected final void onPostExecute(String result)
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Success means a reply that starts with "true". The row at i is then removed, and
			// notifyDataSetChanged re-arms the entry animations. Any other reply is shown to the
			// user as a toast exactly as received.
			if (result.startsWith("true"))
			{
				ToastUtil.show(context, "店铺已删除");
				stores.remove(i);
				notifyDataSetChanged();

			} else
			{
				ToastUtil.show(context, result);
			}
		}
	}
}
