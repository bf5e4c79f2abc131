/*
 * Renders IT product records from a list owned by the caller and handles choosing the default
 * record. Tapping an unchecked circle moves the default flag locally at once, then SetDefaultTask
 * sends the change: on status 200 it shows a toast and calls defaultListener, and on any other
 * outcome it restores the previous flags and redraws. Each row's areas open the edit screen
 * (request code 2, reported to selectListener) or a need screen of type "sale" or "fix". The click
 * handler in getView and SetDefaultTask share selectedPosition, selectedImage, selectedItem and
 * previousItem.
 */
package cn.norvovik.pccn.person.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.NewNeedActivity;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.person.activity.EditItarchivesActivity;
import cn.norvovik.pccn.person.modle.ItArchives;
import cn.norvovik.pccn.util.DensityUtil2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ItArchivesAdapter extends BaseAdapter{

	/**
	 * Public fields that the activity assigns after construction; both are null-checked before
	 * use.
	 */
	public ArchiveDefaultListener defaultListener;
	public ItemSelectListener selectListener;

	/**
	 * The activity's own list; rows added or removed there appear after notifyDataSetChanged.
	 */
	private List<ItArchives> items;

	private Context context;
	private LayoutInflater inflater;

	private final class ViewHolder
	{
		ImageView selectIcon;
		TextView	brandText,categoryText;

		RelativeLayout detailLayout,saleLayout,fixLayout;

	}

	/**
	 * Position of the most recently bound row, used to choose the entry animation.
	 */
	private int lastPosition = -1;
	/**
	 * Position of the row whose record is default, or -1 when none is known; set while binding and
	 * when a circle is tapped.
	 */
	private int selectedPosition = -1;

	/**
	 * Icon of the current default row, kept so that its check can be cleared directly when another
	 * row is chosen.
	 */
	private ImageView selectedImage;
	private ItArchives selectedItem;
	/**
	 * Default record before the latest change; SetDefaultTask re-flags it if the change fails.
	 */
	private ItArchives previousItem;

	private int screenWidth;
	private int itemWidth;
	private int itemHeight;
	private int itemMargin;

	private ProgressDialog progressDialog;

	public interface ArchiveDefaultListener
	{
		public void onDefaultChanged(ItArchives defaultItem);
	}
	public interface ItemSelectListener
	{
		public void onItemSelected(ItArchives selectedItem,int position);
	}

	/**
	 * The context must be an Activity: it is cast to read the display size and to start screens.
	 */
	public ItArchivesAdapter(Context c,List<ItArchives> items,ProgressDialog progressDialog)
	{
		this.context = c;
		this.items = items;
		this.progressDialog = progressDialog;

		this.inflater = LayoutInflater.from(context);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.screenWidth = metrics.widthPixels;
		// Screen width minus 24dp and two 5dp gaps, split into three, with the height set to 3/4
		// of the width; e.g. 1080 px at density 3 gives (1080 - 72 - 30) / 3 = 326 wide and 244
		// high.
		this.itemWidth  = (screenWidth - DensityUtil2.dip2px(context, 24.0F) - DensityUtil2.dip2px(context, 5.0F) * 2)/3;
		this.itemHeight = itemWidth * 3/ 4;
		this.itemMargin = DensityUtil2.dip2px(context, 3.0F);

	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and are not tied to records.
		return position;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// A new row view is inflated only when there is none to recycle; recycled rows reuse the
		// looked-up views stored in their tag.
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.itarchives_item, null);

			holder.selectIcon = (ImageView)convertView.findViewById(R.id.itarchives_item_select_iv);
			holder.brandText  = (TextView)convertView.findViewById(R.id.itarchives_item_brand_tv);
			holder.categoryText = (TextView)convertView.findViewById(R.id.itarchives_item_category_tv);

			holder.detailLayout = (RelativeLayout)convertView.findViewById(R.id.itarchives_item_detail_rl);
			holder.saleLayout = (RelativeLayout)convertView.findViewById(R.id.itarchives_item_sale_rl);
			holder.fixLayout  = (RelativeLayout)convertView.findViewById(R.id.itarchives_item_fix_rl);

			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		final ItArchives archives = items.get(position);

		holder.brandText.setText(archives.brandName);
		holder.categoryText.setText(archives.categoryName);

		// selectedPosition follows whichever default row was bound last.
		if(archives.isDefault)
		{
			selectedPosition = position;
			holder.selectIcon.setImageResource(R.drawable.circle_checkbox);
			selectedImage = holder.selectIcon;
		}else
		{
			holder.selectIcon.setImageResource(R.drawable.circle_checkbox_unchecked);
		}

		holder.selectIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the current default reports it straight away, without a server call.
				if(archives.isDefault)
				{
					if(defaultListener != null)
					{
						defaultListener.onDefaultChanged(archives);
					}
				}else//修改默认IT产品
				{
					if(selectedImage != null)
					{
						selectedImage.setImageResource(R.drawable.circle_checkbox_unchecked);
					}
					// The old default is captured before its flag is cleared, so SetDefaultTask
					// can restore it.
					previousItem = selectedPosition != -1 ? items.get(selectedPosition) : null;
					if(selectedPosition != -1)
					{
						items.get(selectedPosition).isDefault = false;
					}

					selectedPosition = position;
					selectedImage    = holder.selectIcon;
					selectedItem = archives;

					// The flag and icon change before the server replies; SetDefaultTask puts the
					// previous default back if the change fails.
					archives.isDefault = true;
					holder.selectIcon.setImageResource(R.drawable.circle_checkbox);
					//向服务器发送修改默认IT产品资料
					new SetDefaultTask().execute(archives.id);
				}
			}
		});

		// New listeners are attached on every bind because a recycled view now shows a different
		// record and position.
		holder.detailLayout.setOnClickListener(new ItemClickListener(archives,position));
		holder.saleLayout.setOnClickListener(new ItemClickListener(archives,position));
		holder.fixLayout.setOnClickListener(new ItemClickListener(archives,position));

		// A row bound at a higher position than the previous one slides up from the bottom;
		// scrolling back up uses the rest animation.
		Animation scrollAnimation = AnimationUtils.loadAnimation(context,
				position > lastPosition ? R.anim.up_from_bottom : R.anim.rest);
		convertView.startAnimation(scrollAnimation);
		lastPosition = position;

		return convertView;
	}
	private final class ItemClickListener implements View.OnClickListener
	{
		int position;
		ItArchives archives;

		public ItemClickListener(ItArchives archives,int position)
		{
			this.archives = archives;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.itarchives_item_detail_rl:					
				Intent intent = new Intent(context,EditItarchivesActivity.class);
				intent.putExtra("selectItem", archives);
				((Activity)context).startActivityForResult(intent, 2);
				// The edit screen's result arrives later, so reporting the row after launching
				// still reaches the activity before its onActivityResult runs.
				if (selectListener != null) {
					selectListener.onItemSelected(archives, position);
				}
				break;
			case R.id.itarchives_item_sale_rl:					
				Intent saleIntent = new Intent(context,NewNeedActivity.class);
				saleIntent.putExtra("type", "sale");
				saleIntent.putExtra("selectia", archives);
				((Activity)context).startActivity(saleIntent);
				break;
			case R.id.itarchives_item_fix_rl:
				Intent fixIntent = new Intent(context,NewNeedActivity.class);
				fixIntent.putExtra("type", "fix");
				fixIntent.putExtra("selectia", archives);
				((Activity)context).startActivity(fixIntent);
				break;
			default:
				break;
			}
		}

	}

	/*
	 *************************************************************
	 ****************修改默认IT产品ASYNCTASK********************************
	 *************************************************************
	 */
	private final class SetDefaultTask extends AsyncTask<String, Object, String>
	{
		@Override
		protected String doInBackground(String... arg0) {
			// The single argument is the record id passed from the circle's click handler.
			return ApiCaller.setDefaultItArchives(arg0[0]);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// If the activity is finishing, the method returns before hiding the dialog or
			// restoring any flags.
			if(((Activity)context).isFinishing())
			{
				return;
			}
			if(progressDialog != null)
			{
				progressDialog.hide();
			}
			// Only status "200" triggers the toast and the listener; other statuses and unparsable
			// bodies put the previous default back with no message.
			if(result != null && !result.trim().equals(""))
			{
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");
					if(status.trim().equals("200"))
					{
						ToastUtil.showToast(context,selectedItem.brandName + selectedItem.categoryName + "已设为默认IT产品");
						if(defaultListener != null)
						{
							defaultListener.onDefaultChanged(selectedItem);
						}
						return;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Restores the old default; with selectedPosition at -1, the redraw works out the
			// default row again from the isDefault flags.
			selectedItem.isDefault = false;
			if(previousItem != null)
			{
				previousItem.isDefault = true;
			}
			selectedPosition = -1;
			notifyDataSetChanged();
		}
	}

}
