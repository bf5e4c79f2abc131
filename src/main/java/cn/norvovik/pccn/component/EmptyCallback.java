/*
 * Gallery tap callback that ignores taps; ImageBrowser installs it before loading data.
 */
package cn.norvovik.pccn.component;

/**
 * 空的点击回调
 */
final class EmptyCallback implements ViewPaperGallery2.Callback{
	EmptyCallback(ImageBrowser browser) {
		this.browser = browser;
	}

	final ImageBrowser browser;
	
	@Override
	public void onTap() {
		//ignored
	}
	
}
