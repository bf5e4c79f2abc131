/*
 * Builds short toasts from the shared toast layout with the given message text. One helper centers
 * the toast; the other places it at the top, offset downward by DensityUtil.dip2px(context, 50).
 * Both helpers create a plain Toast on each call, so the MyToast constructor is not used by them.
 */
package cn.norvovik.pccn.component;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.util.DensityUtil;

public class MyToast extends Toast {
	public MyToast(Context context) {
		super(context);
	}
	
	public static void showShortAtCenter(Context context,String msg){
		View toastlayout = LayoutInflater.from(context).inflate(R.layout.toast, null);
		TextView tv_msg = (TextView) toastlayout.findViewById(R.id.tv_toast_msg);
		tv_msg.setText(msg);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastlayout);
		toast.show();
	}
	
	public static void showShortAtTop(Context context,String msg){
		View toastlayout = LayoutInflater.from(context).inflate(R.layout.toast, null);
		TextView tv_msg = (TextView) toastlayout.findViewById(R.id.tv_toast_msg);
		tv_msg.setText(msg);
		Toast toast = new Toast(context);
		// Only the gravity and y offset differ from showShortAtCenter.
		toast.setGravity(Gravity.TOP, 0, DensityUtil.dip2px(context, 50.0f));
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastlayout);
		toast.show();
	}

}
