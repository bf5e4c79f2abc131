package cn.norvovik.pccn.photoview;

/**
 * Tap callbacks of PhotoView.
 */
public class PhotoViewController {

	public interface OnPhotoTapListener {
		void onPhotoTap();
	}
}
