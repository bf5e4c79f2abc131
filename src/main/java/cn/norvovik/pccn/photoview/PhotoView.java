package cn.norvovik.pccn.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView for full-screen picture pages. It fits the picture in the view and reports a tap on
 * it to its OnPhotoTapListener.
 */
public class PhotoView extends ImageView {

	private PhotoViewController.OnPhotoTapListener onPhotoTapListener;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onPhotoTapListener != null) {
					onPhotoTapListener.onPhotoTap();
				}
			}
		});
	}

	public void setOnPhotoTapListener(PhotoViewController.OnPhotoTapListener listener) {
		this.onPhotoTapListener = listener;
	}
}
