/*
 * Receives the target view, the loaded bitmap, its URL and whether it came from cache.
 */
package cn.norvovik.pccn.imagehelper;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface UrlImageViewCallback {
	public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache);
}
