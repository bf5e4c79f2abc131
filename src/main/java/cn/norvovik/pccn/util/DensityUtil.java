/*
 * Converts between dp and pixels with the display density, adding 0.5 before the int cast so the
 * result rounds. For example, 3 dp at density 1.5 gives (int)(4.5 + 0.5) = 5; dp2px is another
 * name for dip2px.
 */
package cn.norvovik.pccn.util;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
