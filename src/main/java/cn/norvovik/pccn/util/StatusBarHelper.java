/*
 * Gives an activity a tinted status bar. On KitKat and newer it first makes the window's status
 * bar translucent, then tints it with the system_bar color and pads the content view's top by the
 * status bar inset so content starts below the bar.
 */
package cn.norvovik.pccn.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import cn.norvovik.pccn.R;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Helper 处理沉浸式状态栏支持的具体实现
 */
public final class StatusBarHelper {
	/** 当前活动 */
	private Activity activity;

	public StatusBarHelper(Activity a) {
		activity = a;
	}

	/** 渲染状态栏 */
	public final void applyStatusBarTint() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			//设置透明状态栏模式
			Window window = activity.getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			// OR-ing in the flag keeps the window's other existing flags.
			winParams.flags |= bits;
			window.setAttributes(winParams);
		}
		SystemBarTintManager systemBarTint = new SystemBarTintManager(activity);
		systemBarTint.setStatusBarTintEnabled(true);
		systemBarTint.setStatusBarTintResource(R.color.system_bar);
		// 内容放在状态栏下面，不被着色的状态栏盖住
		activity.findViewById(android.R.id.content).setPadding(0, systemBarTint.getConfig().getPixelInsetTop(false), 0, 0);
	}
}
