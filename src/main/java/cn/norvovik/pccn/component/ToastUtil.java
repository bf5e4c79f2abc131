/*
 * Thin static wrappers over Toast: each show variant displays at once with LENGTH_SHORT, and
 * showToast and showMessage just call show(String).
 */
package cn.norvovik.pccn.component;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class ToastUtil {

	/**
	 * Returns the toast without showing it, so the caller picks the duration and calls show
	 * itself.
	 */
	public static Toast makeText(Context context, String msg, int duration) {
		return Toast.makeText(context, msg, duration);
	}

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg) {
		show(context, msg);
	}

	public static void showMessage(Context context, String msg) {
		show(context, msg);
	}
}
