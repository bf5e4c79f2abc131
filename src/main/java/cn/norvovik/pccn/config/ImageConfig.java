/*
 * Static values read once from the system display metrics when the class is first loaded; they do
 * not follow later display changes unless code assigns them again.
 */
package cn.norvovik.pccn.config;

import android.content.res.Resources;

/**
 * 屏幕与图片相关的配置
 */
public class ImageConfig {

	public static String appVersion = "1.0";
	public static float density = Resources.getSystem().getDisplayMetrics().density;
	public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
	public static String[] sdCardPaths = new String[] { "/mnt/", "/emmc/" };
	/** 上传前压缩图片的目标宽度 (px), 见 ImageUtils.compressByScale */
	public static float compressSize = 1080f;
}
