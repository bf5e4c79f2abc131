/*
 * Adds further names for the same conversions. Each method calls the DensityUtil method it
 * renames, so both classes give equal results.
 */
package cn.norvovik.pccn.util;

import android.content.Context;

/**
 * DensityUtil 的另一组方法名
 */
public class DensityUtil2 extends DensityUtil {

	public static int dipToPx(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}

	public static int dpToPx(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}

	public static int pxToDip(Context context, float pxValue) {
		return px2dip(context, pxValue);
	}
}
