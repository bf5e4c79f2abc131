/*
 * Closes the brand-choice screen when its back button is clicked, by finishing the activity it
 * holds.
 */
package cn.norvovik.pccn.activity;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final BrandChoiceActivity1 activity;

	BackClickListener(BrandChoiceActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
