/*
 * Toggles the browser toolbar on a photo tap, posting hide (1) when it is shown and show (0)
 * otherwise, after 300 ms.
 */
package cn.norvovik.pccn.component;

final class AutoPlayCallback implements ViewPaperGallery2.Callback {
	AutoPlayCallback(ImageBrowser imageBrowser) {
		this.browser = imageBrowser;
	}
	final ImageBrowser browser;
	@Override
	public void onTap() {
		if(browser.toolbarShown) {
			browser.toolbarHandler.sendEmptyMessageDelayed(1, 300L);
		    return;
		} 
		browser.toolbarHandler.sendEmptyMessageDelayed(0, 300L);
	}
}
