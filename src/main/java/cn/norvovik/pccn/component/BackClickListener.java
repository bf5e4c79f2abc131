/*
 * Back-button click handler that hides the soft keyboard, then ends the hosting activity with
 * RESULT_OK and the deleted image indexes under "deleteIndex".
 */
package cn.norvovik.pccn.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class BackClickListener implements View.OnClickListener {
	BackClickListener(ImageBrowser imageBrowser) {
		this.browser = imageBrowser;
	}

	final ImageBrowser browser;
	@Override
	public final void onClick(View view) {
		InputMethodManager imm = (InputMethodManager)browser.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(browser.getWindowToken(), 0);//隐藏软键盘
		Intent intent = new Intent();
		// deletedIndexes stays null until the first delete, so the extra may be null.
		intent.putIntegerArrayListExtra("deleteIndex", browser.deletedIndexes);
		((Activity) browser.context).setResult(Activity.RESULT_OK, intent);
		((Activity) browser.context).finish();
	}
}
