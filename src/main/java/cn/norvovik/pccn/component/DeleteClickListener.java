/*
 * Deletes the current gallery page by dropping its indicator dot and URL, refreshing the pager and
 * recording the index. When no images remain, it returns the recorded indexes to the caller and
 * finishes the activity.
 */
package cn.norvovik.pccn.component;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import org.apache.commons.lang.ArrayUtils;

final class DeleteClickListener implements View.OnClickListener {
	DeleteClickListener(ImageBrowser imageBrowser) {
		this.browser = imageBrowser;
	}
	final ImageBrowser browser;
	@Override
	public final void onClick(View view) {
		if(browser.deletedIndexes==null){
			browser.
			deletedIndexes = new ArrayList<Integer>(3);
		}
		int i=browser.gallery.pager.getCurrentItem();
		browser.gallery.dots = (ImageView[]) ArrayUtils.remove(browser.gallery.dots, i);
		((ViewGroup)browser.gallery.indicatorGroup).removeViewAt(i);
		browser.urls.remove(i);
		browser.gallery.pager.getAdapter().notifyDataSetChanged();
		// The recorded value is the position in the already shortened list, so deleting the first
		// image twice records [0, 0].
		browser.deletedIndexes.add(i);
		if(browser.urls.size() ==0){
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra("deleteIndex", browser.deletedIndexes);
			((Activity) browser.context).setResult(Activity.RESULT_OK, intent);
			((Activity) browser.context).finish();
		}
	}
}
