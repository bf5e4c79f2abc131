/*
 * Backs a grid with exactly four picture slots taken from a list of URL strings; any slot past the
 * end of the list shows a plus placeholder. A slot holding a URL loads it through ImageLoader and
 * shows a delete icon while isShow is set. Deleting works as a confirmation dialog, then a
 * worker-thread ApiCaller.deleteStorePicture call with the slot's string, then a SUCCESS or FAIL
 * message to mHandler. That handler removes the string from the caller's list and refreshes the
 * grid.
 */
package cn.norvovik.pccn.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.List;

public class ModifyStorePictureAdapter extends BaseAdapter {

	private List<String> data;
	private Context context;
	private boolean isShow;
	private mHandler handler;
	private int mPosition;
	private final int SUCCESS = 200;
	private final int FAIL = 400;

	public ModifyStorePictureAdapter(Context context, List<String> data) {
		this.data = data;
		this.context = context;
		handler = new mHandler();
	}

	public void setIsDeleteShow(boolean flag) {
		isShow = flag;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The grid always has four cells, however long the list is.
		return 4;
	}

	@Override
	public String getItem(int position) {

		// Indexes past the list return "", which the rest of the adapter treats as an empty slot;
		// with two URLs, slots 2 and 3 become placeholders.
		return data.size() > position ? data.get(position) : "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.image_item_modify_store, null);
			holder.iv_pic = (ImageView) convertView
					.findViewById(R.id.iv_store_pic);
			holder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 显示图片
		String url = getItem(position);
		
		// An empty slot never offers deletion, whatever isShow is.
		if (url.equals("")) {
			holder.iv_delete.setVisibility(View.GONE);
		} else {
			holder.iv_delete.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		
		if (url.equals("")) {
			holder.iv_pic.setImageResource(R.drawable.plus_white);
			// The scale type is set in both branches because a recycled cell may carry the other
			// branch's setting.
			holder.iv_pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			holder.iv_pic.setPadding(0, 0, 0, 0);
			holder.iv_pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance(context).displayImage(url, holder.iv_pic);
		}
		
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The slot's string itself is the id sent to the server.
				final String picId = getItem(position);
				mPosition = position;
				
				Dialog customDialog = new AlertDialog.Builder(context).create();
				customDialog.show();
				Window dlg = customDialog.getWindow();
				View dialogView = LayoutInflater.from(context).inflate(
						R.layout.custom_alert_dialog, null);
				dlg.setContentView(dialogView);
				final Dialog dialog = customDialog;
				TextView tv_tip = (TextView) dialogView
						.findViewById(R.id.tv_alert_tip);
				Button btn_yes = (Button) dialogView
						.findViewById(R.id.btn_alert_login);
				btn_yes.setBackgroundResource(R.drawable.button_gray);
				btn_yes.setTextColor(context.getResources().getColor(
						R.color.text_grey_shape));
				Button btn_no = (Button) dialogView
						.findViewById(R.id.btn_alert_forgot);
				btn_yes.setText("我想好了");
				btn_no.setText("再想想");
				tv_tip.setText("真的要删除吗?");
				tv_tip.setGravity(Gravity.CENTER);
				btn_yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deletePic(picId);
						dialog.dismiss();
					}
				});
				btn_no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		return convertView;
	}

	private void deletePic(final String picId) {
		new Thread(new Runnable() {
			public void run() {
				if (ApiCaller.deleteStorePicture(picId)) {
					// This is the same as handler.sendMessage(handler.obtainMessage(SUCCESS,
					// picId)); the string comes back as msg.obj.
					handler.obtainMessage(SUCCESS, picId).sendToTarget();
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			}
		}).start();
	}

	private class Holder {
		private ImageView iv_pic, iv_delete;
	}

	private class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				// Removes the first entry equal to the deleted string, so later URLs shift down
				// one slot and the freed last slot shows as a placeholder.
				data.remove((String) msg.obj);
				notifyDataSetChanged();
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case FAIL:
				Toast.makeText(context, "删除失败,请稍后再试", Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}
	}

}
