/*
 * Custom image view that keeps a URL string beside the image it shows. setUrl stores the string
 * and getImageUrl returns it. The four image setters only pass through to ImageView and do not
 * read or change the string.
 */
package cn.norvovik.pccn.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewUrl extends ImageView {
	/**
	 * Starts empty rather than null, so getImageUrl returns "" until setUrl is called.
	 */
	String url = "";

	public ImageViewUrl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageViewUrl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getImageUrl() {
		return url;
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
	}


	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
