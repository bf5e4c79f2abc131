/*
 * Shows the brand edit text when the add-brand layout is clicked; it never hides it again.
 */
package cn.norvovik.pccn.activity;

import android.view.View;

final class ShowSearchClickListener implements View.OnClickListener {
	final BrandChoiceActivity1 activity;

	ShowSearchClickListener(BrandChoiceActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.brandEditText.setVisibility(View.VISIBLE);
	}
}
