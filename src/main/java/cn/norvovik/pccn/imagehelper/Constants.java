/*
 * Shared flags and values for the image helper: logging switch, log tag and an API level
 * threshold.
 */
package cn.norvovik.pccn.imagehelper;

public interface Constants {
	public final static boolean LOG_ENABLED = false;
	public final static String LOGTAG = "UrlImageViewHelper";
	public final static int HONEYCOMB = 11;
}
