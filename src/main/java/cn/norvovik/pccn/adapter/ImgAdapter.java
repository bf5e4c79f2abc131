/*
 * Shows Album pictures in a grid of square cells, each a third of the screen width less a margin.
 * An item whose pictureId is "0" is an add-image placeholder; every other item loads its fileName
 * through ImageLoader and shows a delete icon while isShow is set. Tapping delete opens a
 * confirmation dialog. Confirming calls ApiCaller.deleteStorePicture on a worker thread, which
 * posts SUCCESS (with the id) or FAIL to mHandler. The handler then removes the item from the
 * caller's list and refreshes the grid.
 */
package cn.norvovik.pccn.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import cn.norvovik.pccn.modle.Album;
import cn.norvovik.pccn.util.DensityUtil;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.List;

public class ImgAdapter extends BaseAdapter{
	
	private List<Album> data ;
	private Context context;
	private int screenWidth;
	private int imgWidth;
	private boolean isShow;
	private mHandler handler;
	private int mPosition;
	private final int SUCCESS = 200;
	private final int FAIL = 400;
	
	public ImgAdapter(Context context,List<Album> data){
		this.data = data;
		this.context = context;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Three cells share the width left after DensityUtil.dip2px(context, 40) pixels; for
		// example, a 1080-pixel screen where that call returns 120 gives (1080 - 120) / 3 = 320
		// pixels per cell.
		imgWidth = (screenWidth - DensityUtil.dip2px(context, 40))/3;
        handler = new mHandler();
	}
	
	/**
	 * Rebinding every visible row is what shows or hides the delete icons, so the flag only takes
	 * effect through notifyDataSetChanged.
	 */
	public void setIsDeleteShow(boolean flag){
		isShow = flag;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
    	Log.i("ImgAdapter", "listSize1:"+data.size());
		return data.size();
	}

	@Override
	public Album getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.image_item_2, null);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_store_pic);
			holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            // The square size is applied only when a cell is first inflated; recycled cells keep
            // the size they already have.
            ViewGroup.LayoutParams layoutParams = holder.iv_pic.getLayoutParams();
            layoutParams.height=imgWidth;
            Log.i("aa","imgwidth="+DensityUtil.px2dip(context,imgWidth));
            layoutParams.width=imgWidth;
            holder.iv_pic.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		//显示图片
		String url = getItem(position).fileName;
		// The "0" placeholder never shows a delete icon, whatever isShow is; a null pictureId
		// would throw here.
		if(getItem(position).pictureId.equals("0")){
			holder.iv_delete.setVisibility(View.GONE);
		}else{
			holder.iv_delete.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		if(getItem(position).pictureId.equals("0")){
			holder.iv_pic.setImageResource(R.drawable.my_store_add_img);
		}else{
			// Padding is cleared only for real pictures, so a placeholder keeps the padding from
			// its layout.
			holder.iv_pic.setPadding(0, 0, 0, 0);
			ImageLoader.getInstance(context).displayImage(url, holder.iv_pic);
		}
		Log.d("ImgAdapter", "图片位置 : "+position+"\tID: "+getItem(position).pictureId+"\n");
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is read when the icon is tapped, not when the row is bound, so it
				// reflects the list at click time.
				final String picId = getItem(position).pictureId;
				// Remembers the row whose delete button was tapped.
				mPosition = position;
				Dialog customDialog = new AlertDialog.Builder(context).create();
				customDialog.show();
				Window dlg = customDialog.getWindow();
				View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);
				dlg.setContentView(dialogView);
				final Dialog dialog = customDialog;
				TextView tv_tip = (TextView) dialogView.findViewById(R.id.tv_alert_tip);
				Button btn_yes = (Button) dialogView.findViewById(R.id.btn_alert_login);
				btn_yes.setBackgroundResource(R.drawable.button_gray);
				btn_yes.setTextColor(context.getResources().getColor(R.color.text_grey_shape));
				Button btn_no = (Button) dialogView.findViewById(R.id.btn_alert_forgot);
				btn_yes.setText("我想好了");
				btn_no.setText("再想想");
				tv_tip.setText("真的要删除吗?");
				tv_tip.setGravity(Gravity.CENTER);
				btn_yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The deletion finishes asynchronously, so the dialog closes before the
						// result arrives; the outcome is shown later as a toast from mHandler.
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
	
	private void deletePic(final String picId){
		// The network call runs off the UI thread, and both results go back through the handler so
		// the list and views are changed only on the handler's thread.
		new Thread(new Runnable() {	
			public void run() {
				if(ApiCaller.deleteStorePicture(picId)){
					handler.sendMessage(handler.obtainMessage(SUCCESS, picId));
				}else{
					handler.sendEmptyMessage(FAIL);
				}
			}
		}).start();
	}
	
	private class Holder{
		private ImageView iv_pic,iv_delete;
	}
	
	/**
	 * Built with no looper argument, so it runs on the thread that constructed the adapter.
	 * SUCCESS removes the row whose picid came with the message; FAIL only shows a toast.
	 */
	private class mHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				// The row is found by pictureId rather than by the remembered position, so the
				// right item is removed even if the list has shifted; only the first match is
				// removed, and if none matches the grid simply refreshes.
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).pictureId.equals(msg.obj)) {
						data.remove(i);
						break;
					}
				}
				notifyDataSetChanged();
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case FAIL:
				Toast.makeText(context, "删除失败,请稍后再试", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	}

}
