/*
 * Tints the status bar of one activity. From KitKat on, the window's status bar is made
 * translucent, the tint library draws the system_bar color behind it, and the content view is
 * padded by the status bar height so nothing is drawn under it. The padding call replaces any
 * padding the content view already had.
 */
package cn.norvovik.pccn.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import cn.norvovik.pccn.R;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class SystemBarUtil {
	
	private Activity activity;
	public SystemBarUtil(Activity activity){
		this.activity = activity;
	}

	public void changSystemBar() {

			// Below KitKat only the translucency step is skipped; the tint and padding below still
			// run.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setTranslucentStatus(true);
			}
			SystemBarTintManager tintManager = new SystemBarTintManager(
					activity);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.system_bar);
			// 内容放在状态栏下面，不被着色的状态栏盖住
			activity.findViewById(android.R.id.content).setPadding(0, tintManager.getConfig().getPixelInsetTop(false), 0, 0);
	}

	/**
	 * Sets or clears only the translucent-status bit, leaving the window's other flags as they
	 * were, then applies the changed attributes back to the window.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

}
