/*
 * Each tip click switches between the brand list and the brand edit text, hiding one and showing
 * the other, and changes the tip wording to match.
 */
package cn.norvovik.pccn.activity;

import android.view.View;

final class ToggleSearchClickListener implements View.OnClickListener {
	final BrandChoiceActivity1 activity;

	ToggleSearchClickListener(BrandChoiceActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Once the edit text is showing, NextClickListener requires it to hold text.
		if (activity.brandEditText.getVisibility() == View.VISIBLE) {
			activity.brandListView.setVisibility(View.VISIBLE);
			activity.brandEditText.setVisibility(View.GONE);
			activity.tipText.setText("找不到品牌? 点此隐藏");
		} else {
			activity.brandListView.setVisibility(View.GONE);
			activity.brandEditText.setVisibility(View.VISIBLE);
			activity.tipText.setText("找不到品牌? 点此添加");
		}
	}
}
